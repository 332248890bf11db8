package app.conversation2;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

/**
 * Lightweight conversation entry: id, last update text and an optional status. status is not
 * serialized.
 */
public class ConversationItemModel extends BaseResponse implements JsonConvertible {

    private long conversationId;
    private String lastUpdateString;
    @Nullable
    private Integer status;

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    /**
     * Parses lastUpdateString on every call. Returns 0 when the text cannot be parsed.
     */
    public long getLastUpdateMillis() {
        try {
            return CacheUtils.parseTimestampPadded(lastUpdateString);
        } catch (ParseException e) {
            Logger.errorWithException("ConversationItem", "Error getCreatedTimeLong", e);
            return 0;
        }
    }

    @Nullable
    public Integer getStatus() {
        return status;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Stored unparsed, so bad text only surfaces later, as 0 from getLastUpdateMillis.
     */
    public void setLastUpdateString(String lastUpdateString) {
        this.lastUpdateString = lastUpdateString;
    }

    public void setStatus(@Nullable Integer status) {
        this.status = status;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            JSONObject result = super.toJson();
            putValue("ConversationId", conversationId, result);
            putValue("LastUpdate", lastUpdateString, result);
            return result;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public long getConversationId() {
        return conversationId;
    }
}
