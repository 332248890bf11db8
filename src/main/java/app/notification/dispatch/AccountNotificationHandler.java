/*
 * Wipes the app when an account-locked ("2") or password-changed ("9") push names an account this
 * device holds; any other value does nothing. Both paths use isAccountListed, which matches the
 * payload's member id against SyncManager's id list. They differ only in the ServerErrorCode
 * passed to the inherited wipeApp.
 */
package app.notification.dispatch;

import android.os.Bundle;

import app.contacts.model2.LogSection;
import app.core.base.feature.data.manager.SyncManager;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.notification.payload.NotificationPayload;

import java.util.ArrayList;

public class AccountNotificationHandler extends PushWipeHelper {

	private static String TAG = "a";

	/**
	 * True only when the payload's member id equals one of the ids SyncManager returns. A
	 * null id list gives false.
	 */
	private static boolean isAccountListed(NotificationPayload payload) {
		// Starts at 0, so a member id that fails to parse, including a null one, is logged and
		// then compared as 0 instead of ending the check.
		Long ownerId = 0L;
		try {
			ownerId = Long.parseLong(payload.getMemberId());
		} catch (NumberFormatException e) {
			Logger.warn(TAG, "onAccountLocked: " + e.getMessage());
		}
		ArrayList<Long> accountIds = SyncManager.getInstance().getIds();
		if (accountIds != null) {
			for (Long id : accountIds) {
				if (id.equals(ownerId)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void handlePasswordChanged(NotificationPayload payload,
			Bundle data) {
		if (isAccountListed(payload)) {
			wipeApp(ServerErrorCode.SYS_1105);
		}
	}

	private static void handleAccountLocked(NotificationPayload payload,
			Bundle data) {
		if (isAccountListed(payload)) {
			wipeApp(ServerErrorCode.SYS_1085);
		}
	}

	public static void handleNotification(NotificationPayload notification,
			Bundle data) {
		switch (notification.getNotificationValue()) {
			case "2":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_ACCOUNT_LOCKED");
				handleAccountLocked(notification, data);
				break;
			case "9":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_ACCOUNT_CHANGED_PASSWORD");
				handlePasswordChanged(notification, data);
				break;
		}
	}
}
