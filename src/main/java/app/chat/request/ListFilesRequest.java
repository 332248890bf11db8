/*
 * Paged query for the files of a conversation. Every filter value is nested inside a "Filter"
 * object placed next to the base fields. Conversation id, page size and page index are always
 * sent. Each nullable filter is left out while it is null. Enum filters go out as their name()
 * strings.
 */
package app.chat.request;

import b.a.a.a.a.f.enums.ContactType;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.message.manager.MessageManager;

public class ListFilesRequest extends BaseRequest {

	/**
	 * Its values are sent by name as the "senderType" filter.
	 */
	public enum ClientType {
		Web,
		Mobile
	}


	private static final String TAG = ListFilesRequest.class.getSimpleName();


	private long conversationId;

	@Nullable
	Boolean downloaded;

	@Nullable
	MessageManager.AttachmentType fileType;

	/**
	 * The default of 20 is sent unless a caller changes the field directly, since there is no
	 * setter for it.
	 */
	int pageSize = 20;

	/**
	 * A null here is sent as page 1, but getPageIndex still returns null.
	 */
	@Nullable
	Integer pageIndex;

	@Nullable
	ContactType participantType;

	@Nullable
	ClientType senderType;

	/**
	 * Passed to the server unchanged, as the caller supplied it.
	 */
	@Nullable
	String fromLastUpdate;


	public long getConversationId() {
		return conversationId;
	}

	@Nullable
	public Integer getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

	public void setDownloaded(@Nullable Boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setFileType(@Nullable MessageManager.AttachmentType fileType) {
		this.fileType = fileType;
	}

	public void setFromLastUpdate(@Nullable String fromLastUpdate) {
		this.fromLastUpdate = fromLastUpdate;
	}

	public void setPageIndex(@Nullable Integer pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setParticipantType(@Nullable ContactType participantType) {
		this.participantType = participantType;
	}

	public void setSenderType(@Nullable ClientType senderType) {
		this.senderType = senderType;
	}



	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || ListFilesRequest.class != o.getClass()) return false;
		if (!super.equals(o)) return false;
		ListFilesRequest that = (ListFilesRequest) o;
		// Compares every filter field, so two requests differing only in page index are unequal.
		return conversationId == that.conversationId &&
				pageSize == that.pageSize &&
				Objects.equals(pageIndex, that.pageIndex) &&
				senderType == that.senderType &&
				participantType == that.participantType &&
				fileType == that.fileType &&
				Objects.equals(downloaded, that.downloaded) &&
				Objects.equals(fromLastUpdate, that.fromLastUpdate);
	}


	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(),
							conversationId,
							pageIndex,
							pageSize,
							senderType,
							participantType,
							fileType,
							downloaded,
							fromLastUpdate);
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	@Override
	public void setAction(String domainUrl) {
		super.action = domainUrl + "ListFiles";
	}


	/**
	 * <p>Returns this object's fields as a JSONObject.</p>
	 *
	 * @return an object representation of this object
	 */
	@Override
	@Nullable
	public JSONObject toJson(boolean mask) {
		// A null pageIndex becomes 1. A value of 3 stays 3, and 0 is sent as 0 because only null
		// is replaced.
		int pageIndexToUse =  (null != pageIndex) ? pageIndex : 1;

		JSONObject jsonObject;

		try {
			jsonObject = super.toJson(mask);

			// All query criteria go in this nested object, not at the top level.
			JSONObject filter = new JSONObject();

			filter.put("conversationId", conversationId);
			filter.put("pageSize", pageSize);
			filter.put("pageIndex", pageIndexToUse);

			if(null != fromLastUpdate) {
				filter.put("fromLastUpdate", fromLastUpdate);
			}

			if(null != senderType) {
				filter.put("senderType", senderType.name());
			}

			if(null != participantType) {
				filter.put("participantType", participantType.name());
			}

			if(null != fileType) {
				filter.put("fileType", fileType.name());
			}

			if(null != downloaded) {
				// Only null is skipped, so an explicit false is still sent as a filter.
				filter.put("downloaded", downloaded);
			}

			// The filter is attached last, so a failure while building it returns null rather than
			// a body without a filter.
			jsonObject.put("Filter", filter);
		}
		catch (Exception e) {
			Logger.logError(TAG, LogSection.Network, e.toString());
			jsonObject = null;
		}

		return jsonObject;
	}

}
