/*
 * Holds one member's profile and contact record. It can be built from timestamp strings through
 * the long constructor, from a database row through the ContentValues constructor, or field by
 * field through setters, and it is written out by toJson. Each of the four timestamps is kept
 * twice, as the raw string and as a parsed Long. The string setters keep both forms in step. The
 * Long setters and the ContentValues constructor set only the Long and leave the string as it was,
 * or null. toJson writes the string forms only, so a Long set on its own never reaches the JSON.
 */
package app.contacts.model3;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.data.schema.DatabaseSchema.MemberAccountsFullInfo;
import app.log.Logger;
import app.member.model.JsonConvertible;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONObject;

public class MbnInfo3 implements JsonConvertible {
    // Data fields
    private long currentMemberId;
    /**
     * currentMemberId, declared just above, is never written by toJson. memberId is written under
     * the key "MemberId".
     */
    private long memberId;
    private String globalId;
    /**
     * This is null when the source string was empty or could not be parsed, and when the row's
     * CREATED_TIME value is missing.
     */
    private Long createdTime;
    private int memberType;
    private String firstName;
    private String lastName;
    private String middleName;
    /**
     * remark is neither read from ContentValues nor written by toJson. Only its getter and setter
     * touch it.
     */
    private String remark;
    private long organizationId;
    private String organizationName;
    private String organizationLogo;
    private String organizationLogoSquare;
    private String title;
    private String email;
    private String phoneNumber;
    private String zipCode;
    private int locationId;
    private String thumbnail;
    private Long lastActivity;
    private Long lastUpdate;
    /**
     * The constructor and the list setters keep the caller's list reference rather than a copy, so
     * later changes to that list show up here and in toJson.
     */
    private ArrayList<MbnInfo> contactAddresses;
    private ArrayList<PhoneInfo> contactPhones;
    private ArrayList<InternetInfo> contactInternets;
    private ArrayList<MbnInfo2> mbns;
    /**
     * mbnIds is never serialized by toJson and never loaded from ContentValues.
     */
    private ArrayList<Integer> mbnIds;
    private String sipUrl;
    private int sipPort;
    private int presenceStatus;
    /**
     * The ContentValues constructor fills this from the LAST_SEEN column, and toJson writes its
     * string form under "LastSeen".
     */
    private Long mbnCreatedTime;
    private String statusMessage;
    /**
     * timeZone is not read from ContentValues, so a record built from a row keeps 0 unless
     * setTimeZone is called.
     */
    private int timeZone;

    /**
     * These raw strings are what toJson emits. Each is null after an empty input and stays null
     * for records loaded from ContentValues.
     */
    private String createdTimeString;
    private String lastActivityTimeString;
    private String lastUpdateTimeString;
    private String mbnCreatedTimeString;

    /**
     * References start null and numbers start at 0 until the setters are called.
     */
    public MbnInfo3() {
    }

    // Full constructor with String times
    public MbnInfo3(long currentMemberId, long memberId, String globalId, String createdTimeString, int memberType,
                    String firstName, String lastName, String middleName, String remark, long organizationId,
                    String organizationName, String organizationLogo, String organizationLogoSquare, String title,
                    String email, String phoneNumber, String zipCode, int locationId, String thumbnail,
                    String lastActivityTimeString, String lastUpdateTimeString, ArrayList<MbnInfo> contactAddresses,
                    ArrayList<PhoneInfo> contactPhones, ArrayList<InternetInfo> contactInternets, ArrayList<MbnInfo2> mbns,
                    ArrayList<Integer> mbnIds, String sipUrl, int sipPort, int presenceStatus,
                    String mbnCreatedTimeString, String statusMessage, int timeZone) {
        this.currentMemberId = currentMemberId;
        this.memberId = memberId;
        this.globalId = globalId;
        // This goes through the setter rather than a plain assignment so that createdTime is
        // parsed as well. An unparsable string is kept, but createdTime becomes null.
        setCreatedTimeString(createdTimeString);
        this.memberType = memberType;
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.remark = remark;
        this.organizationId = organizationId;
        this.organizationName = organizationName;
        this.organizationLogo = organizationLogo;
        this.organizationLogoSquare = organizationLogoSquare;
        this.title = title;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.zipCode = zipCode;
        this.locationId = locationId;
        this.thumbnail = thumbnail;
        setLastActivityTimeString(lastActivityTimeString);
        setLastUpdateTimeString(lastUpdateTimeString);
        this.contactAddresses = contactAddresses;
        this.contactPhones = contactPhones;
        this.contactInternets = contactInternets;
        this.mbns = mbns;
        this.mbnIds = mbnIds;
        this.sipUrl = sipUrl;
        this.sipPort = sipPort;
        this.presenceStatus = presenceStatus;
        setMbnCreatedTimeString(mbnCreatedTimeString);
        this.statusMessage = statusMessage;
        this.timeZone = timeZone;
    }

