/*
 * Sends group management requests to the server over POST through ServerConnector and parses each
 * answer with a dedicated parser. The requests cover creating, listing, deleting and updating
 * groups and adding, listing and removing members. Every method reads the endpoint from
 * request.getAction() and the body from request.toJsonDefault(), logs the request, and returns the
 * parsed object or null. Only the two list methods wrap the network call in try/catch and log the
 * response in finally; the others let exceptions pass to the caller. addGroup and addGroupContacts
 * write request data into the parsed response before returning it, and GroupEvents adds more
 * afterwards.
 */
package app.groups.api;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.chat.request.AddContactsToGroupRequest;
import app.chat.request.AddGroupRequest;
import app.chat.request.ListGroupsRequest;
import app.chat.request.ListMembersRequest2;
import app.chat.request.RemoveGroupRequest;
import app.chat.request.RemoveMembersFromGroupRequest;
import b.a.a.a.a.f.models.GroupUpdateRequest;
import app.contacts.model2.LogSection;
import app.group.GroupListResponse;
import app.group.GroupResponse;
import app.group.IdListResponse;
import app.group.LongListResponse;
import app.group.PagedItemsResponse;
import app.group.TimestampResponse;
import app.group.parser.BaseResponseParser;
import app.group.parser.GroupIdResponseParser;
import app.group.parser.GroupResponseParser;
import app.group.parser.GroupsResponseParser;
import app.group.parser.MembersResponseParser;
import app.group.parser.StatusResponseParser;
import app.group.parser.TimedResponseParser;
import app.log.Logger;
import app.messages.response.GroupAssignment;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;

import org.json.JSONObject;

public class GroupApi {

    private static final    String TAG      = "b";
    /**
     * Created on the first getInstance() call and shared afterwards.
     */
    private static          GroupApi instance;

    public static GroupApi getInstance() {
        if (instance == null) {
            instance = new GroupApi();
        }
        return instance;
    }

    /**
     * Returns null in three cases: the body is null, the server gives no text, or the parser
     * yields null. After the body check, each null case logs a warning, and only a parsed response
     * is logged as a response.
     */
    @Nullable
    public GroupResponse addGroup(AddGroupRequest request) {
        GroupResponse response = null;
        String        url      = request.getAction();
        JSONObject    body     = request.toJsonDefault();
        Logger.logRequest(TAG, LogSection.Network, "AddGroup", HttpMethod.POST, request);
        // A null body returns null without sending anything or logging a warning.
        if (body == null) return response;
        String result = ServerConnector.getInstance().getResponseFromServer(url, body, HttpMethod.POST.name());
        if (result != null) {
            GroupIdResponseParser groupResponse = new GroupIdResponseParser();
            response = groupResponse.parse(result);
            if (response != null) {
                // These fields are overwritten with local values: the current time (also as the
                // creation time, which the answer lacks), the requesting member as owner, not deleted,
                // and the title and description from the request. getGroup() must be non-null here.
                response.getGroup().setLastUpdateString(CacheUtils.nowGmtIsoMillis());
                response.getGroup().setCreatedTimeString(CacheUtils.nowGmtIsoMillis());
                response.getGroup().setCreatedByMemberId(request.getMemberId());
                response.getGroup().setDeleted(false);
                response.getGroup().setDescription(request.getDescription());
                response.getGroup().setTitle(request.getTitle());
                Logger.logResponse(TAG, LogSection.Network, "AddGroup", request.getAction(), response);
            } else {
                Logger.logWarning(TAG, LogSection.Network, "GroupAddResponseParser return null");
            }
        } else {
            Logger.logWarning(TAG, LogSection.Network, "addGroup: Unable to get response from server");
        }
        return response;
    }

    /**
     * Returns null when the server gives no text or the parser yields null. Both cases log only at
     * debug level.
     */
    @Nullable
    public LongListResponse addGroupContacts(AddContactsToGroupRequest request) {
        LongListResponse response = null;
        String           url      = request.getAction();
        JSONObject       body     = request.toJsonDefault();
        Logger.logRequest(TAG, LogSection.Network, "AddContactsToGroup", HttpMethod.POST, request);
        // This call has no body null check. The body is passed to the connector as is.
        String result = ServerConnector.getInstance().getResponseFromServer(url, body, HttpMethod.POST.name());
        if (result != null) {
            BaseResponseParser parser = new BaseResponseParser();
            response = parser.parse(result);
            if (response != null) {
                response.setTotal(request.getGroupId());
                // The id list is replaced by the member ids from the request, so callers see the
                // ids that were sent, not ids read from the server answer.
                response.setIds(request.getMemberIds());
                Logger.logResponse(TAG, LogSection.Network, "AddContactsToGroup", request.getAction(), response);
            } else {
                Logger.logDebug(TAG, LogSection.Network, "addGroupContact return null");
            }
        } else {
            Logger.logDebug(TAG, LogSection.Network, "Unable to get response from server");
        }
        return response;
    }

