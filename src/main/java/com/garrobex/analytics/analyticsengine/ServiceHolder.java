/*
 * Static holder for four shared services, with unsynchronized getters and setters and no defaults,
 * so each returns null until set. AnalyticsInitializer.getSdkVersion reads the app session to
 * decide whether a version can be reported.
 */
package com.garrobex.analytics.analyticsengine;

import com.solmetro.gd.ssc;
import com.solmetro.gd.utility.zrc;

public class ServiceHolder {
    private static ssc appSession;
    private static zrc storage;
    /**
     * Same type as storage, so only the setter used separates the two.
     */
    private static zrc config;
    private static com.solmetro.gd.dec.zrc network;

    public static ssc getAppSession() {
        return appSession;
    }

    public static zrc getStorage() {
        return storage;
    }

    public static com.solmetro.gd.dec.zrc getNetwork() {
        return network;
    }

    public static void setStorage(zrc value) {
        storage = value;
    }

    public static zrc getConfig() {
        return config;
    }

    public static void setNetwork(com.solmetro.gd.dec.zrc value) {
        network = value;
    }

    public static void setAppSession(ssc value) {
        appSession = value;
    }

    public static void setConfig(zrc value) {
        config = value;
    }
}
