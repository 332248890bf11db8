package app.member.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONObject;

import app.chat.request.GetStandardContactProfileRequest;
import app.contacts.model2.ContactKind;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.InternetInfo;
import app.contacts.model3.MbnInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.PhoneInfo;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

/**
 * The type User profile.
 */
public class UserProfile extends BaseResponse implements JsonConvertible {
    private String displayName;
    private String email;
    private String firstName;
    private ArrayList<InternetInfo> internets;
    private boolean hidden = true;
    private String lastName;
    private ArrayList<MbnInfo2> extras;
    private int type;
    private String company;
    private String middleName;
    private String phoneNumber;
    private int phoneType;
    private ArrayList<MbnInfo> addresses;
    private ArrayList<PhoneInfo> phones;
    private long userId;
    private String thumbnail;
    private String zipCode;
    private long updateTime;
    private GetStandardContactProfileRequest photo;

    /**
     * Writes the profile fields under the server's key names and returns null if any put throws.
     * extras, type, updateTime and photo are never written.
     */
    private JSONObject buildProfileJson() {
        JSONObject profile = new JSONObject();
        try {
            putValue("Id", userId, profile);
            putString("FirstName", firstName, profile);
            putString("MiddleName", middleName, profile);
            putString("LastName", lastName, profile);
            putString("DisplayName", displayName, profile);
            putString("Company", company, profile);
            putString("Thumbnail", thumbnail, profile);
            putString("ZipCode", zipCode, profile);
            // Only PhoneNumber goes through putNullableString; every other string field uses
            // putString.
            putNullableString("PhoneNumber", phoneNumber, profile);
            putValue("PhoneType", phoneType, profile);
            putString("Email", email, profile);
            putValue("IsHidden", hidden, profile);
            putSerializableList("ContactAddress", addresses, profile);
            putSerializableList("ContactPhone", phones, profile);
            putSerializableList("ContactInternet", internets, profile);
            return profile;
        } catch (Exception exception) {
            logError(exception);
        }
        // Reached only after an exception has been logged, so callers get null rather than a
        // partly filled object.
        return null;
    }

    /**
     * Gets company.
     *
     * @return the company
     */
    public String getCompany() {
        return company;
    }

    /**
     * To contact with id contact info.
     *
     * @return the contact info
     */
    public ContactInfo toContactWithId() {
        // toContact already sets the id to userId, so this returns the same contact.
        ContactInfo info = toContact();
        info.setId(userId);
        return info;
    }

    /**
     * Gets photo.
     *
     * @return the photo
     */
    public GetStandardContactProfileRequest getPhoto() {
        return photo;
    }

    /**
     * Gets update time.
     *
     * @return the update time
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Gets display name.
     *
     * @return the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets email.
     *
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Gets first name.
     *
     * @return the first name
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Gets internets.
     *
     * @return the internets
     */
    public ArrayList<InternetInfo> getInternets() {
        return internets;
    }

