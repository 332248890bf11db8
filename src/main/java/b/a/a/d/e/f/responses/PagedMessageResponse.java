/*
 * One page of MbnInfo2 records with the server's paging counters, plus a second list of
 * MobileNumber wrappers derived from those records. The wrappers are built only by wrapItems, so
 * after setItems or changes to getItems the two lists differ until wrapItems runs again. The
 * timestamp is filled in from the enclosing bundle response and, like the wrapped list, is not
 * serialized.
 */
package b.a.a.d.e.f.responses;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model3.MbnInfo2;
import app.member.model.JsonConvertible;
import app.contacts.model2.MobileNumber;

import java.util.ArrayList;

import org.json.JSONObject;

public class PagedMessageResponse implements JsonConvertible
{
    /**
     * Starts as an empty list and must not be set to null, since wrapItems iterates it.
     */
    @NonNull
    private ArrayList<MbnInfo2> items;
    private boolean isLastPage;
    private int pageIndex;
    private int pageSize;
    private int totalPages;
    private int totalRecords;
    /**
     * Derived from items by wrapItems and empty until then.
     */
    @NonNull
    private ArrayList<MobileNumber> wrappedItems;
    private long timestamp;

    public PagedMessageResponse() {
        this.items = new ArrayList<MbnInfo2>();
        this.wrappedItems = new ArrayList<MobileNumber>();
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Writes the items, the four counters and IsLastPage; timestamp and wrappedItems stay out. An
     * exception is logged and yields null.
     */
    @Override
    @Nullable
    public JSONObject toJson() {
        final JSONObject object = new JSONObject();
        try {
            this.putSerializableList("Items", this.items, object);
            this.putValue("TotalRecords", this.totalRecords, object);
            this.putValue("TotalPages", this.totalPages, object);
            this.putValue("PageSize", this.pageSize, object);
            this.putValue("PageIndex", this.pageIndex, object);
            this.putValue("IsLastPage", this.isLastPage, object);
            return object;
        }
        catch (Exception ex) {
            this.logError(ex);
            return null;
        }
    }

    /**
     * Returns the live list, so additions through it are seen by toJson but not by getWrappedItems
     * until wrapItems runs.
     */
    @NonNull
    public ArrayList<MbnInfo2> getItems() {
        return this.items;
    }

    @NonNull
    public ArrayList<MobileNumber> getWrappedItems() {
        return this.wrappedItems;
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

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setItems(@NonNull final ArrayList<MbnInfo2> items) {
        this.items = items;
    }

    public void setLastPage(final boolean lastPage) {
        this.isLastPage = lastPage;
    }

    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(final int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalPages(final int totalPages) {
        this.totalPages = totalPages;
    }

    public void setTotalRecords(final int totalRecords) {
        this.totalRecords = totalRecords;
    }

    /**
     * Replaces wrappedItems with a fresh list holding one MobileNumber per item in the same order,
     * so three items give three wrappers and no items give an empty list; a list obtained earlier
     * from getWrappedItems keeps its old contents.
     */
    public void wrapItems() {
        this.wrappedItems = new ArrayList<MobileNumber>();
        for (final MbnInfo2 info : this.items) {
            this.wrappedItems.add(new MobileNumber(info));
        }
    }
}
