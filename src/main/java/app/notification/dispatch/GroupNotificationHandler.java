/*
 * Keeps local groups in step with group pushes, asking GroupRepository whether a group is already
 * known before acting. Creation, and membership changes for an unknown group, trigger an
 * incremental refresh of all groups since the last ListGroups update. A details change refreshes
 * only when the group is known, while membership changes for a known group fetch just that group's
 * members. A deletion removes the group locally and announces it on EventBus.
 */
package app.notification.dispatch;

import app.chat.request.ListGroupsRequest;
import app.chat.request.ListMembersRequest2;
import app.contacts.model2.LogSection;
import app.data.manager.GroupRepository;
import app.data.manager.LastUpdateTracker;
import app.events.EventBus;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;
import app.notification.payload.NotificationPayload;

import com.dravenex.sl2_bb.CTAppExtension;

public class GroupNotificationHandler {

    private static String TAG = "h";

    private static void onGroupCreated(NotificationPayload notification, long groupId) {
        boolean isLocalGrpId = GroupRepository.getInstance().isGroupExists(groupId);

        // Only a group not yet stored triggers the refresh; a known id leaves everything as is.
        if (!isLocalGrpId) {
            Long ownerId = Long.parseLong(notification.getMemberId());
            ListGroupsRequest request = new ListGroupsRequest();
            request.setMemberId(ownerId);
            request.setLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(
                    ownerId, LastUpdateTracker.ModuleName.ListGroups));
            request.deriveIncludeDeleted();

            TaskDispatcher.getInstance().refreshAllGroups(CTAppExtension.getAppContext(), request);
        }
    }

    private static void onGroupDeleted(NotificationPayload notification, long groupId) {
        boolean isLocalGrpId = GroupRepository.getInstance().isGroupExists(groupId);

        if (isLocalGrpId) {
            boolean isDeleted = GroupRepository.getInstance().deleteGroup(groupId);

            // The event fires only when deleteGroup reports success, so a failed local delete
            // stays silent; an unknown group is skipped altogether.
            if (isDeleted) {
                EventBus.getInstance().dispatchEvent("EVENT_GROUP_DELETED_FROM_SERVER",
                        Long.valueOf(groupId));
            }
        }
    }

    private static void onGroupDetailsUpdated(NotificationPayload notification, long groupId) {
        boolean isLocalGrpId = GroupRepository.getInstance().isGroupExists(groupId);

        // The reverse of onGroupCreated: here a known group triggers the full incremental refresh
        // and an unknown one does nothing.
        if (isLocalGrpId) {
            Long ownerId = Long.parseLong(notification.getMemberId());
            ListGroupsRequest request = new ListGroupsRequest();
            request.setMemberId(ownerId);
            request.setLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(
                    ownerId, LastUpdateTracker.ModuleName.ListGroups));
            request.deriveIncludeDeleted();

            TaskDispatcher.getInstance().refreshAllGroups(CTAppExtension.getAppContext(), request);
        }
    }

    private static void onGroupMembersUpdated(NotificationPayload notification, long groupId) {
        boolean localGroupId = GroupRepository.getInstance().isGroupExists(groupId);
        // Parsed before the branch because both requests need the owner id, so a non-numeric
        // member id throws whichever branch would run.
        Long ownerId = Long.parseLong(notification.getMemberId());

        if (localGroupId) {
            ListMembersRequest2 request = new ListMembersRequest2();
            request.setMemberId(ownerId);
            request.setGroupId(groupId);

            TaskDispatcher.getInstance().getGroupMembers(CTAppExtension.getAppContext(), request);
        } else {
            ListGroupsRequest request = new ListGroupsRequest();
            request.setMemberId(ownerId);
            request.setLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(
                    ownerId, LastUpdateTracker.ModuleName.ListGroups));
            request.deriveIncludeDeleted();

            TaskDispatcher.getInstance().refreshAllGroups(CTAppExtension.getAppContext(), request);
        }
    }

    private static void onGroupStatusUpdated(NotificationPayload notification) {
    }

    public static void handleNotification(NotificationPayload notification) {
        // The group id comes from the related entity id and is parsed before the switch. A missing
        // or non-numeric value therefore throws NumberFormatException for every notification
        // value, including ones this class does not handle.
        long mid = Long.valueOf(notification.getRelatedEntityId()).longValue();

        switch (notification.getNotificationValue()) {
            case "1":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_GROUP_CREATED");
                onGroupCreated(notification, mid);
                break;
            case "2":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_GROUP_DELETED");
                onGroupDeleted(notification, mid);
                break;
            case "3":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_GROUP_DETAILS_UPDATED");
                onGroupDetailsUpdated(notification, mid);
                break;
            case "5":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_GROUP_MEMBERS_UPDATED");
                onGroupMembersUpdated(notification, mid);
                break;
            case "4":
                Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_GROUP_STATUS_UPDATED");
                onGroupStatusUpdated(notification);
                break;
        }
    }
}
