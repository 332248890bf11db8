/*
 * Holds the metadata for uploading a file into a conversation. toJson sends the conversation id,
 * an optional tracking id, the sent time formatted by CacheUtils as a GMT ISO string, and the
 * urgent flag. The File itself and the pending and finished flags are not serialised. They stay as
 * local state for the caller, yet equals and hashCode include them.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;

import app.cache.util.CacheUtils;
import app.contacts.model2.LogSection;
import app.log.Logger;

public class SendFileRequest extends BaseRequest {

	private static final String TAG = SendFileRequest.class.getSimpleName();


	/**
	 * Not part of the JSON body. getFileName reads it and returns null when it is unset or missing
	 * on disk.
	 */
	File file;

	@Nullable
	String trackingId;

	long conversationId;

	boolean urgent;

	public boolean isUrgent() {
		return urgent;
	}


	/**
	 * Local state only: toJson never writes this flag.
	 */
	boolean pending;

	long sentTime;

	/**
	 * Local state only, defaulting to false. It is never serialised.
	 */
	private boolean finished = false;


	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setTrackingId(@Nullable String trackingId) {
		this.trackingId = trackingId;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || SendFileRequest.class != o.getClass()) return false;
		if (!super.equals(o)) return false;
		SendFileRequest that = (SendFileRequest) o;
		return conversationId == that.conversationId &&
				sentTime == that.sentTime &&
				urgent == that.urgent &&
				pending == that.pending &&
				finished == that.finished &&
				Objects.equals(file, that.file) &&
				Objects.equals(trackingId, that.trackingId);
	}


	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(),
							file,
							conversationId,
							trackingId,
							sentTime,
							urgent,
							pending,
							finished);
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	@Override
	public void setAction(String domainUrl) {
		super.action = domainUrl + "SendFile";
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
			// The time is formatted before the base call, so a formatting failure also lands in
			// the catch and yields null.
			String time = CacheUtils.formatGmtIsoMillisValue(sentTime);

			jsonObject = super.toJson(mask);

			jsonObject.put("ConversationId", conversationId);

			// The key is left out entirely when no tracking id was set.
			if (trackingId != null)
				jsonObject.put("TrackingId", trackingId);
			jsonObject.put("SentTime", time);
			jsonObject.put("Urgent", urgent);

		}
		catch (Exception e) {
			// Unlike the other requests, this logs under the Message section, at debug level.
			Logger.logDebug(TAG, LogSection.Message, e.toString());
			jsonObject = null;
		}

		return jsonObject;
	}


	public long getConversationId() {
		return conversationId;
	}

	@Nullable
	public String getFileName() {
		// The file's existence on disk is checked on every call, so a path that does not exist yet
		// gives null, not its name.
		if (this.file == null || !this.file.exists()) {
			return null;
		}

		return this.file.getName();
	}


	public File getFile() {
		return file;
	}

	@Nullable
	public String getTrackingId() {
		return trackingId;
	}

	public boolean isPending() {
		return pending;
	}

	public boolean isFinished() {
		return finished;
	}
}
