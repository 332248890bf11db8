/*
 * Fills in the authentication token and target URL on scheduled-message request objects and hands
 * each one to the ScheduledMessageEvents singleton. Every public method takes the same two steps.
 * It reads the token from AppPreferences and resolves the stored domain name to a URL through
 * DomainStore, writing both onto the request. It then calls the ScheduledMessageEvents method of
 * the same name. No state is kept between calls apart from the lazily created shared instance, so
 * a caller needs only a Context and a built request.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import app.schedule.ScheduledMessageEvents;
import app.scheduledmessage.AddScheduledMessage;
import app.scheduledmessage.DeleteScheduledMessage;
import app.scheduledmessage.DisableScheduledMessage;
import app.scheduledmessage.EnableScheduledMessage;
import app.scheduledmessage.GetScheduledMessageDetails;
import app.scheduledmessage.ListScheduledMessages;
import app.scheduledmessage.UpdateScheduledMessage;

/**
 * Stamps scheduled-message requests with the stored token and action, then dispatches them.
 */
public class EventReporter2 {
    private static final String TAG = "o";
    public static EventReporter2 instance;

    /**
     * Creates the shared object on the first call while the field is null and returns that same
     * object on later calls.
     */
    public static EventReporter2 getInstance() {
        if (instance == null) {
            instance = new EventReporter2();
        }
        return instance;
    }

    /**
     * The setters are called on the caller's own request object, so after this returns that object
     * carries the token and action that were dispatched.
     */
    public void addScheduledMessage(final Context context, AddScheduledMessage request) {
        String identityToken = AppPreferences.getToken(context);
        // The action is resolved in two steps: the domain name saved in preferences is the key,
        // and DomainStore maps it to the URL that becomes the action.
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        // Both setters run before the dispatch below, so ScheduledMessageEvents receives the
        // request with token and action already set.
        request.setAuthenticationToken(identityToken);
        request.setAction(action);

        //dispatch
        ScheduledMessageEvents.getInstance().addScheduledMessage(request);
    }

    /**
     * Same stamping as addScheduledMessage, dispatched as a delete.
     */
    public void deleteScheduledMessage(final Context context, DeleteScheduledMessage request) {
        String identityToken = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(identityToken);
        request.setAction(action);

        //dispatch
        ScheduledMessageEvents.getInstance().deleteScheduledMessage(request);
    }

    /**
     * Same stamping as addScheduledMessage, dispatched as a disable.
     */
    public void disableScheduledMessage(final Context context, DisableScheduledMessage request) {
        String identityToken = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(identityToken);
        request.setAction(action);
        //dispatch
        ScheduledMessageEvents.getInstance().disableScheduledMessage(request);
    }

    /**
     * Same stamping as addScheduledMessage, dispatched as an enable.
     */
    public void enableScheduledMessage(final Context context, EnableScheduledMessage request) {
        String identityToken = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(identityToken);
        request.setAction(action);

        //dispatch
        ScheduledMessageEvents.getInstance().enableScheduledMessage(request);
    }

    /**
     * Same stamping as addScheduledMessage, dispatched as a details request.
     */
    public void getScheduledMessageDetails(final Context context, GetScheduledMessageDetails request) {
        // Read-style requests, such as this details lookup and the list request below, are stamped
        // exactly like the write requests.
        String identityToken = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(identityToken);
        request.setAction(action);

        //dispatch
        ScheduledMessageEvents.getInstance().getScheduledMessageDetails(request);
    }

    /**
     * Same stamping as addScheduledMessage, dispatched as a list request.
     */
    public void listScheduledMessages(final Context context, ListScheduledMessages request) {
        String identityToken = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(identityToken);
        request.setAction(action);

        //dispatch
        ScheduledMessageEvents.getInstance().listScheduledMessages(request);
    }

    /**
     * Same stamping as addScheduledMessage, dispatched as an update.
     */
    public void updateScheduledMessage(final Context context, UpdateScheduledMessage request) {
        // Nothing is cached on this object: every method looks up the token and URL again on each
        // call, and neither is held in a field.
        String identityToken = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAuthenticationToken(identityToken);
        request.setAction(action);


        //dispatch
        ScheduledMessageEvents.getInstance().updateScheduledMessage(request);
    }

}
