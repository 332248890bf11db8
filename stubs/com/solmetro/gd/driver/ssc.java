// Stand-in for the container SDK internal class com.solmetro.gd.driver.ssc (not served by any registry).
package com.solmetro.gd.driver;

import android.util.Log;
import com.solmetro.gd.nkj.yvj;

public class ssc {
    private static final ssc INSTANCE = new ssc();
    private final yvj policy = new yvj();
    public static ssc rrm() { return INSTANCE; }
    public yvj zxx(boolean container) { return policy; }
    public boolean dmjhw() { return false; }
    public boolean hul() { return false; }
    public void zxx(long timestamp, String key, Object value) { Log.d("MTD", timestamp + " " + key + "=" + value); }
}
