/*
 * Builds views with the SDK's internal theme and AppCompat's default night mode, falling back to
 * the application context when AppCompat classes cannot be loaded.
 */
package com.solmetro.gd.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.solmetro.gd.resources.R;

public class ThemeUtils {

    public static Configuration applyNightMode(Context context)
    {
        int nightMode = 0;

        Configuration newConfig = new Configuration(context.getResources().getConfiguration());
        // Only explicit NO and YES map to a night flag; any other mode leaves 0, so the night bits
        // end up UI_MODE_NIGHT_UNDEFINED.
        switch (AppCompatDelegate.getDefaultNightMode())
        {
            case AppCompatDelegate.MODE_NIGHT_NO:
                nightMode = Configuration.UI_MODE_NIGHT_NO;
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                nightMode = Configuration.UI_MODE_NIGHT_YES;
                break;
        }

        // Example: mode YES on a config holding NIGHT_NO clears those bits and sets NIGHT_YES,
        // while the UI type bits stay as they were.
        newConfig.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        newConfig.uiMode |= nightMode;
        return newConfig;
    }

    public static View inflate(Context context, int layout)
    {
        LayoutInflater inflater;
        try
        {
            inflater = LayoutInflater.from(createThemedContext(context));
        }
        catch (NoClassDefFoundError e)
        {
            inflater = LayoutInflater.from(context.getApplicationContext());
        }
        // With a null root, the layout_ attributes on the layout's root view are not applied.
        return inflater.inflate(layout, null);
    }

    private static Context createThemedContext(Context base)
    {
        return new NightModeContextWrapper(base, R.style.GDInternalActivityTheme);
    }
}
