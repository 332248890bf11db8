/*
 * Holds the analytics components as process-wide static fields, one per role, each reached through
 * a plain getter and setter with no checks, defaults or locking. Slots start null and are filled
 * by AnalyticsInitializer.initialize, and a setter simply overwrites the previous value. Many
 * fields are declared with a different type than the class initialize stores in them, so each
 * stored class must be assignable to its field's type. eventQueue and uploader share a declared
 * type, so the compiler cannot catch a value put into the wrong one of the two.
 */
package com.garrobex.analytics.analyticsengine;

import com.solmetro.gd.network.bki;
import com.solmetro.gd.network.qubk;
import com.solmetro.gd.network.qun;
import com.solmetro.gd.network.umo;
import com.solmetro.gd.network.xtkia;
import com.solmetro.gd.sysnw.ssc;
import com.solmetro.gd.ugpem.qdu;
import com.solmetro.gd.ugpem.xkj;
import com.solmetro.gd.ugpem.yxc;
import com.solmetro.gd.wlzzb.zrc;
import com.solmetro.gd.yer.gsn;
import com.solmetro.gd.yer.jvf;
import com.solmetro.gd.yer.lpb;
import com.solmetro.gd.yer.udj;
import com.solmetro.gd.yer.yvj;

public class ComponentRegistry {
    /**
     * Declared as yer.yvj, but initialize stores a yer.xkj, so that class must be assignable to
     * this type.
     */
    private static yvj timer;
    /**
     * Holds the ecjub.bki wrapper that initialize builds around the engine's callback handler; the
     * policy provider wraps that same handler.
     */
    private static bki storage;
    private static com.solmetro.gd.sypbd.ssc logWriter;
    /**
     * Declared as wlzzb.zrc; initialize stores a wlzzb.ssc here.
     */
    private static zrc preferences;
    /**
     * initialize stores a network.xkj here, which must be assignable to umo.
     */
    private static umo sender;
    private static qubk policyProvider;
    private static gsn lifecycle;
    private static qun clock;
    private static udj sessionTracker;
    private static com.solmetro.gd.yez.ssc sessionStore;
    /**
     * Declared as ugpem.xkj and filled with a ugpem.jvf by initialize.
     */
    private static xkj transport;
    private static lpb eventDispatcher;
    /**
     * Typed as network.xtkia but filled with an ecjub.aif instance.
     */
    private static xtkia scheduler;
    private static com.solmetro.gd.yadoq.ssc metricsRecorder;
    /**
     * Same declared type as uploader; initialize puts a yer.aif here and a kaa there, so only the
     * setter used tells the two apart.
     */
    private static jvf eventQueue;
    private static com.solmetro.gd.eebo.xkj fileStore;
    private static yxc persistence;
    /**
     * Declared as zht.yvj; initialize supplies a callback.yvj, a different class with the same
     * simple name.
     */
    private static com.solmetro.gd.zht.yvj clockSource;
    private static jvf uploader;
    private static com.solmetro.gd.ugpem.qubk configStore;
    private static qdu userProfile;
    /**
     * Typed ecjub.qdu but given a network.qdu by initialize; the shared simple name does not make
     * them the same class.
     */
    private static com.solmetro.gd.ecjub.qdu locationProvider;
    private static com.solmetro.gd.ecjub.pltut connectivity;
    /**
     * The one slot initialize reads back: it must be non-null before the engine is created.
     */
    private static com.solmetro.gd.eebo.udj cryptoProvider;
    private static com.solmetro.gd.ecjub.jvf networkMonitor;
    /**
     * Declared as eab.zrc; initialize stores an eab.ssc.
     */
    private static com.solmetro.gd.eab.zrc stateTracker;
    /**
     * Declared as nfk.zrc and filled with an nfk.bki instance.
     */
    private static com.solmetro.gd.nfk.zrc licenseChecker;
    /**
     * The first slot initialize fills, with a sysnw.zrc instance.
     */
    private static ssc deviceService;

    /**
     * Like every getter here, returns null before the slot is set, or after its setter was given
     * null.
     */
    public static com.solmetro.gd.ecjub.jvf getNetworkMonitor() {
        return networkMonitor;
    }

    public static jvf getUploader() {
        return uploader;
    }

    public static ssc getDeviceService() {
        return deviceService;
    }

    public static void setStateTracker(com.solmetro.gd.eab.zrc value) {
        stateTracker = value;
    }

