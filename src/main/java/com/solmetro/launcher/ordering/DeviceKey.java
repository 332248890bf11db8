/*
 * Builds a device key from manufacturer and model, each stripped to ASCII letters and digits and
 * upper-cased: 'Maker 1' and 'Model-A' give 'MAKER1_MODELA'.
 */
package com.solmetro.launcher.ordering;

import android.os.Build;

import java.util.Locale;

class DeviceKey {
    static final String DEVICE_KEY = String.format("%s_%s",
            sanitize(Build.MANUFACTURER).toUpperCase(Locale.ENGLISH),
            sanitize(Build.MODEL).toUpperCase(Locale.ENGLISH));

    private static String sanitize(String value) {
        return value.replaceAll("[^A-Za-z0-9]", "");
    }
}
