/*
 * Launcher item for the Protect app whose launch path is fixed when the item is built. ICC brings
 * the app to front through GDService using the item's type, BB_APPSTORE opens the package through
 * AppUtils.openInBbStore, and GOOGLE_STORE opens it through AppUtils.openInPlayStore. Its kind is
 * always 1.
 */
package com.solmetro.launcher.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.launcher.R;
import com.solmetro.launcher.util.AppUtils;
import com.solmetro.launcher.util.Logger;

public class ProtectItem extends LaunchItem {

    /**
     * Public, non-final statics that hold the drawable resource ids of the standard and enterprise
     * icons.
     */
    public static int protectAppIconRes = R.drawable.protect_app_icon;
    public static int protectEntAppIconRes = R.drawable.protect_ent_app_icon;

    private final ProtectLaunchType launchType;

    public enum ProtectLaunchType {
        ICC,
        GOOGLE_STORE,
        BB_APPSTORE
    }

    public ProtectItem(ProtectLaunchType launchType, Drawable icon, String title, String packageName, String type) {
        super(icon, title, packageName, type);
        this.launchType = launchType;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public void launch(Activity ctx) {
        Logger.info(ProtectItem.class, "LAUNCHER_LIB", "type: " + launchType + "");
        switch (launchType) {
            case ICC:
                Logger.warn(ProtectItem.class, "LAUNCHER_LIB", "Launch Protect App through ICC");
                bringToFront();
                break;
            case BB_APPSTORE:
                Logger.warn(ProtectItem.class, "LAUNCHER_LIB", "Open Protect App in a bbstore");
                AppUtils.openInBbStore(ctx, getPackageName());
                break;
            case GOOGLE_STORE:
                Logger.warn(ProtectItem.class, "LAUNCHER_LIB", "Launch Protect App in a playstore");
                AppUtils.openInPlayStore(ctx, this);
                break;
        }
    }


    /**
     * A GDServiceException is only logged, so a failed launch does nothing the user can see.
     */
    private void bringToFront() {
        try {
            GDService.bringToFront(getType());
        } catch (GDServiceException e) {
            String packageName = getPackageName();
            Logger.warn(ProtectItem.class, "LAUNCHER_LIB", "Failed to launch " + packageName);
        }
    }
}
