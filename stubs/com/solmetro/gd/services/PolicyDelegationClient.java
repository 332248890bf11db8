// Stands in for the container SDK's internal policy delegation client interface.
package com.solmetro.gd.services;

public interface PolicyDelegationClient {
    void onDeviceEvent(String deviceId, com.solmetro.gt.interdevice_icc.event.DeviceEvent deviceEvent);
}
