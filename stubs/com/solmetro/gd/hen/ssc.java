// Stand-in for the container SDK internal class com.solmetro.gd.hen.ssc (not served by any registry).
package com.solmetro.gd.hen;

public class ssc {
    private static final ssc INSTANCE = new ssc();
    public static ssc zkg() { return INSTANCE; }
    public boolean rrm() { return false; }
}
