package com.solmetro.launcher.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.LauncherConfigStore;
import com.solmetro.launcher.cache.DiskCache;
import com.solmetro.launcher.json.WebAppParser;
import com.solmetro.launcher.webapps.model.IconInfo;
import com.solmetro.launcher.webapps.model.WebApp;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The web app list, its change key, unseen count, store type and icons as kept between loads.
 * The list is read from LauncherConfigStore once and held until clearWebApps.
 */
public class WebAppStorage {
    private static List<WebApp> cachedWebApps;

    public static synchronized List<WebApp> getCachedWebApps() {
        if (cachedWebApps == null) {
            cachedWebApps = new ArrayList<>();
            String json = LauncherConfigStore.getWebAppsJson();
            if (!TextUtils.isEmpty(json)) {
                WebAppParser parser = new WebAppParser();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        WebApp app = parser.parseWebAppJson(array.getString(i));
                        if (app != null) cachedWebApps.add(app);
                    }
                } catch (JSONException e) {
                    Logger.warn(WebAppStorage.class, "WebApps", "Stored web app list is unreadable");
                }
            }
        }
        return cachedWebApps;
    }

    /** Drops the list held in memory; the next read loads the stored one. */
    public static synchronized void clearWebApps() {
        cachedWebApps = null;
    }

    public static synchronized void saveWebApps(List<WebApp> webApps) {
        JSONArray array = new JSONArray();
        WebAppParser parser = new WebAppParser();
        for (WebApp app : webApps) {
            array.put(parser.serialize(app));
        }
        LauncherConfigStore.saveWebAppsJson(array.toString());
        cachedWebApps = new ArrayList<>(webApps);
    }

    public static void saveChangeKey(String changeKey) {
        LauncherConfigStore.saveWebAppsChangeKey(changeKey);
    }

    public static void saveUnseenCount(int count) {
        LauncherConfigStore.saveWebAppsUnseenCount(count);
    }

    public static void saveAppStoreType(int type) {
        LauncherConfigStore.setAppStoreType(type);
    }

    /** A valid answer starts the cache age; an invalid one lets the next load ask again. */
    public static void setLastResponseValid(boolean valid) {
        LauncherConfigStore.saveWebAppsLastReqTime(valid ? System.currentTimeMillis() : 0L);
    }

    public static long getTimeSinceLastRequest() {
        return System.currentTimeMillis() - LauncherConfigStore.getWebAppsLastReqTime();
    }

    private static String iconName(String appId) {
        return "webapp_" + appId + ".png";
    }

    public static void saveIcons(DiskCache cache, List<IconInfo> icons) {
        for (IconInfo info : icons) {
            Bitmap bitmap = ImageUtils.decodeBase64Bitmap(info.getIcon());
            if (bitmap != null) cache.saveBitmap(iconName(info.getId()), bitmap);
        }
    }

    /** The icon just received for the app, else the stored one, else null. */
    public static BitmapDrawable loadIcon(WebApp webApp, List<IconInfo> icons, DiskCache cache) {
        for (IconInfo info : icons) {
            if (info.getId().equals(webApp.getId())) {
                Bitmap bitmap = ImageUtils.decodeBase64Bitmap(info.getIcon());
                if (bitmap != null) {
                    return new BitmapDrawable(HostingApp.getInstance().getContext().getResources(), bitmap);
                }
            }
        }
        return cache.getDrawable(iconName(webApp.getId()));
    }

    /** Picks the apps already stored, unchanged. */
    public static class ExistingWebAppFilter implements CollectionUtils.Predicate2<WebApp> {
        private final List<WebApp> existing;

        public ExistingWebAppFilter(List<WebApp> existing) {
            this.existing = existing;
        }

        @Override
        public Boolean apply(WebApp webApp) {
            return existing.contains(webApp);
        }
    }

    public static class WebAppIdMapper implements CollectionUtils.Function<WebApp, String> {
        @Override
        public String apply(WebApp webApp) {
            return webApp.getId();
        }
    }
}
