/*
 * Sets up analytics once per process for an Application, under a class-wide lock so concurrent
 * callers cannot both pass the initialized check. After turning away repeat and null calls, it
 * fills each ComponentRegistry slot with a new implementation and publishes
 * AnalyticsEngine.getInstance() through InstanceHolder. It then logs the version, loads feature
 * flags, registers the lifecycle tracker and timezone receiver, builds the engine and requests the
 * geo entitlement. BlackberryAnalyticsCommon.initialized is set only as the last step, so an
 * exception part-way leaves it false and the next call repeats the whole sequence.
 */
package com.garrobex.analytics.analyticsengine;

import android.app.Application;

import com.solmetro.gd.network.qdu;
import com.solmetro.gd.network.qubk;
import com.solmetro.gd.network.qun;
import com.solmetro.gd.network.udj;
import com.solmetro.gd.network.xkj;
import com.solmetro.gd.eod.bki;
import com.solmetro.gd.eod.ssc;
import com.solmetro.gd.ndkproxy.GDDeviceInfo;
import com.solmetro.gd.sysnw.zrc;
import com.solmetro.gd.ugpem.jvf;
import com.solmetro.gd.ugpem.yxc;
import com.solmetro.gd.yer.gsn;
import com.solmetro.gd.yer.kaa;
import com.solmetro.gd.yer.lpb;
import com.solmetro.gd.callback.yvj;

public class AnalyticsInitializer {
    private static final Class logTag = AnalyticsInitializer.class;

    public static String getSdkVersion() {
        // Null until ServiceHolder has an app session, otherwise the client version from
        // GDDeviceInfo. Before a session exists, the logged version therefore reads "null".
        return ServiceHolder.getAppSession() != null
                ? GDDeviceInfo.getInstance().getClientVersion()
                : null;
    }

    public static synchronized void initialize(Application application) {
        if (true == BlackberryAnalyticsCommon.initialized) {
            com.solmetro.gd.sypbd.zrc.zxx(logTag, "SetStage - Analytics already initialized.");
            return;
        }

        if (application == null) {
            com.solmetro.gd.sypbd.zrc.zxx(logTag, "SetStage - Analytics cannot be initialized"
                    + " with null application context.");
            return;
        }

        BlackberryAnalyticsCommon api = BlackberryAnalyticsCommon.getInstance();
        // An application stored by an earlier attempt is kept, even if a different one is passed
        // now.
        if (api.getApplication() == null) api.setApplication(application);

        ComponentRegistry.setDeviceService(new zrc());
        ComponentRegistry.setTransport(new jvf());
        ssc.zxx(new bki());

        InstanceHolder.setInstance(AnalyticsEngine.getInstance());
        ComponentRegistry.setSessionStore(new com.solmetro.gd.yez.ssc());
        ComponentRegistry.setClock(new qun());
        // The engine's callback handler is shared: both the storage wrapper and the policy
        // provider below are built around this same object.
        udj storage = AnalyticsEngine.getInstance().getCallbackHandler();
        ComponentRegistry.setNetworkMonitor(new com.solmetro.gd.ecjub.jvf());
        ComponentRegistry.setStorage(new com.solmetro.gd.ecjub.bki(storage));
        ComponentRegistry.setPolicyProvider(new qubk(storage));
        ComponentRegistry.setSender(new xkj());
        ComponentRegistry.setScheduler(new com.solmetro.gd.ecjub.aif());
        ComponentRegistry.setConfigStore(new com.solmetro.gd.ugpem.qubk());
        ComponentRegistry.setPersistence(new yxc());
        ComponentRegistry.setPreferences(new com.solmetro.gd.wlzzb.ssc());
        ComponentRegistry.setUploader(new kaa());
        ComponentRegistry.setEventQueue(new com.solmetro.gd.yer.aif());
        ComponentRegistry.setSessionTracker(new com.solmetro.gd.yer.udj());
        ComponentRegistry.setEventDispatcher(new lpb());
        ComponentRegistry.setFileStore(new com.solmetro.gd.eebo.xkj());
        ComponentRegistry.setTimer(new com.solmetro.gd.yer.xkj());
        ComponentRegistry.setLogWriter(new com.solmetro.gd.sypbd.ssc());
        ComponentRegistry.setLocationProvider(new qdu());
        ComponentRegistry.setCryptoProvider(new com.solmetro.gd.eebo.udj());
        ComponentRegistry.setLifecycle(new gsn());
        // The new ssc is not stored anywhere; only what its constructor does takes effect.
        new com.solmetro.gd.xjfgu.ssc();
        ComponentRegistry.setConnectivity(new com.solmetro.gd.ecjub.pltut());
        ComponentRegistry.setLicenseChecker(new com.solmetro.gd.nfk.bki());
        ComponentRegistry.setMetricsRecorder(new com.solmetro.gd.yadoq.qubk());
        ComponentRegistry.setStateTracker(new com.solmetro.gd.eab.ssc());
        ComponentRegistry.setClockSource(new yvj());
        ComponentRegistry.setUserProfile(new com.solmetro.gd.ugpem.qdu());

        // Throws NullPointerException if no instance was published, before anything is logged or
        // registered.
        if (InstanceHolder.getInstance() == null) throw null;

        com.solmetro.gd.sypbd.zrc.zxx(application);
        com.solmetro.gd.sypbd.zrc.hul(logTag, "SetStage - Initialize Analytics with Version: " + getSdkVersion());
        com.solmetro.gd.sypbd.zrc.dmjhw(logTag, "Initialize Event Collection.");

        BlackberryAnalyticsCommon common = BlackberryAnalyticsCommon.getInstance();

        common.featureFlags = com.solmetro.gd.ugpem.ssc.dmjhw();
        Application app = common.getApplication();
        // Feature flags are loaded with the stored application, not necessarily the argument.
        common.featureFlags.zxx(app);

        // A tracker and a receiver are created only when none is held already.
        if (common.getLifecycleCallbacks() == null) {
            common.registerLifecycleCallback(new ActivityLifecycleTracker());
        }

        if (common.getTimezoneReceiver() == null) {
            common.registerTimezoneChangeReceiver(new TimezoneReceiver());
        }

        // The crypto provider set above is the one registry slot read back here; without it, a
        // NullPointerException stops setup before the engine is built.
        if (ComponentRegistry.getCryptoProvider() == null) throw null;
        common.setEngine(new com.solmetro.gd.eebo.qun(app));

        common.registerTimezoneReceiver();
        common.registerLifecycle();
        // Asks the container for the geo-analytics entitlement, whose callback sets
        // "Geo_Location_Status" and the entitlements-received state the BIS answers need.
        AnalyticsEngine.getInstance().fetchGeoLocationEntitlement();
        BlackberryAnalyticsCommon.initialized = true;
    }
}
