/*
 * Carries the server's reply to leaving a conversation: the conversation id and the leave time,
 * kept as the received string and as a parsed long, both added to the base response fields by
 * toJson.
 */
package app.messages.response;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

public class ConversationLeaveResponse extends BaseResponse implements JsonConvertible
{
    private long conversationId;
    private long leaveTime;
    private String leaveTimeString;

    public long getLeaveTime() {
        return this.leaveTime;
    }

    public void setConversationId(final long conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Null leaves the previous leaveTime untouched, and an empty string is handed to the parser
     * rather than cleared. A parse failure is only logged, so leaveTime keeps its old value, which
     * is 0 on a fresh object.
     */
    public void setLeaveTimeString(final String leaveTimeString) {
        this.leaveTimeString = leaveTimeString;
        if (leaveTimeString != null) {
            try {
                this.leaveTime = CacheUtils.parseTimestampPadded(leaveTimeString);
            }
            catch (ParseException ex) {
                Logger.errorWithException("ConversationLeaveResponseHandler", "parsing time error", ex);
            }
        }
    }

    @Override
    @Nullable
    public JSONObject toJson() {
        try {
            final JSONObject object = super.toJson();
            this.putValue("ConversationId", this.conversationId, object);
            // The leave time goes out under the LastUpdate key, in its original string form.
            this.putValue("LastUpdate", this.leaveTimeString, object);
            return object;
        }
        catch (Exception ex) {
            this.logError(ex);
            return null;
        }
    }

    public long getConversationId() {
        return this.conversationId;
    }
}
