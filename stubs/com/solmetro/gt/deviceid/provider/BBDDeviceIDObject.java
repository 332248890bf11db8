// Stands in for the container SDK's internal device ID with its status, as shared between container apps.
package com.solmetro.gt.deviceid.provider;

import java.io.Serializable;

public class BBDDeviceIDObject implements Serializable {
    private final String deviceId;
    private final int status;

    public BBDDeviceIDObject(String deviceId, int status) {
        this.deviceId = deviceId;
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getStatus() {
        return status;
    }
}
