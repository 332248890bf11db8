/*
 * Asks for one member's details. setTargetMemberId chooses the member, setAction appends
 * GetMemberDetails to the prefix, and toJson adds the id under memberId to the base request's
 * JSON.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;

import java.util.Objects;

import org.json.JSONObject;

public class MemberDetailsRequest extends BaseRequest {

    private static final String TAG = MemberDetailsRequest.class.getSimpleName();
    /**
     * Defaults to 0 until it is set; equals compares it and hashCode hashes it along with the base
     * state.
     */
    private long targetMemberId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MemberDetailsRequest.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MemberDetailsRequest that = (MemberDetailsRequest) o;
        return targetMemberId == that.targetMemberId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), targetMemberId);
    }

    @Override
    public void setAction(String actionPrefix) {
        this.action = actionPrefix + "GetMemberDetails";
    }

    @Override
    @Nullable
    public JSONObject toJson(boolean mask) {
        // Any exception, including the one thrown when the base object is null, is logged and
        // turns the result into null.
        try {
            JSONObject jsonObject = super.toJson(mask);
            jsonObject.put("memberId", targetMemberId);
            return jsonObject;
        } catch (Exception e) {
            Logger.logError(TAG, LogSection.Network, e.toString());
        }
        return null;
    }

    public long getTargetMemberId() {
        return targetMemberId;
    }

    public void setTargetMemberId(long targetMemberId) {
        this.targetMemberId = targetMemberId;
    }
}
