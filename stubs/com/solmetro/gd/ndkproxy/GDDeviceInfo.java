// Stand-in for the container SDK internal class com.solmetro.gd.ndkproxy.GDDeviceInfo (not served by any registry).
package com.solmetro.gd.ndkproxy;

import android.content.Context;

import com.solmetro.gd.GDAndroid;

public class GDDeviceInfo {
    private static final GDDeviceInfo INSTANCE = new GDDeviceInfo();
    public static GDDeviceInfo getInstance() { return INSTANCE; }
    public String getClientVersion() {
        Context context = GDAndroid.getInstance().getContext();
        try {
            return context == null ? null : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
