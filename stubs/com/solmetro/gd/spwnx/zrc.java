// Stand-in for the container SDK internal class com.solmetro.gd.spwnx.zrc (not served by any registry).
package com.solmetro.gd.spwnx;

import android.util.Log;

public class zrc {
    public static void zxx(Throwable where, String tag, String msg) { Log.d(tag, msg); }
    public static void hul(Throwable where, String tag, String msg) { Log.i(tag, msg); }
    public static void zxx(String tag, String msg, Throwable error) { Log.e(tag, msg, error); }
}
