/*
 * Builds the request that adds a list of member IDs to contacts. Callers fill the IDs and flags
 * through setters, call setAction with a domain URL to form the endpoint, then call toJson. toJson
 * extends the base request's JSON with a MemberIds array and an IsHidden flag. equals and hashCode
 * combine the ID list, isHidden and skipDuplicates with the base request state.
 */
package app.chat.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddContactsRequest extends BaseRequest {

    public static final int INVALID_ID = -1;

    private static final String TAG = AddContactsRequest.class.getSimpleName();

    private ArrayList<Long> memberIds;
    private boolean skipDuplicates;
    private boolean isHidden = false;

    public AddContactsRequest() {
        // memberId is inherited and starts at INVALID_ID (-1) until a caller sets it.
        memberId = INVALID_ID;
    }

    @NonNull
    private JSONArray buildMemberIdsArray() {
        JSONArray jsonIds = new JSONArray();

        // A null or empty list is logged as an error but not thrown, so the request still goes out
        // with an empty MemberIds array. Otherwise the IDs are copied in list order, so [5, 9]
        // becomes [5,9].
        if (null == memberIds
                || memberIds.isEmpty()) {
            String message = "Array of member IDs to add to contacts is empty";
            Logger.logErrorWithException(TAG, LogSection.Network,
                    "Array of member IDs is empty or null", new Exception(message));
        } else {
            for (Long memberId : memberIds) {
                jsonIds.put(memberId);
            }
        }

        return jsonIds;
    }

    public void setMemberIds(ArrayList<Long> memberIds) {
        this.memberIds = memberIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AddContactsRequest that = (AddContactsRequest) o;
        return isHidden == that.isHidden &&
                skipDuplicates == that.skipDuplicates &&
                Objects.equals(memberIds, that.memberIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), isHidden, memberIds, skipDuplicates);
    }

    @Override
    public void setAction(String domainUrl) {
        action = domainUrl + "AddContacts";
    }

    @Override
    @Nullable
    public JSONObject toJson(boolean mask) {
        JSONObject jsonObject = super.toJson(mask);

        // If the base toJson yields null, the first put throws. The catch then sets the result to
        // null and logs at debug level, so callers must handle a null body.
        try {
            jsonObject.put("MemberIds", buildMemberIdsArray());
            jsonObject.put("IsHidden", isHidden);
        } catch (Exception e) {
            jsonObject = null;
            Logger.logDebug(TAG, LogSection.Network, e.toString());
        }

        return jsonObject;
    }

    public ArrayList<Long> getMemberIds() {
        return memberIds;
    }

    public boolean getSkipDuplicates() {
        return skipDuplicates;
    }

    public boolean getHidden() {
        return isHidden;
    }

    public void setSkipDuplicates(boolean skipDuplicates) {
        this.skipDuplicates = skipDuplicates;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }
}
