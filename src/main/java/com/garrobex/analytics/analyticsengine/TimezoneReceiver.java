/*
 * Reacts to ACTION_TIMEZONE_CHANGED broadcasts when zrc.awx().hul() is true. It compares the new
 * default zone ID with the one saved under "timezone". Only when they differ, or when none was
 * saved, does it store the new ID and flush pending analytics events.
 */
package com.garrobex.analytics.analyticsengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmetro.gd.eebo.zrc;
import com.solmetro.gd.ugpem.ssc;

import java.util.TimeZone;

public class TimezoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String intentAction = intent.getAction();
            if (intentAction != null && intentAction.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                if (zrc.awx().hul()) {
                    String updatedTimeZone = TimeZone.getDefault().getID();

                    com.solmetro.gd.sypbd.zrc.hul(TimezoneReceiver.class, "Timezone has been changed, Updated timezone is: " + updatedTimeZone);

                    String oldTimeZone = ssc.dmjhw().zxx("timezone");
                    // Example: saved "Europe/Paris" and new "Asia/Tokyo" saves and flushes, while
                    // a repeat broadcast with "Asia/Tokyo" does neither.
                    if (oldTimeZone == null || true != oldTimeZone.equals(updatedTimeZone)) {
                        ssc.dmjhw().zxx("timezone", updatedTimeZone);
                        BlackberryAnalyticsCommon.getInstance().flushEvents();
                    }
                }
            }
        }
    }
}
