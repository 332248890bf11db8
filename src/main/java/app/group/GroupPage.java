/*
 * Holds one page of GroupInfo records with the counts that describe the paging: index, size, total
 * pages, total records and a last-page flag. toJson writes the list under "Items" next to those
 * counts, and any exception gives a null result after logging. The counts are set separately from
 * the list, and nothing here checks them against it.
 */
package app.group;

import androidx.annotation.Nullable;

import app.member.model.JsonConvertible;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupPage implements JsonConvertible {
    private int pageIndex;
    private int pageSize;
    private int totalPages;
    private int totalRecords;
    private boolean lastPage;
    /**
     * Package-private and starting empty. getGroups hands out this same list, so changes a caller
     * makes to it change the page.
     */
    ArrayList<GroupInfo> groups = new ArrayList<>();

    public ArrayList<GroupInfo> getGroups() {
        return groups;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Each GroupInfo is serialized as an element of the "Items" array; a failure on any
            // item makes the whole method return null.
            putSerializableList("Items", groups, json);
            putValue("TotalRecords", totalRecords, json);
            putValue("TotalPages", this.totalPages, json);
            putValue("PageSize", this.pageSize, json);
            putValue("PageIndex", this.pageIndex, json);
            putValue("IsLastPage", this.lastPage, json);
            return json;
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
        return this.totalRecords;
    }

    public boolean isLastPage() {
        return this.lastPage;
    }

    /**
     * Stores the given list itself, so later changes to that list also show up in this page.
     */
    public void setGroups(ArrayList<GroupInfo> groups) {
        this.groups = groups;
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
