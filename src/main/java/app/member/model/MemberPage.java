/*
 * One page of a paged member listing: the MemberInfo items plus the total record count, total page
 * count, page size, page index and a last-page flag. All of these are filled through setters and
 * written to JSON under fixed keys.
 */
package app.member.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONObject;

public class MemberPage implements JsonConvertible {

    /**
     * Null until setItems is called; toJson passes whatever is set here to putSerializableList.
     */
    private ArrayList<MemberInfo> items;
    private int totalRecords;
    private int totalPages;
    private int pageSize;
    private int pageIndex;
    private boolean isLastPage;

    public ArrayList<MemberInfo> getItems() {
        return items;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // Items are written first, then the paging counters. An exception at any step is
            // logged and makes the method return null.
            putSerializableList("Items", items, obj);
            putValue("TotalRecords", totalRecords, obj);
            putValue("TotalPages", totalPages, obj);
            putValue("PageSize", pageSize, obj);
            putValue("PageIndex", pageIndex, obj);
            putValue("IsLastPage", isLastPage, obj);
            return obj;
        } catch (Exception e) {
            logError(e);
            return null;
        }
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

    /**
     * Sets the flag that toJson writes under IsLastPage.
     */
    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public void setItems(ArrayList<MemberInfo> items) {
        this.items = items;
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
