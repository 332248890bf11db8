/*
 * Holds one quick message for a member: its text, whether it is a standard one, a sort order and
 * its database row id. It converts to and from ContentValues keyed by the QuickMessages columns,
 * and the standard flag is stored as an integer through BaseDao.
 */
package app.contacts.model2;

import android.content.ContentValues;

import app.calllog.data.BaseDao;
import app.data.schema.DatabaseSchema;

/**
 * Stores a quick message item.
 */

public class MemberMessage
{
    private long    rowId;
    private long    memberId;
    private boolean standard;
    private String  messageText;
    private long    sortOrder;

    public long getRowId()
    {
        return this.rowId;
    }

    public long getMemberId()
    {
        return this.memberId;
    }

    public String getMessageText()
    {
        return this.messageText;
    }

    public long getSortOrder()
    {
        return this.sortOrder;
    }

    public boolean isStandard()
    {
        return this.standard;
    }

    public void setRowId(final long rowId)
    {
        this.rowId = rowId;
    }

    public void setMemberId(final long memberId)
    {
        this.memberId = memberId;
    }

    public void setStandard(final boolean standard)
    {
        this.standard = standard;
    }

    public void setMessageText(final String messageText)
    {
        this.messageText = messageText;
    }

    public void setSortOrder(final long sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    /**
     * Builds a message that has not been read from storage, so rowId and sortOrder keep their
     * default of 0.
     */
    public MemberMessage(final String messageText, final boolean standard, final long memberId)
    {
        this.messageText = messageText;
        this.standard = standard;
        this.memberId = memberId;
    }

    /**
     * Writes only the member id, text and standard flag; rowId and sortOrder are not included.
     */
    public ContentValues toContentValues()
    {
        final ContentValues contentValues = new ContentValues();

        contentValues.put(DatabaseSchema.QuickMessages.MEMBER_ID.name(), Long.valueOf(this.memberId));
        contentValues.put(DatabaseSchema.QuickMessages.MSG_TEXT.name(), this.messageText);
        contentValues.put(DatabaseSchema.QuickMessages.IS_STANDARD.name(), Integer.valueOf(BaseDao.booleanToInt(this.standard)));

        return contentValues;
    }

    /**
     * Reads the row id, member id, text and standard flag; sortOrder is not read and stays 0. The
     * id and member id are unboxed, so a row missing either throws a NullPointerException.
     */
    public MemberMessage(final ContentValues contentValues)
    {
        this.rowId = contentValues.getAsLong(DatabaseSchema.QuickMessages._id.name()).longValue();
        this.memberId = contentValues.getAsLong(DatabaseSchema.QuickMessages.MEMBER_ID.name()).longValue();
        this.messageText = contentValues.getAsString(DatabaseSchema.QuickMessages.MSG_TEXT.name());
        this.standard = BaseDao.isPositive(contentValues.getAsInteger(DatabaseSchema.QuickMessages.IS_STANDARD.name()));
    }
}
