package com.dravenex.secureline.ui.controller.manager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

/**
 * Receives the weekly INTENT_ALARM_ACTION alarm set by WeeklyAlarmScheduler. The files name no
 * work for it, so it only records that the alarm fired.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("INTENT_ALARM_ACTION".equals(intent.getAction())) {
            Logger.debug("AlarmReceiver", "weekly alarm fired");
        }
    }
}
