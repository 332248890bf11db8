/*
 * Launch item that hands its URL to GdServiceUtils.openUrlFromController, logging a warning and
 * showing an invalid-URL toast instead when the URL is null or empty; WebAppsManager creates it
 * only for http or https URLs with openMode 1.
 */
package com.solmetro.launcher.webapps.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.solmetro.launcher.R;
import com.solmetro.launcher.util.DeviceUtils;
import com.solmetro.launcher.util.GdServiceUtils;
import com.solmetro.launcher.util.Logger;

public class UrlWebApp extends WebAppBase {
    public UrlWebApp(Drawable icon, String name, String url, String id) {
        super(icon, name, url, id);
    }

    @Override
    public int getKind() {
        return 4;
    }

    @Override
    public void launch(@NonNull Activity activity) {
        if (TextUtils.isEmpty(url)) {
            String appTitle = this.getTitle();
            Logger.warn(UrlWebApp.class,
                    "Failed to launch web app " + appTitle + ": url is empty.");
            DeviceUtils.showToast(activity, R.string.web_app_invalid_url_error);
            return;
        }
        GdServiceUtils.openUrlFromController(url, activity, this);
    }
}
