// Stand-in for the container SDK internal class com.solmetro.gd.yer.aif (not served by any registry).
package com.solmetro.gd.yer;

public class aif extends jvf {
}
