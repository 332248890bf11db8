/*
 * Listens for two broadcasts through GDAndroid and passes each one to all registered listeners. An
 * upload-change action sends the current upload state from GDLogManager, and a connectivity-change
 * action sends a fresh NetworkState snapshot. The receiver is registered in the constructor, and
 * addListener registers it only if that has not yet happened.
 */
package com.solmetro.gd.logupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.log.GDLogManager;
import com.solmetro.gd.log.GDLogUploadState;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.net.GDConnectivityManager;
import com.solmetro.gd.net.GDNetworkInfo;

import java.util.HashSet;
import java.util.Set;

public class LogUploadMonitor implements LogUploadComponent {


    //Listener for update actions.
    private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every received action is logged before dispatch, even one that matches neither
            // branch.
            GDLog.log(16, "GDLogUploadView" + ".onReceive: " + action + "\n");

            // Dispatch to handlers
            if ("com.solmetro.gd.LOG_UPLOAD_CHANGE".equals(action)) {
                // The state is read once per broadcast, so all listeners see the same value.
                GDLogUploadState state = GDLogManager.getInstance().getUploadState();
                for (LogUploadListener listener : listeners) {
                    listener.onUploadStateChanged(state);
                }
            } else if ("com.solmetro.gd.CONNECTIVITY_CHANGE".equals(action)) {
                NetworkState networkState = getNetworkState();
                for (LogUploadListener listener : listeners) {
                    listener.onConnectivityChanged(networkState);
                }
            }
        }
    };

    /**
     * A HashSet, so adding the same listener twice keeps one entry and the notification order is
     * unspecified.
     */
    private final Set<LogUploadListener> listeners = new HashSet<>();

    // True once uploadReceiver has been registered with GDAndroid.
    private boolean receiverRegistered;

    // Constructor
    public LogUploadMonitor() {
        registerUploadReceiver();
    }

    //Registers the BroadcastReceiver for update actions.
    private void registerUploadReceiver() {

        //Register BroadcastReceiver to handle update actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solmetro.gd.LOG_UPLOAD_CHANGE");
        filter.addAction("com.solmetro.gd.CONNECTIVITY_CHANGE");

        // The filter is copied into a new IntentFilter before registration.
        GDAndroid.getInstance().registerReceiver(
                uploadReceiver,
                new IntentFilter(filter));
        // Set after registration so that addListener does not register the receiver a second time.
        receiverRegistered = true;
    }

    public void addListener(LogUploadListener listener) {
        // Registration runs only when the set is empty and the receiver is not yet registered.
        if (listeners.isEmpty() && !receiverRegistered) {
            registerUploadReceiver();
        }
        listeners.add(listener);
    }

    public NetworkState getNetworkState() {
        // Builds a new snapshot on each call from the active network info, so later network
        // changes do not alter an object already returned.
        GDNetworkInfo activityNetworkInfo = GDConnectivityManager.getActiveNetworkInfo();

        boolean isConnected = activityNetworkInfo.isConnected();
        boolean isAvailable = activityNetworkInfo.isAvailable();
        int type = activityNetworkInfo.getType();
        String typeName = activityNetworkInfo.getTypeName();

        NetworkState networkState = new NetworkState();
        networkState.connected = isConnected;
        networkState.available = isAvailable;
        networkState.type = type;
        networkState.typeName = typeName;
        return networkState;
    }
}
