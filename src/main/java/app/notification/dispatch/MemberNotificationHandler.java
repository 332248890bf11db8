/*
 * Acts on member-related push notifications, chosen by the payload's notification value. Profile,
 * details and avatar changes are passed to the SyncManager singleton, presence changes become a
 * TaskDispatcher request, and an avatar deletion is published through ProfileEventNotifier. Two
 * cases end the session: a deleted member, and a status update whose "IsBlocked" flag is true.
 * Both follow the same order: wake the device, close the dashboard, then call
 * MainAppManager.logout with a distinct server error code.
 */
package app.notification.dispatch;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import app.chat.request.CustomRequest;
import app.chat.request.GetPresenceStatusRequest;
import app.contacts.model2.LogSection;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.member.model.AvatarInfo;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;
import app.notification.payload.NotificationPayload;
import app.observer.ProfileEventNotifier;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;

public class MemberNotificationHandler {
    public static final String TAG = "j";

    // Wakes the device briefly before the app is wiped.
    private static void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock is requested from the system PowerManager service under the tag
        // "PushForWipeApp", the name it carries in wake-lock diagnostics.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "PushForWipeApp");

        wakeLock.acquire();
        wakeLock.release();
    }

    /**
     * Reads the member id from the related member id rather than the member id used by the other
     * cases. It hands that id, with the bundle's "Thumbnail" string, to syncConversationName; a
     * missing key passes null.
     */
    private static void updateAvatar(NotificationPayload notificationPayload, Bundle bundle) {
        long memberId = Long.parseLong(notificationPayload.getRelatedMemberId());
        String thumbnail = bundle.getString("Thumbnail");
        SyncManager.getInstance().syncConversationName(memberId, thumbnail);
    }

    /**
     * Builds the event locally, and no server call is made. A CustomRequest holding only the
     * member id is set as the AvatarInfo's media info.
     */
    private static void sendAvatarDeleted(NotificationPayload notificationPayload) {
        long memberId = Long.parseLong(notificationPayload.getMemberId());
        AvatarInfo info = new AvatarInfo();
        CustomRequest custom = new CustomRequest();
        custom.setMemberId(memberId);
        info.setMediaInfo(custom);
        ProfileEventNotifier.getInstance().onEvent("EVENT_PROFILE_AVATAR_DELETE_STATUS_UPDATED", null, null, info);

    }

    /**
     * Runs when a status update marks the member blocked and logs out with SYS_1059; a deleted
     * member goes through wipeAppOnDelete, which uses SYS_1060. The dashboard is closed before
     * logout runs.
     */
    private static void triggerWipe() {
        Context ctx = CTAppExtension.getAppContext();
        acquireWakeLock(ctx);
        CTDashboardActivity.closeDashboard();
        MainAppManager.logout(ctx, ServerErrorCode.SYS_1059);
    }

    private static void updateMemberDetails(NotificationPayload notificationPayload) {
        long memberId = Long.parseLong(notificationPayload.getMemberId());
        SyncManager.getInstance().syncProfile(memberId);
    }

    private static void wipeAppOnDelete() {
        Context ctx = CTAppExtension.getAppContext();
        acquireWakeLock(ctx);
        CTDashboardActivity.closeDashboard();
        MainAppManager.logout(ctx, ServerErrorCode.SYS_1060);
    }

    private static void handleMemberDeleted() {
        wipeAppOnDelete();

    }

    /**
     * Does nothing while CommonUtils.fallbackEnabled is set. Otherwise it asks TaskDispatcher for
     * the member's current presence.
     */
    private static void sendPresenceChanged(NotificationPayload notificationPayload) {
        if(CommonUtils.fallbackEnabled){
            return;
        }
        GetPresenceStatusRequest getPresenceStatusRequest = new GetPresenceStatusRequest();
        getPresenceStatusRequest.setMemberId(Long.parseLong(notificationPayload.getMemberId()));
        TaskDispatcher.getInstance().getMemberPresence(CTAppExtension.getAppContext(), getPresenceStatusRequest);
    }

    private static void updateMemberProfile(NotificationPayload notificationPayload) {
        SyncManager.getInstance().syncProfile(Long.parseLong(notificationPayload.getMemberId()));
    }

    /**
     * Each of the three keys is read only if present; a missing one is logged as a warning and
     * keeps its default of null or false. Boolean.parseBoolean yields true only for "true" in any
     * letter case, so "1" or "yes" leave IsBlocked false. Only a true IsBlocked leads to action,
     * by calling triggerWipe.
     */
    private static void updateMemberStatus(Bundle bundle) {
        String status = null;
        String strIsBlocked;
        String strIsHidden;
        boolean IsBlocked = false;
        boolean IsHidden = false;
        if (bundle.containsKey("Status")) {
            status = bundle.getString("Status");
        } else {
            Logger.logWarning(TAG, LogSection.Network, "5: Status field is missed");
        }

        if (bundle.containsKey("IsBlocked")) {
            strIsBlocked = bundle.getString("IsBlocked");
            IsBlocked = Boolean.parseBoolean(strIsBlocked);
        } else {
            Logger.logWarning(TAG, LogSection.Network, "5: IsBlocked field is missed");
        }

        if (bundle.containsKey("IsHidden")) {
            strIsHidden = bundle.getString("IsHidden");
            IsHidden = Boolean.parseBoolean(strIsHidden);
        } else {
            Logger.logWarning(TAG, LogSection.Network, "5: IsHidden field is missed");
        }
        if (IsBlocked) {
            triggerWipe();
        }

    }

    /**
     * A null notification value throws NullPointerException at the switch, and unknown values hit
     * default and are ignored silently. Cases "3" and "4" both end in syncProfile for the
     * payload's member id.
     */
    public static void handleNotification(NotificationPayload notificationPayload, Bundle bundle) {
        String notificationValue = notificationPayload.getNotificationValue();
        switch (notificationValue) {
            case "3":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MEMBER_DETAILS_UPDATED");
                updateMemberDetails(notificationPayload);
                break;

            case "4":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MEMBER_PROFILE_UPDATED");
                updateMemberProfile(notificationPayload);
                break;

            case "11":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MEMBER_PRESENCE_STATUS_CHANGED");
                sendPresenceChanged(notificationPayload);
                break;

            case "2":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MEMBER_IS_DELETED");
                handleMemberDeleted();
                break;

            case "6":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MEMBER_AVATAR_UPDATED");
                updateAvatar(notificationPayload, bundle);
                break;

            case "7":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MEMBER_AVATAR_DELETED");
                sendAvatarDeleted(notificationPayload);
                break;

            case "5":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_MEMBER_STATUS_UPDATED");
                updateMemberStatus(bundle);
                break;

            default:
                break;
        }
    }
}
