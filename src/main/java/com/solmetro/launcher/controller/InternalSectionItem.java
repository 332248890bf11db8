package com.solmetro.launcher.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.solmetro.launcher.util.GdServiceUtils;
import com.solmetro.launcher.webapps.model.WebAppsResponse.AppStoreType;

/**
 * The launcher's own "Apps" entry, which opens the app store of the configured type: the app
 * store section of the UEM client or of Access through ICC, or the Play store.
 */
public class InternalSectionItem extends LaunchItem {
    private final AppStoreType storeType;
    private final String storePackage;

    public InternalSectionItem(AppStoreType storeType, String storePackage, Drawable icon, String title) {
        super(icon, title, "com.solmetro.launcher.internal", "bbappStore");
        this.storeType = storeType;
        this.storePackage = storePackage;
    }

    @Override
    public int getKind() {
        return 6;
    }

    @Override
    public void launch(Activity activity) {
        if (storeType == AppStoreType.GPLAY) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (intent != null) {
                activity.startActivity(intent);
                activity.finish();
            }
        } else {
            GdServiceUtils.launchWebAppWithUrl(activity, storeType == AppStoreType.ACCESS ? "com.solmetro.gdgma" : storePackage, this);
        }
    }
}
