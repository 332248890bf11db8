/*
 * Builds and posts the app's Android notifications and cancels them again. They cover conversation
 * messages and direct-reply results, the message group summary, missed-call and voicemail
 * summaries, ongoing and incoming calls, SIM call alerts, bulk contact import progress, the
 * active-service notification and FCM pushes. NotificationManager identifies each notification by
 * a tag plus an integer id, so posting the same pair again replaces the earlier one, and
 * cancelling needs the same pair. Most methods are static and take the application context from
 * CTAppExtension. The singleton instance owns a single-thread executor, on which
 * refreshMissedEventsNotification counts calls and voicemails before it posts or cancels the
 * general summary. cancelAllNotifications also clears the ActiveNotifications ids and resets
 * NotificationIdGenerator.
 */
package com.dravenex.secureline.ui.controller.manager.alert;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import app.cache.store.MemberStore;
import app.log.Logger;
import app.data.manager.CallRepository;
import app.intents.PendingIntentFactory;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.executive.service.BulkDeviceContactsImportIntentService;
import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Has no per-instance state besides the executor and lock; every show and cancel method is static.
 */
public class NotificationHelper2 {

    /**
     * Log tag used by execute when it has to replace an executor that is null or no longer
     * running.
     */
    private static final String TAG = "j";
    /**
     * Used as the title of every FCM notification; the title passed to showFcmNotification ends up
     * in the subtext instead.
     */
    private static final String APP_NAME = "Example Messenger";

    private static PowerManager.WakeLock newMessageWakeLock;

    /**
     * Each id is paired with a tag below, and the tag-plus-id pair identifies a notification.
     * CONFERENCE_SUPPORT_NOTIFICATION_ID 1 and the message group summary id 1 under
     * MESSAGES_NOTIFICATION_TAG therefore do not collide. Ids posted without a tag, such as
     * GENERAL and ACTIVE, can only be removed with the tagless cancel(id).
     */
    private static final int GENERAL_NOTIFICATION_ID = 1000;
    public  static final int ACTIVE_NOTIFICATION_ID = 1001;
    public  static final int BULK_IMPORT_NOTIFICATION_ID = 1002;
    public  static final int MISSED_BB_EVENTS_NOTIFICATION_ID = 1003;
    public  static final int SIM_CALL_NOTIFICATION_ID = 1004;
    public  static final int CONFERENCE_SUPPORT_NOTIFICATION_ID = 1;

    private static final String MESSAGES_NOTIFICATION_TAG = "sl2.msgs_notif_tag";
    private static final String MISSED_BB_EVENTS_NOTIFICATION_TAG = "sl2.missed_bb_events_notif_tag";
    private static final String CALLS_NOTIFICATION_TAG = "sl2.calls_notif_tag";
    private static final String CONFERENCE_SUPPORT_NOTIFICATION_TAG = "sl2.conference_support_notif_tag";
    private static final String INCOMING_SIM_CALL_NOTIFICATION_TAG = "sl2.incom_sim_call_notif_tag";
    private static final String FCM_NOTIFICATION_TAG = "sl2.FCM_notif_tag";
    /**
     * Shared by conversation, reply and summary notifications, so Android N and later bundles them
     * under the summary posted by showMessageGroupSummary.
     */
    private static final String GROUP_KEY_MESSAGING = "com.dravenex.sl2.GROUP_KEY_MESSAGING";

    private static NotificationHelper2 instance;

    public final Object lock = new Object();

    /**
     * A single thread, so submitted tasks run one at a time in submission order; execute recreates
     * it if it has been shut down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private NotificationHelper2() {
    }

    /**
     * Shows a bulk contacts import notification.
     *
     * @param context      the current context.
     * @param progressPct  0-100.
     * @param indeterminate flag if we want to use the 'prepare' description instead of a progress percent.
     * @param isActivityForeground if true, a tinted notification will be shown, otherwise a normal one.
     */
    public static void showBulkImportNotification(Context context, int progressPct, boolean indeterminate, boolean isActivityForeground) {

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = createBulkImportNotification(context, progressPct, indeterminate, isActivityForeground);

        // The fixed id makes each progress update replace the previous bar rather than stack a new
        // notification.
        notificationManager.notify(
                BULK_IMPORT_NOTIFICATION_ID,
                notification);
    }


