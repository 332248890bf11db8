package app.voice.sip.message;

import androidx.annotation.Nullable;

import app.calls.sip.CallSession;
import app.calls.sip.LinphoneCall;
import app.calls.sip.SipAccount;
import app.calls.sip.SipCallParticipant;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.voice.VoiceManager2;

import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

/**
 * Turns Linphone call state changes into CallSession updates. The Call's user data holds the
 * session's integer callId, and later states look the session up by it, so every branch that
 * creates or adopts a session sets it.
 */
public class CallStateListener extends CoreListenerStub {
	private static final String TAG = "c";

	/**
	 * Returns "" when json is null, cannot be parsed, or has no such key.
	 */
	public String getJsonValue(@Nullable String json, String key) {
		String val = "";
		if (json != null) {
			try {
				JSONObject jObject = new JSONObject(json);
				val = jObject.getString(key);
			} catch (JSONException e) {
			}
		}
		return val;
	}

	private Timer timer = null;

	@Override
	public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
		Logger.logInfo(TAG, LogSection.Voice, "Call state ["+ state + "]");
		Logger.logInfo(TAG, LogSection.Voice, "Call message [" + message + "]");
		if (!VoiceManager2.isVoiceReady()) {
			Logger.logDebug(TAG, LogSection.Voice,"callState: Service not ready, discarding call state change to " + state.toString());
			return;
		}
		// An outgoing call is matched by number to a session in state 1 or 4. If none is found, a
		// new session is created with direction 1 and activated.
		if (state == Call.State.OutgoingInit) {
			Address address = call.getRemoteAddress();
			Logger.logDebug(TAG, LogSection.Voice,"Outgoing Call TO: Domain = " + address.getDomain());
			Logger.logDebug(TAG, LogSection.Voice,"Outgoing Call TO: Display Name = " + TextFormatUtils.maskAllButLastFour(address.getDisplayName()));
			Logger.logDebug(TAG, LogSection.Voice,"Outgoing Call TO: User Name = " +  TextFormatUtils.maskAllButLastFour(address.getUsername()));
			SipAccount sipAccount = SipAccount.findByServerUrl(address.getDomain());
			if (sipAccount != null) {
				LinphoneCall sipCall = (LinphoneCall) CallSession.findByNumber(address.getUsername());
				if (sipCall != null && (sipCall.state == CallSession.CallState.OUTGOING || sipCall.state == CallSession.CallState.CONNECTING)) {
					Logger.logDebug(TAG, LogSection.Voice,"Call found, updating it");
					sipCall.setCall(call);
					call.setUserData(sipCall.callId/*sipCallId*/);
				} else {
					Logger.logDebug(TAG, LogSection.Voice,"Call not found, creating it");
					sipCall = new LinphoneCall(call, sipAccount.memberId, sipAccount.getMbn(), address.getUsername(), CallSession.CallState.OUTGOING/*mobile originated*/);
					call.setUserData(sipCall.callId/*sipCallId*/);
					sipCall.activate();
					VoiceManager2.getInstance().notifyCallState(sipCall);
				}
			} else {
				Logger.logDebug(TAG, LogSection.Voice,"Account not found");
			}
		}
		
