/*
 * Produces a device ID in one background task: empty for user 0, otherwise
 * Settings.Secure.ANDROID_ID, and null on any exception. The result goes straight to the callback
 * and is not stored.
 */
package com.solmetro.gd.deviceid;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.solmetro.gd.appcontext.ApplicationContextHolder;
import com.solmetro.gd.multiuser.User0Checker;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class DeviceIDControlLegacy extends DeviceIDControlBase {

    class GenerateDeviceIDTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String id = null;
            try {
                Context appContext = ApplicationContextHolder.getInstance().getContext();

                // User 0 yields an empty ID rather than the Android ID.
                if (User0Checker.isUser0(appContext)){
                    GTLog.logPlain(12, "initDeviceId User0 deviceID used API level = " + Build.VERSION.SDK_INT + "\n");
                    id = "";
                } else {
                    GTLog.logPlain(14, "initDeviceId Non User0 deviceID used\n");
                    id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e) {
                // Any failure yields null, which is passed on unchanged, so the callback must
                // handle null as well as an empty string.
                GTLog.logPlain(12, "DeviceIDControl Error generating ID =" + e.getMessage() + Log.getStackTraceString(e) + "\n");
                id = null;
            }
            return id;
        }

        @Override
        protected void onPostExecute(String deviceId) {
            super.onPostExecute(deviceId);
            // Runs on the main thread; each start reads the ID again, and nothing is cached.
            notifyDeviceId(deviceId);
        }
    }

    @Override
    protected void start() {
        new GenerateDeviceIDTask().execute();
    }
}