    public static void showMissedBbEventsNotification(Context context, int missedMessages, int missedCalls) {

        Intent notificationIntent = new Intent(context, Launcher.class);

        // NEW_TASK is required because the context may not be an activity, and an activity started
        // from a non-activity context needs it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntentFactory.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getInstance().getUnreadMessagesChannelId(context));

        // Besides the channel, sound and vibration defaults are requested, and setNumber shows the
        // combined count; for example, 2 messages and 3 calls give 5.
        builder
                .setSmallIcon(getNotificationLogoWhite())
                .setColor(ContextCompat.getColor(context, R.color.notificationNameColor))
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(context.getText(R.string.notificationAppName))
                .setContentText(getMissedEventsText(context, missedMessages, missedCalls))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setNumber(missedMessages + missedCalls)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(false)
                .setShowWhen(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same tag and id must be passed to cancelMissedBbEventsNotification to remove it.
        notificationManager.notify(MISSED_BB_EVENTS_NOTIFICATION_TAG, MISSED_BB_EVENTS_NOTIFICATION_ID, builder.build());
    }

    /**
     * Recomputes the general missed-calls and voicemail summary from per-member CallRepository
     * counts for every member in MemberStore. It then posts or cancels that summary on the
     * helper's executor.
     */
    public static void refreshMissedEventsNotification() {
        final Context context = CTAppExtension.getAppContext();

        // Runs on the single-thread executor, so the repository is not read on the caller's thread
        // and consecutive refreshes never interleave.
        getInstance().execute(new Runnable() {

            @Override
            public void run() {
                int totalVoiceMails = 0;
                int totalMissedCalls = 0;
                // Zero means no member has been picked yet, so the loop keeps the first member
                // with voicemails and the first with missed calls; a member whose id is 0 can
                // never be picked.
                long singleMemberId = 0;
                long singleMissedCallsMemberId = 0;
                List<Long> memberIds = MemberStore.getInstance().getAllMemberIds();
                for (long memberId : memberIds) {
                    int memberVoiceMails = CallRepository.getInstance().countVoicemails(memberId);
                    int memberMissedCalls = CallRepository.getInstance().countCalls(memberId);
                    // Example: member A with 0 voicemails and 2 calls, then member B with 1
                    // voicemail and 0 calls, gives singleMissedCallsMemberId A, singleMemberId B,
                    // totalVoiceMails 1 and totalMissedCalls 2.
                    if (memberVoiceMails != 0 || memberMissedCalls != 0) {
                        if (singleMissedCallsMemberId == 0 && memberMissedCalls > 0) {
                            singleMissedCallsMemberId = memberId;
                        }
                        if (singleMemberId == 0 && memberVoiceMails > 0) {
                            singleMemberId = memberId;
                        }
                    }
                    totalVoiceMails += memberVoiceMails;
                    totalMissedCalls += memberMissedCalls;
                }

                // GENERAL_NOTIFICATION_ID is the untagged id that showNewMessagesNotification
                // posts under, so this removes the previous summary once both totals are zero.
                if (totalVoiceMails == 0 && totalMissedCalls == 0) {
                    NotificationHelper2.cancelNotification(context, NotificationHelper2.GENERAL_NOTIFICATION_ID);
                } else {
                    String missedCallsNotification = "";
                    String voiceMailNotification;
                    Intent screenIntent;

                    // With missed calls, this part takes the counterless voicemail string and
                    // targets the calls tab for the first member with missed calls. Otherwise both
                    // the text part and the target start empty.
                    if (totalMissedCalls != 0) {
                        voiceMailNotification = context.getResources().getString(R.string.unlistenedVoiceMailNotificationTextWithoutCounter);
                        screenIntent = ScreenIntents.mainScreenIntent(CTAppExtension.getAppContext(), MainScreenTabHolderActivity.TabPosition.CT_CALLS, singleMissedCallsMemberId);
                    } else {
                        screenIntent = null;
                        voiceMailNotification = "";
                    }
                    // When voicemails exist, the quantity string is counted by totalVoiceMails,
                    // and the target is replaced by the recent-call screen for the first member
                    // with voicemails. This branch therefore overrides the calls-tab target.
                    if (totalVoiceMails != 0) {
                        missedCallsNotification = context.getResources().getQuantityString(R.plurals.missedCallsNotificationText, totalVoiceMails, totalVoiceMails);
                        screenIntent = ScreenIntents.recentCallIntent(context, singleMemberId);
                    }

                    // trim removes the joining space when one part is empty; for example, "" + " "
                    // + "X" becomes "X".
                    final String notificationText = (missedCallsNotification + " " + voiceMailNotification).trim();

                    if (screenIntent != null) {
                        // The notification number is the sum of both totals; for example, 2 calls
                        // and 1 voicemail show 3.
                        NotificationHelper2.showNewMessagesNotification(context, totalMissedCalls + totalVoiceMails, notificationText, screenIntent);
                    }
                }
            }
        });
    }

    /**
     * Posts one conversation's notification under MESSAGES_NOTIFICATION_TAG with requestCode as
     * id, so calling again with the same requestCode replaces it. The same code is also used as
     * the request code for the reply, mark-as-read and dismiss broadcasts.
     */
    static void showMessageNotification(ActiveNotifications.NotificationData data, int requestCode) {

        final PendingIntent pendingIntent = createPendingIntent(data.openIntent);
        final Context context = CTAppExtension.getAppContext();

        // Public version shown on a secure lock screen in place of the private one: just the
        // conversation name and unread count, no message text.
        final NotificationCompat.Builder publicNotificationBuilder = new NotificationCompat.Builder(context, NotificationChannels.getInstance().getUnreadMessagesChannelId(context));
        publicNotificationBuilder
                .setSmallIcon(getNotificationLogoWhite())
                .setColor(ContextCompat.getColor(context, R.color.notificationNameColor))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentTitle(data.name)
                .setContentText(context.getResources().getQuantityString(R.plurals.unreadMessagesNotificationText, data.unreadMessagesCount, data.unreadMessagesCount))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(false)
                .setShowWhen(true);

        // Full version: the short body as text, the full body in the expanded BigTextStyle, and
        // the unread count as subtext and badge number.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getInstance().getUnreadMessagesChannelId(context));
        builder
                .setSmallIcon(getNotificationLogoWhite())
                .setColor(ContextCompat.getColor(context, R.color.notificationNameColor))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentTitle(data.name)
                .setContentText(data.lastMessageBodyShort)
                .setSubText(context.getResources().getQuantityString(R.plurals.unreadMessagesNotificationText, data.unreadMessagesCount, data.unreadMessagesCount))
                .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(data.lastMessageBodyFull))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setNumber(data.unreadMessagesCount)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(false)
                .setShowWhen(true)
                .setPublicVersion(publicNotificationBuilder.build());


        //Setting the contact avatar
        final Bitmap contactAvatar = AvatarManager.getInstance().generateConversationAvatar(context, data.conversationId, data.conversationType);
        // If no avatar can be generated, the notification has no large icon.
        if (contactAvatar != null) {
            builder.setLargeIcon(contactAvatar);
        }

        // Grouping and inline reply are added only on Android N and later, where bundled
        // notifications and RemoteInput replies are shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup(GROUP_KEY_MESSAGING);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The typed reply is delivered under this result key to the receiver of
            // instantReplyIntent, which must read the same key.
            final RemoteInput remoteInput = new RemoteInput.Builder("com.dravenex.sl2.TEXT_FROM_REPLY_ACTION_KEY")
                    .setLabel(CTAppExtension.getAppContext().getResources().getString(R.string.reply))
                    .build();

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so the reply carries this conversation's current data.
            final PendingIntent quickReplyIntent = PendingIntentFactory.getBroadcast(
                    CTAppExtension.getAppContext(),
                    requestCode,
                    data.instantReplyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationCompat.Action quickReplyAction = new NotificationCompat.Action.Builder(R.drawable.quick_response, CTAppExtension.getAppContext().getResources().getString(R.string.reply), quickReplyIntent)
                    .addRemoteInput(remoteInput)
                    .setAllowGeneratedReplies(false)
                    .build();

            builder.addAction(quickReplyAction);
        }

        // Same request code and flag as the reply action, so the mark-as-read broadcast also
        // carries the latest data for this conversation.
        final PendingIntent markAsReadIntent = PendingIntentFactory.getBroadcast(
                context,
                requestCode,
                data.markAsReadIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.chat_msg_status_read, CTAppExtension.getAppContext().getResources().getString(R.string.markAsRead), markAsReadIntent);

        // Fires dismissedIntent when the user swipes the notification away.
        builder.setDeleteIntent(PendingIntentFactory.getBroadcast(
                context,
                requestCode,
                data.dismissedIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        // An extra beep plays through BeepPlayer only when both flags are set, with vibration
        // following the user's setting; the builder's sound and vibration defaults apply
        // separately.
        if (data.shouldAlert && data.createSound) {
            final boolean withVibration = UserSettings.getVibrationNotificationEnabled(CTAppExtension.getAppContext());
            BeepPlayer.getInstance(context).playBeep(true, withVibration);
        }


        final NotificationManager notificationManager =
                (NotificationManager) CTAppExtension.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(MESSAGES_NOTIFICATION_TAG, requestCode, builder.build());
    }

    @TargetApi(24)
    static void showRepliedToNotification(ActiveNotifications.DirectReplyData data, int requestCode) {

        final PendingIntent pendingIntent = createPendingIntent(data.intent);
        final Context context = CTAppExtension.getAppContext();

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getInstance().getUnreadMessagesChannelId(context));

        final String searchReplyTitle;
        // Picks one of four titles: success or failure, each with or without the sender's name,
        // depending on whether senderName is null.
        if(null != data.senderName) {
            searchReplyTitle = data.successfulReplied
                    ? context.getResources().getString(R.string.repliedTo, data.senderName)
                    : context.getResources().getString(R.string.repliedToFailure, data.senderName);
        } else {
            searchReplyTitle = data.successfulReplied
                    ? context.getResources().getString(R.string.repliedToWithoutName)
                    : context.getResources().getString(R.string.repliedToFailureWithoutName);
        }
        // No sound or vibration defaults, and only-alert-once, so replacing the message
        // notification does not alert again; it stays in the messaging group.
        builder
                .setSmallIcon(getNotificationLogoWhite())
                .setColor(ContextCompat.getColor(context, R.color.notificationNameColor))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentTitle(searchReplyTitle)
                .setContentText(data.replyMessage)
                .setPriority(Notification.PRIORITY_HIGH)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setGroup(GROUP_KEY_MESSAGING)
                .setShowWhen(false);

        final NotificationManager notificationManager =
                (NotificationManager) CTAppExtension.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(MESSAGES_NOTIFICATION_TAG, requestCode, builder.build());
    }

    @TargetApi(24)
    static void showMessageGroupSummary() {

        final Context context = CTAppExtension.getAppContext();

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getInstance().getUnreadMessagesChannelId(context));

        builder
                .setSmallIcon(getNotificationLogoWhite())
                .setColor(ContextCompat.getColor(context, R.color.notificationNameColor))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(context.getText(R.string.notificationAppName))
                .setPriority(Notification.PRIORITY_HIGH)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setOnlyAlertOnce(true)
                .setGroup(GROUP_KEY_MESSAGING)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setShowWhen(true);

        final NotificationManager notificationManager =
                (NotificationManager) CTAppExtension.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(MESSAGES_NOTIFICATION_TAG, 1, builder.build());
    }

