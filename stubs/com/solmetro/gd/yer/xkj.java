// Stand-in for the container SDK internal class com.solmetro.gd.yer.xkj (not served by any registry).
package com.solmetro.gd.yer;

public class xkj extends yvj {
}
