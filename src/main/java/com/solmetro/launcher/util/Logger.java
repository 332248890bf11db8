package com.solmetro.launcher.util;

import android.app.Application;
import android.util.Log;

/**
 * Launcher log. A call names its source (a class, an object or a tag), may name a section, and
 * ends with the message; a trailing Throwable is logged with its stack.
 */
public class Logger {
    private static String appTag = "LAUNCHER";

    public static void init(Application application) {
        appTag = "LAUNCHER/" + application.getPackageName();
    }

    private static void write(int priority, Object source, Object... parts) {
        Throwable error = null;
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (part instanceof Throwable) {
                error = (Throwable) part;
            } else {
                if (sb.length() > 0) sb.append(" | ");
                sb.append(part);
            }
        }
        String name = source instanceof Class ? ((Class<?>) source).getSimpleName()
                : source instanceof String ? (String) source
                : source == null ? "" : source.getClass().getSimpleName();
        String message = name + ": " + sb;
        if (error != null) message += '\n' + Log.getStackTraceString(error);
        Log.println(priority, appTag, message);
    }

    public static void verbose(Object source, Object... parts) { write(Log.VERBOSE, source, parts); }
    public static void debug(Object source, Object... parts) { write(Log.DEBUG, source, parts); }
    public static void info(Object source, Object... parts) { write(Log.INFO, source, parts); }
    public static void warn(Object source, Object... parts) { write(Log.WARN, source, parts); }
    public static void error(Object source, Object... parts) { write(Log.ERROR, source, parts); }
    public static void log(Object source, Object... parts) { write(Log.DEBUG, source, parts); }
    public static void logVerbose(Object source, Object... parts) { verbose(source, parts); }
    public static void logDebug(Object source, Object... parts) { debug(source, parts); }
    public static void logInfo(Object source, Object... parts) { info(source, parts); }
    public static void logWarning(Object source, Object... parts) { warn(source, parts); }
    public static void logError(Object source, Object... parts) { error(source, parts); }
    public static void warning(Object source, Object... parts) { warn(source, parts); }
    public static void infoTagged(Object source, Object... parts) { info(source, parts); }
    public static void infoWithTag(Object source, Object... parts) { info(source, parts); }
    public static void warnWithTag(Object source, Object... parts) { warn(source, parts); }

    /** Keeps the first and last character of a personal value, e.g. "alice" gives "a***e". */
    public static String mask(String value) {
        if (value == null || value.length() < 3) return "***";
        return value.charAt(0) + "***" + value.charAt(value.length() - 1);
    }

    /** Hides a personal address (sip, e-mail) in a logged JSON dump. */
    public static String escape(String value) {
        return mask(value);
    }
}
