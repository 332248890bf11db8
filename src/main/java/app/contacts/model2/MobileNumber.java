/*
 * Models one mobile number record and can be built four ways: create makes a minimal number from a
 * metadata row, the ContentValues constructor reads a full row, the MbnInfo2 constructor converts
 * another model, and the copy constructor clones an existing instance. Each path fills a different
 * subset of fields, so fields a path skips keep Java defaults. Identity rests only on mbnId:
 * equals and hashCode both use it, so two instances with the same id match in sets and maps
 * whatever their other fields hold.
 */
package app.contacts.model2;

import android.content.ContentValues;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.util.Objects;

import app.calllog.data.BaseDao;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.MbnType;
import app.contacts.model3.RoutingMode;
import app.data.schema.DatabaseSchema;

public class MobileNumber {
    private long mbnId;
    /**
     * Set only through setActive; no constructor here reads or copies it, so it starts false.
     */
    private boolean active;
    private RoutingMode routeType;
    private int primaryType;
    private long memberId;
    private int type;
    private String mbn;
    private int countryId;
    private String countryCode;
    private String notes;
    /**
     * Holds the deleted flag as an int: both the row and the MbnInfo2 constructors fill it from
     * the deletion state.
     */
    private int status;
    private boolean primary;
    private Long createdTime;
    private Long deletedTime;
    private boolean disabled;
    @Nullable
    private Bitmap avatar;
    private long organization;
    private int vendorId;
    /**
     * Separate from getKind: usage is set only by setUsage or the copy constructor, while getKind
     * is derived from type.
     */
    private MbnType usage;
    @Nullable
    private String simPhoneNumber;

    public MobileNumber() {
    }

    @Nullable
    public static MobileNumber create(final long mbnId, final ContentValues values) {
        final String mbn = values.getAsString(DatabaseSchema.MbnMetadata.MBN.name());
        if (mbn == null) {
            return null;
        }
        final MobileNumber mobileNumber = new MobileNumber();
        mobileNumber.setMbnId(mbnId);
        mobileNumber.setMbn(mbn);
        mobileNumber.setCountryId(values.getAsInteger(DatabaseSchema.MbnMetadata.COUNTRY_ID.name()));
        mobileNumber.setCountryCode(values.getAsString(DatabaseSchema.MbnMetadata.COUNTRY_CODE.name()));
        return mobileNumber;
    }

