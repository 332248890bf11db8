/*
 * Login reply that adds an authentication token, domain details and member accounts to the base
 * success and error fields. The constructor passes the status fields to BaseResponse. profile is
 * filled only through setProfile and is not written by toJson. toJson starts from the base JSON,
 * adds the three login fields and returns null if any step throws.
 */
package app.member;

import androidx.annotation.Nullable;

import app.chat.request.AuthenticateRequest;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginResponse extends BaseResponse implements JsonConvertible {

    private String authenticationToken;
    private DomainInfo domainInfo;
    private AuthenticateRequest profile;
    private ArrayList<MemberAccount> members;

    public LoginResponse(String authenticationToken, DomainInfo domainInfo, ArrayList<MemberAccount> membersAccount, boolean success, String timeStamp, String errorCode, String errorMessage) {
        super(success, timeStamp, errorCode, errorMessage);
        this.authenticationToken = authenticationToken;
        this.domainInfo = domainInfo;
        // The list is stored as given, so later changes to the caller's list also show here.
        this.members = membersAccount;
    }

    public DomainInfo getDomainInfo() {
        return domainInfo;
    }

    public AuthenticateRequest getProfile() {
        return profile;
    }

    public ArrayList<MemberAccount> getMembers() {
        return members;
    }


    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void setDomainInfo(DomainInfo domainInfo) {
        this.domainInfo = domainInfo;
    }

    public void setProfile(AuthenticateRequest profile) {
        this.profile = profile;
    }

    public void setMembers(ArrayList<MemberAccount> members) {
        this.members = members;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        JSONObject json;
        try {
            // Starting from the base JSON places the success and error fields and the login fields
            // in one object.
            json = super.toJson();
            putString("AuthenticationToken", authenticationToken, json);
            putSerializable("DomainDetails", domainInfo, json);
            // The members are written under "Members" and the domain under "DomainDetails"; a
            // failure in either is logged and yields null.
            putSerializableList("Members", members, json);
            return json;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }
}
