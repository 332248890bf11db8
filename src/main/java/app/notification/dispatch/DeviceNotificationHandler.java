/*
 * Handles device-level pushes: value "2" wipes the app with SYS_1020, "10" answers a ping by
 * queuing a DevicePongRequest for the payload's member, and "4" inspects the DeviceStatus extra.
 */
package app.notification.dispatch;

import android.os.Bundle;

import app.chat.request.DevicePongRequest;
import app.contacts.model2.LogSection;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;
import app.notification.payload.NotificationPayload;

import com.dravenex.sl2_bb.CTAppExtension;

public class DeviceNotificationHandler extends PushWipeHelper {

	private static String TAG = "e";

	private static void wipeDeviceData() {
		Logger.logInfo(TAG, LogSection.Network, "DEVICE_IS_DELETED Performing wipe data");
		wipeApp(ServerErrorCode.SYS_1020);
	}
	private static void onDevicePing(NotificationPayload notification) {
		// Parsed with Long.parseLong, so a missing or non-numeric member id throws before any pong
		// is queued.
		long memberId = Long.parseLong(notification.getMemberId());

		DevicePongRequest request = new DevicePongRequest();
		request.setMemberId(memberId);

		TaskDispatcher.getInstance().devicePong(CTAppExtension.getAppContext(), request);
	}

	private static void onDeviceStatusUpdated(NotificationPayload notification, Bundle data) {
		// Only a present DeviceStatus is acted on: "2" wipes with SYS_1021, "7" wipes with
		// SYS_1105, and other statuses are only logged. These status codes are separate from the
		// notification values in handleNotification, so this inner "2" is not the device-deleted
		// case.
		if (data.getString("DeviceStatus") != null) {
			String deviceStatus = data.getString("DeviceStatus").toString();

			Logger.logInfo(TAG, LogSection.Network, deviceStatus);

			switch (deviceStatus) {
				case "2":
					Logger.logInfo(TAG, LogSection.Network, "DEVICE_STATUS_DISABLED");
					wipeApp(ServerErrorCode.SYS_1021);
					break;
				case "7":
					Logger.logInfo(TAG, LogSection.Network, "DEVICE_STATUS_WIPE_REQUESTED");
					wipeApp(ServerErrorCode.SYS_1105);
					break;
			}
		}
	}

	public static void handleNotification(NotificationPayload notification,
			Bundle data) {
		switch (notification.getNotificationValue()) {
			case "4":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_DEVICE_STATUS_UPDATED");
				onDeviceStatusUpdated(notification, data);
				break;
			case "10":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_DEVICE_PING");
				onDevicePing(notification);
				break;
			case "2":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_DEVICE_IS_DELETED");
				wipeDeviceData();
				break;
		}
	}

}
