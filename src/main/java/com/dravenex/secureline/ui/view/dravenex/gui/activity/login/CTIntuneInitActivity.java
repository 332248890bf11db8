/*
 * Activity with no layout or behaviour of its own: its UI-event, click and response callbacks all
 * have empty bodies, and screen setup is left to ScreenActivity.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.view.View;

import app.events.UiEventListener;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;

public class CTIntuneInitActivity extends ScreenActivity implements UiEventListener {

    private static final String TAG = CTIntuneInitActivity.class.getSimpleName();

    @Override
    public void onResponse(String eventName, Object eventArg, Object externalEventArg) throws Exception {}

    @Override
    public void onClick(View v) {

    }

    @Override
    public void handleUIEvent(String eventName, Object eventData) {


    }
}
