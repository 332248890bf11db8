/*
 * Builds the payload for adding standard contacts. Contacts come in through addContactsFromDevice,
 * addContactsFromRequest, addContact or the field constructor, and each is wrapped in the inner
 * StandardContact, whose setters trim values, turn empty ones into null and cap their length.
 * Device imports move any contact whose phone number is already listed into duplicateContacts.
 * They also count how many numbers VoiceCallUtils.normalizeNumber changed. toJson takes the base
 * request object and attaches a StandardContacts array built from each contact's own toJson,
 * passing the mask flag through. StandardContact is an inner class, so each one reads the
 * enclosing request's memberId when it is converted to ContactInfo.
 */
package app.chat.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactKind;
import app.contacts.model2.LogSection;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.ContactRecord;
import app.data.manager.ContactManager;
import app.core.base.feature.data.manager.SyncManager;
import app.log.Logger;
import app.vcard2.ParsedVCard;

import com.dravenex.secureline.ui.view.dravenex.util.ContactUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSyncRequest extends BaseRequest {

    /**
     * Marks a phone type as unset. toJson omits PhoneType when it holds this value, and device
     * imports use it for entries that have a single number.
     */
    public static final int NOT_SET = -1;
    /**
     * Limit in characters that the StandardContact name setters apply after trimming; for example,
     * a 40-character first name is stored as its first 34 characters.
     */
    public static final int NAME_MAX_LENGTH = 34;
    /**
     * The company setter and the plain email setter cut longer values to 64 characters, but
     * setValidatedEmail applies no cap.
     */
    public static final int COMPANY_MAX_LENGTH = 64;
    public static final int EMAIL_MAX_LENGTH = 64;
    private static final String TAG = ContactSyncRequest.class.getSimpleName();

    /**
     * Delegates to isAllowedName, so both methods always give the same answer.
     */
    public static boolean isValidContactName(@NonNull String name) {
        return isAllowedName(name);
    }

    /**
     * Trims the name, then requires the whole of it to consist of word characters and a small set
     * of punctuation such as apostrophes, plus signs and ampersands. For example, "O'Brien" passes
     * and "ann@home" fails on the @. Because the class is repeated with *, an empty or all-space
     * name passes. A null name throws, because trim is called without a check.
     */
    public static boolean isAllowedName(@NonNull String name) {
        name = name.trim();
        return Pattern.compile("^[ \\w'0-9-\\\\.+&\"]*$").matcher(name).matches();
    }

    /**
     * Result of addContactsFromDevice. prefix is the text found in front of the first number that
     * normalization changed, or null if none was found, and prefixCount counts every changed
     * number.
     */
    public static class ContactSyncResult implements Serializable {
        public String prefix = null;
        public int prefixCount = 0;
    }

    /**
     * Non-static inner class, so each instance belongs to the ContactSyncRequest that created it.
     * Equality and hashing use only the phone number, which is what lets contacts.contains detect
     * duplicates during a device import.
     */
    public class StandardContact implements Serializable {
        private String displayName;
        private String firstName;
        private String middleName;
        private String lastName;
        private String company;
        private String thumbnail;
        private String zipCode;
        private String phoneNumber;
        private int phoneType;
        private String email;
        /**
         * Defaults to true for the no-argument constructor; every add path in this class sets it
         * explicitly.
         */
        private boolean hidden = true;

        public StandardContact() {
        }

        /**
         * Routes each value through its setter so that trimming, truncation and phone stripping
         * apply. displayName is not among the parameters and stays null.
         */
        public StandardContact(String firstName, String middleName, String lastName, String company, String thumbnail, String zipCode, String phoneNumber, int phoneType, String email, boolean hidden) {
            this.setFirstName(firstName);
            this.setMiddleName(middleName);
            this.setLastName(lastName);
            this.setCompany(company);
            this.setThumbnail(thumbnail);
            this.setZipCode(zipCode);
            this.setPhoneNumber(phoneNumber);
            this.setPhoneType(phoneType);
            this.setEmail(email);
            this.setHidden(hidden);
        }

        public String getCompany() {
            return company;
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

        public String getMiddleName() {
            return middleName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public int getPhoneType() {
            return phoneType;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getZipCode() {
            return zipCode;
        }

        public boolean isHidden() {
            return hidden;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || StandardContact.class != o.getClass()) return false;
            StandardContact that = (StandardContact) o;
            return phoneNumber != null ? phoneNumber.equals(that.phoneNumber) : that.phoneNumber == null;
        }

        @Override
        public int hashCode() {
            return phoneNumber != null ? phoneNumber.hashCode() : 0;
        }

        public void setCompany(String company) {
            // The field is cleared first so that a null, blank or all-space argument leaves it
            // null rather than keeping an older value; the other string setters follow the same
            // pattern.
            this.company = null;
            if (company != null) {
                company = company.trim();
            }
            // TextUtils.isEmpty is also true for null, so this check alone keeps length and
            // substring from running on a null value.
            if (!TextUtils.isEmpty(company)) {
                if (company.length() > COMPANY_MAX_LENGTH) {
                    company = company.substring(0, COMPANY_MAX_LENGTH);
                }
                this.company = company;
            }
        }

        public void setEmail(String email) {
            this.email = null;
            if (email != null) {
                email = email.trim();
            }
            if (!TextUtils.isEmpty(email)) {
                if (email.length() > EMAIL_MAX_LENGTH) {
                    email = email.substring(0, EMAIL_MAX_LENGTH);
                }
                this.email = email;
            }
        }

        /**
         * Unlike setEmail, applies no length limit. A value that TextFormatUtils.isValidEmail
         * accepts is kept as trimmed; otherwise whatever TextFormatUtils.extractEmail returns for
         * it is stored.
         */
        public void setValidatedEmail(String email) {
            this.email = null;
            if (email != null) {
                email = email.trim();
            }
            if (email != null && !email.isEmpty()) {
                if (TextFormatUtils.isValidEmail(email)) {
                    this.email = email;
                } else {
                    this.email = TextFormatUtils.extractEmail(email);
                }
            }
        }

        /**
         * Stored as given, without trimming or the null-for-empty rule; only toJson reads it.
         */
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setFirstName(String firstName) {
            this.firstName = null;
            if (firstName != null) {
                firstName = firstName.trim();
            }
            if (!TextUtils.isEmpty(firstName)) {
                if (firstName.length() > NAME_MAX_LENGTH) {
                    firstName = firstName.substring(0, NAME_MAX_LENGTH);
                }
                this.firstName = firstName;
            }
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setLastName(String lastName) {
            this.lastName = null;
            if (lastName != null) {
                lastName = lastName.trim();
            }
            if (!TextUtils.isEmpty(lastName)) {
                if (lastName.length() > NAME_MAX_LENGTH) {
                    lastName = lastName.substring(0, NAME_MAX_LENGTH);
                }
                this.lastName = lastName;
            }
        }

        public void setMiddleName(String middleName) {
            this.middleName = null;
            if (middleName != null) {
                middleName = middleName.trim();
            }
            if (!TextUtils.isEmpty(middleName)) {
                if (middleName.length() > NAME_MAX_LENGTH) {
                    middleName = middleName.substring(0, NAME_MAX_LENGTH);
                }
                this.middleName = middleName;
            }
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = null;
            if (phoneNumber != null) {
                phoneNumber = phoneNumber.trim();
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                // The trimmed number goes through TextFormatUtils.stripPhoneChars, and the
                // stripped form is what equality compares. Two inputs that differ only in
                // characters it removes therefore count as the same contact.
                this.phoneNumber = TextFormatUtils.stripPhoneChars(phoneNumber);
            }
        }

        public void setPhoneType(int phoneType) {
            this.phoneType = phoneType;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = null;
            if (thumbnail != null) {
                thumbnail = thumbnail.trim();
            }
            if (!TextUtils.isEmpty(thumbnail)) {
                this.thumbnail = thumbnail;
            }
        }

        public void setZipCode(String zipCode) {
            this.zipCode = null;
            if (zipCode != null) {
                zipCode = zipCode.trim();
            }
            if (!TextUtils.isEmpty(zipCode)) {
                this.zipCode = zipCode;
            }
        }

        @NonNull
        public ContactInfo toStandardContact() {
            ContactInfo contactInfo = new ContactInfo();
            if (firstName != null) {
                contactInfo.setFirstName(firstName);
            }
            if (lastName != null) {
                contactInfo.setLastName(lastName);
            }
            if (middleName != null) {
                contactInfo.setMiddleName(middleName);
            }
            if (company != null) {
                contactInfo.setCompany(company);
            }
            if (phoneNumber != null) {
                contactInfo.setPhoneNumber(phoneNumber);
            }
            if (email != null) {
                contactInfo.setEmail(email);
            }
            contactInfo.setPhoneType(phoneType);
            contactInfo.setGroupId(ContactSyncRequest.this.memberId);
            contactInfo.setMemberId(-1L);
            contactInfo.setPresenceStatus(-1);
            contactInfo.setType(ContactInfo.Visibility.Standard.ordinal());
            contactInfo.setHidden(hidden);
            contactInfo.setPrimary(true);
            return contactInfo;
        }

        @Nullable
        public JSONObject toJson() {
            return toJson(false);
        }

        @Nullable
        public JSONObject toJson(boolean mask) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (displayName != null) {
                    ContactSyncRequest.this.putString("DisplayName", displayName, jsonObject, mask);
                }
                if (firstName != null) {
                    ContactSyncRequest.this.putString("FirstName", firstName, jsonObject, mask);
                }
                if (middleName != null) {
                    ContactSyncRequest.this.putString("MiddleName", middleName, jsonObject, mask);
                }
                if (lastName != null) {
                    ContactSyncRequest.this.putString("LastName", lastName, jsonObject, mask);
                }
                if (company != null) {
                    ContactSyncRequest.this.putString("Company", company, jsonObject, mask);
                }
                if (thumbnail != null) {
                    ContactSyncRequest.this.putString("Thumbnail", thumbnail, jsonObject, mask);
                }
                if (zipCode != null) {
                    ContactSyncRequest.this.putString("ZipCode", zipCode, jsonObject, mask);
                }
                if (phoneNumber != null) {
                    ContactSyncRequest.this.putStringOrEmpty("PhoneNumber", phoneNumber, jsonObject, mask);
                }
                if (phoneType != NOT_SET) {
                    jsonObject.put("PhoneType", phoneType);
                }
                if (email != null) {
                    ContactSyncRequest.this.putString("Email", email, jsonObject, mask);
                }
                jsonObject.put("IsHidden", hidden);

            } catch (Exception e) {
                Logger.logDebug(TAG, LogSection.Network, e.toString());
                return null;
            }
            return jsonObject;
        }
    }

    private boolean isImported = false;
    private boolean isReplaced = false;
    /**
     * Contacts whose phone number was already in contacts during a device import. toJson does not
     * send them, but getDuplicateContactModels can read them back as ContactInfo.
     */
    private ArrayList<StandardContact> duplicateContacts;
    /**
     * The list that toJson serializes as StandardContacts; setContacts replaces it by reference.
     */
    private ArrayList<StandardContact> contacts;

    /**
     * memberId starts at -1, so contacts converted before setMemberId is called carry -1 as their
     * group id.
     */
    public ContactSyncRequest() {
        contacts = new ArrayList<>();
        duplicateContacts = new ArrayList<>();
        memberId = -1;
    }

    @NonNull
    private JSONArray contactsToJson(boolean mask) {
        JSONArray jsonArray = new JSONArray();
        if (contacts == null || contacts.isEmpty()) {
            Logger.logErrorWithException(TAG, LogSection.Network, "Array of standard contacts is empty or null", new Exception("Array of standard contacts to add is empty or null"));
        } else {
            for (StandardContact contact : contacts) {
                jsonArray.put(contact.toJson(mask));
            }
        }
        return jsonArray;
    }

    /**
     * Builds fresh ContactInfo objects from duplicateContacts on each call, using the current
     * memberId.
     */
    public ArrayList<ContactInfo> getDuplicateContactModels() {
        ArrayList<ContactInfo> contactInfoArrayList = new ArrayList<>();
        for (StandardContact contact : duplicateContacts) {
            contactInfoArrayList.add(contact.toStandardContact());
        }
        return contactInfoArrayList;
    }

    @Nullable
    public StandardContact getFirstContact() {
        if (contacts != null && !contacts.isEmpty()) {
            return contacts.get(0);
        }
        return null;
    }

    public ArrayList<StandardContact> getContacts() {
        return contacts;
    }

    public boolean isReplaced() {
        return isReplaced;
    }

    public boolean isImported() {
        return isImported;
    }

    public void setDuplicateContacts(ArrayList<StandardContact> duplicateContacts) {
        this.duplicateContacts = duplicateContacts;
    }

    public void setReplaced(boolean replaced) {
        isReplaced = replaced;
    }

    public void setImported(boolean imported) {
        isImported = imported;
    }

    public void setContacts(ArrayList<StandardContact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class match means subclasses never equal this type. The contact lists compare
        // element by element through StandardContact.equals, so they match only when the phone
        // numbers agree in the same order.
        if (o == null || ContactSyncRequest.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ContactSyncRequest that = (ContactSyncRequest) o;
        return isImported == that.isImported &&
                isReplaced == that.isReplaced &&
                Objects.equals(contacts, that.contacts) &&
                Objects.equals(duplicateContacts, that.duplicateContacts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), contacts, duplicateContacts, isImported, isReplaced);
    }

    @Override
    public void setAction(String actionPrefix) {
        this.action = actionPrefix + "AddStandardContact";
    }

    @Override
    @Nullable
    public JSONObject toJson(boolean mask) {
        JSONObject jsonObject = super.toJson(mask);
        try {
            jsonObject.put("StandardContacts", contactsToJson(mask));
        } catch (Exception e) {
            Logger.logDebug(TAG, LogSection.Network, e.toString());
            return null;
        }
        return jsonObject;
    }

    /**
     * Fills contacts from device entries, one StandardContact per phone number, and skips entries
     * with no numbers. When ContactManager returns a non-empty voice number for groupId, each
     * stripped number goes through VoiceCallUtils.normalizeNumber with the group's status text,
     * and numbers that change feed the returned counts. groupId is used only for these lookups;
     * memberId is not changed here.
     */
    public ContactSyncResult addContactsFromDevice(ArrayList<ContactBean> bulkContact, long groupId) {
        ContactSyncResult contactSyncResult = new ContactSyncResult();
        ArrayList<ContactRecord> contactRecordList;
        boolean hasPhoneNumberLabel = false;
        boolean isPrefix = false;

        String ccPrefix = null;
        for (ContactBean contactBean : bulkContact) {
            if ((contactBean.getPhoneNumbers() == null || contactBean.getPhoneNumbers().isEmpty())) {
                continue;
            }
            contactRecordList = contactBean.getPhoneNumbers();
            // When an entry has more than one number, each one gets a type parsed from its label.
            // A lone number gets NOT_SET and so has no PhoneType in the JSON.
            hasPhoneNumberLabel = contactRecordList.size() > 1;

            // Looked up again for every entry that has numbers, with the same groupId each time.
            ccPrefix = ContactManager.getInstance().getVoiceNumber(groupId, true);
            isPrefix = !TextUtils.isEmpty(ccPrefix);

            for (ContactRecord item : contactRecordList) {

                StandardContact contact = new StandardContact();
                String phoneNumber = item.getValue();
                String numberText = TextFormatUtils.stripPhoneChars(item.getValue());
                String modifiedNumber;

                if (isPrefix) {
                    modifiedNumber = VoiceCallUtils.normalizeNumber(ccPrefix, numberText, SyncManager.getInstance().getStatusText(groupId));
                    if (!modifiedNumber.equals(numberText)) {
                        contactSyncResult.prefixCount++;
                        if (contactSyncResult.prefix == null) {
                            // extract the prefix added in front of the number
                            int index = modifiedNumber.indexOf(numberText);
                            // Example: numberText 5551234 normalized to 15551234 gives index 1 and
                            // prefix "1". An index of 0 or -1 sets nothing, so a later changed
                            // number can still supply the prefix.
                            if (index > 0) {
                                contactSyncResult.prefix = modifiedNumber.substring(0, index);
                            }
                        }
                    }
                } else {
                    // Without a prefix, the raw record value is kept unstripped; setPhoneNumber
                    // strips it later anyway.
                    modifiedNumber = phoneNumber;
                }

                String firstName = contactBean.getFirstName();
                String lastName = contactBean.getLastName();

                // Name fallback: a missing first name takes the last name, which is then blanked,
                // and the setter turns "" into null. If both names are missing, the number becomes
                // the first name. For example, first "" and last "Lee" gives first name Lee and no
                // last name.
                if (TextUtils.isEmpty(firstName)) {
                    if (TextUtils.isEmpty(lastName)) {
                        firstName = modifiedNumber;
                    } else {
                        firstName = lastName;
                        lastName = "";
                    }
                }

                contact.setFirstName(firstName);
                contact.setLastName(lastName);
                contact.setMiddleName(contactBean.getMiddleName());
                contact.setCompany(contactBean.getCompany());
                // The setter turns "" into a null zip code, so ZipCode is omitted from the JSON.
                contact.setZipCode("");
                contact.setPhoneNumber(modifiedNumber); //using modified number
                contact.setValidatedEmail(contactBean.getEmail());
                contact.setThumbnail(contactBean.getThumbnail());
                contact.setHidden(false);

                if (hasPhoneNumberLabel) {
                    ContactKind.PhoneKind phoneKind = ContactUtils.parsePhoneKind(item.getLabel());
                    contact.setPhoneType(phoneKind.ordinal());

                } else {
                    contact.setPhoneType(NOT_SET);
                }

                // contains uses StandardContact.equals, so a later entry with the same stripped
                // number goes to duplicateContacts and the first one stays in contacts.
                if (contacts.contains(contact)) {
                    duplicateContacts.add(contact);
                } else {
                    contacts.add(contact);
                }
            }
        }

        return contactSyncResult;
    }

    /**
     * Sets memberId to groupId first, then adds one contact per valid phone number in the parsed
     * vCard. An invalid number is replaced inside the ParsedVCard itself by the result of
     * VoiceCallUtils.resolveDisplayNumber, and it is skipped if it is still invalid. No duplicate
     * check is made here. Returns true whenever contacts is non-empty, including contacts added
     * before this call.
     */
    public boolean addContactsFromRequest(ParsedVCard parsedVCard, long groupId) {
        boolean isNameProvided = false;
        setMemberId(groupId);
        if (parsedVCard.getFormattedName() != null && !parsedVCard.getFormattedName().isEmpty()) {
            isNameProvided = true;
        }

        for (ParsedVCard.PhoneNumber phoneNumber : parsedVCard.getPhoneNumbers()) {
            if (!TextFormatUtils.isValidPhoneNumber(phoneNumber.getNumber())) {
                Logger.warn(TAG, "Phone number is not valid:" + phoneNumber.getNumber());
                String adjustedNumber = VoiceCallUtils.resolveDisplayNumber(groupId, phoneNumber.getNumber());
                phoneNumber.setNumber(adjustedNumber);
            }
            if (!TextFormatUtils.isValidPhoneNumber(phoneNumber.getNumber())) {
                Logger.warn(TAG, "Phone number is not valid AFTER adding CC:" + phoneNumber.getNumber());
                continue;
            }
            // The formatted name becomes the first name, or the number when no name was given.
            // Thumbnail and zip are null, and hidden is false.
            StandardContact standardContact = new StandardContact(
                    isNameProvided ? parsedVCard.getFormattedName() : phoneNumber.getNumber(),
                    parsedVCard.getAddress(),
                    parsedVCard.getPhone(),
                    parsedVCard.getOrganization(),
                    null,
                    null,
                    phoneNumber.getNumber(),
                    phoneNumber.getType().ordinal(),
                    parsedVCard.getEmail(),
                    false);
            contacts.add(standardContact);
        }
        return !contacts.isEmpty();
    }

    /**
     * Appends a contact built by the StandardContact constructor; isInvited is stored as the
     * contact's hidden flag.
     */
    public void addContact(String firstName,
                           String middleName,
                           String lastName,
                           String company,
                           String thumbnail,
                           String zipCode,
                           String phoneNumber,
                           int phoneType,
                           String email,
                           boolean isInvited) {
        contacts.add(new StandardContact(firstName, middleName, lastName, company, thumbnail, zipCode, phoneNumber, phoneType, email, isInvited));
    }

    public ArrayList<StandardContact> getDuplicateContacts() {
        return duplicateContacts;
    }

    /**
     * Same setup as the no-argument constructor, then adds one contact from the given fields,
     * again using isInvited as the hidden flag.
     */
    public ContactSyncRequest(String firstName,
                              String middleName,
                              String lastName,
                              String company,
                              String thumbnail,
                              String zipCode,
                              String phoneNumber,
                              int phoneType,
                              String email,
                              boolean isInvited) {
        contacts = new ArrayList<>();
        duplicateContacts = new ArrayList<>();
        memberId = -1;
        contacts.add(new StandardContact(firstName, middleName, lastName, company, thumbnail, zipCode, phoneNumber, phoneType, email, isInvited));
    }
}
