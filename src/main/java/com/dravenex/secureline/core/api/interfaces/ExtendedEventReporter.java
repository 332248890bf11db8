/*
 * Prepares conversation requests and forwards each to one ConversationEventDispatcher callback.
 * Every method reads the token and domain name from AppPreferences and turns the domain name into
 * a URL with DomainStore. It then sets the token and URL on the request in that order and
 * dispatches it, so the dispatcher receives the caller's own request object with both fields set.
 * The methods differ only in the request type and the callback they reach, and none of them sets a
 * member id.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import app.chat.request.CreateConversationRequest;
import app.chat.request.DeleteConversationRequest;
import app.chat.request.GetConversationDetailsRequest;
import app.chat.request.LeaveConversationRequest;
import app.chat.request.ListConversationsRequest;
import app.chat.request.UpdateConversationAdminsRequest;
import app.chat.request.UpdateConversationDetailsRequest;
import app.chat.request.UpdateConversationStatusRequest;
import app.chat.request.UpdateParticipantsRequest;
import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import app.conversation.ConversationEventDispatcher;

public class ExtendedEventReporter {
    private static final String TAG = "d";
    /**
     * Public and non-final, so code elsewhere can read or assign the shared instance directly
     * instead of going through getInstance.
     */
    public static ExtendedEventReporter instance;

    /**
     * Lazily creates one shared instance and returns it on every later call.
     */
    public static ExtendedEventReporter getInstance() {
        if (instance == null) instance = new ExtendedEventReporter();

        return instance;
    }

    /**
     * Creation requests reach onConversationCreated once the token and URL are set.
     */
    public void createConversation(Context context, CreateConversationRequest request) {
        // The token is read first here, unlike in EventReporter; the order of these reads does not
        // change the result, since the only dependency is action on accountId.
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        // The URL is looked up again on every call rather than cached in this class.
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        // Dispatch comes after both setters, so the dispatcher gets the request with the token and
        // URL already set.
        ConversationEventDispatcher.getInstance().onConversationCreated(request);
    }

    /**
     * Deletion requests are reported through onConversationRemoved.
     */
    public void deleteConversation(Context context, DeleteConversationRequest request) {
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ConversationEventDispatcher.getInstance().onConversationRemoved(request);
    }

    /**
     * Dispatched as received details; getConversationDetailsForGcm sends this request type as an update.
     */
    public void getConversationDetails(Context context, GetConversationDetailsRequest request) {
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        // Which callback fires depends only on the method called, not on the request, since the
        // same request type also serves getConversationDetailsForGcm.
        ConversationEventDispatcher.getInstance().onConversationDetailsReceived(request);
    }

    /**
     * Listing requests are forwarded to onConversationListReceived.
     */
    public void listConversations(Context context, ListConversationsRequest request) {
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ConversationEventDispatcher.getInstance().onConversationListReceived(request);
    }

    /**
     * Same request type as getConversationDetails, but dispatched as an update with updateType passed
     * through unchanged.
     */
    public void getConversationDetailsForGcm(Context context, GetConversationDetailsRequest request, String updateType) {
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ConversationEventDispatcher.getInstance().onConversationUpdated(request, updateType);
    }

    /**
     * Leaving a conversation is signalled through onConversationLeft.
     */
    public void leaveConversation(Context context, LeaveConversationRequest request) {
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ConversationEventDispatcher.getInstance().onConversationLeft(request);
    }

    /**
     * Admin changes go to onAdminsUpdated.
     */
    public void updateConversationAdmins(Context context, UpdateConversationAdminsRequest request) {
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ConversationEventDispatcher.getInstance().onAdminsUpdated(request);
    }

    /**
     * Participant changes are dispatched through onContactChanged rather than a conversation-named
     * callback.
     */
    public void updateParticipants(Context context, UpdateParticipantsRequest request) {
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ConversationEventDispatcher.getInstance().onContactChanged(request);
    }

    /**
     * Conversation detail edits dispatch to onDetailsUpdated, distinct from onConversationUpdated
     * used by getConversationDetailsForGcm.
     */
    public void updateConversationDetails(Context context, UpdateConversationDetailsRequest request) {
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        // Receives the same completed request; only the callback name distinguishes a details edit
        // from a status or admin change.
        ConversationEventDispatcher.getInstance().onDetailsUpdated(request);
    }

    /**
     * Status changes go to onStatusUpdated.
     */
    public void updateConversationStatus(Context context, UpdateConversationStatusRequest request) {
        String authenticationToken = AppPreferences.getToken(context);
        String accountId = AppPreferences.getDomainName(context);
        String action = DomainStore.getInstance().getDomainUrl(accountId);

        request.setAuthenticationToken(authenticationToken);
        request.setAction(action);
        ConversationEventDispatcher.getInstance().onStatusUpdated(request);
    }
}
