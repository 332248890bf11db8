// Stands in for the container SDK's internal receiver of a device ID broadcast by another container app.
package com.solmetro.gd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmetro.gd.deviceid.DeviceIDController;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;

public class DeviceIdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Object id = intent.getSerializableExtra("DeviceIDObject");
        if (id instanceof BBDDeviceIDObject) {
            DeviceIDController.getInstance().updateBroadcastedDeviceId(((BBDDeviceIDObject) id).getDeviceId(), this);
        }
    }
}
