/*
 * Keeps process-wide analytics state in one singleton built at class load: the engine, the
 * Application, the lifecycle tracker and timezone receiver, feature flags, and flags recording
 * what is already registered. Instance methods attach and detach Android hooks, namely activity
 * lifecycle and component callbacks, the timezone broadcast and the default uncaught-exception
 * handler. setApplication, registerLifecycleCallback and registerTimezoneChangeReceiver must run
 * before the matching register call, because those calls skip the Android registration while their
 * inputs are null. The static synchronized methods are the API that AnalyticsManager forwards to.
 * Each checks the static initialized flag first, then further gates in a fixed order, and stops at
 * the first failure with null, false, a message or an AnalyticsResponse.
 */
package com.garrobex.analytics.analyticsengine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.solmetro.gd.eebo.ssc;
import com.solmetro.gd.qubk;
import com.solmetro.gd.sypbd.jvf;
import com.solmetro.gd.sypbd.zrc;
import com.solmetro.gd.ugpem.bki;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class BlackberryAnalyticsCommon {

    /**
     * Assigned in the static block at the end of the class, so it already exists when any static
     * method runs; the static API methods read the engine, application and flags through it.
     */
    private static final BlackberryAnalyticsCommon INSTANCE;
    /**
     * Read by key in registerLifecycle ("Analytics_Status") and isSisEnabled
     * ("Geo_Location_Status"), and written by CrashHandler under "Crash_Array"; it is
     * package-private so that CrashHandler can reach it.
     */
    com.solmetro.gd.ugpem.ssc featureFlags;
    /**
     * While this is false, every API method forwarded from AnalyticsManager returns early with
     * null, false, a message or ANALYTICS_NOT_INITIALIZED.
     */
    static boolean initialized = false;
    private boolean foregroundEvents;
    private ssc engine;
    private int eventInterval;
    private int apiVersion;
    /**
     * A single object that is registered both as activity lifecycle callbacks and as component
     * callbacks.
     */
    private ActivityLifecycleTracker lifecycleCallbacks;
    /**
     * Becomes true only after a successful registration in registerLifecycle, which prevents the
     * tracker from being registered twice.
     */
    private boolean lifecycleRegistered;
    /**
     * Package-private so that CrashHandler can clear it; it stops registerLifecycle from
     * installing a second CrashHandler on top of the first.
     */
    boolean crashHandlerRegistered;
    private boolean screenReceiverRegistered;
    private boolean timezoneRegistered;
    private TimezoneReceiver timezoneReceiver;
    private Application application;
    /**
     * Captured once, when the singleton is built during class initialization and before this class
     * installs its own handler; stopTracking and CrashHandler put this value back.
     */
    Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * trackFeatureEvent refuses events while this is false; CrashHandler sets it to false.
     */
    public boolean analyticsActive;
    static final Class logClass;
    /**
     * Holds the only intent actions that validateReceiver accepts when a receiver is being
     * registered.
     */
    private static final String[] THREAT_ACTIONS;

    private BlackberryAnalyticsCommon() {
        // Both eventInterval and apiVersion default to 3 until their setters are called.
        this.eventInterval = 3;
        this.apiVersion = 3;
        this.crashHandlerRegistered = false;
        this.screenReceiverRegistered = false;
        this.timezoneRegistered = false;
        // Thread.getDefaultUncaughtExceptionHandler returns null when no default handler has been
        // set.
        this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    void setEngine(final ssc engine) {
        this.engine = engine;
    }

    /**
     * Only stores the tracker; the actual registration with the Application happens later in
     * registerLifecycle.
     */
    void registerLifecycleCallback(final ActivityLifecycleTracker lifecycleCallbacks) {
        this.lifecycleCallbacks = lifecycleCallbacks;
    }

    /**
     * Only stores the receiver; registerTimezoneReceiver performs the broadcast registration
     * later.
     */
    void registerTimezoneChangeReceiver(final TimezoneReceiver timezoneReceiver) {
        this.timezoneReceiver = timezoneReceiver;
    }

    Application getApplication() {
        return this.application;
    }

    void setApplication(final Application application) {
        this.application = application;
    }

    /**
     * Silently drops the event when no engine is set. It locks the instance, whereas the static
     * synchronized methods lock the class object, so the two kinds of call do not exclude each
     * other.
     */
    public synchronized void recordEvent(final String eventName) {
        if (this.engine != null) {
            this.engine.zxx(eventName);
        }
    }

    public int getApiVersion() {
        return this.apiVersion;
    }

    public void setApiVersion(final int apiVersion) {
            // Stored without a range check; trackAppUsage validates its own apiVersion parameter
            // and never reads this field.
            this.apiVersion = apiVersion;
    }

    public int getEventInterval() {
        return this.eventInterval;
    }

    public void setEventInterval(final int eventInterval) {
            this.eventInterval = eventInterval;
    }

    public void setForegroundEvents(final boolean isForeground) {
            zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Registering for Foreground Event: " + isForeground);
            this.foregroundEvents = isForeground;
    }

    public boolean isForeground() {
        return this.foregroundEvents;
    }

    ActivityLifecycleTracker getLifecycleCallbacks() {
        return this.lifecycleCallbacks;
    }

    TimezoneReceiver getTimezoneReceiver() {
        return this.timezoneReceiver;
    }

    /**
     * The two parts are independent. The lifecycle part needs the application, the tracker and
     * bki.zxx() to return true, and if any of these fails the flag stays false so a later call can
     * retry. The crash-handler part runs even without an application, but featureFlags must be
     * non-null by this point.
     */
    public void registerLifecycle() {
        if (true != this.lifecycleRegistered && this.application != null) {
            if (this.lifecycleCallbacks != null && bki.zxx()) {
                // ActivityLifecycleTracker must implement both callback interfaces, because the
                // same object is passed to both registration calls.
                this.application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
                this.application.registerComponentCallbacks(this.lifecycleCallbacks);
                zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Register for Life Cycle Events.");
                this.lifecycleRegistered = true;
            }
        }
        if (featureFlags.dmjhw("Analytics_Status") && true != crashHandlerRegistered) {
            // Replaces whatever default handler is current at this moment; CrashHandler later
            // restores the one captured in the constructor.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            crashHandlerRegistered = true;
            zrc.dmjhw(logClass, "Register for Crash Events.");
        }
    }

    public void registerScreenReceiver() {
        new IntentFilter("android.intent.action.SCREEN_OFF");
        // A second call made while the flag is true only sends the "already registered" message
        // and changes nothing.
        if (true != this.screenReceiverRegistered) {
            // With the application or the tracker still null, the flag stays false and nothing is
            // sent.
            if (this.application != null && this.lifecycleCallbacks != null) {
                zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Registering screen on/ off action broadcast receiver.");
                this.screenReceiverRegistered = true;
            }
        }
        else {
            zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Screen on/ off broadcast receiver is already registered.");
        }
    }

    public void unregisterScreenReceiver() {
        // Clears the flag only when both the application and the tracker are set; its messages are
        // sent only while crashHandlerRegistered is true.
        if (this.application != null && this.lifecycleCallbacks != null) {
            try {
                if (this.crashHandlerRegistered) {
                    zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Un-registering screen on/ off action broadcast receiver.");
                }
                this.screenReceiverRegistered = false;
            }
            catch (IllegalArgumentException ex) {
                if (this.crashHandlerRegistered) {
                    zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Screen on/ off broadcast receiver is not registered or already un-registered!!. Can't be unregistered.");
                }
            }
        }
    }

    /**
     * Registers the receiver for TIMEZONE_CHANGED at most once per registered state; if the
     * application or the receiver is still null, the flag stays false so that a later call can
     * succeed.
     */
    public void registerTimezoneReceiver() {
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
        if (true != this.timezoneRegistered) {
            if (this.application != null && this.timezoneReceiver != null) {
                zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Registering timezone change broadcast receiver.");
                this.application.registerReceiver(this.timezoneReceiver, intentFilter);
                this.timezoneRegistered = true;
            }
        }
        else {
            zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Timezone broadcast receiver is already registered.");
        }
    }

    /**
     * Does not check timezoneRegistered first. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and the catch below absorbs
     * that, so a repeated call, such as CrashHandler's, leaves the flag unchanged and does not
     * throw.
     */
    public void unregisterTimezoneReceiver() {
        if (this.application != null && this.timezoneReceiver != null) {
            try {
                if (this.crashHandlerRegistered) {
                    zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Un-registering timezone change broadcast receiver.");
                }
                this.application.unregisterReceiver(this.timezoneReceiver);
                this.timezoneRegistered = false;
            }
            catch (IllegalArgumentException ex) {
                if (this.crashHandlerRegistered) {
                    zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Timezone change broadcast receiver is not registered or already un-registered!!. Can't be unregistered.");
                }
            }
        }
    }

    /**
     * Clears foregroundEvents and puts back the handler captured at construction; lifecycle
     * registration, lifecycleRegistered and the timezone receiver are left as they are.
     */
    public void stopTracking() {
        this.setForegroundEvents(false);
        if (this.crashHandlerRegistered) {
            Thread.setDefaultUncaughtExceptionHandler(this.defaultExceptionHandler);
            if (this.crashHandlerRegistered) {
                zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Unregister for Crash Events.");
            }
            this.crashHandlerRegistered = false;
        }
        else {
            zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Lifecycle already unregistered");
        }
    }

    /**
     * Does nothing until an engine has been set.
     */
    public void flushEvents() {
        if (this.engine != null) {
            this.engine.zxx();
        }
    }

    public Context getContext() {
        return (this.application != null) ? this.application : null;
    }

    /**
     * Never null, because the static block assigns the instance when the class initializes.
     */
    public static BlackberryAnalyticsCommon getInstance() {
        return BlackberryAnalyticsCommon.INSTANCE;
    }

    /**
     * Checks run in this order: initialized, the DeviceInfo persona check, a non-null type, then
     * the AnalyticsEngine's isGeoLocationEnabled. Every failure only sends a message, and the
     * method has no return value.
     */
    public static synchronized void trackSecurityEvent(final SecurityEventType securityEventType, final String value) {
        if (true != BlackberryAnalyticsCommon.initialized) {
            zrc.zxx(logClass, "Track Security Event - BIS SDK is not initialized.");
        }
        else if (true != DeviceInfo.isBlackBerryPersonaEnabled()) {
            zrc.zxx(logClass, "Track Security Event - Blackberry Persona metadata not available in com.garrobex.dynamics.settings.json file or disabled.");
        }
        else if (securityEventType == null) {
            zrc.zxx(logClass, "Track Security Event - Please provide a valid event type.");
        }
        else {
            if (true != ((AnalyticsEngine)InstanceHolder.getInstance()).isGeoLocationEnabled()) {
                zrc.zxx(BlackberryAnalyticsCommon.logClass, "Track Security Event - BIS is disabled.");
                return;
            }
            // For the two app active and inactive types, the value is forwarded as given, even
            // null or blank.
            if (securityEventType.equals(SecurityEventType.SECURITY_APP_ACTIVE) || securityEventType.equals(SecurityEventType.SECURITY_APP_INACTIVE)) {
                if (BlackberryAnalyticsCommon.INSTANCE.engine != null) {
                    BlackberryAnalyticsCommon.INSTANCE.engine.zxx(securityEventType, value);
                    zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Track Security Event - Successful.");
                    jvf.hul(BlackberryAnalyticsCommon.logClass, "Track Security Event: " + securityEventType.name() + " with value : " + value);
                }
            }
            else if (value == null || value.trim().isEmpty()) {
                zrc.zxx(BlackberryAnalyticsCommon.logClass, "Track Security Event - Event value is required.");
            }
            else if (BlackberryAnalyticsCommon.INSTANCE.engine != null) {
                BlackberryAnalyticsCommon.INSTANCE.engine.zxx(securityEventType, value);
                zrc.dmjhw(BlackberryAnalyticsCommon.logClass, "Track Security Event - Successful.");
                jvf.hul(BlackberryAnalyticsCommon.logClass, "Track Security Event: " + securityEventType.name() + " with value : " + value);
            }
        }
    }

    public static synchronized void registerBisReceiver(final BroadcastReceiver broadcastReceiver, final IntentFilter intentFilter) {
        // This also requires an application, even though the registration below goes through qubk
        // and not through the application.
        if (true != BlackberryAnalyticsCommon.initialized || BlackberryAnalyticsCommon.INSTANCE.application == null) {
            zrc.zxx(BlackberryAnalyticsCommon.logClass, "[Register BIS Receiver] Unable to register the receiver, as BIS SDK is not initialized.");
        }
        else {
            if (validateReceiver(true, broadcastReceiver, intentFilter)) {
                // If qubk.nlu() returns null, the receiver is dropped without any message.
                final qubk receiverRegistry = qubk.nlu();
                if (receiverRegistry != null) {
                    receiverRegistry.zxx(broadcastReceiver, intentFilter);
                    zrc.hul(BlackberryAnalyticsCommon.logClass, "[Register BIS Receiver] Registered BIS receiver.");
                }
            }
        }
    }

    public static synchronized void unregisterBisReceiver(final BroadcastReceiver broadcastReceiver) {
        if (true != BlackberryAnalyticsCommon.initialized || BlackberryAnalyticsCommon.INSTANCE.application == null) {
            zrc.zxx(BlackberryAnalyticsCommon.logClass, "[Unregister BIS Receiver] Unable to perform as BIS SDK is not initialized.");
        }
        else {
            // A null filter is passed because validateReceiver reads the filter only when
            // registering.
            if (validateReceiver(false, broadcastReceiver, null)) {
                final qubk receiverRegistry = qubk.nlu();
                if (receiverRegistry != null) {
                    receiverRegistry.zxx(broadcastReceiver);
                    zrc.hul(BlackberryAnalyticsCommon.logClass, "[Unregister BIS Receiver] Unregistered BIS receiver.");
                }
            }
        }
    }

    /**
     * Gates are checked in this order: initialized, the DeviceInfo persona check, received
     * entitlements; the engine itself is not checked. A null result therefore means either a
     * failed gate or whatever the final call returned.
     */
    public static synchronized String getThreatLevel() {
        if (true != BlackberryAnalyticsCommon.initialized) {
            zrc.zxx(BlackberryAnalyticsCommon.logClass, "[Threat Level] BIS SDK is not initialized.");
            return null;
        }
        if (true != DeviceInfo.isBlackBerryPersonaEnabled()) {
            zrc.zxx(logClass, "[Threat Level] Blackberry Persona metadata not available in com.garrobex.dynamics.settings.json file or disabled.");
            return null;
        }
        if (true != ((AnalyticsEngine)InstanceHolder.getInstance()).isEntitlementsReceived()) {
            zrc.zxx(BlackberryAnalyticsCommon.logClass, "[Threat Level] BIS Entitlement is not received.");
            return null;
        }
        return com.solmetro.gd.imv.zrc.dmjhw().nlu();
    }

    /**
     * Uses the same three gates as getThreatLevel and returns a JSONObject from a different method
     * on the same imv.zrc object.
     */
    public static synchronized JSONObject getThreatDetails() {
        if (true != BlackberryAnalyticsCommon.initialized) {
            zrc.zxx(logClass, "[Threat Details] BIS SDK is not initialized.");
            return null;
        }
        if (true != DeviceInfo.isBlackBerryPersonaEnabled()) {
            zrc.zxx(logClass,
                    "[Threat Details] Blackberry Persona metadata not available in com.garrobex.dynamics.settings.json file or disabled.");
            return null;
        }
        if (true != ((AnalyticsEngine) InstanceHolder.getInstance()).isEntitlementsReceived()) {
            zrc.zxx(BlackberryAnalyticsCommon.logClass, "[Threat Details] BIS Entitlement is not received.");
            return null;
        }
        return com.solmetro.gd.imv.zrc.dmjhw().zxx();
    }

    /**
     * isRegister chooses register (true) or unregister (false); for unregister it only changes the message
     * text. For register, one matching action is enough. A filter whose second action is
     * "com.garrobex.analytics.THREAT_STATE_CHANGE" passes, and a filter with no actions fails.
     */
    private static boolean validateReceiver(final boolean isRegister, final BroadcastReceiver broadcastReceiver, final IntentFilter intentFilter) {
        // The operation word only changes the text of the messages.
        String operation = "unregister";
        if (isRegister) {
            operation = "register";
        }
        if (broadcastReceiver == null) {
            zrc.zxx(BlackberryAnalyticsCommon.logClass, "[Register BIS Receiver] Proper broadcast receiver is required to " + operation + " at BIS.");
            return false;
        }
        if (isRegister) {
            if (intentFilter == null) {
                zrc.zxx(BlackberryAnalyticsCommon.logClass, "[Register BIS Receiver] Intent filter is required to register a broadcast receiver at BIS.");
                return false;
            }
            // IntentFilter.actionsIterator returns null for a filter that has no actions, which is
            // why the null check follows.
            final Iterator<String> actionsIterator = intentFilter.actionsIterator();
            if (actionsIterator != null) {
                while (actionsIterator.hasNext()) {
                    // contains uses String.equals, so the action must match an entry exactly,
                    // including case.
                    if (Arrays.asList(BlackberryAnalyticsCommon.THREAT_ACTIONS).contains(actionsIterator.next())) {
                        return true;
                    }
                }
            }
            zrc.zxx(BlackberryAnalyticsCommon.logClass, "[Register BIS Receiver] Intent filter with proper action is required to register at BIS.");
            return false;
        }
        // For unregister, reaching this point only means the receiver is non-null.
        return true;
    }

    /**
     * After the initialized, engine and persona checks pass, the result is the
     * "Geo_Location_Status" flag, so featureFlags must be set by then.
     */
    public static synchronized boolean isSisEnabled() {
        if (true != BlackberryAnalyticsCommon.initialized || BlackberryAnalyticsCommon.INSTANCE.engine == null) {
            zrc.zxx(logClass, "isSISenabled : BIS SDK is not initialized.");
            return false;
        }
        if (true != DeviceInfo.isBlackBerryPersonaEnabled()) {
            zrc.zxx(logClass, "isSISenabled : Blackberry Persona metadata not available in com.garrobex.dynamics.settings.json file or disabled..");
            return false;
        }
        return INSTANCE.featureFlags.dmjhw("Geo_Location_Status");
    }

    /**
     * The gates are the same as in isSisEnabled; when all of them pass, the work goes to
     * rdp.ssc.ihm().xyida().
     */
    public static synchronized void displayAnalyticsSettings() {
        if (true != BlackberryAnalyticsCommon.initialized || BlackberryAnalyticsCommon.INSTANCE.engine == null) {
            zrc.zxx(logClass, "Display Analytics Settings : BIS SDK is not initialized.");
        }
        else if (true != DeviceInfo.isBlackBerryPersonaEnabled()) {
            zrc.zxx(logClass, "Display Analytics Settings : Blackberry Persona metadata not available in com.garrobex.dynamics.settings.json file or disabled.");
        }
        else {
            com.solmetro.gd.rdp.ssc.ihm().xyida();
        }
    }

    /**
     * Maps each of the three constants to a two-letter string, for example FEATURE_INACTIVE to
     * "FI". A switch on a null enum throws NullPointerException, so both callers check for null
     * before calling.
     */
    private static String getEventTypeName(final AnalyticsEventType analyticsEventType) {
        String code = null;
        switch (analyticsEventType) {
            case FEATURE_ACTIVE: {
                code = "FA";
                break;
            }
            case FEATURE_INACTIVE: {
                code = "FI";
                break;
            }
            case ADOPTION_EVENT: {
                code = "AE";
                break;
            }
        }
        return code;
    }

    /*----------------------------BBRY JNI Analytics crash handler methods------------------*/
    public native void reinitializeBBRYAnalyticsNDKCrashFilePointer();
    /**
     * Calling any of these native methods before the library that defines them is loaded throws
     * UnsatisfiedLinkError.
     */
    public native boolean registerBBRYAnalyticsCrashHandlers(final boolean initState, final String path);
    public native void setBBRYAnalyticsStatusInNDK(final boolean b);

    /*********** Mobile Analytics - Start ************/
    public static synchronized AnalyticsResponse trackFeatureEvent(AnalyticsEventType eventType, String featureName) {
        // Checks run in this order: initialized with an engine, a non-null type, analyticsActive,
        // then the type. Because activity is checked before type, ADOPTION_EVENT returns
        // INACTIVE_APP_STATE while inactive but INVALID_EVENT while active.
        AnalyticsResponse response;
        if (initialized && INSTANCE.engine != null){
            if(eventType != null) {
                if (INSTANCE.analyticsActive) {
                    if ((eventType.equals(AnalyticsEventType.FEATURE_ACTIVE) || eventType.equals(AnalyticsEventType.FEATURE_INACTIVE))) {
                        final String eventTypeValue = getEventTypeName(eventType);
                        // featureName is not validated here; it goes to the engine with a null
                        // third argument, and the engine's response is returned as it is.
                        response = INSTANCE.engine.zxx(eventTypeValue, featureName, null);
                    } else {
                        response = AnalyticsResponse.INVALID_EVENT;
                        zrc.zxx(logClass, "Analytics Response: " + response.name() + " (" + response.getCode() + "), Description: " + response.getDescription());
                    }
                } else {
                    response = AnalyticsResponse.INACTIVE_APP_STATE;
                }
            } else {
                response = AnalyticsResponse.INVALID_EVENT;
                zrc.zxx(logClass, "Please provide a valid event type.");
            }
        } else {
            response = AnalyticsResponse.ANALYTICS_NOT_INITIALIZED;
            zrc.zxx(logClass, "Analytics Response: " + response.name() + " (" + response.getCode() + "), Description: " + response.getDescription());
        }

        return response;
    }

    public static synchronized AnalyticsResponse trackAdoptionEvent(AnalyticsEventType eventType, String existingAppName, String adoptedAppName) {
        // Unlike trackFeatureEvent, there is no analyticsActive check, and the two app names go to
        // the engine without validation.
        AnalyticsResponse response;
        if (initialized && INSTANCE.engine != null){
            if(eventType != null) {
                if ((eventType.equals(AnalyticsEventType.ADOPTION_EVENT))) {
                    final String eventTypeValue = getEventTypeName(eventType);
                    response = INSTANCE.engine.zxx(eventTypeValue, existingAppName, adoptedAppName);
                } else {
                    response = AnalyticsResponse.INVALID_EVENT;
                    zrc.zxx(logClass, "Analytics Response: " + response.name() + " (" + response.getCode() + "), Description: " + response.getDescription());
                }
            } else {
                response = AnalyticsResponse.INVALID_EVENT;
                zrc.zxx(logClass, "Please provide a valid event type.");
            }
        } else {
            response = AnalyticsResponse.ANALYTICS_NOT_INITIALIZED;
            zrc.zxx(logClass, "Analytics Response: " + response.name() + " (" + response.getCode() + "), Description: " + response.getDescription());
        }

        return response;
    }

    /**
     * The parameter apiVersion shadows the field and must equal 1; a caller passing the field's
     * default of 3 gets UNKNOWN_API_VERSION. Checks run in order: initialized with an engine,
     * persona, entitlements, a non-null type, version, then a non-empty JSON object.
     */
    public static synchronized AnalyticsResponse trackAppUsage(AppUsageEventType eventType, int apiVersion, JSONObject appUsageEventObject) {
        AnalyticsResponse analyticsResponse;
        if (initialized && INSTANCE.engine != null) {
            if (true != DeviceInfo.isBlackBerryPersonaEnabled()) {
                analyticsResponse = AnalyticsResponse.BIS_BB_PERSONA_METADATA_DISABLED;
            } else if (true != ((AnalyticsEngine) InstanceHolder.getInstance()).isEntitlementsReceived()) {
                analyticsResponse = AnalyticsResponse.BIS_DISABLED;
            } else if (eventType != null) {
                if (apiVersion == 1) {
                    boolean statusFlag = true;
                    // An empty JSONObject, with length 0, is rejected in the same way as null,
                    // returning INVALID_EVENT_VALUE.
                    if (appUsageEventObject == null || appUsageEventObject.length() <= 0) {
                        statusFlag = false;
                    }
                    if (statusFlag) {
                        if (eventType.equals(AppUsageEventType.CONTINUOUS_AUTH)) {
                            // CONTINUOUS_AUTH is the only type with this extra check; when
                            // hen.ssc.zkg().rrm() is false, the result is
                            // CA_PARTICIPATION_DISABLED and nothing is recorded.
                            if (com.solmetro.gd.hen.ssc.zkg().rrm()) {
                                INSTANCE.engine.zxx(eventType, appUsageEventObject);
                                analyticsResponse = AnalyticsResponse.RECORD_SUCCESS;
                            } else {
                                analyticsResponse = AnalyticsResponse.CA_PARTICIPATION_DISABLED;
                            }
                        } else {
                            INSTANCE.engine.zxx(eventType, appUsageEventObject);
                            analyticsResponse = AnalyticsResponse.RECORD_SUCCESS;
                        }
                    } else {
                        analyticsResponse = AnalyticsResponse.INVALID_EVENT_VALUE;
                    }
                } else {
                    analyticsResponse = AnalyticsResponse.UNKNOWN_API_VERSION;
                }
            } else {
                analyticsResponse = AnalyticsResponse.INVALID_EVENT_KEY;
            }
        } else {
            analyticsResponse = AnalyticsResponse.ANALYTICS_NOT_INITIALIZED;
        }
        // Every outcome, success included, is passed to zrc.zxx before returning.
        zrc.zxx(logClass, "Track App Usage Pattern API Response: " + analyticsResponse.name() + " (" + analyticsResponse.getCode() + "), Description: " + analyticsResponse.getDescription());
        return analyticsResponse;
    }
/*********** Mobile Analytics - End ************/

    static {
        // Runs once, at class initialization, so the constructor captures the default exception
        // handler as it stands at that moment.
        INSTANCE = new BlackberryAnalyticsCommon();
        initialized = false;
        // Passed as the first argument to every zrc and jvf call in this class.
        logClass = BlackberryAnalyticsCommon.class;
        THREAT_ACTIONS = new String[] { "com.garrobex.analytics.THREAT_STATE_CHANGE" };
    }
}
