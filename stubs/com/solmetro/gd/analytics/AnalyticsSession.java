// Stands in for the container SDK's internal analytics session.
package com.solmetro.gd.analytics;

public class AnalyticsSession {
    private boolean started;

    public void start() {
        started = true;
    }
}
