/*
 * Carries an authentication token alongside the success and error fields of BaseResponse, and
 * serialises both into one JSON object, with the token added under the AuthenticationToken key.
 */
package app.member;

import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class AuthenticatedMember extends BaseResponse implements JsonConvertible {

    private String authenticationToken;

    public AuthenticatedMember(String authToken, boolean success, String errorCode, String errorMessage, String userFriendlyMessage) {
        super(success, errorCode, errorMessage, userFriendlyMessage);
        this.authenticationToken = authToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Builds on the base object so the response fields are included; any exception on the
            // way is logged and makes the result null, hence the Nullable mark.
            JSONObject jsonObject = super.toJson();
            putString("AuthenticationToken", authenticationToken, jsonObject);
            return jsonObject;

        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }
}
