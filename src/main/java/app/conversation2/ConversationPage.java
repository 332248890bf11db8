/*
 * One page of Conversation entries with its paging counters, serializable to JSON. Unlike the
 * contacts page, setId only records the id and does not touch the items. The id is not written by
 * toJson.
 */
package app.conversation2;

import androidx.annotation.Nullable;

import app.member.model.JsonConvertible;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConversationPage implements JsonConvertible {

    /**
     * The list starts empty rather than null, so toJson and getItems work before setItems is
     * called.
     */
    private ArrayList<Conversation> items = new ArrayList<>();
    private int totalRecords;
    private int totalPages;
    private int pageSize;
    private int pageIndex;
    private boolean isLastPage;

    /**
     * Set only through setId and read through getId; it never reaches the JSON.
     */
    private long id;

    public long getId() {
        return id;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        // Keys are written in a fixed order. Any exception while writing is logged, and null is
        // returned rather than the partly filled object.
        JSONObject result = new JSONObject();
        try {
            putSerializableList("Items", items, result);
            putValue("TotalRecords", totalRecords, result);
            putValue("TotalPages", totalPages, result);
            putValue("PageSize", pageSize, result);
            putValue("PageIndex", pageIndex, result);
            putValue("IsLastPage", isLastPage, result);
            return result;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public ArrayList<Conversation> getItems() {
        return items;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItems(ArrayList<Conversation> items) {
        this.items = items;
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

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }
}
