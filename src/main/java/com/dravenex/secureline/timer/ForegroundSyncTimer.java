/*
 * Broadcast receiver that schedules and cancels its own repeating wake-up alarm and, on each tick,
 * may start a partial sync. A sync runs only when all of these hold: the launcher is bootstrapped,
 * the app is in the foreground, the last back-office interaction is at least three minutes old,
 * and no call is active. ForegroundSyncManager drives setAlarm and cancelAlarm on one instance, so
 * alarmRunning describes only that instance.
 */
package com.dravenex.secureline.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.util.AppPreferences;
import app.common.util.ClientUtils;
import app.calls.sip.CallSession;
import app.messaging.tasks.SyncManager;
import app.contacts.model2.LogSection;
import app.intents.PendingIntentFactory;
import app.log.Logger;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ForegroundSyncTimer extends BroadcastReceiver {
	private static final String LOG_TAG = ForegroundSyncTimer.class.getSimpleName();
	
	/**
	 * Per-instance flag set by setAlarm and cleared by cancelAlarm. It is not read from the system
	 * alarm state.
	 */
	public boolean alarmRunning = false;
	/**
	 * 3 * 60 * 1000 = 180000 ms of inactivity needed before a tick may sync.
	 */
	private static long INACTIVITY_THRESHOLD_MS = 3 * 60 * 1000;  //(ms) set to 3 mins for that duration of inactivity to fire a sync
	
	public void cancelAlarm(Context context) {
		Logger.logDebug("ForegroundSyncAlarm", LogSection.Sync, "CancelAlarm: Stopping the setForegroundSync Alarm.");
		
		Intent intent = new Intent(context, ForegroundSyncTimer.class);
		// Built with the same receiver intent and request code 0 as in setAlarm, so the cancel
		// targets that alarm's pending intent.
		PendingIntent pIntent = PendingIntentFactory.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pIntent);
		alarmRunning = false;
	}
	
	public void setAlarm(Context context, long interval) {
		Logger.logDebug("ForegroundSyncAlarm", LogSection.Sync, "SetAlarm:  Starting the tForegroundSync Alarm with interval " + interval);

		// Writes the interval back into ForegroundSyncManager's static field, so its later log
		// lines report this value.
		ForegroundSyncManager.getInstance().setSyncInterval(interval);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, ForegroundSyncTimer.class);
		PendingIntent pi = PendingIntentFactory.getBroadcast(context, 0, intent, 0);
		long firstTime = ClientUtils.getCurrentTimeMillis();
		// The first fire is one interval from now, then it repeats every interval. RTC_WAKEUP
		// wakes the device. Example: with interval 180000 and now T, it fires at T+180000,
		// T+360000, and so on.
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime + interval, interval, pi);
		alarmRunning = true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// get the initial state of the launcher first
		if (!SecureLauncherActivity.isBootstrapped()) {
			Logger.logDebug(LOG_TAG, LogSection.Sync, "Launcher not authorized..returning");
			return;
		}
		
		Logger.logDebug(LOG_TAG, LogSection.Sync, "Check if app is in foreground " + CommonUtils.isAppInForeground(context));
		
		// Check if app is in foreground
		if (!CommonUtils.isAppInForeground(context)) {
			Logger.logDebug(LOG_TAG, LogSection.Sync, "Sync timer expired but app is in background, so disregard");
			return;
		}
		else {
			// Check if user is actively interacting with the UI
			try {
				// Check for inactivity (no interaction for last 3 mins)
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
				// The stored time must match yyyy.MM.dd.HH.mm.ss. Text that fails to parse ends in
				// the ParseException catch, so that tick does not sync.
				Date lastInteraction = fmt.parse(AppPreferences.getLastBackOfficeInteractionTime(context));
				Date now = new Date();
				
				// Example: last interaction at 10:00:00 and now 10:03:00 gives 180000, which is at
				// least the threshold, so a sync is considered. At 10:02:59 the difference is
				// 179000, so there is no sync.
				if ((now.getTime() - lastInteraction.getTime()) >= INACTIVITY_THRESHOLD_MS) {
					// check for a call in progress
					if (CallSession.countCalls() == 0) {
						//no call in progress, so do a partial sync
						Logger.logDebug(LOG_TAG, LogSection.Sync, "App is in foreground and inactive for last 3 mins, do a partial sync");
						Logger.logDebug(LOG_TAG, LogSection.Sync, "Foreground sync timer initiating sync");
						SyncManager.getInstance().partialSync();
					}
				}	
				
			} catch (ParseException e) {
				Logger.logErrorWithException(LOG_TAG, LogSection.Sync, "onReceive", e);
			}
			
		}
	}
}
