// Stands in for the container SDK's internal localizer of container messages (no translation table here: the key is the text).
package com.solmetro.gd.utils;

public class GDLocalizer {

    public static String getLocalizedString(String key) {
        return key;
    }
}
