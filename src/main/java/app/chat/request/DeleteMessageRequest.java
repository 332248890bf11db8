/*
 * Describes a request to delete one message. setAction names the DeleteMessage endpoint under the
 * prefix, and toJson extends the base body with the conversation id and the message id.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class DeleteMessageRequest extends BaseRequest {
	private static final String tag = DeleteMessageRequest.class.getSimpleName();
	
	/**
	 * Both ids are written to the body even when they are still 0; no check is made.
	 */
	private long conversationId;
	private long messageId;

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject == null || DeleteMessageRequest.class != anObject.getClass()) {
			return false;
		}
		// Two requests are equal only when the base-class state and both ids match.
		if (!super.equals(anObject)) {
			return false;
		}
		DeleteMessageRequest that = (DeleteMessageRequest) anObject;
		return conversationId == that.conversationId && messageId == that.messageId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), conversationId, messageId);
	}

	@Override
	public void setAction(String urlPrefix) {
		action = urlPrefix+"DeleteMessage";
	}	

	@Nullable
	@Override
	public JSONObject toJson(boolean mask) {
		// Any exception, including one raised while the base body is built, is logged at debug
		// level and makes the method return null.
		try{
			JSONObject jsonObject = super.toJson(mask);
			jsonObject.put("ConversationId", conversationId);
			jsonObject.put("MessageId", messageId);
			return jsonObject;
		} catch (Exception e){
			Logger.logDebug(tag, LogSection.Message, e.toString());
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
