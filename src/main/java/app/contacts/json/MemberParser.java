/*
 * Turns a JSON member-profile response into a ProfileData. parse wraps the string in an android
 * JsonReader, and readResponse walks the top-level object. It copies Success, TimeStamp, ErrorCode
 * and ErrorMessage onto the ProfileData and hands a non-null Profile object to readMemberProfile.
 * readMemberProfile stores each profile key in this parser's instance fields and lets inherited
 * ContactDetailsParser helpers read the contact lists. Once the object closes, it builds one
 * MbnInfo3 from those fields and sets it as the profile. Values live in fields, so when one
 * instance parses several responses, the string and number fields declared here keep earlier
 * values for any key a later profile omits.
 */
package app.contacts.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.contacts.model3.MbnInfo3;
import app.log.Logger;
import app.member.model.ProfileData;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class MemberParser extends ContactDetailsParser implements ResponseParser<ProfileData> {
    private static String TAG = "b.a.a.a.d.d.c.g";
    /**
     * Profile values filled by readMemberProfile. A JSON null gives -1 for an int field and an
     * empty string for a String field, while a key absent from the JSON leaves the field as it
     * was.
     */
    private int memberType;
    private String firstName;
    private String lastName;
    private String middleName;
    private String company;
    private int organizationId;
    private String organizationName;
    private String organizationLogo;
    private String organizationLogoSquare;
    private String title;
    private String email;
    private String phoneNumber;
    private String zipCode;
    private int locationId;
    private int timeZone;
    private String thumbnail;
    private String lastActivity;
    private String lastUpdate;
    private ArrayList<Integer> loggedInDeviceIds;
    private String loggedInDeviceIdsText;
    private String sipUrl;
    private int sipPort;
    private int presenceStatus;
    private String lastSeen;
    private String statusMessage;
    private MbnInfo3 memberDetails;
    private String createdTime;
    private boolean unusedFlag;
    private String unusedText;
    private String unusedTextC;
    private String unusedTextD;

    /**
     * Exceptions that escape readResponse are logged with their message and make the result null.
     * Examples are IllegalStateException when a value has an unexpected token type, or
     * NumberFormatException from nextInt. IOExceptions are caught lower down, where a ProfileData
     * is still returned.
     */
    @Override
    @Nullable
    public ProfileData parse(@NonNull String responseStr) {
        ProfileData profileData = null;
        try {
            StringReader stringReader = new StringReader(responseStr);
            JsonReader jsonReader = new JsonReader(stringReader);
            profileData = readResponse(jsonReader);

        } catch (Exception e) {
            Logger.logError(TAG, LogSection.Network, e.getMessage());
        }
        return profileData;
    }

    private ProfileData readResponse(JsonReader reader) {
        ProfileData profileData = new ProfileData();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A JSON null is consumed here so that each branch below can choose its default
                // without reading a token. For example, {"Success":null} sets success to false and
                // {"ErrorCode":null} sets an empty error code. The final branch skips only values
                // that were not already consumed.
                boolean null_ = false;
                if (reader.peek() == JsonToken.NULL) {
                    null_ = true;
                    reader.nextNull();
                }
                // A null Profile matches none of the branches, because its null was consumed
                // above. It is dropped and setProfile is never called.
                if (name.equalsIgnoreCase("Profile") && !null_) {
                    readMemberProfile(reader, profileData);
                } else if (name.equalsIgnoreCase("Success")) {
                    profileData.setSuccess(null_ ? false : reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    profileData.setTimeStamp(null_ ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    profileData.setErrorCode(null_ ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    profileData.setErrorMessage(null_ ? "" : reader.nextString());
                } else if (!null_) {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logError(TAG, LogSection.Network, e.getMessage());
        }
        return profileData;
    }

    /**
     * Reads a JSON array of integers into a fresh loggedInDeviceIds list in array order; for
     * example, [3, 7] gives a list holding 3 then 7. If reading fails midway, the ids read so far
     * stay in the list and the IOException is only logged.
     */
    private void readLoggedInDevices(JsonReader reader) {
        loggedInDeviceIds = new ArrayList();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                loggedInDeviceIds.add(reader.nextInt());
            }
            reader.endArray();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "readLoggedInDevicesArray", e);
        }
    }

    /**
     * Reads one Profile object into the instance fields and builds the MbnInfo3 only after
     * endObject, so every key is seen whatever its position in the object. On IOException nothing
     * is set on profileData.
     */
    private void readMemberProfile(JsonReader reader, ProfileData profileData) {
        // A new empty list for each profile, filled by readLoggedInDevices when it has device ids.
        loggedInDeviceIds = new ArrayList();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean null_ = false;
                if (reader.peek() == JsonToken.NULL) {
                    null_ = true;
                    reader.nextNull();
                }
                if (name.equalsIgnoreCase("MemberId")) {
                    // A null MemberId becomes -1. contactId and globalId are inherited fields
                    // handed to MbnInfo3 below.
                    contactId = null_ ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("GlobalId")) {
                    // GlobalId is stored in globalId and CreatedTime in createdTime, and
                    // MbnInfo3 receives them in that order.
                    globalId = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("CreatedTime")) {
                    createdTime = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("MemberType")) {
                    // MemberType, OrganizationId, LocationId, TimeZone, SipPort and PresenceStatus
                    // all turn a JSON null into -1 in the same way as MemberId.
                    memberType = null_ ? -1 : reader.nextInt();
                } else if (name.equalsIgnoreCase("FirstName")) {
                    firstName = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("LastName")) {
                    lastName = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("Company")) {
                    company = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("MiddleName")) {
                    middleName = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("OrganizationId")) {
                    organizationId = null_ ? -1 : reader.nextInt();
                } else if (name.equalsIgnoreCase("OrganizationName")) {
                    organizationName = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("OrganizationLogo")) {
                    organizationLogo = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("OrganizationLogoSquare")) {
                    organizationLogoSquare = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("Title")) {
                    title = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("Email")) {
                    email = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("PhoneNumber")) {
                    phoneNumber = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("ZipCode")) {
                    zipCode = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("LocationId")) {
                    locationId = null_ ? -1 : reader.nextInt();
                } else if (name.equalsIgnoreCase("TimeZone")) {
                    timeZone = null_ ? -1 : reader.nextInt();
                } else if (name.equalsIgnoreCase("Thumbnail")) {
                    thumbnail = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("LastActivity")) {
                    lastActivity = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("LastUpdate")) {
                    lastUpdate = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("ContactAddress")) {
                    // The inherited helpers consume ContactAddress, ContactPhone, ContactInternet
                    // and Mbns. The constructor call below then passes the inherited emails,
                    // phones, addresses and numbers fields as they stand after the whole object is
                    // read.
                    if (!null_) readEmails(reader);
                } else if (name.equalsIgnoreCase("ContactPhone")) {
                    if (!null_) readPhones(reader);
                } else if (name.equalsIgnoreCase("ContactInternet")) {
                    if (!null_) readAddresses(reader);
                } else if (name.equalsIgnoreCase("Mbns")) {
                    if (!null_) readNumbers(reader);
                } else if (name.equalsIgnoreCase("LoggedInDeviceIds")) {
                    // An array of ids fills loggedInDeviceIds; any other value is kept as text.
                    if (!null_ && reader.peek() == JsonToken.BEGIN_ARRAY) readLoggedInDevices(reader);
                    else loggedInDeviceIdsText = null_ ? null : reader.nextString();
                } else if (name.equalsIgnoreCase("SipUrl")) {
                    sipUrl = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("SipPort")) {
                    sipPort = null_ ? -1 : reader.nextInt();
                } else if (name.equalsIgnoreCase("PresenceStatus")) {
                    presenceStatus = null_ ? -1 : reader.nextInt();
                } else if (name.equalsIgnoreCase("LastSeen")) {
                    lastSeen = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("StatusMessage")) {
                    statusMessage = null_ ? "" : reader.nextString();
                } else if (!null_) {
                    // Unknown keys are skipped whole. A null under any key has already been
                    // consumed, so skipping it here would read the next name instead.
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Arguments are positional, so a new profile key must be added to this call in the
            // constructor's parameter order. Note that timeZone goes last and that the list
            // loggedInDeviceIds is passed, not loggedInDeviceIdsText. memberDetails keeps the most
            // recently built MbnInfo3.
            memberDetails = new MbnInfo3(-1, contactId, globalId, createdTime, memberType, firstName, lastName, middleName, company, organizationId, organizationName, organizationLogo, organizationLogoSquare, title, email, phoneNumber, zipCode, locationId, thumbnail, lastActivity, lastUpdate, this.emails, this.phones, addresses, numbers, loggedInDeviceIds, sipUrl, sipPort, presenceStatus, lastSeen, statusMessage, timeZone);
            profileData.setProfile(memberDetails);
        } catch (IOException e) {
            // After this, the reader may sit inside the Profile object. readResponse's next read
            // then usually fails as well, and it returns the ProfileData without a profile.
            Logger.logErrorWithException(TAG, LogSection.Network, "readProfile", e);
        }
    }
}
