// Stand-in for the container SDK internal class com.solmetro.gd.bki (not served by any registry).
package com.solmetro.gd;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import java.util.Map;

public class bki extends ssc {
    public void zxx(BroadcastReceiver receiver, IntentFilter filter) { GDAndroid.getInstance().registerReceiver(receiver, filter); }
    public void zxx(BroadcastReceiver receiver) { GDAndroid.getInstance().getContext().unregisterReceiver(receiver); }
    public Map<String, Object> zxx() { return GDAndroid.getInstance().getApplicationConfig(); }
}
