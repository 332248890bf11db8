/*
 * Holds one page of messages plus paging counters. The messages are grouped in a map keyed by a
 * Long id, and recipient names and last-update times sit in parallel maps under the same kind of
 * key. getItems flattens the grouped lists into one list, which toJson writes under "Items" beside
 * the paging values. The maps arrive only through setters and must be set before the methods that
 * read them.
 */
package app.messages.response;

import androidx.annotation.Nullable;

import app.member.model.JsonConvertible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageList implements JsonConvertible
{
    private boolean isLastPage;
    private int pageIndex;
    private int pageSize;
    private int totalPages;
    private int totalRecords;
    /**
     * getItems and getItemIds both iterate this map, so setItemsById must be called before either.
     */
    HashMap<Long, ArrayList<MessageItem>> itemsById;
    /**
     * Each list is read by position: index 0 serves as the first name and index 1 as the last
     * name.
     */
    HashMap<Long, ArrayList<String>> recipientNames;
    HashMap<Long, Long> lastUpdatesById;

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public HashMap<Long, Long> getLastUpdatesById() {
        return lastUpdatesById;
    }

    @Override
    @Nullable
    public JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        try
        {
            // If any put throws, the whole object is dropped and null is returned rather than a
            // partly filled JSON.
            putSerializableList("Items", this.getItems(), json);
            putValue("TotalRecords", this.totalRecords, json);
            putValue("TotalPages", this.totalPages, json);
            putValue("PageSize", this.pageSize, json);
            putValue("PageIndex", this.pageIndex, json);
            putValue("IsLastPage", this.isLastPage, json);
        }
        catch (final Exception ex)
        {
            logError(ex);
            return null;
        }

        return json;
    }

    /**
     * Concatenates every group's list in HashMap iteration order, which is not sorted by key. For
     * example, {1:[a,b], 2:[c]} may yield a, b, c or c, a, b.
     */
    public ArrayList<MessageItem> getItems()
    {
        ArrayList<MessageItem> messageItems = new ArrayList<>();

        for (Map.Entry<Long, ArrayList<MessageItem>> entry : itemsById.entrySet())
        {
            Long key = entry.getKey();

            ArrayList<MessageItem> items = entry.getValue();

            messageItems.addAll(items);
        }

        return messageItems;
    }

    /**
     * Returns one id per group, whatever the size of its list, in the same map order that getItems
     * walks.
     */
    public ArrayList<Long> getItemIds()
    {
        ArrayList<Long> ids = new ArrayList<>();

        for (Long id : itemsById.keySet())
        {
            ids.add(id);
        }

        return ids;
    }


    public String getFirstName(Long id)
    {
        // The id must be a key of recipientNames whose list holds at least one entry.
        return recipientNames.get(id).get(0);
    }

    public String getLastName(Long id)
    {
        // The list for this id needs at least two entries.
        return recipientNames.get(id).get(1);
    }

    public int getPageIndex() {
        return this.pageIndex;
    }
    public int getPageSize() {
        return this.pageSize;
    }
    public int getTotalPages() {
        return this.totalPages;
    }
    public int getTotalRecords() {
        return this.totalRecords;
    }
    public boolean isLastPage() {
        return this.isLastPage;
    }

    public void setLastUpdatesById(HashMap<Long, Long> lastUpdatesById) {
        this.lastUpdatesById = lastUpdatesById;
    }

    public void setRecipientNames(HashMap<Long, ArrayList<String>> recipientNames) {
        this.recipientNames = recipientNames;
    }

    public void setItemsById(HashMap<Long, ArrayList<MessageItem>> items) {
        this.itemsById = items;
    }
    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Prints only the paging counters, not the items or the maps.
     */
    @Override
    public String toString() {
        return "Messages{" +
                "totalRecords=" + totalRecords +
                ", totalPages=" + totalPages +
                ", pageSize=" + pageSize +
                ", pageIndex=" + pageIndex +
                ", isLastPage=" + isLastPage +
                '}';
    }
}
