/*
 * Keeps GCM registration state in a private shared-preferences file: whether the device is
 * registered, the push token, and whether that token has reached the server. Every getter and
 * setter goes through one static SharedPreferences instance cached on first use, and every setter
 * writes with apply.
 */
package com.dravenex.secureline.shim.android.system.gcm.registration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class for GCM registration prefs
 *
 *
 */
public class GcmRegistrationPrefs
{
    public static final String prefsName = "GCM_PREFERENCES";
    public static final String gcmRegisteredKey = "is_gcm_registered";
    public static final String pushTokenKey = "push_token";
    public static final String pushTokenUpdatedKey = "is_push_token_updated_at_server";
    /**
     * Created from the first context passed in and reused after that; later contexts are ignored.
     */
    private static SharedPreferences prefs;

    public static String getPushToken(Context context)
    {
        // Returns an empty string when no token has been stored.
        return getPrefs(context).getString(pushTokenKey, "");
    }

    private static SharedPreferences getPrefs(Context context)
    {
        if (prefs == null)
        {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Reads each value and discards the results; the effect is that the cached preferences object
     * exists afterwards.
     */
    public static void loadState(Context context)
    {
        isGcmRegistered(context);
        isPushTokenUpdatedAtServer(context);
        getPushToken(context);
    }

    public static boolean isGcmRegistered(Context context)
    {
        return getPrefs(context).getBoolean(gcmRegisteredKey, false);
    }

    public static boolean isPushTokenUpdatedAtServer(Context context)
    {
        return getPrefs(context).getBoolean(pushTokenUpdatedKey, false);
    }

    public static void setGcmRegistered(
            boolean value,
            Context context)
    {
        // apply updates memory at once and writes to disk in the background without reporting
        // failure.
        getPrefs(context).edit().putBoolean(gcmRegisteredKey, value).apply();
    }

    public static void setPushToken(
            String pushToken,
            Context context)
    {
        getPrefs(context).edit().putString(pushTokenKey, pushToken).apply();
    }

    /**
     * Takes the context first, unlike the other two setters.
     */
    public static void setPushTokenUpdatedAtServer(
            Context context,
            boolean updated)
    {
        getPrefs(context).edit().putBoolean(pushTokenUpdatedKey, updated).apply();
    }
    
    

}
