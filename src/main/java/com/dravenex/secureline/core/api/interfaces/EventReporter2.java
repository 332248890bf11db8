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
    /**
     * Public and reassignable, so callers can replace the shared instance.
     */
    private static final String TAG = "o";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static EventReporter2 instance;

    public static EventReporter2 getInstance() {
        if (instance == null) {
            instance = new EventReporter2();
        }
        return instance;
    }

    /**
     * All send methods here follow the same order: read the cached token, resolve the domain URL
     * from the cached string, set both on the request, then dispatch. The request object is
     * changed in place, so the caller's instance keeps both values after the call.
     */
    public void sendStatus(final Context context, AddScheduledMessage status) {
        String identityToken = AppPreferences.getCachedValue(context);
        // Looked up on every call, so a change to the cached string takes effect on the next send.
        // The action field receives this domain URL.
        String storedActivationKey = DomainStore.getInstance().getDomainUrl(AppPreferences.getCachedString(context));
        status.setAuthenticationToken(identityToken);
        status.setAction(storedActivationKey);

        //dispatch
        ScheduledMessageEvents.getInstance().addScheduledMessage(status);
    }

    /**
     * Same stamping as sendStatus, dispatched as a delete.
     */
    public void sendLog(final Context context, DeleteScheduledMessage log) {
        String identityToken = AppPreferences.getCachedValue(context);
        String storedActivationKey = DomainStore.getInstance().getDomainUrl(AppPreferences.getCachedString(context));
        log.setAuthenticationToken(identityToken);
        log.setAction(storedActivationKey);

        //dispatch
        ScheduledMessageEvents.getInstance().deleteScheduledMessage(log);
    }

    /**
     * Same stamping as sendStatus, dispatched as a disable.
     */
    public void sendCrash(final Context context, DisableScheduledMessage crash) {
        String identityToken = AppPreferences.getCachedValue(context);
        String storedActivationKey = DomainStore.getInstance().getDomainUrl(AppPreferences.getCachedString(context));
        crash.setAuthenticationToken(identityToken);
        crash.setAction(storedActivationKey);
        //dispatch
        ScheduledMessageEvents.getInstance().disableScheduledMessage(crash);
    }

    /**
     * Same stamping as sendStatus, dispatched as an enable.
     */
    public void sendDiagnostics(final Context context, EnableScheduledMessage diagnostic) {
        String identityToken = AppPreferences.getCachedValue(context);
        String storedActivationKey = DomainStore.getInstance().getDomainUrl(AppPreferences.getCachedString(context));
        diagnostic.setAuthenticationToken(identityToken);
        diagnostic.setAction(storedActivationKey);

        //dispatch
        ScheduledMessageEvents.getInstance().enableScheduledMessage(diagnostic);
    }

    /**
     * Same stamping as sendStatus, dispatched as a details request.
     */
    public void sendAlert(final Context context, GetScheduledMessageDetails alert) {
        String identityToken = AppPreferences.getCachedValue(context);
        String storedActivationKey = DomainStore.getInstance().getDomainUrl(AppPreferences.getCachedString(context));
        alert.setAuthenticationToken(identityToken);
        alert.setAction(storedActivationKey);

        //dispatch
        ScheduledMessageEvents.getInstance().getScheduledMessageDetails(alert);
    }

    /**
     * Same stamping as sendStatus, dispatched as a list request.
     */
    public void sendMetrics(final Context context, ListScheduledMessages metrics) {
        String identityToken = AppPreferences.getCachedValue(context);
        String storedActivationKey = DomainStore.getInstance().getDomainUrl(AppPreferences.getCachedString(context));
        metrics.setAuthenticationToken(identityToken);
        metrics.setAction(storedActivationKey);

        //dispatch
        ScheduledMessageEvents.getInstance().listScheduledMessages(metrics);
    }

    /**
     * Same stamping as sendStatus, dispatched as an update.
     */
    public void sendTelemetry(final Context context, UpdateScheduledMessage telemetry) {
        String identityToken = AppPreferences.getCachedValue(context);
        String storedActivationKey = DomainStore.getInstance().getDomainUrl(AppPreferences.getCachedString(context));
        telemetry.setAuthenticationToken(identityToken);
        telemetry.setAction(storedActivationKey);


        //dispatch
        ScheduledMessageEvents.getInstance().updateScheduledMessage(telemetry);
    }

}
