/*
 * Tracks one notification id per conversation and posts, refreshes or cancels conversation
 * notifications through NotificationHelper2. A conversation id maps to a notification id in a
 * shared, synchronized map; this map decides whether a conversation counts as tracked and when the
 * group summary is shown or removed. Public async methods hand work to NotificationHelper2's
 * executor, which then runs the @WorkerThread methods. Those methods query ConversationManager for
 * NotificationData rows, fill in intents and preview text, assign an id, and post. The enabled
 * flag is read from user settings when the singleton is built and can be changed later with
 * setEnabled.
 */
package com.dravenex.secureline.ui.controller.manager.alert;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.data.manager.ConversationManager;
import app.data.schema.DatabaseSchema;
import app.calllog.data.BaseDao;
import app.contacts.model2.MessageType;
import app.settings.cache.ConfigCache;
import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.receivers.MessagingNotificationBroadcastReceiver;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeping track of notification ids for each conversation.
 */
@SuppressWarnings("CodeBlock2Expr")
public class ActiveNotifications {

    /**
     * Published through double-checked locking in getInstance; volatile ensures other threads see
     * a fully constructed instance.
     */
    volatile private static ActiveNotifications instance = null;
    /**
     * Banner switch. When false, updateNotification, refreshAllNotifications and
     * clearForConversation return without posting anything.
     */
    private boolean enabled;
    /**
     * Maps conversation id to notification id, in ascending conversation id order. Every access
     * goes through synchronized methods on this instance, and the map's size is what decides
     * whether the group summary is shown.
     */
    private TreeMap<Long, Integer> notificationIds = new TreeMap<>(new Comparator<Long>() {
        @Override
        public int compare(Long o1, Long o2) {
            return o1.compareTo(o2);
        }
    });

    /**
     * Define the various parameters required for conversation notifications
     */
    @SuppressWarnings("WeakerAccess")
    public static class NotificationData {
        /**
         * One conversation's row, as returned by ConversationManager. The constructor fills the
         * data fields, and buildIntents, applyAttachmentLabel and applyPreviewSetting must then
         * run in that order before the object is posted.
         */
        public long conversationId;
        public long currentMemberId;
        public int conversationType;
        public int unreadMessagesCount;

        public String name;
        public String lastMessageBodyShort;
        public String lastMessageBodyFull;
        public MessageType lastMsgType;
        public long lastMsgTime;
        boolean createSound;
        boolean headsUp;
        boolean isUrgentMessage;
        boolean shouldAlert;
        public Intent openIntent;
        public Intent markAsReadIntent;
        public Intent instantReplyIntent;
        public Intent dismissedIntent;
        public boolean notificationEnabled;

        /**
         * The conversation id, member id, type, unread count and message time columns are unboxed
         * into primitives, so a row missing any of them throws NullPointerException.
         */
        public NotificationData(ContentValues c) {
            conversationId = c.getAsLong(DatabaseSchema.Conversations.CONVERSATION_ID.name());
            currentMemberId = c.getAsLong(DatabaseSchema.Conversations.CURRENT_MEMBER_ID.name());
            conversationType = c.getAsInteger(DatabaseSchema.Conversations.TYPE.name());

            String subject = c.getAsString(DatabaseSchema.Conversations.SUBJECT.name());
            String contactName = c.getAsString(DatabaseSchema.Contacts.DISPLAY_NAME.name());

            // One-to-one conversations are titled with the contact's display name; every other
            // type uses the conversation subject.
            name = (conversationType == ConversationType.OneToOne.ordinal()) ? contactName : subject;

            unreadMessagesCount = c.getAsInteger(DatabaseSchema.Conversations.UNREAD_MSGS.name());

            Integer notificationEnabledValue = c.getAsInteger(DatabaseSchema.Conversations.IS_NOTIFICATION_ENABLED.name());
            notificationEnabled = BaseDao.isPositive(notificationEnabledValue);

            // Both bodies start as the same raw text. Only the later apply methods make them
            // differ or rewrite them.
            lastMessageBodyFull = lastMessageBodyShort = c.getAsString(DatabaseSchema.Messages.BODY.name());
            // The message type and creation time are read under keys prefixed with "message", not
            // the bare column names used for the conversation fields.
            Integer lastMessageTypeValue = c.getAsInteger("message" + DatabaseSchema.Messages.TYPE.name());

            if( lastMessageTypeValue != null ) {
                // The stored value is used as an index into MessageType.values(), so it must be a
                // valid enum ordinal. A null value leaves lastMsgType null.
                lastMsgType = MessageType.values()[lastMessageTypeValue];
            }
            lastMsgTime = c.getAsLong("message" + DatabaseSchema.Messages.CREATED_TIME.name());


        }

