package com.solmetro.launcher.tracking;

/**
 * Counts launch pad openings since the button last became ready.
 */
public class LaunchpadTracker {
    private static LaunchpadTracker instance = new LaunchpadTracker();
    private int launches;

    public static LaunchpadTracker getInstance() {
        return instance;
    }

    public static void reset() {
        instance = new LaunchpadTracker();
    }

    public void recordLaunch() {
        launches++;
    }

    public int getLaunchCount() {
        return launches;
    }
}