    public void setCreatedTime(final Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setDeletedTime(final Long deletedTime) {
        this.deletedTime = deletedTime;
    }

    public void setAvatar(final Bitmap avatar) {
        this.avatar = avatar;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setDisabled(final boolean disabled) {
        this.disabled = disabled;
    }

    public void setMbn(final String mbn) {
        this.mbn = mbn;
    }

    public void setMbnId(final long mbnId) {
        this.mbnId = mbnId;
    }

    public void setMemberId(final long memberId) {
        this.memberId = memberId;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public void setOrganization(final long organization) {
        this.organization = organization;
    }

    public void setPrimary(final boolean primary) {
        this.primary = primary;
    }

    public void setPrimaryType(final int primaryType) {
        this.primaryType = primaryType;
    }

    public void setRouteType(final RoutingMode routeType) {
        this.routeType = routeType;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public void setSimPhoneNumber(@Nullable final String simPhoneNumber) {
        this.simPhoneNumber = simPhoneNumber;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setVendorId(final int vendorId) {
        this.vendorId = vendorId;
    }

    public MbnType getUsage() {
        return usage;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getCountryId() {
        return countryId;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    @Nullable
    public Long getDeletedTime() {
        return deletedTime;
    }

    @Nullable
    public Bitmap getAvatar() {
        return avatar;
    }

    public int getStatus() {
        return status;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getMbn() {
        return mbn;
    }

    public long getMbnId() {
        return mbnId;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getNotes() {
        return notes;
    }

    public long getOrganization() {
        return organization;
    }

    public int getPrimaryType() {
        return primaryType;
    }

    public RoutingMode getRouteType() {
        return routeType;
    }

    @Nullable
    public String getSimPhoneNumber() {
        return simPhoneNumber;
    }

    public int getType() {
        return type;
    }

    public MbnType getKind() {
        // Falls back to VoiceAndMessaging when type is not a valid MbnType position, e.g. type -1
        // gives VoiceAndMessaging.
        return type >= 0 && type < MbnType.values().length ? MbnType.values()[type] : MbnType.VoiceAndMessaging;
    }

    public int getVendorId() {
        return vendorId;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Delegates to the copy constructor, so the same fields are left out.
     */
    public MobileNumber copy() {
        return new MobileNumber(this);
    }

    public void setUsage(final MbnType usage) {
        this.usage = usage;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryId(final int countryId) {
        this.countryId = countryId;
    }

    /**
     * Keeps the MbnInfo2 fields but leaves usage, active, avatar and simPhoneNumber at defaults.
     * Long.parseLong throws NumberFormatException if the organization id is not a decimal number,
     * and the route type must be a valid RoutingMode position or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public MobileNumber(final MbnInfo2 mbnInfo) {
        mbnId = mbnInfo.getId();
        createdTime = mbnInfo.getCreatedTime();
        memberId = mbnInfo.getMemberId();
        type = mbnInfo.getType();
        mbn = mbnInfo.getMbn();
        countryId = mbnInfo.getCountryId();
        countryCode = mbnInfo.getCountryCode();
        notes = mbnInfo.getNotes();
        status = BaseDao.booleanToInt(mbnInfo.isDeleted());
        primary = mbnInfo.isPrimary();
        primaryType = mbnInfo.getPrimaryType();
        organization = Long.parseLong(mbnInfo.getOrganizationId());
        vendorId = mbnInfo.getVendorId();
        deletedTime = mbnInfo.getDeletedTime();
        routeType = RoutingMode.values()[mbnInfo.getRouteType()];
        disabled = mbnInfo.isDisabled();
    }

    /**
     * Copies every field except avatar and active, so a copy has no avatar and reports inactive
     * until they are set again.
     */
    public MobileNumber(final MobileNumber org) {
        createdTime = org.getCreatedTime();
        mbnId = org.getMbnId();
        memberId = org.getMemberId();
        type = org.getType();
        mbn = org.getMbn();
        countryId = org.getCountryId();
        countryCode = org.getCountryCode();
        notes = org.getNotes();
        status = org.getStatus();
        primary = org.isPrimary();
        primaryType = org.getPrimaryType();
        organization = org.getOrganization();
        vendorId = org.getVendorId();
        deletedTime = org.getDeletedTime();
        disabled = org.isDisabled();
        usage = org.getUsage();
        routeType = org.getRouteType();
        simPhoneNumber = org.getSimPhoneNumber();
    }

    /**
     * Columns behind the primitive fields (MBN_ID, MEMBER_ID, TYPE, COUNTRY_ID, IS_DELETED,
     * PRIMARY_TYPE, ORGANIZATION, VENDOR_ID) must be present, since unboxing null throws
     * NullPointerException; the Long times may be null.
     */
    public MobileNumber(final ContentValues values) {
        createdTime = values.getAsLong(DatabaseSchema.MbnMetadata.CREATED_TIME.name());
        mbnId = values.getAsLong(DatabaseSchema.MbnMetadata.MBN_ID.name());
        memberId = values.getAsLong(DatabaseSchema.MbnMetadata.MEMBER_ID.name());
        type = values.getAsInteger(DatabaseSchema.MbnMetadata.TYPE.name());
        mbn = values.getAsString(DatabaseSchema.MbnMetadata.MBN.name());
        countryId = values.getAsInteger(DatabaseSchema.MbnMetadata.COUNTRY_ID.name());
        countryCode = values.getAsString(DatabaseSchema.MbnMetadata.COUNTRY_CODE.name());
        notes = values.getAsString(DatabaseSchema.MbnMetadata.NOTES.name());
        status = values.getAsInteger(DatabaseSchema.MbnMetadata.IS_DELETED.name());
        primary = BaseDao.isPositive(values.getAsInteger(DatabaseSchema.MbnMetadata.IS_PRIMARY.name()));
        primaryType = values.getAsInteger(DatabaseSchema.MbnMetadata.PRIMARY_TYPE.name());
        deletedTime = values.getAsLong(DatabaseSchema.MbnMetadata.DELETED_TIME.name());
        organization = values.getAsLong(DatabaseSchema.MbnMetadata.ORGANIZATION.name());
        vendorId = values.getAsInteger(DatabaseSchema.MbnMetadata.VENDOR_ID.name());
        disabled = BaseDao.isPositive(values.getAsInteger(DatabaseSchema.MbnMetadata.IS_DISABLED.name()));
        // A missing ROUTE_TYPE falls back to NORMAL; a present value is used as a RoutingMode
        // position, e.g. 0 selects the first constant.
        final Integer pos = values.getAsInteger(DatabaseSchema.MbnMetadata.ROUTE_TYPE.name());
        routeType = pos != null ? RoutingMode.values()[pos] : RoutingMode.NORMAL;
        simPhoneNumber = values.getAsString(DatabaseSchema.MbnMetadata.SIM_PHONE_NUMBER.name());
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // Compares exact runtime classes, so an instance of a subclass never equals a plain
        // MobileNumber even with the same mbnId.
        if (other == null || MobileNumber.class != other.getClass()) {
            return false;
        }

        final MobileNumber that = (MobileNumber) other;

        return mbnId == that.mbnId;
    }

    @Override
    public int hashCode() {
        // Hashes only mbnId to stay consistent with equals.
        return Objects.hash(mbnId);
    }
}