        /**
         * Must run after construction because putExtras reads conversationId, currentMemberId and
         * name. createSound is always reset to false, and shouldAlert follows the user's
         * override-device-volume setting.
         */
        private void buildIntents(boolean headsUp, boolean isUrgentMessage)  {
            this.headsUp = headsUp;
            this.createSound = false;
            this.isUrgentMessage = isUrgentMessage;
            this.shouldAlert = UserSettings.getOverrideDeviceVolume(CTAppExtension.getAppContext());


            openIntent = ScreenIntents.conversationWithNotificationIntent(
                CTAppExtension.getAppContext(),
                    conversationId,
                    false,
                    true,
                currentMemberId);

            // The three broadcast intents go to the same receiver and carry identical extras; only
            // their action strings tell them apart.
            markAsReadIntent = new Intent(CTAppExtension.getAppContext(), MessagingNotificationBroadcastReceiver.class);
            markAsReadIntent.setAction("MARK_AS_READ_ACTION");
            putExtras(markAsReadIntent);

            instantReplyIntent = new Intent(CTAppExtension.getAppContext(), MessagingNotificationBroadcastReceiver.class);
            instantReplyIntent.setAction("INSTANT_REPLY_ACTION");
            putExtras(instantReplyIntent);

            dismissedIntent = new Intent(CTAppExtension.getAppContext(), MessagingNotificationBroadcastReceiver.class);
            dismissedIntent.setAction("NOTIFICATION_DISMISSED");
            putExtras(dismissedIntent);
        }

        private void putExtras(Intent intent) {
            intent.putExtra("CONVERSATION_ID_EXTRA", conversationId);
            intent.putExtra("CURRENT_MEMBER_ID_EXTRA", currentMemberId);
            intent.putExtra("SENDER_NAME_EXTRA", name);
        }

        /**
         * For FILE messages the body is treated as the file name and wrapped in the attachment
         * label. Callers run this before applyPreviewSetting, so the label is what gets truncated
         * or hidden.
         */
        public void applyAttachmentLabel(Context context) {
            if (MessageType.FILE.equals(lastMsgType)) {
                lastMessageBodyFull = lastMessageBodyShort = context.getResources().getString(R.string.attachmentWithFileName, lastMessageBodyShort);
            }
        }

        /**
         * Callers in this class pass data.currentMemberId as the key for the ConfigCache lookups.
         */
        public void applyPreviewSetting(Context context, long conversationId) {
            if (!ConfigCache.getInstance().isMessagePreviewEnabled(conversationId)) {
                // With previews off, the fixed placeholder text replaces the message entirely.
                lastMessageBodyShort = context.getString(R.string.messagePreviewDisabledMsgText);
            } else {
                int msgPreviewChars = ConfigCache.getInstance().getMessagePreviewCharactersLength(conversationId);
                lastMessageBodyShort = TextFormatUtils.truncateWithSuffix(lastMessageBodyShort, msgPreviewChars, "...");
            }
            // Both bodies end up identical, so whatever the preview setting produced is also used
            // as the full text.
            lastMessageBodyFull = lastMessageBodyShort;
        }

