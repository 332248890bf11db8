/*
 * Carries a server reply's device id, success flag, timestamp and error details, and derives a
 * user-facing display message from the error code. The display message is ServerErrorCode's
 * localized text for the code. For SYS_999 and SYS_998 the server's own message is used instead
 * when it is non-empty. Setting the code or the message recomputes the display text, while
 * setDisplayMessage overrides it directly. toJson writes five fields; status and the display
 * message are not included.
 */
package app.member;

import androidx.annotation.Nullable;

import app.chat.request.BaseRequest;
import app.error.codes.ServerErrorCode;
import app.member.model.JsonConvertible;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Server response carrying the device id, success flag and error details.
 */
public class ApiResponse implements Serializable, JsonConvertible {

    private String timestamp;
    private String errorCode;
    private String errorMessage;
    private String displayMessage;

    private BaseRequest status;
    private boolean success;
    private long deviceId;

    public ApiResponse(){

    }
    
    /**
     * setErrorCode runs while errorMessage is still null, so a SYS code first gets the localized
     * text. The final resolveDisplayMessage then switches to the server message. For example,
     * SYS_999 with "Quota full" shows "Quota full", while SYS_999 with "" shows the localized
     * text.
     */
    public ApiResponse(long deviceId, boolean success, String timestamp, String errorCode, String errorMessage) {
        this.deviceId = deviceId;
        this.success = success;
        this.timestamp = timestamp;
        setErrorCode(errorCode);
        this.errorMessage = errorMessage;
        resolveDisplayMessage();
    }

    // For the generic system errors the server's own message is shown when it has one
    private void resolveDisplayMessage() {
        // For any other code, or a null code, this leaves displayMessage as it was.
        if (this.errorCode != null && (errorCode.equals(ServerErrorCode.SYS_999.name()) || errorCode.equals(ServerErrorCode.SYS_998.name()))) {
            if (errorMessage != null && !errorMessage.isEmpty()) {
                displayMessage = errorMessage;
            } else {
                displayMessage = ServerErrorCode.getLocalizedMessageByName(this.errorCode);
            }
        }
    }

    public BaseRequest getStatus() {
        return status;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putValue("DeviceId", deviceId, json);
            putValue("Success", success, json);
            putValue("TimeStamp", timestamp, json);
            putValue("ErrorCode", errorCode, json);
            putValue("ErrorMessage", errorMessage, json);
            return json;
        } catch (Exception e) {
            // Any exception while filling the JSON is logged and null is returned instead of a
            // partial object.
            logError(e);
        }
        return null;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setStatus(BaseRequest status) {
        this.status = status;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        // Every code first gets its localized text. The resolve step afterwards replaces it only
        // for the two SYS codes when a message is present.
        this.displayMessage = ServerErrorCode.getLocalizedMessageByName(errorCode);
        resolveDisplayMessage();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        resolveDisplayMessage();
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
