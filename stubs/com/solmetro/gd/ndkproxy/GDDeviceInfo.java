// Stand-in for the container SDK internal class com.solmetro.gd.ndkproxy.GDDeviceInfo (not served by any registry).
package com.solmetro.gd.ndkproxy;

public class GDDeviceInfo {
    private static final GDDeviceInfo INSTANCE = new GDDeviceInfo();
    public static GDDeviceInfo getInstance() { return INSTANCE; }
    public String getClientVersion() { return "1.0"; }
}
