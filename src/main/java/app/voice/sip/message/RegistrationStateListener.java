/*
 * Turns SIP registration state changes from the core into integer codes and passes them to the
 * voice manager for the matching account. The account is found by a member id stored as the proxy
 * config's user data. A config without user data or an id with no matching account is ignored, and
 * so is any event when the voice layer is not ready.
 */
package app.voice.sip.message;

import app.calls.sip.LinphoneAccount;
import app.calls.sip.SipAccount;
import app.voice.VoiceManager2;
import app.contacts.model2.LogSection;
import app.log.Logger;

import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

public class RegistrationStateListener extends CoreListenerStub {
	private static final String TAG = "b";

	@Override
	public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
		if (proxyConfig.getUserData() == null) return;
		Logger.logDebug(TAG, LogSection.Voice,"Registration Status: account [" + proxyConfig.getDomain() + "]");
		Logger.logDebug(TAG, LogSection.Voice,"Registration Status: state [" + state + "]");
		Logger.logDebug(TAG, LogSection.Voice,"Registration Status: message [" + message + "]");
		if (proxyConfig.getUserData() == null) return;
		// The user data must be a Long, or this cast throws. The found account is also cast to
		// LinphoneAccount, so an id whose account is another SipAccount subtype throws as well.
		long accountId = (Long)proxyConfig.getUserData();
		LinphoneAccount account = (LinphoneAccount) SipAccount.findByMemberId(accountId);
		if (null == account) {
			Logger.logDebug(TAG, LogSection.Voice,"registrationState: Account not found");
			return;
		}
		if (!VoiceManager2.isVoiceReady()) return;
		// Codes sent to the manager: None 0, Cleared 1, Progress 2, Failed 3, Ok 4. Any other
		// state is only logged, and the manager is not called.
		if (state == RegistrationState.None) {
			VoiceManager2.getInstance().onAccountRegisterState(account, 0/*unregistered*/, message);
		} else if (state == RegistrationState.Progress) {
			VoiceManager2.getInstance().onAccountRegisterState(account, 2/*progress*/, message);
		} else if (state == RegistrationState.Ok) {
			VoiceManager2.getInstance().onAccountRegisterState(account, 4/*registered*/, message);
		} else if (state == RegistrationState.Cleared) {
			VoiceManager2.getInstance().onAccountRegisterState(account, 1/*cleared*/, message);
		} else if (state == RegistrationState.Failed) {
			VoiceManager2.getInstance().onAccountRegisterState(account, 3/*failed*/, message);
		} else {
			Logger.logDebug(TAG, LogSection.Voice,"Invalid Registration State");
		}
	}
}
