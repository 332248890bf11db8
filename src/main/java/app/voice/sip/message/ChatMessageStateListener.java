/*
 * Reacts to state changes of chat messages that carry a tagged appdata string. For two state codes
 * it parses the tag, finds the SIP account it names, sets a message type on that account and asks
 * the voice manager to report the account's SIM state. Nothing happens unless the voice layer
 * reports ready.
 */
package app.voice.sip.message;

import app.calls.sip.SipAccount;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.voice.VoiceManager2;

import org.linphone.core.ChatMessage;
import org.linphone.core.ChatMessageListenerStub;

public class ChatMessageStateListener extends ChatMessageListenerStub {
	private static final String TAG = "d";

	@Override
	public void onMsgStateChanged(ChatMessage message, ChatMessage.State state) {
		Logger.logDebug(TAG, LogSection.Voice, "Chat state [" + state + "]");
		if (!VoiceManager2.isVoiceReady()) return;
		int accountId = 0;
		int messageId = 0;
		SipAccount account = null;
		// Only states 2 and 3 parse the tag. For any other state, messageId stays 0, so neither
		// branch below acts and account is never used.
		if (state.toInt() == 2 || state.toInt() == 3) {
			String tag = message.getAppdata();
			if (tag == null || tag.isEmpty()) return;
			// A tag without the SIM_MESSAGE prefix returns early. Missing parts or non-numeric ids
			// throw and are caught below. Example: SIM_MESSAGE--2--7 gives messageId 2 and
			// accountId 7.
			try {
				// appdata format: SIM_MESSAGE--<messageId>--<accountId>
				String[] parts = tag.split("--");
				if (parts == null) return;
				if (parts[0].compareTo("SIM_MESSAGE") != 0) return;
				messageId = Integer.valueOf(parts[1]);
				accountId = Integer.valueOf(parts[2]);
				account = SipAccount.findByMemberId(accountId);
				if (account == null) {
					Logger.logDebug(TAG, LogSection.Voice, "onLinphoneChatMessageStateChanged: Account not found");
					return;
				}
			} catch (Exception e) {
				Logger.logDebug(TAG, LogSection.Voice, "onLinphoneChatMessageStateChanged: Invalid appdata");
				return;
			}
		}
		// Each of the two states maps messageId 1 and 2 to its own message type. Any other id
		// leaves the account unchanged and sends no notification.
		if (state.toInt() == 2) {
			if (messageId == 1) {
				account.setMessageType(2);
				VoiceManager2.getInstance().notifyAccountSimState(account);
			} else if (messageId == 2) {
				account.setMessageType(9);
				VoiceManager2.getInstance().notifyAccountSimState(account);
			}
		}
		else if (state.toInt() == 3) {
			if (messageId == 1) {
				account.setMessageType(3);
				VoiceManager2.getInstance().notifyAccountSimState(account);
			} else if (messageId == 2) {
				account.setMessageType(10);
				VoiceManager2.getInstance().notifyAccountSimState(account);
			}
		}
	}
}
