/*
 * Holds one page of FileItem results with its paging counters, serialized under Items,
 * TotalRecords, TotalPages, PageSize, PageIndex and IsLastPage. The counters are stored exactly as
 * set; nothing checks them against each other or against the size of items.
 */
package app.file;

import androidx.annotation.Nullable;

import app.member.model.JsonConvertible;

import java.util.ArrayList;

public class FilePage implements JsonConvertible {
    private ArrayList<FileItem> items;
    private int totalRecords;
    private int totalPages;
    private int pageSize;
    private int pageIndex;
    private boolean lastPage;

    public FilePage() {
        // Starts with an empty list so getItems returns a list until setItems replaces it;
        // setItems keeps the caller's list itself.
        items = new ArrayList<>();
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }

    @Nullable
    @Override
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            putSerializableList("Items", items, json);
            putValue("TotalRecords", totalRecords, json);
            putValue("TotalPages", totalPages, json);
            putValue("PageSize", pageSize, json);
            putValue("PageIndex", pageIndex, json);
            putValue("IsLastPage", lastPage, json);
            return json;
        } catch (Exception e) {
            // An exception from any helper discards the page's JSON: the error is logged and null
            // is returned.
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
        return lastPage;
    }

    public void setItems(ArrayList<FileItem> items) {
        this.items = items;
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
}
