/*
 * Broadcast receiver that drives periodic message refresh. scheduleAlarm stores the interval in
 * TimerManager and sets a repeating wake-up alarm aimed at this class, and cancelAlarm removes
 * that alarm. On each tick, once the launcher is bootstrapped, onReceive first requests the
 * conversation list and then syncs the message list for the same id. alarmScheduled is
 * per-instance and is not persisted.
 */
package com.dravenex.secureline.core.timers.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.cache.util.CacheUtils;
import app.chat.request.ListConversationsRequest;
import app.common.util.AppPreferences;
import app.common.util.ClientUtils;
import app.contacts.model2.LogSection;
import app.data.manager.ConversationManager;
import app.data.manager.LastUpdateTracker;
import app.intents.PendingIntentFactory;
import app.auth.policy.SecurePolicyStateFactory;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;
import app.sync.timers.TimerManager;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.sl2_bb.CTAppExtension;

public class PullMessagesTimer extends BroadcastReceiver {

    private static final String TAG = PullMessagesTimer.class.getSimpleName();

    public boolean alarmScheduled = false;

    public PullMessagesTimer() {
        super();
    }

    public void cancelAlarm(Context context) {
        Logger.logDebug("PullMessagesAlarm", LogSection.Sync, "CancelAlarm: Stopping the Pull Messages Alarm.");
        Intent intent = new Intent(context, PullMessagesTimer.class);
        // Cancellation targets the PendingIntent for this receiver with request code 0, the same
        // component and code used in scheduleAlarm.
        PendingIntent pi = PendingIntentFactory.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        alarmScheduled = false;
    }

    public void scheduleAlarm(Context context, long delayInMillis) {
        Logger.logDebug("PullMessagesAlarm", LogSection.Sync, "SetAlarm:  Starting the Pull Messages Alarm with interval " + delayInMillis);
        TimerManager.getInstance().setMessagesInterval(delayInMillis);

        Intent intent = new Intent(context, PullMessagesTimer.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = PendingIntentFactory.getBroadcast(context, 0, intent, 0);

        // The first tick fires at now plus delayInMillis and then every delayInMillis after that,
        // and RTC_WAKEUP wakes the device if it is asleep.
        am.setRepeating(AlarmManager.RTC_WAKEUP, ClientUtils.getCurrentTimeMillis() + delayInMillis, delayInMillis, pi);
        alarmScheduled = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SecureLauncherActivity.isBootstrapped()) {
            // The debug line is written only when the loaded policy enables logging; the early
            // return happens either way.
            if (SecurePolicyStateFactory.getInstance().loadPolicy().isLoggingEnabled()) {
                Logger.logDebug(TAG, LogSection.Sync, "Launcher not authorized..returning");
            }
            return;
        }

        Logger.logDebug(TAG, LogSection.Sync, "Messages timer initiating refresh messages");

        // This cached value serves as the member id for every request field and for the message
        // sync below.
        long memberid = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

        ListConversationsRequest convRequest = new ListConversationsRequest();
        convRequest.setMemberId(memberid);
        // Deleted conversations and participants are requested as well. The window starts from the
        // member's stored creation time, formatted as a GMT ISO string with milliseconds, and from
        // the last ListConversations update recorded for this member.
        convRequest.setIncludeDeleted(true);
        convRequest.setIncludeParticipants(true);
        convRequest.setFromCreatedTime(CacheUtils.formatGmtIsoMillis(ConversationManager.getInstance().getCreateTime(memberid)));
        convRequest.setFromLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(memberid,
                LastUpdateTracker.ModuleName.ListConversations));
        TaskDispatcher.getInstance().getConversationList(context, convRequest);

        TaskDispatcher.getInstance().syncMessageList(CTAppExtension.getAppContext(), memberid);
    }
}
