/*
 * Runs one-time cleanup of stored web-app settings and cached icon folders, gated by the upgrade
 * version recorded in LauncherConfigStore. migrate reads that version, runs each reset step whose
 * threshold the stored value is below, then records version 2 so later calls skip both steps.
 */
package com.solmetro.launcher.startup;

import android.content.Context;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.LauncherConfigStore;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.io.File;

/**
 * Method migrate() checks the stored upgrade version, resets old web apps data
 *  and removes cached icons.
 */

public class LegacyCacheCleaner {

    private static final int CLEANER_VERSION = 1;
    private static final int VERSION_WITHOUT_OBJECTIVES = 2;

    public static void migrate() {
        int lastVersion = LauncherConfigStore.getPreviousUpgradeVersion();

        // Example: a stored 0 runs both blocks, a stored 1 runs only the launch-state reset, and 2
        // or more runs neither.
        if (lastVersion < CLEANER_VERSION) {
            resetSettings();
            deleteIconCaches();
        }

        if (lastVersion < VERSION_WITHOUT_OBJECTIVES) {
            resetLaunchState();
        }

        // Written unconditionally, so after this point neither block runs again on later calls.
        LauncherConfigStore.savePreviousUpgradeVersion(VERSION_WITHOUT_OBJECTIVES);
    }

    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for(File subfile : files) {
                deleteRecursively(subfile);
            }
        }

        // Runs after the children are gone, since File.delete fails on a non-empty directory.
        file.delete();
    }

    private static void resetLaunchState() {
        LauncherConfigStore.saveWebAppsLastReqTime(0L);
        LauncherConfigStore.saveWebAppsChangeKey("");
    }

    private static void resetSettings() {
        LauncherConfigStore.saveWebAppsJson("");
        LauncherConfigStore.saveWebAppsChangeKey("");
        LauncherConfigStore.setAppStoreType(WebAppsResponse.AppStoreType.MISSING.ordinal());
        LauncherConfigStore.saveWebAppsLastReqTime(0L);
        LauncherConfigStore.clearCustomizationCacheIcons();
    }

    private static void deleteIconCaches() {
        Context context = HostingApp.getInstance().getContext();

        // Both folders live under the app's internal files directory.
        File webAppsIcons = new File(context.getFilesDir(), "webAppsIcons");
        if (webAppsIcons.exists()) {
            LegacyCacheCleaner.deleteRecursively(webAppsIcons);
        }

        File icons = new File(context.getFilesDir(), "icons");
        if (icons.exists()) {
            LegacyCacheCleaner.deleteRecursively(icons);
        }
    }
}
