/*
 * Builds the token-refresh request, whose body is the base request JSON plus the inherited
 * deviceId under DeviceId.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;

import org.json.JSONObject;

public class RefreshAuthTokenRequest extends BaseRequest {
    private static final String TAG = RefreshAuthTokenRequest.class.getName();

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String domainUrl) {
        // The action is the caller's domain URL followed by the RefreshAuthenticationToken suffix.
        action = domainUrl + "RefreshAuthenticationToken";
    }

    @Override
    @Nullable
    public JSONObject toJson(boolean mask) {
        JSONObject jsonObject = super.toJson(mask);

        // Under org.json rules, putting a null deviceId removes the key. Any failure, such as a
        // null base object, makes toJson return null after a debug log.
        try {
            jsonObject.put("DeviceId", deviceId);
        } catch (Exception e) {
            jsonObject = null;
            Logger.logDebug(TAG, LogSection.Network, e.toString());
        }
        return jsonObject;
    }
}
