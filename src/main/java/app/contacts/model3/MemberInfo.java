/*
 * Holds one member's profile: names, organization details and logos, contact and MBN lists, SIP
 * endpoint, presence and timestamps. It is filled in one of three ways: by the all-arguments
 * constructor, by a database row in ContentValues keyed by DatabaseSchema.Members column names, or
 * field by field through the setters. Getters hand back the stored references, so lists and byte
 * arrays are shared with callers rather than copied. Display names are built by ContactInfo
 * helpers from the first and last name.
 */
package app.contacts.model3;

import android.content.ContentValues;

import app.data.schema.DatabaseSchema;

import java.util.ArrayList;

public class MemberInfo {

    private String title;
    /**
     * Boxed, unlike lastSeen, so it can hold null; getLastUpdate unboxes it, so a value must be
     * present before that getter is called.
     */
    private Long lastUpdate;
    /**
     * The ContentValues constructor stores 0 here when the TIME_ZONE column is absent or null.
     */
    private int timeZone;
    /**
     * Stored by reference as given; the setter, the getter and both constructors neither copy nor
     * check the bytes.
     */
    private byte[] avatarData;
    private String thumbnail;
    private int memberId;
    private String statusMessage;
    private String firstName;
    private String lastName;
    private ArrayList<PhoneInfo> phones;
    private ArrayList<InternetInfo> emails;
    /**
     * Kept apart from mbns and typed with MbnInfo rather than MbnInfo2. The ContentValues
     * constructor fills none of the four lists, so they stay null after a row load until the
     * setters are called.
     */
    private ArrayList<MbnInfo> entries;
    /**
     * MBN records owned by this member, typically ones built from MbnInfo2's ContentValues or
     * MobileNumber constructors.
     */
    private ArrayList<MbnInfo2> mbns;
    private long createdTime;
    private String zipCode;
    private int locationId;
    private String globalId;
    private int memberType;
    private String email;
    private String phoneNumber;
    private String organization;
    private String organizationLogoUrl;
    private byte[] organizationLogoImg;
    private String organizationLogoSquare;
    private byte[] organizationLogoSquareImg;
    /**
     * Boxed like lastUpdate, and read back through an unboxing getter, so the same rule applies:
     * set it before calling getLastActivity.
     */
    private Long lastActivity;
    private String sipUrl;
    private int sipPort;
    private int presenceStatus;
    /**
     * Primitive, so it never holds null; it stays 0 until it is set.
     */
    private long lastSeen;

