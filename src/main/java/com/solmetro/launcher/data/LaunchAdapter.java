package com.solmetro.launcher.data;

import com.solmetro.launcher.controller.LaunchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Joins the container's launch items, the app store entries and the web apps into the items
 * source.
 */
public class LaunchAdapter {
    private final ItemsSource source;
    private List<LaunchItem> launchItems = Collections.emptyList();
    private List<LaunchItem> appStoreItems = Collections.emptyList();
    private List<LaunchItem> webAppItems = Collections.emptyList();

    public LaunchAdapter(ItemsSource source) {
        this.source = source;
    }

    private void publish() {
        List<LaunchItem> all = new ArrayList<>(launchItems);
        all.addAll(appStoreItems);
        all.addAll(webAppItems);
        source.setItems(all);
    }

    public void setLaunchItems(List<LaunchItem> items) {
        launchItems = items;
        publish();
    }

    public void setAppStoreItems(List<LaunchItem> items) {
        appStoreItems = items;
        publish();
    }

    public void setWebAppItems(List<LaunchItem> items) {
        webAppItems = items == null ? Collections.<LaunchItem>emptyList() : items;
        publish();
    }

    public LaunchAdapterData getData() {
        return source;
    }
}