    // ContentValues constructor — reads long timestamps from DB
    public MbnInfo3(ContentValues contentValues) {
        // ContentValues.getAsLong returns null for a missing or unconvertible value, so unboxing
        // here throws NullPointerException unless CURRENT_MEMBER_ID and MEMBER_ID are present.
        this.currentMemberId = contentValues.getAsLong(MemberAccountsFullInfo.CURRENT_MEMBER_ID.name()).longValue();
        this.memberId = contentValues.getAsLong(MemberAccountsFullInfo.MEMBER_ID.name()).longValue();

        // Only the Long is set here, so createdTimeString stays null and toJson will not reflect
        // this value.
        this.createdTime = contentValues.getAsLong(MemberAccountsFullInfo.CREATED_TIME.name());

        // Auto-unboxing into the int field means a missing TYPE value throws, just like the
        // explicit longValue calls above.
        this.memberType = contentValues.getAsInteger(MemberAccountsFullInfo.TYPE.name());
        this.firstName = contentValues.getAsString(MemberAccountsFullInfo.FIRST_NAME.name());
        this.lastName = contentValues.getAsString(MemberAccountsFullInfo.LAST_NAME.name());
        // The value is read as an Integer and widened into the long field.
        this.organizationId = contentValues.getAsInteger(MemberAccountsFullInfo.ORGANIZATION_ID.name()).intValue();
        this.organizationName = contentValues.getAsString(MemberAccountsFullInfo.ORGANIZATION_NAME.name());
        this.organizationLogo = contentValues.getAsString(MemberAccountsFullInfo.ORGANIZATION_LOGO.name());
        this.organizationLogoSquare = contentValues.getAsString(MemberAccountsFullInfo.ORGANIZATION_LOGO_SQUARE.name());
        this.title = contentValues.getAsString(MemberAccountsFullInfo.TITLE.name());
        this.email = contentValues.getAsString(MemberAccountsFullInfo.EMAIL.name());
        this.phoneNumber = contentValues.getAsString(MemberAccountsFullInfo.PHONE_NUMBER.name());
        this.zipCode = contentValues.getAsString(MemberAccountsFullInfo.ZIP_CODE.name());
        // LOCATION_ID, SIP_PORT and PRESENCE_STATUS are unboxed into int fields, so each of these
        // columns must be present.
        this.locationId = contentValues.getAsInteger(MemberAccountsFullInfo.LOCATION_ID.name());
        this.thumbnail = contentValues.getAsString(MemberAccountsFullInfo.THUMBNAIL.name());

        this.lastActivity = contentValues.getAsLong(MemberAccountsFullInfo.LAST_ACTIVITY.name());
        this.lastUpdate = contentValues.getAsLong(MemberAccountsFullInfo.LAST_UPDATE.name());

        this.sipUrl = contentValues.getAsString(MemberAccountsFullInfo.SIP_URL.name());
        this.sipPort = contentValues.getAsInteger(MemberAccountsFullInfo.SIP_PORT.name());
        this.presenceStatus = contentValues.getAsInteger(MemberAccountsFullInfo.PRESENCE_STATUS.name());
        // LAST_SEEN feeds mbnCreatedTime. This is the same pairing that toJson reverses with its
        // "LastSeen" key.
        this.mbnCreatedTime = contentValues.getAsLong(MemberAccountsFullInfo.LAST_SEEN.name());
        this.statusMessage = contentValues.getAsString(MemberAccountsFullInfo.STATUS_MESSAGE.name());
    }

