/*
 * Base for launcher entries that carry an icon, title, package name and type, leaving the kind and
 * the launch behavior to subclasses. Identity is the package name plus the type: equals and
 * hashCode compare only these two, so items that differ only in icon or title are equal. Both must
 * be non-null, or equals and hashCode throw a NullPointerException.
 */
package com.solmetro.launcher.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;

public abstract class LaunchItem implements Launchable {

    Drawable icon;
    String title;
    String packageName;
    String type;

    public LaunchItem(Drawable icon, String title, String packageName, String type) {
        this.icon = icon;
        this.title = title;
        this.packageName = packageName;
        this.type = type;
    }

    /**
     * Joins package name and type with a dot; for package "a.b" and type "c" the key is "a.b.c".
     */
    public String getKey() {
        return String.format("%s.%s", packageName, type);
    }

    public abstract int getKind();

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) { return true; }
        if (!(other instanceof LaunchItem)) { return false; }
        LaunchItem that = (LaunchItem) other;
        if (!this.type.equals(that.type)) { return false; }
        if (!this.packageName.equals(that.packageName)) { return false; }
        return true;
    }

    @Override
    public int hashCode() {
        return this.packageName.hashCode() * 31 + type.hashCode();
    }

    public abstract void launch(Activity ctx);

    public String getPackageName() {
        return packageName;
    }

    public String getType() {
        return type;
    }
}
