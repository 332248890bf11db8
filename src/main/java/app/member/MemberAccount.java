/*
 * Models one member's profile, organisation, contact lists, SIP connection details and presence.
 * It moves this data between three forms: a full-argument constructor fed with already-extracted
 * values, a ContentValues database row, and a JSON object produced by toJson. Four timestamps
 * (created, last activity, last seen, last update) are each kept twice, as the received text and
 * as a Long parsed from it. The String setters keep each pair in step, while the Long setters
 * change only the number. toJson writes the text forms, so the text side is what reaches JSON.
 */
package app.member;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.contacts.model3.InternetInfo;
import app.contacts.model3.MbnInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.PhoneInfo;
import app.data.schema.DatabaseSchema.Members;
import app.database.schema.DatabaseTable.MemberColumn;
import app.log.Logger;
import app.member.model.JsonConvertible;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONObject;

public class MemberAccount implements JsonConvertible {
    /**
     * Primitive fields stay 0 when a constructor leaves them unset; the object and Long fields
     * stay null.
     */
    private String sipProtocol;
    private String sipUrl;
    private int locationId;
    private int sipPort;
    private int timeZone;
    private long organizationId;
    private int memberType;
    private int presenceStatus;
    private long memberId;
    private String globalId;
    private String title;
    private String email;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String organizationName;
    private String organizationLogo;
    private String organizationLogoSquare;
    private String zipCode;
    private String thumbnail;
    private String statusMessage;
    /**
     * Each Long below is derived from the String that follows it by the matching String setter;
     * null means the text was absent, empty or unparseable.
     */
    private Long lastActivity;
    private String lastActivityString;
    private Long lastSeen;
    private String lastSeenString;
    private Long createdTime;
    private String createdTimeString;
    private Long lastUpdate;
    private String lastUpdateString;

    /**
     * The four lists are held by reference: setters, the full constructor and getters store and
     * return the caller's list itself, so a change made on either side is seen on the other.
     */
    private ArrayList<MbnInfo> contactAddresses;
    private ArrayList<PhoneInfo> contactPhones;
    private ArrayList<InternetInfo> contactInternets;
    private ArrayList<MbnInfo2> mbns;

    /**
     * Leaves every field at its default, so the object is filled only through the setters.
     */
    public MemberAccount() {
    }