    // Setters for String times with parsing
    public void setCreatedTimeString(String createdTimeString) {
        // A null or "" input clears both createdTimeString and createdTime, so later reads see
        // null, not a stale value.
        if (TextUtils.isEmpty(createdTimeString)) {
            this.createdTimeString = null;
            this.createdTime = null;
            return;
        }
        // The string is stored before parsing so that it survives a ParseException. For example, a
        // bad input such as "abc" leaves createdTimeString "abc" and createdTime null.
        this.createdTimeString = createdTimeString;
        try {
            // This is the only place the string form is turned into the Long form. The other three
            // string setters follow the same pattern.
            this.createdTime = CacheUtils.parseTimestampPadded(createdTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("MBNInfo", "Error CreatedTimeString", e);
            this.createdTime = null;
        }
    }

    /**
     * Same contract as setCreatedTimeString, applied to the lastActivityTimeString and
     * lastActivity pair.
     */
    public void setLastActivityTimeString(String lastActivityTimeString) {
        if (TextUtils.isEmpty(lastActivityTimeString)) {
            this.lastActivityTimeString = null;
            this.lastActivity = null;
            return;
        }
        this.lastActivityTimeString = lastActivityTimeString;
        try {
            this.lastActivity = CacheUtils.parseTimestampPadded(lastActivityTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("MBNInfo", "Error LastActivityTimeString", e);
            this.lastActivity = null;
        }
    }

    /**
     * Same contract as setCreatedTimeString, applied to the lastUpdateTimeString and lastUpdate
     * pair.
     */
    public void setLastUpdateTimeString(String lastUpdateTimeString) {
        if (TextUtils.isEmpty(lastUpdateTimeString)) {
            this.lastUpdateTimeString = null;
            this.lastUpdate = null;
            return;
        }
        this.lastUpdateTimeString = lastUpdateTimeString;
        try {
            this.lastUpdate = CacheUtils.parseTimestampPadded(lastUpdateTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("MBNInfo", "Error setLastUpdateTimeString", e);
            this.lastUpdate = null;
        }
    }

    /**
     * Same contract as setCreatedTimeString, applied to the mbnCreatedTimeString and
     * mbnCreatedTime pair.
     */
    public void setMbnCreatedTimeString(String mbnCreatedTimeString) {
        if (TextUtils.isEmpty(mbnCreatedTimeString)) {
            this.mbnCreatedTimeString = null;
            this.mbnCreatedTime = null;
            return;
        }
        this.mbnCreatedTimeString = mbnCreatedTimeString;
        try {
            this.mbnCreatedTime = CacheUtils.parseTimestampPadded(mbnCreatedTimeString);
        } catch (ParseException e) {
            Logger.errorWithException("MBNInfo", "Error setMbnCreatedTimeString", e);
            this.mbnCreatedTime = null;
        }
    }

    /**
     * This builds the JSON with the interface's put helpers. Any exception from them is logged and
     * turned into a null return, so callers must handle null.
     */
    @Nullable
    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            putValue("MemberId", memberId, json);
            putValue("GlobalId", globalId, json);
            // The stored string is written rather than createdTime, so the output matches the
            // original input even when parsing failed.
            putValue("CreatedTime", createdTimeString, json);
            putValue("MemberType", memberType, json);
            putString("FirstName", firstName, json);
            putString("LastName", lastName, json);
            putValue("OrganizationId", organizationId, json);
            putString("OrganizationName", organizationName, json);
            putString("OrganizationLogo", organizationLogo, json);
            putString("OrganizationLogoSquare", organizationLogoSquare, json);
            putString("Title", title, json);
            putString("Email", email, json);
            // PhoneNumber goes through putNullableString, unlike the other text fields, which use
            // putString.
            putNullableString("PhoneNumber", phoneNumber, json);
            putString("ZipCode", zipCode, json);
            putValue("LocationId", locationId, json);
            // TimeZone is always written, so records loaded from ContentValues send 0.
            putValue("TimeZone", timeZone, json);
            putString("Thumbnail", thumbnail, json);
            putValue("LastActivity", lastActivityTimeString, json);
            putValue("LastUpdate", lastUpdateTimeString, json);

            // Each list is passed to putSerializableList under a singular key such as
            // "ContactAddress", even though the field holds a list.
            putSerializableList("ContactAddress", contactAddresses, json);
            putSerializableList("ContactPhone", contactPhones, json);
            putSerializableList("ContactInternet", contactInternets, json);
            putSerializableList("Mbns", mbns, json);

            putValue("SipUrl", sipUrl, json);
            putValue("SipPort", sipPort, json);
            putValue("PresenceStatus", presenceStatus, json);
            // mbnCreatedTimeString is written under "LastSeen", matching the LAST_SEEN column that
            // the ContentValues constructor reads.
            putValue("LastSeen", mbnCreatedTimeString, json);

            return json;
        } catch (Exception ex) {
            logError(ex);
        }
        // This is reached only after the catch block has logged an exception.
        return null;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setContactInternets(ArrayList<InternetInfo> contactInternets) {
        this.contactInternets = contactInternets;
    }

    /**
     * This sets only the Long. lastActivityTimeString keeps its old value, so
     * getLastActivityTimeString and toJson may disagree with getLastActivity.
     */
    public void setLastActivity(Long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public String getRemark() {
        return remark;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * This sets only the Long. mbnCreatedTimeString and the "LastSeen" JSON value are unchanged.
     */
    public void setMbnCreatedTime(Long mbnCreatedTime) {
        this.mbnCreatedTime = mbnCreatedTime;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public String getCreatedTimeString() {
        return createdTimeString;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setMbnIds(ArrayList<Integer> mbnIds) {
        this.mbnIds = mbnIds;
    }

    public long getCurrentMemberId() {
        return currentMemberId;
    }

    public void setMbns(ArrayList<MbnInfo2> mbns) {
        this.mbns = mbns;
    }

    /**
     * Passes the names in first, last, middle order. How they are arranged is up to
     * ContactInfo.formatDisplayName.
     */
    public String getDisplayName() {
        return ContactInfo.formatDisplayName(firstName, lastName, middleName);
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    /**
     * Uses the same argument order as getDisplayName but goes through ContactInfo.joinNameParts.
     */
    public String getShortName() {
        return ContactInfo.joinNameParts(firstName, lastName, middleName);
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getEmail() {
        return email;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setOrganizationLogo(String organizationLogo) {
        this.organizationLogo = organizationLogo;
    }

    /**
     * Returns the stored list itself, so changes made through the result alter this record.
     */
    public ArrayList<InternetInfo> getContactInternets() {
        return contactInternets;
    }

    public void setOrganizationLogoSquare(String organizationLogoSquare) {
        this.organizationLogoSquare = organizationLogoSquare;
    }

    public Long getLastActivity() {
        return lastActivity;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getLastActivityTimeString() {
        return lastActivityTimeString;
    }

    public void setContactPhones(ArrayList<PhoneInfo> contactPhones) {
        this.contactPhones = contactPhones;
    }

    public String getLastName() {
        return lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Long getMbnCreatedTime() {
        return mbnCreatedTime;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public String getMbnCreatedTimeString() {
        return mbnCreatedTimeString;
    }

    public void setSipPort(int sipPort) {
        this.sipPort = sipPort;
    }

    public void setContactAddresses(ArrayList<MbnInfo> contactAddresses) {
        this.contactAddresses = contactAddresses;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Sets only the Long. createdTimeString is not updated, so toJson keeps emitting the earlier
     * string.
     */
    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setCurrentMemberId(long currentMemberId) {
        this.currentMemberId = currentMemberId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Sets only the Long. lastUpdateTimeString and the "LastUpdate" JSON value are unchanged.
     */
    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setSipUrl(String sipUrl) {
        this.sipUrl = sipUrl;
    }

    public String getLastUpdateTimeString() {
        return lastUpdateTimeString;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ArrayList<Integer> getMbnIds() {
        return mbnIds;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public ArrayList<MbnInfo2> getMbns() {
        return mbns;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getMiddleName() {
        return middleName;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationLogo() {
        return organizationLogo;
    }

    public String getOrganizationLogoSquare() {
        return organizationLogoSquare;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public ArrayList<PhoneInfo> getContactPhones() {
        return contactPhones;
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

    public String getZipCode() {
        return zipCode;
    }

    public ArrayList<MbnInfo> getContactAddresses() {
        return contactAddresses;
    }
}
