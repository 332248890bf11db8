// Stand-in for the container SDK internal class com.solmetro.gd.devicecheck.DeviceCheck (not served by any registry).
package com.solmetro.gd.devicecheck;

public class DeviceCheck {
    private static final DeviceCheck INSTANCE = new DeviceCheck();
    public static DeviceCheck getInstance() { return INSTANCE; }
    public boolean isStateSaved() { return false; }
    public int getActiveState() { return 0; }
}
