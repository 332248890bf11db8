/*
 * Logs generic member pushes, value "4" as a presence change and "5" as a contacts update, then
 * calls the matching handler; other values pass without logging.
 */
package app.notification.dispatch;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.notification.payload.NotificationPayload;

public class GenericMemberNotificationHandler {

	private static String TAG = "g";
	private static void onMemberContactsUpdated(NotificationPayload notification) {
	}

	private static void onMemberPresenceChanged(NotificationPayload notification) {
	}

	public static void handleNotification(NotificationPayload notification) {
		// Values are compared as exact strings, so a padded value such as "04" matches neither
		// case.
		switch (notification.getNotificationValue()) {
			case "4":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_GENERIC_MEMBER_PRESENCE_STATUS_CHANGED");
				onMemberPresenceChanged(notification);
				break;
			case "5":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_GENERIC_MEMBER_CONTACTS_UPDATED");
				onMemberContactsUpdated(notification);
				break;
		}
	}

}
