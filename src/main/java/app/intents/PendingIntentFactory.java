/*
 * Exposes each android.app.PendingIntent factory as a static method with the same arguments and
 * returns the platform result unchanged, so callers can get activity, broadcast and service
 * pending intents through one class.
 */
package app.intents;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Static wrappers around the {@link PendingIntent} factory methods.
 */
public class PendingIntentFactory {


	static public PendingIntent getActivities(Context context,
			int requestCode, Intent[] intents, int flags) {
		return PendingIntent.getActivities(context, requestCode, intents, flags);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static public PendingIntent getActivitiesWithOptions(Context context, int requestCode, Intent[] intents, int flags, Bundle options) {
		return PendingIntent.getActivities(context, requestCode, intents, flags, options);
	}

	static public PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
		return PendingIntent.getActivity(context, requestCode, intent, flags);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static public PendingIntent getActivityWithOptions(Context context, int requestCode, Intent intent, int flags, Bundle options) {
		return PendingIntent.getActivity(context, requestCode, intent, flags, options);
	}

	static public PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
		return PendingIntent.getBroadcast(context, requestCode, intent, flags);
	}

	/**
	 * PendingIntent.getForegroundService exists only from API 26 (Android O). Calling this on an
	 * older device fails at run time, so guard the call with an SDK check.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	static public PendingIntent getForegroundService(Context context, int requestCode, Intent intent,
													 int flags) {
		return PendingIntent.getForegroundService(context, requestCode, intent, flags);
	}

	static public PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
		return PendingIntent.getService(context, requestCode, intent, flags);
	}
}
