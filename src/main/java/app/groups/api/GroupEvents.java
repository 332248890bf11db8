/*
 * Runs each GroupApi call and turns the result into a named event on GroupEventNotifier, with one
 * success event and one failure event per operation. Most methods derive a status string that is
 * "1" for success and otherwise an error text or empty. They compare it with "1" without regard to
 * case to choose the event. Failure payloads differ by method: some send the response object,
 * which may be null, and others send a display error message or the localized SYS_UNKNOWN text.
 * Listeners must therefore check the payload type for each event.
 */
package app.groups.api;

import android.text.TextUtils;

import app.chat.request.AddContactsToGroupRequest;
import app.chat.request.AddGroupRequest;
import app.chat.request.ListGroupsRequest;
import app.chat.request.ListMembersRequest2;
import app.chat.request.RemoveGroupRequest;
import app.chat.request.RemoveMembersFromGroupRequest;
import b.a.a.a.a.f.models.GroupUpdateRequest;
import app.contacts.model3.ContactInfo;
import app.error.codes.ServerErrorCode;
import app.group.GroupListResponse;
import app.group.GroupResponse;
import app.group.IdListResponse;
import app.group.PagedItemsResponse;
import app.member.model.BaseResponse;
import app.observer.GroupEventNotifier;

import java.util.ArrayList;

public class GroupEvents {

    private static final String TAG = "a";

    private static GroupEvents instance;

    public static GroupEvents getInstance() {
        if (instance == null) {
            instance = new GroupEvents();
        }
        return instance;
    }

    /**
     * A null response and an unsuccessful one both raise EVENT_GROUP_ADD_FAILURE with the response
     * as payload, so that payload can be null. On success the response is stamped with the member
     * id and owner from the request before listeners see it.
     */
    public void postGroupAdd(AddGroupRequest request) {
        GroupResponse response = GroupApi.getInstance().addGroup(request);
        if (response != null) {
            if (response.isSuccess()) {
                response.setVersion(request.getMemberId());
                response.setOwner(request);
                GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_ADD", null, null, response);
            } else {
                GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_ADD_FAILURE", null, null, response);
            }
        } else {
            GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_ADD_FAILURE", null, null, response);
        }
    }

    public void postGroupContactAdd(AddContactsToGroupRequest request) {
        BaseResponse response = GroupApi.getInstance().addGroupContacts(request);
        // An empty status means no response. "1" means success. Any other value is the text from
        // getErrorMessage(), and it leads to the failure event.
        String       status   = "";
        if (response != null) {
            status = response.isSuccess() ? "1" : response.getErrorMessage();
        }
        if ("1".equalsIgnoreCase(status)) {
            GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_CONTACT_ADDED", null, null, response);
        } else {
            // Listeners get a string here, not the response: the display message when one is
            // present, otherwise the localized SYS_UNKNOWN message.
            if (response != null && !TextUtils.isEmpty(response.getDisplayErrorMessage())) {
                GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_CONTACT_ADDED_FAILURE", null, null, response.getDisplayErrorMessage());
            } else {
                GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_CONTACT_ADDED_FAILURE", null, null, ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
            }
        }
    }

    /**
     * Page info and group id from the request are written onto any non-null response, whether the
     * call succeeded or not. Success also needs a non-null item list, and each contact in it is
     * tagged with the request's group id. An empty list therefore still succeeds, while a null
     * list leads to failure.
     */
    public void postGroupContactList(ListMembersRequest2 request) {
        PagedItemsResponse response = GroupApi.getInstance().listGroupMembers(request);
        String             status   = "";
        if (response != null) {
            response.setPageInfo(request);
            response.setUpdatedTime(request.getGroupId());
            if (response.isSuccess()) {
                ArrayList<ContactInfo> contacts = response.getItems();
                if (contacts != null) {
                    for (int i = 0; i < contacts.size(); i++) {
                        contacts.get(i).setGroupId(request.getGroupId());
                    }
                    status = "1";
                } else status = "";
            }
        }
        if (status.equalsIgnoreCase("1")) {
            GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_CONTACT_LIST_RECEIVED", null, null, response);
        } else {
            if (response != null) {
                // A non-null response sends its display error message, even when isSuccess() was
                // true and only the item list was null.
                GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_CONTACT_LIST_RECEIVED_FAILURE", null, null, response.getDisplayErrorMessage());
            } else {
                GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_CONTACT_LIST_RECEIVED_FAILURE", null, null, ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
            }
        }
    }

