package app.contacts.model3;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.calllog.data.BaseDao;
import app.contacts.model2.MobileNumber;
import app.data.schema.DatabaseSchema;
import app.log.Logger;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

/**
 * Model of one MBN record. It is filled from JSON-style time strings, from a MobileNumber, from a
 * ContentValues row or through Builder. Each time field is kept twice: as the string given and as
 * the parsed millisecond value.
 */
public class MbnInfo2 implements JsonConvertible {

	private String countryCode;
	private int countryId;
	private Long deletedTime;
	private String createdTimeString;
	private long mbnId;
	private long memberId;
	private String mbn;
	private String deletedTimeString;
	private boolean deleted;
	private String organizationId;
	private Long createdTime;
	private String notes;
	private boolean disabled;
	private int type;
	private int vendorId;
	private boolean primary;
	private int primaryType;
	private int routeType;

	public MbnInfo2() {
		super();
	}

	/**
	 * Creates a new MbnInfo2 first; the Builder then writes straight into that same instance.
	 */
	public static Builder builder() {
		return (new MbnInfo2()).new Builder();
	}

	/**
	 * Gets the country code.
	 *
	 * @return country code
	 */
	public String getCountryCode() {
		return this.countryCode;
	}

	public int getCountryId() {
		return this.countryId;
	}

	public Long getDeletedTime() {
		return this.deletedTime;
	}

	/**
	 * Gets the deleted time string.
	 *
	 * @return deleted time string
	 */
	public String getDeletedTimeString() {
		return this.deletedTimeString;
	}

	/**
	 * Unboxes the stored Long, so createdTime must be set first. After an empty or unparsable
	 * created time string it is null, and this call throws NullPointerException.
	 */
	public long getCreatedTime() {
		return this.createdTime;
	}

	/**
	 * Gets the created time string.
	 *
	 * @return created time string
	 */
	public String getCreatedTimeString() {
		return this.createdTimeString;
	}

	public long getId() {
		return this.mbnId;
	}

