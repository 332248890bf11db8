// Stand-in for the container SDK internal class com.solmetro.gd.network.udj (not served by any registry).
package com.solmetro.gd.network;

import android.util.Log;

public class udj implements com.garrobex.analytics.analyticsengine.AnalyticsCallbacks.MarkerListener {
    private String token;
    public synchronized void zxx(String token) { this.token = token; }
    public synchronized String zxx() { return token; }
    public void nlu(int errorCode) { Log.w("PushToken", "push token request failed: " + errorCode); }
}
