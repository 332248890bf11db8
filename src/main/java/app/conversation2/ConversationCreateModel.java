/*
 * Response model for a newly created conversation. Timestamps arrive as strings, and the string
 * setters parse them with CacheUtils.parseTimestampPadded into nullable millisecond fields. Empty
 * text clears both the string and the millis; a parse failure keeps the string and nulls the
 * millis. toJson writes the string forms back, so the original text round-trips rather than the
 * parsed value.
 */
package app.conversation2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ConversationCreateModel extends BaseResponse implements JsonConvertible {

    private long id;
    /**
     * A null value separates a missing or unparseable created time from 0.
     */
    private Long createdTimeMillis;
    private String createdTimeString;
    private long sequence;
    private int type;
    private String subject;
    private String status;
    private int totalMessages;
    /**
     * flagged and unreadCount keep these defaults unless set, and neither is written by toJson.
     */
    private boolean flagged = false;
    private boolean secure = false;
    private int unreadCount = 0;
    private String lastUpdateString;
    private Long lastUpdateMillis;

    private ArrayList<ConversationParticipant> participants = new ArrayList<ConversationParticipant>();;

    public String getCreatedTimeString() {
        return createdTimeString;
    }

    public long getSequence() {
        return sequence;
    }

    public long getConversationId() {
        return id;
    }

    public Long getLastUpdateMillis() {
        return lastUpdateMillis;
    }

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    public ArrayList<ConversationParticipant> getParticipants() {
        return participants;
    }

    public String getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public int getTotalMessages() {
        return totalMessages;
    }

    public int getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * Sets only the millis. createdTimeString is left as it was, so the two can disagree and
     * toJson still writes the old string.
     */
    public void setCreatedTimeMillis(Long createdTimeMillis) {
        this.createdTimeMillis = createdTimeMillis;
    }

    /**
     * Null or empty text clears both fields. Any other text is stored even if parsing then fails,
     * so getCreatedTimeString may return text whose millis is null.
     */
    public void setCreatedTimeString(String createdTimeString) {
        if (TextUtils.isEmpty(createdTimeString)){
            this.createdTimeString = null;
            this.createdTimeMillis = null;
            return;
        }
        this.createdTimeString = createdTimeString;
        try{
            this.createdTimeMillis = CacheUtils.parseTimestampPadded(createdTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("ConversationCreateResponseHandler", "Error setCreatedTimeString", e);
            this.createdTimeMillis = null;
        }
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Like setCreatedTimeMillis, this leaves lastUpdateString, and so the serialized LastUpdate,
     * unchanged.
     */
    public void setLastUpdateMillis(Long lastUpdateMillis) {
        this.lastUpdateMillis = lastUpdateMillis;
    }

    /**
     * Follows the same rules as setCreatedTimeString: empty text clears both fields, and a parse
     * failure is logged and keeps the text with null millis.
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
            Logger.errorWithException("ConversationCreateResponseHandler", "Error setLastUpdateString", e);
            this.lastUpdateMillis = null;
        }
    }

    public void setParticipants(ArrayList<ConversationParticipant> participants) {
        this.participants = participants;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotalMessages(int totalMessages) {
        this.totalMessages = totalMessages;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // flagged, sequence, unreadCount and the millis fields are not written. Subject goes
            // through putString while the other values use putValue. Any exception, including one
            // from the base toJson, yields null.
            JSONObject result = super.toJson();
            putValue("Id", id, result);
            putValue("CreatedTime", createdTimeString, result);
            putValue("Type", type, result);
            putString("Subject", subject, result);
            putValue("Status", status, result);
            putValue("TotalMessages", totalMessages, result);
            putValue("Secure", secure, result);
            putValue("LastUpdate", lastUpdateString, result);
            putSerializableList("Participants", participants, result);
            return result;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public Long getCreatedTimeMillis() {
        return createdTimeMillis;
    }
}
