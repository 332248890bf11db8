/*
 * Wraps a context with a fixed theme and, when attached to a base, overrides its configuration so
 * the night-mode bits follow ThemeUtils.applyNightMode.
 */
package com.solmetro.gd.theme;

import android.content.Context;
import android.view.ContextThemeWrapper;

class NightModeContextWrapper extends ContextThemeWrapper
{
    public NightModeContextWrapper(Context base, int theme)
    {
        super(base, theme);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        try
        {
            // An override configuration must be set before resources are first loaded.
            applyOverrideConfiguration(ThemeUtils.applyNightMode(newBase));
        }
        catch (NoClassDefFoundError e)
        {
            // AppCompat is not available; keep the default configuration
        }

        super.attachBaseContext(newBase);
    }
}
