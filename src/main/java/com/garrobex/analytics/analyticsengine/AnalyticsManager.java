/*
 * Public facade over the shared analytics singleton, and itself a singleton built eagerly at class
 * load. getContext goes through the analyticsCommon reference. getSdkVersion delegates to
 * AnalyticsInitializer. The static synchronized methods pass their arguments to the same-named
 * static methods of the common class and return the results unchanged. The facade keeps no state
 * of its own apart from that one reference, so all readiness checks and results come from the
 * common class. setForegroundEvents and setApplication are empty, so they change nothing on the
 * common singleton.
 */
package com.garrobex.analytics.analyticsengine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import org.json.JSONObject;

public class AnalyticsManager {

    // Shared analytics state
    private final BlackberryAnalyticsCommon analyticsCommon;

    // Singleton instance
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    // Private Constructor (can't be directly instantiated)
    private AnalyticsManager() {
        // getInstance returns the object built in the common class's static block, so this field
        // refers to the same instance that every other caller of getInstance receives.
        this.analyticsCommon = BlackberryAnalyticsCommon.getInstance();
    }

    /**
     * Static INSTANCE getter
     * @return INSTANCE
     */
    public static AnalyticsManager getInstance(){
        return INSTANCE;
    }

    /**
     * This method returns the application context.
     *
     * @return Context
     */
    public Context getContext() {
        // This returns null until setApplication has been called on the common singleton itself;
        // the facade's own setApplication method never forwards there.
        return this.analyticsCommon.getContext();
    }
    /**
     * Returns Analytics SDK version.
     *
     * @return SDK version
     */
    public static String getSdkVersion() {
        // AnalyticsInitializer computes the version; this class adds nothing to it.
        return AnalyticsInitializer.getSdkVersion();
    }

    /**
     * Every static synchronized method here locks AnalyticsManager.class before the target locks
     * its own class, so calls made through the facade take both locks in that order.
     */
    public static synchronized void displayAnalyticsSettings() {
        BlackberryAnalyticsCommon.displayAnalyticsSettings();
    }

    public static synchronized JSONObject getThreatDetails() {
        return BlackberryAnalyticsCommon.getThreatDetails();
    }

    public static synchronized String getThreatLevel() {
        // Returns null when the SDK is not initialized, the DeviceInfo persona check fails or no
        // entitlements have been received, so callers must handle null.
        return BlackberryAnalyticsCommon.getThreatLevel();
    }

    public static synchronized boolean isSisEnabled() {
        // Returns false whenever the SDK is not ready, so false does not always mean the feature
        // is switched off.
        return BlackberryAnalyticsCommon.isSisEnabled();
    }

    public static synchronized void registerBisReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        // The receiver is registered only if its filter contains the single action that the common
        // class accepts; otherwise it is silently not registered.
        BlackberryAnalyticsCommon.registerBisReceiver(receiver, filter);
    }

    public static synchronized AnalyticsResponse trackAppUsage(final AppUsageEventType eventType, final int apiVersion, final JSONObject appUsageEventObject) {
        // Only apiVersion 1 is accepted downstream, and the common singleton's own apiVersion
        // field is not consulted for this call.
        return BlackberryAnalyticsCommon.trackAppUsage(eventType, apiVersion, appUsageEventObject);
    }

    public static synchronized AnalyticsResponse trackAdoptionEvent(final AnalyticsEventType eventType, final String existingAppName, final String adoptedAppName) {
        // Only ADOPTION_EVENT is accepted downstream; the other event types come back as
        // INVALID_EVENT.
        return BlackberryAnalyticsCommon.trackAdoptionEvent(eventType, existingAppName, adoptedAppName);
    }

    public static synchronized AnalyticsResponse trackFeatureEvent(final AnalyticsEventType eventType, final String featureName) {
        // Only FEATURE_ACTIVE and FEATURE_INACTIVE are accepted, and while analytics is inactive
        // the call returns INACTIVE_APP_STATE whatever the type.
        return BlackberryAnalyticsCommon.trackFeatureEvent(eventType, featureName);
    }

    public static synchronized void trackSecurityEvent(final SecurityEventType eventType, final String value) {
        // No result is returned, so a caller cannot tell whether the event was dropped.
        BlackberryAnalyticsCommon.trackSecurityEvent(eventType, value);
    }

    public static synchronized void unregisterBisReceiver(final BroadcastReceiver receiver) {
        // The filter is not needed here; the downstream check only requires a non-null receiver.
        BlackberryAnalyticsCommon.unregisterBisReceiver(receiver);
    }

    /**
     * Does nothing.
     */
    public static synchronized void setForegroundEvents(final boolean isForeground) {
    }

    /**
     * Does nothing.
     *
     * @param application The application instance
     */
    public static synchronized void setApplication(final Application application) {
    }
}
