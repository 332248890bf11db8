/*
 * Schedules a one-shot alarm through AlarmManager.set, passing the clock mode, trigger time and
 * pending intent through unchanged.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone.compatibility;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;

@TargetApi(11) 
public class ApiElevenPlus {
	
	public static void scheduleAlarm(AlarmManager alarmManager, int timeMode, long timeToTrigger, PendingIntent operationToExecute) {
		alarmManager.set(timeMode, timeToTrigger, operationToExecute);		
	}
}
