/*
 * Builds vCard text from a member profile plus optional phone groups and call metadata. The
 * constructor sorts all data into arrays of strings and small entry objects; toString then writes
 * them in a fixed property order between BEGIN:VCARD and END:VCARD, one property per newline-ended
 * line. Call metadata is scanned separately for phones, addresses, URLs and emails, matching its
 * integer type and subtype against ContactKind ordinals. The revision time is taken when the
 * object is built, not when it is printed.
 */
package app.vcard2;

import android.util.Base64;

import app.contacts.model2.CallMetadata;
import app.contacts.model2.ContactKind;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.MbnInfo;
import app.contacts.model3.MemberInfo;
import app.log.Logger;
import app.vcard2.VCardProperty.EmailType;
import app.vcard2.VCardProperty.PhoneType;

import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

class VCard {

    private String fullName;
    private String structuredName;
    private byte[] photo;
    private String[] addresses;
    private VCardVersion format;
    private PhoneEntry[] phones;
    private String[] urls;
    private EmailEntry[] emails;
    private Date lastModified;
    private String prefix;
    private String middleName;
    private String suffix;
    private String title;
    private String role;
    private byte[] logo;
    private String organization;
    private String note;
    private Date revision;

    public VCard(VCardVersion format, MemberInfo member, ArrayList<MobileNumber> groups, ArrayList<CallMetadata> callMetadata) {
        // format is read only in toString, for the VERSION line.
        this.format = format;

        this.fullName = member.getDisplayName();
        // N value in last;first order, filling the first two structured-name components.
        this.structuredName = member.getLastName() + ";" + member.getFirstName();
        this.photo = member.getAvatarData();

        // Member entries become the addresses here, but any Address-type call metadata found later
        // replaces this array entirely.
        if (member.getEntries() != null && member.getEntries().size() > 0) {
            ArrayList<String> addressList = new ArrayList<>();
            for (MbnInfo entry : member.getEntries()) {
                addressList.add(entry.getValue());
            }
            this.addresses = addressList.toArray(new String[addressList.size()]);
        }

        ArrayList<PhoneEntry> phonesList = new ArrayList<>();

        // Phones
        if (groups != null && groups.size() > 0) {
            for (MobileNumber entry : groups) {
                // -> Add Phone Entry
                ArrayList<PhoneType> phoneTypes = new ArrayList<>();
                // WORK is always the first type; VOICE or TEXT is added only for VoiceOnly and
                // MessagingOnly groups. Example: a VoiceOnly group prints TEL;WORK;VOICE: followed
                // by its number.
                phoneTypes.add(PhoneType.WORK);
                switch (entry.getKind()) {
                    case VoiceOnly:
                        phoneTypes.add(PhoneType.VOICE);
                        break;
                    case MessagingOnly:
                        phoneTypes.add(PhoneType.TEXT);
                        break;
                    default:
                        break;
                }
                phonesList.add(new PhoneEntry(phoneTypes.toArray(new PhoneType[phoneTypes.size()]), entry.getMbn()));
            }
        }

        // TEL data entry
        if (callMetadata != null && callMetadata.size() > 0) {
            for (CallMetadata e : callMetadata) {
                // Only entries whose integer type equals the Phone ordinal are used, each tagged
                // WORK alone; they follow the group phones in output order.
                if (e.getType() == ContactKind.Phone.ordinal()) {
                    ArrayList<PhoneType> types = new ArrayList<>();
                    types.add(PhoneType.WORK);
                    phonesList.add(new PhoneEntry(types.toArray(new PhoneType[types.size()]), e.getValue()));
                }
            }
        }

        // phones stays null when neither source gave a number, and toString then writes no TEL
        // lines.
        if (!phonesList.isEmpty()) {
            this.phones = phonesList.toArray(new PhoneEntry[phonesList.size()]);
        }

        // ADR data entry
        if (callMetadata != null && callMetadata.size() > 0) {
            ArrayList<String> addressList = new ArrayList<>();
            for (CallMetadata e : callMetadata) {
                if (e.getType() == ContactKind.Address.ordinal()) {
                    addressList.add(e.getValue());
                }
            }
            // Assigned only when at least one address matched, so member entries survive when the
            // metadata has none.
            if (!addressList.isEmpty()) {
                this.addresses = addressList.toArray(new String[addressList.size()]);
            }
        }

        // URL data entry
        if (callMetadata != null && callMetadata.size() > 0) {
            ArrayList<String> addressList = new ArrayList<>();
            for (CallMetadata e : callMetadata) {
                // Internet entries with a web-page subtype become URLs; the email loop below takes
                // the complementary set, so each Internet entry lands in exactly one of the two
                // lists.
                if (e.getType() == ContactKind.Internet.ordinal() &&
                        (e.getSubType() == ContactKind.EmailKind.HomeWebPage.ordinal() ||
                                e.getSubType() == ContactKind.EmailKind.WorkWebPage.ordinal())
                ) {
                    addressList.add(e.getValue());
                }
            }
            if (!addressList.isEmpty()) {
                this.urls = addressList.toArray(new String[addressList.size()]);
            }
        }

        ArrayList<EmailEntry> emailsList = new ArrayList<>();

        // EMAIL data entry
        if (callMetadata != null && callMetadata.size() > 0) {
            for (CallMetadata e : callMetadata) {
                if (e.getType() == ContactKind.Internet.ordinal() && e.getSubType() != ContactKind.EmailKind.HomeWebPage.ordinal() && e.getSubType() != ContactKind.EmailKind.WorkWebPage.ordinal()) {
                    // Only the HomeEmail subtype maps to HOME; every other non-web Internet
                    // subtype is written as WORK.
                    EmailType type = e.getSubType() == ContactKind.EmailKind.HomeEmail.ordinal() ? EmailType.HOME : EmailType.WORK;
                    emailsList.add(new EmailEntry(type, e.getValue()));
                }
            }
        }

        // EMAIL entry
        if (member.getEmail() != null && !member.getEmail().isEmpty()) {
            // The member's own email goes after all metadata emails and is typed WORK.
            emailsList.add(new EmailEntry(EmailType.WORK, member.getEmail()));
        }

        if (!emailsList.isEmpty()) {
            this.emails = emailsList.toArray(new EmailEntry[emailsList.size()]);
        }
        this.title = member.getTitle();

        this.organization = member.getOrganization();
        // Captured at construction, so REV reflects when the VCard was built, and printing it
        // twice yields the same timestamp.
        this.revision = new Date();

    }

