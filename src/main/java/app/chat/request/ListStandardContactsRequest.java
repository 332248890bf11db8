/*
 * Requests one page of standard contacts. toJson wraps a Filter holding paging, the last update
 * stamp and a SortOption by creation time into the base request JSON. Deleted and hidden entries
 * are always asked for. setPageIndex advances the page between calls, and setSortDirection
 * switches the direction of the order.
 */
package app.chat.request;

import b.a.a.a.a.f.enums.SortDirection;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class ListStandardContactsRequest extends BaseRequest {
    private final static String TAG = ListStandardContactsRequest.class.getSimpleName();

    /**
     * Starts at 1. The page size stays at 200 because no setter changes it.
     */
    private int pageIndex = 1;
    private int pageSize = 200;
    private String lastUpdate;
    /**
     * Package-private, so code in this package may set it directly; defaults to ascending.
     */
    SortDirection sortDirection = SortDirection.Ascending;

     @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( ! super.equals( o ) ) return false;
        ListStandardContactsRequest that = (ListStandardContactsRequest) o;
        return pageIndex == that.pageIndex &&
            pageSize == that.pageSize &&
            Objects.equals( lastUpdate, that.lastUpdate ) &&
            sortDirection == that.sortDirection;
    }

    @Override
    public int hashCode() {
        return Objects.hash( super.hashCode(), pageIndex, pageSize, lastUpdate, sortDirection );
    }

    @Override
    public void setAction( String domainUrl ) {
        action = domainUrl + "ListStandardContacts";
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean mask) {
        // A failure anywhere in building is logged as an error and produces a null return.
        try {
            // Create the base object
            final JSONObject jsonRequest = super.toJson( mask );

            // Build filter
            JSONObject jsonFilter = new JSONObject();
            // Deleted entries are always requested here, unlike the contact listing, where the
            // flag is optional.
            jsonFilter.put("includeDeleted", true);
            jsonFilter.put("includeHidden", true);
            // When lastUpdate is null, put removes the key instead of writing a null value.
            jsonFilter.put("lastUpdate", lastUpdate);
            jsonFilter.put("pageIndex", pageIndex);
            jsonFilter.put("pageSize", pageSize);

            // Add sort option to filter
            JSONObject jsonSort = new JSONObject();
            jsonSort.put("orderType", sortDirection);
            // Only the direction can change; the column is fixed to creation time.
            jsonSort.put("orderColumn", "CreatedTime");

            jsonFilter.put("SortOption", jsonSort);

            // Add filter to request
            jsonRequest.put("Filter", jsonFilter);

            return jsonRequest;
        } catch (Exception ex) {
            Logger.logError(TAG, LogSection.Network, ex.toString());
        }

        return null;
    }

    /////////////////////////////////////////////////////////////////////
    // Getters and setters
    public int getPageIndex() { return pageIndex; }
    public int getPageSize() { return pageSize; }
    public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }
    public void setSortDirection(SortDirection direction) { sortDirection = direction; }
    public void setPageIndex(int index) { pageIndex = index; }
}
