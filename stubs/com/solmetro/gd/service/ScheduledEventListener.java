// Stands in for the container SDK's internal receiver of the row chosen in the action list dialog.
package com.solmetro.gd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class ScheduledEventListener extends BroadcastReceiver {
    private final ActionListDialog dialog;
    private final ResultCallback<ServiceResolution.Target2> callback;

    ScheduledEventListener(ActionListDialog dialog, ResultCallback<ServiceResolution.Target2> callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        int index = intent.getIntExtra("index", -1);
        if (index >= 0 && index < dialog.items.size()) {
            callback.onResult(dialog.items.get(index), null);
        }
    }
}
