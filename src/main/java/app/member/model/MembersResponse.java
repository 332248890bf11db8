/*
 * Wraps a MemberPage together with a ListMembersRequest. It adds the page to the base response
 * JSON under "Members" and leaves the request out.
 */
package app.member.model;

import androidx.annotation.Nullable;

import app.chat.request.ListMembersRequest;

import org.json.JSONObject;

public class MembersResponse extends BaseResponse implements JsonConvertible {
    private MemberPage memberPage;
    private ListMembersRequest extraData;

    public ListMembersRequest getExtraData() {
        return extraData;
    }

    public void setMemberPage(MemberPage memberPage) {
        this.memberPage = memberPage;
    }

    public void setExtraData(ListMembersRequest extraData) {
        this.extraData = extraData;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // A failure while writing either the base fields or the page is logged and returns
            // null.
            JSONObject obj = super.toJson();
            putSerializable("Members", memberPage, obj);
            return obj;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public MemberPage getMemberPage() {
        return memberPage;
    }
}
