/*
 * Extends BaseResponse with a message id, an attempt count and a limit set at construction, while
 * toJson returns only the base fields, so these three values are not serialized.
 */
package app.messages.response;

import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class MessageResponseHandler extends BaseResponse implements JsonConvertible
{
    private long messageId;
    private int attempts;
    private int limit;

    /**
     * The last four arguments go unchanged to BaseResponse, and the first three fill this class's
     * fields.
     */
    public MessageResponseHandler(long messageId, int attempts, int limit, boolean success, String errorMessage, String displayErrorMessage, String detailedError)
    {
        super(success, errorMessage, displayErrorMessage, detailedError);
        this.messageId = messageId;
        this.attempts = attempts;
        this.limit = limit;
    }

    public int getAttempts() {
        return this.attempts;
    }
    public int getLimit() {
        return this.limit;
    }
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }
    @Override
    @Nullable
    public JSONObject toJson() {
        // Any exception from the base serialization is logged and turned into null.
        try {
            return super.toJson();
        } catch (Exception ex) {
            logError(ex);
            return null;
        }
    }

    public long getMessageId() {
        return this.messageId;
    }
}
