/*
 * Prepares contact and member requests and forwards each to one ContactEventPublisher callback.
 * Every method takes the token and domain name from AppPreferences, turns the domain name into a
 * URL through DomainStore, sets the token and URL on the caller's request, and then publishes it.
 * Seven methods also set a member id taken from AppPreferences.getCachedTimestamp. The three add
 * methods do so only when the request holds -1, and the four that delete, remove or update a
 * standard contact always do. getContactAvatar is the only method that uses DomainStore's content
 * base URL instead of the domain URL.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import app.chat.request.AccountRequest;
import app.chat.request.AddContactsRequest;
import app.chat.request.AddStandardContactPhoneRequest;
import app.chat.request.ContactSyncRequest;
import app.chat.request.DeleteStandardContactAvatarRequest;
import app.chat.request.GetContactProfileRequest;
import app.chat.request.GetStandardContactProfileRequest;
import app.chat.request.ListContactsRequest;
import app.chat.request.ListMembersRequest;
import app.chat.request.ListStandardContactsRequest;
import app.chat.request.MemberDetailsRequest;
import app.chat.request.RemoveMembersRequest;
import app.chat.request.RemoveStandardContactRequest;
import app.chat.request.UpdateStandardContactAvatarRequest;
import app.chat.request.UpdateStandardContactProfileRequest;
import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import app.contact.events.ContactEventPublisher;

public class ServiceEventReporter {
    private static final String TAG = "c";
    /**
     * Public and non-final, so other code can read or replace the shared instance without calling
     * getInstance.
     */
    public static ServiceEventReporter instance;

    /**
     * Creates the shared instance on the first call and reuses it afterwards.
     */
    public static ServiceEventReporter getInstance() {
        if (instance == null) instance = new ServiceEventReporter();

        return instance;
    }

    /**
     * Example: a request with member id -1 and a cached value of 42 is published with 42, while a
     * request already holding 7 keeps 7.
     */
    public void addContacts(Context context, AddContactsRequest request) {
        // The member id is read up front even though it is used only when the request still holds
        // -1.
        long memberId = AppPreferences.getCachedTimestamp(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);

        // Only fill in the member id when the request has none yet.
        if (request.getMemberId() == -1)
            request.setMemberId(memberId);

        request.setAction(action);
        // Published last, after the token, member id and URL are all in place.
        ContactEventPublisher.getInstance().onContactAdded(request);
    }

    /**
     * Applies the same conditional member id rule as addContacts and publishes through
     * onStandardContactAdded.
     */
    public void addStandardContact(Context context, ContactSyncRequest request) {
        long memberId = AppPreferences.getCachedTimestamp(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);

        if (request.getMemberId() == -1)
            request.setMemberId(memberId);

        request.setAction(action);
        ContactEventPublisher.getInstance().onStandardContactAdded(request);
    }

    /**
     * Uses the same -1 rule and publishes through onStandardContactPhoneAdded.
     */
    public void addStandardContactPhone(Context context, AddStandardContactPhoneRequest request) {
        long memberId = AppPreferences.getCachedTimestamp(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);

        if (request.getMemberId() == -1)
            request.setMemberId(memberId);

        request.setAction(action);
        ContactEventPublisher.getInstance().onStandardContactPhoneAdded(request);
    }

    /**
     * Unlike the add methods, this overwrites the member id unconditionally, so any value the
     * caller placed on the request is discarded.
     */
    public void deleteStandardContactAvatar(Context context, DeleteStandardContactAvatarRequest request) {
        long memberId = AppPreferences.getCachedTimestamp(context);
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        request.setMemberId(memberId);
        // Publishing follows the overwrite, so the publisher always receives the cached id.
        ContactEventPublisher.getInstance().onStandardContactAvatarDeleted(request);
    }

    /**
     * Avatar requests get DomainStore's content base URL as their action, instead of the domain
     * URL the other methods use, and no member id.
     */
    public void getContactAvatar(Context context, AccountRequest request) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getContentBaseUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ContactEventPublisher.getInstance().onContactAvatarReceived(request);
    }

    /**
     * Detail, list and profile lookups share one shape: token and domain URL only, no member id,
     * then one publisher callback each.
     */
    public void getContactDetails(Context context, MemberDetailsRequest request) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ContactEventPublisher.getInstance().onContactDetailsReceived(request);
    }

    /**
     * Contact lists go to onContactListReceived with no member id set.
     */
    public void listContacts(Context context, ListContactsRequest request) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ContactEventPublisher.getInstance().onContactListReceived(request);
    }

    /**
     * The profile of a regular contact goes to onContactProfileReceived; getStandardContactProfile
     * is the standard-contact variant with its own callback.
     */
    public void getContactProfile(Context context, GetContactProfileRequest request) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ContactEventPublisher.getInstance().onContactProfileReceived(request);
    }

    /**
     * Standard-contact profile lookups set no member id, unlike the update and remove methods for
     * the same kind of contact.
     */
    public void getStandardContactProfile(Context context, GetStandardContactProfileRequest request) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ContactEventPublisher.getInstance().onStandardContactProfileReceived(request);
    }

    /**
     * Member lists are published through onMemberListReceived, separately from contact lists.
     */
    public void listMembers(Context context, ListMembersRequest request) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ContactEventPublisher.getInstance().onMemberListReceived(request);
    }

    /**
     * Lists standard contacts without setting a member id, then publishes through
     * onStandardContactListReceived.
     */
    public void listStandardContacts(Context context, ListStandardContactsRequest request) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ContactEventPublisher.getInstance().onStandardContactListReceived(request);
    }

    /**
     * Member removal sets no member id; compare removeStandardContact, which always sets one.
     */
    public void removeMembers(Context context, RemoveMembersRequest request) {
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        // Published through onContactRemoved with only the token and URL set.
        ContactEventPublisher.getInstance().onContactRemoved(request);
    }

    /**
     * Always stamps the cached member id, as the standard-contact avatar and profile updates do;
     * setting it before the action does not affect the published request.
     */
    public void removeStandardContact(Context context, RemoveStandardContactRequest request) {
        long memberId = AppPreferences.getCachedTimestamp(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);
        request.setMemberId(memberId);
        request.setAction(action);
        ContactEventPublisher.getInstance().onStandardContactRemoved(request);
    }

    /**
     * The token and URL are read in a different order here than in most methods; nothing depends
     * on that order, since only action depends on accountId.
     */
    public void updateStandardContactAvatar(Context context, UpdateStandardContactAvatarRequest request) {
        long memberId = AppPreferences.getCachedTimestamp(context);
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        // Cached member id always replaces the caller's, as in deleteStandardContactAvatar.
        request.setMemberId(memberId);
        ContactEventPublisher.getInstance().onStandardContactAvatarUpdated(request);
    }

    /**
     * Overwrites the member id just as removeStandardContact does, then publishes through
     * onStandardContactProfileUpdated.
     */
    public void updateStandardContactProfile(Context context, UpdateStandardContactProfileRequest request) {
        long memberId = AppPreferences.getCachedTimestamp(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);
        String authenticationToken = AppPreferences.getToken(context);

        request.setAuthenticationToken(authenticationToken);
        request.setMemberId(memberId);
        request.setAction(action);
        ContactEventPublisher.getInstance().onStandardContactProfileUpdated(request);
    }
}
