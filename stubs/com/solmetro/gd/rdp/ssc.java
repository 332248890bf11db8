// Stand-in for the container SDK internal class com.solmetro.gd.rdp.ssc (not served by any registry).
package com.solmetro.gd.rdp;

import android.app.Activity;

public class ssc {
    private static final ssc INSTANCE = new ssc();
    public static ssc ihm() { return INSTANCE; }
    public void zxx(Activity activity) { }
    public boolean qvw() { return false; }
    public boolean omili() { return false; }
    public String lqb() { return null; }
    public String muf() { return null; }
    public boolean jgevs() { return false; }
    public void qmmeh() { }
    public void xyida() { }
}
