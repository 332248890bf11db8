/*
 * Routes an incoming push Bundle to the notification handler for its ActionModuleType. handlePush
 * drops the push when the bundle is null, no user is logged in, its MemberId is not among
 * SyncManager's ids, or ActionModuleType is missing. Otherwise it builds a NotificationPayload,
 * logs its JSON form (plus call fields for module "19"), and dispatches by module type. Depending
 * on the type, a handler gets the payload with parsed member and conversation or entity ids, or
 * with the raw bundle. Failures parsing ids propagate to the caller as NumberFormatException.
 */
package app.push;

import android.os.Bundle;

import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.core.base.feature.data.manager.SyncManager;
import app.log.Logger;
import app.notification.dispatch.AccountNotificationHandler;
import app.notification.dispatch.ConfigUpdateHandler;
import app.notification.dispatch.ContactNotificationHandler;
import app.notification.dispatch.ContactNotificationHandler2;
import app.notification.dispatch.ConversationNotificationHandler;
import app.notification.dispatch.DeviceNotificationHandler;
import app.notification.dispatch.FileNotificationHandler;
import app.notification.dispatch.GenericMemberNotificationHandler;
import app.notification.dispatch.GroupNotificationHandler;
import app.notification.dispatch.MbnNotificationHandler;
import app.notification.dispatch.MemberNotificationHandler;
import app.notification.dispatch.MessageNotificationHandler;
import app.notification.dispatch.VoiceCallPushHandler;
import app.notification.payload.NotificationPayload;

import com.dravenex.sl2_bb.CTAppExtension;

import org.json.JSONObject;

public class PushHandler {

    private static String TAG = "b";

