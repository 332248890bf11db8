// Stand-in for the container SDK internal class com.solmetro.gd.aif (not served by any registry).
package com.solmetro.gd;

public class aif {
    private static final aif INSTANCE = new aif();
    public static aif zxx() { return INSTANCE; }
    public int zxx(String entitlementId, GDEntitlementVersionsRequestCallback callback) { return GDAndroid.getInstance().getEntitlementVersions(entitlementId, callback); }
}
