/*
 * Holds one metadata row for a member: its creation time, its value, and a numeric type and
 * sub-type. It is filled either through its setters or in one step from a ContentValues row keyed
 * by the ContactsMetadata column names.
 */
package app.contacts.model2;

import android.content.ContentValues;

import app.data.schema.DatabaseSchema;

public class CallMetadata
{
    private long rowId;
    private String createdTime;
    private long memberId;
    private String value;
    private int type;
    private int subType;

    public CallMetadata()
    {
        
    }
    
    public String getCreatedTime()
    {
        return this.createdTime;
    }

    public long getMemberId()
    {
        return this.memberId;
    }

    public int getSubType()
    {
        return this.subType;
    }

    public int getType()
    {
        return this.type;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setCreatedTime(final String createdTime)
    {
        this.createdTime = createdTime;
    }

    public void setMemberId(final long memberId)
    {
        this.memberId = memberId;
    }

    public void setSubType(final int subType)
    {
        this.subType = subType;
    }

    public void setType(final int type)
    {
        this.type = type;
    }

    public void setValue(final String value)
    {
        this.value = value;
    }

    /**
     * Reads each column by name. The id, member id, type and sub-type columns are unboxed, so the
     * row must hold all four or a NullPointerException is thrown. rowId is set only here and has
     * no getter.
     */
    public CallMetadata(final ContentValues contentValues)
    {
        this.rowId = contentValues.getAsLong(DatabaseSchema.ContactsMetadata.METADATA_ID.name()).longValue();
        this.createdTime = contentValues.getAsString(DatabaseSchema.ContactsMetadata.CREATED_TIME.name());
        this.memberId = contentValues.getAsLong(DatabaseSchema.ContactsMetadata.MEMBER_ID.name()).longValue();
        this.value = contentValues.getAsString(DatabaseSchema.ContactsMetadata.VALUE.name());
        this.type = contentValues.getAsInteger(DatabaseSchema.ContactsMetadata.TYPE.name()).intValue();
        this.subType = contentValues.getAsInteger(DatabaseSchema.ContactsMetadata.SUB_TYPE.name()).intValue();
    }
}
