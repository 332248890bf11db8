package com.solmetro.launcher.controller;

/** One place an app takes in the launcher, by kind (0 app, 1 section, 2 section item, 3 priority). */
public class SectionEntry {
    private final String packageName;
    private final int kind;
    private final AppInfo appInfo;

    public SectionEntry(String packageName, int kind, AppInfo appInfo) {
        this.packageName = packageName;
        this.kind = kind;
        this.appInfo = appInfo;
    }

    public String getPackageName() { return packageName; }
    public int getKind() { return kind; }
    public AppInfo getAppInfo() { return appInfo; }
}
