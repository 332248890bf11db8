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

/**
 * Contains the information about a single entry of contact number.
 */
public class PhoneInfo implements JsonConvertible {
	private long memberId;
	private long standardContactId;
	private long id;
	private int contactType;
	/**
	 * createdTime is null when the created time string is empty or cannot be parsed.
	 */
	private Long createdTime;
	private String createdTimeString;
	private String phoneNumber;
	private int type;

	public PhoneInfo() {
		super();
	}

	public long getMemberId() {
		return this.memberId;
	}

	/**
	 * CreatedTime is written from the string field, which the ContentValues constructor leaves
	 * null. standardContactId and contactType are not written. Any exception is logged and the
	 * method returns null.
	 */
	@Nullable
	@Override
	public JSONObject toJson() {
		final JSONObject object = new JSONObject();
		try {
			putValue("Id", id, object);
			putValue("CreatedTime", createdTimeString, object);
			putValue("MemberId", memberId, object);
			putNullableString("PhoneNumber", this.phoneNumber, object);
			putValue("Type", type, object);
			return object;
		} catch (Exception e) {
			logError(e);
		}
		return null;
	}

	/**
	 * Gets the identifier.
	 *
	 * @return identifier
	 */
	public long getId() {
		return this.id;
	}

	/**
	 * Gets the kind of contact number.
	 *
	 * @return kind of contact number
	 */
	public int getContactType() {
		return this.contactType;
	}

	/**
	 * Gets the created time.
	 *
	 * @return created time
	 */
	public Long getCreatedTime() {
		return this.createdTime;
	}

	/**
	 * Gets the created time string representation.
	 *
	 * @return created time string
	 */
	public String getCreatedTimeString() {
		return this.createdTimeString;
	}

	/**
	 * Gets the contact number.
	 *
	 * @return contact number
	 */
	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public int getType() {
		return this.type;
	}

	public long getStandardContactId() {
		return this.standardContactId;
	}

	/**
	 * Sets the member ID who owns this contact.
	 *
	 * @param memberId member ID
	 */
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	/**
	 * Sets the identifier for this contact number.
	 *
	 * @param id identifier
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Sets the contact stateType for this contact number.
	 *
	 * @param contactType contact stateType
	 */
	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	/**
	 * Sets the created time for this contact.
	 *
	 * @param createdTime created time
	 */
	public void setCreatedTime(Long createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * Sets the created time for this contact in string representation.
	 *
	 * @param time created time in string representation
	 */
	public void setCreatedTimeString(String time) {
		// Empty input clears both fields. A parse failure keeps the string but sets the parsed
		// time to null.
		if (TextUtils.isEmpty(time)) {
			this.createdTimeString = null;
			this.createdTime = null;
		} else {
			this.createdTimeString = time;

			try {
				this.createdTime = CacheUtils.parseTimestampPadded(time);
			} catch (ParseException e) {
				Logger.errorWithException("PhoneInfo", "Error setPhoneCreatedTimeString", e);
				this.createdTime = null;
			}
		}
	}

	/**
	 * Sets the contact number for this entry of contact.
	 *
	 * @param phoneNumber contact number
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Sets the stateType of this contact number.
	 *
	 * @param type stateType
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setStandardContactId(long standardContactId) {
		this.standardContactId = standardContactId;
	}

	/**
	 * The time is passed as a string and parsed here. contactType is always set to the Phone kind.
	 */
	public PhoneInfo(long id, String createdTime, long memberId, long standardContactId, String phoneNumber, int type) {
		this.id = id;
		setCreatedTimeString(createdTime);
		this.memberId = memberId;
		this.standardContactId = standardContactId;
		this.phoneNumber = phoneNumber;
		this.type = type;
		// Stores the ordinal, so ContactKind's declaration order decides the value.
		this.contactType = ContactKind.Phone.ordinal();
	}

	/**
	 * contactType is fixed here, not read from the row. The ID, time, member, contact ID and type
	 * columns are unboxed and must be present.
	 */
	public PhoneInfo(ContentValues contentValues) {
		this.id = contentValues.getAsLong(DatabaseSchema.ContactsMetadata._id.name());
		this.createdTime = contentValues.getAsLong(DatabaseSchema.ContactsMetadata.CREATED_TIME.name());
		this.createdTimeString = CacheUtils.formatGmtIsoMillis(this.createdTime);
		this.memberId = contentValues.getAsLong(DatabaseSchema.ContactsMetadata.MEMBER_ID.name());
		this.standardContactId = contentValues.getAsLong(DatabaseSchema.ContactsMetadata.STANDARD_CONTACT_ID.name());
		this.phoneNumber = contentValues.getAsString(DatabaseSchema.ContactsMetadata.VALUE.name());
		this.type = contentValues.getAsInteger(DatabaseSchema.ContactsMetadata.TYPE.name());
		this.contactType = 2;
	}
}
