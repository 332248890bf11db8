/*
 * Carries one row of the contacts metadata table: its id, owning member, linked standard contact
 * id, value string, type and creation time. The row constructor fixes kind to 1, and that is the
 * only difference from the parallel ContactValueTwo and ContactValueThree classes. An instance
 * built empty has kind 0 until setKind is called.
 */
package app.contact.model;

import android.content.ContentValues;

import app.data.schema.DatabaseSchema;

public class ContactValueOne {

    private long id;
    private int kind;
    private int type;
    private String value;
    private long memberId;
    private Long createdTime;
    private long standardContactId;

    public ContactValueOne() {
    }

    public String getValue() {
        return value;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public int getType() {
        return type;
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

    public long getStandardContactId() {
        return standardContactId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setType(int type) {
        this.type = type;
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

    public void setStandardContactId(long standardContactId) {
        this.standardContactId = standardContactId;
    }

    /**
     * Reads each field under the name() of a DatabaseSchema.ContactsMetadata key. _id, MEMBER_ID,
     * STANDARD_CONTACT_ID and TYPE are unboxed into primitives, so a missing or null value there
     * throws NullPointerException. CREATED_TIME may be absent and leaves null.
     */
    public ContactValueOne(ContentValues contactValueOneDataItem) {
        this.id = contactValueOneDataItem.getAsLong(DatabaseSchema.ContactsMetadata._id.name());
        this.createdTime = contactValueOneDataItem.getAsLong(DatabaseSchema.ContactsMetadata.CREATED_TIME.name());
        this.memberId = contactValueOneDataItem.getAsLong(DatabaseSchema.ContactsMetadata.MEMBER_ID.name());
        this.standardContactId = contactValueOneDataItem.getAsLong(DatabaseSchema.ContactsMetadata.STANDARD_CONTACT_ID.name());
        this.value = contactValueOneDataItem.getAsString(DatabaseSchema.ContactsMetadata.VALUE.name());
        this.type = contactValueOneDataItem.getAsInteger(DatabaseSchema.ContactsMetadata.TYPE.name());
        // The kind is fixed here rather than read from the row, so every instance built from a row
        // reports 1 whatever the row holds.
        this.kind = 1;
    }

}
