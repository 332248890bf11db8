package com.solmetro.launcher.ui.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/** Draws an icon at the disabled alpha (0-255) or the enabled one. */
public class DisabledAlphaDrawable extends DrawableWrapper {
    public DisabledAlphaDrawable(Drawable drawable, int disabledAlpha, int enabledAlpha, boolean disabled) {
        super(drawable);
        setAlpha(disabled ? disabledAlpha : enabledAlpha);
    }
}
