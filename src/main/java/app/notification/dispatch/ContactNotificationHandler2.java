/*
 * Turns a contact-related push notification into app work, chosen by the payload's notification
 * value string. handleNotification logs the case and hands off to one private sender. Additions
 * and profile or avatar updates become requests passed to the TaskDispatcher singleton with the
 * application context from CTAppExtension. Removals and avatar deletions are published straight to
 * the ContactObserverHub singleton. Each sender parses the payload's ids as longs, so a missing or
 * non-numeric id throws NumberFormatException before anything is sent.
 */
package app.notification.dispatch;

import android.os.Bundle;

import app.chat.request.AccountRequest;
import app.chat.request.GetStandardContactProfileRequest;
import app.chat.request.ListContactsRequest;
import app.contacts.model2.LogSection;
import app.data.manager.LastUpdateTracker;
import app.log.Logger;
import app.member.model.Interval;
import app.messaging.tasks.TaskDispatcher;
import app.notification.payload.NotificationPayload;
import app.observer.ContactObserverHub;

import com.dravenex.sl2_bb.CTAppExtension;

public class ContactNotificationHandler2 {
    private static String TAG = "l";

    public ContactNotificationHandler2() {
    }

    /**
     * Publishes the removal as a two-element Long array with the contact id first and the member
     * id second; for example, related entity "17" and member "3" give {17, 3}.
     */
    private static void sendContactRemoved(NotificationPayload notificationPayload) {
        long contactId = Long.parseLong(notificationPayload.getRelatedEntityId());
        long memberId = Long.parseLong(notificationPayload.getMemberId());
        Long[] data = {contactId, memberId};
        ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_REMOVED", null, null, data);
    }

    private static void sendContactAvatarDeleted(NotificationPayload notificationPayload) {
        long contactId = Long.parseLong(notificationPayload.getRelatedEntityId());
        long memberId = Long.parseLong(notificationPayload.getMemberId());
        // Interval serves only as a two-field carrier here. start holds the contact id and
        // end holds the member id, so listeners must read them in that order.
        Interval interval = new Interval(0L, 0L, false);
        interval.setStart(contactId);
        interval.setEnd(memberId);
        ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_AVATAR_DELETED", null, null, interval);
    }

    /**
     * Asks for a fresh copy of one contact's profile rather than sending an event. The member id
     * comes from the payload's member id and the contact id from its related entity id.
     */
    private static void sendContactProfileUpdated(NotificationPayload notificationPayload) {

        GetStandardContactProfileRequest getStandardContactProfileRequest = new GetStandardContactProfileRequest();
        getStandardContactProfileRequest.setMemberId(Long.parseLong(notificationPayload.getMemberId()));
        getStandardContactProfileRequest.setStandardContactId(Long.parseLong(notificationPayload.getRelatedEntityId()));

        TaskDispatcher.getInstance().refreshContactStandardProfile(CTAppExtension.getAppContext(), getStandardContactProfileRequest);
    }

    /**
     * Requests the contact's avatar image. The related entity id is used as the account id, and
     * the bundle's "Thumbnail" string rides in the request's name field; a missing key leaves the
     * name null. The request is always sent with active set to false.
     */
    private static void sendContactAvatarUpdated(NotificationPayload notificationPayload, Bundle bundle) {
        long accountId;
        long memberId = Long.parseLong(notificationPayload.getMemberId());
        accountId = Long.parseLong(notificationPayload.getRelatedEntityId());
        String thumbnail = bundle.getString("Thumbnail");

        AccountRequest accountRequest = new AccountRequest();
        accountRequest.setMemberId(memberId);
        accountRequest.setAccountId(accountId );
        accountRequest.setName(thumbnail);
        accountRequest.setActive(false);
        TaskDispatcher.getInstance().getContactAvatar(CTAppExtension.getAppContext(), accountRequest);
    }

    /**
     * Refreshes the whole contact list for the member instead of adding one entry, passing the
     * last update time stored for that member under the ListContacts module.
     */
    private static void sendContactAdded(NotificationPayload notificationPayload) {
        long memberId = Long.parseLong(notificationPayload.getMemberId());
        ListContactsRequest contactsRequest = new ListContactsRequest();
        contactsRequest.setMemberId(memberId);
        String lastUpdate = LastUpdateTracker.getInstance().getLastUpdateTime(memberId, LastUpdateTracker.ModuleName.ListContacts);
        contactsRequest.setLastUpdate(lastUpdate);
        contactsRequest.deriveIncludeDeleted();
        TaskDispatcher.getInstance().refreshAllContacts(CTAppExtension.getAppContext(), contactsRequest);
    }

    /**
     * The notification value must not be null, since a switch on a null String throws
     * NullPointerException. Values other than "1" to "5" fall to default and are dropped without a
     * log line.
     */
    public static void handleNotification(NotificationPayload notificationPayload, Bundle bundle) {
        String notificationValue = notificationPayload.getNotificationValue();
        switch (notificationValue) {
            case "1":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_STANDARD_CONTACT_ADDED");
                sendContactAdded(notificationPayload);
                break;

            case "2":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_STANDARD_CONTACT_DELETED");
                sendContactRemoved(notificationPayload);
                break;

            case "4":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_STANDARD_CONTACT_AVATAR_UPDATED");
                sendContactAvatarUpdated(notificationPayload, bundle);
                break;

            case "5":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_STANDARD_CONTACT_AVATAR_DELETED");
                sendContactAvatarDeleted(notificationPayload);
                break;

            case "3":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_STANDARD_CONTACT_PROFILE_UPDATED");
                sendContactProfileUpdated(notificationPayload);
                break;

            default:
                break;
        }


    }
}