	/**
	 * Gets the MBN value in string representation.
	 *
	 * @return MBN
	 */
	public String getMbn() {
		return this.mbn;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * type is used directly as an MbnType ordinal, so it must be 0 to 2. For example, 1 gives
	 * MessagingOnly, while 3 or the builder's default of -1 throws ArrayIndexOutOfBoundsException.
	 */
	public MbnType getMbnType() {
		return MbnType.values()[this.type];
	}

	/**
	 * Gets the member ID which owns this MBN.
	 *
	 * @return owner member ID
	 */
	public long getMemberId() {
		return this.memberId;
	}

	/**
	 * Gets the user-defined notes of this MBN.
	 *
	 * @return notes
	 */
	public String getNotes() {
		return this.notes;
	}

	/**
	 * Gets the organization (group) ID.
	 *
	 * @return organization group ID
	 */
	public String getOrganizationId() {
		return this.organizationId;
	}


	/**
	 * primaryType is used directly as a ServiceType ordinal, so it must be 0 to 3. For example, 2
	 * gives VoiceAndMessaging.
	 */
	public ServiceType getPrimaryServiceType() {
		return ServiceType.values()[this.primaryType];
	}



	public int getPrimaryType() {
		return this.primaryType;
	}

	public int getRouteType() {
		return this.routeType;
	}

	public int getVendorId() {
		return this.vendorId;
	}

	/**
	 * Indicates whether this is a deleted MBN or not.
	 *
	 * @return <code>true</code> if this is a deleted MBN otherwise <code>false</code> if this is an active MBN.
	 */
	public boolean isDeleted() {

		return this.deleted;
	}

	public boolean isDisabled() {
		return this.disabled;
	}

	/**
	 * Indicates whether this is the primary MBN or not.
	 *
	 * @return <code>true</code> if this is the primary MBN otherwise <code>false.</code>
	 */
	public boolean isPrimary() {
		return this.primary;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setDeletedTime(Long deletedTime) {
		this.deletedTime = deletedTime;
	}

	/**
	 * Sets the deleted time string.
	 *
	 * @param time deleted time string
	 */
	public void setDeletedTimeString(String time) {
		// A null or empty string clears both the string and the parsed time, so the pair never
		// keeps a stale value.
		if (TextUtils.isEmpty(time)) {
			this.deletedTimeString = null;
			this.deletedTime = null;
		} else {
			this.deletedTimeString = time;
			try {
				this.deletedTime = CacheUtils.parseTimestampPadded(time);
			} catch (ParseException e) {
				Logger.errorWithException("MBNInfo", "Error setDeletedTimeString", e);
				this.deletedTime = null;
			}
		}
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * The primitive overload boxes the value; the Long overload also accepts null.
	 */
	public void setCreatedTime(long date) {
		this.createdTime = date;
	}

	public void setCreatedTime(Long date) {
		this.createdTime = date;
	}

	@Nullable
	@Override
	public JSONObject toJson() {
		final JSONObject object = new JSONObject();
		try {
			putValue("Id", mbnId, object);
			putValue("CreatedTime", createdTimeString, object);
			putValue("Type", type, object);
			putValue("MbnRouteType", routeType, object);
			putNullableString("Mbn", mbn, object);
			putValue("CountryId", countryId, object);
			putValue("CountryCode", countryCode, object);
			putString("Notes", notes, object);
			putValue("IsPrimary", primary, object);
			putValue("PrimaryType", primaryType, object);
			putValue("IsDeleted", deleted, object);
			putValue("DeletedTime", deletedTimeString, object);
			putValue("OrganizationId", organizationId, object);
			putValue("VendorId", vendorId, object);
			putValue("IsDisabled", disabled, object);
			return object;
		} catch (Exception e) {
			logError(e);
		}
		return null;
	}

	/**
	 * Sets the MBN created time string.
	 *
	 * @param time MBN created time string
	 */
	public void setCreatedTimeString(String time) {
		// Same rules as setDeletedTimeString: empty input clears both fields, and a parse failure
		// keeps the string but nulls the time.
		if (TextUtils.isEmpty(time)) {
			this.createdTimeString = null;
			this.createdTime = null;
		} else {
			this.createdTimeString = time;

			try {
				this.createdTime = CacheUtils.parseTimestampPadded(time);
			} catch (ParseException e) {
				Logger.errorWithException("MBNInfo", "Error setMbnCreatedTimeString", e);
				this.createdTime = null;
			}
		}
	}

	public void setId(long id) {
		this.mbnId = id;
	}

	/**
	 * Sets the MBN value in string representation.
	 *
	 * @param mbn in string representation
	 */
	public void setMbn(String mbn) {
		this.mbn = mbn;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Sets the member ID which owns this MBN.
	 *
	 * @param memberId member ID
	 */
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	/**
	 * Sets the user-defined notes of this MBN.
	 *
	 * @param notes user-defined notes
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Sets the organization group ID.
	 *
	 * @param organization group ID
	 */
	public void setOrganizationId(String organization) {
		this.organizationId = organization;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public void setPrimaryType(int primaryType) {
		this.primaryType = primaryType;
	}

	public void setRouteType(int routeType) {
		this.routeType = routeType;
	}

	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
	}

	public enum MbnScope {None, Personal, Group}


	public enum MbnState {
		Available,
		Assigned,
		Disabled,
		Enabled
	}

	/**
	 * Copies every field from a MobileNumber except the two time strings, which stay null.
	 */
	public MbnInfo2(MobileNumber mbnInfo) {
		this.mbnId = mbnInfo.getMbnId();
		this.createdTime = mbnInfo.getCreatedTime();
		this.memberId = mbnInfo.getMemberId();
		this.type = mbnInfo.getType();
		this.mbn = mbnInfo.getMbn();
		this.countryId = mbnInfo.getCountryId();
		this.countryCode = mbnInfo.getCountryCode();
		this.notes = mbnInfo.getNotes();
		// deleted is derived from the source status through BaseDao.isPositive, not from a deleted
		// flag.
		this.deleted = BaseDao.isPositive(mbnInfo.getStatus());
		this.primary = mbnInfo.isPrimary();
		this.primaryType = mbnInfo.getPrimaryType();
		// The organization ID is converted to its string form with String.valueOf.
		this.organizationId = String.valueOf(mbnInfo.getOrganization());
		this.vendorId = mbnInfo.getVendorId();
		this.deletedTime = mbnInfo.getDeletedTime();
		// Stores the ordinal of the source route type, so its declaration order decides the stored
		// int.
		this.routeType = mbnInfo.getRouteType().ordinal();
		this.disabled = mbnInfo.isDisabled();
	}

	/**
	 * Each primitive field unboxes the value from ContentValues. Every such column must therefore
	 * be present and convertible, or construction throws NullPointerException. createdTime and
	 * deletedTime may stay null, and the time strings are not set.
	 */
	public MbnInfo2(ContentValues contentValues) {
		this.mbnId = contentValues.getAsLong(DatabaseSchema.MbnMetadata._id.name());
		this.createdTime = contentValues.getAsLong(DatabaseSchema.MbnMetadata.CREATED_TIME.name());
		this.memberId = contentValues.getAsLong(DatabaseSchema.MbnMetadata.MEMBER_ID.name());
		this.type = contentValues.getAsInteger(DatabaseSchema.MbnMetadata.TYPE.name());
		this.mbn = contentValues.getAsString(DatabaseSchema.MbnMetadata.MBN.name());
		this.countryId = contentValues.getAsInteger(DatabaseSchema.MbnMetadata.COUNTRY_ID.name());
		this.countryCode = contentValues.getAsString(DatabaseSchema.MbnMetadata.COUNTRY_CODE.name());
		this.notes = contentValues.getAsString(DatabaseSchema.MbnMetadata.NOTES.name());
		// IS_DELETED is read as a Boolean, while IS_DISABLED and IS_PRIMARY are read as integers
		// and tested with BaseDao.isPositive.
		this.deleted = contentValues.getAsBoolean(DatabaseSchema.MbnMetadata.IS_DELETED.name());
		this.deletedTime = contentValues.getAsLong(DatabaseSchema.MbnMetadata.DELETED_TIME.name());
		this.organizationId = contentValues.getAsString(DatabaseSchema.MbnMetadata.ORGANIZATION.name());
		this.vendorId = contentValues.getAsInteger(DatabaseSchema.MbnMetadata.VENDOR_ID.name());
		this.disabled = BaseDao.isPositive(contentValues.getAsInteger(DatabaseSchema.MbnMetadata.IS_DISABLED.name()));
		this.primary = BaseDao.isPositive(contentValues.getAsInteger(DatabaseSchema.MbnMetadata.IS_PRIMARY.name()));
		this.primaryType = contentValues.getAsInteger(DatabaseSchema.MbnMetadata.PRIMARY_TYPE.name());
		this.routeType = contentValues.getAsInteger(DatabaseSchema.MbnMetadata.ROUTE_TYPE.name());
	}

	/**
	 * This is an inner class, so each setter changes the enclosing MbnInfo2 directly rather than a
	 * copy.
	 */
	public class Builder {
		private Builder() {

			// -1 marks IDs, type, country and vendor as unset. Calling getMbnType before setType
			// therefore throws.
			mbnId = -1;
			createdTime = null;
			memberId = -1;
			type = -1;
			mbn = null;
			countryId = -1;
			countryCode = null;
			notes = null;
			deleted = false;
			primary = false;
			primaryType = 0;
			organizationId = null;
			deletedTime = null;
			vendorId = -1;
			disabled = false;
			routeType = 0;
		}

		/**
		 * Returns the same instance the builder keeps writing to. Setter calls made after build
		 * still change the object that was returned.
		 */
		public MbnInfo2 build() {
			return MbnInfo2.this;
		}

		public Builder setCountryCode(String countryCode) {
			MbnInfo2.this.countryCode = countryCode;
			return this;
		}

		public Builder setCountryId(int countryId) {
			MbnInfo2.this.countryId = countryId;
			return this;
		}

		/**
		 * Delegates so that deletedTime is parsed from the string exactly as in
		 * setDeletedTimeString.
		 */
		public Builder setDeletedTimeString(String deletedTimeString) {
			MbnInfo2.this.setDeletedTimeString(deletedTimeString);
			return this;
		}

		public Builder setDeleted(boolean deleted) {
			MbnInfo2.this.deleted = deleted;
			return this;
		}

		public Builder setDisabled(boolean disabled) {
			MbnInfo2.this.disabled = disabled;
			return this;
		}

		public Builder setPrimary(boolean primary) {
			MbnInfo2.this.primary = primary;
			return this;
		}

		public Builder setCreatedTimeString(String createdTimeString) {
			MbnInfo2.this.setCreatedTimeString(createdTimeString);
			return this;
		}

		public Builder setId(long mbnId) {
			MbnInfo2.this.mbnId = mbnId;
			return this;
		}

		public Builder setMbn(String mbn) {
			MbnInfo2.this.mbn = mbn;
			return this;
		}

		public Builder setType(int type) {
			MbnInfo2.this.type = type;
			return this;
		}

		public Builder setMemberId(long memberId) {
			MbnInfo2.this.memberId = memberId;
			return this;
		}

		public Builder setNotes(String notes) {
			MbnInfo2.this.notes = notes;
			return this;
		}

		public Builder setOrganizationId(String organizationId) {
			MbnInfo2.this.organizationId = organizationId;
			return this;
		}

		public Builder setPrimaryType(int primaryType) {
			MbnInfo2.this.primaryType = primaryType;
			return this;
		}

		public Builder setRouteType(int routingType) {
			MbnInfo2.this.routeType = routingType;
			return this;
		}

		public Builder setVendorId(int vendorId) {
			MbnInfo2.this.vendorId = vendorId;
			return this;
		}


	}


}
