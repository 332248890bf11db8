/*
 * Describes one page of a contact listing call. toJson nests a Filter object (deletion flag,
 * hidden flag, last update stamp, page index and size) inside the base request JSON, and puts a
 * SortOption on creation time inside that Filter. Callers move through pages with setPageIndex
 * between calls. deriveIncludeDeleted reads lastUpdate at the moment it is called, so it must come
 * after setLastUpdate to reflect it.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class ListContactsRequest extends BaseRequest {
    private static final String TAG = ListContactsRequest.class.getSimpleName();

    public enum ContactSortOrder {
        Ascending,
        Descending
    }
    /**
     * Defaults to 1, and no check stops a zero or negative index.
     */
    private int pageIndex = 1;
    /**
     * Fixed at 200 per page, since no setter changes it.
     */
    private int pageSize = 200;
    /**
     * When this is null, org.json's put removes the key, so the filter gets no lastUpdate entry.
     */
    private String lastUpdate;
    private boolean includeAll;
    /**
     * Has three states: null leaves includeDeleted out of the filter, while true and false are
     * sent as given.
     */
    @Nullable
    private Boolean includeDeleted = null;
    /**
     * Package-private with an ascending default; it is placed into the sort object as the enum
     * value itself.
     */
    ContactSortOrder sortOrder = ContactSortOrder.Ascending;
    private boolean onlyActive = false;
    @Nullable
    private List<Long> contactIds = null;
    public void setIncludeAll(boolean p) { includeAll = p; }
    public void setOnlyActive(boolean onlyActive) {
        this.onlyActive = onlyActive;
    }

    public void setIncludeDeleted(@Nullable Boolean mode)
    { includeDeleted = mode; }
    /**
     * Sets true when a lastUpdate stamp exists and false when it is null, e.g. "x" gives true and
     * null gives false. Later changes to lastUpdate do not update it.
     */
    public void deriveIncludeDeleted()
    { includeDeleted = lastUpdate == null ? false : true; }

    public void setLastUpdate(String last) { lastUpdate = last; }
    public void setContactIds(List<Long> contactIds) { this.contactIds = contactIds; }

    public void setSortOrder(ContactSortOrder order) { sortOrder = order; }
    public void setPageIndex(int index) { pageIndex = index; }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( ! super.equals(o) ) return false;
        ListContactsRequest that = (ListContactsRequest) o;
        return pageIndex == that.pageIndex &&
            pageSize == that.pageSize &&
            includeAll == that.includeAll &&
            onlyActive == that.onlyActive &&
            Objects.equals( lastUpdate, that.lastUpdate ) &&
            sortOrder == that.sortOrder &&
            Objects.equals( includeDeleted, that.includeDeleted ) &&
            Objects.equals( contactIds, that.contactIds );
    }

    @Override
    public int hashCode() {
        return Objects.hash( super.hashCode(), pageIndex, pageSize, lastUpdate, includeAll, sortOrder, onlyActive, includeDeleted, contactIds );
    }

    @Override
    public void setAction( String domainUrl ) {
        action = domainUrl + "ListContacts";
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean mask) {
        // Exceptions from the base builder or from any put are logged as errors and produce a null
        // return.
        try {
            // Create the base object
            final JSONObject jsonRequest = super.toJson( mask );

            // Build filter
            JSONObject jsonFilter = new JSONObject();
            if (includeDeleted != null) { jsonFilter.put("includeDeleted", includeDeleted); }
            // Hidden contacts are always requested, whatever the other settings.
            jsonFilter.put("includeHidden", true);
            jsonFilter.put("lastUpdate", lastUpdate);
            jsonFilter.put("pageIndex", pageIndex);
            jsonFilter.put("pageSize", pageSize);

            // Add sort option to filter
            JSONObject jsonSort = new JSONObject();
            jsonSort.put("orderType", sortOrder);
            // The sort column is always creation time; only the direction varies.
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
    // Getters
    @Nullable
    public Boolean getIncludeDeleted() { return includeDeleted; }
    @Nullable
    public List<Long> getContactIds() { return contactIds; }
    public int getPageIndex() { return pageIndex; }
    public int getPageSize() { return pageSize; }
    public boolean isIncludeAll() { return includeAll; }
    public boolean isOnlyActive() { return onlyActive; }
}
