/*
 * Holds one page of scheduled messages together with its paging counters and a sequence number.
 * toJson writes the five counters and then the item list into a new JSONObject, leaving out
 * sequence. The setters store values as given, with no check that the counters match the number of
 * items.
 */
package app.scheduling;

import androidx.annotation.Nullable;

import app.data.model.schedule.ScheduledMessage;
import app.member.model.JsonConvertible;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScheduledMessagePage implements JsonConvertible
{
    private boolean                  lastPage;
    /**
     * Kept only for getSequence and setSequence. toJson does not write it.
     */
    private long                     sequence;
    private int                      pageIndex;
    private int                      pageSize;
    private int                      totalPages;
    private int                      totalRecords;
    /**
     * Starts as an empty list. setItems keeps the caller's reference and getItems returns the live
     * list.
     */
    private ArrayList<ScheduledMessage> items = new ArrayList<>();

    public long getSequence()
    {
        return sequence;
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
            putValue("TotalRecords", totalRecords, result);
            putValue("TotalPages", totalPages, result);
            putValue("PageSize", pageSize, result);
            putValue("PageIndex", pageIndex, result);
            putValue("IsLastPage", lastPage, result);
            // Items is written last, after the counters, within the same try block.
            putSerializableList("Items", items, result);

            return result;
        }
        catch (final Exception ex)
        {
            // Any failure while writing gives null instead of a partly filled object.
            logError(ex);
            return null;
        }
    }

    public ArrayList<ScheduledMessage> getItems()
    {
        return items;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public int getPageSize()
    {
        return pageSize;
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

    public void setSequence(long sequence)
    {
        this.sequence = sequence;
    }

    public void setItems(ArrayList<ScheduledMessage> items)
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

    public void setTotalPages(int totalPages)
    {
        this.totalPages = totalPages;
    }

    public void setTotalRecords(int totalRecords)
    {
        this.totalRecords = totalRecords;
    }
}