    /**
     * Reposts the ongoing active notification with the given enabled state, but only while the
     * voice facade reports active, then refreshes the badge count.
     */
    public static void updateActiveNotification(Context context, boolean isSl2Enabled) {

        if(ManagerHub.getInstance().getVoiceFacade().isActive()) {

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            final Notification notification = createActiveNotification(context, isSl2Enabled);
            notificationManager.notify(ACTIVE_NOTIFICATION_ID, notification);
            BadgeManager.refreshBadgeCount();
        }
    }

    @Deprecated
    private static void pulseNewMessageWakeLock(Context context) {
        synchronized (getInstance().lock) {
            int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            newMessageWakeLock = pm.newWakeLock(flags, "NewMessageIndication");
            newMessageWakeLock.acquire();
            newMessageWakeLock.release();
            newMessageWakeLock = null;
        }
    }

    /**
     * Builds, without posting, the ongoing progress notification for the bulk contact import;
     * showBulkImportNotification posts it.
     */
    public static Notification createBulkImportNotification(Context context, int progressPct, boolean indeterminate, boolean isActivityForeground) {

        NotificationCompat.Builder builder;
        // Channels exist from Android O; older versions use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, NotificationChannels.getInstance().getBulkImportChannelId(context));
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setContentTitle(context.getString(R.string.bulkImportNotification))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .setOngoing(true)
                .setShowWhen(false);

        // Example: indeterminate false with progressPct 40 gives the percent text for 40 and a bar
        // at 40 of 100. With indeterminate true, progressPct is ignored and the prepare text shows
        // with a moving bar.
        if (indeterminate) {
            builder.setContentText(context.getString(R.string.bulkImportNotificationPrepare));
        } else {
            builder.setContentText(context.getString(R.string.bulkImportNotificationPct, progressPct));
        }

        if (indeterminate) {
            builder.setProgress(100, 0, true);
        } else {
            builder.setProgress(100, progressPct, false);
        }

        // The branches differ only in the tint; both use the system upload icon.
        if (isActivityForeground) {
            builder.setColor(ContextCompat.getColor(context, R.color.notificationNameColor));
            builder.setSmallIcon(android.R.drawable.stat_sys_upload);
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_upload);
        }