    /**
     * The status text is used only for the comparison with "1". The error text and its "Server
     * Error" fallback do not reach listeners; on failure they get the response itself, which may
     * be null. Request metadata is attached whether or not the call succeeded.
     */
    public void postGroupList(ListGroupsRequest request) {
        GroupListResponse response = GroupApi.getInstance().listGroups(request);
        String            status   = "";
        if (response != null) {
            if (response.isSuccess()) {
                status = "1";
            } else {
                status = response.getErrorMessage() != null ? response.getErrorMessage() : "Server Error";
            }
            response.setMetadata(request);
        }
        if (status.equalsIgnoreCase("1")) {
            GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_LIST_RECEIVED", null, null, response);
        } else {
            GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_LIST_RECEIVED_FAILURE", null, null, response);
        }
    }

    /**
     * Follows postGroupList without metadata: a null response or a false isSuccess() raises the
     * failure event with the response, possibly null, as payload.
     */
    public void postGroupRemove(RemoveGroupRequest request) {
        BaseResponse response = GroupApi.getInstance().removeGroup(request);
        String       status   = "";
        if (response != null) {
            if (response.isSuccess()) {
                status = "1";
            } else {
                status = response.getErrorMessage() != null ? response.getErrorMessage() : "Server Error";
            }
        }
        if (status.equalsIgnoreCase("1")) {
            GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_REMOVED_RECEIVED", null, null, response);
        } else {
            GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_REMOVED_RECEIVED_FAILURE", null, null, response);
        }
    }

    /**
     * The group id and the requested member ids are copied onto the response only on success, so
     * failure payloads carry the server answer alone. A null error message leaves the status null;
     * "1".equalsIgnoreCase(null) is false, so that case still reaches the failure event.
     */
    public void postGroupContactRemove(RemoveMembersFromGroupRequest request) {
        IdListResponse response = GroupApi.getInstance().removeGroupContacts(request);
        String         status   = "";
        if (response != null) {
            if (response.isSuccess()) {
                response.setTotal(request.getGroupId());
                response.setIds(request.getMemberIds());
                status = "1";
            } else {
                status = response.getErrorMessage();
            }
        }
        if ("1".equalsIgnoreCase(status)) {
            GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_CONTACT_REMOVED_RECEIVED", null, null, response);
        } else {
            GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_CONTACT_REMOVED_RECEIVED_FAILURE", null, null, response);
        }
    }

    /**
     * Failure sends a string, not the response: the display message when the server answered,
     * otherwise the localized SYS_UNKNOWN text.
     */
    public void postGroupDetailsUpdate(GroupUpdateRequest request) {
        BaseResponse response = GroupApi.getInstance().updateGroupDetails(request);
        if (response != null) {
            if (response.isSuccess()) {
                GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_DETAILS_UPDATED", null, null, response);
            } else {
                GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_DETAILS_UPDATE_FAILURE", null, null, response.getDisplayErrorMessage());
            }
        } else {
            GroupEventNotifier.getInstance().onEvent("EVENT_GROUP_DETAILS_UPDATE_FAILURE", null, null, ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
        }
    }

    /**
     * The declaration order sets ordinal(): UserGroups is 0, PolicyGroups is 1 and ContactGroups
     * is 2. Reordering the constants changes any value based on ordinal().
     */
    public enum GroupType {
        UserGroups,
        PolicyGroups,
        ContactGroups,
    }

    /**
     * Declaration order sets ordinal() here too: InActive is 0 and Active is 1.
     */
    public enum GroupStatus {
        InActive,
        Active,
    }
}