		// The To address selects the account by global id. The From address and the profile
		// headers describe the caller.
		if (state == Call.State.IncomingReceived) {
			Address address = call.getCallLog().getToAddress();
			Logger.logDebug(TAG, LogSection.Voice,"Incoming Call TO: Domain = " + address.getDomain());
			address = call.getRemoteAddress();
			Logger.logDebug(TAG, LogSection.Voice,"Incoming Call FROM: Domain = " + address.getDomain());
			CallParams params = call.getRemoteParams();
			String Mbnp_json = params.getCustomHeader("X-DRAVENEX-MBN_PROFILE");
			String mbn = this.getJsonValue(Mbnp_json, "MBN");
			String Callerp_json = params.getCustomHeader("X-DRAVENEX-CALLER_PROFILE");
			SipCallParticipant caller = new SipCallParticipant();
			caller.parseFrom(Callerp_json);
			SipAccount sipAccount = SipAccount.findByGlobalId(call.getCallLog().getToAddress().getUsername());
			if (sipAccount != null) {
				// Strips '+', e.g. "+15551234567" becomes "15551234567".
				String ccid = address.getUsername().replace("+","");
				// For caller type 1 with MBN route type 1, the guid is shown when it differs from
				// ccid.
				String number = (caller.type == 1) && (caller.mbnRouteType == 1) && (ccid.compareTo(caller.guid) != 0)? caller.guid:ccid;
				String label = (caller.type==1) && !(caller.mbn.isEmpty())? caller.mbn:"";
				// The network check runs before the busy check. A declined call still gets a
				// session in state 7 and a notification. The decline itself is posted as a task,
				// not done inside this callback.
				if (!VoiceManager2.getInstance().isNetworkAllowed()) {
					Logger.logInfo(TAG, LogSection.Voice, "Declining Call: WIFI Only Setting = " + VoiceManager2.getInstance().isWifiOnly());
					LinphoneCall sipCall = new LinphoneCall(call, sipAccount.memberId, mbn, number, CallSession.CallState.INCOMING/*mobile terminated*/);
					call.setUserData(sipCall.callId/*sipCallId*/);
					sipCall.state = CallSession.CallState.DECLINED;
					sipCall.setLabel(label);
					VoiceManager2.getInstance().notifyCallState(sipCall);
					VoiceManager2.getInstance().postTask( new DeclineCallRunnable(sipCall));
				} else if(CallSession.countCalls() == 0) {
					LinphoneCall sipCall = new LinphoneCall(call, sipAccount.memberId, mbn, number, CallSession.CallState.INCOMING/*mobile terminated*/);
					call.setUserData(sipCall.callId/*sipCallId*/);
					sipCall.activate();
					sipCall.setLabel(label);
					VoiceManager2.getInstance().notifyCallState(sipCall);
				} else {
					Logger.logInfo(TAG, LogSection.Voice, "Declining Call: Current Call Count " + CallSession.countCalls());
					LinphoneCall sipCall = new LinphoneCall(call, sipAccount.memberId, mbn, number, CallSession.CallState.INCOMING/*mobile terminated*/);
					call.setUserData(sipCall.callId/*sipCallId*/);
					sipCall.state = CallSession.CallState.DECLINED;
					sipCall.setLabel(label);
					VoiceManager2.getInstance().notifyCallState(sipCall);
					VoiceManager2.getInstance().postTask( new DeclineBusyCallRunnable(sipCall));
				}
			} else {
				Logger.logDebug(TAG, LogSection.Voice,"Account not found");
			}
		}

		if (state == Call.State.Connected) {
			// Every state from here on expects the user data to be set by one of the branches
			// above.
			CallSession sipCall = CallSession.findById((Integer)call.getUserData()/*sipCallId*/);
			if (sipCall != null) {
				sipCall.state = CallSession.CallState.CONNECTED;
				sipCall.activate();
				VoiceManager2.getInstance().notifyCallState(sipCall);
			}
		}
		
		if (state == Call.State.EarlyUpdating) {
			CallSession sipCall = CallSession.findById((Integer)call.getUserData()/*sipCallId*/);
			if (sipCall != null) {
				sipCall.state = CallSession.CallState.EARLY;
				VoiceManager2.getInstance().notifyCallState(sipCall);
			}
		}

		if (state == Call.State.Paused) {
			CallSession sipCall = CallSession.findById((Integer)call.getUserData()/*sipCallId*/);
			if (sipCall != null) {
				sipCall.subState = 2;
				VoiceManager2.getInstance().notifyCallState(sipCall);
			}
		}

