/*
 * Schedules an alarm with setExact on KitKat and later, so the trigger is not deferred or batched,
 * and with plain set otherwise.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone.compatibility;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

@TargetApi(19) 
public class ApiNineteenPlus {
	
	public static void scheduleAlarm(AlarmManager alarmManager, int timeMode, long timeToTrigger, PendingIntent operationToExecute) {
		// Keeps setExact, added in API 19, off older devices even if this method is called there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(timeMode, timeToTrigger, operationToExecute);
		} else {
			alarmManager.set(timeMode, timeToTrigger, operationToExecute);
		}
	}
}
