// Stand-in for the container SDK internal class com.solmetro.gd.ndkproxy.GDLog (not served by any registry).
package com.solmetro.gd.ndkproxy;

import android.util.Log;

public class GDLog {
    public static void log(int level, String msg) { Log.println(level >= 16 ? Log.DEBUG : level >= 14 ? Log.INFO : level >= 13 ? Log.WARN : Log.ERROR, "GD", msg); }
}