    /**
     * Linear scan over SyncManager's ids; it returns false when the list is empty, so with no
     * synced members every push carrying a MemberId is dropped.
     */
    private static boolean isKnownMember(long memberId) {
        for (Long id : SyncManager.getInstance().getIds()) {
            if (id.longValue() == memberId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs a push payload, replacing the message body with a placeholder.
     * @param pushPayload the payload.
     * @param moduleType the action module type of the push.
     * @param subType the action type of the push.
     */
    private static void logFilteredPayload(Bundle pushPayload, String moduleType, String subType) {
        // Only module "16" with subtype "2" picks a key to mask; every other combination logs the
        // bundle unchanged. A null moduleType throws NullPointerException at the switch, outside
        // the try.
        String bodyKey = null;
        switch (moduleType) {
            case "16":
                //Message
                switch (subType) {
                    case "2":
                        bodyKey = "body";
                        break;
                }
                break;
        }
        if (bodyKey != null) {
            try {
                // Works on a clone so the caller's bundle keeps its real body; the key is removed
                // and then put back with a placeholder, so even a payload without a body is logged
                // with one.
                Bundle copyOfBundle = (Bundle) pushPayload.clone();
                copyOfBundle.remove(bodyKey);
                copyOfBundle.putString(bodyKey, "...");
                Logger.logDebug(TAG, app.contacts.model2.LogSection.Network, copyOfBundle.toString());
            } catch (Exception e) {
                Logger.logDebug(TAG, app.contacts.model2.LogSection.Network, "error filtering push payload:" + e.getMessage());
            }
        } else {
            Logger.logDebug(TAG, app.contacts.model2.LogSection.Network, pushPayload.toString());
        }
    }


    public static void handlePush(String from, Bundle push) throws NullPointerException, NumberFormatException {
        if (push == null) {
            Logger.logWarning(TAG, LogSection.Network, "Bundle from Push is NULL");
            return;
        }

        // Checked before any field is read, so pushes arriving while logged out are discarded
        // without parsing or member filtering.
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            Logger.logDebug(TAG, app.contacts.model2.LogSection.Network, "No user login found, do not process the push");
            return;
        }

        String NotificationValue = push.getString("NotificationValue");
        String ActionModuleType = push.getString("ActionModuleType");
        String ActionType = push.getString("ActionType");
        Bundle Notification = push.getBundle("notification");
        String NotificationType = push.getString("NotificationType");
        String DomainId = push.getString("DomainId");
        String MemberId = push.getString("MemberId");
        String OrganizationId = push.getString("OrganizationId");
        String RelatedEntityId = push.containsKey("RelatedEntityId") ? push.getString("RelatedEntityId") : null;
        String RelatedMemberId = push.containsKey("RelatedMemberId") ? push.getString("RelatedMemberId") : null;

        // A push without MemberId passes this filter; one whose MemberId is not numeric throws
        // NumberFormatException here, before ActionModuleType is checked.
        if (MemberId != null){
            if (!isKnownMember(Long.parseLong(MemberId)))
                return;
        }

        if (ActionModuleType == null) {
            Logger.logWarning(TAG, LogSection.Network, "ActionModuleType from Push is NULL");
            return;
        }

        NotificationPayload payload = new NotificationPayload(NotificationValue, ActionModuleType, ActionType, Notification, NotificationType, DomainId, MemberId, OrganizationId, RelatedEntityId, RelatedMemberId);
        JSONObject jsonPayload = payload.toJson();

        try {
            // Call fields are copied into the JSON only so they appear in the log line; the
            // handlers receive payload, not jsonPayload, so a failure here just leaves them out of
            // the log.
            if (ActionModuleType.equals("19")) {
                String callState = push.getString("call_state");
                String channelId = push.getString("channel_id");
                String timeStamp = push.getString("time_stamp");
                jsonPayload.put("call_state", callState);
                jsonPayload.put("channel_id", channelId);
                jsonPayload.put("time_stamp", timeStamp);
            }
        } catch (Exception e) {
            // ignored, the payload is logged without the call fields
        }
        Logger.logDebug(TAG, app.contacts.model2.LogSection.Network, "Push:" + (jsonPayload != null ? jsonPayload.toString() : "NULL"));

        switch (ActionModuleType) {
            // RelatedEntityId is read again from the bundle; if it or MemberId is absent,
            // Long.parseLong(null) throws NumberFormatException out of handlePush.
            case "15": {
                long parsedEntityId = Long.parseLong(push.getString("RelatedEntityId"));
                ConversationNotificationHandler.handleNotification(payload, Long.parseLong(MemberId), parsedEntityId);
                break;
            }
            // Needs both MemberId and ConversationId as decimal strings; for example MemberId "42"
            // and ConversationId "7" become 42L and 7L.
            case "16":
                MessageNotificationHandler.handleNotification(payload,
                        Long.parseLong(MemberId),
                        Long.parseLong(push.getString("ConversationId")));
                break;
            // Types "6", "7", "5", "10", "9" and "4" pass the raw bundle along with the payload,
            // while "8", "13" and "0" pass only the payload.
            case "6":
                ContactNotificationHandler.handleNotification(payload, push);
                break;
            case "7":
                ContactNotificationHandler2.handleNotification(payload, push);
                break;
            case "8":
                GroupNotificationHandler.handleNotification(payload);
                break;
            case "5":
                MemberNotificationHandler.handleNotification(payload, push);
                break;
            case "10":
                MbnNotificationHandler.handleNotification(payload, push);
                break;
            case "17":
                FileNotificationHandler.handleNotification(payload,
                        Long.parseLong(MemberId),
                        Long.parseLong(push.getString("ConversationId")),
                        push);
                break;
            case "13":
                ConfigUpdateHandler.handleNotification(payload);
                break;
            case "0":
                GenericMemberNotificationHandler.handleNotification(payload);
                break;
            // call_state, caller_id, channel_id and time_stamp are read again from the bundle;
            // data falls back to an empty string when absent, while other missing string fields
            // reach the handler as null.
            case "19": {
                String callState = push.getString("call_state");
                if (push.containsKey("gcm.notification.title")) {
                    push.getString("gcm.notification.title");
                }
                String data = push.containsKey("data") ? push.getString("data") : "";
                String callerId = push.getString("caller_id");
                String channelId = push.getString("channel_id");
                String timeStamp = push.getString("time_stamp");
                VoiceCallPushHandler.handleCallPush(payload, Long.parseLong(MemberId), callState, callerId, channelId, data, timeStamp);
                break;
            }
            case "9":
                DeviceNotificationHandler.handleNotification(payload, push);
                break;
            case "4":
                AccountNotificationHandler.handleNotification(payload, push);
                break;
            // Unknown module types are dropped after the log line, with no warning.
            default:
                break;
        }
    }
}
