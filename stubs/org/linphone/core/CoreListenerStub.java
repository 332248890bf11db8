// Stand-in for the Linphone SDK (org.linphone.core 4.x): core callbacks, each empty until overridden.
package org.linphone.core;

public class CoreListenerStub {
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
    }

    public void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage message) {
    }

    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
    }

    public void onDtmfReceived(Core core, Call call, int dtmf) {
    }
}