        @Override
        public String toString() {
            return "NotificationData{" +
                    "conversationId=" + conversationId +
                    ", currentMemberId=" + currentMemberId +
                    ", conversationType=" + conversationType +
                    ", unreadMessagesCount=" + unreadMessagesCount +
                    ", name='" + name + '\'' +
                    ", lastMessageBodyShort='" + lastMessageBodyShort + '\'' +
                    ", lastMessageBodyFull='" + lastMessageBodyFull + '\'' +
                    ", lastMsgType=" + lastMsgType +
                    ", lastMsgTime=" + lastMsgTime +
                    ", createSound=" + createSound +
                    ", headsUp=" + headsUp +
                    ", isUrgentMessage=" + isUrgentMessage +
                    '}';
        }
    }

    /**
     * Cancels the group summary once no conversation ids remain tracked.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void removeSummaryIfEmpty() {
        if (getCount() < 1) {
            NotificationHelper2.cancelMessageGroupSummary(CTAppExtension.getAppContext());
        }
    }

    private synchronized int getCount() {
        return notificationIds.size();
    }

    /**
     * Singleton initialization.
     *
     * @return unique instance.
     */
    public static ActiveNotifications getInstance() {

        // Double-checked locking: the unsynchronized check avoids locking after creation, and the
        // second check inside the lock stops two threads both creating an instance.
        if (instance == null) {
        synchronized (ActiveNotifications.class) {
                if (instance == null) {
                    instance = new ActiveNotifications();
                }
            }
        }
        return instance;
    }

    private ActiveNotifications() {
        // Read once here; later changes to the setting only take effect through setEnabled.
        this.enabled = UserSettings.getNotificationBannerEnabled(CTAppExtension.getAppContext());
    }

    /**
     * @param conversationId conversation id to fetch notification id for.
     * @return previously generated notification id for specified conversation.
     * or null if doesnt have.
     */
    @Nullable
    private synchronized Integer findNotificationId(long conversationId) {
        return notificationIds.get(conversationId);
    }

    /**
     * @param conversationId conversation id to get notification id for.
     * @return notification id of specified conversation.
     */
    private synchronized int getOrCreateNotificationId(long conversationId) {
        // Synchronized so the lookup and insert happen atomically. Two threads can't give one
        // conversation two different ids.
        Integer id = notificationIds.get(conversationId);
        if (id == null) {
            id = NotificationIdGenerator.getInstance().nextId();
            notificationIds.put(conversationId, id);
        }
        return id;
    }

    /**
     * @param conversationId conversation id to get notification id for.
     * @return true if notification id exists, false otherwise.
     */
    @WorkerThread
    private boolean isTracked(long conversationId) {
        // The map can change between this check and whatever the caller does next, because the
        // lock is released once findNotificationId returns.
        return findNotificationId(conversationId) != null;
    }

