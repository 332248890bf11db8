/*
 * Represents one stored phone number of a member. It is built either empty for setters, or from a
 * ContentValues row keyed by the name() strings of DatabaseSchema.MbnMetadata. The row constructor
 * copies each column into its field. It turns the three integer flag columns (deleted, primary and
 * disabled) into booleans through BaseDao.isPositive. The accessors only read and write fields;
 * nothing here keeps the flags consistent with each other or with deletedTime.
 */
package app.contact.model;

import android.content.ContentValues;

import app.calllog.data.BaseDao;
import app.data.schema.DatabaseSchema;

public class PhoneNumber {

    private long id;
    private long memberId;
    private int countryId;
    private int type;
    private String mbn;
    private int primaryType;
    private int routeType;
    private int vendorId;
    /**
     * createdTime and deletedTime are boxed, so null stands for a timestamp the row did not carry.
     * The other numeric fields are primitives and default to 0.
     */
    private Long createdTime;
    private Long deletedTime;
    private String notes;
    private String countryCode;
    /**
     * The three flags default to false on an instance built with the no-argument constructor.
     */
    private boolean primary;
    private boolean disabled;
    private boolean deleted;

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * An ordinary field like the rest, despite being declared after its accessors; the row
     * constructor fills it from ORGANIZATION.
     */
    private String organization;

    public PhoneNumber() {
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    public String getCountryCode() {
        return countryCode;
    }

    public int getCountryId() {
        return countryId;
    }

    public Long getDeletedTime() {
        return deletedTime;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public long getId() {
        return id;
    }

    public String getMbn() {
        return mbn;
    }

    public int getType() {
        return type;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getNotes() {
        return notes;
    }

    public int getPrimaryType() {
        return primaryType;
    }

    public int getRouteType() {
        return routeType;
    }

    public int getVendorId() {
        return vendorId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isPrimary() {
        return primary;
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

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMbn(String mbn) {
        this.mbn = mbn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    /**
     * Each assignment reads one key on its own, so no step depends on another. The integer columns
     * _id, MEMBER_ID, TYPE, COUNTRY_ID, VENDOR_ID, PRIMARY_TYPE and ROUTE_TYPE are unboxed into
     * primitives. Each must be present and non-null, or the constructor throws
     * NullPointerException.
     */
    public PhoneNumber(ContentValues mbnDataItem) {
        this.id = mbnDataItem.getAsLong(DatabaseSchema.MbnMetadata._id.name());
        this.createdTime = mbnDataItem.getAsLong(DatabaseSchema.MbnMetadata.CREATED_TIME.name());
        this.memberId = mbnDataItem.getAsLong(DatabaseSchema.MbnMetadata.MEMBER_ID.name());
        this.type = mbnDataItem.getAsInteger(DatabaseSchema.MbnMetadata.TYPE.name());
        this.mbn = mbnDataItem.getAsString(DatabaseSchema.MbnMetadata.MBN.name());
        this.countryId = mbnDataItem.getAsInteger(DatabaseSchema.MbnMetadata.COUNTRY_ID.name());
        this.countryCode = mbnDataItem.getAsString(DatabaseSchema.MbnMetadata.COUNTRY_CODE.name());
        this.notes = mbnDataItem.getAsString(DatabaseSchema.MbnMetadata.NOTES.name());
        // The flag column is read as an Integer and passed to BaseDao.isPositive. The resulting
        // boolean therefore follows that helper's rule for the stored number, including for a null
        // column. primary and disabled below are read the same way.
        this.deleted = BaseDao.isPositive(mbnDataItem.getAsInteger(DatabaseSchema.MbnMetadata.IS_DELETED.name()));
        this.primary = BaseDao.isPositive(mbnDataItem.getAsInteger(DatabaseSchema.MbnMetadata.IS_PRIMARY.name()));
        // deletedTime stays null when the row has no DELETED_TIME, whatever the deleted flag read
        // above says.
        this.deletedTime = mbnDataItem.getAsLong(DatabaseSchema.MbnMetadata.DELETED_TIME.name());
        this.organization = mbnDataItem.getAsString(DatabaseSchema.MbnMetadata.ORGANIZATION.name());
        this.vendorId = mbnDataItem.getAsInteger(DatabaseSchema.MbnMetadata.VENDOR_ID.name());
        this.disabled = BaseDao.isPositive(mbnDataItem.getAsInteger(DatabaseSchema.MbnMetadata.IS_DISABLED.name()));
        this.primaryType = mbnDataItem.getAsInteger(DatabaseSchema.MbnMetadata.PRIMARY_TYPE.name());
        // routeType is the last column read. A row built without it fails here, after every
        // earlier field has already been assigned.
        this.routeType = mbnDataItem.getAsInteger(DatabaseSchema.MbnMetadata.ROUTE_TYPE.name());
    }
}
