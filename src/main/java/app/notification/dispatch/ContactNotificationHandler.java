/*
 * Maps contact pushes, keyed by notification value "1" to "7", onto either a server refresh
 * through TaskDispatcher or an immediate event on ContactObserverHub. List, profile, presence and
 * details changes trigger fetches, and avatar updates fetch the new image. Avatar deletions and
 * status changes are posted straight to observers with no network call. Ids arrive as strings on
 * the payload and are parsed with Long.parseLong, which throws on missing or non-numeric values;
 * nothing here catches that.
 */
package app.notification.dispatch;

import android.os.Bundle;

import app.chat.request.AccountRequest;
import app.chat.request.GetContactProfileRequest;
import app.chat.request.ListContactsRequest;
import app.contacts.model.ResultWrapper;
import app.contacts.model.SyncState;
import app.contacts.model2.LogSection;
import app.data.manager.LastUpdateTracker;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;
import app.notification.payload.NotificationPayload;
import app.observer.ContactObserverHub;

import com.dravenex.sl2_bb.CTAppExtension;

public class ContactNotificationHandler {

	private static String TAG ="c";
	private static void onAvatarDeleted(NotificationPayload notification) {
		long ownerId = Long.parseLong(notification.getMemberId());
		long contactId = Long.parseLong(notification.getRelatedMemberId());

		// The wrapper carries an AccountRequest whose member id is the receiving account and whose
		// account id is the contact, marked active, so observers get both ids without any fetch.
		ResultWrapper eventWrapper = new ResultWrapper();
		AccountRequest contact = new AccountRequest();
		contact.setMemberId(ownerId);
		contact.setAccountId(contactId);
		contact.setActive(true);
		eventWrapper.setResult(contact);
		ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_AVATAR_DELETE_STATUS_UPDATED", null, null,
				eventWrapper);
	}

	private static void onAvatarUpdated(NotificationPayload notification,
			Bundle data) {
		long ownerId = Long.parseLong(notification.getMemberId());
		long contactId = Long.parseLong(notification.getRelatedMemberId());
		// The Bundle must be non-null here. The thumbnail string read from it travels in the
		// request's name field, not in a dedicated field.
		String thumbnail = data.getString("Thumbnail");

		AccountRequest request = new AccountRequest();
		request.setMemberId(ownerId);
		request.setAccountId(contactId);
		request.setName(thumbnail);
		request.setActive(true);

		TaskDispatcher.getInstance().getContactAvatar(CTAppExtension.getAppContext(), request);
	}

	private static void onDetailsUpdated(NotificationPayload notification) {
		GetContactProfileRequest request = new GetContactProfileRequest();
		request.setMemberId(Long.parseLong(notification.getMemberId()));
		// Unlike the profile and presence handlers, a details change takes the contact id from the
		// related entity id, not the related member id.
		request.setContactMemberId(Long.parseLong(notification.getRelatedEntityId()));

		TaskDispatcher.getInstance().refreshContactProfile(CTAppExtension.getAppContext(), request);
	}

	private static void onPresenceChanged(NotificationPayload notification) {
		GetContactProfileRequest request = new GetContactProfileRequest();
		request.setMemberId(Long.parseLong(notification.getMemberId()));
		request.setContactMemberId(Long.parseLong(notification.getRelatedMemberId()));

		TaskDispatcher.getInstance().refreshContactProfile(CTAppExtension.getAppContext(), request);
	}

	private static void onStatusUpdated(NotificationPayload notification, Bundle data) {
		SyncState status = new SyncState();
		// SyncState is filled by position, not meaning: start time holds the member id, end time
		// the related entity id, and the complete flag the hidden state. Observers of
		// EVENT_CONTACT_STATUS_UPDATED must read it in this mapping.
		status.setStartTime(Long.parseLong(notification.getMemberId()));
		status.setEndTime(Long.parseLong(notification.getRelatedEntityId()));
		status.setActive(true);
		// Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or any
		// other IsHidden value counts as false.
		status.setComplete(Boolean.parseBoolean(data.getString("IsHidden")));

		ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_STATUS_UPDATED", null, null, status);
	}

	private static void onProfileUpdated(NotificationPayload notification) {
		GetContactProfileRequest request = new GetContactProfileRequest();
		request.setMemberId(Long.parseLong(notification.getMemberId()));
		request.setContactMemberId(Long.parseLong(notification.getRelatedMemberId()));

		TaskDispatcher.getInstance().refreshContactProfile(CTAppExtension.getAppContext(), request);
	}

	private static void onContactsUpdated(NotificationPayload notification) {
		long ownerId = Long.parseLong(notification.getMemberId());

		ListContactsRequest request = new ListContactsRequest();
		request.setMemberId(ownerId);
		// Asks only for changes since the last recorded ListContacts update for this member, which
		// keeps the refresh incremental.
		request.setLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(
				ownerId, LastUpdateTracker.ModuleName.ListContacts));
		request.deriveIncludeDeleted();

		TaskDispatcher.getInstance().refreshAllContacts(CTAppExtension.getAppContext(), request);
	}

	public static void handleNotification(NotificationPayload notification,
			Bundle data) {
		switch (notification.getNotificationValue()) {
			case "1":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONTACTS_UPDATED");
				onContactsUpdated(notification);
				break;
			case "2":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONTACTS_PROFILE_UPDATED");
				onProfileUpdated(notification);
				break;
			case "3":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONTACT_PRESENCE_STATUS_CHANGED");
				onPresenceChanged(notification);
				break;
			case "4":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONTACT_AVATAR_UPDATED");
				onAvatarUpdated(notification, data);
				break;
			case "5":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONTACT_AVATAR_DELETED");
				onAvatarDeleted(notification);
				break;
			case "6":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONTACT_STATUS_UPDATED");
				onStatusUpdated(notification, data);
				break;
			case "7":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONTACT_DETAILS_UPDATED");
				onDetailsUpdated(notification);
				break;
		}
	}
}
