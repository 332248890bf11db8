// Stand-in for the container SDK internal class com.solmetro.gd.logging.TraceLog (not served by any registry).
package com.solmetro.gd.logging;

import android.util.Log;

public class TraceLog {
    public static void debug(Throwable where, String tag, String msg) { Log.d(tag, msg); }
    public static void warn(Throwable where, String tag, String msg) { Log.w(tag, msg); }
}
