// Stands in for the container SDK's internal callback that receives the device ID.
package com.solmetro.gd.callback;

public interface DeviceIdCallback {
    void onDeviceID(String deviceId);
}