        // add cancel button
        PendingIntent cancelPendingIntent =
                PendingIntentFactory.getBroadcast(context, 0, BulkDeviceContactsImportIntentService.createImportIntent(context), 0);

        builder.addAction(0, context.getString(R.string.cancel), cancelPendingIntent);

        return builder.build();
    }

    /**
     * Chooses the text by which counts are positive; for example, 0 messages and 2 calls give
     * newCallsBbNotif. Zero or negative counts count as none.
     */
    private static String getMissedEventsText(Context context, int missedMessages, int missedCalls) {

        if (missedMessages > 0 && missedCalls > 0) {
            return context.getString(R.string.newMessagesAndCallsBbNotif);
        } else if (missedMessages > 0) {
            return context.getString(R.string.newMessagesBbNotif);
        } else if (missedCalls > 0) {
            return context.getString(R.string.newCallsBbNotif);
        } else {
            // fallback when there are no missed events
            return context.getString(R.string.newCallsBbNotif);
        }
    }

    /**
     * Builds the ongoing, non-dismissable notification that opens Launcher on tap; isActiveSl2
     * only switches between the enabled and disabled tint.
     */
    public static Notification createActiveNotification(Context context, boolean isActiveSl2) {

        //creating the intent if the user will decide to press on the notification
        Intent notificationIntent = new Intent(context, Launcher.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntentFactory.getActivity(context, 0, notificationIntent, 0);

        Notification.Builder builder;
        // The voice service channel is used from Android O; older versions build without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, NotificationChannels.getInstance().getVoiceServiceChannelId(context));
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setContentTitle(context.getText(R.string.notificationAppName))
                .setContentText(context.getText(R.string.sl2isActiveNotification))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .setOngoing(true)
                .setShowWhen(false)
                .setContentIntent(pendingIntent);


        if (isActiveSl2) {
            builder.setColor(ContextCompat.getColor(context, R.color.notificationNameColor));
            builder.setSmallIcon(getNotificationLogoWhite());
        } else {
            builder.setSmallIcon(getNotificationLogoWhite());
            builder.setColor(ContextCompat.getColor(context, R.color.notificationDisabledNameColor));
        }

        return builder.build();
    }

    /**
     * Uses the same tag and id as showSimIncomingCallNotification.
     */
    public static void cancelSimIncomingCallNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(INCOMING_SIM_CALL_NOTIFICATION_TAG, SIM_CALL_NOTIFICATION_ID);
    }

    public static void cancelMissedBbEventsNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MISSED_BB_EVENTS_NOTIFICATION_TAG, MISSED_BB_EVENTS_NOTIFICATION_ID);
    }

    /**
     * The tagless cancel matches the tagless notify in updateActiveNotification.
     */
    public static void cancelActiveNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ACTIVE_NOTIFICATION_ID);
    }

    /**
     * Once everything is cleared, the stored ids and the id counter are reset so new ids restart
     * from the generator's initial value without meeting a live notification.
     */
    public static void cancelAllNotifications(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        ActiveNotifications.getInstance().clearNotificationIds();
        NotificationIdGenerator.getInstance().reset();
    }

    static void cancelCallsNotification(Context context, int requestCode) {
        cancelNotificationWithTag(context, CALLS_NOTIFICATION_TAG, requestCode);
    }

    static void cancelMessagesNotification(Context context, int requestCode) {
        cancelNotificationWithTag(context, MESSAGES_NOTIFICATION_TAG, requestCode);
    }

    /**
     * Id 1 matches the fixed id in showMessageGroupSummary.
     */
    @TargetApi(24)
    static void cancelMessageGroupSummary(Context context) {
        cancelNotificationWithTag(context, MESSAGES_NOTIFICATION_TAG, 1);
    }

    /**
     * Removes only a notification posted without a tag, because NotificationManager matches tag
     * and id together.
     */
    public static void cancelNotification(Context context, int notificationId) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void cancelNotificationWithTag(Context context, String tag, int notificationId) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, notificationId);
    }

    /**
     * Posting with the same replaceId replaces an earlier FCM notification; a tap opens
     * notificationIntent through a fresh PendingIntent.
     */
    public static void showFcmNotification(Context context, String body, String title, int replaceId, Intent notificationIntent) {

        PendingIntent pendingIntent = createPendingIntent(notificationIntent);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NotificationChannels.getInstance().getFcmChannelId(context))
                        .setContentTitle(APP_NAME)
                        .setContentText(body)
                        .setSubText(title)
                        .setSmallIcon(getNotificationLogoWhite())
                        .setContentIntent(pendingIntent);


        final NotificationManager notificationManager =
                (NotificationManager) CTAppExtension.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(FCM_NOTIFICATION_TAG, replaceId, mBuilder.build());
    }

    /**
     * Posts the untagged general summary for refreshMissedEventsNotification on the missed-calls
     * channel. While the user has banners disabled, nothing is posted and any existing summary
     * stays as it is.
     */
    private static void showNewMessagesNotification(Context context, int missedCount, String notificationText, Intent notificationIntent) {

        final boolean notificationBannerEnabled = UserSettings.getNotificationBannerEnabled(context);
        if (!notificationBannerEnabled) {
            return;
        }

        PendingIntent pendingIntent = createPendingIntent(notificationIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getInstance().getMissedCallsChannelId(context));
        builder.setSmallIcon(getNotificationLogoWhite())
                .setColor(ContextCompat.getColor(context, R.color.notificationNameColor))
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentTitle(context.getText(R.string.notificationAppName))
                .setContentText(notificationText)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setNumber(missedCount)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(false)
                .setShowWhen(false);

        NotificationManager notificationManager =
                (NotificationManager) CTAppExtension.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(GENERAL_NOTIFICATION_ID, builder.build());
    }

    /**
     * Fills up to three action slots of the custom call layout from configs keyed by
     * getProgress(). Slots 1 and 2 get icon, text, color and click intent; slot 3 gets only text
     * and click intent. Other keys are ignored, and a later config for the same slot overwrites an
     * earlier one.
     */
    private static void populateCallActions(RemoteViews remoteView, List<NotificationConfig> notificationConfigs) {
        Context context = CTAppExtension.getAppContext();
        boolean isAction1Added = false;
        boolean isAction3Added = false;

        // action keys: 1 = first, 2 = second, 3 = third action slot of the call layout
        for (NotificationConfig notificationConfig : notificationConfigs) {
            switch (notificationConfig.getProgress()) {
                case 1:
                    // The icon is decoded only when visible; a hidden icon becomes INVISIBLE, so
                    // the text keeps its position.
                    if (notificationConfig.isVisible()) {
                        remoteView.setImageViewBitmap(R.id.callNotificationAction1Icon, BitmapFactory.decodeResource(context.getResources(), notificationConfig.getIcon()));
                    }
                    remoteView.setViewVisibility(R.id.callNotificationAction1Icon, notificationConfig.isVisible() ? View.VISIBLE : View.INVISIBLE);
                    remoteView.setTextViewText(R.id.callNotificationAction1Text, context.getResources().getString(notificationConfig.getTitle()));
                    remoteView.setTextColor(R.id.callNotificationAction1Text, ContextCompat.getColor(context, notificationConfig.getColor()));
                    remoteView.setOnClickPendingIntent(R.id.callNotificationAction1Container, notificationConfig.getContentIntent());
                    isAction1Added = true;
                    break;
                case 2:
                    if (notificationConfig.isVisible()) {
                        remoteView.setImageViewBitmap(R.id.callNotificationAction2Icon, BitmapFactory.decodeResource(context.getResources(), notificationConfig.getIcon()));
                    }
                    remoteView.setViewVisibility(R.id.callNotificationAction2Icon, notificationConfig.isVisible() ? View.VISIBLE : View.INVISIBLE);
                    remoteView.setTextViewText(R.id.callNotificationAction2Text, context.getResources().getString(notificationConfig.getTitle()));
                    remoteView.setTextColor(R.id.callNotificationAction2Text, ContextCompat.getColor(context, notificationConfig.getColor()));
                    remoteView.setOnClickPendingIntent(R.id.callNotificationAction2Container, notificationConfig.getContentIntent());
                    break;
                case 3:
                    remoteView.setTextViewText(R.id.callNotificationAction3Text, context.getResources().getString(notificationConfig.getTitle()));
                    remoteView.setOnClickPendingIntent(R.id.callNotificationAction3Container, notificationConfig.getContentIntent());
                    isAction3Added = true;
                    break;
            }
        }
        // A missing slot 1 is INVISIBLE and keeps its space, while a missing slot 3 is GONE and
        // collapses; slot 2's container keeps the visibility set by the layout.
        remoteView.setViewVisibility(R.id.callNotificationAction1Container, isAction1Added ? View.VISIBLE : View.INVISIBLE);
        remoteView.setViewVisibility(R.id.callNotificationAction3Container, isAction3Added ? View.VISIBLE : View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static void addCallActions(Context context, NotificationCompat.Builder builder, List<NotificationConfig> notificationConfigs) {
        for (NotificationConfig notificationConfig : notificationConfigs) {
            builder.addAction(notificationConfig.getIcon(), context.getResources().getString(notificationConfig.getTitle()), notificationConfig.getContentIntent());

        }
    }

    /**
     * Created lazily on first call; the instance carries the executor used by
     * refreshMissedEventsNotification.
     */
    public static NotificationHelper2 getInstance() {
        if (instance == null) {
            instance = new NotificationHelper2();
        }
        return instance;
    }

    /**
     * Uses the current time in milliseconds, truncated to int and possibly negative, as the
     * request code. PendingIntents made at different moments therefore stay separate, and
     * FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras. Two calls in the same
     * millisecond share a code.
     */
    private static PendingIntent createPendingIntent(Intent notificationIntent) {
        int requestCode = (int) System.currentTimeMillis();
        return PendingIntentFactory.getActivity(
                CTAppExtension.getAppContext(),
                requestCode,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Posts or updates the ongoing call notification under CALLS_NOTIFICATION_TAG and the caller's
     * notificationId, with a custom expanded layout, a running timer and the action slots.
     */
    static void showOngoingCallNotification(Context context,
                                                  String callName,
                                                  String formattedCallDuration,
                                                  boolean isSecureCall,
                                                  int callState,
                                                  int notificationId,
                                                  long baseTimestamp,
                                                  PendingIntent pendingIntent,
                                                  List<NotificationConfig> notificationConfigs) {

        final String ticker = callName + ": " + formattedCallDuration;

        // Secure and standard calls use different layouts, which are filled through the same view
        // ids.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                isSecureCall ? R.layout.call_notification_secure : R.layout.call_notification_standard);

        //Name
        remoteView.setTextViewText(R.id.callNotificationCallName, callName);
        //State
        remoteView.setTextViewText(R.id.callNotificationStatus, formattedCallDuration);

        final Notification notification;

        // The chronometer shows elapsedRealtime minus its base, so this makes it start at
        // baseTimestamp milliseconds; for example, 65000 shows 01:05 and keeps counting.
        final long baseElapsedTime = SystemClock.elapsedRealtime() - baseTimestamp;
        remoteView.setChronometer(R.id.callNotificationTimer, baseElapsedTime, null, true);

        Notification.Builder builder;
        // Android O and later need the calls channel. Older versions use the compat builder with
        // high priority and the ticker also as content info.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, NotificationChannels.getInstance().getCallsChannelId(context));

            builder.setOngoing(true)
                    .setContentTitle(callName)
                    .setTicker(ticker)
                    .setCustomBigContentView(remoteView)
                    .setSmallIcon(getNotificationLogo());

            notification = builder.build();
        } else {
            NotificationCompat.Builder legacyBuilder = new NotificationCompat.Builder(context);
            legacyBuilder
                    .setOngoing(true)
                    .setContentTitle(callName)
                    .setTicker(ticker)
                    .setContentInfo(ticker)
                    .setSmallIcon(getNotificationLogo())
                    .setCustomBigContentView(remoteView)
                    .setPriority(Notification.PRIORITY_HIGH);

            notification = legacyBuilder.build();
        }

        // Fills the action slots on the same RemoteViews object that was handed to the builder.
        populateCallActions(remoteView, notificationConfigs);

        // Assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone; the tap
        // intent is set directly on the built notification.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.contentIntent = pendingIntent;

        final NotificationManager notificationManager = (NotificationManager) CTAppExtension.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(CALLS_NOTIFICATION_TAG, notificationId, notification);
    }

    /**
     * Shows a conference notification for conference participants who use old app versions.
     * @param context current context.
     * @param conferenceTapIntent the intent which will be triggered after a tap on the notification.
     */
    public static void showConferenceSupportNotification(Context context, @NonNull PendingIntent conferenceTapIntent) {
        String notificationText = context.getString(R.string.conferenceInviteOldAppVersion);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getInstance().getIncomingCallsChannelId(context));
        builder.setSmallIcon(getNotificationLogoWhite())
                .setColor(ContextCompat.getColor(context, R.color.notificationNameColor))
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notificationText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentIntent(conferenceTapIntent)
                .setOnlyAlertOnce(false)
                .setAutoCancel(true)
                .setShowWhen(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed tag and id, so a new invite replaces the previous one; auto-cancel removes it once
        // tapped.
        notificationManager.notify(CONFERENCE_SUPPORT_NOTIFICATION_TAG, CONFERENCE_SUPPORT_NOTIFICATION_ID, builder.build());
    }

    /**
     * Shows the incoming call with a full-screen intent, tinted blue for secure and green for
     * standard calls, with one action per config.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public static void showIncomingCallNotification(Context context, String callName, String callState, boolean isSecureCall,
                                                          int notificationId, PendingIntent pendingIntent, List<NotificationConfig> notificationConfigs) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getInstance().getIncomingCallsChannelId(context))
                .setSmallIcon(getNotificationLogo())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(callName + ": " + callState)
                .setColor(ContextCompat.getColor(context, isSecureCall ? R.color.mainBlueColor : R.color.mainGreenColor))
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setFullScreenIntent(pendingIntent, true);

        // Actions are added before build, so they are part of the posted notification.
        addCallActions(context, builder, notificationConfigs);

        final NotificationManager notificationManager = (NotificationManager) CTAppExtension.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(CALLS_NOTIFICATION_TAG, notificationId, builder.build());

    }

    /**
     * Shows an incoming SIM call with a full-screen intent to the incoming SIM call screen. The
     * fixed tag and id keep at most one such notification, which cancelSimIncomingCallNotification
     * removes.
     */
    public static void showSimIncomingCallNotification(Context context, String phoneNumber) {
        Intent intent = ScreenIntents.incomingSimCallIntent(context, phoneNumber);
        PendingIntent pendingIntent = createPendingIntent(intent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getInstance().getMissedCallsChannelId(context))
                .setColor(ContextCompat.getColor(context, R.color.notificationNameColor))
                .setSmallIcon(getNotificationLogoWhite())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.simIncomingCallNotificationBody, phoneNumber))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setFullScreenIntent(pendingIntent, true);

        final NotificationManager notificationManager = (NotificationManager) CTAppExtension.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(INCOMING_SIM_CALL_NOTIFICATION_TAG, SIM_CALL_NOTIFICATION_ID, builder.build());
    }

    /**
     * Runs the task on the single-thread executor, first replacing it if it is null, shut down or
     * terminated, since a shut-down executor rejects new tasks.
     */
    public void execute(@NonNull Runnable runnable) {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            Logger.warn(TAG, "Executor is NULL or terminated");
            executor = Executors.newSingleThreadExecutor();
            executor.execute(runnable);
        } else {
            executor.execute(runnable);
        }
    }

    /**
     * Logo for the call notifications; all other notifications use getNotificationLogoWhite.
     */
    private static int getNotificationLogo() {
        return R.drawable.notification_logo_bb_transparent;
    }

    private static int getNotificationLogoWhite() {
        return R.drawable.notification_logo_white_bb_transparent;
    }

}
