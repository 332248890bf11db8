/*
 * Builds a paged, filtered and sorted query over a member's scheduled messages. Filter, sort and
 * paging state lives in fields with defaults: deleted entries and details included, ascending by
 * LastUpdate, page 1 of 64. toJson nests all of it under "Filter" on top of the parent's JSON,
 * with a "SortOption" object inside the filter. Time filters are GMT ISO strings; the millisecond
 * setters convert their input, while setFromLastUpdate stores the string it is given unchanged.
 */
package app.scheduledmessage;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.chat.request.BaseRequest;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.util.Objects;

import org.json.JSONObject;

public class ListScheduledMessages extends BaseRequest {
    private static final String TAG = ListScheduledMessages.class.getSimpleName();

    public ListScheduledMessages(long memberId) {
        super();
        this.memberId = memberId;
    }

    public ListScheduledMessages() {
        super();
    }

    private String fromCreatedTime;
    private boolean includeDeleted = true;
    private boolean includeMessageDetails = true;
    private String keyword;
    private String body;
    private Boolean urgent;
    /**
     * Written both by setFromLastUpdate (raw string) and setFromLastUpdateTime (converted
     * milliseconds); whichever runs last wins.
     */
    private String fromLastUpdate; // ISO date string

    // Sort Options
    private SortOrder order = SortOrder.Ascending;
    private SortColumn column = SortColumn.LastUpdate;

    // paging options
    private int pageIndex = 1;
    private int pageSize = 64;

    // Setters
    public void setFromLastUpdate(String fromLastUpdate) {
        this.fromLastUpdate = fromLastUpdate;
    }

    public void setIncludeDeleted(boolean includeDeleted) {
        this.includeDeleted = includeDeleted;
    }

    public void setIncludeMessageDetails(boolean includeMessageDetails) {
        this.includeMessageDetails = includeMessageDetails;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Covers every filter, sort and paging field plus parent state, so two queries differing only
     * in page index are not equal; hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ListScheduledMessages that = (ListScheduledMessages) o;
        return includeDeleted == that.includeDeleted && includeMessageDetails == that.includeMessageDetails && pageIndex == that.pageIndex && pageSize == that.pageSize && Objects.equals(fromCreatedTime, that.fromCreatedTime) && Objects.equals(keyword, that.keyword) && Objects.equals(body, that.body) && Objects.equals(urgent, that.urgent) && Objects.equals(fromLastUpdate, that.fromLastUpdate) && order == that.order && column == that.column;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), fromCreatedTime, includeDeleted, includeMessageDetails, keyword, body, urgent, fromLastUpdate, order, column, pageIndex, pageSize);
    }

    @Override
    public void setAction(String key) {
        this.action = key + "ListScheduledMessages";
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean adminMode) {
        // Optional filters (FromCreatedTime, Urgent, FromLastUpdate) go through putIfNotNull.
        // Keyword and Body are added only when non-null. IncludeDeleted, IncludeMessageDetails,
        // pageIndex, pageSize and SortOption are written on every call.
        try {
            JSONObject jsonObject = super.toJson(adminMode);

            // build Filter
            JSONObject requestFilter = new JSONObject();
            putIfNotNull("FromCreatedTime", fromCreatedTime, requestFilter);
            putValue("IncludeDeleted", includeDeleted, requestFilter);
            putValue("IncludeMessageDetails", includeMessageDetails, requestFilter);
            if (this.keyword != null)
                putString("Keyword", this.keyword, requestFilter, adminMode);

            if (this.body != null)
                putString("Body", this.body, requestFilter, adminMode);

            putIfNotNull("Urgent", urgent, requestFilter);
            putIfNotNull("FromLastUpdate", fromLastUpdate, requestFilter);
            putValue("pageIndex", pageIndex, requestFilter);
            putValue("pageSize", pageSize, requestFilter);

            // build sort options
            JSONObject sortOptionObject = new JSONObject();
            putValue("OrderType", this.order, sortOptionObject);
            putValue("OrderColumn", this.column, sortOptionObject);
            requestFilter.put("SortOption", sortOptionObject);

            // The filter is attached only after all its entries, including SortOption, are in
            // place. Any exception is caught below, which yields null rather than a request
            // without a filter.
            jsonObject.put("Filter", requestFilter);
            return jsonObject;
        } catch (Exception ex) {
            Logger.logError(TAG, LogSection.Network, ex.toString());
        }
        return null;
    }

    // Getters and setters
    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isIncludeDeleted() {
        return includeDeleted;
    }

    public boolean isIncludeMessageDetails() {
        return includeMessageDetails;
    }

    /**
     * A null formatting result is only logged and stored as null; an earlier value is overwritten
     * either way.
     */
    public void setFromCreatedTime(long fromCreatedTimeMillis) {
        this.fromCreatedTime = CacheUtils.formatGmtIsoMillisValue(fromCreatedTimeMillis);
        if (this.fromCreatedTime == null)
            Logger.warn(TAG, "fromCreatedTime parsed as NULL");
    }

    /**
     * Converts milliseconds into the same fromLastUpdate field that setFromLastUpdate writes
     * directly.
     */
    public void setFromLastUpdateTime(long fromLastUpdateTimeMillis) {
        this.fromLastUpdate = CacheUtils.formatGmtIsoMillisValue(fromLastUpdateTimeMillis);
        if (this.fromLastUpdate == null)
            Logger.warn(TAG, "fromLastUpdate parsed as NULL");
    }

    public enum SortOrder {
        Ascending,
        Descending
    }

    public enum SortColumn {
        Id,
        CreatedTime,
        LastUpdate
    }
}
