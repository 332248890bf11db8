package com.dravenex.secureline.executive.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.log.Logger;
import app.contacts.model2.LogSection;

/**
 * Only logs connection changes. It keeps no reference to the binder.
 */
public class SecureServiceConnection implements ServiceConnection {
    public static SecureServiceConnection instance;
    private static final String TAG = SecureServiceConnection.class.getSimpleName();

    public static SecureServiceConnection getInstance() {

        if (instance == null) {
            instance = new SecureServiceConnection();
        }

        return instance;
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder binder) {
        // toString is called on component and binder, so a null argument throws here.
        Logger.logInfo(TAG, LogSection.Voice,
            "onServiceConnected(" + component.toString() + ", " + binder.toString() + "): Gained connection to service.");
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        Logger.logInfo(TAG, LogSection.Voice,
            "onServiceDisconnected(" + component.toString() + "): Lost connection to service");
        // Dropping the instance makes the next getInstance return a new connection object.
        instance = null;
    }
}