    /**
     * Returns null when the server gives no text or when any exception is thrown. In that case a
     * generic warning is logged, then the exception text at debug level. The finally block logs
     * the response, including null, on every path.
     */
    @Nullable
    public PagedItemsResponse listGroupMembers(ListMembersRequest2 request) {
        PagedItemsResponse response = null;
        String             url      = request.getAction();
        Logger.logPagedRequest(TAG, LogSection.Network, "ListMembers (List Group Participants)", HttpMethod.POST, request, request.getPageIndex(), request.getPageSize());
        try {
            String data = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (data != null) {
                MembersResponseParser parser = new MembersResponseParser();
                response = parser.parse(data);
            }
        } catch (Exception ex) {
            Logger.logWarning(TAG, LogSection.Network, "getGroupContactList: Unable to get response from server");
            Logger.logDebug(TAG, LogSection.Network, ex.toString());
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "ListMembers (List Group Participants)", request.getAction(), response);
        }
        return response;
    }

    /**
     * Same shape as listGroupMembers, but the exception is logged through logErrorWithException
     * together with the throwable.
     */
    @Nullable
    public GroupListResponse listGroups(ListGroupsRequest request) {
        GroupListResponse response = null;
        String            url      = request.getAction();
        Logger.logPagedRequest(TAG, LogSection.Network, "ListGroups", HttpMethod.POST, request, request.getPageIndex(), request.getPageSize());
        try {
            String data = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (data != null) {
                GroupsResponseParser parser = new GroupsResponseParser();
                response = parser.parse(data);
            }
        } catch (Exception ex) {
            Logger.logWarning(TAG, LogSection.Network, "getGroupList: Unable to get response from server");
            Logger.logErrorWithException(TAG, LogSection.Network, ex.toString(), ex);
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "ListGroups", request.getAction(), response);
        }
        return response;
    }

    /**
     * The server text is passed to parseWithId along with the request's group id without a null
     * check. What happens when the server gives no answer is therefore decided by
     * TimedResponseParser. The response is logged on every path that returns.
     */
    @Nullable
    public TimestampResponse removeGroup(RemoveGroupRequest request) {
        String url    = request.getAction();
        JSONObject body = request.toJsonDefault();
        Logger.logRequest(TAG, LogSection.Network, "RemoveGroup", HttpMethod.POST, request);
        String            result   = ServerConnector.getInstance().getResponseFromServer(url, body, HttpMethod.POST.name());
        TimedResponseParser parser   = new TimedResponseParser();
        TimestampResponse response = parser.parseWithId(result, request.getGroupId());
        Logger.logResponse(TAG, LogSection.Network, "RemoveGroup", request.getAction(), response);
        return response;
    }

    /**
     * Returns the parsed status answer without adding request data.
     * GroupEvents.postGroupContactRemove fills in the group id and member ids later, on success
     * only.
     */
    @Nullable
    public IdListResponse removeGroupContacts(RemoveMembersFromGroupRequest request) {
        IdListResponse response = null;
        String         url      = request.getAction();
        JSONObject     body     = request.toJsonDefault();
        Logger.logRequest(TAG, LogSection.Network, "RemoveContactsFromGroup", HttpMethod.POST, request);
        // A null body returns null without sending or logging.
        if (body == null) return response;
        String result = ServerConnector.getInstance().getResponseFromServer(url, body, HttpMethod.POST.name());
        if (result != null) {
            StatusResponseParser parser = new StatusResponseParser();
            response = parser.parse(result);
            Logger.logResponse(TAG, LogSection.Network, "RemoveContactsFromGroup", request.getAction(), response);
        } else Logger.logWarning(TAG, LogSection.Network, "removeGroupContact: Unable to get response from server");
        return response;
    }

    /**
     * A null body is logged as an error and returns null without a network call. Otherwise the
     * server text goes straight to GroupResponseParser. A non-null result is stamped with the
     * request's member id before it is logged and returned.
     */
    @Nullable
    public GroupAssignment updateGroupDetails(GroupUpdateRequest request) {
        GroupAssignment response = null;
        String            url      = request.getAction();
        JSONObject        body     = request.toJsonDefault();
        Logger.logRequest(TAG, LogSection.Network, "UpdateGroupDetails", HttpMethod.POST, request);
        if (body == null) {
            Logger.logError(TAG, LogSection.Network, "UpdateGroupDetails: updateGroupDetailsParam return null");
            return response;
        }
        String              result = ServerConnector.getInstance().getResponseFromServer(url, body, HttpMethod.POST.name());
        GroupResponseParser parser = new GroupResponseParser();
        response = parser.parse(result);
        if (response != null) {
            response.setVersion(request.getMemberId());
        }
        Logger.logResponse(TAG, LogSection.Network, "UpdateGroupDetails", request.getAction(), response);
        return response;
    }
}
