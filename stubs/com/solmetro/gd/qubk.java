// Stand-in for the container SDK internal class com.solmetro.gd.qubk (not served by any registry).
package com.solmetro.gd;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import com.solmetro.gd.GDAndroid;

public class qubk {
    private static final qubk INSTANCE = new qubk();
    public static qubk nlu() { return INSTANCE; }
    public void zxx(BroadcastReceiver receiver, IntentFilter filter) { GDAndroid.getInstance().registerReceiver(receiver, filter); }
    public void zxx(BroadcastReceiver receiver) { GDAndroid.getInstance().getContext().unregisterReceiver(receiver); }
}
