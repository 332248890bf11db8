/*
 * Group management front end: each method fills the caller's request with the token and the domain
 * URL, read at call time, and posts it to GroupEvents, returning nothing. Five methods change
 * groups or membership: add, add contacts, remove, remove contacts and update. These five also set
 * a member id taken from AppPreferences.getCachedTimestamp. The three listing methods send no
 * member id.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import app.chat.request.AddContactsToGroupRequest;
import app.chat.request.AddGroupRequest;
import app.chat.request.ListGroupsRequest;
import app.chat.request.ListMembersRequest2;
import app.chat.request.RemoveGroupRequest;
import app.chat.request.RemoveMembersFromGroupRequest;
import b.a.a.a.a.f.models.GroupUpdateRequest;
import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import app.groups.api.GroupEvents;

public class MessageApi {
    /**
     * Created by getInstance on first call; the field is public and non-final, so outside
     * assignment replaces the shared instance.
     */
    public static MessageApi INSTANCE = null;
    private static final String TAG = "j";

    public static MessageApi getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new MessageApi();
        }
        return INSTANCE;
    }

    public void addGroup(Context context, AddGroupRequest request) {
        String token = AppPreferences.getToken(context);
        // The member id here comes from getCachedTimestamp, whereas registerDevice and sendLogout
        // in SecureLineApi use MemberStore.getFirstMemberId; changing how the member is identified
        // means checking both sources.
        long memberId = AppPreferences.getCachedTimestamp(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setMemberId(memberId);
        request.setAction(action);

        // Posting comes after all three setters because GroupEvents receives this same object.
        GroupEvents.getInstance().postGroupAdd(request);
    }

    /**
     * The target group and the contacts to add come from the caller's request; this method adds
     * only the session fields.
     */
    public void addContactGroup(Context context, AddContactsToGroupRequest request) {
        String token = AppPreferences.getToken(context);
        long memberId = AppPreferences.getCachedTimestamp(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setMemberId(memberId);
        request.setAction(action);

        GroupEvents.getInstance().postGroupContactAdd(request);
    }

    /**
     * Listing a group's members sets no member id, unlike the add and remove calls.
     */
    public void getGroupMembers(Context context, ListMembersRequest2 request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        GroupEvents.getInstance().postGroupContactList(request);
    }

    /**
     * Has the same effect as refreshAllGroups. Both stamp a ListGroupsRequest with the token
     * and domain URL and post it to postGroupList.
     */
    public void getListGroups(Context context, ListGroupsRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setAction(action);

        GroupEvents.getInstance().postGroupList(request);
    }

    public void refreshAllGroups(Context context, ListGroupsRequest request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        GroupEvents.getInstance().postGroupList(request);
    }

    /**
     * Removes a whole group through postGroupRemove, while removeGroupContact removes members only
     * through postGroupContactRemove; both stamp the same three session fields.
     */
    public void removeGroup(Context context, RemoveGroupRequest request) {
        String token = AppPreferences.getToken(context);
        long memberId = AppPreferences.getCachedTimestamp(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setMemberId(memberId);
        request.setAction(action);
        GroupEvents.getInstance().postGroupRemove(request);
    }

    public void removeGroupContact(Context context, RemoveMembersFromGroupRequest request) {
        String token = AppPreferences.getToken(context);
        long memberId = AppPreferences.getCachedTimestamp(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setMemberId(memberId);
        request.setAction(action);
        GroupEvents.getInstance().postGroupContactRemove(request);
    }

    /**
     * Group detail changes use GroupUpdateRequest and postGroupDetailsUpdate, stamped with the
     * same token, member id and action as the other write operations.
     */
    public void updateGroup(Context context, GroupUpdateRequest request) {
        String token = AppPreferences.getToken(context);
        long memberId = AppPreferences.getCachedTimestamp(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setMemberId(memberId);
        request.setAction(action);
        GroupEvents.getInstance().postGroupDetailsUpdate(request);
    }
}
