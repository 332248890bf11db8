/*
 * Holds contact fields parsed from a vCard, with phone numbers kept in a lazily created list of
 * PhoneNumber entries. Setters fill the fields one at a time; validate then copies name into
 * formattedName when the latter is blank and records a status code. getStatus runs validate on
 * first use, so reading the status can also change formattedName.
 */
package app.vcard2;

import app.contacts.model2.ContactKind;
import app.log.Logger;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class ParsedVCard implements Serializable {

    @Retention(RetentionPolicy.SOURCE)
    public @interface FormatMode {
    }

    public static final int TYPE_UNKNOWN = 0x00;
    public static final int TYPE_TEXT = 0x01;
    public static final int TYPE_VOICE = 0x02;
    public static final int TYPE_FAX = 0x03;

    private VCardVersion format;
    private String formattedName;
    private String name;
    private ArrayList<PhoneNumber> phoneNumbers;
    private byte[] photo;
    private String phone;
    private String address;
    private String email;
    /**
     * Null until validate runs; then 0 when phone numbers are present, or 2 when the list is null
     * or empty.
     */
    private Integer status;
    private String organization;


    /**
     * getNumber and setNumber use the String field; getType and setType use the
     * ContactKind.PhoneKind field.
     */
    public static class PhoneNumber implements Serializable {
        private ContactKind.PhoneKind number;
        private String type;

        public PhoneNumber(ContactKind.PhoneKind number, String type) {
            this.number = number;
            this.type = type;
        }

        public String getNumber() {
            return type;
        }

        public ContactKind.PhoneKind getType() {
            return number;
        }

        public void setNumber(String type) {
            this.type = type;
        }

        public void setType(ContactKind.PhoneKind type) {
            this.number = type;
        }
    }

    /**
     * The list is created on the first add, so getPhoneNumbers returns null until a number is
     * added or a list is set.
     */
    public void addPhoneNumber(PhoneNumber number) {
        if (phoneNumbers == null) {
            phoneNumbers = new ArrayList<>();
        }
        phoneNumbers.add(number);
    }

    public String getOrganization() {
        return organization;
    }

    public String getEmail() {
        return email;
    }

    public String getFormattedName() {
        return formattedName;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public ArrayList<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Unboxing is reached only after validate has assigned status, so a fresh object yields 0 or 2
     * here rather than failing.
     */
    public int getStatus() {
        if (status == null) {
            validate();
        }
        return status;
    }

    public VCardVersion getFormat() {
        return format;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFormattedName(String name) {
        this.formattedName = name;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumbers(ArrayList<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setFormat(VCardVersion format) {
        this.format = format;
    }

    /**
     * Returns false and sets status 2 only when there are no phone numbers; a missing name does
     * not fail validation. Example: name "Ann", formattedName empty and one phone number give
     * formattedName "Ann", status 0 and true.
     */
    public boolean validate() {
        // Reset before the checks so that a second call, made after numbers are added, moves
        // status from 2 back to 0.
        status = 0;

        if (formattedName == null || formattedName.isEmpty()) {
            if (name != null && !name.isEmpty()) {
                this.formattedName = name;
            }
        }

        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            Logger.warn(ParsedVCard.class.getSimpleName(), "Validate Parsed vCard: phoneNumbers is NULL or Empty");
            status = 2;
            return false;
        }

        return true;
    }
}
