package com.solmetro.launcher.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reloads the app repository when the container announces changed services.
 */
public class AppSourceListener extends BroadcastReceiver {
    private AppRepository repository;

    void attach(Context context, AppRepository repository) {
        this.repository = repository;
        context.registerReceiver(this, new IntentFilter("com.solmetro.gd.UPDATE_SERVICES"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        repository.refresh();
    }
}
