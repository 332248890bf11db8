/*
 * Describes one target of a scheduled message: a registered member, standard contact or contact
 * group id, the participant type saying which it is, plus participant, conversation and owning
 * message ids. -1 marks an absent field. The default constructor starts every field at -1, and the
 * row constructor falls back to -1 for each null column except the message id. The member,
 * standard contact and group setters turn 0 into -1. ScheduledMessage deep-copies instances
 * through the copy constructor and reads their ids to build its lookup lists.
 */
package app.data.model.schedule;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import app.data.schema.DatabaseSchema.ScheduledMessageRecipients;
import app.member.model.JsonConvertible;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class ScheduledMessageRecipient
    implements JsonConvertible, Serializable
{
    private long participantId;
    private long scheduledMessageId;
    private int  participantType;
    private long memberId;
    private long standardContactId;
    private long contactGroupId;
    private long conversationId;

    public ScheduledMessageRecipient()
    {
        this.participantId       = -1;
        this.scheduledMessageId = -1;
        this.participantType     = -1;
        this.memberId          = -1;
        this.standardContactId = -1;
        this.contactGroupId      = -1;
        this.conversationId        = -1;
    }

    public ScheduledMessageRecipient(ScheduledMessageRecipient recipient)
    {
        this.participantId       = recipient.participantId;
        this.scheduledMessageId = recipient.scheduledMessageId;
        this.participantType     = recipient.participantType;
        this.memberId          = recipient.memberId;
        this.standardContactId = recipient.standardContactId;
        this.contactGroupId      = recipient.contactGroupId;
        this.conversationId        = recipient.conversationId;
    }

    /**
     * scheduledMessageId is unboxed directly and throws NullPointerException when its column is
     * missing. Each other column is looked up twice, once for the null test and once for the
     * value. A stored 0 stays 0 rather than becoming -1 as it would through the setters.
     */
    public ScheduledMessageRecipient(ContentValues contentValues)
    {
        this.scheduledMessageId = contentValues.getAsLong(ScheduledMessageRecipients.SCHEDULED_MESSAGE_ID.name());

        this.participantId = (contentValues.getAsLong(ScheduledMessageRecipients.PARTICIPANT_ID.name()) != null)
            ? contentValues.getAsLong(ScheduledMessageRecipients.PARTICIPANT_ID.name())
            : -1;

        // A null type becomes -1, which getRecipientKind reports as null.
        this.participantType = (contentValues.getAsInteger(ScheduledMessageRecipients.PARTICIPANT_TYPE.name()) != null)
            ? contentValues.getAsInteger(ScheduledMessageRecipients.PARTICIPANT_TYPE.name())
            : -1;

        this.memberId = (contentValues.getAsLong(ScheduledMessageRecipients.MEMBER_ID.name()) != null)
            ? contentValues.getAsLong(ScheduledMessageRecipients.MEMBER_ID.name())
            : -1;

        this.standardContactId = (contentValues.getAsLong(ScheduledMessageRecipients.STANDARD_CONTACT_ID.name()) != null)
            ? contentValues.getAsLong(ScheduledMessageRecipients.STANDARD_CONTACT_ID.name())
            : -1;

        this.contactGroupId = (contentValues.getAsLong(ScheduledMessageRecipients.CONTACT_GROUP_ID.name()) != null)
            ? contentValues.getAsLong(ScheduledMessageRecipients.CONTACT_GROUP_ID.name())
            : -1;

        this.conversationId = (contentValues.getAsLong(ScheduledMessageRecipients.CONVERSATION_ID.name()) != null)
            ? contentValues.getAsLong(ScheduledMessageRecipients.CONVERSATION_ID.name())
            : -1;
    }

    public void setScheduledMessageId(long scheduledMessageId)
    {
        this.scheduledMessageId = scheduledMessageId;
    }

    public void setStandardContactId(long standardContactId)
    {
        // 0 is stored as -1 so that hasStandardContact treats it as absent; setMemberId and
        // setContactGroupId follow the same rule.
        this.standardContactId = (standardContactId == 0) ? -1 : standardContactId;
    }

    /**
     * conversationId and participantId play no part here, so a recipient with only a conversation
     * id reports no recipient.
     */
    public boolean hasAnyRecipient()
    {
        return (hasMember() || hasStandardContact() || hasContactGroup());
    }

    public long getContactGroupId()
    {
        return contactGroupId;
    }

    /**
     * Writes the type, the three target ids and the message id; participantId and conversationId
     * are not written here. Any exception is logged and null is returned.
     */
    @Override
    @Nullable
    public JSONObject toJson()
    {
        JSONObject jsonOut = new JSONObject();
        try
        {
            putValue("ParticipantType", participantType, jsonOut);
            putValue("MemberId", memberId, jsonOut);
            putValue("StandardContactId", standardContactId, jsonOut);
            putValue("ContactGroupId", contactGroupId, jsonOut);
            putValue("ScheduledMessageId", scheduledMessageId, jsonOut);
            return jsonOut;
        }
        catch (Exception e)
        {
            logError(e);
            return null;
        }
    }

    /**
     * All seven fields take part, including participantId and conversationId, which toJson leaves
     * out. ScheduledMessage.equals depends on this method through its recipient list comparison.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || ScheduledMessageRecipient.class != o.getClass()) return false;
        ScheduledMessageRecipient that = (ScheduledMessageRecipient) o;
        return this.participantType == that.participantType
            && this.participantId == that.participantId
            && this.memberId == that.memberId
            && this.standardContactId == that.standardContactId
            && this.contactGroupId == that.contactGroupId
            && this.conversationId == that.conversationId
            && this.scheduledMessageId == that.scheduledMessageId;
    }

    public long getConversationId()
    {
        return conversationId;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(
            this.participantType,
            this.participantId,
            this.memberId,
            this.standardContactId,
            this.contactGroupId,
            this.conversationId,
            this.scheduledMessageId);
    }

    public long getMemberId()
    {
        return memberId;
    }

    public long getParticipantId()
    {
        return participantId;
    }

    public int getParticipantType()
    {
        return participantType;
    }

    /**
     * Positional mapping: 0 is RegisteredMember, 1 is StandardContact, 2 is ContactGroup, and
     * anything else gives null.
     */
    @Nullable
    public RecipientKind getRecipientKind()
    {
        return participantType < 0 || participantType >= RecipientKind.values().length
            ? null
            : RecipientKind.values()[participantType];
    }

    public long getScheduledMessageId()
    {
        return scheduledMessageId;
    }

    public long getStandardContactId()
    {
        return standardContactId;
    }

    /**
     * Only -1 counts as absent, so any other value counts as present, including a 0 or a negative
     * number read from a row. ScheduledMessage's id lists, by contrast, keep only positive ids.
     */
    public boolean hasContactGroup()
    {
        return contactGroupId != -1;
    }

    public boolean hasMember()
    {
        return memberId != -1;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString()
    {
        return "ScheduledMessageRecipient{" + "participantType=" + participantType + ", participantId=" + participantId
            + ", memberId=" + memberId + ", standardContactId=" + standardContactId + ", contactGroupId="
            + contactGroupId + ", conversationId=" + conversationId + ", scheduledMessageId=" + scheduledMessageId
            + '}';
    }

    public boolean hasStandardContact()
    {
        return (standardContactId != -1);
    }

    public void setContactGroupId(long contactGroupId)
    {
        this.contactGroupId = contactGroupId == 0 ? -1 : contactGroupId;
    }

    /**
     * Unlike the target id setters, this stores 0 as is; ScheduledMessage.getConversationIds skips
     * a 0 because it keeps only positive ids.
     */
    public void setConversationId(long conversationId)
    {
        this.conversationId = conversationId;
    }

    public void setMemberId(long memberId)
    {
        this.memberId = (memberId == 0) ? -1 : memberId;
    }

    public void setParticipantId(long participantId)
    {
        this.participantId = participantId;
    }

    public void setParticipantType(int participantType)
    {
        this.participantType = participantType;
    }

    /**
     * participantType stores these constants by position, so their order is part of the stored
     * format. ScheduledMessage.getParticipantIdsFor switches on them to choose which id to match.
     */
    public enum RecipientKind
    {
        RegisteredMember,
        StandardContact,
        ContactGroup
    }
}
