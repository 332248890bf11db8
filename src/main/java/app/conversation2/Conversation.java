/*
 * Models one conversation with its recipient and participant list. It is filled either through
 * setters, by parsing server time strings, or from a database ContentValues row, and toJson writes
 * it back out. Each time field is kept twice, as the raw string and as a parsed Long. The string
 * setters keep both in step, while the Long setters change only the number. toJson emits the
 * string forms, so a conversation built from ContentValues or only through Long setters passes
 * null for those times.
 */
package app.conversation2;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.calllog.data.BaseDao;
import app.data.schema.DatabaseSchema.Conversations;
import app.log.Logger;
import app.member.model.JsonConvertible;
import app.contacts.model3.ContactInfo;
import app.cache.util.CacheUtils;
import b.a.a.a.a.f.enums.ConversationType;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Conversation as in the database.
 */

public class Conversation implements JsonConvertible {

    private int domainId;
    private int sortOrder;
    private int priority;
    private boolean urgent;
    private String messageText;
    /**
     * Parsed form of lastMessageTimeString; null when no time is set or the string failed to
     * parse.
     */
    private Long lastMessageTimestamp;
    private String lastUpdateString;
    private Long createdTime;
    private String createdTimeString;
    /**
     * Raw numeric type; getConversationType turns it into a ConversationType by ordinal position,
     * so the stored number must follow the enum's declaration order.
     */
    private int type; //see ConversationType
    private String subject;
    private int status;
    private boolean deleted;
    private Long deletedTime;
    private String deletedTimeString;
    private long id;
    private Long lastUpdate;
    private String lastMessageTimeString;
    private long rowId;
    private long currentMemberId;
    /**
     * Left null by the ContentValues constructor, which does not touch it; the no-argument
     * constructor replaces it with an empty recipient.
     */
    private ConversationRecipient recipientDetails = null;
    /**
     * Null after the ContentValues constructor and an empty list after the no-argument one;
     * setParticipants stores the caller's list as given, without copying.
     */
    private ArrayList<ConversationParticipant> participants = null;
    private int totalMessagesCount;
    private int unreadMessagesCount;
    private int participantsCount;
    private boolean secure;
    private long lastReadId;

    /**
     * Starts with an empty recipient and an empty participant list so the getters and
     * hasSecureParticipantIn have objects to work with; all time fields stay null.
     */
    public Conversation() {
        recipientDetails = new ConversationRecipient();
        participants = new ArrayList<>();
    }

    public long getRowId()
    {
        return rowId;
    }

    public ArrayList<ConversationParticipant> getParticipants() {
        return participants;
    }

    public ConversationRecipient getRecipientDetails() {
        return recipientDetails;
    }

