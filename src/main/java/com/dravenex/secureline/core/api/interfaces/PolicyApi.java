/*
 * Message operations routed to MessageManager. sendMessageNoNetwork is the one method that passes
 * the Context itself onward. updateMessageStatus is the only one that returns a value:
 * MessageManager's boolean. No method here sets a member id.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import app.chat.request.DeleteMessageRequest;
import app.chat.request.GetMessageDetailsRequest;
import app.chat.request.ListMessagesRequest;
import app.chat.request.SendMessageRequest;
import app.chat.request.UpdateIpMessageStatusRequest;
import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import app.message.manager.MessageManager;

/**
 * Message requests. Every method except sendMessageNoNetwork overwrites the token and action before
 * calling MessageManager.
 */
public class PolicyApi {
    public static PolicyApi INSTANCE = null;
    private static final String TAG = "m";

    /**
     * The first call creates the instance; later calls return it while INSTANCE stays non-null.
     */
    public static PolicyApi getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new PolicyApi();
        }
        return INSTANCE;
    }

    /**
     * Takes the same SendMessageRequest type as sendMessageNoNetwork, but this one is stamped and sent
     * through sendMessage.
     */
    public void sendMessage(Context context, SendMessageRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setAction(action);

        MessageManager.getInstance().sendMessage(request);
    }

    /**
     * Passes the request exactly as received, so any token or action on it is whatever the caller
     * set, and MessageManager receives the context directly.
     */
    public void sendMessageNoNetwork(Context context, SendMessageRequest request) {
        MessageManager.getInstance().sendMessageNoNetwork(context, request);
    }

    public void deleteMessage(Context context, DeleteMessageRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setAction(action);
        MessageManager.getInstance().deleteMessage(request);
    }

    /**
     * Hands back MessageManager's boolean unchanged; this method gives true or false no meaning of
     * its own.
     */
    public boolean updateMessageStatus(Context context, UpdateIpMessageStatusRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setAction(action);
        return MessageManager.getInstance().updateMessageStatus(request);
    }

    /**
     * Message details go to fetchMessageDetails with only the token and action added.
     */
    public void getMessageDetails(Context context, GetMessageDetailsRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setAction(action);

        MessageManager.getInstance().fetchMessageDetails(request);
    }

    /**
     * Conversation, paging or filter values come from the caller's request; only the token and
     * action are filled in here.
     */
    public void fetchMessageList(Context context, ListMessagesRequest request) {
        String token = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(token);
        request.setAction(action);

        MessageManager.getInstance().fetchMessages(request);
    }
}
