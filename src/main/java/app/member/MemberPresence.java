/*
 * Holds a member's presence as a response object: the base success and error fields plus member
 * id, presence status, a description and a last-seen time kept both as text and as a parsed
 * number. Setting the text parses the number, and toJson writes the text form back out.
 */
package app.member;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

public class MemberPresence extends BaseResponse implements JsonConvertible {

    private long memberId;
    private Long lastSeen;
    private int presenceStatus;
    private String description;
    private String lastSeenString;

    public MemberPresence(long memberId, int presenceStatus, String lastSeenString, String description, boolean success, String errorCode, String errorMessage, String userFriendlyMessage) {
        super(success, errorCode, errorMessage, userFriendlyMessage);
        this.memberId = memberId;
        this.presenceStatus = presenceStatus;
        setLastSeenString(lastSeenString);
        this.description = description;
    }

    public long getLastSeen() {
        // Returns 0 both when no last-seen text was given and when it failed to parse, so callers
        // cannot tell those cases from a real zero.
        return lastSeen != null ? lastSeen : 0L;
    }

    public String getLastSeenString() {
        return lastSeenString;
    }

    public String getDescription() {
        return description;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    /**
     * Changes only the numeric value; the text form, which is what toJson writes, stays as it was.
     */
    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setLastSeenString(String lastSeenString) {
        // Null or empty text clears both forms, so an empty string reads back as null text and 0
        // from getLastSeen.
        if (TextUtils.isEmpty(lastSeenString)) {
            this.lastSeenString = null;
            this.lastSeen = null;
            return;
        }

        // The text is kept even if parsing below fails, leaving the number null while the string
        // still serialises.
        this.lastSeenString = lastSeenString;

        try {
            this.lastSeen = CacheUtils.parseTimestampPadded(lastSeenString);

        } catch (ParseException e) {
            Logger.errorWithException(MemberPresence.class.getSimpleName(), "Error CreatedTimeString", e);
            this.lastSeen = null;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Extends the base JSON with id, status and the last-seen text; description is not
            // written. Any exception is logged and yields null.
            JSONObject jsonObject = super.toJson();
            putValue("MemberId", memberId, jsonObject);
            putValue("PresenceStatus", presenceStatus, jsonObject);
            putValue("LastSeen", lastSeenString, jsonObject);
            return jsonObject;

        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public long getMemberId() {
        return memberId;
    }
}
