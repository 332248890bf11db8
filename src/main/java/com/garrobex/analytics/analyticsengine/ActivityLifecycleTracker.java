/*
 * Logs each activity lifecycle transition except saving instance state, and passes each resumed
 * activity on to ssc.ihm().zxx. The protected onLaunched, onActiveStarted and onUsageEnded methods
 * flip the shared analyticsActive flag on BlackberryAnalyticsCommon and queue a LAUNCH, ACTIVE or
 * USAGE event. The last two also register or unregister the screen receiver. dispatchEvent hands
 * recordEvent to one background thread, so events are recorded in dispatch order but after the
 * calling method has returned. The configuration and memory callbacks do nothing.
 */
package com.garrobex.analytics.analyticsengine;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solmetro.gd.rdp.ssc;
import com.solmetro.gd.sypbd.jvf;
import com.solmetro.gd.ugpem.bki;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * One worker thread keeps recorded events in dispatch order, and dispatchEvent replaces it
     * once it has terminated.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Taken from getClass(), so a subclass logs under its own class rather than this one.
     */
    private final Class logTag = getClass();

    private void logActivity(Activity activity, String message) {
        // Builds text such as "activity MainActivity: Activity Resumed." from the activity's
        // simple class name.
        jvf.nlu(logTag,
                String.format(Locale.getDefault(), "activity %s: %s",
                        activity.getClass().getSimpleName(), message));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logActivity(activity, "Activity Created.");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logActivity(activity, "Activity Destroyed.");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logActivity(activity, "Activity Paused.");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logActivity(activity, "Activity Resumed.");
        ssc.ihm().zxx(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //Not Implemented
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logActivity(activity, "Activity Started.");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logActivity(activity, "Activity Stopped.");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //Not Implemented
    }

    @Override
    public void onLowMemory() {
        //Not Implemented
    }

    @Override
    public void onTrimMemory(int level) {
        //Not Implemented
    }

    protected void onLaunched() {
        BlackberryAnalyticsCommon.getInstance().analyticsActive = true;
        dispatchEvent("LAUNCH");
    }

    protected void onActiveStarted() {
        BlackberryAnalyticsCommon.getInstance().analyticsActive = true;
        dispatchEvent("ACTIVE");
        BlackberryAnalyticsCommon.getInstance().registerScreenReceiver();
    }

    protected void onUsageEnded() {
        BlackberryAnalyticsCommon.getInstance().analyticsActive = false;
        dispatchEvent("USAGE");
        BlackberryAnalyticsCommon.getInstance().unregisterScreenReceiver();
    }

    protected void dispatchEvent(String eventName) {
        // When bki.zxx() is not true, the event is dropped and the executor is not touched.
        if (true != bki.zxx()) return;

        // An executor that was shut down and has finished is replaced, so later events still run.
        if (executor == null || executor.isTerminated()) executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlackberryAnalyticsCommon.getInstance().recordEvent(eventName);
            }
        });
    }
}
