// Stand-in for the container SDK internal class com.solmetro.gd.sypbd.jvf (not served by any registry).
package com.solmetro.gd.sypbd;

import android.util.Log;

public class jvf {
    private static String tag(Object tag) { return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag); }
    public static void hul(Object tag, String msg) { Log.i(tag(tag), msg); }
    public static void dmjhw(Object tag, String msg) { Log.d(tag(tag), msg); }
    public static void nlu(Object tag, String msg) { Log.v(tag(tag), msg); }
}
