/*
 * Holds one entry of ContactInfo's contactAddresses list: a value and type with ids and a creation
 * time, serialized through JsonConvertible. It has the same fields as InternetInfo. It differs in
 * the kind its constructors assign and in the tag and message it logs on a parse failure. The
 * field-argument constructor parses the creation time from text, and the ContentValues constructor
 * formats it from the stored Long.
 */
package app.contacts.model3;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.contacts.model2.ContactKind;
import app.data.schema.DatabaseSchema;
import app.log.Logger;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

public class MbnInfo implements JsonConvertible {
    private long id;
    private Long createdTime;
    private String createdTimeString;
    private long memberId;
    private String value;
    private int type;
    private int kind;
    private long standardContactId;

    public MbnInfo() {

    }

    public String getValue() {
        return value;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        // Only Id, CreatedTime (taken from the text form), MemberId, Value and Type are written.
        // If a put call throws, the error is logged and null is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            putValue("Id", id, jsonObject);
            putValue("CreatedTime", createdTimeString, jsonObject);
            putValue("MemberId", memberId, jsonObject);
            putString("Value", value, jsonObject);
            putValue("Type", type, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public String getCreatedTimeString() {
        return createdTimeString;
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

    /**
     * Sets only the Long, so createdTimeString and the JSON output keep their previous value.
     */
    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * An empty or null string clears both time fields. An unparsable string is kept as text with
     * createdTime set to null after logging.
     */
    public void setCreatedTimeString(String createdTimeString) {
        if (TextUtils.isEmpty(createdTimeString)) {
            this.createdTimeString = null;
            this.createdTime = null;
        } else {
            this.createdTimeString = createdTimeString;

            try {
                this.createdTime = CacheUtils.parseTimestampAuto(createdTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("MBNInfo", "Error setAddressCreatedTimeString", e);
                createdTime = null;
            }
        }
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

    public MbnInfo(long id, String createdTimeString, long memberId, long standardContactId, String value, int type) {
        this.id = id;
        // Using the setter fills createdTime from the parsed text in the same step.
        setCreatedTimeString(createdTimeString);
        this.memberId = memberId;
        this.standardContactId = standardContactId;
        this.value = value;
        this.type = type;
        // kind takes the position of Address in ContactKind here, while the ContentValues
        // constructor stores the literal 1.
        this.kind = ContactKind.Address.ordinal();
    }

    /**
     * getAsLong and getAsInteger return null for an absent column. Unboxing that null into id,
     * memberId, standardContactId or type throws NullPointerException. createdTimeString is the
     * stored time written in the server's GMT format.
     */
    public MbnInfo(ContentValues values) {
        id = values.getAsLong(DatabaseSchema.ContactsMetadata._id.name());
        createdTime = values.getAsLong(DatabaseSchema.ContactsMetadata.CREATED_TIME.name());
        createdTimeString = CacheUtils.formatGmtIsoMillis(createdTime);
        memberId = values.getAsLong(DatabaseSchema.ContactsMetadata.MEMBER_ID.name());
        standardContactId = values.getAsLong(DatabaseSchema.ContactsMetadata.STANDARD_CONTACT_ID.name());
        // Unlike the numeric columns, value is read with getAsString, so an absent VALUE column
        // gives null instead of an exception.
        value = values.getAsString(DatabaseSchema.ContactsMetadata.VALUE.name());
        type = values.getAsInteger(DatabaseSchema.ContactsMetadata.TYPE.name());
        kind = 1;
    }
}
