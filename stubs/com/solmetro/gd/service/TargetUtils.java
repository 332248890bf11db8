// Stands in for the container SDK's internal helpers resolving intent targets.
package com.solmetro.gd.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

class TargetUtils {

    static List<ResolveInfo> queryActivities(Intent intent, Context context) {
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /** The app label of each package name, or the name itself when the app is unknown. */
    static List<String> toDisplayNames(List<String> packageNames, Context context) {
        PackageManager manager = context.getPackageManager();
        List<String> names = new ArrayList<>(packageNames.size());
        for (String packageName : packageNames) {
            try {
                ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
                names.add(manager.getApplicationLabel(info).toString());
            } catch (PackageManager.NameNotFoundException e) {
                names.add(packageName);
            }
        }
        return names;
    }
}
