package com.solmetro.launcher.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.R;
import com.solmetro.launcher.controller.LaunchItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Installed-package checks and the store and section launches of launch items.
 */
public class AppUtils {
    private static final String PLAY_STORE = "com.android.vending";
    private static final String UEM_CLIENT = "com.rim.mobilefusion.client";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayInstalled(Context context) {
        return isAppInstalled(context, PLAY_STORE);
    }

    /** Opens the item's section in its container app through the launch service. */
    public static void launchSection(Activity activity, LaunchItem item) {
        GdServiceUtils.launchWebAppSection(activity, item);
    }

    /** Asks the UEM client, through ICC, to show the package in its app store section. */
    public static void openInBbStore(Activity activity, String packageName) {
        Map<String, String> params = new HashMap<>();
        params.put("location", "bbappStore");
        params.put("app", packageName);
        try {
            GDServiceProvider provider = GdServiceUtils.getLaunchProvider(UEM_CLIENT);
            if (provider == null) {
                throw new GDServiceException("no launch provider for " + UEM_CLIENT);
            }
            GdServiceUtils.sendLaunchMessage(UEM_CLIENT, params, provider, HostingApp.getInstance().getClientServiceListener());
            activity.finish();
        } catch (GDServiceException e) {
            Logger.warn(AppUtils.class, "LAUNCHER_LIB", "Failed to open " + packageName + " in the app store: " + e.getMessage());
            DeviceUtils.showToast(activity, R.string.launchpad_failed_to_launch);
        }
    }

    public static void openInPlayStore(Activity activity, LaunchItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getPackageName()));
        intent.setPackage(PLAY_STORE);
        try {
            activity.startActivity(intent);
            activity.finish();
        } catch (ActivityNotFoundException e) {
            DeviceUtils.showToast(activity, R.string.launchpad_failed_to_launch);
        }
    }
}
