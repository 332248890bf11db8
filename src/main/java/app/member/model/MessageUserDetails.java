/*
 * Holds one chat participant's profile and membership state: names, contact details, presence,
 * ids, and flags for initiator, left and removed. It is filled either field by field through
 * setters or from a contacts database row. Each server timestamp is kept twice, as the raw string
 * and as a Long parsed with CacheUtils, and the string setters keep the pair in step. toJson
 * writes the raw strings and the scalar fields, while toString prints the parsed times and flags
 * for logs.
 */
package app.member.model;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.contacts.model3.ContactInfo;
import app.data.schema.DatabaseSchema;
import app.log.Logger;
import app.cache.util.CacheUtils;

import java.text.ParseException;

import org.json.JSONObject;

public class MessageUserDetails implements JsonConvertible {

    /**
     * createdTimeString, lastSeen and lastUpdateString pair with the nullable Longs createdTime,
     * lastSeenTime and lastUpdateTime. Each Long is null when its string is empty or fails to
     * parse.
     */
    protected String createdTimeString;
    protected Long createdTime;
    protected boolean deleted;
    /**
     * Compared with ContactInfo.Visibility ordinals. Secure selects MEMBER_ID as the member id
     * source in the ContentValues constructor.
     */
    protected int type;
    protected long memberId;
    protected String userId;
    protected String phoneNumber;
    protected String lastSeen;
    protected Long lastSeenTime;
    protected boolean initiator;
    protected boolean hasLeft;
    protected boolean removed;
    protected String lastUpdateString;
    protected Long lastUpdateTime;
    /**
     * Separate from memberId: toJson writes it as Id, and the ContentValues constructor leaves it
     * at 0.
     */
    protected long id;
    protected String displayName;
    protected String alternativeName;
    protected String email;
    protected String thumbnail;
    protected String statusMessage;
    protected int presenceStatus;

    public MessageUserDetails() {
    }

    /**
     * Reads only name, thumbnail, type, member id and alternative name. TYPE and the chosen id
     * column must hold a value, since unboxing a null into type or memberId throws.
     */
    public MessageUserDetails(ContentValues contentValues) {

        this.displayName = contentValues.getAsString(DatabaseSchema.Contacts.DISPLAY_NAME.name());
        this.thumbnail = contentValues.getAsString(DatabaseSchema.Contacts.THUMBNAIL.name());
        // The row's TYPE tells a secure contact, whose id is MEMBER_ID, from a standard one,
        // whose id is STANDARD_ID.
        this.type = contentValues.getAsInteger(DatabaseSchema.Contacts.TYPE.name());
        // Any other type value, including one outside the Visibility enum, takes STANDARD_ID.
        if (type == ContactInfo.Visibility.Secure.ordinal()) {
            this.memberId = contentValues.getAsLong(DatabaseSchema.Contacts.MEMBER_ID.name());
        } else {
            this.memberId = contentValues.getAsLong(DatabaseSchema.Contacts.STANDARD_ID.name());
        }
        this.alternativeName = contentValues.getAsString(DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name());
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }



    public boolean isDeleted() {
        return deleted;
    }

    public boolean hasLeft() {
        return hasLeft;
    }

    public boolean isInitiator() {
        return initiator;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Sets only the parsed time. createdTimeString, which toJson writes, is not updated, so a time
     * set only this way is not serialized.
     */
    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }


