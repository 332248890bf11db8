// Stand-in for the container SDK internal class com.solmetro.gd.ugpem.yxc (not served by any registry).
package com.solmetro.gd.ugpem;

public class yxc {
}