    private static class PhoneEntry {
        PhoneType[] types; // optional (works, home, etc.)
        String number;

        public PhoneEntry(PhoneType[] types, String number) {
            this.types = types;
            this.number = number;
        }

        @Override
        public String toString() {
            // Produces TEL, then a ;TYPE for each type in array order, then a colon, the number
            // and a newline, e.g. TEL;WORK;TEXT: and the number.
            StringBuilder vCardString = new StringBuilder();
            vCardString.append(VCardProperty.TEL.toString());
            if (types != null && types.length > 0) {
                for (PhoneType type : types) {
                    vCardString.append(";").append(type.name());
                }
            }
            // The printed value is the result of TextFormatUtils.stripPhoneChars, not the stored
            // number as given.
            String strippedNumber = TextFormatUtils.stripPhoneChars(number);
            vCardString.append(":").append(strippedNumber).append("\n");
            return vCardString.toString();
        }
    }

    private static class EmailEntry {
        EmailType type;
        String address;

        public EmailEntry(EmailType type, String address) {
            this.type = type;
            this.address = address;
        }

        @Override
        public String toString() {
            // Writes EMAIL;HOME: or EMAIL;WORK: before the address; with a null type the parameter
            // is omitted, giving EMAIL: and the address.
            StringBuilder vCardString = new StringBuilder();
            vCardString.append(VCardProperty.EMAIL.toString());
            if (type != null) {
                vCardString.append(";").append(type.name());
            }
            vCardString.append(":").append(address).append("\n");
            return vCardString.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder vCardString = new StringBuilder();

        vCardString.append("BEGIN:VCARD");
        vCardString.append("\n");

        vCardString.append("VERSION:");
        // The version text comes from VCardVersion.getValue; VCardFactory passes vCard21.
        vCardString.append(format.getValue());
        vCardString.append("\n");

        // N property
        vCardString.append(VCardProperty.N.toString());
        vCardString.append(":");
        // N comes before FN in the output, and both are written whether or not the profile
        // supplied values.
        vCardString.append(structuredName);
        vCardString.append("\n");

        // Name (FN) property
        vCardString.append(VCardProperty.FN.toString());
        vCardString.append(":");
        vCardString.append(fullName);
        vCardString.append("\n");

        // PHOTO base64 property
        if (this.photo != null) {
            // NO_WRAP keeps the whole Base64 image on this one property line, and the extra
            // newline leaves a blank line after it. An exception here is logged and the rest of
            // the card is still written.
            try {
                vCardString.append(VCardProperty.PHOTO.toString());
                vCardString.append(";ENCODING=b;TYPE=PNG:");
                vCardString.append(Base64.encodeToString(this.photo, Base64.NO_WRAP));
                vCardString.append("\n\n");
            } catch (Exception e) {
                Logger.debug(VCard.class.getSimpleName(), "Error converting PHOTO byte[] to String: " + e.getMessage());
            }
        }

        // -> Append the Address
        if (this.addresses != null && this.addresses.length > 0) {
            // Each address goes in the third ADR component after two empty ones, e.g. ADR;WORK:;;
            // followed by the address.
            for (String address : addresses) {
                vCardString.append(VCardProperty.ADR.toString());
                vCardString.append(";WORK:;;");
                vCardString.append(address);
                vCardString.append("\n");
            }
        }

        // -> Append the Telephony
        if (this.phones != null && this.phones.length > 0) {
            for (PhoneEntry entry : phones) {
                vCardString.append(entry.toString());
            }
        }

        // -> Append the URLs
        if (this.urls != null && this.urls.length > 0) {
            for (String url : urls) {
                vCardString.append(VCardProperty.URL.toString());
                vCardString.append(":");
                vCardString.append(url);
                vCardString.append("\n");
            }
        }

        // -> Append the Emails
        if (this.emails != null && this.emails.length > 0) {
            for (EmailEntry entry : emails) {
                vCardString.append(entry.toString());
            }
        }

        // TITLE property
        vCardString.append(VCardProperty.TITLE.toString());
        // TITLE and ORG are written unconditionally, unlike the optional list properties above.
        vCardString.append(":");
        vCardString.append(title);
        vCardString.append("\n");

        // LOGO property
        if (this.logo != null) {
            // LOGO uses the same inline Base64 form as PHOTO and is printed only when logo is
            // non-null.
            try {
                vCardString.append(VCardProperty.LOGO.toString());
                vCardString.append(";ENCODING=b;TYPE=PNG:");
                vCardString.append(Base64.encodeToString(this.logo, Base64.NO_WRAP));
                vCardString.append("\n\n");
            } catch (Exception e) {
                Logger.debug(VCard.class.getSimpleName(), "Error converting LOGO byte[] to String: " + e.getMessage());
            }
        }

        // ORG property
        vCardString.append(VCardProperty.ORG.toString());
        vCardString.append(":");
        vCardString.append(organization);
        vCardString.append("\n");

        // REV property
        vCardString.append(VCardProperty.REV.toString());
        vCardString.append(":");
        // Built per call rather than shared, since SimpleDateFormat instances hold mutable state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The 'Z' suffix marks UTC time
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formats revision as yyyy-MM-ddTHH:mm:ss in UTC, followed by a literal Z.
        vCardString.append(sdf.format(revision));
        vCardString.append("\n");

        // Every line, including this last one, ends in a bare newline rather than CRLF.
        vCardString.append("END:VCARD");
        vCardString.append("\n");
        return vCardString.toString();
    }
}