    public void setCreatedTimeString(String createdTimeString) {
        // Null or empty clears both values. An unparsable string is kept and logged, and is paired
        // with a null createdTime.
        if (TextUtils.isEmpty(createdTimeString)) {
            this.createdTimeString = null;
            this.createdTime = null;
        } else {
            this.createdTimeString = createdTimeString;
            try {
                this.createdTime = CacheUtils.parseTimestampPadded(this.createdTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("BaseMessagesUserDetails", "Error setCreatedTimeString", e);
                this.createdTime = null;
            }
        }
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAlternativeName(String alternativeName) {
        this.alternativeName = alternativeName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }




    public void setHasLeft(boolean hasLeft) {
        this.hasLeft = hasLeft;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInitiator(boolean initiator) {
        this.initiator = initiator;
    }

    /**
     * Like setCreatedTime, this leaves lastSeen unchanged, so toJson keeps writing the old string.
     */
    public void setLastSeenTime(Long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    /**
     * Same rule as setCreatedTimeString. For example, "" gives lastSeen null and lastSeenTime
     * null, while an unparsable value keeps lastSeen and sets lastSeenTime to null.
     */
    public void setLastSeenString(String lastSeen) {
        if (TextUtils.isEmpty(lastSeen)) {
            this.lastSeen = null;
            this.lastSeenTime = null;
        } else {
            this.lastSeen = lastSeen;
            try {
                this.lastSeenTime = CacheUtils.parseTimestampPadded(lastSeen);
            } catch (ParseException e) {
                Logger.errorWithException("BaseMessagesUserDetails", "Error setLastSeenString", e);
                this.lastSeenTime = null;
            }
        }
    }

    /**
     * Leaves lastUpdateString unchanged, so LastUpdate in toJson still comes from the string.
     */
    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Same rule as the other string setters, applied to the last-update pair.
     */
    public void setLastUpdateString(String lastUpdateString) {
        if (TextUtils.isEmpty(lastUpdateString)) {
            this.lastUpdateString = null;
            this.lastUpdateTime = null;
        } else {
            this.lastUpdateString = lastUpdateString;
            try {
                this.lastUpdateTime = CacheUtils.parseTimestampPadded(this.lastUpdateString);
            } catch (ParseException e) {
                Logger.errorWithException("BaseMessagesUserDetails", "Error setLastUpdateString", e);
                this.lastUpdateTime = null;
            }
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }


    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(int type) {
        this.type = type;
    }


    public Long getCreatedTime() {
        return createdTime;
    }

    @Override
    @Nullable
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            putValue("CreatedTime", this.createdTimeString, json);
            putString("DisplayName", this.displayName, json);
            putString("Thumbnail", this.thumbnail, json);
            putValue("PresenceStatus", this.presenceStatus, json);
            putValue("LastSeen", this.lastSeen, json);
            putString("StatusMessage", this.statusMessage, json);
            putValue("Type", type, json);
            putValue("MemberId", memberId, json);
            putString("Email", this.email, json);
            // PhoneNumber alone goes through putNullableString, which JsonConvertible routes to
            // putStringOrEmpty; the other strings use putString.
            putNullableString("PhoneNumber", this.phoneNumber, json);
            putValue("IsInitiator", this.isInitiator(), json);
            putValue("HasLeft", this.hasLeft, json);
            putValue("IsRemoved", this.removed, json);
            putValue("LastUpdate", this.lastUpdateString, json);
            putValue("Id", this.id, json);
            return json;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public String getCreatedTimeString() {
        return createdTimeString;
    }

    public String getDisplayName() {
        return displayName;
    }


    public String getAlternativeName() {
        return alternativeName;
    }
    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }


    public Long getLastSeenTime() {
        return lastSeenTime;
    }
    public String getLastSeen() {
        return lastSeen;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public long getMemberId() {
        return memberId;
    }



    public String getStatusMessage() {
        return statusMessage;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        // Prints the parsed Long times rather than the raw strings, and omits names, thumbnail,
        // status message, presence and user id.
        return "BaseMessagesUserDetails{" +
                "createdTime='" + createdTime + '\'' +
                ", type='" + type + '\'' +
                ", recipientID=" + memberId +
                ", email='" + email + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", initiator=" + initiator +
                ", hasLeft=" + hasLeft +
                ", removed=" + removed +
                ", isDeleted=" + deleted +
                ", lastUpdate='" + lastUpdateTime + '\'' +
                ", id=" + id +
                '}';
    }
}
