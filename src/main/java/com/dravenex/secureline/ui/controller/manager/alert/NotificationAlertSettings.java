/*
 * Serializable description of a prompt asking the user to enable or adjust notifications: a
 * channel, a target importance and a mode, turned into a localized message by getAlertMessage.
 */
package com.dravenex.secureline.ui.controller.manager.alert;

import android.app.NotificationManager;
import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.dravenex.sl2_bb.R;

import java.io.Serializable;

public class NotificationAlertSettings implements Serializable {

    public static final int MODE_ENABLE = 0;
    public static final int MODE_CHANGE = 1;
    public static final int MODE_ENABLE_ALL = 2;
    /**
     * Two hours, which is 7,200,000 ms.
     */
    public static final long SNOOZE_MS = DateUtils.HOUR_IN_MILLIS * 2;

    /**
     * Public fields set by whoever creates the prompt; channelName is passed to
     * NotificationChannels.getChannelName for display.
     */
    public String channelName;
    public int importance;
    public int mode;

    /**
     * Maps a NotificationManager importance to its label; IMPORTANCE_NONE and any unknown value
     * both get the default label.
     */
    private String importanceLabel(Context context, int importance) {
        switch (importance) {
            case NotificationManager.IMPORTANCE_NONE:
                return context.getString(R.string.notificationImportanceDefault);
            case NotificationManager.IMPORTANCE_MIN:
                return context.getString(R.string.notificationImportanceMin);
            case NotificationManager.IMPORTANCE_LOW:
                return context.getString(R.string.notificationImportanceLow);
            case NotificationManager.IMPORTANCE_DEFAULT:
                return context.getString(R.string.notificationImportanceDefault);
            case NotificationManager.IMPORTANCE_HIGH:
                return context.getString(R.string.notificationImportanceHigh);
        }
        return context.getString(R.string.notificationImportanceDefault);
    }

    @NonNull
    public String getAlertMessage(Context context) {
        // MODE_ENABLE_ALL needs no channel; any mode outside the three constants falls back to the
        // change-importance message.
        switch (this.mode) {
            case MODE_ENABLE:
                return context.getString(R.string.enableNotificationAlert, NotificationChannels.getChannelName(context, this.channelName));
            case MODE_CHANGE:
                return context.getString(R.string.changeImportanceNotificationAlert, NotificationChannels.getChannelName(context, this.channelName), importanceLabel(context, this.importance));
            case MODE_ENABLE_ALL:
                return context.getString(R.string.enableAllNotificationsAlert);
        }
        return context.getString(R.string.changeImportanceNotificationAlert, NotificationChannels.getChannelName(context, this.channelName), importanceLabel(context, this.importance));
    }
}
