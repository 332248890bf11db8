/*
 * Gives callers one shared, stateless instance whose cancel, launch and show methods pass straight
 * to NotificationHelper2's static methods.
 */
package com.dravenex.secureline.ui.controller.manager.alert;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Singleton that forwards every call to NotificationHelper2.
 */
public class NotificationHelper {

    private static volatile NotificationHelper instance;

    /**
     * Double-checked locking: the volatile field is read once into a local on the fast path, then
     * rechecked under the class lock so only one instance is made.
     */
    public static NotificationHelper getInstance() {
        NotificationHelper start = instance;
        if (start == null) {
            synchronized (NotificationHelper.class) {
                start = instance;
                if (start == null) {
                    instance = start = new NotificationHelper();
                }
            }
        }
        return start;
    }

    public void cancel(Context context, int notifId) {
        NotificationHelper2.cancelCallsNotification(context, notifId);
    }

    public void launch(@NonNull Context context, @NonNull PendingIntent contentIntent) {
        NotificationHelper2.showConferenceSupportNotification(context, contentIntent);
    }

    public void show(Context context, String displayName, String formattedPhoneNumber, boolean isIncoming, int callId, long createdTime, PendingIntent contentIntent, List<NotificationConfig> actions) {
        // callId is passed for two separate parameters of showOngoingCallNotification.
        NotificationHelper2.showOngoingCallNotification(context, displayName, formattedPhoneNumber, isIncoming, callId, callId, createdTime, contentIntent, actions);
    }
}
