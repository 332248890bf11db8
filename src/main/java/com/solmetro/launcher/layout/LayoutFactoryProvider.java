/*
 * Picks the layout factory by activity type: AppCompat activities get coordinator layouts, and any
 * other activity gets relative layouts.
 */
package com.solmetro.launcher.layout;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class LayoutFactoryProvider {
    public static LayoutFactory create(Activity activity)
    {
        if (activity instanceof AppCompatActivity) {
            return new CoordinatorLayoutFactory();
        } else {
            return new RelativeLayoutFactory();
        }
    }
}