    public int getParticipantsCount() {
        return participantsCount;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public int getTotalMessagesCount() {
        return totalMessagesCount;
    }

    public int getType() {
        return type;
    }

    /**
     * Indexes the enum by the stored number: type 0 returns the first declared constant, and any
     * type equal to or above the enum's size falls back to Group.
     */
    public ConversationType getConversationType() {
        if (type < ConversationType.values().length) {
            return ConversationType.values()[type];
        } else {
            return ConversationType.Group;
        }
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    /**
     * Returns true at the first participant whose type equals the ordinal of
     * ContactInfo.Visibility.Secure and whose recipient id appears in recipientIds. A null or
     * empty participant list or id list gives false. For example, with ids [7, 9], a secure
     * participant with recipient 9 yields true, while a lone non-secure participant with recipient
     * 7 yields false.
     */
    public boolean hasSecureParticipantIn(ArrayList<Long> recipientIds)
    {
        if (participants != null) {
            if (!participants.isEmpty()) {
                if (recipientIds != null) {
                    if (!recipientIds.isEmpty()) {
                        for (ConversationParticipant participant: participants){
                            if (participant.getType() == ContactInfo.Visibility.Secure.ordinal()) {
                                // contains compares boxed Long values with equals, so the
                                // participant's long id is boxed before the lookup.
                                if (recipientIds.contains(participant.getRecipientId())) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /** True if this conversation has been deleted. */
    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * Setting the number leaves createdTimeString unchanged, so toJson still reports the old text.
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * An empty or null string clears both the text and the parsed value. Otherwise the text is
     * stored first and then parsed by CacheUtils.parseTimestampPadded. On a ParseException the
     * text is kept but createdTime becomes null, so the two fields can disagree.
     */
    public void setCreatedTimeString(String createdTimeString) {
        if (TextUtils.isEmpty(createdTimeString)){
            this.createdTimeString = null;
            this.createdTime = null;
        } else {
            this.createdTimeString = createdTimeString;
            try {
                this.createdTime = CacheUtils.parseTimestampPadded(createdTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("ConversationItem", "Error setCreatedTimeString", e);
                this.createdTime = null;
            }
        }
    }

    public void setCurrentMemberId(long currentMemberId) {
        this.currentMemberId = currentMemberId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeletedTime(Long deletedTime) {
        this.deletedTime = deletedTime;
    }

    /**
     * Follows the same rules as setCreatedTimeString: empty clears both fields, and a parse
     * failure keeps the text and nulls deletedTime.
     */
    public void setDeletedTimeString(String deletedTimeString) {
        if (TextUtils.isEmpty(deletedTimeString)){
            this.deletedTimeString = null;
            this.deletedTime = null;
        } else {
            this.deletedTimeString = deletedTimeString;
            try {
                this.deletedTime = CacheUtils.parseTimestampPadded(deletedTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("ConversationItem", "Error setDeletedTimeString", e);
                this.deletedTime = null;
            }
        }
    }



    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public void setLastReadId(int lastReadId) {
        this.lastReadId = lastReadId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    /**
     * Unboxes the stored Long, so createdTime must be non-null here, for instance after a
     * successful parse or a setter call. If it is null, the unboxing throws NullPointerException.
     */
    public long getCreatedTime() {
        return createdTime;
    }

    public void setLastMessage(String lastMessage) {
        this.messageText = lastMessage;
    }

    /**
     * Both overloads change only lastMessageTimestamp; lastMessageTimeString, which toJson writes,
     * keeps its old text.
     */
    public void setLastMessageTime(Long lastMessageTime) {
        this.lastMessageTimestamp = lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTimestamp = lastMessageTime;
    }

    /**
     * Same empty-input and parse-failure handling as the other string setters, applied to the
     * last-message time pair.
     */
    public void setLastMessageTimeString(String lastMessageTimeString) {
        if (TextUtils.isEmpty(lastMessageTimeString)){
            this.lastMessageTimeString = null;
            this.lastMessageTimestamp = null;
        } else {
            this.lastMessageTimeString = lastMessageTimeString;
            try {
                this.lastMessageTimestamp = CacheUtils.parseTimestampPadded(lastMessageTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("ConversationItem", "Error setLastMessageTimeString", e);
                this.lastMessageTimestamp = null;
            }
        }
    }


    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Same pattern for the last-update pair; the Long overloads above change only lastUpdate and
     * leave lastUpdateString as it was.
     */
    public void setLastUpdateString(String lastUpdateString) {
        if (TextUtils.isEmpty(lastUpdateString)){
            this.lastUpdateString = null;
            this.lastUpdate = null;
        } else {
            this.lastUpdateString = lastUpdateString;
            try {
                this.lastUpdate = CacheUtils.parseTimestampPadded(lastUpdateString);
            } catch (ParseException e) {
                Logger.errorWithException("ConversationItem", "Error setLastUpdateString", e);
                this.lastUpdate = null;
            }
        }
    }

    public String getCreatedTimeString() {
        return createdTimeString;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setParticipants(ArrayList<ConversationParticipant> participants) {
        this.participants = participants;
    }

    public long getCurrentMemberId() {
        return currentMemberId;
    }

    public void setRecipientDetails(ConversationRecipient recipientDetails) {
        this.recipientDetails = recipientDetails;
    }

    public void setParticipantsCount(int participantsCount) {
        this.participantsCount = participantsCount;
    }

    /**
     * Returns the boxed value, so null means no deletion time was set or parsed; the ContentValues
     * constructor reads it only for deleted rows.
     */
    public Long getDeletedTime() {
        return deletedTime;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDeletedTimeString() {
        return deletedTimeString;
    }

    public void setTotalMessagesCount(int totalMessagesCount) {
        this.totalMessagesCount = totalMessagesCount;
    }

    public int getDomainId() {
        return domainId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLastReadId() {
        return lastReadId;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    public long getId() {
        return id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public String getLastMessage() {
        return messageText;
    }

    /**
     * Same unboxing rule as getCreatedTime, applied to lastMessageTimestamp.
     */
    public long getLastMessageTime() {
        return lastMessageTimestamp;
    }

    public String getLastMessageTimeString() {
        return lastMessageTimeString;
    }

    /**
     * Same unboxing rule, applied to lastUpdate.
     */
    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    /**
     * Returns null on error.
     */
    @Nullable
    @Override
    public org.json.JSONObject toJson() {
        // Builds a fresh object and adds each key in turn with the JsonConvertible helpers; times
        // go out as their string forms, not the parsed Longs.
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            putSerializable("RecipientDetails", recipientDetails, json);
            putSerializableList("Participants", participants, json);
            putValue("TotalMessagesCount", totalMessagesCount, json);
            putValue("UnreadMessagesCount", unreadMessagesCount, json);
            putValue("ParticipantsCount", participantsCount, json);
            putString("LastMessage", messageText, json);
            putValue("LastMessageTime", lastMessageTimeString, json);
            putValue("Urgent", urgent, json);
            putValue("Secure", secure, json);
            putValue("CreatedTime", createdTimeString, json);
            putValue("Type", type, json);
            putString("Subject", subject, json);
            putValue("Status", status, json);
            putValue("IsDeleted", deleted, json);
            putValue("DeletedTime", deletedTimeString, json);
            putValue("LastUpdate", lastUpdateString, json);
            // rowId, currentMemberId, sortOrder, priority and lastReadId are not written to the
            // JSON.
            putValue("Id", id, json);
            putValue("DomainId", domainId, json);
            return json;
        }
        catch (Exception e) {
            // Any exception from a helper aborts the whole object: the error is logged and null is
            // returned instead of a partial JSON.
            logError(e);
            return null;
        }
    }

    /**
     * Builds a conversation from a database row.
     */
    public Conversation(ContentValues data){
        // Reads only the columns listed here; string time fields, recipient details, participants,
        // counts other than unread, and the remaining flags keep their Java defaults. The integer
        // columns read here must be present and non-null, because each getAsInteger result is
        // unboxed.
        currentMemberId = data.getAsInteger(Conversations.CURRENT_MEMBER_ID.name());
        createdTime = data.getAsLong(Conversations.CREATE_TIME.name());
        type = data.getAsInteger(Conversations.TYPE.name());
        subject = data.getAsString(Conversations.SUBJECT.name());
        status = data.getAsInteger(Conversations.STATUS.name());
        // deletedTime is read only when BaseDao.isPositive accepts the IS_DELETED value; for other
        // rows it stays null even if the column holds a time.
        deleted = BaseDao.isPositive(data.getAsInteger(Conversations.IS_DELETED.name()));
        if (deleted) {
            deletedTime = data.getAsLong(Conversations.DELETED_TIME.name());
        }
        // The conversation id is read as an Integer and widened into the long field.
        id = data.getAsInteger(Conversations.CONVERSATION_ID.name());
        unreadMessagesCount = data.getAsInteger(Conversations.UNREAD_MSGS.name());
        messageText = data.getAsString(Conversations.LAST_MSG.name());
        lastMessageTimestamp = data.getAsLong(Conversations.LAST_MSG_TIME.name());
        lastUpdate = data.getAsLong(Conversations.LAST_UPDATE.name());
    }


}
