/*
 * Builds a request for the details of one message in a conversation. The action is the prefix plus
 * GetMessageDetails, and toJson adds both ids to the base body.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class GetMessageDetailsRequest extends BaseRequest {
	private static final String tag = GetMessageDetailsRequest.class.getSimpleName();

	private long conversationId;
	private long messageId;

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject == null || GetMessageDetailsRequest.class != anObject.getClass()) {
			return false;
		}
		if (!super.equals(anObject)) {
			return false;
		}
		GetMessageDetailsRequest that = (GetMessageDetailsRequest) anObject;
		// Two requests are equal only when the base-class state and both ids match.
		return conversationId == that.conversationId && messageId == that.messageId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), conversationId, messageId);
	}

	@Override
	public void setAction(String urlPrefix) {
		action = urlPrefix+"GetMessageDetails";
	}	

	@Nullable
	@Override
	public JSONObject toJson(boolean mask) {
		// Any exception is logged to the network section and the method returns null instead of a
		// body.
		try{
			JSONObject jsonObject = super.toJson(mask);			
			// These keys are lower camel case (conversationId, messageId), unlike the
			// ConversationId and MessageId keys in DeleteMessageRequest. JSON keys are
			// case-sensitive, so changing their case changes what is sent.
			jsonObject.put("conversationId", conversationId);
			jsonObject.put("messageId", messageId);
			return jsonObject;
		} catch (Exception e){
			Logger.logError(tag, LogSection.Network, e.toString());
		}
		return null;
	}

	public long getConversationId() {
		return conversationId;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
}
