/*
 * Sticky service that cannot be bound and does its work in onTaskRemoved: when the app's task is
 * removed, it cancels all notifications, records that the app was force closed, and stops itself.
 */
package com.dravenex.secureline.executive.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.common.util.AppPreferences;

import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper2;
import com.dravenex.sl2_bb.CTAppExtension;

/**
 * A service that does nothing except to handle the service cleanup whenever the app is closed.
 */
@Deprecated
public class EmptyService extends Service {

    public EmptyService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, so it remains
        // present to receive onTaskRemoved.
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationHelper2.cancelAllNotifications(CTAppExtension.getAppContext());
        AppPreferences.setAppForceClosed(true, CTAppExtension.getAppContext());
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