		if (state == Call.State.PausedByRemote) {
			CallSession sipCall = CallSession.findById((Integer)call.getUserData()/*sipCallId*/);
			if (sipCall != null) {
				sipCall.subState = 3;
			}
		}
		
		if (state == Call.State.StreamsRunning) {
			CallSession sipCall = CallSession.findById((Integer)call.getUserData()/*sipCallId*/);
			if (sipCall != null) {
				sipCall.subState = 1;
				// Records the MIME type of the negotiated audio payload.
				sipCall.note = call.getCurrentParams().copy().getUsedAudioPayloadType().getMimeType();
				VoiceManager2.getInstance().notifyCallState(sipCall);
			}
		}
		
		// End and Error share one teardown: the session is destroyed, set to state 6, and
		// notified. accountId stays -1 when no session is found.
		if (state == Call.State.End || state == Call.State.Error) {
			// Unboxing throws NullPointerException if no user data was set.
			int sipCallId = (Integer)call.getUserData();
			long accountId = -1;
			CallSession sipCall = CallSession.findById(sipCallId);
			if (sipCall != null) {
				accountId = sipCall.groupId;
				sipCall.destroy();
				sipCall.state = CallSession.CallState.DISCONNECTED;
				VoiceManager2.getInstance().notifyCallState(sipCall);
				// A call to "810" drives the SIM state. Error gives 7. End gives 6 when the
				// message type is 5, otherwise 7.
				if (state == Call.State.Error && sipCall.getNumber().compareTo("810") == 0) {
					SipAccount sipAccount = SipAccount.findByMemberId(accountId);
					if (sipAccount != null) {
						sipAccount.setMessageType(7);
						VoiceManager2.getInstance().notifyAccountSimState(sipAccount);
					}
				}
				if (state == Call.State.End && sipCall.getNumber().compareTo("810") == 0) {
					SipAccount sipAccount = SipAccount.findByMemberId(accountId);
					if (sipAccount != null) {
						if (sipAccount.getMessageType() == 5) {
							sipAccount.setMessageType(6);
							VoiceManager2.getInstance().notifyAccountSimState(sipAccount);
						} else {
							sipAccount.setMessageType(7);
							VoiceManager2.getInstance().notifyAccountSimState(sipAccount);
						}
					}
				}
			} else {
				Logger.logWarning(TAG, LogSection.Voice, "Ending Call: SipCall not found callId: " + sipCallId );
			}
			// In globalMode 0, the account is unregistered once its last session in the group
			// ends. With no session found, the lookup uses -1.
			if (SipAccount.globalMode == SipAccount.MODE_DISABLED && CallSession.listByGroup(accountId).isEmpty()) {
				SipAccount sipAccount = SipAccount.findByMemberId(accountId);
				if (sipAccount != null) {
					VoiceManager2.getInstance().unregisterAccount(sipAccount);
				} else {
					Logger.logWarning(TAG, LogSection.Voice, "Account not found trying to unregister for Push accountId: " + accountId);
				}
			}
		}
		
		if (state == Call.State.Released) {
		}
	}

	/**
	 * Busy declines end the session with markAborted.
	 */
	class DeclineBusyCallRunnable implements Runnable {
		CallSession sipCall;

		DeclineBusyCallRunnable(CallSession call) {
			this.sipCall = call;
		}

		@Override
		public void run() {
			Logger.logDebug(TAG, LogSection.Voice, "DeclineCallBusyRunnable: Declining all callId: " + this.sipCall.callId);
			this.sipCall.markAborted();
		}
	}

	/**
	 * Declines caused by the network setting end the session with markTerminated.
	 */
	class DeclineCallRunnable implements Runnable {
		CallSession sipCall;

		DeclineCallRunnable(CallSession call) {
			this.sipCall = call;
		}

		@Override
		public void run() {
			Logger.logDebug(TAG, LogSection.Voice, "DeclineCallRunnable: Declining call callId: " + this.sipCall.callId);
			this.sipCall.markTerminated();
		}
	}

}
