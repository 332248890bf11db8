/*
 * Request body that fetches the details of one file in a conversation. It adds lower-case
 * "conversationId" and "fileId" keys to the base fields. Both ids are primitive longs, so they are
 * sent as 0 when never set.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class GetFileDetailsRequest extends BaseRequest {

	private static final String TAG = GetFileDetailsRequest.class.getSimpleName();


	long conversationId;

	long fileId;


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || GetFileDetailsRequest.class != o.getClass()) return false;
		if (!super.equals(o)) return false;
		GetFileDetailsRequest that = (GetFileDetailsRequest) o;
		return conversationId == that.conversationId &&
				fileId == that.fileId;
	}


	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), conversationId, fileId);
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	@Override
	public void setAction(String domainUrl) {
		super.action = domainUrl + "GetFileDetails";
	}


	/**
	 * <p>Returns this object's fields as a JSONObject.</p>
	 *
	 * @return an object representation of this object
	 */
	@Override
	@Nullable
	public JSONObject toJson(boolean mask) {
		JSONObject jsonObject;

		try {
			// The base call sits inside the try, so a null base result fails on the next put, is
			// caught, and yields null.
			jsonObject = super.toJson(mask);

			// These keys start in lower case, unlike the capitalised base keys.
			jsonObject.put("conversationId", conversationId);
			jsonObject.put("fileId", fileId);
		}
		catch (Exception e) {
			// Failures here are logged at error level, not debug.
			Logger.logError(TAG, LogSection.Network, e.toString());
			jsonObject = null;
		}

		return jsonObject;
	}

	public long getConversationId() {
		return conversationId;
	}

	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
}
