/*
 * Request that downloads a file from a conversation, either in full or only as a thumbnail, and
 * optionally base64-encoded. toJson writes the two ids and both flags after the base fields. It
 * also carries an optional AtomicBoolean cancel flag that is shared with whatever code runs the
 * download. The flag is never serialised, but equals and hashCode include it.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class GetFileRequest extends BaseRequest {

	private static final String TAG = GetFileRequest.class.getSimpleName();


	private long conversationId;

	private long fileId;


	/**
	 * Sent under the key "getOnlyThumbnail", not the field name.
	 */
	private boolean onlyThumbnail = false;

	private boolean base64Encoded = false;


	/**
	 * Never written to JSON. Holders of the same AtomicBoolean instance share its state.
	 */
	@Nullable
	private AtomicBoolean cancelFlag = null;


	public void setCancelFlag(@Nullable AtomicBoolean cancelFlag) {
		this.cancelFlag = cancelFlag;
	}

	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setOnlyThumbnail(boolean onlyThumbnail) {
		this.onlyThumbnail = onlyThumbnail;
	}



	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || GetFileRequest.class != o.getClass()) return false;
		if (!super.equals(o)) return false;
		GetFileRequest that = (GetFileRequest) o;
		// AtomicBoolean does not override equals, so cancelFlag compares by reference. Two
		// requests holding different flag objects are unequal even when both flags hold the same
		// value.
		return conversationId == that.conversationId &&
				fileId == that.fileId &&
				onlyThumbnail == that.onlyThumbnail &&
				base64Encoded == that.base64Encoded &&
				Objects.equals(cancelFlag, that.cancelFlag);
	}


	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), conversationId, fileId, onlyThumbnail, base64Encoded, cancelFlag);
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	@Override
	public void setAction(String domainUrl) {
		super.action = domainUrl + "GetFile";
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
			// A null base result makes the next put fail, and the catch turns that into a null
			// return.
			jsonObject = super.toJson(mask);

			jsonObject.put("conversationId", conversationId);
			jsonObject.put("fileId", fileId);
			jsonObject.put("getOnlyThumbnail", onlyThumbnail);
			jsonObject.put("base64Encoded", base64Encoded);
		}
		catch (Exception e) {
			Logger.logError(TAG, LogSection.Network, e.toString());
			jsonObject = null;
		}
		return jsonObject;
	}

	public long getConversationId() {
		return conversationId;
	}

	public long getFileId() {
		return fileId;
	}


	@Nullable
	public AtomicBoolean getCancelFlag() {
		return cancelFlag;
	}

	public boolean isBase64Encoded() {
		return base64Encoded;
	}

	public boolean isOnlyThumbnail() {
		return onlyThumbnail;
	}

	public void setBase64Encoded(boolean base64Encoded) {
		this.base64Encoded = base64Encoded;
	}
}
