/*
 * A single test of whether an activity belongs to some set.
 */
package com.solmetro.launcher.activityfilter;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface ActivityMatcher {
    boolean matches(@NonNull Activity activity);
}
