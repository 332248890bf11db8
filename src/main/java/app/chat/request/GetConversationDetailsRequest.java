/*
 * Builds a request for one conversation's details: the action is the prefix plus
 * GetConversationDetails, and the body is the base body with ConversationId added.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class GetConversationDetailsRequest extends BaseRequest {
	private static final String tag = GetConversationDetailsRequest.class.getSimpleName();

	/**
	 * Package-private, unlike the id fields of the sibling requests, so classes in this package
	 * can set it directly without the setter.
	 */
	long conversationId;

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject == null || GetConversationDetailsRequest.class != anObject.getClass()) {
			return false;
		}
		if (!super.equals(anObject)) {
			return false;
		}
		GetConversationDetailsRequest that = (GetConversationDetailsRequest) anObject;
		return conversationId == that.conversationId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), conversationId);
	}

	@Override
	public void setAction(String urlPrefix) {
		action = urlPrefix+"GetConversationDetails";
	}

	@Nullable
	@Override
	public JSONObject toJson(boolean mask) {
		// On any exception the error is logged to the network section and the method returns null.
		try{
			JSONObject jsonObject = super.toJson(mask);
			jsonObject.put("ConversationId", conversationId);
			return jsonObject;
		} catch (Exception e){
			Logger.logError(tag, LogSection.Network, e.toString());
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
