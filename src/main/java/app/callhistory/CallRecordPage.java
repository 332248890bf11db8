/*
 * Holds one page of call records: the list of items, the paging counters and a separate map for
 * finding records by string key. toJson writes the list and the counters, but not the map. The
 * setters store what they are given and never check that the counters agree with the list size or
 * with each other.
 */
package app.callhistory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.member.model.JsonConvertible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CallRecordPage implements JsonConvertible
{
    /**
     * Starts as null and is set only through setRecordsById, so call that before getRecordById.
     * The map is not kept in step with items.
     */
    private HashMap<String, CallRecord> recordsById;
    /**
     * Starts as an empty list. setItems stores the caller's list reference and getItems returns
     * the same live list, so changes made through either are seen by both.
     */
    @NonNull
    private List<CallRecord>            items = new ArrayList<>();

    /**
     * These counters default to false and 0. None of them is worked out from items here.
     */
    private boolean lastPage;
    private int     pageIndex;
    private int     pageSize;
    private int     totalPages;
    private int     totalRecords;

    @NonNull
    public List<CallRecord> getItems()
    {
        return items;
    }

    /**
     * Builds a new JSONObject on each call. lastPage is written under the key IsLastPage.
     */
    @Override
    @Nullable
    public JSONObject toJson()
    {
        final JSONObject result = new JSONObject();
        try
        {
            putSerializableList("Items", items, result);
            putValue("TotalRecords", totalRecords, result);
            putValue("TotalPages", totalPages, result);
            putValue("PageSize", pageSize, result);
            putValue("PageIndex", pageIndex, result);
            putValue("IsLastPage", lastPage, result);

            return result;
        }
        catch (final Exception ex)
        {
            // A failure in any put drops the partial result, and the method returns null.
            logError(ex);
            return null;
        }
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    /**
     * HashMap.get returns null for a key that is not in the map.
     */
    public CallRecord getRecordById(String id)
    {
        return recordsById.get(id);
    }

    public HashMap<String, CallRecord> getRecordsById()
    {
        return recordsById;
    }

    public int getTotalPages()
    {
        return totalPages;
    }

    public int getTotalRecords()
    {
        return totalRecords;
    }

    public boolean isLastPage()
    {
        return lastPage;
    }

    public void setItems(@NonNull List<CallRecord> items)
    {
        this.items = items;
    }

    public void setLastPage(boolean lastPage)
    {
        this.lastPage = lastPage;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setRecordsById(HashMap<String, CallRecord> recordsById)
    {
        this.recordsById = recordsById;
    }

    public void setTotalPages(int totalPages)
    {
        this.totalPages = totalPages;
    }

    public void setTotalRecords(int totalRecords)
    {
        this.totalRecords = totalRecords;
    }
}
