/*
 * Carries one contacts metadata row with its id, owning member, linked standard contact id, value,
 * type and creation time. The row constructor marks kind as 2. That is all that distinguishes it
 * from ContactValueOne and ContactValueThree, which read the same columns. An instance made with
 * the empty constructor keeps kind 0 unless setKind is called.
 */
package app.contact.model;

import android.content.ContentValues;

import app.data.schema.DatabaseSchema;

public class ContactValueTwo {

    private long id;
    private int kind;
    private int type;
    private String value;
    private long memberId;
    private Long createdTime;
    private long standardContactId;

    public ContactValueTwo() {
    }

    public long getMemberId() {
        return memberId;
    }

    public long getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public long getStandardContactId() {
        return standardContactId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStandardContactId(long standardContactId) {
        this.standardContactId = standardContactId;
    }

    /**
     * Reads columns by the name() of DatabaseSchema.ContactsMetadata keys. Because _id, MEMBER_ID,
     * STANDARD_CONTACT_ID and TYPE go into primitives, a null or missing value for any of them
     * throws NullPointerException on unboxing. CREATED_TIME may be missing and then stays null.
     */
    public ContactValueTwo(ContentValues contactValueTwoDataItem) {
        this.id = contactValueTwoDataItem.getAsLong(DatabaseSchema.ContactsMetadata._id.name());
        this.createdTime = contactValueTwoDataItem.getAsLong(DatabaseSchema.ContactsMetadata.CREATED_TIME.name());
        this.memberId = contactValueTwoDataItem.getAsLong(DatabaseSchema.ContactsMetadata.MEMBER_ID.name());
        this.standardContactId = contactValueTwoDataItem.getAsLong(DatabaseSchema.ContactsMetadata.STANDARD_CONTACT_ID.name());
        this.value = contactValueTwoDataItem.getAsString(DatabaseSchema.ContactsMetadata.VALUE.name());
        this.type = contactValueTwoDataItem.getAsInteger(DatabaseSchema.ContactsMetadata.TYPE.name());
        // Fixed rather than read, so each row-built instance reports kind 2 regardless of stored
        // data.
        this.kind = 2;
    }

}
