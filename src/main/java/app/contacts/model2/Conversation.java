/*
 * Represents one conversation as shown in a list: the conversation row plus the contact's names
 * and avatar, the last message and its attachment type, flags such as urgent, secure, deleted and
 * draft, and the owning participant. The ContentValues constructor fills it from a joined row in
 * which message, file and owner columns carry a "message", "file" or "owner" prefix before their
 * schema names. equals and hashCode identify a conversation by row id and conversation id
 * together, while isSameAs and matchesName compare displayed content field by field. The rest are
 * getters and setters, and the class is Serializable.
 */
package app.contacts.model2;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.calllog.data.BaseDao;
import app.contacts.model3.ContactInfo;
import app.data.schema.DatabaseSchema;
import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.secureline.ui.view.dravenex.util.MimeTypes;
import com.dravenex.sl2_bb.CTAppExtension;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Implementation of a Conversations' Record.
 */
@SuppressWarnings("WeakerAccess")
public class Conversation implements Serializable {

    private String prefixName;
    private String firstName;
    private String lastName;
    private String suffixName;
    private String nickname;
    private String username;
    private String usernameAlternative;
    @Nullable
    private Integer presenceStatus;
    private Long creationTime;
    private Long lastUpdateTime;
    private Long memberId;
    private Long standardContactId;
    private Long currentMemberId;
    private byte[] img;
    private String lastMsgText;
    private MessageType lastMsgType;
    private String attachmentMimeType;
    private String attachmentMimeTypeParsed;
    private Long lastMsgTime;
    private boolean urgent;
    /**
     * Database row id read from the Conversations _id column and exposed through getId and setId;
     * conversationId is a separate value, and both take part in equals.
     */
    private long rowId;
    private long conversationId;
    /**
     * Boxed, but getType unboxes it and isSameAs calls equals on it, so both need it set before
     * use.
     */
    private Integer type;
    private Integer recipientsCount;
    private String subject;
    private Boolean secure;
    private boolean deleted;
    private boolean notificationsEnabled;
    private boolean hasDraft;
    private Long deletedTime;
    /**
     * Defaults to 0 and is compared in both matchesName and isSameAs.
     */
    private int status = 0;

    private Long ownerId;
    private boolean ownerSecure;

    /**
     * Null unless setStandardPhoneType received an index within the PhoneKind constants.
     */
    @Nullable
    private ContactKind.PhoneKind standardPhoneType;

    /**
     * Read from UNREAD_MSGS; compared in isSameAs, so a change in count makes two snapshots
     * differ.
     */
    private int unreadMessagesCount;
    private boolean taggedToRemove;

