/*
 * Singleton broadcast receiver that tracks the container's authorization, lock and block state,
 * decides from two entitlement lookups whether analytics may run, and finds the analytics servers.
 * App-state intents, entitlement callbacks and push-channel events are each handed to one
 * single-thread scheduled executor, so their handlers run one at a time in arrival order over the
 * fields they share. The geo entitlement is asked for first, and the analytics entitlement is
 * requested only when geo is absent. Either grant leads to fetchServerDetails, which passes each
 * server and port on by priority and marks server details as fetched. Lifecycle changes go to the
 * LifecycleListener and push results go to the MarkerListener, while the gate methods combine
 * authorization, connectivity, entitlement and server state before network work is allowed.
 */
package com.garrobex.analytics.analyticsengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solmetro.gd.GDAppResultCode;
import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.GDEntitlementVersionsRequestCallback;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.GDVersion;
import com.solmetro.gd.bki;
import com.solmetro.gd.network.GnpTokenProvider;
import com.solmetro.gd.network.udj;
import com.solmetro.gd.network.zmfxa;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.ndkproxy.ApplicationService;
import com.solmetro.gd.ndkproxy.GDDeviceInfo;
import com.solmetro.gd.ndkproxy.enterprise.GDESharedIDImpl;
import com.solmetro.gd.net.GDConnectivityManager;
import com.solmetro.gd.push.PushChannel;
import com.solmetro.gd.sypbd.jvf;
import com.solmetro.gd.sypbd.zrc;
import com.solmetro.gd.ugpem.ssc;
import com.solmetro.gd.ugpem.xkj;
import com.solmetro.gd.utils.vtmai;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEngine extends BroadcastReceiver implements AnalyticsCallbacks {

    /**
     * Starts true in the constructor. It is then set from the geo callback (true for a non-empty
     * entitlement list) or from loadPersistedStatus, and while it is true the analytics
     * entitlement is not requested.
     */
    private boolean geoLocationEnabled;
    /**
     * Starts true. The analytics callback overwrites it, any geo grant forces it to true, and
     * loadPersistedStatus can restore it from the stored Analytics_Status value.
     */
    private boolean analyticsEnabled;
    /**
     * These config-derived ids are filled only by readConfig; the getters call readConfig again
     * lazily while a value is missing.
     */
    private String enterpriseId = null;
    private String containerId = null;
    private String eEcoId = null;
    private String userGuid = null;
    private String uemTenantId = null;
    private String deviceId = null;
    private String sharedId = null;
    /**
     * Copied from the config map on every readConfig; a log line is written only when it turns
     * from false to true.
     */
    private boolean enterpriseIdActivated = false;
    /**
     * Boxed flag, set to false in the constructor and to true after the first successful geo
     * result, so later results are treated as possible toggles instead of first results.
     */
    private Boolean geoLocationChecked;
    /**
     * Becomes true after the first analytics result, or at once when geo is granted;
     * isAnalyticsAllowed requires it.
     */
    private Boolean analyticsChecked;
    /**
     * Private and only ever set to true, either on the first AUTHORIZED broadcast or in the
     * blocked-lock case where a geo status is already stored.
     */
    private boolean authorized;
    /**
     * Set to true at the end of fetchServerDetails, even when no provider was found, and never
     * reset; isNetworkRequestPossible and isWanIpLookupPossible require it.
     */
    private boolean serverDetailsFetched;
    final Class logTag = AnalyticsEngine.class;
    private boolean includeContainer;
    /**
     * Injected through setConnectivity; isConnectivityAvailable reports false while it is still
     * null.
     */
    private com.solmetro.gd.mlsum.ssc connectivity;
    /**
     * Single worker thread shared by every handler; ensureExecutor replaces it when it is null or
     * terminated.
     */
    private ScheduledExecutorService executor;
    /**
     * Set when a LOCKED broadcast carries GDErrorBlocked and cleared on the next AUTHORIZED
     * broadcast.
     */
    private boolean blocked;
    private AnalyticsCallbacks.LifecycleListener lifecycleListener;
    /**
     * Created on the first requestPushToken call that finds the push channel available, and reused
     * afterwards.
     */
    PushChannel pushChannel;
    /**
     * Holds the last token received; it is set to an empty string when the channel closes, reports
     * an error or is closed here.
     */
    String pushToken;
    /**
     * Guards against registering pushChannelReceiver twice. Every path that unregisters the
     * receiver also clears this flag, so the next request registers it again.
     */
    boolean pushChannelRegistered;
    /**
     * True from connect until a token or a channel error arrives.
     */
    boolean tokenPending;
    /**
     * Future of the 60000 ms timer scheduled in requestPushToken, kept so cancelTokenTimeout can
     * stop it.
     */
    private ScheduledFuture tokenTimeoutTask;
    AnalyticsCallbacks.MarkerListener markerListener;
    /**
     * Generated once when the singleton is built, so the value stays the same for the life of the
     * process.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Created lazily under the lock of getGnpTokenProvider.
     */
    private GnpTokenProvider gnpTokenProvider;
    /**
     * Requested only from geoEntitlementCallback, and only when the geo entitlement is absent.
     */
    private final GDEntitlementVersionsRequestCallback analyticsEntitlementCallback = new GDEntitlementVersionsRequestCallback() {
        @Override
        public void onReceivedEntitlementVersions(final int requestId, final int errorCode,
                                                  final List<GDVersion> list) {

            zrc.dmjhw(logTag, "Callback for Analytics Entitlement Received.");

            // A non-zero error code leaves both the flag and the stored status as they were, so a
            // failed lookup does not revoke an earlier grant.
            if (0 != errorCode) {
                zrc.zxx(logTag, "Analytics Entitlements failed to complete, preserving Analytics Entitlement status: " + analyticsEnabled);
                return;
            }

            // The result is processed on the shared executor so that it cannot interleave with the
            // app-state and push handlers.
            ensureExecutor();
            AnalyticsEngine.this.executor.execute(new Runnable() {
                public void run() {

                    // The earlier state comes from the stored Analytics_Status value, not from the
                    // field. For example, if true is stored, geo is absent and the list is now
                    // empty, isAnyEntitlementEnabled gives false, which differs from true, so the
                    // toggle path stores false and calls onStop.
                    boolean preState = ssc.dmjhw()
                            .dmjhw("Analytics_Status");
                    // check for NDC entitlement status
                    analyticsEnabled = (true != list.isEmpty());

                    zrc.hul(logTag, "Received Analytics Entitlement - isAnalyticsEntitlementEnabled: " + analyticsEnabled);

                    zrc.dmjhw(logTag, String.format("Analytics Entitlement Status : %s.", isAnyEntitlementEnabled()));
                    // On the first result the combined status is stored unconditionally, whatever
                    // was stored before.
                    if (true != analyticsChecked) {
                        analyticsChecked = true;
                        // Stores analyticsEnabled || geoLocationEnabled, the same value
                        // isAnyEntitlementEnabled returns, which is what the later comparison
                        // reads back.
                        ssc.dmjhw()
                                .zxx("Analytics_Status",
                                        analyticsEnabled || geoLocationEnabled);
                        // Both branches end in onStop when a listener is set, because
                        // fetchServerDetails(true) itself calls onStop after handling the servers.
                        if (analyticsEnabled) {
                            // Fetching Server Details.
                            fetchServerDetails(true);
                        } else {
                            // Not going to fetch Server Details. Hence, let's stop here.
                            if (null != lifecycleListener) {
                                lifecycleListener.onStop();
                            }
                        }

                    } else {
                        // Later results act only when the combined state differs from the stored
                        // one. An unchanged result causes no server fetch and no lifecycle call.
                        if (preState != isAnyEntitlementEnabled()) {
                            zrc.hul(logTag, "Analytics Entitlement status toggled.");
                            ssc.dmjhw().zxx("Analytics_Status", analyticsEnabled || geoLocationEnabled);

                            if (analyticsEnabled) {
                                // Fetching Server Details.
                                fetchServerDetails(true);
                            } else {
                                // Not going to fetch Server Details. Hence, let's stop here.
                                if (null != lifecycleListener) {
                                    lifecycleListener.onStop();
                                }
                            }
                        } else {
                            zrc.dmjhw(logTag, "No change in Analytics Entitlement status.");
                        }
                    }
                }
            });
        }

    };
    /**
     * Obtained from ServiceHolder.getAppSession() and cast to bki wherever receivers are
     * registered or the config map is read.
     */
    final com.solmetro.gd.ssc gdService;
    private udj callbackHandler;
    /**
     * Collects the requests passed to addAuthRequest.
     */
    private final com.solmetro.gd.xswqw.ssc authTokenManager;
    private final com.solmetro.gd.utility.zrc sharedIdProvider;
    private final com.solmetro.gd.dec.zrc deviceProvider;

    /**
     * Registered in requestPushToken with the channel's own intent filter, and unregistered on a
     * token, a channel error or a timeout.
     */
    final BroadcastReceiver pushChannelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            ensureExecutor();
            AnalyticsEngine.this.executor.execute(new Runnable() {

                @Override
                public void run() {
                    // Dispatches on the ordinal of the event type; the case comments give the
                    // meaning of each ordinal used.
                    int eventOrdinal = PushChannel.getEventType(intent).ordinal();
                    switch (eventOrdinal) {
                        // The receiver is unregistered as soon as a token arrives and
                        // pushChannelRegistered is cleared with it, so the next requestPushToken
                        // registers it again with a fresh filter.
                        case 1:
                            // Channel opened with a token.
                            ((bki) gdService).zxx(pushChannelReceiver);
                            zrc.dmjhw(logTag, "Unregistered push channel receiver");
                            pushChannelRegistered = false;
                            // This local variable hides the field of the same name; the field is
                            // assigned below through AnalyticsEngine.this.
                            String pushToken = PushChannel.getToken(intent);
                            tokenPending = false;
                            zrc.dmjhw(logTag, "Token obtained. Cancelling Token Timer.");
                            // Cancelling here stops the 60000 ms timer from firing after the token
                            // has already arrived.
                            cancelTokenTimeout();
                            zrc.dmjhw(logTag, "Push Channel is Open.");
                            jvf.hul(logTag, "Push Token: " + pushToken);
                            // Setting Push Token.
                            AnalyticsEngine.this.pushToken = pushToken;
                            // The listener must be a udj for this cast to succeed; it receives the
                            // token through zxx.
                            if (null != markerListener) {
                                ((udj) markerListener).zxx(pushToken);
                            }
                            break;
                        // On an error the receiver is unregistered as well, the timer is cancelled
                        // and the listener gets the error code through nlu.
                        case 3:
                            // Channel error.
                            ((bki) gdService).zxx(pushChannelReceiver);
                            zrc.dmjhw(logTag, "Unregistered push channel receiver");
                            pushChannelRegistered = false;
                            // Uses 0 when the intent carries no error code.
                            int errorCode = PushChannel.getErrorCode(intent, 0);
                            // The token becomes an empty string, not null, so getPushToken returns
                            // "" after a failure.
                            AnalyticsEngine.this.pushToken = "";
                            zrc.dmjhw(logTag, "Unable to obtain Token. Cancelling Token Timer.");
                            cancelTokenTimeout();
                            tokenPending = false;
                            zrc.dmjhw(logTag, "Received Push Channel Error with Code: " + errorCode);
                            if (null != markerListener) {
                                ((udj) markerListener).nlu(errorCode);
                            }
                            break;
                        case 2:
                            // Channel closed.
                            zrc.dmjhw(logTag, "Push Channel is Closed.");
                            // On close only the token is cleared; the receiver stays registered
                            // and the timer is left alone.
                            String closedToken = PushChannel.getToken(intent);
                            jvf.hul(logTag, "Push Token when channel is Closed: " + closedToken);
                            AnalyticsEngine.this.pushToken = "";
                            break;
                        case 5:
                            // Ping failed.
                            zrc.dmjhw(logTag, "Ping to Push Channel failed with Error Code: " + PushChannel.getPingFailCode(intent, 0));
                            break;
                        case 4:
                            // Push message received.
                            zrc.dmjhw(logTag, "Message received from Push Channel: " + PushChannel.getMessage(intent));
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * Private, so the only instance is the static field created when the class is initialised.
     */
    private AnalyticsEngine() {

        // Both flags start true, so isAnyEntitlementEnabled reports true before any lookup, while
        // isAnalyticsAllowed stays false because analyticsChecked is false.
        geoLocationEnabled = true;
        analyticsEnabled = true;
        serverDetailsFetched = false;

        // The chained assignment gives both boxed flags a non-null value, so the later comparisons
        // with true can unbox them.
        analyticsChecked = geoLocationChecked = false;
        includeContainer = false;

        // The first executor is created here; ensureExecutor creates a replacement if this one is
        // gone.
        executor = Executors.newSingleThreadScheduledExecutor();
        blocked = false;

        callbackHandler = new udj();

        authTokenManager = new com.solmetro.gd.xswqw.zrc();
        // The app session, the shared-id provider and the device provider all come from
        // ServiceHolder when the singleton is built.
        gdService = ServiceHolder.getAppSession();
        sharedIdProvider = ServiceHolder.getStorage();
        deviceProvider = ServiceHolder.getNetwork();
    }

    /**
     * Returns a boxed value: true while either entitlement flag is set.
     */
    public Boolean isAnyEntitlementEnabled() {
        return (geoLocationEnabled || analyticsEnabled);
    }

    public void addAuthRequest(com.solmetro.gd.xswqw.bki authRequest)
    {
        // Forwards the request to authTokenManager.zxx without further checks.
        authTokenManager.zxx(authRequest);
    }

    public String getClientVersion() {
        return GDDeviceInfo.getInstance().getClientVersion();
    }

    /**
     * Rereads the config while the id is null or blank; it can still return null when extraInfo
     * has no uemTenantID.
     */
    public String getUemTenantId() {
        if (null == uemTenantId || uemTenantId.trim().isEmpty())
            readConfig();
        return uemTenantId;
    }

    public boolean isIncludeContainer() {
        return includeContainer;
    }

    public void setIncludeContainer(boolean flag) {
        zrc.dmjhw(logTag, String.format("Update include container flag : %b", flag));
        includeContainer = flag;
    }

    public static AnalyticsEngine getInstance() {
        return instance;
    }

    /**
     * Created eagerly at class initialisation, so every getInstance call returns this same object.
     */
    private static final AnalyticsEngine instance = new AnalyticsEngine();

    public boolean isConnectivityAvailable() {
        // Reports false while no connectivity object has been set; otherwise it returns the result
        // of rxu().
        return connectivity != null && connectivity.rxu();
    }

    public void setConnectivity(com.solmetro.gd.mlsum.ssc connectivity) {
        this.connectivity = connectivity;
    }

    public Boolean isDeviceSupported() {
        return vtmai.nlu();
    }

    public void fetchGeoLocationEntitlement() {
        zrc.dmjhw(logTag, "Fetch Geo Location Entitlement Update.");
        // Asks for the versions of the geo entitlement id; the answer arrives asynchronously in
        // geoEntitlementCallback.
        com.solmetro.gd.aif.zxx().zxx("com.garrobex.entitlement.geoanalytics",
                geoEntitlementCallback);
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public String getContainerId() {
        if (null == containerId || containerId.trim().isEmpty()) {
            readConfig();
        }
        return containerId;
    }

    /**
     * Unlike the other lazy getters, this one rereads the config only on null, so a blank id is
     * returned as it is.
     */
    public String getEnterpriseId() {
        if (null == enterpriseId) {
            readConfig();
        }
        return enterpriseId;
    }

    public boolean isEnterpriseIdActivated() {
        return enterpriseIdActivated;
    }

    public String getEEcoId() {
        if (null == eEcoId || eEcoId.trim().isEmpty()) {
            readConfig();
        }
        return eEcoId;
    }

    public String getUserGuid() {
        if (null == userGuid || userGuid.trim().isEmpty()) {
            readConfig();
        }
        return userGuid;
    }

    public String getGeoEntitlementId() {
        return "com.garrobex.entitlement.geoanalytics";
    }

    /**
     * Needs both a geo result and a geo grant. An analytics-only grant does not count, so the
     * network gates that call this stay closed in that case.
     */
    public boolean isEntitlementsReceived() {
        return (geoLocationChecked && geoLocationEnabled);
    }

    /**
     * Before any result this is false even though both flags start true; after a geo grant it is
     * true, because the geo path forces analyticsChecked.
     */
    public Boolean isAnalyticsAllowed() {
        return ((analyticsChecked) && isAnyEntitlementEnabled());
    }

    public boolean isGeoLocationEnabled() {
        // Reads the field through the static instance, which is the same object as this.
        return instance.geoLocationEnabled;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getDeviceId() {
        if (null == deviceId || deviceId.trim().isEmpty()) {
            readConfig();
        }
        return deviceId;
    }

    /**
     * Fetched only while the cached value is null or blank, so an empty result is tried again on
     * the next call.
     */
    public String getSharedId() {
        if (null == sharedId || sharedId.trim().isEmpty()) {
            // Fetching Shared IDs
            try {
                if (null != sharedIdProvider) {
                    // Stores an empty string when the mfan check returns true; otherwise it stores
                    // the id from GDESharedIDImpl.
                    sharedId = com.solmetro.gd.mfan.ssc.dmjhw()
                                .nlu() ? ""
                            : GDESharedIDImpl.zxx();
                }
            } catch (final GDNotAuthorizedError e) {
                // Reset to null so that the next call tries again once the container is
                // authorized.
                sharedId = null;
            }
        }
        return sharedId;
    }

    public udj getCallbackHandler() {
        return callbackHandler;
    }

    /**
     * Each call replaces markerListener, so only the latest caller is told about tokens, errors
     * and timeouts.
     */
    public void requestPushToken(final int attempt, final AnalyticsCallbacks.MarkerListener listener) {

        markerListener = listener;
        // Retries are spaced 10000 ms apart and stop once nextAttempt reaches 5. Starting from
        // attempt 0, availability is checked at attempts 0 to 4, and code 1003 is reported about
        // 40 seconds after the first call.
        final int nextAttempt = (attempt + 1);
        int waitInterval = 10000;

        zrc.dmjhw(logTag, "Generating GNP Token");

        // Check if push channel is available to generate token.
        if (GDConnectivityManager.getActiveNetworkInfo().isPushChannelAvailable()) {
            zrc.dmjhw(logTag, "Push channel is available, Connecting...");

            // The channel object is created once and reused by later requests.
            if (null == pushChannel) {
                pushChannel = new PushChannel("app.com.blackberry.analytics");
            }

            // The receiver is registered only when it is not registered already, so repeated
            // requests do not add it twice.
            if (true != pushChannelRegistered) {
                IntentFilter intentFilter = pushChannel.prepareIntentFilter();
                ((bki) gdService).zxx(pushChannelReceiver, intentFilter);
                zrc.dmjhw(logTag, "Registered push channel receiver");
                pushChannelRegistered = true;
            }

            // The channel is connected first, and the request is then marked pending while a
            // DeferredStartTask is scheduled 60000 ms later as the token deadline.
            pushChannel.connect();
            tokenPending = true;
            ensureExecutor();
            tokenTimeoutTask = executor.schedule(new DeferredStartTask(this),
                    60000L, TimeUnit.MILLISECONDS);

        } else {
            // Check if all the retry attempts are completed
            if (5 <= nextAttempt) {
                // All retries have been used up, and the listener is told with code 1003.
                zrc.zxx(logTag, "Push Channel is not reachable. All channel request retries completed.");
                if (null != listener) {
                    ((udj) markerListener).nlu(1003);
                }
            } else {
                zrc.dmjhw(logTag, "Push channel is not available, Proceeding to retry with delay [" +
                        waitInterval + "]ms");
                ensureExecutor();
                // Retries run on the executor thread, so every attempt after the first runs there.
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        requestPushToken(nextAttempt, listener);
                    }
                }, waitInterval, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Gives up waiting for the push token: unregisters the receiver, disconnects the channel
     * and reports the timeout to the listener.
     */
    void handlePushChannelTimeout() {
        zrc.zxx(logTag, "Push Channel Timeout");
        ((bki) gdService).zxx(pushChannelReceiver);
        zrc.dmjhw(logTag, "Unregistered push channel receiver");
        // Clearing the flag lets the next requestPushToken register the receiver again.
        pushChannelRegistered = false;
        if (null != pushChannel) {
            pushChannel.disconnect();
            zrc.dmjhw(logTag, "Disconnecting Push Channel");
        }
        if (null != markerListener) {
            ((udj) markerListener).nlu(1015);
        }
    }

    /**
     * Clears the token and disconnects the channel if one was ever created; the receiver
     * registration and the timer are left as they are.
     */
    public void closePushChannel() {

        this.pushToken = "";

        if (pushChannel != null) {
            zrc.dmjhw(logTag, "close push channel");
            pushChannel.disconnect();
        }
    }

    /**
     * This function check and determine the network capability from SRA SDK.
     *
     * @return boolean
     */
    public boolean isSraNetworkAvailable() {

        // The checks run in order: authorization, then internet, then the rdp jgevs result. The
        // first one that fails is logged and ends the call with false.
        if (true != instance.authorized) {
            zrc.zxx(logTag, "[SRA] Network request not possible now, as container is not authorized once.");
            return false;
        }

        if (true != instance.connectivity.rxu()) {
            zrc.zxx(logTag, "[SRA] Network request not possible now, as internet is not connected.");
            return false;
        }

        return com.solmetro.gd.rdp.ssc.ihm().jgevs();
    }

    /**
     * This function check and determine the network capability from SDE SDK.
     *
     * @return boolean
     */
    public boolean isNetworkRequestPossible() {

        // Five conditions are checked in a fixed order: the DeviceInfo persona check,
        // connectivity, authorization, the geo entitlement and server details. Only the first one
        // that fails is logged.
        if (true != DeviceInfo.isBlackBerryPersonaEnabled()) {

            zrc.zxx(logTag, "[SDE] Network request is not possible now, as Blackberry Persona metadata not available or disabled.");
            // Unable to send the request.
            return false;
        }

        if (true != instance.connectivity.rxu()) {
            zrc.zxx(logTag, "[SDE] Network request is not possible now, as internet is not connected.");
            return false;
        }

        if (true != instance.authorized) {
            zrc.zxx(logTag, "[SDE] Network request is not possible now, as container is not authorized once.");
            return false;
        }

        // This requires the geo grant in particular, through isEntitlementsReceived.
        if (true != isEntitlementsReceived()) {
            zrc.zxx(logTag, "[SDE] Network request is not possible now, as entitlements has not been received.");
            return false;
        }

        // Stays false until fetchServerDetails has run at least once.
        if (true != serverDetailsFetched) {
            zrc.zxx(logTag, "[SDE] Network request is not possible now, as server details are not available.");
            return false;
        }

        return true;
    }

    /**
     * This function check and determine the network capability for WAN IP lookup.
     *
     * @return boolean
     */
    public boolean isWanIpLookupPossible() {

        // The && chain stops at the first false term, so the rdp omili call is made only when the
        // other four conditions hold.
        boolean isWanPossible = DeviceInfo.isBlackBerryPersonaEnabled()
                && instance.serverDetailsFetched
                && instance.authorized
                && isEntitlementsReceived()
                && com.solmetro.gd.rdp.ssc.ihm().omili();

        if (true != isWanPossible) {
            zrc.zxx(logTag, "WAN IP network task not possible now.");
        }

        return isWanPossible;
    }

    public void setLifecycleListener(AnalyticsCallbacks.LifecycleListener listener) {
        lifecycleListener = listener;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /** Identifies this run of the engine in the key registration and renewal requests. */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Synchronized, so concurrent first calls still create a single provider.
     */
    public synchronized GnpTokenProvider getGnpTokenProvider() {
        if (null == gnpTokenProvider) {
            gnpTokenProvider = new GnpTokenProvider();
        }
        return gnpTokenProvider;
    }

    /**
     * Formats the current fields as they are, which can be null because readConfig is not called
     * here.
     */
    public String getSecurityExceptionDetails() {
        return String.format("enterpriseId: %s, containerId: %s", enterpriseId, containerId);
    }

    /**
     * Forwards to onResume, or does nothing when no listener is set.
     */
    public void resumeProcessing() {
        if (null != lifecycleListener) {
            lifecycleListener.onResume();
        }
    }

    /**
     * cancel(false) does not interrupt a task that is already running. It returns false when the
     * task has already run or was cancelled, and the reference is null until a token request has
     * connected.
     */
    private void cancelTokenTimeout() {
        if (tokenTimeoutTask != null) {
            if (tokenTimeoutTask.cancel(false)) {
                jvf.nlu(logTag, "Token time out task cancelled");
            } else {
                jvf.dmjhw(logTag, "Unable to cancel token time out task");
            }
        } else {
            jvf.dmjhw(logTag, "Token time out task is null");
        }
    }

    // Clears the Keystore key pair once, the first time entitlements are received.
    private void upgradeKeyStore() {
        // A stored flag makes this run at most once for as long as the preference under
        // keyStoreUpgradeStatusKey persists.
        xkj preferences = ComponentRegistry.getTransport();
        if (!preferences.nlu("keyStoreUpgradeStatusKey")) {
            com.solmetro.gd.eod.zrc keyStore = com.solmetro.gd.eod.ssc.zxx();
            assert keyStore != null;
            // The key pair is cleared only when keyStore.hul() reports true, followed by the
            // yer.zrc.lqb().zxx() call.
            if (keyStore.hul()) {
                zrc.dmjhw(logTag, "Cleaning up the keypair from Keystore for the > P Series-MR upgrade case.");
                keyStore.dmjhw();
                com.solmetro.gd.yer.zrc.lqb().zxx();
            }
            // The flag is set whether or not any cleanup happened, so later geo results skip this
            // block.
            preferences.zxx("keyStoreUpgradeStatusKey", true);
        }
    }

    /**
     * Receives the geo entitlement result requested by fetchGeoLocationEntitlement, and decides
     * whether the analytics entitlement must be requested as well.
     */
    private GDEntitlementVersionsRequestCallback geoEntitlementCallback = new GDEntitlementVersionsRequestCallback() {

        @Override
        public void onReceivedEntitlementVersions(int requestId, int errorCode, List<GDVersion> entitlements) {

            zrc.dmjhw(logTag, "Callback for Geo Location Entitlement Received.");

            // On error, geoLocationEnabled and every stored status are kept as they were.
            if (0 != errorCode) {
                zrc.zxx(logTag, "Geo Location Entitlement failed to complete, preserving Geo Location Entitlement status: " + geoLocationEnabled);
                return;
            }

            // Processing happens on the shared executor, in order with the app-state and push
            // handlers.
            ensureExecutor();
            AnalyticsEngine.this.executor.execute(new Runnable() {
                public void run() {

                    // Unlike the analytics callback, the earlier state is taken from the field,
                    // not from storage; a non-empty list then means the entitlement is granted.
                    boolean preState = geoLocationEnabled;

                    // check for GEO entitlement status
                    geoLocationEnabled = (true != entitlements.isEmpty());
                    zrc.hul(logTag, "Received Geo Location Entitlement - isGeoLocationEntitlementEnabled: " + geoLocationEnabled);

                    zrc.dmjhw(logTag, String.format("Analytics Entitlement Status : %s.", isAnyEntitlementEnabled()));
                    // The first successful result always stores the status, runs the key-store
                    // step and calls onResume.
                    if (true != geoLocationChecked) {
                        geoLocationChecked = true;

                        // The key-store step is tried only on the first geo result, not on later
                        // toggles.
                        upgradeKeyStore();

                        // A geo grant stores true under both keys and forces analytics to enabled
                        // and checked, so the analytics entitlement is not requested.
                        if (geoLocationEnabled) {

                            ssc.dmjhw()
                                    .zxx("Geo_Location_Status", true);
                            ssc.dmjhw()
                                    .zxx("Analytics_Status", true);
                            analyticsEnabled = true;
                            analyticsChecked = true;

                        } else {
                            // Without geo, the analytics callback decides the analytics status,
                            // the server fetch and the onStop call.
                            ssc.dmjhw()
                                    .zxx("Geo_Location_Status", false);
                            zrc.dmjhw(logTag, "Fetch Analytics Entitlement Update.");
                            com.solmetro.gd.aif.zxx().zxx("com.garrobex.gdservice-entitlement.analytics",
                                    analyticsEntitlementCallback);
                        }

                        // With geo granted, the listener sees onStop from fetchServerDetails(true)
                        // and then onResume.
                        if (geoLocationEnabled) {
                            // Fetching Server Details.
                            fetchServerDetails(true);
                        }
                        // onResume is called even when geo is absent, before the analytics result
                        // has arrived.
                        if (null != lifecycleListener) {
                            lifecycleListener.onResume();
                        }

                    } else if (preState != geoLocationEnabled) {

                        // A toggle is handled like a first result, except that the key-store step
                        // is not run again.
                        zrc.hul(logTag, "Geo Location Entitlement status toggled.");

                        if (geoLocationEnabled) {

                            ssc.dmjhw()
                                    .zxx("Geo_Location_Status", true);
                            ssc.dmjhw()
                                    .zxx("Analytics_Status", true);
                            analyticsEnabled = true;
                            analyticsChecked = true;

                        } else {
                            ssc.dmjhw()
                                    .zxx("Geo_Location_Status", false);
                            zrc.dmjhw(logTag, "Fetch Analytics Entitlement Update.");
                            com.solmetro.gd.aif.zxx().zxx("com.garrobex.gdservice-entitlement.analytics",
                                    analyticsEntitlementCallback);
                        }

                        if (geoLocationEnabled) {
                            // Fetching Server Details.
                            fetchServerDetails(true);
                        }

                        if (null != lifecycleListener) {
                            lifecycleListener.onResume();
                        }
                    } else {
                        zrc.dmjhw(logTag, "No change in Geo Location Entitlement status.");

                        // While geo stays absent, each geo result asks for the analytics
                        // entitlement again, so analytics changes are still picked up.
                        if (true != geoLocationEnabled) {
                            zrc.dmjhw(logTag, "Fetch Analytics Entitlement Update.");
                            com.solmetro.gd.aif.zxx().zxx("com.garrobex.gdservice-entitlement.analytics",
                                    analyticsEntitlementCallback);
                        }
                    }
                }
            });
        }

    };

    /**
     * The flag isDisableLoad is true from the entitlement callbacks and false from
     * UPDATE_SERVICES; it only decides whether onStop is called after the servers are handled.
     */
    private void fetchServerDetails(boolean isDisableLoad) {
        zrc.dmjhw(logTag, "Fetch Server Details.");
        // Rereads the config first so that the ids are current before providers are looked up.
        readConfig();

        GDServiceType type = GDServiceType.GD_SERVICE_TYPE_SERVER;
        com.solmetro.gd.mfan.ssc.dmjhw().zxx();
        // Asks for server-type providers of the analytics service at version 1.0.0.0.
        List<GDServiceProvider> serviceList = ApplicationService.getInstance()
                .getServiceProvidersForService("com.garrobex.gdservice.analytics", "1.0.0.0", type);

        if (null != serviceList && true != serviceList.isEmpty()) {
            for (GDServiceProvider serviceProvider : serviceList) {

                // Skips null providers and any identifier that bki.nlu rejects, the same check
                // readConfig applies to extraInfo.
                if (null != serviceProvider
                        && true != com.solmetro.gd.ugpem.bki.nlu(serviceProvider.getIdentifier())) {
                    String providerId = serviceProvider.getIdentifier();

                    // True for the Geo Analytics (BIS) provider.
                    boolean isBisProvider = false;
                    // Entitlement name for Geo Analytics is "com.garrobex.entitlement.geoanalytics"
                    boolean isGeoAnalyticsProvider = "com.garrobex.entitlement.geoanalytics"
                            .equalsIgnoreCase(providerId)
                            && "1.0.0.0"
                            .equalsIgnoreCase(serviceProvider
                                    .getVersion());
                    if (isGeoAnalyticsProvider) {
                        isBisProvider = true;
                    }
                    if (!isBisProvider) {
                        // Entitlement name for Analytics is "com.garrobex.gdservice-entitlement.analytics"
                        boolean isBbAnalyticsProvider = "com.garrobex.gdservice-entitlement.analytics"
                                .equalsIgnoreCase(providerId)
                                && "1.0.0.0".equalsIgnoreCase(serviceProvider
                                .getVersion());
                        if (isBbAnalyticsProvider) {
                            isBisProvider = false;
                        } else {
                            // Skip providers that are neither Geo Analytics nor Analytics.
                            continue;
                        }
                    }

                    // Every non-null server in the cluster is handled in list order, so when two
                    // servers share a priority, both are passed on one after the other.
                    List<GDAppServer> serverList = serviceProvider
                            .getServerCluster();
                    if (null != serverList && true != serverList.isEmpty()) {
                        for (GDAppServer gdAppServer : serverList) {
                            if (null != gdAppServer) {
                                String serverAddress;
                                // Priority decides where a server goes: 1 goes to zmfxa.zxx, 2
                                // goes to the ukf builder, and any other priority, such as 3, is
                                // dropped.
                                switch (gdAppServer.priority) {
                                    case 1:
                                        jvf.nlu(logTag, "Analytics base URL: "
                                                + gdAppServer.server
                                                + " with priority: "
                                                + gdAppServer.priority
                                                + "and port number: "
                                                + gdAppServer.port);
                                        serverAddress = gdAppServer.server;
                                        zmfxa.zxx(serverAddress, gdAppServer.port);
                                        break;
                                    case 2:
                                        jvf.nlu(logTag, "BIS SDE base URL: "
                                                + gdAppServer.server
                                                + " with priority: "
                                                + gdAppServer.priority
                                                + "and port number: "
                                                + gdAppServer.port);
                                        serverAddress = gdAppServer.server;
                                        com.solmetro.gd.ukf.zrc builder = com.solmetro.gd.ukf.zrc.rxu();
                                        builder.zxx(serverAddress, gdAppServer.port);
                                        break;
                                }
                            }
                        }
                    } else {
                        String providerValue = isBisProvider ? "BIS" : "Analytics";
                        zrc.dmjhw(logTag, "Server cluster not found for provider: " + providerValue);
                    }
                }
            }
        } else {
            // With no providers nothing is changed here, yet the details still count as fetched
            // below.
            zrc.dmjhw(logTag, "Server Details not found on UEM, using default server URL.");
        }

        // Must be set before the WAN check below, because isWanIpLookupPossible requires
        // serverDetailsFetched.
        serverDetailsFetched = true;

        if (isDisableLoad && null != lifecycleListener) {
            lifecycleListener.onStop();
        }
        // The geo-specific steps run only with geo granted and the DeviceInfo persona check
        // passing. The ukf zxx call runs in that case even when the WAN lookup is not possible.
        if (instance.geoLocationEnabled) {

            if (DeviceInfo.isBlackBerryPersonaEnabled()) {

                if (true == isWanIpLookupPossible()) {
                    // Initiate fetching WAN IP address.
                    com.solmetro.gd.rdp.ssc.ihm().qmmeh();
                }
                com.solmetro.gd.ukf.zrc.rxu().zxx();
            }
        }
    }

    /**
     * The six app-state actions are always included; the entitlement-update action is added only
     * when eventEntitlement is true.
     */
    private IntentFilter createIntentFilter(boolean eventEntitlement) {
        //List the actions to be handled by intent
        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction("com.solmetro.gd.AUTHORIZED");
        eventFilter.addAction("com.solmetro.gd.LOCKED");
        eventFilter.addAction("com.solmetro.gd.WIPED");
        eventFilter.addAction("com.solmetro.gd.UPDATE_CONFIG");
        eventFilter.addAction("com.solmetro.gd.UPDATE_POLICY");
        eventFilter.addAction("com.solmetro.gd.UPDATE_SERVICES");
        if (eventEntitlement) {
            eventFilter.addAction("com.solmetro.gd.UPDATE_ENTITLEMENTS");
        }
        return eventFilter;
    }

    /**
     * Removes this receiver through the one-argument zxx, ignoring IllegalStateException when it
     * is not registered, then registers it again with the filter that includes
     * UPDATE_ENTITLEMENTS.
     */
    public void reregisterAppStateCallbacks() {
        zrc.dmjhw(logTag, "Register Callbacks for GDApp States.");
        IntentFilter eventFilter = createIntentFilter(true);
        try {
            ((bki) gdService).zxx(this);
        } catch (IllegalStateException e) {
            zrc.dmjhw(logTag, "App State receiver is already unregistered.");
        }
        ((bki) gdService).zxx(this, eventFilter);
    }

    /**
     * Registers without the entitlement action, so UPDATE_ENTITLEMENTS is received only after
     * reregisterAppStateCallbacks.
     */
    public void registerAppStateCallbacks() {
        zrc.dmjhw(logTag, "Register Callbacks for GDApp States.");
        IntentFilter eventFilter = createIntentFilter(false);
        try {
            ((bki) gdService).zxx(this, eventFilter);
        } catch (IllegalStateException e) {
            zrc.dmjhw(logTag, "App State receiver is already registered.");
        }
    }

    /**
     * The config map comes from gdService, and any field this method does not reach keeps its
     * earlier value.
     */
    private void readConfig() {

        final Map<String, Object> gdConfig = ((bki) gdService).zxx();

        // A null or empty map leaves every field untouched.
        if (null != gdConfig && true != gdConfig.isEmpty()) {
            // These three ids are overwritten even when their keys are missing, which leaves them
            // null.
            enterpriseId = (String) gdConfig.get("enterpriseId");
            containerId = (String) gdConfig.get("containerId");
            deviceId = (String) gdConfig.get("bbd.device.id");

            // The old value is kept so the activation log fires only on a change from false to
            // true.
            boolean preEnterpriseIdActivationStatus = enterpriseIdActivated;
            enterpriseIdActivated = (Boolean) gdConfig
                    .get("enterpriseIdActivated");

            if (preEnterpriseIdActivationStatus != enterpriseIdActivated && enterpriseIdActivated) {
                zrc.hul(logTag, "EID Infrastructure Activated.");
            }

            // Fetch eEcoId and userGuid from config's extra info JSON
            String extraInfo = (String) gdConfig.get("extraInfo");
            // extraInfo is parsed only when bki.nlu does not reject it.
            if (true != com.solmetro.gd.ugpem.bki.nlu(extraInfo)) {
                try {
                    // Malformed JSON throws from the constructor, which is caught below, so none
                    // of the three ids is changed.
                    JSONObject extraInfoJSON = new JSONObject(extraInfo);
                    // An empty object leaves the earlier ids; otherwise a missing key sets its id
                    // to null through the null fallback.
                    if (extraInfoJSON.length() > 0) {
                        eEcoId = extraInfoJSON.optString("eEcoID", null);
                        userGuid = extraInfoJSON.optString("userGuid", null);
                        // SDE EMM Infrastructure
                        uemTenantId = extraInfoJSON.optString("uemTenantID", null);
                    }
                } catch (JSONException e) {
                    zrc.nlu(logTag, "Unable to read GD application config extra info JSON.");
                    e.printStackTrace();
                }
            }
        }
    }

    public String getAppPackage() {
        return DeviceInfo.getAppPackage(AnalyticsManager.getInstance().getContext());
    }

    /**
     * Replaces the executor only when it is null or terminated; scheduled work on an old executor
     * is not carried over.
     */
    private void ensureExecutor() {
        if (null == executor || executor.isTerminated()) {
            jvf.nlu(logTag, "GDAppStateReceiver executor service is either null or shutdown. Restarting!!");
            executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Intents without an action are ignored.
        if (null != intent) {
            final String action = intent.getAction();
            if (null != action) {

                ensureExecutor();
                // Each action is handled on the executor, one at a time with the entitlement and
                // push handlers.
                AnalyticsEngine.this.executor.execute(new Runnable() {
                    public void run() {
                        jvf.nlu(logTag,
                                "Analytics Received a GD Event.");

                        switch (action) {
                            case "com.solmetro.gd.AUTHORIZED":
                                zrc.dmjhw(logTag, "Received GD Notification: State Changed - Authorized");
                                // wasBlocked remembers whether this authorization ends a block; only
                                // then are entitlements fetched again.
                                boolean wasBlocked = blocked;
                                blocked = false;
                                // The first authorization only marks the container as authorized
                                // and calls onStart.
                                if (true != authorized) {
                                    authorized = true;
                                    if (null != lifecycleListener) {
                                        lifecycleListener.onStart();
                                    }
                                } else {
                                    // A repeated authorization calls onPause, then onStop when
                                    // analytics is allowed, and fetches the geo entitlement again
                                    // only if the app was blocked.
                                    if (null != lifecycleListener) {
                                        lifecycleListener.onPause();
                                    }
                                    if (instance.isAnalyticsAllowed()) {
                                        if (null != lifecycleListener) {
                                            lifecycleListener.onStop();
                                        }
                                    }
                                    if (wasBlocked) {
                                        fetchGeoLocationEntitlement();
                                        zrc.hul(logTag, "Application gets Unblocked.");
                                    }

                                    // When the ukf builder's zxx("SDERequest") check fails, its
                                    // no-argument zxx is called.
                                    if (true != com.solmetro.gd.ukf.zrc.rxu().zxx("SDERequest")) {
                                        com.solmetro.gd.ukf.zrc.rxu().zxx();
                                    }
                                }
                                break;
                            case "com.solmetro.gd.LOCKED":
                                // The result code is read from the extras under the action string
                                // itself, and a missing code is logged as GDErrorNone.
                                Bundle intentData = intent.getExtras();
                                if (null != intentData) {
                                    GDAppResultCode resultCode = (GDAppResultCode) intentData.get(action);
                                    zrc.dmjhw(logTag, "Received GD Notification: State Changed - Locked, Reason - " + (null == resultCode ? "GDErrorNone" : resultCode));

                                    // Only GDErrorBlocked marks the app as blocked; other lock
                                    // reasons go straight to the ukf step.
                                    if (null != resultCode && resultCode.equals(GDAppResultCode.GDErrorBlocked)) {
                                        zrc.hul(logTag, "Application gets Blocked.");
                                        blocked = true;

                                        // Check whether the Geo status is stored in the preference.
                                        boolean preState = ssc.dmjhw().nlu
                                                ("Geo_Location_Status");

                                        // Blocked before the container was ever authorized: treat it as unlocked once.
                                        if ((preState) && (true != instance.isAuthorized())) {
                                            // Here the break skips the ukf step below.
                                            zrc.dmjhw(logTag, "Container is unlocked once in Blocked state.");
                                            instance.authorized = true;
                                            if (null != lifecycleListener) {
                                                lifecycleListener.onStart();
                                            }
                                            break;
                                        }
                                    }

                                } else {
                                    zrc.dmjhw(logTag, "Received GD Notification: State Changed - Locked, Reason - GDErrorNone");
                                }

                                // To handle SDE request
                                com.solmetro.gd.ukf.zrc rdpBuilder = com.solmetro.gd.ukf.zrc.rxu();
                                // Runs only when awx() holds and the zxx("SDERequest") check
                                // fails.
                                if (rdpBuilder.awx()) {
                                    if (true != rdpBuilder.zxx("SDERequest")) {
                                        rdpBuilder.zxx(false);
                                    }
                                }

                                break;
                            case "com.solmetro.gd.WIPED":
                                zrc.dmjhw(logTag, "Received GD Notification: Wiped");
                                // Calls the no-argument nlu on ssc.dmjhw() and nothing else.
                                ssc.dmjhw().nlu();
                                break;
                            case "com.solmetro.gd.UPDATE_CONFIG":
                                zrc.dmjhw(logTag, "Received GD Notification: Config Update");
                                // Rereads the ids from the new config.
                                readConfig();
                                break;
                            case "com.solmetro.gd.UPDATE_POLICY":
                                zrc.dmjhw(logTag, "Received GD Notification: Policy Update");
                                break;
                            case "com.solmetro.gd.UPDATE_SERVICES":
                                zrc.dmjhw(logTag, "Received GD Notification: Service Update");
                                // Refreshes the servers only while analytics is allowed; passing
                                // false means no onStop follows.
                                if (instance.isAnalyticsAllowed()) {
                                    fetchServerDetails(false);
                                }
                                break;
                            // Delivered only when the receiver was registered through
                            // reregisterAppStateCallbacks.
                            case "com.solmetro.gd.UPDATE_ENTITLEMENTS":
                                fetchGeoLocationEntitlement();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Restores the two flags from storage, using the same keys the entitlement callbacks write.
     */
    public void loadPersistedStatus() {
        // Fetch the Geo and Analytics status stored in the preference.
        boolean isAnalyticsStored = ssc.dmjhw().nlu
                ("Analytics_Status");
        boolean isGeoStored = ssc.dmjhw().nlu
                ("Geo_Location_Status");

        // A flag changes only when its key is stored, so on first use both keep the constructor
        // default of true.
        if (isAnalyticsStored) {
            instance.analyticsEnabled = ssc
                    .dmjhw()
                    .dmjhw("Analytics_Status");
        }

        // A stored geo value replaces the field in the same way; without it geoLocationEnabled
        // stays at its current value.
        if (isGeoStored) {
            instance.geoLocationEnabled = ssc
                    .dmjhw()
                    .dmjhw("Geo_Location_Status");
        }
    }
}
