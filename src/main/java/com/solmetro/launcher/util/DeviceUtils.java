package com.solmetro.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Locale;

/**
 * Screen, keyboard and toast helpers of the launcher.
 */
public class DeviceUtils {

    /** Screen density buckets, in ascending order. */
    public enum Density {
        UNKNOWN, LDPI, MDPI, HDPI, XHDPI, XXHDPI, XXXHDPI;

        /** Reads a bucket from its name in any case, e.g. "xhdpi"; anything else is UNKNOWN. */
        public static Density fromKey(String key) {
            try {
                return valueOf(key.toUpperCase(Locale.ENGLISH));
            } catch (RuntimeException e) {
                return UNKNOWN;
            }
        }
    }

    public static Density getDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return Density.LDPI;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return Density.MDPI;
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return Density.HDPI;
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return Density.XHDPI;
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return Density.XXHDPI;
        return Density.XXXHDPI;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Tablets and landscape phones lay the launch pad out wide. */
    public static boolean isWideLayout(Context context) {
        return isTablet(context) || isLandscape(context);
    }

    /** Labels under quick actions are left out on landscape phones. */
    public static boolean shouldHideLabels(Context context) {
        return isLandscape(context) && !isTablet(context);
    }

    public static boolean isChromeOs(Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    public static boolean isRightToLeft(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
