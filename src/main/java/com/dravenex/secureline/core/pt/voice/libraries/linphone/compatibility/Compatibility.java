/*
 * Routes alarm scheduling to a version-specific helper, so callers need no version checks of their
 * own.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone.compatibility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

import org.linphone.mediastream.Version;

/** 
 * Centralize api calls with compatibility issues.
 */
public class Compatibility {
	
	public static void scheduleAlarm(AlarmManager alarmManager, int timeMode, long timeToTrigger, PendingIntent operationToExecute) {
		// KitKat is API 19, the level at which AlarmManager.setExact exists; older devices fall
		// back to the plain set path.
		if (Version.sdkAboveOrEqual(Build.VERSION_CODES.KITKAT)) {
			ApiNineteenPlus.scheduleAlarm(alarmManager, timeMode, timeToTrigger, operationToExecute);
		} else {
			ApiElevenPlus.scheduleAlarm(alarmManager, timeMode, timeToTrigger, operationToExecute);
		}
	}

}
