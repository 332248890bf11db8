package com.solmetro.launcher.webapps.model;

/**
 * Icon of one web app as the app store sends it: the app id and the Base64 image.
 */
public class IconInfo {
    private final String id;
    private final String icon;

    public IconInfo(String id, String icon) {
        this.id = id;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
