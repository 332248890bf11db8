/*
 * Builds one page of a group listing call, nesting a Filter (type, title, deletion flag, last
 * update, paging) and a SortOption inside the base request JSON. The nullable filter and sort
 * fields are left out of the JSON when null, so the server only sees what was set. Pages advance
 * through setPageIndex. deriveIncludeDeleted depends on lastUpdate, so call setLastUpdate first.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class ListGroupsRequest extends BaseRequest {
    private final static String TAG = ListGroupsRequest.class.getSimpleName();

    public enum GroupType {
        UserGroups,
        PolicyGroups,
        ContactGroups;
    }

    public enum GroupSortOrder {
        Ascending,
        Descending
    }

    /**
     * These are the columns the sort option can name. None is set by default, which leaves
     * orderColumn out.
     */
    public enum GroupSortColumn {
        id,
        CreatedTime
    }

    // Filter parameters
    @Nullable private GroupType groupType = null;
    @Nullable private String title = null;
    @Nullable private Boolean includeDeleted = null;
    /**
     * Like sortColumn, a null here leaves its key out, and when both are null the SortOption
     * object is sent empty.
     */
    @Nullable private GroupSortOrder sortOrder = null;
    @Nullable private GroupSortColumn sortColumn = null;
    @Nullable private String lastUpdate;
    private boolean onlyActive;
    /**
     * Starts at 1, and setPageIndex moves it without a bounds check.
     */
    private int pageIndex = 1;
    /**
     * 64 groups per page, with no setter to change it.
     */
    private int pageSize = 64;

    public void setIncludeDeleted(@Nullable Boolean mode)
        { includeDeleted = mode; }
    /**
     * Gives true when lastUpdate is non-null and false otherwise. The result is fixed at call
     * time, so a later setLastUpdate does not change it.
     */
    public void deriveIncludeDeleted()
        { includeDeleted = lastUpdate == null ? false : true; }
    public void setPageIndex(int index) { pageIndex = index; }
    public void setOnlyActive(boolean onlyActive) {
        this.onlyActive = onlyActive;
    }

    @Override
    public boolean equals(Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( ! super.equals( o ) ) return false;
        ListGroupsRequest that = (ListGroupsRequest) o;
        return onlyActive == that.onlyActive &&
            pageIndex == that.pageIndex &&
            pageSize == that.pageSize &&
            groupType == that.groupType &&
            Objects.equals( title, that.title ) &&
            Objects.equals( includeDeleted, that.includeDeleted ) &&
            sortOrder == that.sortOrder &&
            sortColumn == that.sortColumn &&
            Objects.equals( lastUpdate, that.lastUpdate );
    }

    @Override
    public int hashCode() {
        return Objects.hash( super.hashCode(), groupType, title, includeDeleted, sortOrder, sortColumn, lastUpdate, onlyActive, pageIndex, pageSize );
    }

    @Override
    public void setAction( String domainUrl ) { action = domainUrl + "ListGroups"; }

    @Nullable
    @Override
    public JSONObject toJson( boolean mask ) {
        // Any exception is logged as an error, and null is returned.
        try {
            // Create the base object
            final JSONObject jsonRequest = super.toJson( mask );

            // Build filter
            JSONObject jsonFilter = new JSONObject();
            if (groupType != null) { jsonFilter.put("groupType", groupType); }
            // The title goes through putString with mask, and only when it is set.
            if (title != null) { putString("title", title, jsonFilter, mask); }
            if (includeDeleted != null) { jsonFilter.put("includeDeleted", includeDeleted); }
            // A null lastUpdate makes put drop the key, so the filter then has no lastUpdate
            // entry.
            jsonFilter.put("lastUpdate", lastUpdate);
            jsonFilter.put("pageIndex", pageIndex);
            jsonFilter.put("pageSize", pageSize);

            // Add sort option to filter
            JSONObject jsonSort = new JSONObject();
            if (sortOrder != null) { jsonSort.put("orderType", sortOrder); }
            if (sortColumn != null) { jsonSort.put("orderColumn", sortColumn); }

            // SortOption is always attached, even when neither sort field was set.
            jsonFilter.put("SortOption", jsonSort);

            // Add filter to request
            jsonRequest.put( "Filter", jsonFilter );
            return jsonRequest;
        }
        catch ( Exception ex ) {
            Logger.logError( TAG, LogSection.Network, ex.toString() );
        }

        return null;
    }


    /////////////////////////////////////////////////////////////////////
    // Getters
    @Nullable public String getLastUpdate()      { return lastUpdate; }
    @Nullable public Boolean getIncludeDeleted() { return includeDeleted; }
    public int getPageIndex()   { return pageIndex; }
    public int getPageSize()    { return pageSize; }
    public boolean isOnlyActive() { return onlyActive; }
    public void setLastUpdate( @Nullable String lastUpdate ) { this.lastUpdate = lastUpdate; }
}
