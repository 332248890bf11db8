/*
 * Answers configuration-change pushes by queuing a fresh fetch: value "2" asks TaskDispatcher for
 * the messaging configuration, "3" for the notification configuration, and any other value is
 * ignored. Both paths turn the payload's organization id into a local member id through
 * SyncManager. When no member id comes back, nothing is sent.
 */
package app.notification.dispatch;

import b.a.a.a.a.f.config.MessagingConfiguration;
import b.a.a.a.a.f.config.NotificationConfiguration;
import app.contacts.model2.LogSection;
import app.core.base.feature.data.manager.SyncManager;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;
import app.notification.payload.NotificationPayload;

import com.dravenex.sl2_bb.CTAppExtension;

public class ConfigUpdateHandler {

	private static String TAG = "b";

	private static void updateMessagingConfig(NotificationPayload notification) {
		// Long.parseLong throws NumberFormatException for a missing or non-numeric organization
		// id. Nothing here catches it, so it reaches the caller of handleNotification.
		long ownerIp = Long.parseLong(notification.getOrganizationId());
		Long ownerId = SyncManager.getInstance().getMemberIdByOrgId(ownerIp);
        // A null lookup result skips building and dispatching the request; the same guard appears
        // in updateNotifConfig.
        if (ownerId != null) {
            MessagingConfiguration request = new MessagingConfiguration(ownerId.longValue());
            TaskDispatcher.getInstance().getMessagingConfiguration(CTAppExtension.getAppContext(), request);
        }
	}

	private static void updateNotifConfig(NotificationPayload notification) {
		long ownerIp = Long.parseLong(notification.getOrganizationId());
        Long ownerId = SyncManager.getInstance().getMemberIdByOrgId(ownerIp);
        if (ownerId != null) {
            NotificationConfiguration request = new NotificationConfiguration(ownerId.longValue());
            TaskDispatcher.getInstance().getNotificationConfiguration(CTAppExtension.getAppContext(), request);
        }
	}

	public static void handleNotification(NotificationPayload notification) {
		switch (notification.getNotificationValue()) {
			case "2":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MESSAGING_CONFIG_UPDATED");
				updateMessagingConfig(notification);
				break;
			case "3":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_NOTIF_CONFIG_UPDATED");
				updateNotifConfig(notification);
				break;
		}
	}
}
