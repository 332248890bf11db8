package com.solmetro.gd.deviceid.consumer;

import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;

/**
 * Receives the device id obtained from a provider service.
 */
public interface DeviceIdCallback {

    void onDeviceId(BBDDeviceIDObject deviceId, boolean isFatalError);

}
