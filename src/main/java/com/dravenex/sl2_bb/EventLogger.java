package com.dravenex.sl2_bb;

import android.os.Bundle;

import androidx.annotation.NonNull;

import device.identity.AnalyticsTracker;

/**
 * Static helpers that forward unchanged to the tracker returned by
 * AnalyticsTracker.getInstance().
 */
public class  EventLogger {


    /**
     * Sets a counted user property.
     * @param key
     *          name of the property
     *
     * @param value
     *          amount of the event
     */
    public static void logCountEvent(final @NonNull String key, final int value){
        /** log event to analytics*/
        AnalyticsTracker.getInstance().setUserProperty(key, value);
    }

    /**
     * Key and bundle are passed through as one analytics event.
     */
    public static void logBundleEvent(@NonNull final String key, @NonNull final Bundle value){
        /** log event bundle to analytics*/
        AnalyticsTracker.getInstance().logEvent(key, value);
    }

    /**
     *
     * @param label - tag assigned event
     * @param category - category label
     * @param action - description what exactly happened
     */
    public static void logErrorEvent(@NonNull final String label, @NonNull final String category, @NonNull final String action){
        // Label, category and action are passed in that order.
        AnalyticsTracker.getInstance().logActionEvent(label, category, action);
    }

    /**
     * Categories of error events.
     */
    public enum ErrorCategory{
        HANDLED_EXCEPTIONS,
        DB_ISSUES,
        TEST_CAT

    }
    /**
     * Labels of error events.
     */
    public enum ErrorLabel{
        SECURITY_EXCEPTION_WRONG_UID,
        FAILURE_MIGRATION,
        TEST_LABEL,
    }

}
