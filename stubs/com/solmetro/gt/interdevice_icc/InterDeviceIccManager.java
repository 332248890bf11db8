// Stands in for the container SDK's internal inter-device ICC manager (no paired device is reachable here).
package com.solmetro.gt.interdevice_icc;

import com.solmetro.gd.services.ContainerListener;
import com.solmetro.gd.services.DeviceListener;
import com.solmetro.gt.interdevice_icc.event.DeviceEvent;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class InterDeviceIccManager {
    private static final InterDeviceIccManager instance = new InterDeviceIccManager();
    private ContainerListener containerListener;
    private DeviceListener deviceListener;

    public static InterDeviceIccManager getInstance() {
        return instance;
    }

    public void setContainerListener(ContainerListener listener) {
        containerListener = listener;
    }

    public void setDeviceListener(DeviceListener listener) {
        deviceListener = listener;
    }

    public void sendUpdatePolicy(String deviceName, String json) {
        GTLog.logTagged(14, "InterDeviceIccManager", "no paired device " + deviceName + " for the policy update\n");
    }

    public void promptUserStartSubContainerAuth(String appName, String prompt) {
        GTLog.logTagged(14, "InterDeviceIccManager", "no paired device to prompt for " + appName + "\n");
    }

    public void onContainerAuthorized() {
        GTLog.logTagged(16, "InterDeviceIccManager", "container authorized\n");
    }

    public void onDeviceEvent(String deviceId, DeviceEvent deviceEvent) {
        GTLog.logTagged(16, "InterDeviceIccManager", "device event from " + deviceId + "\n");
    }
}
