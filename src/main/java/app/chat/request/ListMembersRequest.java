/*
 * Builds the paged member-list query. Setters collect the name, global ID, status, exclusion
 * flags, paging and sorting, and setAction forms the ListMembers endpoint. toJson nests these
 * under a Filter object with a SortOption inside. Sorting defaults to ascending by DisplayName and
 * can be switched from saved preferences. equals and hashCode combine every field with the base
 * request state, so requests that differ only in offset or page are distinct.
 */
package app.chat.request;

import android.content.Context;

import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;

import com.dravenex.enums.ContactsSortBy;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import org.json.JSONObject;

public class ListMembersRequest extends BaseRequest {
    private static final String TAG = ListMembersRequest.class.getSimpleName();

    /**
     * Sent as pageSize in every filter; callers only choose the page index.
     */
    public static final int PAGE_SIZE = 64;

    public enum SortOrder {
        Ascending,
        Descending,
    }

    /**
     * The ordinal of the value is sent as the sort column, so the order matters.
     */
    public enum ContactSortColumn {
        /**
         * Id is 0, so DisplayName, the default, goes out as 4 and LastName as 3. Inserting or
         * reordering constants shifts the column number the server receives.
         */
        Id,
        CreatedTime,
        FirstName,
        LastName,
        DisplayName,
        Title,
        Email,
        PhoneNumber,
        ZipCode,
        LocationId,
        Status,
        LastActivity,
        DevicesCount,
        MessagesCount,
        CallsCount,
        MemberId,
        CountryName,
        ;
    }

    public enum ContactStatus {
        Pending,
        Active,
        Blacklisted,
        Archived,
        InActive,
    }

    /**
     * Android lint uses this to restrict int values annotated with FilterMarker to the three
     * constants below.
     */
    @androidx.annotation.IntDef ({FILTER_TYPE_ALL, FILTER_TYPE_CONTACTS, FILTER_TYPE_SHARED})
    @Retention(RetentionPolicy.SOURCE) public @interface FilterMarker {}

    public static final int FILTER_TYPE_ALL = 0;
    public static final int FILTER_TYPE_CONTACTS = 1;
    public static final int FILTER_TYPE_SHARED = 2;

    private String mName;
    private int mPageIndex;
    /** global ID to filter by */
    @Nullable private String mGlobalId;
    private boolean mExcludeContactMembers = true;
    private boolean mExcludeSelf = true;
    private int mOffset = 0;
    /**
     * Starts null, but the constructor sets Ascending. Setting it back to null drops orderType
     * from the sort options.
     */
    @Nullable private SortOrder mSortOrder = null;
    @Nullable private ContactStatus mStatus = null;
    private ContactSortColumn mSortBy = ContactSortColumn.DisplayName;

    public ListMembersRequest() {
        mSortOrder = SortOrder.Ascending;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the URL-decoded name.
     */
    @Deprecated
    public String getEscapedName() {
        return TextFormatUtils.decodeUrl(mName);
    }

    public void setSortByFromPreferences(Context con) {
        ContactsSortBy sortBy = ContactsSortBy.loadSaved(con);

        // Only the FIRST_NAME preference maps to DisplayName; every other saved value sorts by
        // LastName.
        if (sortBy.equals(ContactsSortBy.FIRST_NAME)) {
            mSortBy = ContactSortColumn.DisplayName;
        } else {
            mSortBy = ContactSortColumn.LastName;
        }
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setExcludeContactMembers(boolean excludeContactMembers) {
        mExcludeContactMembers = excludeContactMembers;
    }

    public void setExcludeSelf(boolean excludeSelf) {
        mExcludeSelf = excludeSelf;
    }

    public void setGlobalId(@Nullable String globalId) {
        mGlobalId = globalId;
    }

    public void setStatus(@Nullable ContactStatus status) {
        mStatus = status;
    }

    public void setSortBy(ContactSortColumn sortBy) {
        mSortBy = sortBy;
    }

    public void setSortOrder(@Nullable SortOrder sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ListMembersRequest that = (ListMembersRequest) o;
        return mPageIndex == that.mPageIndex &&
                mExcludeContactMembers == that.mExcludeContactMembers &&
                mExcludeSelf == that.mExcludeSelf &&
                mOffset == that.mOffset &&
                Objects.equals(mName, that.mName) &&
                Objects.equals(mGlobalId, that.mGlobalId) &&
                mSortOrder == that.mSortOrder &&
                mStatus == that.mStatus &&
                mSortBy == that.mSortBy;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mName, mPageIndex, mGlobalId, mExcludeContactMembers,
                mExcludeSelf, mOffset, mSortOrder, mStatus, mSortBy);
    }

    @Override
    public void setAction(String domainUrl) {
        action = domainUrl + "ListMembers";
    }

    @Override
    @Nullable
    public JSONObject toJson(boolean mask) {
        JSONObject jsonObject = null;

        try {
            jsonObject = super.toJson(mask);

            JSONObject filter = new JSONObject();
            putString("name", mName, filter, mask);
            filter.put("excludeSelf", mExcludeSelf);
            filter.put("excludeContactMembers", mExcludeContactMembers);
            // globalId is left out when null or empty rather than sent blank.
            if (null != mGlobalId && !mGlobalId.isEmpty()) {
                filter.put("globalId", mGlobalId);
            }

            // A null status adds no key, so no status filter is sent.
            if (null != mStatus) {
                filter.put("status", mStatus);
            }
            filter.put("pageIndex", mPageIndex);
            filter.put("pageSize", PAGE_SIZE);

            JSONObject sortOption = new JSONObject();
            if (null != mSortOrder) {
                sortOption.put("orderType", mSortOrder);
            }
            sortOption.put("orderColumn", mSortBy.ordinal());
            filter.put("SortOption", sortOption);

            // The result has the form {"Filter": {name, excludeSelf, excludeContactMembers,
            // optional globalId and status, pageIndex, pageSize 64, SortOption: {optional
            // orderType, orderColumn}}} alongside the base fields.
            jsonObject.put("Filter", filter);
        } catch (Exception e) {
            // Any failure, including a null from the base toJson, returns null and logs at error
            // level, whereas the other requests here log at debug.
            jsonObject = null;
            Logger.logError(TAG, LogSection.Network, e.toString());
        }
        return jsonObject;
    }

    public int getOffset() {
        return mOffset;
    }

    public boolean isExcludeContactMembers() {
        return mExcludeContactMembers;
    }

    public boolean isExcludeSelf() {
        return mExcludeSelf;
    }

    @Nullable
    public String getGlobalId() {
        return mGlobalId;
    }

    public ContactSortColumn getSortBy() {
        return mSortBy;
    }

    public int getPageIndex() {
        return mPageIndex;
    }
}
