package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity.MenuOrientation;

/**
 * The user's own settings (notifications, voice, menu side, contact list and theme choices and the
 * global id of the signed-in user), kept in their own preferences file.
 */
public final class UserSettings {

    private static final String PREFS_NAME = "user_settings";
    private static final String KEY_GLOBAL_ID = "global_id";
    private static final String KEY_VOICE_WIFI_ONLY = "voice_wifi_only";
    private static final String KEY_MENU_ORIENTATION = "menu_orientation";
    private static final String KEY_SOUND = "sound_notification";
    private static final String KEY_VIBRATION = "vibration_notification";
    private static final String KEY_OVERRIDE_VOLUME = "override_device_volume";
    private static final String KEY_LAUNCH_ON_REBOOT = "launch_on_reboot";
    private static final String KEY_BANNER = "notification_banner";
    private static final String KEY_NAME_FORMAT = "contacts_name_format";
    private static final String KEY_SORT_BY = "contacts_sort_by";
    private static final String KEY_THEME = "selected_theme";

    private UserSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Loads the settings file, so later reads on the main thread find it in memory. */
    public static void readAll(Context context) {
        prefs(context).getAll();
    }

    public static void clearAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static String getGlobalId(Context context, String defaultValue) {
        return prefs(context).getString(KEY_GLOBAL_ID, defaultValue);
    }

    public static void setGlobalId(Context context, String globalId) {
        prefs(context).edit().putString(KEY_GLOBAL_ID, globalId).apply();
    }

    public static boolean getVoiceWifiOnly(Context context, boolean defaultValue) {
        return prefs(context).getBoolean(KEY_VOICE_WIFI_ONLY, defaultValue);
    }

    public static void setVoiceWifiOnly(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_VOICE_WIFI_ONLY, enabled).apply();
    }

    public static MenuOrientation getMenuOrientation(Context context) {
        return MenuOrientation.fromIndex(prefs(context).getInt(KEY_MENU_ORIENTATION, MenuOrientation.RIGHT.ordinal()));
    }

    public static void setMenuOrientation(MenuOrientation orientation, Context context) {
        prefs(context).edit().putInt(KEY_MENU_ORIENTATION, orientation.ordinal()).apply();
    }

    public static boolean getSoundNotificationEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SOUND, true);
    }

    public static void setSoundNotificationEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SOUND, enabled).apply();
    }

    public static boolean getVibrationNotificationEnabled(Context context) {
        return prefs(context).getBoolean(KEY_VIBRATION, true);
    }

    public static void setVibrationNotificationEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_VIBRATION, enabled).apply();
    }

    public static boolean getOverrideDeviceVolume(Context context) {
        return prefs(context).getBoolean(KEY_OVERRIDE_VOLUME, false);
    }

    public static void setOverrideDeviceVolume(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_OVERRIDE_VOLUME, enabled).apply();
    }

    public static boolean getLaunchAppOnReboot(Context context) {
        return prefs(context).getBoolean(KEY_LAUNCH_ON_REBOOT, false);
    }

    public static void setLaunchAppOnReboot(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_LAUNCH_ON_REBOOT, enabled).apply();
    }

    public static boolean getNotificationBannerEnabled(Context context) {
        return prefs(context).getBoolean(KEY_BANNER, true);
    }

    public static void setNotificationBannerEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_BANNER, enabled).apply();
    }

    public static String getContactsNameFormat(Context context, String defaultValue) {
        return prefs(context).getString(KEY_NAME_FORMAT, defaultValue);
    }

    public static void setContactsNameFormat(Context context, String value) {
        prefs(context).edit().putString(KEY_NAME_FORMAT, value).apply();
    }

    public static String getContactsSortBy(Context context, String defaultValue) {
        return prefs(context).getString(KEY_SORT_BY, defaultValue);
    }

    public static void setContactsSortBy(Context context, String value) {
        prefs(context).edit().putString(KEY_SORT_BY, value).apply();
    }

    public static String getSelectedTheme(Context context, String defaultValue) {
        return prefs(context).getString(KEY_THEME, defaultValue);
    }

    public static void setSelectedTheme(Context context, String value) {
        prefs(context).edit().putString(KEY_THEME, value).apply();
    }
}