    public Conversation() {
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public String getUsername() {
        return username;
    }

    public String getUsernameAlternative() {
        return usernameAlternative;
    }

    /**
     * Compares presence status, status, first name and last name, treating two nulls as equal and
     * null against a value as different. Returns false for a null argument; no other fields are
     * compared.
     */
    public boolean matchesName(final Conversation conversation) {
        if (conversation == null) {
            return false;
        }
        if (presenceStatus != null ? !presenceStatus.equals(conversation.presenceStatus) : conversation.presenceStatus != null) {
            return false;
        }
        if (status != conversation.status) {
            return false;
        }
        if (firstName != null ? !firstName.equals(conversation.firstName) : conversation.firstName != null) {
            return false;
        }
        if (lastName != null ? !lastName.equals(conversation.lastName) : conversation.lastName != null) {
            return false;
        }
        return true;
    }

    public boolean acceptsOwner(long ownerId) {
        return true;
    }

    /**
     * True only when the owner id was loaded from a secure participant and equals contactId; an
     * owner id taken from a standard contact never matches, because ownerSecure is then false.
     */
    public boolean isOwnedBy(long contactId) {
        return ownerId != null && ownerSecure && ownerId.equals(contactId);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean hasDraft() {
        return hasDraft;
    }

    /**
     * Requires a strictly later last message time; false when either time is null or the two are
     * equal.
     */
    public boolean isNewerThan(final Conversation c) {
        return getLastMsgTime() != null && c.getLastMsgTime() != null && getLastMsgTime() > c.getLastMsgTime();
    }

    public boolean isOwnerSecure() {
        return ownerSecure;
    }

    /**
     * Compares the fields that affect how the conversation looks, returning at the first
     * difference; ids are not compared. Nullable fields match when both are null. type is compared
     * with equals, so this type must be set and c must be non-null. For any type other than
     * OneToOne, subjects differ only when both are non-empty and unequal: "Team" against ""
     * matches, "Team" against "Crew" does not. For OneToOne, matchesName must also hold.
     */
    public boolean isSameAs(Conversation c) {
        if (lastMsgTime != null ? !lastMsgTime.equals(c.lastMsgTime) : c.lastMsgTime != null) {
            return false;
        }
        if (lastMsgText != null ? !lastMsgText.equals(c.lastMsgText) : c.lastMsgText != null) {
            return false;
        }
        if (unreadMessagesCount != c.unreadMessagesCount) {
            return false;
        }
        if (!type.equals(c.type)) {
            return false;
        }
        if (type != ConversationType.OneToOne.ordinal()
                && (!TextUtils.isEmpty(subject) && !TextUtils.isEmpty(c.subject))
                && !subject.equals(c.subject)) {
            return false;
        }

        if (type == ConversationType.OneToOne.ordinal() && !matchesName(c)) {
            return false;
        }

        if (recipientsCount != null ? !recipientsCount.equals(c.recipientsCount) : c.recipientsCount != null) {
            return false;
        }
        if (lastMsgType != null ? !lastMsgType.equals(c.lastMsgType) : c.lastMsgType != null) {
            return false;
        }
        if (urgent != c.urgent) {
            return false;
        }
        if (!Objects.equals(this.secure, c.secure)) {
            return false;
        }
        if (hasDraft != c.hasDraft) {
            return false;
        }
        if (notificationsEnabled != c.notificationsEnabled) {
            return false;
        }
        if (status != c.status) {
            return false;
        }
        return deleted == c.deleted;
    }

    public Boolean getSecure() {
        return secure;
    }

    public boolean isTaggedToRemove() {
        return taggedToRemove;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public void setCurrentMemberId(Long currentMemberId) {
        this.currentMemberId = currentMemberId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeletedTime(Long deletedTime) {
        this.deletedTime = deletedTime;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHasDraft(boolean hasDraft) {
        this.hasDraft = hasDraft;
    }

    public void setId(long id) {
        this.rowId = id;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsgText = lastMsg;
    }

    public void setLastMsgTime(Long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setLastMsgType(MessageType lastMsgType) {
        this.lastMsgType = lastMsgType;
    }

    public String getAttachmentMimeTypeParsed() {
        return attachmentMimeTypeParsed;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public Long getCurrentMemberId() {
        return currentMemberId;
    }

    public void setNickname(String nicname) {
        this.nickname = nicname;
    }

    public Long getDeletedTime() {
        return deletedTime;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public long getId() {
        return rowId;
    }

    public void setOwnerSecure(boolean ownerSecure) {
        this.ownerSecure = ownerSecure;
    }

    public byte[] getImg() {
        return img;
    }

    public void setPrefixName(String prefixName) {
        this.prefixName = prefixName;
    }

    public String getLastMsg() {
        return lastMsgText;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public Long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setRecipientsCount(Integer recipientsCount) {
        this.recipientsCount = recipientsCount;
    }

    public MessageType getLastMsgType() {
        return lastMsgType;
    }

    public void setSecure(Boolean secure) {
        this.secure = secure;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setStandardContactId(Long standardContactId) {
        this.standardContactId = standardContactId;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Resets to null first, then maps an in-range ordinal to its PhoneKind. A null or negative
     * index, or one equal to or above the number of PhoneKind constants, leaves the field null;
     * index 0 gives the first constant.
     */
    public void setStandardPhoneType(@Nullable Integer standardPhoneType) {
        this.standardPhoneType = null;
        if (standardPhoneType != null && standardPhoneType >= 0 && standardPhoneType < ContactKind.PhoneKind.values().length) {
            this.standardPhoneType = ContactKind.PhoneKind.values()[standardPhoneType];
        }
    }


    public Long getMemberId() {
        return memberId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setSuffixName(String suffixName) {
        this.suffixName = suffixName;
    }

    @Nullable
    public Long getOwnerId() {
        return ownerId;
    }

    public void setTaggedToRemove(boolean taggedToRemove) {
        this.taggedToRemove = taggedToRemove;
    }

    public String getPrefixName() {
        return prefixName;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Nullable
    public Integer getPresenceStatus() {
        return presenceStatus;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    public Integer getRecipientsCount() {
        return recipientsCount;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public Long getStandardContactId() {
        return standardContactId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Nullable
    public ContactKind.PhoneKind getStandardPhoneType() {
        return standardPhoneType;
    }

    public void setUsernameAlternative(String usernameAlternative) {
        this.usernameAlternative = usernameAlternative;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getSuffixName() {
        return suffixName;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass instance never equals a Conversation.
        if (o == null || Conversation.class != o.getClass()) return false;

        Conversation that = (Conversation) o;

        return rowId == that.rowId && conversationId == that.conversationId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowId, conversationId);
    }

    @Override
    public String toString() {
        // Prints every field, including the avatar bytes in full through Arrays.toString, so the
        // text can be long when an image is set.
        return "ConversationBean{" +
                "prefix_name='" + prefixName + '\'' +
                ", first_name='" + firstName + '\'' +
                ", last_name='" + lastName + '\'' +
                ", suffix_name='" + suffixName + '\'' +
                ", nicname='" + nickname + '\'' +
                ", username='" + username + '\'' +
                ", usernameAlternative='" + usernameAlternative + '\'' +
                ", presenceStatus=" + presenceStatus +
                ", standardPhoneType=" + standardPhoneType +
                ", creationTime=" + creationTime +
                ", lastUpdateTime=" + lastUpdateTime +
                ", memberId=" + memberId +
                ", standardContactId=" + standardContactId +
                ", currentMemberId=" + currentMemberId +
                ", img=" + Arrays.toString(img) +
                ", lastMsg='" + lastMsgText + '\'' +
                ", lastMsgType=" + lastMsgType +
                ", attachmentMimeType='" + attachmentMimeType + '\'' +
                ", attachmentMimeTypeParsed='" + attachmentMimeTypeParsed + '\'' +
                ", lastMsgTime=" + lastMsgTime +
                ", urgent=" + urgent +
                ", unreadMessagesCount=" + unreadMessagesCount +
                ", id=" + rowId +
                ", conversationId=" + conversationId +
                ", type=" + type +
                ", recipientsCount=" + recipientsCount +
                ", subject='" + subject + '\'' +
                ", isSecure=" + secure +
                ", isDeleted=" + deleted +
                ", notificationsEnabled=" + notificationsEnabled +
                ", hasDraft=" + hasDraft +
                ", deletedTime=" + deletedTime +
                ", ownerId=" + ownerId +
                ", isOwnerSecure=" + ownerSecure +
                ", isTaggedToRemove=" + taggedToRemove +
                ", status=" + status +
                '}';
    }

    /**
     * Reads a joined row of contact name, avatar and presence columns, Conversations columns, last
     * message columns, a file content type and owner participant columns. Row id, conversation id,
     * unread count and status are unboxed into primitives, so each must be present and non-null or
     * a NullPointerException follows.
     */
    public Conversation(ContentValues row) {

        super();

        firstName = row.getAsString(DatabaseSchema.Contacts.FIRST_NAME.name());
        lastName = row.getAsString(DatabaseSchema.Contacts.LAST_NAME.name());
        rowId = row.getAsLong(DatabaseSchema.Conversations._id.name());
        memberId = row.getAsLong(DatabaseSchema.Conversations.MEMBER_ID.name());
        standardContactId = row.getAsLong(DatabaseSchema.Conversations.STANDARD_CONTACT_ID.name());
        currentMemberId = row.getAsLong(DatabaseSchema.Conversations.CURRENT_MEMBER_ID.name());
        creationTime = row.getAsLong(DatabaseSchema.Conversations.CREATE_TIME.name());
        lastUpdateTime = row.getAsLong(DatabaseSchema.Conversations.LAST_UPDATE.name());
        conversationId = row.getAsLong(DatabaseSchema.Conversations.CONVERSATION_ID.name());
        type = row.getAsInteger(DatabaseSchema.Conversations.TYPE.name());
        subject = row.getAsString(DatabaseSchema.Conversations.SUBJECT.name());
        unreadMessagesCount = row.getAsInteger(DatabaseSchema.Conversations.UNREAD_MSGS.name());
        recipientsCount = row.getAsInteger(DatabaseSchema.Conversations.RECIPIENTS_COUNT.name());
        // Assigned again further down from the Conversations IS_SECURE column; that later value is
        // the one kept.
        secure = BaseDao.isPositive(row.getAsInteger(DatabaseSchema.Contacts.IS_SECURE.name()));

        // Parse message type
        {
            // The message type column arrives with a "message" prefix and its integer indexes
            // MessageType.values(), so a value outside that range throws
            // ArrayIndexOutOfBoundsException; null leaves lastMsgType null.
            Integer ordinal = row.getAsInteger("message" + DatabaseSchema.Messages.TYPE.name());

            if (ordinal != null) {
                MessageType[] values = MessageType.values();
                this.lastMsgType = values[ordinal];
            }
        }

        lastMsgText = row.getAsString(DatabaseSchema.Messages.BODY.name());
        // The attachment content type comes from a "file"-prefixed column; a description is
        // fetched through MimeTypes with the application context only when it is present,
        // otherwise attachmentMimeTypeParsed stays null.
        attachmentMimeType = row.getAsString("file" + DatabaseSchema.Files2.CONTENT_TYPE.name());

        if (attachmentMimeType != null) {
            attachmentMimeTypeParsed  = MimeTypes.getDescription(CTAppExtension.getAppContext(),
                    attachmentMimeType);
        }

        username = row.getAsString(DatabaseSchema.Contacts.DISPLAY_NAME.name());

        // Calls the setter only when the column exists, so a row without it also keeps
        // standardPhoneType null.
        if (row.containsKey(DatabaseSchema.Contacts.STANDARD_PHONE_TYPE.name())) {
            setStandardPhoneType(row.getAsInteger(DatabaseSchema.Contacts.STANDARD_PHONE_TYPE.name()));
        }

        usernameAlternative = row.getAsString(DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name());
        presenceStatus = row.getAsInteger(DatabaseSchema.Contacts.PRESENCE_STATUS.name());
        img = row.getAsByteArray(DatabaseSchema.Contacts.AVATAR_DATA.name());

        // Also read from a "message"-prefixed column and may be null, which makes isNewerThan
        // return false.
        lastMsgTime = row.getAsLong("message" + DatabaseSchema.Messages.CREATED_TIME.name());
        urgent = BaseDao.isPositive(row.getAsInteger(DatabaseSchema.Conversations.IS_URGENT.name()));
        // A freshly loaded row is never tagged for removal.
        taggedToRemove = false;
        deleted = BaseDao.isPositive(row.getAsInteger(DatabaseSchema.Conversations.IS_DELETED.name()));
        secure = BaseDao.isPositive(row.getAsInteger(DatabaseSchema.Conversations.IS_SECURE.name()));
        hasDraft = BaseDao.isPositive(row.getAsInteger(DatabaseSchema.Conversations.HAS_DRAFT.name()));
        deletedTime = row.getAsLong(DatabaseSchema.Conversations.DELETED_TIME.name());
        notificationsEnabled = BaseDao.isPositive(row.getAsInteger(DatabaseSchema.Conversations.IS_NOTIFICATION_ENABLED.name()));

        status = row.getAsInteger(DatabaseSchema.Conversations.STATUS.name());

        // Owner fields follow the owner participant's visibility. An owner type equal to the
        // Secure ordinal sets ownerSecure and takes the owner's member id; any other non-null type
        // takes the standard contact id with ownerSecure false; a null type clears ownerSecure and
        // leaves ownerId null. Without the owner type column, ownerId is null and ownerSecure
        // keeps its false default.
        ownerId = null;
        if (row.containsKey("owner" + DatabaseSchema.ConversationParticipants.TYPE.name())) {
            Integer ownerType = row.getAsInteger("owner" + DatabaseSchema.ConversationParticipants.TYPE.name());
            if (ownerType != null) {
                ownerSecure = ownerType == ContactInfo.Visibility.Secure.ordinal();
                if (ownerSecure) {
                    ownerId = row.getAsLong("owner" + DatabaseSchema.ConversationParticipants.MEMBER_ID.name());
                } else {
                    ownerId = row.getAsLong("owner" + DatabaseSchema.ConversationParticipants.STANDARD_CONTACT_ID.name());
                }
            } else {
                ownerSecure = false;
            }
        }

    }

}
