/*
 * Builds the request that registers the device's push token. The token is set through
 * setPushToken, setAction appends the UpdatePushToken suffix, and toJson adds DeviceId and
 * PushToken to the base JSON. equals and hashCode include the token on top of the base state.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;

import java.util.Objects;

import org.json.JSONObject;

public class UpdatePushTokenRequest extends BaseRequest {
    private static final String TAG = UpdatePushTokenRequest.class.getSimpleName();

    /**
     * The field is package-private, so classes in this package can set it directly as well as
     * through the setter.
     */
    String pushToken;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UpdatePushTokenRequest that = (UpdatePushTokenRequest) o;
        return Objects.equals(pushToken, that.pushToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), pushToken);
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String domainUrl) {
        // The action is the caller's domain URL followed by the fixed UpdatePushToken suffix.
        action = domainUrl + "UpdatePushToken";
    }

    @Override
    @Nullable
    public JSONObject toJson(boolean mask) {
        JSONObject jsonObject = null;

        try {
            // org.json removes a key put with a null value, so a missing token or device ID leaves
            // that field out. Any exception makes the method return null.
            jsonObject = super.toJson(mask);
            jsonObject.put("DeviceId", deviceId);
            jsonObject.put("PushToken", pushToken);
        } catch (Exception e) {
            jsonObject = null;
            Logger.logDebug(TAG, LogSection.Network, e.toString());
        }
        return jsonObject;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
