package com.solmetro.launcher.controller;

import android.app.Activity;

import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.launcher.R;
import com.solmetro.launcher.util.DeviceUtils;
import com.solmetro.launcher.util.Logger;

/**
 * A container app; launching brings it to the front through the container.
 */
public class AppLaunchItem extends LaunchItem {

    public AppLaunchItem(AppInfo appInfo) {
        super(appInfo.getIcon(), appInfo.getName(), appInfo.getPackageName(), "application");
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public void launch(Activity activity) {
        try {
            GDService.bringToFront(getPackageName());
            activity.finish();
        } catch (GDServiceException e) {
            Logger.warn(AppLaunchItem.class, "LAUNCHER_LIB", "Failed to launch " + getPackageName() + ": " + e.getMessage());
            DeviceUtils.showToast(activity, R.string.launchpad_failed_to_launch);
        }
    }
}
