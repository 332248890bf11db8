/*
 * Shared base for device-ID controls: it holds the callback, and setting it triggers the
 * subclass's start, so the lookup begins only once a callback exists. Subclasses report through
 * notifyDeviceId; broadcast and clear do nothing unless overridden.
 */
package com.solmetro.gd.deviceid;

import com.solmetro.gd.callback.DeviceIdCallback;
import com.solmetro.gd.receiver.DeviceIdReceiver;
import com.solmetro.gt.ndkproxy.util.GTLog;

public abstract class DeviceIDControlBase implements DeviceIDControl {
    private DeviceIdCallback callback;

    @Override
    public void setCallback(DeviceIdCallback value){
        callback = value;
        start();
    }

    protected void notifyDeviceId(String deviceId){
        if (callback != null) {
            GTLog.logPlain(14, "DeviceIDControlBase doDeviceIDCallback returning BBDID\n");
            callback.onDeviceID(deviceId);
        }
    }

    protected abstract void start();

    @Override
    public void updateBroadcastedDeviceId(String deviceId, DeviceIdReceiver receiver) {

    }

    @Override
    public void clearStoredDeviceId() {

    }
}
