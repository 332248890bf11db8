/*
 * Reads and generates the device id. readDeviceId looks up a stored id in private shared
 * preferences and returns it with status 1001. When no id is stored, it registers a
 * DeviceIdReceiver for the id broadcast action once and returns an empty id with status -1000.
 * generateDeviceId takes the id from DeviceIdPreferences, or creates and saves a random one, then
 * returns it with status 1 and unregisters the receiver. The receiver and its flag are static, so
 * all instances share one registration.
 */
package com.solmetro.gd.deviceid.store;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.solmetro.gd.context.ApplicationContextHolder;
import com.solmetro.gd.preferences.DeviceIdPreferences;
import com.solmetro.gd.receiver.DeviceIdReceiver;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.ndkproxy.crypto.GTCrypto;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class DeviceIdStore {

    private static DeviceIdReceiver receiver;
    private static boolean receiverRegistered = false;

    public BBDDeviceIDObject readDeviceId() {
        String deviceId = "";

        // read Device ID from Shared Preferences
        Context ctx = ApplicationContextHolder.getInstance().getContext();

        if( ctx != null ){
            // With no context these preferences are never read, deviceId stays empty, and the
            // empty branch below is taken.
            SharedPreferences prefs = ctx.getSharedPreferences( "com.solmetro.gt.deviceid", Context.MODE_PRIVATE);

            deviceId = prefs.getString("GT_DEVICE_ID", "");

            GTLog.logPlain(16, "GTDeviceID::DeviceIDStore::readDeviceIdFromSharedPref(): " + deviceId + "\n");

            String debugInfo = prefs.getString("GT_DEBUG_INFO_KEY", "");

            // The origin note is logged only when one is stored.
            if( !debugInfo.isEmpty() ){
                GTLog.logPlain(14, "GTDeviceID::DeviceIDStore::DeviceId Origin: " + debugInfo + "\n");
            }
        }

        if( deviceId.isEmpty() ){

            // The static flag keeps repeated empty reads from registering more than one receiver.
            if( (!DeviceIdStore.getReceiverRegistered()) ){

                GTLog.logPlain(16, "GTDeviceID::DeviceIdGenerator::registerDeviceIDReceiver \n");

                receiver = new DeviceIdReceiver();
                final IntentFilter intentFilter = new IntentFilter("com.garrobex.bbd.intent.action.ACTION_ID_BROADCAST");
                // Register the receiver for device id broadcasts

                ApplicationContextHolder.getInstance().getContext().registerReceiver(receiver, intentFilter);
                receiverRegistered = true;
            }

            return new BBDDeviceIDObject(deviceId, -1000);

        }

        // return the existing device Id
        return new BBDDeviceIDObject(deviceId, 1001);
    }

    public BBDDeviceIDObject generateDeviceId(){

        String generatedIdValue = "";

        DeviceIdPreferences sharedPreferences = new DeviceIdPreferences();

        generatedIdValue = sharedPreferences.getDeviceId();

        // A new id is made only when none is stored, so once one is saved every later call returns
        // that same value.
        if(generatedIdValue.isEmpty()) {
            byte[] buffer32 = GTCrypto.getRandomStringBase64(32);

            if( buffer32 != null ){
                // The base64 bytes are turned into a String with the platform default charset.
                generatedIdValue = new String( buffer32 );
            }else{
                // A null result is only logged; the code carries on with generatedIdValue
                // unchanged.
                GTLog.logPlain(12, "DeviceIdGenerator::generateDeviceId() failed to generate random string.\n");
            }

            // Saved with a label made of "Generated " and the current epoch time in milliseconds.
            sharedPreferences.saveDeviceId(generatedIdValue, "Generated " + System.currentTimeMillis());
        }

        BBDDeviceIDObject idObject = new BBDDeviceIDObject(generatedIdValue, 1);

        // Once an id exists the receiver is no longer needed; resetting the flag lets a later
        // empty read register again.
        if( receiverRegistered ){
            GTLog.logPlain(16, "GTDeviceID::DeviceIdGenerator::unregisterDeviceIDReceiver \n");

            ApplicationContextHolder.getInstance().getContext().unregisterReceiver(receiver);
            receiverRegistered = false;
        }

        return idObject;
    }


    public static boolean getReceiverRegistered() {
        return receiverRegistered;
    }


}
