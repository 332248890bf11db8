/*
 * Response model for an update to a conversation's subject and last update time.
 * setLastUpdateString parses the text into lastUpdateMillis, and toJson writes back the id, the
 * subject and the original string.
 */
package app.conversation2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

public class ConversationUpdateDetailsModel extends BaseResponse implements JsonConvertible {

    private long conversationId;
    private String lastUpdateString;
    /**
     * Null when no update time was given or the text failed to parse.
     */
    private Long lastUpdateMillis;
    private String subject;

    public Long getLastUpdateMillis() {
        return lastUpdateMillis;
    }

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    public String getSubject() {
        return subject;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Sets only the millis. The string, and therefore the serialized LastUpdate value, stays as it
     * was.
     */
    public void setLastUpdateMillis(Long lastUpdateMillis) {
        this.lastUpdateMillis = lastUpdateMillis;
    }

    /**
     * Empty or null text clears both fields. Text that fails to parse is still kept, the error is
     * logged, and the millis becomes null.
     */
    public void setLastUpdateString(String lastUpdateString) {
        if (TextUtils.isEmpty(lastUpdateString)){
            this.lastUpdateString = null;
            this.lastUpdateMillis = null;
            return;
        }
        this.lastUpdateString = lastUpdateString;
        try{
            this.lastUpdateMillis = CacheUtils.parseTimestampPadded(lastUpdateString);
        } catch (ParseException e) {
            Logger.errorWithException("ConversationUpdateDetailsResponseHandler", "Error setLastUpdateString", e);
            this.lastUpdateMillis = null;
        }
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            JSONObject result = super.toJson();
            putValue("ConversationId", conversationId, result);
            // Subject goes through putString while the id and the update string use putValue. Any
            // exception yields null.
            putString("Subject", subject, result);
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
