package com.solmetro.launcher.webapps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.util.List;

/**
 * Receives web app updates. onWebAppsLoaded can fire twice per load: once from the cache and again
 * when fetched icons arrive.
 */
public interface WebAppsCallback {
    /**
     * Fired when web apps are loaded (either from cache or server)
     *
     * @param items List of launch items
     */
    void onWebAppsLoaded(@Nullable List<LaunchItem> items);

    /**
     * Fired when app store type is changed
     *
     * @param appStoreType New app store type.
     */
    void onAppStoreTypeChanged(@NonNull WebAppsResponse.AppStoreType appStoreType);

    /**
     * Fired when count of unseen web apps is changed.
     *
     * @param unseenCount New count for unseen web apps.
     */
    void onUnseenCountChanged(int unseenCount);
}
