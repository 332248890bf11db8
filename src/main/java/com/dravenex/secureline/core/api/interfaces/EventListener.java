package com.dravenex.secureline.core.api.interfaces;

import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;

/**
 * Callbacks take either a CallSession or a SipAccount depending on the event. Some parameter names
 * do not match their declared type, so implementers must follow the type, not the name.
 */
public interface EventListener {
    void onSessionStart(CallSession account);

    void onSessionEnd(SipAccount account);

    void onSessionError(SipAccount account);

    void onMessageReceived(CallSession account);

    void onMessageSent(CallSession account);

    void onMessageFailed(CallSession account);

    void onCallStarted(SipAccount account);

    void onCallEnded(CallSession account);

    void onCallFailed(SipAccount account);

    void onContactAdded(SipAccount sipAccount);

    void onContactRemoved(CallSession session);

    void onContactUpdated(CallSession session);

    void onGroupJoined(SipAccount sipAccount);

    void onGroupLeft(CallSession session);

    void onGroupUpdated(CallSession session);

    void onPresenceChanged(CallSession session);

    void onTyping(SipAccount sipAccount);

    void onReadReceipt(SipAccount sipAccount);

    void onDeliveryReceipt(SipAccount sipAccount);

    void onAttachmentReceived(CallSession session);

    void onAttachmentSent(CallSession session);

    void onAlertShown(SipAccount sipAccount);

    void onAlertDismissed(SipAccount sipAccount);

    void onSyncComplete(SipAccount sipAccount);

    void onSyncFailed(CallSession session);
}
