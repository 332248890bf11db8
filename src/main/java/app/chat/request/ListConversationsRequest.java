/*
 * Collects optional filter, paging and sort settings for listing conversations and writes them as
 * a Filter object nested in the base request body. Criteria left null are left out of the filter.
 * The participant-details flag, the paging values and a SortOption with a fixed LastUpdate column
 * are always present. setAction fixes the ListConversations endpoint, and toJson returns null on
 * any error.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;
import app.contacts.model2.LogSection;
import app.log.Logger;

public class ListConversationsRequest extends BaseRequest {
	private static final String tag = ListConversationsRequest.class.getSimpleName();

	public void setFromCreatedTime(@Nullable String fromCreatedTime) {
		this.fromCreatedTime = fromCreatedTime;
	}

	public void setFromLastUpdate(@Nullable String fromLastUpdate) {
		this.fromLastUpdate = fromLastUpdate;
	}

	public void setIncludeDeleted(@Nullable Boolean includeDeleted) {
		this.includeDeleted = includeDeleted;
	}

	public void setIncludeParticipants(@Nullable Boolean includeParticipants) {
		this.includeParticipants = includeParticipants;
	}

	public void setSortOrder(@Nullable ConversationSortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Written into JSON by org.json through its enum or string handling, so the value is sent as
	 * Ascending or Descending.
	 */
	public enum ConversationSortOrder{
		Ascending,
		Descending
    }
	
	@Nullable
	private ConversationSortOrder sortOrder = null;	
	@Nullable
	private ConversationType conversationType = null;
	@Nullable
	private GroupState conversationStatus = null;
	@Nullable
	private Boolean includeDeleted = null;
	@Nullable
	private Boolean includeParticipants = null;
    @Nullable
	private String fromCreatedTime = null;
	@Nullable
	private String fromLastUpdate = null;
	/**
	 * Defaults are 64 items per page, starting from page index 1.
	 */
	private int pageSize = 64;
	private int pageIndex = 0+1;

	/**
	 * No method in this class changes it, so the filter always carries false.
	 */
	private boolean excludeParticipantDetails = false;

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject == null || ListConversationsRequest.class != anObject.getClass()) {
			return false;
		}
		if (!super.equals(anObject)) {
			return false;
		}
		// Compares every field of this class, including the flag that has no setter, after the
		// base-class check.
		ListConversationsRequest that = (ListConversationsRequest) anObject;
		return pageSize == that.pageSize && pageIndex == that.pageIndex
				&& excludeParticipantDetails == that.excludeParticipantDetails
				&& sortOrder == that.sortOrder
				&& conversationType == that.conversationType
				&& conversationStatus == that.conversationStatus
				&& Objects.equals(includeDeleted, that.includeDeleted)
				&& Objects.equals(includeParticipants, that.includeParticipants)
				&& Objects.equals(fromCreatedTime, that.fromCreatedTime)
				&& Objects.equals(fromLastUpdate, that.fromLastUpdate);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), sortOrder, conversationType, conversationStatus,
				includeDeleted, includeParticipants, fromCreatedTime, fromLastUpdate, pageSize,
				pageIndex, excludeParticipantDetails);
	}

	@Override
	public void setAction(String urlPrefix) {
		action = urlPrefix+"ListConversations";
	}	

	@Nullable
    @Override
    public JSONObject toJson(boolean mask) {
    	try{
	    	JSONObject jsonRequest = super.toJson(mask);

	    	JSONObject filter = new JSONObject();
	    	// Each nullable criterion is added only when it is set, so an unset criterion is
	    	// absent from the filter rather than sent as null.
	    	if(conversationType != null){
	    		filter.put("conversationType", conversationType);
	    	}
	    	if(conversationStatus != null){
	    		filter.put("conversationStatus", conversationStatus);
	    	}
	    	if(includeDeleted != null){
				filter.put("includeDeleted", includeDeleted);
	    	}
	    	if(includeParticipants != null){
	    		filter.put("includeParticipants", includeParticipants);
	    	}
	    	// These three entries are always sent, whatever else is set.
	    	filter.put("ExcludeParticipantDetails", excludeParticipantDetails);
	    	if(fromCreatedTime != null) {
	    		filter.put("fromCreatedTime", fromCreatedTime);
	    	}
	    	if(fromLastUpdate != null){
	    		filter.put("fromLastUpdate", fromLastUpdate);
	    	}
	    	filter.put("pageIndex", pageIndex);
	    	filter.put("pageSize", pageSize);
	    		    	
	    	JSONObject sortOption = new JSONObject();
	    	if(sortOrder != null){
	    		sortOption.put("orderType", sortOrder);
	    	}
	    	// The sort column is fixed and only the direction is optional, so an unset sortOrder
	    	// still sends SortOption with just orderColumn.
	    	sortOption.put("orderColumn", "LastUpdate");
	    	filter.put("SortOption", sortOption);
	    	// Example: with only pageIndex 2 set, Filter holds ExcludeParticipantDetails false,
	    	// pageIndex 2, pageSize 64 and SortOption {orderColumn: LastUpdate}.
	    	jsonRequest.put("Filter", filter);
	    	
	    	return jsonRequest;    	
    	} catch (Exception e){
    		// Any exception is logged to the network section, and the method then returns null.
    		Logger.logError(tag, LogSection.Network, e.toString());
    	} 
    	
    	return null;
    }
        
    @Nullable
	public String getFromCreatedTime() {
		return fromCreatedTime;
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

	public void setConversationStatus(@Nullable GroupState conversationStatus) {
		this.conversationStatus = conversationStatus;
	}

	public void setConversationType(@Nullable ConversationType conversationType) {
		this.conversationType = conversationType;
	}
}