    public long getMemberId() {
        return memberId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationLogoSquare() {
        return organizationLogoSquare;
    }

    public String getOrganizationLogo() {
        return organizationLogo;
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

    public String getSipProtocol() {
        return sipProtocol;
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

    public int getMemberType() {
        return memberType;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setContactAddresses(ArrayList<MbnInfo> contactAddresses) {
        this.contactAddresses = contactAddresses;
    }

    /**
     * Sets only the number; createdTimeString, which toJson writes as CreatedTime, is not updated.
     */
    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setCreatedTimeString(String createdTimeString) {
        // Null and empty text both clear the pair, for example setCreatedTimeString("") leaves
        // getCreatedTime() and getCreatedTimeString() both null.
        if (TextUtils.isEmpty(createdTimeString)) {
            this.createdTimeString = null;
            this.createdTime = null;
            return;
        }

        // The text is stored before parsing, so when CacheUtils.parseTimestampPadded throws, the
        // string survives while createdTime becomes null, and toJson still writes the original
        // text.
        this.createdTimeString = createdTimeString;

        try {
            this.createdTime = CacheUtils.parseTimestampPadded(createdTimeString);

        } catch (ParseException e) {
            Logger.errorWithException(MemberAccount.class.getSimpleName(), "Error setCreatedTimeString", e);
            this.createdTime = null;
        }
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

    public void setContactInternets(ArrayList<InternetInfo> contactInternets) {
        this.contactInternets = contactInternets;
    }

    /**
     * Number only; LastActivity in JSON comes from lastActivityString.
     */
    public void setLastActivity(Long lastActivity) {
        this.lastActivity = lastActivity;
    }

    /**
     * Same pattern as setCreatedTimeString: empty text clears both, a parse failure keeps the
     * text, nulls the number and is reported through Logger.errorWithException.
     */
    public void setLastActivityString(String lastActivityString) {
        if (TextUtils.isEmpty(lastActivityString)) {
            this.lastActivityString = null;
            this.lastActivity = null;
            return;
        }

        this.lastActivityString = lastActivityString;
        try {
            this.lastActivity = CacheUtils.parseTimestampPadded(lastActivityString);

        } catch (ParseException e) {
            Logger.errorWithException(MemberAccount.class.getSimpleName(), "Error setLastActivityString", e);
            this.lastActivity = null;
        }
    }

    public ArrayList<MbnInfo> getContactAddresses() {
        return contactAddresses;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Number only; the LastSeen JSON key reads lastSeenString.
     */
    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * As with the other timestamp setters, a null argument leaves lastSeenString and lastSeen both
     * null, and toJson then has no text for LastSeen.
     */
    public void setLastSeenString(String lastSeenString) {
        if (TextUtils.isEmpty(lastSeenString)) {
            this.lastSeenString = null;
            this.lastSeen = null;
            return;
        }
        this.lastSeenString = lastSeenString;

        try {
            this.lastSeen = CacheUtils.parseTimestampPadded(lastSeenString);

        } catch (ParseException e) {
            Logger.errorWithException(MemberAccount.class.getSimpleName(), "Error setLastSeenString", e);
            this.lastSeen = null;
        }
    }

    @Override
    @Nullable
    public JSONObject toJson() {

        // Builds a fresh object field by field; the key names form the JSON output, so renaming
        // one changes what consumers of the output see. Any exception from a helper is logged
        // through logError and null is returned, which is why the method is Nullable.
        try {
            JSONObject jsonObject = new JSONObject();

            putValue("MemberId", memberId, jsonObject);
            putValue("GlobalId", globalId, jsonObject);
            // Timestamps go out as their stored text, not as the parsed Long, so a value set only
            // through setCreatedTime, setLastActivity, setLastSeen or setLastUpdate does not
            // appear here.
            putValue("CreatedTime", createdTimeString, jsonObject);
            putValue("MemberType", memberType, jsonObject);

            putString("FirstName", firstName, jsonObject);
            putString("LastName", lastName, jsonObject);
            putValue("OrganizationId", organizationId, jsonObject);
            putString("OrganizationName", organizationName, jsonObject);
            putString("OrganizationLogo", organizationLogo, jsonObject);
            putString("OrganizationLogoSquare", organizationLogoSquare, jsonObject);
            putString("Title", title, jsonObject);
            putString("Email", email, jsonObject);
            // PhoneNumber alone goes through putNullableString; the other text fields use
            // putString.
            putNullableString("PhoneNumber", phoneNumber, jsonObject);
            putString("ZipCode", zipCode, jsonObject);
            putValue("LocationId", locationId, jsonObject);
            putValue("TimeZone", timeZone, jsonObject);
            putString("Thumbnail", thumbnail, jsonObject);
            putValue("LastActivity", lastActivityString, jsonObject);
            putValue("LastUpdate", lastUpdateString, jsonObject);

            // Each contact list is written through putSerializableList under its own key; the Mbns
            // key carries the MbnInfo2 list.
            putSerializableList("ContactAddress", contactAddresses, jsonObject);
            putSerializableList("ContactPhone", contactPhones, jsonObject);
            putSerializableList("ContactInternet", contactInternets, jsonObject);
            putSerializableList("Mbns", mbns, jsonObject);

            putValue("SipUrl", sipUrl, jsonObject);
            putValue("SipPort", sipPort, jsonObject);
            putValue("SipProtocol", sipProtocol, jsonObject);
            putValue("PresenceStatus", presenceStatus, jsonObject);
            putValue("LastSeen", lastSeenString, jsonObject);
            putString("StatusMessage", statusMessage, jsonObject);

            return jsonObject;

        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Number only; LastUpdate in JSON is taken from lastUpdateString.
     */
    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Empty text clears both; otherwise the text is kept and the number is parsed from it,
     * becoming null with a logged error if parsing fails.
     */
    public void setLastUpdateString(String lastUpdateString) {
        if (TextUtils.isEmpty(lastUpdateString)) {
            this.lastUpdateString = null;
            this.lastUpdate = null;
            return;
        }

        this.lastUpdateString = lastUpdateString;
        try {
            this.lastUpdate = CacheUtils.parseTimestampPadded(lastUpdateString);
        } catch (ParseException e) {
            Logger.errorWithException(MemberAccount.class.getSimpleName(), "Error setLastUpdateString", e);
            this.lastUpdate = null;
        }
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setMbns(ArrayList<MbnInfo2> mbns) {
        this.mbns = mbns;
    }

    /**
     * Null when the created text was absent, empty or unparseable, or when the database row held
     * no value.
     */
    public Long getCreatedTime() {
        return createdTime;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }
    public String getCreatedTimeString() {
        return createdTimeString;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationLogoSquare(String organizationLogoSquare) {
        this.organizationLogoSquare = organizationLogoSquare;
    }

    public String getEmail() {
        return email;
    }

    public void setOrganizationLogo(String organizationLogo) {
        this.organizationLogo = organizationLogo;
    }

    public void setContactPhones(ArrayList<PhoneInfo> contactPhones) {
        this.contactPhones = contactPhones;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setSipPort(int sipPort) {
        this.sipPort = sipPort;
    }

    public ArrayList<InternetInfo> getContactInternets() {
        return contactInternets;
    }

    public void setSipProtocol(String sipProtocol) {
        this.sipProtocol = sipProtocol;
    }

    public Long getLastActivity() {
        return lastActivity;
    }

    public void setSipUrl(String sipUrl) {
        this.sipUrl = sipUrl;
    }

    public String getLastActivityString() {
        return lastActivityString;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getLastName() {
        return lastName;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Long getLastSeen() {
        return lastSeen;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public String getLastSeenString() {
        return lastSeenString;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public int getLocationId() {
        return locationId;
    }

    public ArrayList<MbnInfo2> getMbns() {
        return mbns;
    }

    /**
     * Fills every field from already-extracted values. The four timestamp strings go through their
     * setters rather than direct assignment so the matching Long fields are parsed at
     * construction; assigning the strings directly would leave getCreatedTime, getLastActivity,
     * getLastUpdate and getLastSeen null.
     */
    public MemberAccount(long memberId, String createdTimeString, int memberType, String globalId, String firstName, String lastName,
                         long organizationId, String organizationName, String organizationLogo, String organizationLogoSquare,
                         String title, String email, String phoneNumber, String zipCode, int locationId, String thumbnail,
                         ArrayList<MbnInfo> contactAddresses, ArrayList<PhoneInfo> contactPhones,
                         ArrayList<InternetInfo> contactInternets, ArrayList<MbnInfo2> mbns,
                         String lastActivityString, String lastUpdateString,
                         String sipProtocol, String sipUrl, int sipPort, int presenceStatus,
                         String lastSeenString, String statusMessage, int timeZone) {
        this.memberId = memberId;
        setCreatedTimeString(createdTimeString);
        this.memberType = memberType;
        this.globalId = globalId;
        this.firstName = firstName;
        this.lastName = lastName;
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
        setLastActivityString(lastActivityString);
        setLastUpdateString(lastUpdateString);

        // The lists are stored as given, not copied, and null is accepted.
        this.contactAddresses = contactAddresses;
        this.contactPhones = contactPhones;
        this.contactInternets = contactInternets;
        this.mbns = mbns;
        this.sipProtocol = sipProtocol;
        this.sipUrl = sipUrl;
        this.sipPort = sipPort;
        this.presenceStatus = presenceStatus;
        setLastSeenString(lastSeenString);
        this.statusMessage = statusMessage;
        this.timeZone = timeZone;
    }

    /**
     * Rebuilds an account from a database row. getAsLong and getAsInteger return null for a
     * missing key, and unboxing that into memberId, memberType, sipPort or presenceStatus throws
     * NullPointerException, so those four columns must be present; createdTime and lastSeen are
     * Long fields and may stay null.
     */
    public MemberAccount(ContentValues contentValues) {
        memberId = contentValues.getAsLong(MemberColumn.MEMBER_ID.name());
        // Timestamps arrive already numeric, so createdTimeString and lastSeenString stay null
        // here, and toJson has no text for CreatedTime or LastSeen from a row-built object.
        createdTime = contentValues.getAsLong(MemberColumn.CREATED_TIME.name());
        memberType = contentValues.getAsInteger(MemberColumn.MEMBER_TYPE.name());
        globalId = contentValues.getAsString(MemberColumn.GLOBAL_ID.name());
        firstName = contentValues.getAsString(MemberColumn.FIRST_NAME.name());
        lastName = contentValues.getAsString(MemberColumn.LAST_NAME.name());
        email = contentValues.getAsString(MemberColumn.EMAIL.name());
        sipProtocol = contentValues.getAsString(MemberColumn.SIP_PROTOCOL.name());
        sipUrl = contentValues.getAsString(MemberColumn.SIP_URL.name());
        sipPort = contentValues.getAsInteger(MemberColumn.SIP_PORT.name());
        presenceStatus = contentValues.getAsInteger(MemberColumn.PRESENCE_STATUS.name());
        lastSeen = contentValues.getAsLong(MemberColumn.LAST_SEEN.name());
        statusMessage = contentValues.getAsString(MemberColumn.STATUS_MESSAGE.name());

        // The organisation columns are read with Members keys while the rest use MemberColumn
        // keys; phone number, title, zip code, thumbnail, location, time zone, last activity, last
        // update and the contact lists are not read and keep their defaults.
        organizationName = contentValues.getAsString(Members.ORGANIZATION.name());
        organizationLogo = contentValues.getAsString(Members.ORGANIZATION_LOGO_URL.name());
        organizationLogoSquare = contentValues.getAsString(Members.ORGANIZATION_LOGO_SQUARE.name());
    }
}
