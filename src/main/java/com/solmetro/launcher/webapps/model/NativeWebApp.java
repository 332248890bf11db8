/*
 * Launches a web app entry either by opening its URL or by starting an installed app. launch picks
 * the path: an empty URL with a package name starts that package's launch intent, an empty URL
 * without one shows an error toast, and any other URL goes to openInBrowser. openInBrowser tries
 * the single default handler for a VIEW intent, then a chooser built from every matching activity
 * outside two excluded packages, then a not-found toast.
 */
package com.solmetro.launcher.webapps.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.R;
import com.solmetro.launcher.util.DeviceUtils;
import com.solmetro.launcher.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens its URL in a browser, or launches the packageName app when the URL is empty.
 */
public class NativeWebApp extends WebAppBase {
    /**
     * Package whose launch intent is used when the URL is empty; WebAppsManager fills it from the
     * extras getAppToLaunch value.
     */
    private String packageName;

    public NativeWebApp(Drawable icon, String name, String url, String id, String packageName) {
        super(icon, name, url, id);
        this.packageName = packageName;
    }

    /**
     * Consumes the list: the first intent becomes the chooser target and the rest are offered as
     * initial intents. Example: three labeled intents give a chooser for the first plus two extra
     * entries. Returns null only for an empty list, which openWithChooser rules out beforehand.
     */
    @Nullable
    private Intent createChooserIntent(@NonNull Activity activity, @NonNull List<Intent> customIntents) {
        if (customIntents.isEmpty()) {
            return null;
        }

        Intent intent = customIntents.remove(0);
        Intent customChooser = Intent.createChooser(intent, activity.getString(R.string.web_app_open_with));
        customChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, customIntents.toArray(new Parcelable[customIntents.size()]));
        return customChooser;
    }

    @NonNull
    private LabeledIntent createLabeledIntent(@NonNull PackageManager packageManager, @NonNull Intent intent, @NonNull ResolveInfo ri) {
        String packageName = ri.activityInfo.packageName;
        LabeledIntent newIntent = new LabeledIntent(packageName,
                ri.loadLabel(packageManager),
                ri.getIconResource());

        newIntent.setAction(Intent.ACTION_VIEW)
                .setPackage(packageName)
                .setComponent(new ComponentName(packageName, ri.activityInfo.name))
                .setDataAndType(intent.getData(), "text/http");

        return newIntent;
    }

    /**
     * Lists activities that can handle the intent, with no extra flags, and keeps one labeled
     * intent per activity outside the excluded packages, in the resolver's order.
     */
    @NonNull
    private List<Intent> queryCustomIntents(@NonNull PackageManager packageManager,
                                            @NonNull Intent intent) {
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);
        final int resInfoSize = resInfo.size();
        List<Intent> customIntents = new ArrayList<>(resInfoSize);

        for (int i = 0; i < resInfoSize; i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (!isExcludedPackage(packageName)) {
                customIntents.add(createLabeledIntent(packageManager, intent, ri));
            }
        }

        return customIntents;
    }

    /**
     * Returns false when nothing resolves or the platform ResolverActivity comes back, meaning no
     * single default is set; otherwise the given intent is made explicit and started.
     */
    private boolean tryOpenDefaultBrowser(@NonNull Activity activity, Intent intent) {
        PackageManager packageManager = activity.getPackageManager();
        ResolveInfo defaultResInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (defaultResInfo != null && !defaultResInfo.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
            /** Start the activity directly, when default resolveActivity is present */
            intent.setComponent(new ComponentName(defaultResInfo.activityInfo.packageName, defaultResInfo.activityInfo.name));
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Activities from these two packages are never offered in the chooser.
     */
    private boolean isExcludedPackage(@NonNull String packageName) {
        return packageName.equals("com.solmetro.gdgma") ||
                packageName.equals("com.solmetro.goodaccess.enterprise");
    }

    private void openInBrowser(@NonNull Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        if (tryOpenDefaultBrowser(activity, intent)) {
            Logger.info(NativeWebApp.class, "Started with default browser");
        } else if (openWithChooser(activity, intent)) {
            Logger.info(NativeWebApp.class, "Started with custom chooser");
        } else {
            Logger.info(NativeWebApp.class, "No suitable app found.");
            DeviceUtils.showToast(activity, R.string.web_app_suitable_app_not_found);
        }
    }

    /**
     * Returns false when no non-excluded activity can handle the intent, so openInBrowser falls
     * through to its toast.
     */
    private boolean openWithChooser(@NonNull Activity activity, @NonNull Intent intent) {
        PackageManager packageManager = activity.getPackageManager();

        List<Intent> customIntents = queryCustomIntents(packageManager, intent);
        if (customIntents.isEmpty()) {
            return false;
        }

        Intent customChooser = createChooserIntent(activity, customIntents);
        activity.startActivity(customChooser);
        return true;
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launch
     * activity, which leads to the not-installed toast.
     */
    private void launchNativeApp(@NonNull Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        Intent launchIntentFromPackage = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntentFromPackage != null)
            activity.startActivity(launchIntentFromPackage);
        else
            DeviceUtils.showToast(activity, R.string.web_app_native_app_not_installed);
    }

    @Override
    public int getKind() {
        return 5;
    }

    /**
     * The URL takes priority; the package name is consulted only when the URL is null or empty.
     */
    @Override
    public void launch(@NonNull Activity activity) {
        if (TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(packageName))
                DeviceUtils.showToast(activity, R.string.web_app_invalid_url_error);
            else launchNativeApp(activity);
        } else openInBrowser(activity);
    }
}
