// Stands in for the container SDK's internal stored device ID.
package com.solmetro.gd.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetro.gd.GDAndroid;

public class DeviceIdPreferences {

    private SharedPreferences preferences() {
        return GDAndroid.getInstance().getContext().getSharedPreferences("com.solmetro.gt.deviceid", Context.MODE_PRIVATE);
    }

    public String getDeviceId() {
        return preferences().getString("GT_DEVICE_ID", "");
    }

    public void saveDeviceId(String deviceId, String origin) {
        preferences().edit().putString("GT_DEVICE_ID", deviceId).putString("GT_DEBUG_INFO_KEY", origin).apply();
    }
}
