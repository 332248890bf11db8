/*
 * Builds a paged, sorted list request on BaseRequest. The constructors set defaults (page 1, 32
 * per page, ascending by CreatedTime), callers adjust them through setters, and toJson adds them
 * as a Filter object to the base request JSON. A separate map from string keys to CallRecord lets
 * callers keep items next to the filter; neither it nor includeDeleted is written to the JSON.
 */
package app.search.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callhistory.CallRecord;
import app.chat.request.BaseRequest;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Filter for request server recorded calls
 */
public class ListFilter extends BaseRequest
{
    private final String TAG = ListFilter.class.getSimpleName();

    @NonNull
    private SortOrder sortOrder;
    @NonNull
    private SortColumn sortColumn;
    private int pageIndex;
    private int pageSize;
    @Nullable
    private String createdTime;
    /**
     * Keyed by caller-chosen strings; putItem with an existing key replaces the stored record.
     */
    @NonNull
    private HashMap<String, CallRecord> items;
    private boolean includeDeleted;

    public ListFilter()
    {
        this.sortOrder = SortOrder.Ascending;
        this.sortColumn = SortColumn.CreatedTime;
        this.items = new HashMap<>();
        this.pageIndex = 1;
        this.pageSize = 32;
        this.includeDeleted = false;
    }

    public ListFilter(long memberId, @Nullable String createdTime)
    {
        // this() runs first so the defaults are in place before the member id and created time are
        // set.
        this();
        setMemberId(memberId);
        setCreatedTime(createdTime);
    }

    public void setCreatedTime(@Nullable String createdTime)
    {
        this.createdTime = createdTime;
    }

    public void setIncludeDeleted(boolean includeDeleted)
    {
        this.includeDeleted = includeDeleted;
    }

    public void setSortColumn(@NonNull SortColumn sortColumn)
    {
        this.sortColumn = sortColumn;
    }

    public void setSortOrder(@NonNull SortOrder sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    @Override
    public void setAction(String domainUrl)
    {
        // The endpoint name is appended to domainUrl as is, with no separator added.
        this.action = domainUrl + "GetVoiceServerJalraRex";
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public int getPageSize()
    {
        return pageSize;
    }


    @Override
    @Nullable
    public JSONObject toJson(boolean mask)
    {
        // Any exception, including a NullPointerException if super.toJson returns null, is logged
        // and gives a null result.
        try {
            JSONObject jsonObject = super.toJson(mask);

            JSONObject filter = new JSONObject();
            // With defaults this adds
            // {"PageIndex":1,"PageSize":32,"SortOption":{"OrderType":"Ascending","OderColumn":"CreatedTime"}}
            // under "Filter"; CreatedTime appears only when set.
            filter.put("PageIndex", pageIndex);
            filter.put("PageSize", pageSize);

            if (createdTime != null) filter.put("CreatedTime", createdTime);
            JSONObject sortOption = new JSONObject();
            // Enum constant names are sent as values, so renaming a SortOrder or SortColumn
            // constant changes the JSON.
            sortOption.put("OrderType", sortOrder.name());
            sortOption.put("OderColumn", sortColumn.name());
            filter.put("SortOption", sortOption);

            jsonObject.put("Filter", filter);

            return jsonObject;
        }
        catch (Exception exception) {
            Logger.logError(TAG, LogSection.Network, exception.toString());
        }
        return null;
    }

    public void clearItems()
    {
        items.clear();
    }


    public void putItem(String key, CallRecord item)
    {
        items.put(key, item);
    }

    public void removeItem(String key)
    {
        items.remove(key);
    }

    @Nullable
    public CallRecord getItem(String key)
    {
        return items.get(key);
    }

    public int getItemCount()
    {
        return items.size();
    }

    @Nullable
    public String getCreatedTime()
    {
        return createdTime;
    }

    public boolean isIncludeDeleted()
    {
        return includeDeleted;
    }

    @NonNull
    public SortColumn getSortColumn()
    {
        return sortColumn;
    }

    @NonNull
    public SortOrder getSortOrder()
    {
        return sortOrder;
    }

    public enum SortOrder
    {
        Ascending,
        Descending
    }

    public enum SortColumn
    {
        Id,
        CreatedTime
    }
}
