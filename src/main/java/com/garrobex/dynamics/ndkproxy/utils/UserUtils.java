/*
 * Private getters that each return one android.os.Build string: device model, OS release,
 * manufacturer and security patch level. A DeviceInfo is created with each instance.
 */
package com.garrobex.dynamics.ndkproxy.utils;

import android.os.Build;

import com.solmetro.gd.device.DeviceInfo;

public class UserUtils {
    private DeviceInfo deviceInfo = new DeviceInfo();

    private String getUserEmail() {
        return Build.MODEL;
    }

    private String getUserName() {
        return Build.VERSION.RELEASE;
    }

    private String getUserId() {
        return Build.MANUFACTURER;
    }

    private String getUserEnrollmentDate() {
        return Build.VERSION.SECURITY_PATCH;
    }
}
