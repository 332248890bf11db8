/*
 * Builds the JSON body for an add-contacts-to-group call. Setters fill the group id and the member
 * id list, setAction appends the endpoint name to a domain URL, and toJson extends the base
 * request object with GroupId and a MemberIds array. Equality and hashing cover both fields plus
 * the base state.
 */
package app.chat.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class AddContactsToGroupRequest extends BaseRequest {
    private static final String TAG = AddContactsToGroupRequest.class.getSimpleName();

    /**
     * Package-private, so code in this package can set it without setGroupId; a default of 0 is
     * sent as is.
     */
    long groupId;
    private ArrayList<Long> memberIds;

    /**
     * Copies each id into a new array in list order, so [5, 9] gives [5,9]. A null or empty list
     * is logged as an error together with an exception, but an empty array is still returned, so
     * the request goes out with "MemberIds": [].
     */
    @NonNull
    private JSONArray buildMemberIdsArray() {
        JSONArray memberIdsArray = new JSONArray();
        if (memberIds != null && ! memberIds.isEmpty()) {
            for (Long id : memberIds) {
                memberIdsArray.put(id);
            }
        } else {
            Logger.logErrorWithException(TAG, LogSection.Network,
                    "Array of member IDs is empty or null",
                    new Exception("Array of member IDs to add to contacts is empty"));
        }
        return memberIdsArray;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals this one, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AddContactsToGroupRequest that = (AddContactsToGroupRequest) o;
        return groupId == that.groupId &&
                Objects.equals(memberIds, that.memberIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), memberIds, groupId);
    }

    @Override
    public void setAction(String domainUrl) {
        // The domain URL is joined without a separator, so it must already end with whatever
        // should come before the endpoint name.
        action = domainUrl + "AddContactsToGroup";
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean mask) {
        // Any exception from the base builder or from a put is logged at debug level and turns
        // into a null return, so callers must handle null.
        try {
            // Create the base object
            final JSONObject jsonRequest = super.toJson(mask);

            jsonRequest.put("GroupId", groupId);
            jsonRequest.put("MemberIds", buildMemberIdsArray());

            return jsonRequest;
        } catch (Exception ex) {
            Logger.logDebug(TAG, LogSection.Network, ex.toString());
        }

        return null;
    }

    public long getGroupId() {
        return groupId;
    }

    public ArrayList<Long> getMemberIds() {
        return memberIds;
    }

    public void setGroupId( long groupId) {
        this.groupId = groupId;
    }

    public void setMemberIds(ArrayList<Long> memberIds) {
        this.memberIds = memberIds;
    }
}
