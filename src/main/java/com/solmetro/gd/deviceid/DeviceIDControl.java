/*
 * Contract for device-ID sources: set a callback to start, accept a broadcast ID, clear stored
 * state.
 */
package com.solmetro.gd.deviceid;

import com.solmetro.gd.callback.DeviceIdCallback;
import com.solmetro.gd.receiver.DeviceIdReceiver;

public interface DeviceIDControl {
    void setCallback(DeviceIdCallback callback);
    void updateBroadcastedDeviceId(String deviceId, DeviceIdReceiver receiver);
    void clearStoredDeviceId();
}
