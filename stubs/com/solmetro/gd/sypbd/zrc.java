// Stand-in for the container SDK internal class com.solmetro.gd.sypbd.zrc (not served by any registry).
package com.solmetro.gd.sypbd;

import android.app.Application;
import android.util.Log;

public class zrc {
    private static String tag(Object tag) { return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag); }
    public static void zxx(Application application) { }
    public static void zxx(Object tag, String msg) { Log.e(tag(tag), msg); }
    public static void rrm(Object tag, String msg) { Log.w(tag(tag), msg); }
    public static void hul(Object tag, String msg) { Log.i(tag(tag), msg); }
    public static void dmjhw(Object tag, String msg) { Log.d(tag(tag), msg); }
    public static void nlu(Object tag, String msg) { Log.v(tag(tag), msg); }
}
