/*
 * Routes file pushes by notification value. Received ("2") and sent ("1") files are read from the
 * Bundle into a FileMessagePayload and handed to the messaging-task SyncManager, a different class
 * from the SyncManager in app.core. Values "3", "4" and "5" go to their own handlers, and anything
 * else is ignored.
 */
package app.notification.dispatch;

import android.os.Bundle;

import app.chat.request.GetFileDetailsRequest;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.messaging.tasks.SyncManager;
import app.notification.payload.FileMessagePayload;
import app.notification.payload.NotificationPayload;

public class FileNotificationHandler {

	public static final String TAG = "f";

	private static void onFileDeleted(NotificationPayload notification, long memberId, long convId) {
	}

	private static void onFileDownloaded(NotificationPayload notification,  long memberId, long convId) {
		GetFileDetailsRequest request = new GetFileDetailsRequest();
		request.setMemberId(memberId);
		request.setConversationId(convId);
		request.setMemberId(Long.parseLong(notification.getMemberId()));
		request.setFileId(Long.parseLong(notification.getRelatedEntityId()));
	}

	private static void onFileOffline(NotificationPayload notification, long memberId, long convId) {
	}

	private static void onFileReceived(NotificationPayload notification, Bundle data,
			long memberId, long convId, long messageId) {
        FileMessagePayload payload = new FileMessagePayload(notification);
        payload.readFromBundle(data);
        // The message id passed on is the one read from the payload and Bundle, not the messageId
        // argument.
        SyncManager.getInstance().onIncomingMessage(memberId, convId, payload.getMessageId());
    }

    private static void onFileSent(NotificationPayload notification, Bundle data,
            long memberId, long convId, long messageId) {
        FileMessagePayload payload = new FileMessagePayload(notification);
        payload.readFromBundle(data);
        // The sent path forwards the messageId argument together with the whole payload.
        SyncManager.getInstance().onFileSent(memberId, convId, messageId, payload);
    }

    public static void handleNotification(NotificationPayload notification, long memberId, long convId,
			Bundle data) {
		switch (notification.getNotificationValue()) {
			case "3":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_FILE_DELETED");
				onFileDeleted(notification, memberId, convId);
				break;
			case "5":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_FILE_DOWNLOADED");
				onFileDownloaded(notification, memberId, convId);
				break;
			case "4":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_FILE_OFFLINE");
				onFileOffline(notification, memberId, convId);
				break;
			case "2":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_FILE_RECEIVED");
				// The related entity id is parsed as the message id before the handler runs.
				// Long.valueOf throws NumberFormatException for a missing or non-numeric value,
				// and the result is unboxed into the long parameter.
				onFileReceived(notification, data, memberId, convId,
						Long.valueOf(notification.getRelatedEntityId()));
				break;
			case "1":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_FILE_SENT");
				onFileSent(notification, data, memberId, convId,
						Long.valueOf(notification.getRelatedEntityId()));
				break;
		}
	}
}
