/*
 * Holds one participant's membership data within a conversation, set through plain setters and
 * written out by toJson. Its type field is the value Conversation.hasSecureParticipantIn compares
 * against the ordinal of ContactInfo.Visibility.Secure. getStatus turns the deleted flag into an
 * int through BaseDao.booleanToInt.
 */
package app.conversation2;

import androidx.annotation.Nullable;

import app.calllog.data.BaseDao;
import app.member.model.JsonConvertible;

/**
 * Participant's details inside a Conversation.
 */

public class ConversationParticipant implements JsonConvertible {
    private long addedByMemberId;
    private boolean admin;
    private long conversationId;
    private String displayName;
    private long id;
    private boolean initiator;
    private String phoneNumber;
    private long recipientId;
    /**
     * Matched by Conversation against the ordinal of ContactInfo.Visibility.Secure when looking
     * for secure participants.
     */
    private int type;
    /**
     * Not serialized by toJson; exposed as a flag by isDeleted and as an int by getStatus.
     */
    private boolean deleted;

    public void setId(long id) {
        this.id = id;
    }

    public void setInitiator(boolean initiator) {
        this.initiator = initiator;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAddedByMemberId() {
        return addedByMemberId;
    }

    @Nullable
    @Override
    public org.json.JSONObject toJson() {
        // Keys are added in a fixed order; the phone number goes through putNullableString while
        // the display name uses putString. Any exception logs the error and returns null rather
        // than a partial object.
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            putValue("ConversationId", conversationId, json);
            putValue("Type", type, json);
            putValue("RecipientId", recipientId, json);
            putValue("IsInitiator", initiator, json);
            putValue("IsAdmin", admin, json);
            putValue("AddedByMemberId", addedByMemberId, json);
            putNullableString("PhoneNumber", phoneNumber, json);
            putString("DisplayName", displayName, json);
            putValue("Id", id, json);
            return json;
        }
        catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public long getConversationId() {
        return conversationId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public int getType() {
        return type;
    }

    public boolean isAdmin() {
        return admin;
    }

    /** True if this participant has been deleted. */
    public boolean isDeleted() {
        return deleted;
    }

    public int getStatus() {
        // Derived from deleted on each call, so it changes only through setDeleted.
        return BaseDao.booleanToInt(deleted);
    }

    public boolean isInitiator() {
        return initiator;
    }

    public void setAddedByMemberId(long addedByMemberId) {
        this.addedByMemberId = addedByMemberId;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
