// Stands in for the container SDK's internal in-process broadcast dispatcher (over LocalBroadcastManager).
package com.solmetro.gd;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastDispatcher {
    private static final BroadcastDispatcher instance = new BroadcastDispatcher();

    public static BroadcastDispatcher getInstance() {
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(GDAndroid.getInstance().getContext()).registerReceiver(receiver, filter);
    }
}
