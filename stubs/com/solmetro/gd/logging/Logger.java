// Stands in for the container SDK's internal logger (through android.util.Log).
package com.solmetro.gd.logging;

import android.util.Log;

public class Logger {

    private static String tag(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }

    public static void log(Object tag, String message) {
        Log.i(tag(tag), message);
    }

    public static void debug(Object tag, String message) {
        Log.d(tag(tag), message);
    }

    public static void event(Object tag, String message) {
        Log.i(tag(tag), message);
    }

    public static void warn(Object tag, String message) {
        Log.w(tag(tag), message);
    }

    public static void error(Object tag, String message) {
        Log.e(tag(tag), message);
    }
}
