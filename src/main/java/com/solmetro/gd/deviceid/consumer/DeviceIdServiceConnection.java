/*
 * Handles the connection from a bound provider: it turns the binder into an IDeviceIdService,
 * fetches the id once, stores both on the DeviceIdConsumer and reports to the consumer's callback.
 */
package com.solmetro.gd.deviceid.consumer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmetro.gt.deviceid.provider.IDeviceIdService;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Receives the device id from the bound provider service and hands it to the consumer's callback.
 */
class DeviceIdServiceConnection implements ServiceConnection {

    /**
     * The consumer whose service, deviceId and callback fields this connection reads and writes.
     */
    final DeviceIdConsumer consumer;

    DeviceIdServiceConnection(DeviceIdConsumer inConsumer) {
        consumer = inConsumer;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        GTLog.logPlain(16, "GTDeviceID::DeviceIDConsumer::onServiceConnected \n");
        consumer.service = IDeviceIdService.Stub.asInterface(binder);
        try {
            // A synchronous remote call; consumer.deviceId is replaced only when it returns
            // normally.
            consumer.deviceId = consumer.service.getDeviceId();
            GTLog.logPlain(16, "GTDeviceID::DeviceIDConsumer::onServiceConnected DeviceId :" + consumer.deviceId.getDeviceId()
                           + " Status : " + consumer.deviceId.getStatus());

            // The false flag tells the callback the id came from the provider.
            consumer.callback.onDeviceId(consumer.deviceId, false);

        }
        catch (RemoteException e) {
            GTLog.logPlain(16, "GTDeviceID::DeviceIDConsumer::onServiceConnected Exception!!! \n");
            e.printStackTrace();
            // After a RemoteException the callback gets whatever deviceId already held, such as
            // the initial empty id with status 0, with the fatal flag set.
            consumer.callback.onDeviceId(consumer.deviceId, true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; service and deviceId keep their last values.
        GTLog.logPlain(16, "GTDeviceID::DeviceIDConsumer::onServiceDisconnected \n");
    }
}
