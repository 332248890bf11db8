// Stand-in for the container SDK internal class com.solmetro.gd.ugpem.jvf (not served by any registry).
package com.solmetro.gd.ugpem;

public class jvf extends xkj {
}
