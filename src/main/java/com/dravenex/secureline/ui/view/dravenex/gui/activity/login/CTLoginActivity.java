/*
 * Deprecated activity whose response and click callbacks are empty; all screen setup is left to
 * ScreenActivity.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.view.View;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;

@Deprecated
public class CTLoginActivity extends ScreenActivity {

    @Override
    public void onResponse(String eventName, Object eventArg, Object externalEventArg) throws Exception {}

    @Override
    public void onClick(View v) {}
}
