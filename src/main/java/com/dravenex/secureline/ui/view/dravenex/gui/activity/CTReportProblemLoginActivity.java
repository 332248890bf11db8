/*
 * Reuses the SetReportProblemScreen form with the screenshot and gallery controls hidden, and
 * prefixes each report body with the app version plus a user name and domain read from the
 * launching intent.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity;

import android.os.Bundle;
import android.view.View;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetReportProblemScreen;
import com.dravenex.secureline.ui.view.dravenex.util.SystemInfo;

public class CTReportProblemLoginActivity extends SetReportProblemScreen {

    public static final String USER_NAME_EXTRA_KEY = "USER_NAME_EXTRAS";
    public static final String DOMAIN_EXTRA_KEY = "DOMAIN_EXTRAS";
    public static final String TAG = CTReportProblemLoginActivity.class.getSimpleName();

    private String userName;
    private String domain;

    private void hideUnusedViews() {
        screenshotView.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);
    }

    @Override
    protected String buildReportBody(String message) {
        // An extra missing from the intent shows as "null" here, since string concatenation prints
        // a null reference that way; the user's message follows after a blank line.
        return "Application version: " + SystemInfo.getAppVersionName() +
                "\nUser Name: " + userName + "\nDomain: " + domain + "\n\n" + message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The session-only views are hidden after super.onCreate. includeSystemInfo is still false
        // while super.onCreate runs, because it is set afterwards.
        super.onCreate(savedInstanceState);
        hideUnusedViews();
        userName = getIntent().getStringExtra(USER_NAME_EXTRA_KEY);
        domain = getIntent().getStringExtra(DOMAIN_EXTRA_KEY);
        includeSystemInfo = true;
    }
}
