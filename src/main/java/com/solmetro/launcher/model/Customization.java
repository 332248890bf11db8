package com.solmetro.launcher.model;

import java.util.List;

/**
 * The launcher customization: whether it is on, the server's version and the button icons.
 */
public class Customization {
    private final boolean enabled;
    private final String serverVersion;
    private final List<ErrorModel> icons;

    public Customization(boolean enabled, String serverVersion, List<ErrorModel> icons) {
        this.enabled = enabled;
        this.serverVersion = serverVersion;
        this.icons = icons;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public List<ErrorModel> getIcons() {
        return icons;
    }
}
