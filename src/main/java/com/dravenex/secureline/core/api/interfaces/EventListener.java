/*
 * Callback contract for SIP call and account events. Implementers must supply all twenty-five
 * methods, since none has a default. Call, early-media and conference callbacks receive a
 * CallSession, while registration and SIM provisioning or profile callbacks receive a SipAccount.
 */
package com.dravenex.secureline.core.api.interfaces;

import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;

public interface EventListener {
    /**
     * Several CallSession callbacks name their parameter account; the declared type, not the name,
     * tells which object arrives.
     */
    void onCallOutgoing(CallSession account);

    void onRegistrationFailed(SipAccount account);

    void onSimProvisionCallCompleted(SipAccount account);

    void onConferenceJoinerNotAnswered(CallSession account);

    void onCallIncoming(CallSession account);

    void onCallConnecting(CallSession account);

    void onSimProvisionNotDelivered(SipAccount account);

    void onConferenceJoinerAnswered(CallSession account);

    void onRegistrationNone(SipAccount account);

    void onSimProfileNotDelivered(SipAccount sipAccount);

    void onConferenceJoin(CallSession session);

    void onConferenceWelcome(CallSession session);

    void onSimProvisionCallFailed(SipAccount sipAccount);

    void onCallConnected(CallSession session);

    void onCallEarlyMedia(CallSession session);

    void onConferenceLeft(CallSession session);

    void onRegistrationCleared(SipAccount sipAccount);

    void onSimProvisionCallOk(SipAccount sipAccount);

    void onRegistrationProgress(SipAccount sipAccount);

    void onCallDisconnected(CallSession session);

    void onConferenceTalking(CallSession session);

    void onSimProfileDelivered(SipAccount sipAccount);

    void onSimProvisionDelivered(SipAccount sipAccount);

    void onRegistrationOk(SipAccount sipAccount);

    void onCallDeclined(CallSession session);
}
