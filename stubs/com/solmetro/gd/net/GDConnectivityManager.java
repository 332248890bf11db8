// Stand-in for the container SDK internal class com.solmetro.gd.net.GDConnectivityManager (not served by any registry).
package com.solmetro.gd.net;

public class GDConnectivityManager {
    public static class NetworkInfo extends GDNetworkInfo {
    public boolean isPushChannelAvailable() { return false; }
    }
    public static NetworkInfo getActiveNetworkInfo() { return new NetworkInfo(); }
}
