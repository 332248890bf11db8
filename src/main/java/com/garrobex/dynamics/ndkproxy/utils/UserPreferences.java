/*
 * Three private device-state probes sit beside a native nI method: two read from the DeviceCheck
 * singleton, and one reads a system setting.
 */
package com.garrobex.dynamics.ndkproxy.utils;

import android.provider.Settings;

import com.solmetro.gd.context.ApplicationContextHolder;
import com.solmetro.gd.devicecheck.DeviceCheck;

public class UserPreferences {
   protected native boolean nI();

    private boolean isStateSaved(){
        return DeviceCheck.getInstance().isStateSaved();
    }

    private int isUserActive(){
        return DeviceCheck.getInstance().getActiveState();
    }

    /**
     * Reads the developer-options setting through the application context's content resolver. An
     * absent setting counts as 0, so the result is true only for a stored non-zero value.
     */
    private boolean isUserEnrolled(){
        return Settings.Secure.getInt(ApplicationContextHolder.getInstance().getContext().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

}
