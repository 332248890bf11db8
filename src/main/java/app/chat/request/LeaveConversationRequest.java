/*
 * Builds the request for leaving a conversation: the action is the prefix plus LeaveConversation,
 * and the body is the base body with ConversationId added.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class LeaveConversationRequest extends BaseRequest {
	private static final String tag = LeaveConversationRequest.class.getSimpleName();

	/**
	 * Written to the body as is, so it is 0 when the setter was never called.
	 */
	private long conversationId;

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject == null || LeaveConversationRequest.class != anObject.getClass()) {
			return false;
		}
		if (!super.equals(anObject)) {
			return false;
		}
		LeaveConversationRequest that = (LeaveConversationRequest) anObject;
		return conversationId == that.conversationId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), conversationId);
	}

	@Override
	public void setAction(String urlPrefix) {
		action = urlPrefix+"LeaveConversation";
	}

	@Nullable
	@Override
	public JSONObject toJson(boolean mask) {
		// Any exception, including one from the base class, is logged at debug level and the
		// method returns null.
		try{
			JSONObject jsonObject = super.toJson(mask);
			jsonObject.put("ConversationId", conversationId);
			return jsonObject;
		} catch (Exception e){
			Logger.logDebug(tag, LogSection.Message, e.toString());
		}
		return null;
	}

	public long getConversationId() {
		return conversationId;
	}

	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}
}
