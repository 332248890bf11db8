/*
 * Starts, restarts and cancels two repeating pull alarms, one for contacts and one for messages,
 * through one shared TimerManager. Each timer object is created on its first start call and kept
 * after that. Its alarmScheduled flag decides whether a start call schedules the alarm,
 * reschedules it or does nothing. The intervals are static fields, so a value set through the
 * setters applies only the next time an alarm is scheduled.
 */
package app.sync.timers;

import android.content.Context;

import app.contacts.model2.LogSection;
import app.log.Logger;

import com.dravenex.secureline.core.timers.backoffice.PullContactsTimer;
import com.dravenex.secureline.core.timers.messaging.PullMessagesTimer;
import com.dravenex.secureline.timer.ForegroundSyncManager;

/**
 * Single shared holder for the contacts and messages pull timers, created on the first getInstance
 * call. release also stops the foreground sync timer, which sign-in starts with the pull timers.
 */
public class TimerManager {

	/**
	 * Defaults are 20000 ms (20 seconds) for messages and 120000 ms (2 minutes) for contacts.
	 */
	private static long messagesIntervalMs = 20000;
	private static long contactsIntervalMs = 120000;
	private static TimerManager instance = null;
	private PullContactsTimer contactsTimer;
	private PullMessagesTimer messagesTimer;

	public static TimerManager getInstance() {
		if(instance == null)
			instance = new TimerManager();
		return instance;
	}


	/**
	 * Each cancel method catches its own exceptions, so a failure cancelling one pull timer does
	 * not stop the other one or the foreground sync cancel from running.
	 */
	public void release(Context ctx) {
		cancelPullContactsTimer(ctx);
		cancelPullMessagesTimer(ctx);
		ForegroundSyncManager.getInstance().cancelForegroundSync(ctx);
	}

	public void cancelPullContactsTimer(Context context) {
        String className = this.getClass().getSimpleName();
        try {
            Logger.logDebug(this.getClass().getSimpleName(), LogSection.Sync,
                    "Cancelling pullContactsTimer");
            // A missing context and a timer that was never started both take the warning path:
            // nothing is cancelled and no exception is raised.
            if (context != null && contactsTimer != null)
                contactsTimer.cancelAlarm(context);
            else
                Logger.logWarning(className, LogSection.Sync, "cancelPullContactsTimer wasn't called due to being null.");
        }catch (Exception e) {
            Logger.logErrorWithException(TimerManager.class.getSimpleName(), LogSection.Sync,"cancelPullContactsTimer: ", e);
        }
	}

	public void cancelPullMessagesTimer(Context context) {
		String className = this.getClass().getSimpleName();
		try {
            Logger.logDebug(this.getClass().getSimpleName(), LogSection.Sync,
                    "Cancelling pullMessagesTimer");
			if (context != null && messagesTimer != null) {
				messagesTimer.cancelAlarm(context);
			}
			else {
				Logger.logWarning(className, LogSection.Sync, "cancel pullMessagesTimer wasn't called due to being null.");
            }
		} catch (Exception e) {
			Logger.logErrorWithException(TimerManager.class.getSimpleName(), LogSection.Sync,"PullMessagesTimer", e);
			Logger.logDebug("Error: " + e, LogSection.Sync, "CATimerManager : cancelPullMessagesTimer");
        }
	}

	/**
	 * Takes effect only when the alarm is next scheduled; to apply it to a running alarm, call
	 * startPullContactsTimer with forceRestart true.
	 */
	public void setContactsInterval(long interval) {
		contactsIntervalMs = interval;
	}

	public void setMessagesInterval(long interval) {
		messagesIntervalMs = interval;
	}

	/**
	 * A null context is turned into an exception that the catch below logs, so the caller never
	 * sees it and no timer object is created. When the alarm is already scheduled, only
	 * forceRestart cancels and reschedules it, and that is how a changed contactsIntervalMs
	 * reaches a running alarm. Without forceRestart the call only logs.
	 */
	public void startPullContactsTimer(boolean forceRestart, Context ctx) {
		try {
			if(ctx == null) {
				throw new Exception("Null context while attempting to start the pull contacts alarm");
			}
			if (contactsTimer == null) {
				contactsTimer = new PullContactsTimer();
			}
			if(contactsTimer.alarmScheduled) {
				if (forceRestart) {
					Logger.logDebug(this.getClass().getSimpleName(), LogSection.Sync,
							"Pull Contacts timer is running with interval " + contactsIntervalMs
									+ ".  Restarting with interval " + contactsIntervalMs);
					contactsTimer.cancelAlarm(ctx);
					contactsTimer.scheduleAlarm(ctx, contactsIntervalMs);
				}
				else {
					Logger.logDebug(this.getClass().getSimpleName(), LogSection.Sync,
							"Pull contacts timer is attempting a start, restart is false and its already running with current interval " + contactsIntervalMs);
				}
			}
			else {
				Logger.logDebug(this.getClass().getSimpleName(), LogSection.Sync,
						"Pull Conatcs timer is starting with interval " + contactsIntervalMs);
				contactsTimer.scheduleAlarm(ctx, contactsIntervalMs);
			}

		} catch(Exception e) {
			Logger.logErrorWithException(TimerManager.class.getSimpleName(), LogSection.Sync,"startPullContactsTimer ", e);
        }
	}

	/**
	 * Follows the same flow as startPullContactsTimer, but for the messages timer and
	 * messagesIntervalMs.
	 */
	public void startPullMessagesTimer(boolean forceRestart, Context ctx) {

		try {
			if(ctx == null) {
				throw new Exception("Null context while attempting to start the pull messages alarm");
			}
			if (messagesTimer == null) {
				messagesTimer = new PullMessagesTimer();
			}

			if(messagesTimer.alarmScheduled) {
				if (forceRestart) {
					Logger.logDebug(this.getClass().getSimpleName(), LogSection.Sync,
							"Pull Messages timer is running with interval " + messagesIntervalMs
									+ ".  Restarting with interval " + messagesIntervalMs);
					messagesTimer.cancelAlarm(ctx);
					messagesTimer.scheduleAlarm(ctx, messagesIntervalMs);
				} else {
					Logger.logDebug(this.getClass().getSimpleName(), LogSection.Sync,
							"Pull messages timer is attempting a start, restart is false and its already running with current interval " + messagesIntervalMs);
				}
			}
			else {
				Logger.logDebug(this.getClass().getSimpleName(), LogSection.Sync,
						"Pull Messages timer is starting with interval " + messagesIntervalMs);
				messagesTimer.scheduleAlarm(ctx, messagesIntervalMs);
			}

		} catch(Exception e) {
			Logger.logErrorWithException(TimerManager.class.getSimpleName(), LogSection.Sync,"startPullMessagesTimer", e);
		}
	}

}
