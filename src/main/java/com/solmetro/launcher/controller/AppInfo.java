package com.solmetro.launcher.controller;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/**
 * A container app that offers the launch service. The container lists no sections of other apps,
 * and none of them is this app's primary, backup or preinstalled app.
 */
public class AppInfo {
    private final String packageName;
    private final String name;
    private final Drawable icon;

    public AppInfo(String packageName, String name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public String getPackageName() { return packageName; }
    public String getName() { return name; }
    public Drawable getIcon() { return icon; }
    public boolean isPrimary() { return false; }
    public boolean isBackup() { return false; }
    public boolean isPreinstalled() { return false; }
    public List<AppDescriptor> getPrimaryItems() { return Collections.emptyList(); }
    public List<AppDescriptor> getSecondaryItems() { return Collections.emptyList(); }
    public List<AppDescriptor> getTertiaryItems() { return Collections.emptyList(); }
}
