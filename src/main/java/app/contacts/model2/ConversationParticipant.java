/*
 * Carries one participant row of a conversation: conversation, member, standard contact and
 * participant ids, an integer type, and initiator and admin flags. It is filled once from a
 * ContentValues whose keys are the ConversationParticipants constant names. After that it exposes
 * plain getters and setters that neither validate values nor keep the ids consistent with one
 * another.
 */
package app.contacts.model2;

import android.content.ContentValues;

import app.data.schema.DatabaseSchema.ConversationParticipants;
import app.calllog.data.BaseDao;

public class ConversationParticipant
{
    private long    conversationId;
    /**
     * Stored as the raw integer from the TYPE column; nothing here maps it to named values or
     * checks its range.
     */
    private int     type;
    private long memberId;
    private long    standardContactId;
    /**
     * Both flags come from integer columns. setAdmin and setInitiator change only this in-memory
     * object; nothing in this class writes them back.
     */
    private boolean initiator;
    private boolean admin;
    private long    participantId;

    /**
     * Every column read here must be present and non-null. The boxed getAsLong and getAsInteger
     * results are unboxed into primitive fields, so a missing value throws NullPointerException.
     * The two flags go through BaseDao.isPositive rather than being unboxed directly.
     */
    public ConversationParticipant(ContentValues contentValues)
    {
        // Each key is the schema constant's name(), so renaming a ConversationParticipants
        // constant changes which column is looked up. A lookup that finds nothing then fails on
        // unboxing.
        this.conversationId    = contentValues.getAsLong(ConversationParticipants.CONVERSATION_ID.name());
        this.type              = contentValues.getAsInteger(ConversationParticipants.TYPE.name());
        this.memberId          = contentValues.getAsLong(ConversationParticipants.MEMBER_ID.name());
        this.standardContactId = contentValues.getAsLong(ConversationParticipants.STANDARD_CONTACT_ID.name());
        this.initiator         = BaseDao.isPositive(contentValues.getAsInteger(ConversationParticipants.IS_INITIATOR.name()));
        this.admin             = BaseDao.isPositive(contentValues.getAsInteger(ConversationParticipants.IS_ADMIN.name()));
        this.participantId     = contentValues.getAsLong(ConversationParticipants.PARTICIPANT_ID.name());
    }

    public long getConversationId()
    {
        return conversationId;
    }

    public long getMemberId()
    {
        return memberId;
    }

    public long getParticipantId()
    {
        return participantId;
    }

    public long getStandardContactId()
    {
        return standardContactId;
    }

    public int getType()
    {
        return type;
    }

    public boolean isAdmin()
    {
        return admin;
    }

    public boolean isInitiator()
    {
        return initiator;
    }

    public void setAdmin(boolean admin)
    {
        this.admin = admin;
    }

    public void setConversationId(long conversationId)
    {
        this.conversationId = conversationId;
    }

    public void setInitiator(boolean initiator)
    {
        this.initiator = initiator;
    }

    public void setMemberId(long memberId)
    {
        this.memberId = memberId;
    }

    public void setParticipantId(long participantId)
    {
        this.participantId = participantId;
    }

    public void setStandardContactId(long standardContactId)
    {
        this.standardContactId = standardContactId;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