    /**
     * Counts tracked ids, not posted notifications. For example, with one conversation tracked, a
     * second call to getOrCreateNotificationId makes the count 2 and the summary is posted.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void showSummary() {
        // build summary if we have more than one notification active
        if (getCount() > 1) {
            NotificationHelper2.showMessageGroupSummary();
        }
    }

    /**
     * There might be scenario when notification already was consumed by user or wasn't created.
     *
     * @param conversationId conversation which notification should be dismissed.
     */
    @WorkerThread
    private void cancelNotification(long conversationId) {
        // When the conversation isn't tracked, nothing is cancelled, but the summary check below
        // still runs.
        Integer id = findNotificationId(conversationId);
        if (id != null) {
            NotificationHelper2.cancelMessagesNotification(CTAppExtension.getAppContext(), id);
            removeNotificationId(conversationId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            removeSummaryIfEmpty();
        }
    }

    /**
     * Remove notification id without notification dismiss
     *
     * @param conversationId conversation id whose notification id is removed.
     */
    private synchronized boolean removeNotificationId(long conversationId) {
        // Returns true only when a mapping existed. The posted notification itself is not touched.
        return notificationIds.remove(conversationId) != null;
    }

    /**
     * Show 'Replied' notification
     *
     * @param conversationId       notification to replacing corresponding conversation id
     * @param currentMemberId      current member id
     * @param name      sender name
     * @param message   reply message
     * @param repliedOk message successfully replied
     */
    @WorkerThread
    private void showDirectReplyResult(long conversationId, long currentMemberId,
    @Nullable String name, String message, boolean repliedOk) {
        // The result is shown only for conversations that already have an id, and it is posted
        // under that same id.
        Integer id = findNotificationId(conversationId);
        if ( id == null ) {
            return;
        }

        DirectReplyData data = new DirectReplyData(
                conversationId,
                currentMemberId,
                name,
                message,
                repliedOk);
        data.createIntent();
        NotificationHelper2.showRepliedToNotification(data, id);
    }

    /**
     * Update notification for the conversation, or cancel it if no recent conversation data remains.
     *
     * @param conversationId conversation id to show refresh notification for.
     */
    @WorkerThread
    private void updateNotification(long conversationId, boolean headsUp, boolean isUrgentMessage) {
        // Passing the conversation id limits the query to that conversation; only the first
        // returned row is used.
        List<NotificationData> recentConversations = ConversationManager.getInstance().getRecentConversations(null, conversationId);

        if (recentConversations.isEmpty()) {
            // No recent data left for the conversation, so its notification and id are dropped.
            cancelNotification(conversationId);
        }
        else {
            NotificationData data = recentConversations.get(0);

            // Returning here creates no id and leaves any notification already posted for this
            // conversation in place.
            if ( !data.notificationEnabled ) {
                return;
            }

            if (!enabled) {
                return;
            }

            // Order matters: intents first, then the attachment label, then the preview setting,
            // which truncates or replaces the labelled text.
            data.buildIntents(headsUp, isUrgentMessage);
            data.applyAttachmentLabel(CTAppExtension.getAppContext());
            data.applyPreviewSetting(CTAppExtension.getAppContext(), data.currentMemberId);
            // The id is created before showSummary runs, so a newly tracked conversation counts
            // toward the more-than-one check.
            int id = getOrCreateNotificationId(data.conversationId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                showSummary();
            }
            NotificationHelper2.showMessageNotification(data, id);
        }
    }

    /**
     * Remove all notifications and clear storage.
     */
    public synchronized void cancelAllNotifications() {
        // Runs under this instance's lock, so no id can be added while notifications are being
        // cancelled.
        for (Map.Entry<Long, Integer> notification : notificationIds.entrySet()) {
            NotificationHelper2.cancelMessagesNotification(CTAppExtension.getAppContext(), notification.getValue());
        }
        notificationIds.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The map was just cleared, so on API N and later the summary is always cancelled
            // here.
            removeSummaryIfEmpty();
        }
    }

    /**
     * Remove notification from model without Notification Manager dismiss call.
     *
     * @param conversationId conversation id to dismiss.
     */
    public void removeNotification(long conversationId) {
        // Only forgets the id. A notification already posted stays visible, and the next update
        // for this conversation gets a fresh id from the generator.
        removeNotificationId(conversationId);
    }

