/*
 * Holds the status fields shared by the response types that extend it (success flag, timestamp
 * string and its parsed time, error code and message) and keeps a display message derived from
 * them. setErrorCode first takes the localized message for the code, then
 * updateDisplayErrorMessage lets the server's own text replace it for SYS_999 and SYS_998.
 * setErrorMessage reruns that check. The timestamp setters keep the raw string and a parsed Long
 * in step. Subclasses call toJson through super and add their own fields.
 */
package app.member.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.cache.util.CacheUtils;

import java.text.ParseException;

import org.json.JSONObject;

public class BaseResponse implements JsonConvertible {

    protected boolean success = false;
    protected String timeStamp;
    protected Long responseTime;
    protected String errorCode;
    /**
     * Starts as the SYS_UNKNOWN localized text, so a reply that never sends ErrorMessage still
     * carries a message. displayErrorMessage stays empty until the four-argument constructor,
     * setErrorCode, setErrorMessageOrDefault or setDisplayErrorMessage runs.
     */
    protected String errorMessage = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
    protected String displayErrorMessage = "";

    public BaseResponse() {
    }

    // For SYS_999 and SYS_998 the server's own message is shown when present
    private void updateDisplayErrorMessage() {
        // With no error code the display message is left as is, and for codes other than the two
        // named ones it keeps the localized code text that setErrorCode set. An empty or null
        // message with SYS_998 falls back to the localized SYS_998 text.
        if (this.errorCode != null) {
            if (this.errorCode.equals(ServerErrorCode.SYS_999.name()) || this.errorCode.equals(ServerErrorCode.SYS_998.name())) {
                if (this.errorMessage == null || this.errorMessage.isEmpty()) {
                    this.displayErrorMessage = ServerErrorCode.getLocalizedMessageByName(this.errorCode);
                } else {
                    this.displayErrorMessage = this.errorMessage;
                }
            }
        }
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    @Nullable
    public JSONObject toJson() {
        // Writes only the four wire fields, since responseTime and displayErrorMessage are derived
        // locally. Any exception yields null after logging.
        JSONObject json = new JSONObject();
        try {
            putValue("Success", this.success, json);
            putValue("TimeStamp", this.timeStamp, json);
            putValue("ErrorCode", this.errorCode, json);
            putValue("ErrorMessage", this.errorMessage, json);
            return json;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getDisplayErrorMessage() {
        return displayErrorMessage;
    }

    public Long getResponseTime() {
        return responseTime;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        // The code's localized text is set before the SYS_999/SYS_998 check so that every other
        // code ends with that text as its display message.
        this.displayErrorMessage = ServerErrorCode.getLocalizedMessageByName(this.errorCode);
        updateDisplayErrorMessage();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        // Without an error code this changes errorMessage but not the display message.
        updateDisplayErrorMessage();
    }

    /**
     * Unlike setErrorMessage, this ignores the error code and makes the display message exactly
     * the stored message.
     */
    public void setErrorMessageOrDefault(@Nullable String errorMessage) {
        if (errorMessage == null || errorMessage.isEmpty()) {
            // Fallback to default message in case error message is null or empty
            errorMessage = ServerErrorCode.getLocalizedMessageByName(null);
        }
        this.errorMessage = errorMessage;
        displayErrorMessage = errorMessage;
    }

    public void setDisplayErrorMessage(String displayErrorMessage) {
        this.displayErrorMessage = displayErrorMessage;
    }

    public void setResponseTime(Long responseTime) {
        this.responseTime = responseTime;
    }

    public void setTimeStamp(String timeStamp) {
        // Null or empty clears both the string and the parsed time. A string that fails to parse
        // is kept while responseTime becomes null, so callers must check responseTime for null
        // rather than timeStamp.
        if (TextUtils.isEmpty(timeStamp)) {
            this.timeStamp = null;
            this.responseTime = null;
        } else {
            this.timeStamp = timeStamp;
            try {
                this.responseTime = CacheUtils.parseTimestampPadded(this.timeStamp);
            } catch (ParseException e) {
                Logger.errorWithException("BaseResponseHandler", "Error setResponseTimeStampString", e);
                this.responseTime = null;
            }
        }
    }
    /**
     * Same contract as setTimeStamp, but parses with CacheUtils.parseTimestampTruncated instead of
     * the padded parser.
     */
    public void setTimeStampLegacy(String timeStamp) {
        if (TextUtils.isEmpty(timeStamp)) {
            this.timeStamp = null;
            this.responseTime = null;
        } else {
            this.timeStamp = timeStamp;
            try {
                this.responseTime = CacheUtils.parseTimestampTruncated(this.timeStamp);
            } catch (ParseException e) {
                Logger.errorWithException("BaseResponseHandler", "Error setResponseTimeStampString", e);
                this.responseTime = null;
            }
        }
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * The non-default constructor.
     *
     * @param success   success
     * @param timeStamp timeStamp
     * @param errorCode errorCode
     */
    public BaseResponse(boolean success, String timeStamp, String errorCode, String errorMessage) {
        this.success = success;
        this.timeStamp = timeStamp;
        // setErrorCode runs while errorMessage still holds the default text, so the display
        // message is recomputed after the real message is assigned directly below. timeStamp is
        // also assigned directly, so responseTime stays null here.
        setErrorCode(errorCode);
        this.errorMessage = errorMessage;
        updateDisplayErrorMessage();
    }
}
