/*
 * Handles the three pending-intent actions attached to message notifications. onReceive checks
 * that the app is bootstrapped, requires both the conversation id and the member id, and then
 * routes by action. Dismissal removes the tracked notification. Mark-as-read resets the unread
 * count and dispatches a status update for the last incoming message. Instant reply stores the
 * typed text as an outgoing IP message, sends it through TaskDispatcher, shows the outcome on the
 * notification, and marks the conversation read only when the send succeeded.
 */
package com.dravenex.secureline.ui.controller.manager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.RemoteInput;

import app.chat.request.SendMessageRequest;
import app.chat.request.UpdateIpMessageStatusRequest;
import app.common.util.NetworkUtil;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.MessageType;
import app.data.DateUtils2;
import app.data.manager.ConversationManager;
import app.data.manager.MessageRepository;
import app.events.EventBus;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.alert.ActiveNotifications;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

/**
 * Receive pending actions from messages notification bar:
 * notification dismissal, instant reply (i.e. reply from message notification without opening the app)
 * and mark as read.
 */

public class MessagingNotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = MessagingNotificationBroadcastReceiver.class.getName();
    public static final String INSTANT_REPLY_ACTION = "INSTANT_REPLY_ACTION";
    public static final String MARK_AS_READ_ACTION = "MARK_AS_READ_ACTION";
    public static final String NOTIFICATION_DISMISSED_ACTION = "NOTIFICATION_DISMISSED";
    public static final String CONVERSATION_ID_EXTRA = "CONVERSATION_ID_EXTRA";
    public static final String CURRENT_MEMBER_ID_EXTRA = "CURRENT_MEMBER_ID_EXTRA";
    /**
     * getReplyText reads the inline reply under this key, so the notification's RemoteInput has to
     * use the same key or every reply reads as null.
     */
    public static final String REPLY_TEXT_KEY = "com.dravenex.sl2.TEXT_FROM_REPLY_ACTION_KEY";
    public static final String SENDER_NAME_EXTRA = "SENDER_NAME_EXTRA";

    /**
     * Stores the reply as a non-urgent IP-type message with no thumbnail or attachment and returns
     * the row id from insertOutgoingMessage. That id is reused as the tracking id of the send
     * request.
     */
    private long saveOutgoingMessage(final String message, final long memberId, final long conversationId) {
        final ChatMessage2 chatMessage = new ChatMessage2();
        chatMessage.setConversationId(conversationId);
        chatMessage.setType(MessageType.IP.ordinal());
        chatMessage.setBody(message);
        chatMessage.setUrgent(false);
        chatMessage.setSenderParticipantId(memberId);
        chatMessage.setTempImageThumb(null);
        chatMessage.setPathToOriginalFile(null);
        return MessageRepository.getInstance().insertOutgoingMessage(chatMessage);
    }


    /**
     * RemoteInput yields no results bundle when the intent carries no inline reply, so null here
     * means there is nothing to send.
     */
    private CharSequence getReplyText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence(REPLY_TEXT_KEY);
        }
        return null;
    }

    /**
     * groupId receives the sender name from onReceive and is only forwarded to
     * showDirectReplyResultAsync.
     */
    private void handleInstantReply(final Intent intent, @Nullable String groupId, final long conversationId, final long memberId) {
        CharSequence instantReply = getReplyText(intent);
        if (instantReply == null) {
            return;
        }
        // Text is trimmed first, so a reply of only spaces is dropped the same way as an empty
        // one.
        String replyText = instantReply.toString().trim();
        if (replyText.isEmpty()) {
            return;
        }


        // The network check comes before saving, so an offline reply shows a toast and leaves no
        // local message row behind.
        if (!NetworkUtil.isNetworkAvailable(CTAppExtension.getAppContext())) {
            android.widget.Toast.makeText(CTAppExtension.getAppContext(), R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
            return;
        }

        // The row is inserted first so that its id can be announced with EVENT_MESSAGE_SENDING and
        // passed into the send request.
        final long messageRowId = saveOutgoingMessage(replyText, memberId, conversationId);
        EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_SENDING", messageRowId);
        boolean sentMessage = sendReplyMessage(replyText, messageRowId, memberId, conversationId);

        // The result is shown whether or not the send worked. Read marking runs only on success,
        // with removeNotification false so the notification showing the reply result stays.
        ActiveNotifications.getInstance().showDirectReplyResultAsync(conversationId, memberId, groupId, replyText, sentMessage);
        if (sentMessage) {
            markAsRead(conversationId, memberId, false);
        }
    }

    private void markAsRead(long conversationId, long currentParticipantId, final boolean removeNotification) {
        // The unread count is reset first, and the callback then looks up the last incoming
        // message. If there is none, no status update is sent and the notification is not
        // cancelled, even when removeNotification is true.
        ConversationManager.getInstance().setUnreadCountAsync(conversationId, 0, ignored -> {
            final Long lastReadMessageId = MessageRepository.getInstance().getLastIncomingMessageId(currentParticipantId, conversationId);
            if (lastReadMessageId == null) {
                return;
            }
            UpdateIpMessageStatusRequest request = new UpdateIpMessageStatusRequest()
                    .setLastMessageId(lastReadMessageId)
                    .setConversationId(conversationId);
            request.setMemberId(currentParticipantId);
            TaskDispatcher.getInstance().updateMessageStatus(CTAppExtension.getAppContext(), request);
            if (removeNotification) {
                ActiveNotifications.getInstance().cancelNotificationAsync(conversationId);
            }
        });
    }

    /**
     * Dismissal only drops the tracked notification; unread count and read status are left
     * unchanged.
     */
    private void dismissNotification(final long conversationId) {
        ActiveNotifications.getInstance().removeNotification(conversationId);
    }



    /**
     * Returns true only when TaskDispatcher reports SyncResult.SUCCESS; any other result,
     * including null, returns false.
     */
    private boolean sendReplyMessage(String messageBody, long messageRowId, long participantId, long conversationId) {
        SendMessageRequest request = new SendMessageRequest();
        request.setConversationId(conversationId);
        request.setUrgent(false);
        // The local row id, as a string, links this send request to the stored message row.
        request.setTrackingId(String.valueOf(messageRowId));
        request.setBody(messageBody);
        request.setTimestamp(DateUtils2.currentTimeMillis());
        request.setMemberId(participantId);
        SyncResult result = TaskDispatcher.getInstance().sendMessage(CTAppExtension.getAppContext(), request);
        if (!SyncResult.SUCCESS.equals(result)) {
            return false;
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SecureLauncherActivity.isBootstrapped()) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String action = intent.getAction();
        // containsKey keeps a missing id as null rather than getLong's default 0, so the check
        // below drops the broadcast.
        Long conversationId = extras.containsKey(CONVERSATION_ID_EXTRA) ? extras.getLong(CONVERSATION_ID_EXTRA) : null;
        Long currentMemberId = extras.containsKey(CURRENT_MEMBER_ID_EXTRA) ? extras.getLong(CURRENT_MEMBER_ID_EXTRA) : null;
        if (currentMemberId == null || action == null || conversationId == null) {
            return;
        }
        switch (action) {
            case NOTIFICATION_DISMISSED_ACTION:
                dismissNotification(conversationId);
                break;
            case INSTANT_REPLY_ACTION:
                // The sender name is optional and is passed on as null when absent.
                String senderName = extras.containsKey(SENDER_NAME_EXTRA) ? extras.getString(SENDER_NAME_EXTRA) : null;
                handleInstantReply(intent, senderName, conversationId, currentMemberId);
                break;
            case MARK_AS_READ_ACTION:
                markAsRead(conversationId, currentMemberId, true);
        }
    }
}
