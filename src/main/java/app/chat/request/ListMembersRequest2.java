/*
 * Pairs the request for one page of a group's members with a list that collects the members
 * returned. toJson sends the group id and the paging values inside a Filter object. addMembers
 * appends results and clearMembers empties the list, and neither touches the JSON. Because equals
 * and hashCode include the collected members, a request's equality and hash change as members are
 * added.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.contacts.model3.ContactInfo;
import app.log.Logger;

public class ListMembersRequest2 extends BaseRequest {
    private static final String TAG = ListMembersRequest2.class.getSimpleName();

    /**
     * 0 until setGroupId runs, and toJson sends it unchanged.
     */
    private long groupId;
    /**
     * Both paging values have setters and no bounds checks; the index starts at 1.
     */
    private int pageSize = 64;
    private int pageIndex = 1;
    /**
     * Never null: it starts empty and is only appended to or cleared, never replaced.
     */
    private ArrayList<ContactInfo> members = new ArrayList<>();

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( ! super.equals( o ) ) return false;
        ListMembersRequest2 that = (ListMembersRequest2) o;
        return groupId == that.groupId &&
            pageIndex == that.pageIndex &&
            pageSize == that.pageSize &&
            Objects.equals( members, that.members );
    }

    @Override
    public int hashCode() {
        return Objects.hash( super.hashCode(), groupId, pageSize, pageIndex, members );
    }

    @Override
    public void setAction( String domainUrl ) {
        action = domainUrl + "ListMembers";
    }

    @Nullable
    @Override
    public JSONObject toJson( boolean mask ) {
        // Exceptions are logged as errors, and the method returns null.
        try {
            // Create the base object
            final JSONObject jsonRequest = super.toJson( mask );

            // Build filter
            JSONObject jsonFilter = new JSONObject();
            jsonFilter.put( "groupId", groupId );
            jsonFilter.put( "pageIndex", pageIndex );
            jsonFilter.put( "pageSize", pageSize );

            // Add filter to request
            jsonRequest.put( "Filter", jsonFilter );

            return jsonRequest;
        }
        catch ( Exception ex ) {
            Logger.logError( TAG, LogSection.Network, ex.toString() );
        }

        return null;
    }

    /**
     * Appends in the order given; a null list makes addAll throw a NullPointerException.
     */
    public void addMembers( ArrayList<ContactInfo> members ) {
        this.members.addAll( members );
    }

    /**
     * Returns the live list, so changes a caller makes show up in this request.
     */
    public ArrayList<ContactInfo> getMembers() {
        return members;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void clearMembers() {
        this.members.clear();
    }
}
