/*
 * Holds one process-wide AnalyticsCallbacks, which initialize sets to the AnalyticsEngine instance
 * and callers cast back.
 */
package com.garrobex.analytics.analyticsengine;

public class InstanceHolder {
    private static AnalyticsCallbacks instance;

    public static AnalyticsCallbacks getInstance() {
        return instance;
    }

    public static void setInstance(AnalyticsCallbacks newInstance) {
        instance = newInstance;
    }
}
