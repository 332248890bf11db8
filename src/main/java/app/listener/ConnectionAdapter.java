/*
 * Gives empty bodies to the EventListener methods it overrides and to five methods of its own, so
 * a subclass overrides only the events it handles and ignores the rest. Most methods take a
 * CallSession for call and conference events, or a SipAccount for registration and SIM events,
 * while onReady and onReset take nothing. The class is abstract, so it must be subclassed even
 * when nothing is overridden.
 */
package app.listener;

import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import com.dravenex.secureline.core.api.interfaces.EventListener;

public abstract class ConnectionAdapter implements EventListener {
    public void onReady() {
    }

    public void onSessionPaused(CallSession event) {
    }

    public void onSessionResumed(CallSession event) {
    }

    public void onSessionClosed(CallSession event) {
    }

    @Override
    public void onCallOutgoing(CallSession event) {
    }

    @Override
    public void onRegistrationFailed(SipAccount event) {
    }

    @Override
    public void onSimProvisionCallCompleted(SipAccount event) {
    }

    @Override
    public void onConferenceJoinerNotAnswered(CallSession event) {
    }

    @Override
    public void onCallIncoming(CallSession event) {
    }

    @Override
    public void onCallConnecting(CallSession event) {
    }

    @Override
    public void onSimProvisionNotDelivered(SipAccount event) {
    }

    @Override
    public void onConferenceJoinerAnswered(CallSession event) {
    }

    @Override
    public void onRegistrationNone(SipAccount event) {
    }

    @Override
    public void onSimProfileNotDelivered(SipAccount event) {
    }

    @Override
    public void onConferenceJoin(CallSession event) {
    }

    @Override
    public void onConferenceWelcome(CallSession event) {
    }

    @Override
    public void onSimProvisionCallFailed(SipAccount event) {
    }

    @Override
    public void onCallConnected(CallSession event) {
    }

    @Override
    public void onCallEarlyMedia(CallSession event) {
    }

    @Override
    public void onConferenceLeft(CallSession event) {
    }

    @Override
    public void onRegistrationCleared(SipAccount event) {
    }

    @Override
    public void onSimProvisionCallOk(SipAccount event) {
    }

    @Override
    public void onRegistrationProgress(SipAccount event) {
    }

    @Override
    public void onCallDisconnected(CallSession event) {
    }

    @Override
    public void onConferenceTalking(CallSession event) {
    }

    @Override
    public void onSimProfileDelivered(SipAccount event) {
    }

    @Override
    public void onSimProvisionDelivered(SipAccount event) {
    }

    @Override
    public void onRegistrationOk(SipAccount event) {
    }

    @Override
    public void onCallDeclined(CallSession event) {
    }

    /**
     * Like onReady, this takes no argument and has an empty body, so a subclass that never
     * overrides it gets no reset behaviour.
     */
    public void onReset() {
    }
}
