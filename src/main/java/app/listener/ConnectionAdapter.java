package app.listener;

import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import com.dravenex.secureline.core.api.interfaces.EventListener;

/**
 * Every method has an empty body, so subclasses override only the events they handle, and any
 * unhandled event is silently dropped.
 */
public abstract class ConnectionAdapter implements EventListener {
    public void onReady() {
    }

    public void onSessionPaused(CallSession event) {
    }

    public void onSessionResumed(CallSession event) {
    }

    public void onSessionClosed(CallSession event) {
    }

    /**
     * Overrides take either SipAccount or CallSession depending on the event. Match the exact
     * parameter type when overriding, or the subclass method becomes an overload that is never
     * called.
     */
    @Override
    public void onSessionStart(CallSession event) {
    }

    @Override
    public void onSessionEnd(SipAccount event) {
    }

    @Override
    public void onSessionError(SipAccount event) {
    }

    @Override
    public void onMessageReceived(CallSession event) {
    }

    @Override
    public void onMessageSent(CallSession event) {
    }

    @Override
    public void onMessageFailed(CallSession event) {
    }

    @Override
    public void onCallStarted(SipAccount event) {
    }

    @Override
    public void onCallEnded(CallSession event) {
    }

    @Override
    public void onCallFailed(SipAccount event) {
    }

    @Override
    public void onContactAdded(SipAccount event) {
    }

    @Override
    public void onContactRemoved(CallSession event) {
    }

    @Override
    public void onContactUpdated(CallSession event) {
    }

    @Override
    public void onGroupJoined(SipAccount event) {
    }

    @Override
    public void onGroupLeft(CallSession event) {
    }

    @Override
    public void onGroupUpdated(CallSession event) {
    }

    @Override
    public void onPresenceChanged(CallSession event) {
    }

    @Override
    public void onTyping(SipAccount event) {
    }

    @Override
    public void onReadReceipt(SipAccount event) {
    }

    @Override
    public void onDeliveryReceipt(SipAccount event) {
    }

    @Override
    public void onAttachmentReceived(CallSession event) {
    }

    @Override
    public void onAttachmentSent(CallSession event) {
    }

    @Override
    public void onAlertShown(SipAccount event) {
    }

    @Override
    public void onAlertDismissed(SipAccount event) {
    }

    @Override
    public void onSyncComplete(SipAccount event) {
    }

    @Override
    public void onSyncFailed(CallSession event) {
    }

    public void onReset() {
    }
}
