// Stands in for the container SDK's internal app usage tracker.
package com.solmetro.gd.usage;

import android.os.SystemClock;

public class UsageTracker {
    private static final UsageTracker instance = new UsageTracker();
    private long startedAt;

    public static UsageTracker getInstance() {
        return instance;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }
}
