/*
 * One page of contact results with its paging counters, serializable to JSON. setId stamps the
 * page id onto every contact already in the list as its group id, so the items must be set before
 * setId for them to receive it. toJson writes the items and counters but not the id.
 */
package app.contacts.model;

import androidx.annotation.Nullable;

import app.contacts.model3.ContactInfo;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

import java.util.ArrayList;

public class PagedList implements JsonConvertible {
    private ArrayList<ContactInfo> items= new ArrayList<>();
    private int totalRecords;
    private int totalPages;
    private int pageSize;
    private int pageIndex;
    private boolean isLastPage;

    private long id;

    public ArrayList<ContactInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<ContactInfo> items) {
        this.items = items;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    @Override
    @Nullable
    public JSONObject toJson() {
        // The object is created before the try block, but on any failure null is returned rather
        // than the partly filled object.
        JSONObject result = new JSONObject();
        try {
            putSerializableList("Items",items, result);
            putValue("TotalRecords", totalRecords,result);
            putValue("TotalPages", totalPages,result);
            putValue("PageSize", pageSize,result);
            putValue("PageIndex", pageIndex,result);
            putValue("IsLastPage", isLastPage,result);
            return result;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * Returns the id field, which holds whatever value was last passed to setId.
     */
    public long getCreatedTime() {
        return id;
    }



    /**
     * Only the contacts in the current list are updated. A list swapped in later through setItems
     * is not re-stamped, and with an empty list only the field changes.
     */
    public void setId(long id) {
        this.id = id;
        //propagate the id to every contact in the page
        for(int i = 0; i<items.size(); i++) {
            items.get(i).setGroupId(id);
        }
    }
}