    /**
     * Like every setter here, replaces the old value without any check; passing null clears the
     * slot.
     */
    public static void setStorage(bki value) {
        storage = value;
    }

    public static void setNetworkMonitor(com.solmetro.gd.ecjub.jvf value) {
        networkMonitor = value;
    }

    public static void setConnectivity(com.solmetro.gd.ecjub.pltut value) {
        connectivity = value;
    }

    public static void setLocationProvider(com.solmetro.gd.ecjub.qdu value) {
        locationProvider = value;
    }

    public static void setPolicyProvider(qubk value) {
        policyProvider = value;
    }

    public static void setClock(qun value) {
        clock = value;
    }

    public static void setSender(umo value) {
        sender = value;
    }

    public static void setScheduler(xtkia value) {
        scheduler = value;
    }

    public static void setCryptoProvider(com.solmetro.gd.eebo.udj value) {
        cryptoProvider = value;
    }

    public static void setFileStore(com.solmetro.gd.eebo.xkj value) {
        fileStore = value;
    }

    public static void setLicenseChecker(com.solmetro.gd.nfk.zrc value) {
        licenseChecker = value;
    }

    public static void setLogWriter(com.solmetro.gd.sypbd.ssc value) {
        logWriter = value;
    }

    public static void setDeviceService(ssc value) {
        deviceService = value;
    }

    public static void setUserProfile(qdu value) {
        userProfile = value;
    }

    public static void setConfigStore(com.solmetro.gd.ugpem.qubk value) {
        configStore = value;
    }

    public static void setTransport(xkj value) {
        transport = value;
    }

    public static void setPersistence(yxc value) {
        persistence = value;
    }

    public static void setPreferences(zrc value) {
        preferences = value;
    }

    public static void setMetricsRecorder(com.solmetro.gd.yadoq.ssc value) {
        metricsRecorder = value;
    }

    public static void setLifecycle(gsn value) {
        lifecycle = value;
    }

    public static void setEventQueue(jvf value) {
        eventQueue = value;
    }

    public static void setEventDispatcher(lpb value) {
        eventDispatcher = value;
    }

    public static com.solmetro.gd.yadoq.ssc getMetricsRecorder() {
        return metricsRecorder;
    }

    public static void setSessionTracker(udj value) {
        sessionTracker = value;
    }

    public static com.solmetro.gd.nfk.zrc getLicenseChecker() {
        return licenseChecker;
    }

    public static void setTimer(yvj value) {
        timer = value;
    }

    public static com.solmetro.gd.eebo.xkj getFileStore() {
        return fileStore;
    }

    public static void setSessionStore(com.solmetro.gd.yez.ssc value) {
        sessionStore = value;
    }

    public static udj getSessionTracker() {
        return sessionTracker;
    }

    public static void setClockSource(com.solmetro.gd.zht.yvj value) {
        clockSource = value;
    }

    public static com.solmetro.gd.eab.zrc getStateTracker() {
        return stateTracker;
    }

    public static yxc getPersistence() {
        return persistence;
    }

    public static yvj getTimer() {
        return timer;
    }

    public static bki getStorage() {
        return storage;
    }

    public static com.solmetro.gd.sypbd.ssc getLogWriter() {
        return logWriter;
    }

    public static zrc getPreferences() {
        return preferences;
    }

    public static umo getSender() {
        return sender;
    }

    public static gsn getLifecycle() {
        return lifecycle;
    }

    public static com.solmetro.gd.yez.ssc getSessionStore() {
        return sessionStore;
    }

    public static jvf getEventQueue() {
        return eventQueue;
    }

    public static void setUploader(jvf value) {
        uploader = value;
    }

    public static com.solmetro.gd.ecjub.qdu getLocationProvider() {
        return locationProvider;
    }

    public static com.solmetro.gd.eebo.udj getCryptoProvider() {
        return cryptoProvider;
    }

    public static qubk getPolicyProvider() {
        return policyProvider;
    }

    public static lpb getEventDispatcher() {
        return eventDispatcher;
    }

    public static com.solmetro.gd.zht.yvj getClockSource() {
        return clockSource;
    }

    public static qdu getUserProfile() {
        return userProfile;
    }

    public static com.solmetro.gd.ugpem.qubk getConfigStore() {
        return configStore;
    }

    public static xkj getTransport() {
        return transport;
    }

    public static com.solmetro.gd.ecjub.pltut getConnectivity() {
        return connectivity;
    }

    public static qun getClock() {
        return clock;
    }

    public static xtkia getScheduler() {
        return scheduler;
    }
}
