/*
 * Holds one contact as a mutable bean and turns it into a JSON object for the JsonConvertible
 * contract. Static helpers build display strings from name parts, and getFullName and getSortName
 * apply two of them to the stored first and last name. Two timestamps are each kept as text plus a
 * parsed Long, and the string setters are what keep each pair in step. The four child lists
 * (contactAddresses, phones, internetContacts, mbns) are stored as passed in and serialized by
 * toJson after the scalar fields. equals and hashCode both cover every field.
 */
package app.contacts.model3;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.log.Logger;
import app.member.model.JsonConvertible;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class ContactInfo implements JsonConvertible {
    private long id;
    /**
     * Parsed form of createdTimeString. setCreatedTimeString keeps both in step, while
     * setCreatedTime changes only this one.
     */
    private Long createdTime;
    private String createdTimeString;
    private long groupId;
    private long memberId;
    private String globalId;
    private String firstName;
    private String lastName;
    private String middleName;
    private String company;
    private String title;
    private String email;
    private String phoneNumber;
    private int phoneType;
    private int source;
    private String normalizedPhone;
    private int locationId;
    private int timeZone;
    private String thumbnail;
    private ArrayList<MbnInfo> contactAddresses;
    private ArrayList<PhoneInfo> phones;
    private ArrayList<InternetInfo> internetContacts;
    private ArrayList<MbnInfo2> mbns;
    private int presenceStatus;
    /**
     * Parsed form of lastSeen, filled by setLastSeen. It is null when lastSeen is empty or cannot
     * be parsed.
     */
    private Long lastSeenTime;
    private String lastSeen;
    private String nickname;
    private boolean primary;
    private long version;
    private int type;
    private boolean hidden;
    private boolean deleted;
    private String deletedTime;
    private String lastUpdate;

    /**
     * Joins with one space and skips an empty side: ("a", "b") gives "a b", and ("", "b") gives
     * "b". When firstName is empty, lastName is returned as is, even if null.
     */
    public static String joinWords(String firstName, String lastName) {
        String name = firstName;
        if (TextUtils.isEmpty(name))
            return lastName;
        else if (!TextUtils.isEmpty(lastName))
            return name + " " + lastName;
        return name;
    }

    /**
     * middleName goes between firstName and lastName: ("a", "c", "b") gives "a b c". An empty
     * firstName returns lastName alone and drops middleName.
     */
    public static String joinNameParts(String firstName, String lastName, String middleName) {
        String name = firstName;
        if (TextUtils.isEmpty(name))
            return lastName;
        else if (!TextUtils.isEmpty(lastName)) {
            if (!TextUtils.isEmpty(middleName))
                return name + " " + middleName + " " + lastName;
            return name + " " + lastName;
        } else if (!TextUtils.isEmpty(middleName))
            return name + " " + middleName;
        // Both lastName and middleName are empty here, so firstName is returned unchanged.
        return name;
    }

    /**
     * Puts lastName first with a space and no comma: ("Ann", "Lee") gives "Lee Ann". An empty
     * lastName returns firstName, and an empty firstName returns lastName.
     */
    public static String joinNames(String firstName, String lastName) {
        return prependName(firstName, lastName, false);
    }

    /**
     * Builds "last, first suffix": ("Ann", "Lee", "Jr") gives "Lee, Ann Jr", and ("Ann", "Lee",
     * "") gives "Lee, Ann". With an empty lastName the result is firstName, followed by the suffix
     * when there is one. With an empty firstName it is lastName alone, and the suffix is dropped.
     */
    public static String formatDisplayName(String firstName, String lastName, String suffix) {
        String name = firstName;

        if (TextUtils.isEmpty(lastName)) {
            if (!TextUtils.isEmpty(suffix))
                return name + " " + suffix;
        } else if (!TextUtils.isEmpty(name)) {
            name = lastName + ", " + name;

            if (!TextUtils.isEmpty(suffix))
                return name + " " + suffix;
        } else
            return lastName;

        return name;
    }

    /**
     * Puts prefix in front of name, joined by ", " when apposition is true and by one space
     * otherwise: ("Ann", "Lee", true) gives "Lee, Ann". An empty prefix returns name untouched,
     * even when it is null or empty, and an empty name returns prefix alone.
     */
    public static String prependName(String name, String prefix, boolean apposition) {
        if (!TextUtils.isEmpty(prefix)) {
            if (!TextUtils.isEmpty(name))
                name = apposition ? prefix + ", " + name : prefix + " " + name;
            else
                return prefix;
        }
        return name;
    }

    public String getGlobalId() {
        return globalId;
    }

    /**
     * Also overwrites normalizedPhone with the raw number, so any value set earlier through
     * setNormalizedPhone is lost. Call setNormalizedPhone afterwards to keep a different one.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.normalizedPhone = phoneNumber;
    }

    public long getVersion() {
        return version;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public long getId() {
        return id;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public String getNormalizedPhone() {
        return normalizedPhone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public ArrayList<InternetInfo> getInternetContacts() {
        return internetContacts;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLastName() {
        return lastName;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public Long getLastSeenTime() {
        return lastSeenTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getLocationId() {
        return locationId;
    }

    public ArrayList<MbnInfo2> getMbns() {
        return mbns;
    }

    public long getMemberId() {
        return memberId;
    }

    public int getSource() {
        return source;
    }

    public String getMiddleName() {
        return middleName;
    }

    public ArrayList<PhoneInfo> getPhones() {
        return phones;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public String getNickname() {
        return nickname;
    }

    @Nullable
    public String getThumbnail() {
        return thumbnail;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setContactAddresses(ArrayList<MbnInfo> contactAddresses) {
        this.contactAddresses = contactAddresses;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Changes only the Long. createdTimeString, which is the form toJson writes, keeps its old
     * value.
     */
    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        // If any put call throws, the error is logged and null is returned instead of a partly
        // filled object. CreatedTime is written from createdTimeString, and groupId, source,
        // normalizedPhone, nickname, primary, version, createdTime and lastSeenTime are not
        // written at all.
        JSONObject jsonObject = new JSONObject();
        try {
            putValue("Id", id, jsonObject);
            putValue("CreatedTime", createdTimeString, jsonObject);
            putValue("GlobalId", globalId, jsonObject);
            putValue("Type", type, jsonObject);
            putValue("MemberId", memberId, jsonObject);
            putString("FirstName", firstName, jsonObject);
            putString("MiddleName", middleName, jsonObject);
            putString("LastName", lastName, jsonObject);
            putString("Company", company, jsonObject);
            putString("Title", title, jsonObject);
            putValue("TimeZone", timeZone, jsonObject);
            putValue("LocationId", locationId, jsonObject);
            putString("Thumbnail", thumbnail, jsonObject);
            putString("Email", email, jsonObject);
            putNullableString("PhoneNumber", phoneNumber, jsonObject);
            putValue("PhoneType", phoneType, jsonObject);
            putValue("IsDeleted", deleted, jsonObject);
            putValue("IsHidden", hidden, jsonObject);
            putValue("DeletedTime", deletedTime, jsonObject);
            putValue("LastUpdate", lastUpdate, jsonObject);
            putValue("PresenceStatus", presenceStatus, jsonObject);
            putValue("LastSeen", lastSeen, jsonObject);
            // The four child lists go last, under keys that differ from the field names:
            // contactAddresses becomes ContactAddress, phones ContactPhone and internetContacts
            // ContactInternet.
            putSerializableList("ContactAddress", contactAddresses, jsonObject);
            putSerializableList("ContactPhone", phones, jsonObject);
            putSerializableList("ContactInternet", internetContacts, jsonObject);
            putSerializableList("Mbns", mbns, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            logError(e);
        }

        return null;
    }

    /**
     * Keeps the text and the parsed time together. Null or empty clears both, and a parsable
     * string sets both. A string that fails to parse is still kept as text, while createdTime
     * becomes null after the error is logged.
     */
    public void setCreatedTimeString(String createdTimeString) {
        if (TextUtils.isEmpty(createdTimeString)) {
            this.createdTimeString = null;
            createdTime = null;
        } else {
            this.createdTimeString = createdTimeString;

            try {
                createdTime = CacheUtils.parseTimestampAuto(createdTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("ContactInfo", "Error setCreatedTimeString", e);
                createdTime = null;
            }
        }
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This is an exact class check, so an instance of a subclass is never equal to a
        // ContactInfo, even with the same field values.
        if (o == null || o.getClass() != ContactInfo.class) return false;
        ContactInfo that = (ContactInfo) o;
        // Compares all 34 fields. The list fields use ArrayList.equals, which compares elements in
        // order with their own equals. MbnInfo and InternetInfo do not override equals, so those
        // lists match only when they hold the same instances.
        return this.id == that.id && this.groupId == that.groupId && this.memberId == that.memberId && this.phoneType == that.phoneType && this.source == that.source && this.locationId == that.locationId && this.timeZone == that.timeZone && this.presenceStatus == that.presenceStatus && this.primary == that.primary && this.version == that.version && this.type == that.type && this.hidden == that.hidden && this.deleted == that.deleted && Objects.equals(this.createdTime, that.createdTime) && Objects.equals(this.createdTimeString, that.createdTimeString) && Objects.equals(this.globalId, that.globalId) && Objects.equals(this.firstName, that.firstName) && Objects.equals(this.lastName, that.lastName) && Objects.equals(this.middleName, that.middleName) && Objects.equals(this.company, that.company) && Objects.equals(this.title, that.title) && Objects.equals(this.email, that.email) && Objects.equals(this.phoneNumber, that.phoneNumber) && Objects.equals(this.normalizedPhone, that.normalizedPhone) && Objects.equals(this.thumbnail, that.thumbnail) && Objects.equals(this.contactAddresses, that.contactAddresses) && Objects.equals(this.phones, that.phones) && Objects.equals(this.internetContacts, that.internetContacts) && Objects.equals(this.mbns, that.mbns) && Objects.equals(this.lastSeenTime, that.lastSeenTime) && Objects.equals(this.lastSeen, that.lastSeen) && Objects.equals(this.nickname, that.nickname) && Objects.equals(this.deletedTime, that.deletedTime) && Objects.equals(this.lastUpdate, that.lastUpdate);
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeletedTime(String deletedTime) {
        this.deletedTime = deletedTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int hashCode() {
        // Hashes the same 34 fields that equals compares, which keeps the two consistent. Every
        // field has a setter, so changing one after the object is placed in a hash-based
        // collection changes its hash there.
        return Objects.hash(this.id, this.createdTime, this.createdTimeString, this.groupId, this.memberId, this.globalId, this.firstName, this.lastName, this.middleName, this.company, this.title, this.email, this.phoneNumber, this.phoneType, this.source, this.normalizedPhone, this.locationId, this.timeZone, this.thumbnail, this.contactAddresses, this.phones, this.internetContacts, this.mbns, this.presenceStatus, this.lastSeenTime, this.lastSeen, this.nickname, this.primary, this.version, this.type, this.hidden, this.deleted, this.deletedTime, this.lastUpdate);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNormalizedPhone(String normalizedPhone) {
        this.normalizedPhone = normalizedPhone;
    }

    public void setInternetContacts(ArrayList<InternetInfo> internetContacts) {
        this.internetContacts = internetContacts;
    }

    public ArrayList<MbnInfo> getContactAddresses() {
        return contactAddresses;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Does not touch lastSeen, the string form that toJson writes.
     */
    public void setLastSeenTime(Long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public int getType() {
        return type;
    }

    /**
     * Follows the same rules as setCreatedTimeString, applied to the lastSeen and lastSeenTime
     * pair.
     */
    public void setLastSeen(String lastSeen) {
        if (TextUtils.isEmpty(lastSeen)) {
            this.lastSeen = null;
            this.lastSeenTime = null;
        } else {
            this.lastSeen = lastSeen;
            try {
                this.lastSeenTime = CacheUtils.parseTimestampAuto(lastSeen);
            } catch (ParseException e) {
                Logger.errorWithException(TAG, "Error setLastSeenString", e);
                this.lastSeenTime = null;
            }
        }
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getCreatedTimeString() {
        return createdTimeString;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setMbns(ArrayList<MbnInfo2> mbns) {
        this.mbns = mbns;
    }

    public String getDeletedTime() {
        return deletedTime;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    /**
     * First name, then last name, separated by a space: ("Ann", "Lee") gives "Ann Lee".
     */
    public String getFullName() {
        return joinWords(getFirstName(), getLastName());
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Last name first with a comma: ("Ann", "Lee") gives "Lee, Ann". If either part is empty, the
     * other is returned alone.
     */
    public String getSortName() {
        return prependName(getFirstName(), getLastName(), true);
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getEmail() {
        return email;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setPhones(ArrayList<PhoneInfo> phones) {
        this.phones = phones;
    }

    /**
     * Leaves every field at its default, so the four lists stay null until their setters run.
     */
    public ContactInfo() {

    }

    public enum Visibility {
        Secure,
        Standard
    }

    private final static String TAG = "b";
}
