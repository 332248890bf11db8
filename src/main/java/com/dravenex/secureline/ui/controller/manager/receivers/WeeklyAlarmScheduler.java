package com.dravenex.secureline.ui.controller.manager.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.intents.PendingIntentFactory;

public class WeeklyAlarmScheduler {
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in an int (maximum about 2.147
     * billion).
     */
    private static final int WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000;

    /**
     * Schedules a weekly alarm.
     * Alarm triggers periodically every 7 days
     */
    public static void scheduleWeeklyAlarm(Context context) {
        // Create the pending intent for the BroadcastReceiver
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The action and request code 1010 must match in all three methods. Cancel and the lookup
        // find the same PendingIntent only through an equal intent and request code.
        intent.setAction("INTENT_ALARM_ACTION");
        // The first alarm fires one week after scheduling, not immediately. RTC does not wake the
        // device. Scheduling again with the same PendingIntent replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntentFactory.getBroadcast(context,
                1010, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Set the alarm to repeat weekly
        alarmManager.setRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + WEEK_MILLIS, // Start time for the first alarm
                WEEK_MILLIS, // Repeat interval
                pendingIntent);
    }

    /**
     * Cancels any running alarms that are scheduled
     */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("INTENT_ALARM_ACTION");
        PendingIntent pendingIntent = PendingIntentFactory.getBroadcast(context, 1010, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Checks if an alarm is already scheduled
     */
    public static boolean isAlarmScheduled(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("INTENT_ALARM_ACTION");
        // FLAG_NO_CREATE yields a PendingIntent only if a matching one already exists, so this
        // checks for the PendingIntent, not for a pending alarm.
        PendingIntent pendingIntent = PendingIntentFactory.getBroadcast(context, 1010, intent, PendingIntent.FLAG_NO_CREATE);
        return (pendingIntent != null);
    }
}