    /**
     * Gets last name.
     *
     * @return the last name
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Gets extras.
     *
     * @return the extras
     */
    public ArrayList<MbnInfo2> getExtras() {
        return extras;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Gets middle name.
     *
     * @return the middle name
     */
    public String getMiddleName() {
        return middleName;
    }

    /**
     * Gets phones.
     *
     * @return the phones
     */
    public ArrayList<PhoneInfo> getPhones() {
        return phones;
    }

    /**
     * Gets phone number.
     *
     * @return the phone number
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Gets phone type.
     *
     * @return the phone type
     */
    public int getPhoneType() {
        return phoneType;
    }

    /**
     * Gets user id.
     *
     * @return the user id
     */
    public long getUserId() {
        return userId;
    }

    /**
     * Gets thumbnail.
     *
     * @return the thumbnail
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Gets zip code.
     *
     * @return the zip code
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * Is hidden boolean.
     *
     * @return the boolean
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Sets addresses.
     *
     * @param addresses the addresses
     */
    public void setAddresses(ArrayList<MbnInfo> addresses) {
        this.addresses = addresses;
    }

    /**
     * Sets company.
     *
     * @param company the company
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Sets photo.
     *
     * @param photo the photo
     */
    public void setPhoto(GetStandardContactProfileRequest photo) {
        this.photo = photo;
    }

    /**
     * Sets update time.
     *
     * @param updateTime the update time
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Sets display name.
     *
     * @param displayName the display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Sets email.
     *
     * @param email the email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sets first name.
     *
     * @param firstName the first name
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Sets internets.
     *
     * @param internets the internets
     */
    public void setInternets(ArrayList<InternetInfo> internets) {
        this.internets = internets;
    }

    /**
     * Sets hidden.
     *
     * @param hidden the hidden
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Base response fields come first and the profile is nested under "Profile". If
            // buildProfileJson returns null, org.json puts no Profile entry at all.
            JSONObject root = super.toJson();
            root.put("Profile", buildProfileJson());
            return root;
        } catch (Exception exception) {
            logError(exception);
        }
        // Null here means the base fields failed too, so callers must check the result.
        return null;
    }

    /**
     * Sets last name.
     *
     * @param lastName the last name
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Sets extras.
     *
     * @param extras the extras
     */
    public void setExtras(ArrayList<MbnInfo2> extras) {
        this.extras = extras;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets middle name.
     *
     * @param middleName the middle name
     */
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Sets phones.
     *
     * @param phones the phones
     */
    public void setPhones(ArrayList<PhoneInfo> phones) {
        this.phones = phones;
    }

    /**
     * Sets phone number.
     *
     * @param phoneNumber the phone number
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets phone type.
     *
     * @param phoneType the phone type
     */
    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Sets user id.
     *
     * @param userId the user id
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Sets thumbnail.
     *
     * @param thumbnail the thumbnail
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Sets zip code.
     *
     * @param zipCode the zip code
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * To contact contact info.
     *
     * @return the contact info
     */
    public ContactInfo toContact() {
        // Null strings are skipped, so ContactInfo keeps its own defaults for them. The lists are
        // passed straight through, and a null list stays null.
        ContactInfo info = new ContactInfo();
        if (firstName != null) {
            info.setFirstName(firstName);
        }
        if (lastName != null) {
            info.setLastName(lastName);
        }
        if (middleName != null) {
            info.setMiddleName(middleName);
        }
        if (company != null) {
            info.setCompany(company);
        }
        if (phoneNumber != null) {
            info.setPhoneNumber(phoneNumber);
        }
        // Copied even when zero, unlike the string fields.
        info.setPhoneType(phoneType);
        if (email != null) {
            info.setEmail(email);
        }
        if (thumbnail != null) {
            info.setThumbnail(thumbnail);
        }
        info.setId(userId);
        info.setContactAddresses(addresses);
        info.setPhones(phones);
        info.setInternetContacts(internets);
        info.setMbns(extras);
        // updateTime is stored as the contact's group id.
        info.setGroupId(updateTime);
        // member id and presence status are always -1 for contacts built from a profile.
        info.setMemberId(-1L);
        info.setPresenceStatus(-1);
        // Always the Standard visibility ordinal, whatever this.type holds. Reordering Visibility
        // changes the stored value.
        info.setType(ContactInfo.Visibility.Standard.ordinal());
        info.setHidden(hidden);
        // Every converted profile is marked primary.
        info.setPrimary(true);
        return info;
    }

    /**
     * Gets addresses.
     *
     * @return the addresses
     */
    public ArrayList<MbnInfo> getAddresses() {
        return addresses;
    }

    /**
     * Leaves every string and list null and hidden true, its field default.
     */
    public UserProfile() {
        super();
    }

    /**
     * Instantiates a new User profile.
     *
     * @param userId      the user id
     * @param firstName   the first name
     * @param middleName  the middle name
     * @param lastName    the last name
     * @param displayName the display name
     * @param phoneNumber the phone number
     * @param phoneType   the phone type
     * @param email       the email
     * @param company     the company
     * @param hidden      the hidden
     * @param thumbnail   the thumbnail
     * @param addresses   the addresses
     * @param phones      the phones
     * @param internets   the internets
     * @param extras      the extras
     */
    public UserProfile(long userId, String firstName, String middleName, String lastName, String displayName, String phoneNumber, int phoneType, String email, String company, boolean hidden, String thumbnail, ArrayList<MbnInfo> addresses, ArrayList<PhoneInfo> phones, ArrayList<InternetInfo> internets, ArrayList<MbnInfo2> extras) {
        // Only first name, last name, phone number and email are trimmed. Middle name, display
        // name, company and thumbnail keep their whitespace.
        String fixedFirstName = (firstName != null) ? firstName.trim() : null;
        String fixedLastName = ((lastName != null) ? lastName.trim() : null);
        String fixedPhoneNumber = ((phoneNumber != null) ? phoneNumber.trim() : null);
        String fixedEmail = ((email != null) ? email.trim() : null);

        // TextUtils.isEmpty is true for null and "". A value that is blank after trimming leaves
        // its field null.
        if (!TextUtils.isEmpty(fixedFirstName))
            setFirstName(fixedFirstName);
        if (!TextUtils.isEmpty(middleName))
            setMiddleName(middleName);
        if (!TextUtils.isEmpty(fixedLastName))
            setLastName(fixedLastName);
        if (!TextUtils.isEmpty(displayName))
            setDisplayName(displayName);
        // Trimmed first, then stripped of phone formatting characters.
        if (!TextUtils.isEmpty(fixedPhoneNumber))
            setPhoneNumber(TextFormatUtils.stripPhoneChars(fixedPhoneNumber));
        setPhoneType(phoneType);
        // Type is always the Phone ordinal, so it depends on ContactKind's declaration order.
        setType(ContactKind.Phone.ordinal());
        if (!TextUtils.isEmpty(fixedEmail))
            setEmail(fixedEmail);
        if (!TextUtils.isEmpty(company))
            setCompany(company);
        if (!TextUtils.isEmpty(thumbnail))
            setThumbnail(thumbnail);
        // Set unconditionally. Null lists are stored as null.
        setUserId(userId);
        setHidden(hidden);
        setAddresses(addresses);
        setPhones(phones);
        setInternets(internets);
        setExtras(extras);
    }
}
