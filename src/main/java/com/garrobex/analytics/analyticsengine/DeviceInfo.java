/*
 * Static helpers that read device and app facts from a Context, Build and the default Locale, plus
 * a persona flag worked out once from two settings files. Only the persona flag keeps state; the
 * other methods recompute their result on each call.
 */
package com.garrobex.analytics.analyticsengine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.solmetro.gd.sypbd.zrc;
import com.solmetro.gd.ugpem.bki;
import com.solmetro.gd.ugpem.yvj;

import java.util.Locale;

public class DeviceInfo {
    /**
     * Null means not yet computed; once set, the value is reused for the life of the process.
     */
    private static Boolean personaEnabled = null;

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceType(Context context) {
        // The size bits are compared as numbers, so LARGE and XLARGE give TABLET, while SMALL,
        // NORMAL and UNDEFINED give PHONE.
        final boolean isTabletDevice =
                (context.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        return isTabletDevice ? "TABLET" : "PHONE";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields the literal "Not found" rather than an exception.
            return "Not found";
        }
    }

    public static String getAppLabel(Context context) {
        return (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static String getLocaleName() {
        // Joins language and country, e.g. "en_US"; a locale with no country gives "en_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    /**
     * Computed once and cached in personaEnabled. Application IDs starting with "com.garrobex."
     * or "com.solmetro." in any case are enabled outright. Otherwise the second settings file decides,
     * and a missing flag means false.
     */
    public static boolean isBlackBerryPersonaEnabled() {
        if (null == personaEnabled) {
            final String GD_APP_ID_ORG = "com.garrobex.";
            final String GD_APP_ID_ORG_OLD = "com.solmetro.";

            final String appId = new yvj("settings.json").nlu("GDApplicationID");
            boolean wmEnabled = false;

            if (false == bki.nlu(appId)) {
                final String[] prefixes = new String[] {GD_APP_ID_ORG, GD_APP_ID_ORG_OLD};
                for (String prefix : prefixes) {
                    // Case-insensitive match over the prefix length, so "COM.Garrobex.app" matches
                    // but "com.garrobexapp" does not, because the dot is part of the prefix.
                    if (appId.regionMatches(true, 0, prefix, 0, prefix.length())) {
                        wmEnabled = true;
                        break;
                    }
                }
            } else {
                zrc.rrm("xkj", "GD Application ID is not found under settings.json");
            }

            if (wmEnabled) {
                zrc.hul("xkj", "Metadata BlackBerry Persona Enabled by default for BlackBerry apps.");
                personaEnabled = true;
            } else {
                // A null result from zxx is turned into false below.
                personaEnabled = new yvj("com.garrobex.dynamics.settings.json").zxx("EnableBlackBerryPersona");
                if (personaEnabled != null) {
                    zrc.hul("xkj", String.format(Locale.US, "Metadata BlackBerry Persona Enabled: %b", personaEnabled));
                } else {
                    personaEnabled = false;
                    zrc.hul("xkj", "Metadata BlackBerry Persona not available.");
                }
            }
        }

        // Unboxed here; by this point the field is never null.
        return personaEnabled;
    }
}
