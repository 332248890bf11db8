package com.solmetro.gt.ndkproxy.util;

/**
 * Provides the ability to log messages through the native layer.
 */
public final class GTLog {

    /**
     * Log the message and return immediately.
     *
     * @param prio The priority level.
     * @param msg The message text.
     */
    public static void logPlain( final int prio, final String msg) {

        // Every Throwable from the native call is swallowed, including linkage errors, so logging
        // never throws.
        try {
            log( prio, msg );
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Log the message and return immediately.
     *
     * @param prio The priority level.
     * @param tag The tag to log with.
     * @param msg The message text.
     */
    public static void logTagged( final int prio, final String tag, final String msg) {

        try {
            String logString = msg;

            // A missing newline is appended, so "x" and "x\n" log the same text. A null msg throws
            // here, the exception is swallowed, and nothing is logged.
            if ( !logString.endsWith( "\n" ) ) {
                logString += "\n" ;
            }

            if ( null != tag ) {
                // Tag and message are joined by one space.
                log( prio, tag + " " + logString );
            } else {
                log( prio, logString );
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Log the exception and return immediately.
     *
     * @param prio The priority level.
     * @param tag The tag to log with.
     * @param e The exception to log.
     */
    public static void logException( final int prio, final String tag, final Throwable e) {

        String msg;

        // Built outside the try, so a null exception throws NullPointerException to the caller.
        msg = tag + " [" + e.toString() + "]\n";

        try {
            log( prio, msg );
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Log the message at the specified priority.
     *
     * @param prio The priority of the message.
     * @param msg The message.
     */
    private static native void log( final int prio, final String msg);
}
