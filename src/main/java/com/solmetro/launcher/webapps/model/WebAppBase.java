/*
 * Common base for web app launch items: the parent receives the icon, the name and a "webapp:<id>"
 * string (id "42" gives "webapp:42"), while the raw id serves as the key and the URL sits in a
 * package-visible field that subclasses read in launch. Equality adds an id check to the parent's,
 * and the getClass test keeps a UrlWebApp from ever equaling a NativeWebApp.
 */
package com.solmetro.launcher.webapps.model;

import android.graphics.drawable.Drawable;

import com.solmetro.launcher.controller.LaunchItem;

public abstract class WebAppBase extends LaunchItem {

    private String id;
    String url;

    WebAppBase(Drawable icon, String name, String url, String id) {
        super(icon, name, String.format("%s:%s", "webapp", id), "");
        this.url = url;
        this.id = id;
    }

    @Override
    public String getKey() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        WebAppBase webApp = (WebAppBase) o;

        return id != null ? id.equals(webApp.id) : webApp.id == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
