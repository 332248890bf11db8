/*
 * Gathers the editable fields of a standard contact profile and sends them as a nested Profile
 * object inside the base request JSON. buildProfileJson writes the ID and IsHidden every time, and
 * each other field only when it holds a value, so unset fields are left out of the update.
 * toContact maps the same input onto a ContactInfo marked as a standard, primary contact with
 * member ID -1. Setting lastUpdateTime also rewrites the lastUpdate string, which is the value the
 * JSON carries.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.contacts.model3.ContactInfo;
import app.log.Logger;
import app.cache.util.CacheUtils;

/**
 * Request to update a Standard Contact profile with the provided values.
 */
public class UpdateStandardContactProfileRequest extends BaseRequest {

  private static final String TAG = UpdateStandardContactProfileRequest.class.getSimpleName();

  private long standardContactId;
  private String firstName;
  private String middleName;
  private String lastName;
  private String displayName;
  private String company;
  private String thumbnail;

  // Specific to address section
  private String zipCode;

  // Specific to phone section
  private String phoneNumber;
  /**
   * An int that starts at 0, not -1, so a request whose phone type is never set still sends
   * PhoneType 0.
   */
  private int phoneType;

  // Specific to email section
  private String email;

  /**
   * Starts true and is always written, so an update that never calls setHidden(false) sends
   * IsHidden true.
   */
  private boolean isHidden = true;

  /**
   * lastUpdate is the string sent as LastUpdate; lastUpdateTime is only kept and compared.
   * setLastUpdateTime sets both together.
   */
  private String lastUpdate;
  private long lastUpdateTime;

  public UpdateStandardContactProfileRequest() {}

  /**
   * Build the JSON object of profile values.
   *
   * @param mask true to mask sensitive values for a log, false to send them as they are.
   * @return the JSON object representing the profile values.
   */
  private JSONObject buildProfileJson(boolean mask) {

    // Built as a separate object so toJson can nest it under Profile.
    JSONObject obj = new JSONObject();
    try {
      obj.put("Id", standardContactId);

      // Each text value goes through putString with the mask flag, letting a logged copy hide
      // personal data while the sent copy keeps it.
      if (firstName != null) {
        putString("FirstName", firstName, obj, mask);
      }

      if (middleName != null) {
        putString("MiddleName", middleName, obj, mask);
      }

      if (lastName != null) {
        putString("LastName", lastName, obj, mask);
      }

      if (displayName != null) {
        putString("DisplayName", displayName, obj, mask);
      }

      if (company != null) {
        putString("Company", company, obj, mask);
      }

      if (thumbnail != null) {
        putString("Thumbnail", thumbnail, obj, mask);
      }

      if (zipCode != null) {
        putString("ZipCode", zipCode, obj, mask);
      }
      if (phoneNumber != null) {
        // The phone number alone goes through putStringOrEmpty rather than putString, so its
        // handling follows that helper's rules.
        putStringOrEmpty("PhoneNumber", phoneNumber, obj, mask);
      }
      // Only -1 omits the key: after setPhoneType(-1) no PhoneType is written, while a type of 2
      // goes out as PhoneType 2.
      if (phoneType != -1) {
        obj.put("PhoneType", phoneType);
      }
      if (email != null) {
        putString("Email", email, obj, mask);
      }

      if (lastUpdate != null) {
        // Written with a plain put rather than putString, so the mask flag does not apply to it.
        obj.put("LastUpdate", lastUpdate);
      }

      obj.put("IsHidden", isHidden);

    }
    catch (Exception ex) {
      Logger.logDebug(TAG, LogSection.Network, ex.toString());
      // On failure the whole profile becomes null rather than a partial object.
      return null;
    }

    return obj;
  }

