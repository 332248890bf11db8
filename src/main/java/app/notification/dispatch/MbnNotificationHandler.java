/*
 * Handles push notifications about MBN entries, chosen by the payload's notification value.
 * Details and members updates both ask TaskDispatcher to refresh the user's own profile for the
 * payload's member id. A status update is instead published to the ProfileEventNotifier singleton.
 * A value other than "3", "4" or "5" matches no case and is ignored with no log line.
 */
package app.notification.dispatch;

import android.os.Bundle;

import app.calls.sip.SipAccount;
import app.chat.request.GetMyProfileRequest;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.model.Interval;
import app.messaging.tasks.TaskDispatcher;
import app.notification.payload.NotificationPayload;
import app.observer.ProfileEventNotifier;

import com.dravenex.sl2_bb.CTAppExtension;

public class MbnNotificationHandler {
    public static final String TAG = "i";

    /**
     * Skips the profile refresh when a SipAccount is found for the member and its message type is
     * 1. When no account is found, the refresh goes ahead.
     */
    private static void sendMbnDetailsUpdate(NotificationPayload notificationPayload) {
        long memberId = Long.valueOf(notificationPayload.getMemberId());
        SipAccount sipAccount = SipAccount.findByMemberId(memberId);
        if (sipAccount != null && sipAccount.getMessageType() == 1) {
            return;
        }
        GetMyProfileRequest getMyProfileRequest=new GetMyProfileRequest();
        getMyProfileRequest.setMemberId(memberId);
        TaskDispatcher.getInstance().refreshMyProfile(CTAppExtension.getAppContext(),getMyProfileRequest);
    }

    private static void sendMbnMembersUpdate(NotificationPayload notificationPayload) {

        GetMyProfileRequest getMyProfileRequest=new GetMyProfileRequest();
        getMyProfileRequest.setMemberId(Long.valueOf(notificationPayload.getMemberId()));
        TaskDispatcher.getInstance().refreshMyProfile(CTAppExtension.getAppContext(),getMyProfileRequest);
    }

    /**
     * The ids swap roles here: the payload's member id becomes the MBN id, and its related entity
     * id becomes the member id. The Interval is built with the MBN id first, the member id second
     * and a flag that is true only for status 2, so "MbnStatus" = "2" gives true and "1" gives
     * false. A missing or non-numeric "MbnStatus" throws NumberFormatException.
     */
    private static void sendMbnStatusUpdate(NotificationPayload notificationPayload, Bundle bundle) {

        String strMbnStatus = bundle.getString("MbnStatus");
        int mbnStatus = Integer.valueOf(strMbnStatus);
        long memberId = Long.valueOf(notificationPayload.getRelatedEntityId());
        long mbnId = Long.valueOf(notificationPayload.getMemberId());
        Interval data = new Interval(mbnId, memberId, mbnStatus == 2);
        ProfileEventNotifier.getInstance().onEvent("EVENT_MBN_STATUS_UPDATED", null, null, data);

    }

    public static void handleNotification(NotificationPayload notificationPayload, Bundle bundle) {
        String notificationValue = notificationPayload.getNotificationValue();
        switch (notificationValue) {
            case "3":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MBN_DETAILS_UPDATED");
                sendMbnDetailsUpdate(notificationPayload);
                break;

            case "5":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MBN_MEMBERS_UPDATED");
                sendMbnMembersUpdate(notificationPayload);
                break;

            case "4":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MBN_STATUS_UPDATED");
                sendMbnStatusUpdate(notificationPayload, bundle);
                break;
        }
    }
}