    /**
     * Leaves every field at its Java default: lists and strings are null, numbers are 0, and the
     * boxed lastUpdate and lastActivity are null.
     */
    public MemberInfo() {
        super();
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public String getTitle() {
        return title;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setEntries(ArrayList<MbnInfo> entries) {
        this.entries = entries;

    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setEmail(String email) {
        this.email = email;

    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;

    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;

    }

    public void setAvatarData(byte[] avatarData) {
        this.avatarData = avatarData;

    }

    public void setEmails(ArrayList<InternetInfo> emails) {
        this.emails = emails;

    }

    /**
     * Takes a primitive and boxes it, so this setter can never store null.
     */
    public void setLastActivity(long lastActivity) {
        this.lastActivity = Long.valueOf(lastActivity);

    }

    public void setLastName(String lastName) {
        this.lastName = lastName;

    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;

    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = Long.valueOf(lastUpdate);

    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;

    }

    public void setMbns(ArrayList<MbnInfo2> mbns) {
        this.mbns = mbns;

    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;

    }

    public void setOrganization(String organization) {
        this.organization = organization;

    }

    public void setOrganizationLogoImg(byte[] organizationLogoImg) {
        this.organizationLogoImg = organizationLogoImg;

    }

    public void setOrganizationLogoSquare(String organizationLogoSquare) {
        this.organizationLogoSquare = organizationLogoSquare;

    }

    public void setOrganizationLogoSquareImg(byte[] organizationLogoSquareImg) {
        this.organizationLogoSquareImg = organizationLogoSquareImg;

    }

    public void setOrganizationLogoUrl(String organizationLogoUrl) {
        this.organizationLogoUrl = organizationLogoUrl;

    }

    public void setPhones(ArrayList<PhoneInfo> phones) {
        this.phones = phones;

    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;

    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;

    }

    public void setSipPort(int sipPort) {
        this.sipPort = sipPort;

    }

    public void setSipUrl(String sipUrl) {
        this.sipUrl = sipUrl;

    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;

    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;

    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;

    }

    public void setTitle(String title) {
        this.title = title;

    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;

    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;

    }

    public ArrayList<MbnInfo> getEntries() {
        return entries;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Delegates to ContactInfo.joinWords with first then last name; how a null or empty part is
     * handled is decided by that helper.
     */
    public String getDisplayName() {
        return ContactInfo.joinWords(getFirstName(), getLastName());
    }

    /**
     * Passes the same two names as getDisplayName, but to ContactInfo.prependName with a flag of
     * true, so the two results can differ.
     */
    public String getFormattedName() {
        return ContactInfo.prependName(getFirstName(), getLastName(), true);
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGlobalId() {
        return globalId;
    }

    public byte[] getAvatarData() {
        return avatarData;
    }

    public ArrayList<InternetInfo> getEmails() {
        return emails;
    }

    /**
     * Auto-unboxes the stored Long, so it throws NullPointerException when lastActivity was never
     * set or a loaded row had no LAST_ACTIVITY value.
     */
    public long getLastActivity() {
        return lastActivity;
    }

    public String getLastName() {
        return lastName;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    /**
     * Same unboxing rule as getLastActivity: a null lastUpdate throws NullPointerException here.
     */
    public long getLastUpdate() {
        return lastUpdate;
    }

    public int getLocationId() {
        return locationId;
    }

    public ArrayList<MbnInfo2> getMbns() {
        return mbns;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getOrganization() {
        return organization;
    }

    public byte[] getOrganizationLogoImg() {
        return organizationLogoImg;
    }

    public String getOrganizationLogoSquare() {
        return organizationLogoSquare;
    }

    public byte[] getOrganizationLogoSquareImg() {
        return organizationLogoSquareImg;
    }

    public String getOrganizationLogoUrl() {
        return organizationLogoUrl;
    }

    public ArrayList<PhoneInfo> getPhones() {
        return phones;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public int getSipPort() {
        return sipPort;
    }

    public String getSipUrl() {
        return sipUrl;
    }

    /**
     * Argument order differs from field order: status_msg and timezone come last. The primitive
     * lastActivity and lastUpdate are boxed on assignment, so neither is null afterwards. Lists
     * and arrays are stored as passed, so later changes made by the caller show through this
     * object.
     */
    public MemberInfo(int memberId, long createdTime, int memberType, String globalId, String firstName, String lastName, String organization, String organizationLogoUrl, byte[] organizationLogoImg, String organizationLogoSquare, byte[] organizationLogoSquareImg, String title, String email, String phoneNumber, String zipCode, int locationId, byte[] avatarData, String thumbnail, long lastActivity, long lastUpdate, ArrayList<MbnInfo> entries, ArrayList<PhoneInfo> phones, ArrayList<InternetInfo> emails, ArrayList<MbnInfo2> mbns, String sipUrl, int sipPort, int presenceStatus, long lastSeen, String status_msg, int timezone) {
        this.memberId = memberId;
        this.createdTime = createdTime;
        this.memberType = memberType;
        this.globalId = globalId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.organization = organization;
        this.organizationLogoUrl = organizationLogoUrl;
        this.organizationLogoImg = organizationLogoImg;
        this.organizationLogoSquare = organizationLogoSquare;
        this.organizationLogoSquareImg = organizationLogoSquareImg;
        this.title = title;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.zipCode = zipCode;
        this.locationId = locationId;
        this.avatarData = avatarData;
        this.thumbnail = thumbnail;
        this.lastActivity = lastActivity;
        this.lastUpdate = lastUpdate;
        this.entries = entries;
        this.phones = phones;
        this.emails = emails;
        this.mbns = mbns;
        this.sipUrl = sipUrl;
        this.sipPort = sipPort;
        this.presenceStatus = presenceStatus;
        this.lastSeen = lastSeen;
        this.statusMessage = status_msg;
        this.timeZone = timezone;
    }

    /**
     * Reads each column by the name() of its DatabaseSchema.Members constant.
     * ContentValues.getAsInteger and getAsLong return null for a missing key, and assigning that
     * to an int or long field unboxes it and throws NullPointerException. So every primitive
     * column except TIME_ZONE must be present. The four lists are not read here.
     */
    public MemberInfo(ContentValues contentValues) {
        this.memberId = contentValues.getAsInteger(DatabaseSchema.Members.MEMBER_ID.name());
        this.createdTime = contentValues.getAsLong(DatabaseSchema.Members.CREATED_TIME.name());
        this.memberType = contentValues.getAsInteger(DatabaseSchema.Members.MEMBER_TYPE.name());
        this.firstName = contentValues.getAsString(DatabaseSchema.Members.FIRST_NAME.name());
        this.lastName = contentValues.getAsString(DatabaseSchema.Members.LAST_NAME.name());
        this.globalId = contentValues.getAsString(DatabaseSchema.Members.GLOBAL_ID.name());
        this.organization = contentValues.getAsString(DatabaseSchema.Members.ORGANIZATION.name());
        this.organizationLogoUrl = contentValues.getAsString(DatabaseSchema.Members.ORGANIZATION_LOGO_URL.name());
        this.organizationLogoImg = contentValues.getAsByteArray(DatabaseSchema.Members.ORGANIZATION_LOGO_IMG.name());
        this.organizationLogoSquare = contentValues.getAsString(DatabaseSchema.Members.ORGANIZATION_LOGO_SQUARE.name());
        this.organizationLogoSquareImg = contentValues.getAsByteArray(DatabaseSchema.Members.ORGANIZATION_LOGO_SQUARE_IMG.name());
        this.title = contentValues.getAsString(DatabaseSchema.Members.TITLE.name());
        this.email = contentValues.getAsString(DatabaseSchema.Members.EMAIL.name());
        this.phoneNumber = contentValues.getAsString(DatabaseSchema.Members.PHONE_NUMBER.name());
        this.zipCode = contentValues.getAsString(DatabaseSchema.Members.ZIP_CODE.name());
        this.locationId = contentValues.getAsInteger(DatabaseSchema.Members.LOCATION_ID.name());
        // The only column read into a boxed local first, so a missing time zone falls back to 0
        // instead of failing. For example, a row without TIME_ZONE gives timeZone 0.
        Integer timezone = contentValues.getAsInteger(DatabaseSchema.Members.TIME_ZONE.name());
        this.timeZone = timezone != null ? timezone : 0;
        this.avatarData = contentValues.getAsByteArray(DatabaseSchema.Members.AVATAR_DATA.name());
        this.thumbnail = contentValues.getAsString(DatabaseSchema.Members.THUMBNAIL.name());
        // Both this and the next line assign to boxed fields, so a missing value is kept as null
        // here and fails only later, in the getter.
        this.lastActivity = contentValues.getAsLong(DatabaseSchema.Members.LAST_ACTIVITY.name());
        this.lastUpdate = contentValues.getAsLong(DatabaseSchema.Members.LAST_UPDATE.name());
        this.sipUrl = contentValues.getAsString(DatabaseSchema.Members.SIP_URL.name());
        this.sipPort = contentValues.getAsInteger(DatabaseSchema.Members.SIP_PORT.name());
        this.presenceStatus = contentValues.getAsInteger(DatabaseSchema.Members.PRESENCE_STATUS.name());
        // lastSeen is primitive, so unlike the two lines above, a missing LAST_SEEN throws
        // NullPointerException during construction.
        this.lastSeen = contentValues.getAsLong(DatabaseSchema.Members.LAST_SEEN.name());
        this.statusMessage = contentValues.getAsString(DatabaseSchema.Members.STATUS_MESSAGE.name());
    }
}