  public String getLastUpdate() {
    return lastUpdate;
  }

  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public String getMiddleName() {
    return middleName;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public int getPhoneType() {
    return phoneType;
  }

  public long getStandardContactId() {
    return standardContactId;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public String getZipCode() {
    return zipCode;
  }

  public boolean isHidden() {
    return isHidden;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setHidden(boolean hidden) {
    isHidden = hidden;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setLastUpdate(String lastUpdate) {
    this.lastUpdate = lastUpdate;
  }

  public void setLastUpdateTime(long lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
    // Keeps the two timestamp fields in step: the millisecond value is formatted by
    // CacheUtils.formatGmtIsoMillisValue into the lastUpdate string that buildProfileJson sends.
    this.lastUpdate = CacheUtils.formatGmtIsoMillisValue(lastUpdateTime);
  }

  public void setMiddleName(String middleName) {
    this.middleName = middleName;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public void setPhoneType(int phoneType) {
    this.phoneType = phoneType;
  }

  public void setStandardContactId(long standardContactId) {
    this.standardContactId = standardContactId;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  /**
   * Transforms the user input to the equivalent Contact object.
   *
   * @return the Contact object.
   */
  public ContactInfo toContact() {

    // Only first name, last name, phone number and email are carried over, and only when set.
    // Middle name, display name, company, thumbnail and zip code are not copied.
    ContactInfo contact = new ContactInfo();

    if (firstName != null) {
      contact.setFirstName(firstName);
    }
    if (lastName != null) {
      contact.setLastName(lastName);
    }
    if (phoneNumber != null) {
      contact.setPhoneNumber(phoneNumber);
    }
    // Phone type is copied unconditionally, so a request whose phone type was never set passes 0.
    contact.setPhoneType(phoneType);

    if (email != null) {
      contact.setEmail(email);
    }

    contact.setGroupId(memberId);
    // -1 is the member ID that setParticipants in the conversation request also treats as a
    // standard contact.
    contact.setMemberId(-1L);
    contact.setType(ContactInfo.Visibility.Standard.ordinal());
    contact.setHidden(isHidden);
    contact.setPrimary(true);

    return contact;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    UpdateStandardContactProfileRequest that = (UpdateStandardContactProfileRequest) o;
    return standardContactId == that.standardContactId
        && phoneType == that.phoneType
        && isHidden == that.isHidden
        && lastUpdateTime == that.lastUpdateTime
        && Objects.equals(firstName, that.firstName)
        && Objects.equals(middleName, that.middleName)
        && Objects.equals(lastName, that.lastName)
        && Objects.equals(displayName, that.displayName)
        && Objects.equals(company, that.company)
        && Objects.equals(thumbnail, that.thumbnail)
        && Objects.equals(zipCode, that.zipCode)
        && Objects.equals(phoneNumber, that.phoneNumber)
        && Objects.equals(email, that.email)
        && Objects.equals(lastUpdate, that.lastUpdate);
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        super.hashCode(),
        standardContactId,
        firstName,
        middleName,
        lastName,
        displayName,
        company,
        thumbnail,
        zipCode,
        phoneNumber,
        phoneType,
        email,
        isHidden,
        lastUpdate,
        lastUpdateTime);
  }

  @Override
  public void setAction(String actionPrefix) {
    action = actionPrefix + "UpdateStandardContactProfile";
  }

  /**
   * Create the JSON object to send to the Standard Contact update profile request.
   *
   * @param mask true to mask sensitive values for a log, false to send them as they are.
   * @return the JSON object to send.
   */
  @Override
  @Nullable
  public JSONObject toJson(boolean mask) {

    // The base fields are built before the try, so only nesting the profile is covered by the
    // catch.
    JSONObject obj = super.toJson(mask);

    try {
      obj.put("Profile", buildProfileJson(mask));
    }
    catch (Exception ex) {
      Logger.logDebug(TAG, LogSection.Network, ex.toString());
      return null;
    }

    return obj;
  }

  // Accessors

  public String getCompany() {
    return company;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getEmail() {
    return email;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }
}
