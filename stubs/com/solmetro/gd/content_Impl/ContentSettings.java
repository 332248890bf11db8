// Stands in for the container SDK's content settings: data-leak prevention is on when the container config turns copy/paste off.
package com.solmetro.gd.content_Impl;

import android.content.Context;

import com.solmetro.gd.GDAndroid;

import java.util.Map;

public class ContentSettings {
    private static final ContentSettings INSTANCE = new ContentSettings();

    public static ContentSettings getInstance(Context context) {
        return INSTANCE;
    }

    /** Whether copy and cut out of container text fields is allowed. */
    public boolean isCopyAllowed() {
        Map<String, Object> config = GDAndroid.getInstance().getApplicationConfig();
        return config == null || !Boolean.FALSE.equals(config.get("copyPasteOn"));
    }

    /** The classifier offers copy and share actions, so it is off while copying is not allowed. */
    public boolean isTextClassifierDisabled() {
        return !isCopyAllowed();
    }
}
