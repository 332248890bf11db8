/*
 * Handles the stop button on the bulk contact import screen. Once the app is bootstrapped, an
 * OPERATION_STOP extra dispatches EVENT_STOP_BULK_CONTACTS_IMPORT on the shared EventBus, logs it,
 * and closes open system dialogs.
 */
package com.dravenex.secureline.ui.controller.manager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.events.EventBus;
import app.log.Logger;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;

/**
 *
 * Receiver for bulk import screen buttons
 *
 */
public class BulkImportBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = BulkImportBroadcastReceiver.class.getName();
    public static final String OPERATION_EXTRA_KEY = "OPERATION_EXTRA";
    public static final int OPERATION_STOP = 0;

    private void sendCloseSystemDialogs(final Context context) {
        Intent closeNotificationsDialogIntent = new Intent( Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeNotificationsDialogIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the launcher is bootstrapped are ignored with no side
        // effect.
        if (!SecureLauncherActivity.isBootstrapped()) {
            return;
        }

        Bundle extras = intent.getExtras();
        // getInt returns 0 when the key is absent, and 0 equals OPERATION_STOP, so an intent whose
        // extras lack the operation is handled as a stop.
        int operation = extras.getInt(OPERATION_EXTRA_KEY);
        switch (operation) {
            case OPERATION_STOP:
                EventBus.getInstance().dispatchEvent("EVENT_STOP_BULK_CONTACTS_IMPORT", null);
                Logger.debug(TAG, "STOP IMPORT SERVICE CALLED");
                // Closing system dialogs collapses the notification shade after the button is
                // tapped.
                sendCloseSystemDialogs(context);
        }
    }
}
