/*
 * Keeps one process-wide manager for the repeating foreground sync alarm, which it starts,
 * restarts or cancels through one lazily created ForegroundSyncTimer. startForegroundSync must run
 * before cancelForegroundSync can reach a timer. The interval lives in a static field that
 * ForegroundSyncTimer.setAlarm writes back through setSyncInterval. Exceptions from either
 * operation are logged, not thrown.
 */
package com.dravenex.secureline.timer;

import android.content.Context;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class ForegroundSyncManager {
    private static ForegroundSyncManager instance;
	/**
	 * Default 180000 ms. Static, so every instance and every setAlarm call share and overwrite it.
	 */
	private static long syncIntervalMillis = 3 * 60 * 1000;  //3 mins in ms
	private ForegroundSyncTimer foregroundSyncTimer;
	
	//we only want one of these running
	public static ForegroundSyncManager getInstance() {
        if (instance == null) {
            instance = new ForegroundSyncManager();
        }
        return instance;
    }
	public void cancelForegroundSync(Context context) {
		try {
			Logger.logInfo(this.getClass().getSimpleName(), LogSection.Sync, "Cancelling ForegroundSyncTimer");
						
			// If startForegroundSync has never run, foregroundSyncTimer is still null and only a
			// log line is written.
			if (context != null && foregroundSyncTimer != null) {
				foregroundSyncTimer.cancelAlarm(context);
			} else {
				Logger.logInfo(this.getClass().getSimpleName(), LogSection.Sync, "cancel ForegroundSyncTimer wasn't called due to being null.");
			}
		} catch (Exception e) {
			Logger.logErrorWithException(ForegroundSyncManager.class.getSimpleName(), LogSection.Sync, "ForegroundSyncTimer: ", e);
		}		
	}
	
	public void setSyncInterval(long syncInterval) {
		this.syncIntervalMillis = syncInterval;
	}

	public void startForegroundSync(boolean restart, Context context) {
		try {
			// Thrown here so the catch below logs it; with a null context no timer is created or
			// started.
			if(context == null) {
				throw new Exception("Null context while attempting to start the foreground sync alarm");
			}

			if(foregroundSyncTimer == null) {
				foregroundSyncTimer = new ForegroundSyncTimer();
			}

			// alarmRunning is the flag on this manager's own timer instance. It is true only after
			// setAlarm and false again after cancelAlarm.
			if(foregroundSyncTimer.alarmRunning) {
				if(restart) {
					Logger.logInfo(this.getClass().getSimpleName(), LogSection.Sync, "Foreground sync timer is running with interval " + syncIntervalMillis + ".  Restarting with interval " + syncIntervalMillis);
					foregroundSyncTimer.cancelAlarm(context);
					foregroundSyncTimer.setAlarm(context, syncIntervalMillis);
				} else {
					Logger.logInfo(this.getClass().getSimpleName(), LogSection.Sync, "Foreground sync timer is attempting a start, restart is false and its already running with current interval " + syncIntervalMillis);
				}
			} else {
				Logger.logInfo(this.getClass().getSimpleName(), LogSection.Sync, "Foreground sync timer is starting with interval " + syncIntervalMillis);
				foregroundSyncTimer.setAlarm(context, syncIntervalMillis);
			}
		} catch(Exception e) {
			Logger.logErrorWithException(ForegroundSyncManager.class.getSimpleName(), LogSection.Sync, "startForegroundSyncTimer: ", e);
		}
	}
}
