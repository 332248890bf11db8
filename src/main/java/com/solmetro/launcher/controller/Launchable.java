package com.solmetro.launcher.controller;

import android.app.Activity;

/** Something the launch pad can start from an activity. */
public interface Launchable {
    void launch(Activity activity);
}