    /**
     * Call cancelNotification(long) asynchronously
     *
     * @param conversationId conversation id to dismiss notification.
     */
    @UiThread
    public void cancelNotificationAsync(final long conversationId) {
        // The database query and posting are handed to NotificationHelper2.execute, keeping
        // @WorkerThread work off the UI thread.
        NotificationHelper2.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                cancelNotification(conversationId);
            }
        });
    }

    /**
     * Drops every mapping without cancelling posted notifications or the summary.
     */
    public synchronized void clearNotificationIds() {
        notificationIds.clear();
    }

    /**
     * Queries recent conversation data for the specified conversation.
     *
     * @param conversationId conversation id to query.
     */
    @WorkerThread
    public void clearForConversation(long conversationId) {
        // Runs only the recent-conversation query for this conversation and discards the result;
        // tracked ids and posted notifications are left unchanged.
        if (!enabled) {
            return;
        }

        ConversationManager.getInstance().getRecentConversations(null, conversationId);
    }

    /**
     * Refresh recent conversations notification
     *
     * @param headsUp play heads up sound
     */
    @WorkerThread
    public void refreshAllNotifications(boolean headsUp, boolean isUrgentMessage) {
        if (!enabled) {
            return;
        }

        // A null conversation id queries all recent conversations, not just one.
        List<NotificationData> recentConversations = ConversationManager.getInstance().getRecentConversations(null, null);
        // Posts every returned conversation whose notificationEnabled flag is set, without
        // posting the group summary.
        for (NotificationData data : recentConversations) {
            if (!data.notificationEnabled) {
                continue;
            }
            data.buildIntents(headsUp, isUrgentMessage);
            data.applyAttachmentLabel(CTAppExtension.getAppContext());
            data.applyPreviewSetting(CTAppExtension.getAppContext(), data.currentMemberId);
            // A conversation seen for the first time gets a new id here, so it counts as tracked
            // afterwards.
            NotificationHelper2.showMessageNotification(data, getOrCreateNotificationId(data.conversationId));
        }
    }


    @UiThread
    public void showDirectReplyResultAsync(final long conversationId,
                                           final long currentMemberId,
                                           @Nullable final String name,
                                           final String text,
                                           final boolean isSuccess) {
        // The tracked check and the posting both happen on the executor, not on the calling UI
        // thread.
        NotificationHelper2.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showDirectReplyResult(conversationId, currentMemberId, name, text, isSuccess);
            }
        });
    }

    /**
     * Refresh notification for specified conversation.
     *
     * @param conversationId conversation id to refresh notification for.
     * @param headsUp play peak sound
     */
    @UiThread
    public void updateNotificationAsync(final long conversationId, final boolean headsUp, final boolean isUrgentMessage) {
        NotificationHelper2.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateNotification(conversationId, headsUp, isUrgentMessage);
            }
        });
    }

    /**
     * Refresh notification for specified conversation if tracked only.
     *
     * @param conversationId conversation id to refresh notification for.
     * @param headsUp play peak sound
     */
    @UiThread
    public void updateIfTrackedAsync(final long conversationId, final boolean headsUp, final boolean isUrgentMessage) {
        // Both the tracked check and the update run on the executor, so untracked conversations
        // never trigger the database query.
        NotificationHelper2.getInstance().execute(() -> {
            if (isTracked(conversationId)) {
                updateNotification(conversationId, headsUp, isUrgentMessage);
            }
        });
    }

    /**
     * Define the various parameters required for notifications to be shown after direct reply
     */
    public static class DirectReplyData {
        /**
         * Carries what showRepliedToNotification needs. The constructor is private, so only this
         * outer class creates instances.
         */
        public long conversationId;
        public long currentMemberId;
        public boolean successfulReplied;
        @Nullable
        public String senderName;
        public String replyMessage;
        public Intent intent;

        private DirectReplyData(long conversationId, long currentMemberId,
        @Nullable String senderName, String replyMessage, boolean successfulReplied) {
            this.conversationId = conversationId;
            this.currentMemberId = currentMemberId;
            this.senderName = senderName;
            this.replyMessage = replyMessage;
            this.successfulReplied = successfulReplied;
        }

        private void createIntent() {
            // Builds the same open-conversation intent that NotificationData.buildIntents uses for
            // openIntent.
            intent = ScreenIntents.conversationWithNotificationIntent(
                    CTAppExtension.getAppContext(),
                    conversationId,
                    false,
                    true,
                    currentMemberId);

        }

        @Override
        public String toString() {
            return "NotificationDataAfterDirectReply{" +
                    "conversationId=" + conversationId +
                    ", currentMemberId=" + currentMemberId +
                    ", senderName='" + senderName + '\'' +
                    ", replyMessage='" + replyMessage + '\'' +
                    ", successfulReplied=" + successfulReplied +
                    '}';
        }

    }

    /**
     * Gates future updates only; notifications already shown are not cancelled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
