/*
 * Builds a password recovery mail call that stands on its own rather than extending BaseRequest:
 * it keeps its own full URL and writes its JSON from scratch. The constructor stores the email,
 * builds the URL from resource strings around the given server value, and records the foreground
 * state at that moment. toJson sends the email through putString with the mask flag and always
 * sends the app state. It adds the device and member ids only when they are set.
 */
package app.chat.request;

import android.content.Context;

import com.dravenex.sl2_bb.R;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

public class PasswordRecoveryMailRequest implements ApiRequest {
    private final static String TAG = PasswordRecoveryMailRequest.class.getSimpleName();

    /** User's email address */
    private String email;
    /** Current app state (foreground or background) */
    private int mobileAppState;
    /** API URL */
    private String url;
    /**
     * Null by default; toJson leaves CurrentDeviceId and CurrentMemberId out while they are null.
     */
    private Long deviceId;
    private Long memberId;

    public PasswordRecoveryMailRequest(String mail, String server, Context context) {
        setEmail(mail);
        buildUrl(server,context);
        // Captured once here, so a later change of app state is only sent if setMobileAppState
        // updates it.
        mobileAppState = CommonUtils.getForegroundState();
    }

    public Long getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        PasswordRecoveryMailRequest that = (PasswordRecoveryMailRequest) o;
        // The URL also takes part, so two requests for the same email built against different
        // server values are not equal.
        return mobileAppState == that.mobileAppState &&
            Objects.equals( email, that.email ) &&
            Objects.equals( deviceId, that.deviceId ) &&
            Objects.equals( memberId, that.memberId ) &&
            Objects.equals( url, that.url );
    }

    public Long getMemberId() {
        return memberId;
    }

    @Override
    public int hashCode() {
        return Objects.hash( email, mobileAppState, deviceId, memberId, url );
    }

    public int getMobileAppState() {
        return mobileAppState;
    }

    public String getEmail() {
        return email;
    }


    public String getUrl() {
        return url;
    }


    public void setDeviceId(Long newDeviceId){
        deviceId = newDeviceId;
    }

    public void setMemberId(Long newMemberId){
        memberId = newMemberId;
    }

    public void setMobileAppState(int mobileAppState) {
        this.mobileAppState = mobileAppState;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The result is the prefix resource, then the given value, then the suffix resource, then
     * "SendPasswordRecoveryMail". The constructor passes its server argument here as apiKey.
     * Calling this again replaces url.
     */
    public void buildUrl(String apiKey, Context context) {
        String urlPrefix = context.getResources().getString(R.string.dev_url_pre) + apiKey + context.getResources().getString(R.string.dev_url_suff);
        url = urlPrefix + "SendPasswordRecoveryMail";
    }

    public JSONObject toJson(boolean mask) {
        JSONObject jsonRequest = new JSONObject();
        // Any exception is logged at debug level and yields null rather than the partly filled
        // object.
        try {
            putString("Email", email, jsonRequest, mask);
            jsonRequest.put("CurrentMobileAppState", mobileAppState);
            if (deviceId != null) {
                jsonRequest.put("CurrentDeviceId", deviceId);
            }
            if (memberId != null) {
                jsonRequest.put("CurrentMemberId", memberId);
            }
        } catch (Exception ex) {
            Logger.logDebug(TAG, LogSection.Network, ex.toString());
            return null;
        }

        return jsonRequest;
    }
}
