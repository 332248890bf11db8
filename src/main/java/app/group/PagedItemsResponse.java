/*
 * Holds one page of ContactInfo items with the paging counts, the ListMembersRequest2 the page
 * answers, and an updated time. toJson writes the counts and then the items under "Items" on top
 * of the base JSON. pageInfo and updatedTime are not serialized. The counts and the list are set
 * separately, and nothing here checks that they agree.
 */
package app.group;

import androidx.annotation.Nullable;

import app.chat.request.ListMembersRequest2;
import app.contacts.model3.ContactInfo;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.util.ArrayList;

import org.json.JSONObject;

public class PagedItemsResponse extends BaseResponse implements JsonConvertible {

    private int totalRecords;
    private int totalPages;
    private boolean lastPage;
    private int pageSize;
    private int pageIndex;
    private long updatedTime;
    private ListMembersRequest2 pageInfo;
    /**
     * Starts empty so that getItems and toJson have a list before setItems is called.
     */
    private ArrayList<ContactInfo> items = new ArrayList<>();

    /**
     * Leaves every count at 0, lastPage false, updatedTime 0 and pageInfo null until the setters
     * run.
     */
    public PagedItemsResponse() {
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public ListMembersRequest2 getPageInfo() {
        return pageInfo;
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
        return lastPage;
    }

    /**
     * Stores the caller's list itself; later changes to it also change this response.
     */
    public void setItems(ArrayList<ContactInfo> items) {
        this.items = items;
    }

    public void setUpdatedTime(long value) {
        this.updatedTime = value;
    }

    public void setPageInfo(ListMembersRequest2 pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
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

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Any exception from the base object, the counts or an item is logged by the catch,
            // and null is returned instead of a partial page.
            JSONObject response = super.toJson();
            putValue("TotalRecords", totalRecords, response);
            putValue("TotalPages", totalPages, response);
            putValue("PageSize", pageSize, response);
            putValue("PageIndex", pageIndex, response);
            putValue("IsLastPage", lastPage, response);
            // Items are written after the counts; a failure on any item discards the whole result.
            putSerializableList("Items", this.items, response);
            return response;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ContactInfo> getItems() {
        return items;
    }
}
