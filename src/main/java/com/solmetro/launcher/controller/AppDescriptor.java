package com.solmetro.launcher.controller;

import android.graphics.drawable.Drawable;

/**
 * A section an app offers to the launcher (an entry point of the app), with the policy that
 * controls it.
 */
public class AppDescriptor {
    private final Drawable icon;
    private final String title;
    private final String packageName;
    private final String type;
    private final boolean priority;
    private final String policyNamespace;
    private final String policyName;

    public AppDescriptor(Drawable icon, String title, String packageName, String type, boolean priority,
                         String policyNamespace, String policyName) {
        this.icon = icon;
        this.title = title;
        this.packageName = packageName;
        this.type = type;
        this.priority = priority;
        this.policyNamespace = policyNamespace;
        this.policyName = policyName;
    }

    public Drawable getIcon() { return icon; }
    public String getTitle() { return title; }
    public String getPackageName() { return packageName; }
    public String getType() { return type; }
    public boolean isPriority() { return priority; }

    /** The package and section, e.g. "com.rim.mobilefusion.client.bbappStore". */
    public String getAppId() { return packageName + "." + type; }

    public String getPolicyNamespace() { return policyNamespace; }
    public String getPolicyName() { return policyName; }

    /** Only sections that name a policy are subject to one. */
    public boolean isPolicyControlled() { return policyName != null; }

    @Override
    public String toString() {
        return getAppId();
    }
}
