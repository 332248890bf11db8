/*
 * Binds to a device id provider service and keeps the state that the binding fills in. bindService
 * stores the caller's callback and binds by package and class name, replacing any earlier binding.
 * Android then hands the binding to DeviceIdServiceConnection, which writes service and deviceId
 * on this object and reports through callback. ApplicationContextHolder must hold a context before
 * bindService is called, or it throws RuntimeException.
 */
package com.solmetro.gd.deviceid.consumer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.solmetro.gd.context.ApplicationContextHolder;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.deviceid.provider.IDeviceIdService;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class DeviceIdConsumer {

    /**
     * Single shared instance, created on first use by getInstance.
     */
    private static DeviceIdConsumer instance;
    /**
     * Kept so the next bindService can unbind it first; set back to null when a bind attempt
     * fails.
     */
    private ServiceConnection connection = null;
    /**
     * Package-private, like deviceId and callback, so DeviceIdServiceConnection can write it.
     */
    IDeviceIdService service;
    /**
     * Starts as an empty id with status 0 and stays that way until a provider call succeeds.
     */
    BBDDeviceIDObject deviceId = new BBDDeviceIDObject("", 0);
    DeviceIdCallback callback;

    private DeviceIdConsumer() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static DeviceIdConsumer getInstance() {
        // create instance only once
        if (instance == null) {
            instance = new DeviceIdConsumer();
        }
        return instance;
    }


    /**
     * Returns false without binding for a null callback or a null or empty package name;
     * receiverOwner is not checked. True only means Android accepted the bind, and the id arrives
     * later through the callback.
     */
    public boolean bindService(DeviceIdCallback cb , String packageName, String receiverOwner) {

        if (ApplicationContextHolder.getInstance().getContext() == null) {
            throw (new RuntimeException("context not set"));
        }

        // Ensure the caller implemented callback and provided package name is not NULL
        if (cb == null || packageName == null || packageName.length() <= 0) {
            return false;
        }
        callback = cb;


        final Intent intent = new Intent();
        // Setting package and class name of provider
        intent.setClassName(packageName, receiverOwner);


        // Remove existing connection, if previous connection is still open
        if (connection != null) {
            // Without this unbind the old binding would stay open with nothing left referencing
            // it.
            ApplicationContextHolder.getInstance().getContext().unbindService(connection);
        }

        connection = new DeviceIdServiceConnection(this);

        GTLog.logPlain(16, "GTDeviceID::DeviceIDConsumer::BIND SERVICE to " + packageName + "\n");

        if (!ApplicationContextHolder.getInstance().getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            GTLog.logPlain(12, "GTDeviceID::DeviceIDConsumer::BIND SERVICE to " + packageName + " FAILED \n");
            // Cleared so a later call does not unbind a connection that was never bound.
            connection = null;
            return false;
        } else {
            GTLog.logPlain(16, "GTDeviceID::DeviceIDConsumer:: BIND SERVICE to " + packageName + " SUCCESS \n");
        }
        return true;
    }




}
