// Stand-in for the container SDK internal class com.solmetro.gd.sfg.ssc (not served by any registry).
package com.solmetro.gd.sfg;

public class ssc {
    public void nlu() { }
    public boolean dmjhw() { return true; }
    public boolean hul() { return true; }
    public void zxx() { }
}
