/*
 * Broadcast receiver that drives periodic contact sync. scheduleAlarm records the interval with
 * TimerManager and sets a repeating wake-up alarm whose broadcast comes back to this class.
 * onReceive runs a contacts sync on each tick once the launcher is bootstrapped, and cancelAlarm
 * removes the alarm. The alarmScheduled flag is a plain instance field, so it reflects only the
 * calls made on this instance and is not persisted.
 */
package com.dravenex.secureline.core.timers.backoffice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.util.AppPreferences;
import app.common.util.ClientUtils;
import app.contacts.model2.LogSection;
import app.intents.PendingIntentFactory;
import app.log.Logger;
import app.messaging.tasks.SyncManager;
import app.sync.timers.TimerManager;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.sl2_bb.CTAppExtension;

public class PullContactsTimer extends BroadcastReceiver {

    private static final String TAG = PullContactsTimer.class.getSimpleName();

    public boolean alarmScheduled = false;

    public PullContactsTimer() {
        super();
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, PullContactsTimer.class);
        // The PendingIntent is built for this receiver with request code 0, the same component and
        // code that scheduleAlarm uses.
        PendingIntent pi = PendingIntentFactory.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(pi);

        alarmScheduled = false;
    }

    public void scheduleAlarm(Context context, long delayInMillis) {
        TimerManager.getInstance().setContactsInterval(delayInMillis);

        Intent intent = new Intent(context, PullContactsTimer.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = PendingIntentFactory.getBroadcast(context, 0, intent, 0);

        // The first tick fires delayInMillis after now and then repeats every delayInMillis; with
        // 900000 the first tick is 15 minutes out and the alarm repeats every 15 minutes.
        am.setRepeating(AlarmManager.RTC_WAKEUP, ClientUtils.getCurrentTimeMillis() + delayInMillis, delayInMillis, pi);
        alarmScheduled = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ticks that arrive before bootstrap are dropped, but the alarm keeps repeating, so sync
        // runs on a later tick.
        if (!SecureLauncherActivity.isBootstrapped()) {
            Logger.logDebug(TAG, LogSection.Sync, "Launcher not authorized..returning");
            return;
        }
        SyncManager.getInstance().syncContacts(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()));
    }
}
