package com.solmetro.launcher.profile;

import android.graphics.drawable.Drawable;

import com.solmetro.launcher.util.ProfileImage;

/**
 * The user's profile as shown in the launch pad: name and picture.
 */
public class CachedProfile {
    private ProfileImage image;
    private final String name;

    public CachedProfile(ProfileImage image, String name) {
        this.image = image;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return image;
    }

    /** Lets go of the picture; a view may still be drawing it, so its bitmap is not recycled. */
    public void release() {
        image = null;
    }
}
