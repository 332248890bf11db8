/*
 * Holds the filter, paging and client-side options for listing messages, and writes them as a
 * Filter object inside the base request body. Only some fields reach the JSON. includeHidden,
 * forceRefresh, payload and conversationIds are kept for callers and take part in equals and
 * hashCode, but toJson never writes them. setAction fixes the ListMessages endpoint, and toJson
 * returns null on any error.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class ListMessagesRequest extends BaseRequest {
	private static final String tag = ListMessagesRequest.class.getSimpleName();
	
	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

	public enum MessageSortOrder{
		Ascending,
		Descending
    }

	/**
	 * Opaque caller data carried with the request. It affects equality but is never serialized.
	 */
	public Object getPayload() {
		return payload;
	}

	public boolean getIncludeConversationDeleted() {
		return includeConversationDeleted;
	}

	public boolean getIncludeDeleted() {
		return includeDeleted;
	}

	public boolean getIncludeFileThumbnail() {
		return includeFileThumbnail;
	}

	public boolean getIncludeHidden() {
		return includeHidden;
	}

	public boolean getForceRefresh() {
		return forceRefresh;
	}

	public void setDelivered(@Nullable Boolean delivered) {
		this.delivered = delivered;
	}

	public void setFromLastUpdate(@Nullable String fromLastUpdate) {
		this.fromLastUpdate = fromLastUpdate;
	}

	public void setIncludeConversationDeleted(boolean includeConversationDeleted) {
		this.includeConversationDeleted = includeConversationDeleted;
	}

	public void setIncludeDeleted(boolean includeDeleted) {
		this.includeDeleted = includeDeleted;
	}

	public void setIncludeFileThumbnail(boolean includeFileThumbnail) {
		this.includeFileThumbnail = includeFileThumbnail;
	}

	public void setIncludeHidden(boolean includeHidden) {
		this.includeHidden = includeHidden;
	}

	public void setMessageStatus(@Nullable String messageStatus) {
		this.messageStatus = messageStatus;
	}

	public void setMessageType(@Nullable String messageType) {
		this.messageType = messageType;
	}

	public void setSortOrder(@Nullable MessageSortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setParticipantType(@Nullable String participantType) {
		this.participantType = participantType;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void setUrgent(@Nullable Boolean urgent) {
		this.urgent = urgent;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * Compares every field, including client-only ones such as payload and forceRefresh, so two
	 * requests that produce the same JSON can still be unequal.
	 */
	@Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject == null || ListMessagesRequest.class != anObject.getClass()) {
            return false;
        }
        if (!super.equals(anObject)) {
            return false;
        }
        ListMessagesRequest that = (ListMessagesRequest) anObject;
        return conversationId == that.conversationId && pageIndex == that.pageIndex
                && includeHidden == that.includeHidden
				&& includeFileThumbnail == that.includeFileThumbnail
				&& includeConversationDeleted == that.includeConversationDeleted
				&& includeDeleted == that.includeDeleted && pageSize == that.pageSize
				&& forceRefresh == that.forceRefresh
				&& includeParticipantDetails == that.includeParticipantDetails
				&& Objects.equals(participantType, that.participantType)
				&& Objects.equals(messageType, that.messageType)
				&& Objects.equals(messageStatus, that.messageStatus)
				&& Objects.equals(delivered, that.delivered)
				&& Objects.equals(urgent, that.urgent) && sortOrder == that.sortOrder
				&& Objects.equals(fromLastUpdate, that.fromLastUpdate)
				&& Objects.equals(payload, that.payload)
				&& Objects.equals(conversationIds, that.conversationIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), conversationId, pageIndex, includeHidden,
				participantType, messageType, messageStatus, delivered, urgent, sortOrder,
				includeFileThumbnail, includeConversationDeleted, includeDeleted, pageSize,
				fromLastUpdate, payload, forceRefresh, conversationIds, includeParticipantDetails);
    }

	@Override
	public void setAction(String urlPrefix) {
		action = urlPrefix+"ListMessages";
	}	

	@Nullable
    @Override
    public JSONObject toJson(boolean mask) {
    	try{
	    	JSONObject jsonRequest = super.toJson(mask);

	    	JSONObject filter = new JSONObject();
	    	// A conversationId of 0 counts as no conversation and is left out of the filter.
	    	if(conversationId != 0){
	    		filter.put("conversationId", conversationId);
	    	}
	    	// The nullable criteria are put without checks. org.json's put treats a null value as
	    	// removing the key, so unset criteria are absent rather than sent as JSON null.
	    	filter.put("participantType", participantType);
	    	filter.put("messageType", messageType);
	    	filter.put("messageStatus", messageStatus);
	    	filter.put("delivered", delivered);
	    	filter.put("urgent", urgent);
	    	filter.put("fromLastUpdate", fromLastUpdate);	    		    		    	
	    	// The booleans and the paging values are always sent. By default includeDeleted is
	    	// true, the other flags are false, pageIndex is 0 and pageSize is 32.
	    	filter.put("includeConversationDeleted", includeConversationDeleted);
	    	filter.put("includeDeleted", includeDeleted);
	    	filter.put("includeFileThumbnail", includeFileThumbnail);
	    	filter.put("pageIndex", pageIndex);
	    	filter.put("pageSize", pageSize);
	    	filter.put("IncludeParticipantDetails", includeParticipantDetails);
	    	// Unlike ListConversationsRequest, SortOption is added only when a direction is set,
	    	// and it carries no orderColumn.
	    	if(sortOrder != null){
	    		JSONObject sortOption = new JSONObject();
				sortOption.put("orderType", sortOrder);
		    	filter.put("SortOption", sortOption);
	    	}
	    	jsonRequest.put("Filter", filter);
	    	
	    	return jsonRequest;    	
    	} catch (Exception e){
    		// Any exception is logged to the network section and the method returns null.
    		Logger.logError(tag, LogSection.Network, e.toString());
    	}	
    	return null;

	}
	
	/**
	 * Keeps the list free of duplicates with a linear contains check: adding 5, 7, 5 leaves [5,
	 * 7]. These ids stay in the list only; toJson does not write them.
	 */
	public void addConversationId(long conversationId){
		if (!conversationIds.contains(conversationId)) {
			conversationIds.add(conversationId);
		}		
	}

	public long getConversationId() {
		return conversationId;
	}

	@Nullable
	public String getFromLastUpdate() {
		return fromLastUpdate;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 0 means unset for toJson, which then leaves the key out.
	 */
	private long conversationId;
	@Nullable
	private String participantType = null;
	@Nullable
	private String messageType = null;
	@Nullable
	private String messageStatus = null;
	@Nullable
	private Boolean delivered = null;
	@Nullable
	private Boolean urgent = null;
	@Nullable
	private String fromLastUpdate = null;
	@Nullable
	private MessageSortOrder sortOrder = null;
	/**
	 * Starts at 0, while ListConversationsRequest starts at 1.
	 */
	private int pageIndex;
	private boolean includeHidden = false;
	private boolean includeFileThumbnail = false;
	private boolean includeConversationDeleted = false;
	private boolean includeDeleted = true;
	/**
	 * No setter exists in this class, so it is always serialized as false.
	 */
	private boolean includeParticipantDetails = false;
	private int pageSize = 32;
	/**
	 * getConversationIds returns this list itself, so changes a caller makes to the returned list
	 * change this request's state, equality and hash code.
	 */
	private List<Long> conversationIds = new ArrayList<>();
	private Object payload = null;
	private boolean forceRefresh = false;

	public List<Long> getConversationIds() {
		return conversationIds;
	}
}
