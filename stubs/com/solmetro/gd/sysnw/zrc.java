// Stand-in for the container SDK internal class com.solmetro.gd.sysnw.zrc (not served by any registry).
package com.solmetro.gd.sysnw;

public class zrc extends ssc {
}
