/*
 * Routes message-status push notifications to the SyncManager singleton, or for deletions to
 * MessageEventNotifier, according to the payload's notification value. The caller supplies the
 * conversation and message ids. For sent, received and deleted messages, the payload's related
 * entity id is parsed as the member id. Expired and offline notifications are only logged, and
 * values outside "1" to "7" match no case and are ignored without logging.
 */
package app.notification.dispatch;

import app.chat.request.DeleteMessageRequest;
import app.contacts.model2.LogSection;
import app.data.manager.ConversationManager;
import app.log.Logger;
import app.messages.response.ReceiptResponse;
import app.messaging.tasks.SyncManager;
import app.notification.payload.NotificationPayload;
import app.observer.MessageEventNotifier;

public class MessageNotificationHandler {
    public static final String TAG = "k";

    public static final String MESSAGE_RECEIVED_TYPE = "MESSAGE_RECEIVED";

    private static void onMessageExpired(NotificationPayload notificationPayload) {
        // Expired messages need no handling.
    }

    private static void onMessageOffline(NotificationPayload notificationPayload) {
        // Offline messages need no handling.
    }

    /**
     * Builds a successful ReceiptResponse locally, wrapping a DeleteMessageRequest that holds the
     * three ids, and publishes it as EVENT_MESSAGE_DELETED. No server request is made.
     */
    private static void sendMessageDeleted(NotificationPayload notificationPayload, long conversationId, long messageId, long memberId) {
        DeleteMessageRequest deleteMessageRequest = new DeleteMessageRequest();
        deleteMessageRequest.setConversationId(conversationId);
        deleteMessageRequest.setMessageId(messageId);
        deleteMessageRequest.setMemberId(memberId);
        ReceiptResponse receiptResponse = new ReceiptResponse();
        receiptResponse.setSuccess(true);
        receiptResponse.setReceiptRecord(deleteMessageRequest);
        MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_DELETED", null, null, receiptResponse);
    }

    private static void onMessageReceived(NotificationPayload notificationPayload, long conversationId, long messageId, long memberId) {

        SyncManager.getInstance().onIncomingMessage(conversationId, messageId, memberId);
    }

    private static void onMessageSent(NotificationPayload notificationPayload, long conversationId, long messageId, long memberId) {
        SyncManager.getInstance().onMessageSent(conversationId, messageId, memberId);
    }

    /**
     * self is true when the payload's related member id equals the conversation id; for example,
     * related member "42" with conversation 42 gives true. A null related member id leaves self
     * false. The comparison unboxes the Long, so it compares values rather than references. The
     * related entity id, passed as the last argument, must parse as a long.
     */
    private static void onMessageOpened(long conversationId, long messageId, NotificationPayload notificationPayload) {
        boolean self=false;
        if(notificationPayload.getRelatedMemberId() != null) {
            self = Long.valueOf(notificationPayload.getRelatedMemberId()) == conversationId;
        }
        SyncManager.getInstance().onMessageOpened(conversationId, self, messageId, Long.valueOf(notificationPayload.getRelatedEntityId()));
    }

    /**
     * When the related member id differs from the conversation id, delivery is always reported.
     * The related member id is parsed unconditionally here, so a null one throws
     * NumberFormatException, unlike in onMessageOpened.
     */
    private static void onMessageReceipt(long conversationId, long messageId, NotificationPayload notificationPayload) {
        if(conversationId != Long.valueOf(notificationPayload.getRelatedMemberId())) {
            SyncManager.getInstance().onMessageDelivered(conversationId, messageId, Long.valueOf(notificationPayload.getRelatedEntityId()));
        }else{
            // When the ids match, delivery is reported only if isConversationSecure returns false. A
            // null or true result reports nothing.
            Boolean onlyUser=ConversationManager.getInstance().isConversationSecure(conversationId, messageId);
            if(onlyUser!=null && !onlyUser)
                SyncManager.getInstance().onMessageDelivered(conversationId, messageId, Long.valueOf(notificationPayload.getRelatedEntityId()));
        }
    }

    /**
     * A null notification value throws NullPointerException at the switch. Cases "1", "2" and "4"
     * parse the related entity id before calling out, so a non-numeric one throws before any event
     * or sync call is made.
     */
    public static void handleNotification(NotificationPayload notificationPayload, long conversationId, long messageId) {
        String notificationValue = notificationPayload.getNotificationValue();
        switch (notificationValue) {
            case "1":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MESSAGE_SENT");
                onMessageSent(notificationPayload, conversationId, messageId, Long.valueOf(notificationPayload.getRelatedEntityId()));
                break;

            case "2":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MESSAGE_RECEIVED");
                onMessageReceived(notificationPayload, conversationId, messageId, Long.valueOf(notificationPayload.getRelatedEntityId()));
                break;

            case "5":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MESSAGE_OFFLINE");
                onMessageOffline(notificationPayload);
                break;

            case "3":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MESSAGE_EXPIRED");
                onMessageExpired(notificationPayload);
                break;

            case "4":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MESSAGE_DELETED");
                sendMessageDeleted(notificationPayload, conversationId, messageId, Long.valueOf(notificationPayload.getRelatedEntityId()));
                break;

            case "6":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MESSAGE_STATUS_RECEIPT");
                onMessageReceipt(conversationId, messageId, notificationPayload);
                break;

            case "7":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MESSAGE_STATUS_OPENED");
                onMessageOpened(conversationId, messageId, notificationPayload);
                break;
        }
    }
}
