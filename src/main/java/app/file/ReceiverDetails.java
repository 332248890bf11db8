/*
 * Holds one receiver's details in settable fields and writes part of them into a JSONObject
 * through toJson, which is the only method here with logic besides the two string setters. Each
 * time is kept twice: as the raw string and as a Long parsed from it. The string setters keep each
 * pair in step. The Long setters change only the Long, and toJson writes the strings, not the
 * Longs. displayName, nickname, version and both parsed Longs are never written to JSON.
 */
package app.file;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

public class ReceiverDetails implements JsonConvertible {

    private String type;
    private long version;
    private long receiverId;
    private long recipientId;
    private String displayName;
    private String nickname;
    private boolean initiator;
    private boolean hasLeft;
    private boolean removed;
    private String lastUpdateString;
    /**
     * Boxed so that null can stand for "no time", set when the string is empty or fails to parse.
     */
    private Long lastUpdateTimestamp;
    private Long createdTimestamp;
    private String createdTimeString;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHasLeft(boolean hasLeft) {
        this.hasLeft = hasLeft;
    }

    public void setReceiverId(long value) {
        this.receiverId = value;
    }

    public void setInitiator(boolean isInitiator) {
        this.initiator = isInitiator;
    }

    /**
     * Sets only the Long, leaving lastUpdateString as it was; toJson writes that string, so a
     * value set here never reaches the JSON.
     */
    public void setLastUpdateTimestamp(Long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    // Stores the raw string and its parsed timestamp; an empty string clears both.
    public void setLastUpdateString(String lastUpdateString) {
        // TextUtils.isEmpty is true for both null and "", so either input clears the string and
        // the timestamp together.
        if (TextUtils.isEmpty(lastUpdateString)) {
            this.lastUpdateString = null;
            this.lastUpdateTimestamp = null;
            return;
        }
        // The string is stored before parsing, so a ParseException leaves the raw string in place
        // with a null timestamp.
        this.lastUpdateString = lastUpdateString;
        try {
            this.lastUpdateTimestamp = CacheUtils.parseTimestampPadded(this.lastUpdateString);
        } catch (ParseException e) {
            Logger.errorWithException("ReceiverDetails", "Error setLastUpdateString", e);
            // A parse failure is logged and swallowed, so callers never see the exception and must
            // check the timestamp for null.
            this.lastUpdateTimestamp = null;
        }
    }

    public void setRecipientId(long value) {
        this.recipientId = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getVersion() {
        return this.version;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        // If any put throws, the catch below logs the error and the method returns null rather
        // than a partly filled object.
        JSONObject output = new JSONObject();
        try {
            putValue("Id", this.receiverId, output);
            putValue("Type", this.type, output);
            putValue("RecipientId", this.recipientId, output);
            putValue("IsInitiator", this.initiator, output);
            putValue("HasLeft", this.hasLeft, output);
            putValue("IsRemoved", this.removed, output);
            putValue("CreatedTime", this.createdTimeString, output);
            putValue("LastUpdate", this.lastUpdateString, output);

        } catch (Exception e) {
            logError(e);
            return null;
        }
        return output;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getCreatedTimeString() {
        return createdTimeString;
    }

    public String getNickname() {
        return nickname;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public Long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public boolean isHasLeft() {
        return hasLeft;
    }

    public boolean isInitiator() {
        return initiator;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Sets only the Long; createdTimeString, which toJson writes, is left unchanged.
     */
    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    // Stores the raw string and its parsed timestamp; an empty string clears both.
    public void setCreatedTimeString(String createdTimeString) {
        if (TextUtils.isEmpty(createdTimeString)) {
            this.createdTimeString = null;
            this.createdTimestamp = null;
            return;
        }
        // As with the last-update pair, the raw string survives a failed parse while
        // createdTimestamp becomes null.
        this.createdTimeString = createdTimeString;
        try {
            this.createdTimestamp = CacheUtils.parseTimestampPadded(this.createdTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("ReceiverDetails", "Error setCreatedTimeString", e);
            this.createdTimestamp = null;
        }
    }
}
