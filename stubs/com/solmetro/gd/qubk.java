// Stand-in for the container SDK internal class com.solmetro.gd.qubk (not served by any registry): registers BIS receivers and tells each new one the threat store's current level, as the threat service tells its listeners its state.
package com.solmetro.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import com.garrobex.analytics.analyticsengine.intents.bis.threat.ThreatLevelIntents;
import com.garrobex.analytics.analyticsengine.intents.threat.ThreatStateIntents;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.imv.zrc;

public class qubk {
    private static final qubk INSTANCE = new qubk();
    public static qubk nlu() { return INSTANCE; }

    public void zxx(BroadcastReceiver receiver, IntentFilter filter) {
        GDAndroid.getInstance().registerReceiver(receiver, filter);
        String level = zrc.dmjhw().nlu();
        if (level == null) return;
        Context context = GDAndroid.getInstance().getContext();
        Bundle threat = new Bundle();
        threat.putString(ThreatLevelIntents.threatLevel, level);
        context.sendBroadcast(new Intent(ThreatStateIntents.stateChangeAction).setPackage(context.getPackageName())
                .putExtra(ThreatLevelIntents.threatLevelExtra, threat));
    }

    public void zxx(BroadcastReceiver receiver) { GDAndroid.getInstance().getContext().unregisterReceiver(receiver); }
}
