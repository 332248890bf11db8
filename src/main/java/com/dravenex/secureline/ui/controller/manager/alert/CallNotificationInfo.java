/*
 * Holds one call's notification data, set through setters and read back by the notification
 * builder. It can build its own content intent: a broadcast to NotificationBroadcastReceiver
 * carrying the call id and an operation that opens the incoming or outgoing call screen.
 * clearReferences drops only the context and the intent, keeping the call data.
 */
package com.dravenex.secureline.ui.controller.manager.alert;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.intents.PendingIntentFactory;

import com.dravenex.secureline.ui.controller.manager.receivers.NotificationBroadcastReceiver;

import java.util.ArrayList;

public class CallNotificationInfo {

    private String phoneNumber;
    private String displayName;
    private boolean incoming;
    private long timestamp;
    private int callId;
    private PendingIntent contentIntent;
    private Context context;
    /**
     * Starts empty; getActions returns this same list, so callers' changes show here, and
     * setActions replaces it.
     */
    private ArrayList<NotificationConfig> actions = new ArrayList<>();

    /**
     * Sets only contentIntent; the id goes into the extras and is not stored in callId.
     */
    public void buildContentIntent(Context context, int id, boolean isIncoming) {

        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CALL_ID_EXTRA", id);
        bundle.putString("OPERATION_EXTRA", (isIncoming) ? "OPEN_INCOMING_CALL_SCREEN" : "OPEN_OUTGOING_CALL_SCREEN");
        intent.putExtras(bundle);

        // The request code is the current time in milliseconds masked to the low 28 bits, a
        // non-negative int. PendingIntents match on request code plus intent, not extras, so two
        // builds in the same millisecond share one, and FLAG_UPDATE_CURRENT gives it the latest
        // extras.
        this.contentIntent = PendingIntentFactory.getBroadcast(context, (int) (System.currentTimeMillis() & 0xfffffffl), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCallId() {
        return callId;
    }

    @NonNull
    public ArrayList<NotificationConfig> getActions() {
        return actions;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Context getContext() {
        return context;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public String getDisplayName() { return displayName; }

    public boolean isIncoming() { return incoming; }

    public void clearReferences(){
        this.contentIntent = null;
        this.context = null;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCallId(int callId) { this.callId = callId; }

    public void setActions(ArrayList<NotificationConfig> actions) {
        this.actions = actions;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setContext(Context context) { this.context = context; }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public void setIncoming(boolean incoming) { this.incoming = incoming; }
}
