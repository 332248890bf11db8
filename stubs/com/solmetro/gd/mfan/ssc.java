// Stand-in for the container SDK internal class com.solmetro.gd.mfan.ssc (not served by any registry).
package com.solmetro.gd.mfan;

public class ssc {
    private static final ssc INSTANCE = new ssc();
    public static ssc dmjhw() { return INSTANCE; }
    public void zxx() { }
    public boolean nlu() { return false; }
}
