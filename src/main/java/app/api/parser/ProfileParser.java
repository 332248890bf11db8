/*
 * Builds a LoginResponse from the login reply. parse opens a JsonReader on the text and
 * readProfile walks the top-level object, passing DomainDetails to readDomainDetails and the
 * Members array to readMembers, which calls readMember once per element. readMember keeps the
 * member id and the four contact lists in inherited fields, so every member read through one
 * instance shares them and they must be reset before each member. An IOException is logged and
 * swallowed where it happens, so callers get partly filled objects; only other exceptions make
 * parse return null.
 */
package app.api.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calls.sip.SipAccount;
import app.contacts.json.ContactDetailsParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.DomainInfo;
import app.member.LoginResponse;
import app.member.MemberAccount;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the login response: authentication token, domain details, member list and common fields.
 * It reuses the base class's contact readers and the contactId, emails, phones, addresses and
 * numbers fields they fill.
 */
public class ProfileParser extends ContactDetailsParser implements ResponseParser<LoginResponse> {

    private static final String tag = "d";

    /**
     * Key names as the server spells them. readProfile and readMember compare them ignoring case,
     * but readDomainDetails compares them exactly, so capitalisation matters only for the domain
     * details object.
     */
    private static final String KEY_MEMBER_ID = "MemberId";
    private static final String KEY_CREATED_TIME = "CreatedTime";
    private static final String KEY_MEMBER_TYPE = "MemberType";
    private static final String KEY_GLOBAL_ID = "GlobalId";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_FIRST_NAME = "FirstName";
    private static final String KEY_LAST_NAME = "LastName";
    private static final String KEY_ORGANIZATION_ID = "OrganizationId";
    private static final String KEY_ORGANIZATION_NAME = "OrganizationName";
    private static final String KEY_ORGANIZATION_LOGO = "OrganizationLogo";
    private static final String KEY_ORGANIZATION_LOGO_SQUARE = "OrganizationLogoSquare";
    private static final String KEY_EMAIL = "Email";
    private static final String KEY_PHONE_NUMBER = "PhoneNumber";
    private static final String KEY_ZIP_CODE = "ZipCode";
    private static final String KEY_LOCATION_ID = "LocationId";
    private static final String KEY_THUMBNAIL = "Thumbnail";
    private static final String KEY_LAST_UPDATE = "LastUpdate";
    private static final String KEY_DOMAIN_DETAILS = "DomainDetails";
    private static final String KEY_MEMBERS = "Members";
    private static final String KEY_CONTENT_BASE_URL = "ContentBaseUrl";
    private static final String KEY_HOSTNAME = "Hostname";
    private static final String KEY_AUTHENTICATION_TOKEN = "AuthenticationToken";
    private static final String KEY_ERROR_MESSAGE = "ErrorMessage";
    private static final String KEY_ERROR_CODE = "ErrorCode";
    private static final String KEY_TIME_STAMP = "TimeStamp";
    private static final String KEY_SUCCESS = "Success";
    private static final String KEY_LOGO_SQUARE = "LogoSquare";
    private static final String KEY_LOGO = "Logo";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_NAME = "Name";
    private static final String KEY_MBNS = "Mbns";

    private static final String KEY_CONTACT_INTERNET = "ContactInternet";
    private static final String KEY_CONTACT_PHONE = "ContactPhone";
    private static final String KEY_CONTACT_ADDRESS = "ContactAddress";
    private static final String KEY_TIME_ZONE = "TimeZone";
    private static final String KEY_LAST_SEEN = "LastSeen";
    private static final String KEY_PRESENCE_STATUS = "PresenceStatus";
    private static final String KEY_SIP_PORT = "SipPort";
    private static final String KEY_SIP_URL = "SipUrl";
    private static final String KEY_SIP_PROTOCOL = "SipProtocol";
    private static final String KEY_LAST_ACTIVITY = "LastActivity";
    private static final String KEY_STATUS_MESSAGE = "StatusMessage";

    public ProfileParser() {
        super();
        // contactId is the base-class field and is written only when a member carries MemberId.
        // Starting at -1 makes a first member without it match one whose id is JSON null. The
        // value is reset to -1 at the start of each member.
        contactId = -1L;
    }

    /**
     * Unlike the other readers here, this one matches keys case-sensitively, so "hostname" falls
     * through to the skip branch. A string key that is absent stays null, while one sent as JSON
     * null becomes "", so {"Name":null} gives name "" and logo null. Each JSON null is consumed
     * before the key is tested, which is why the last branch skips only non-null values: after
     * nextNull the reader already sits on the next key, and skipValue would consume that key and
     * put the loop out of step.
     */
    private DomainInfo readDomainDetails(JsonReader jsonReader) {

        String globalId = null;
        String name = null;
        String logo = null;
        String logoSquare = null;
        String description = null;
        String hostname = null;
        String contentBaseUrl = null;

        try {

            jsonReader.beginObject();

            while (jsonReader.hasNext()) {

                String key = jsonReader.nextName();

                boolean peekNull = false;
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    peekNull = true;
                }

                if (key.equals(KEY_GLOBAL_ID)) {
                    globalId = peekNull ? "" : jsonReader.nextString();
                }
                else if (key.equals(KEY_NAME)) {
                    name = peekNull ? "" : jsonReader.nextString();
                }
                else if (key.equals(KEY_LOGO)) {
                    logo = peekNull ? "" : jsonReader.nextString();
                }
                else if (key.equals(KEY_LOGO_SQUARE)) {
                    logoSquare = peekNull ? "" : jsonReader.nextString();
                }
                else if (key.equals(KEY_DESCRIPTION)) {
                    description = peekNull ? "" : jsonReader.nextString();
                }
                else if (key.equals(KEY_HOSTNAME)) {
                    hostname = peekNull ? "" : jsonReader.nextString();
                }
                else if (key.equals(KEY_CONTENT_BASE_URL)) {
                    contentBaseUrl = peekNull ? "" : jsonReader.nextString();
                }
                else if (!peekNull) {
                    jsonReader.skipValue();
                }

            }

            jsonReader.endObject();

        }
        catch(IOException ex) {
            // The exception is swallowed here, so readProfile keeps reading from wherever the
            // reader stopped and receives the fields gathered so far.
            Logger.logErrorWithException(tag, LogSection.Network, ex.toString(), ex);
        }

        // Built after the loop even when reading failed, so DomainInfo can hold nulls for keys
        // never reached.
        return new DomainInfo(globalId, name, logo, logoSquare, description, hostname, contentBaseUrl, "");
    }

    /**
     * Keys match case-insensitively. AuthenticationToken, TimeStamp and the two error fields
     * become "" for JSON null and stay null when absent. Success is false in both cases, and
     * DomainDetails stays null in both cases.
     */
    private LoginResponse readProfile(JsonReader jsonReader) {

        String authenticationToken = null;
        boolean success = false;
        String timeStamp = null;
        String errorCode = null;
        String errorMessage = null;

        DomainInfo domainInfo = null;
        ArrayList<MemberAccount> members = null;

        try {

            jsonReader.beginObject();

            while (jsonReader.hasNext()) {

                String key = jsonReader.nextName();

                boolean peekNull = false;
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    peekNull = true;
                }

                if (key.equalsIgnoreCase(KEY_AUTHENTICATION_TOKEN))
                    authenticationToken = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_DOMAIN_DETAILS))
                    domainInfo = peekNull ? null : readDomainDetails(jsonReader);

                else if (key.equalsIgnoreCase(KEY_MEMBERS) && !peekNull) {
                    // When Members is absent or JSON null, members stays null. In the null case
                    // this test fails and the key falls through the remaining branches, none of
                    // which reads anything. An empty array gives an empty list instead.
                    members = readMembers(jsonReader);
                }

                else if (key.equalsIgnoreCase(KEY_SUCCESS))
                    success = !peekNull && jsonReader.nextBoolean();

                else if (key.equalsIgnoreCase(KEY_TIME_STAMP))
                    timeStamp = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_ERROR_CODE))
                    errorCode = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_ERROR_MESSAGE))
                    errorMessage = peekNull ? "" : jsonReader.nextString();

                else if (!peekNull)
                    jsonReader.skipValue();

            }

            jsonReader.endObject();

        }
        catch(IOException ex) {
            Logger.logErrorWithException(tag, LogSection.Network, ex.toString(), ex);
        }

        // Also reached after an IOException, so a truncated reply can yield success false with a
        // token or members already filled.
        return new LoginResponse(authenticationToken, domainInfo, members, success, timeStamp, errorCode, errorMessage);
    }

    /**
     * Reads one element of the Members array into a MemberAccount. Integer fields tell absent
     * apart from JSON null: memberType, locationId, timeZone, sipPort and presenceStatus stay 0
     * when absent but become -1 when null, while organizationId is 0 in both cases. String fields
     * stay null when absent and become "" when null.
     */
    private MemberAccount readMember(JsonReader jsonReader) {

        int memberType = 0;
        String createdTime = null;
        String globalId = null;
        String title = null;
        String firstName = null;
        String lastName = null;
        long organizationId = 0L;
        String organizationName = null;
        String organizationLogo = null;
        String organizationLogoSquare = null;
        String email = null;
        String phoneNumber = null;
        String zipCode = null;
        int locationId = 0;
        String thumbnail = null;
        String lastUpdate = null;
        String lastActivity = null;
        int timeZone = 0;

        int sipPort = 0;
        String sipUrl = null;
        int sipProtocol = -1;
        int presenceStatus = 0;
        String lastSeen = null;
        String statusMessage = null;

        contactId = -1L;
        // The inherited lists are cleared too. Without this, a member lacking one of the four list
        // keys would be built with the list left by the previous member. Null, not an empty list,
        // is what reaches MemberAccount for a list the member does not carry.
        emails = null;
        phones = null;
        addresses = null;
        numbers = null;

        try {

            jsonReader.beginObject();

            while (jsonReader.hasNext()) {

                String key = jsonReader.nextName();

                // A JSON null is consumed here so each branch below can substitute its default
                // without reading. The four list keys require !peekNull; when their value is null
                // they fall through to the final branch, which reads nothing, so that list stays
                // null.
                boolean peekNull = false;
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    peekNull = true;
                }

                // The member id is kept in the inherited field, which is reset for each member
                if (key.equalsIgnoreCase(KEY_MEMBER_ID))
                    contactId = peekNull ? -1L : jsonReader.nextLong();

                else if (key.equalsIgnoreCase(KEY_CREATED_TIME))
                    createdTime = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_MEMBER_TYPE))
                    memberType = peekNull ? -1 : jsonReader.nextInt();

                else if (key.equalsIgnoreCase(KEY_GLOBAL_ID))
                    globalId = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_FIRST_NAME))
                    firstName = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_LAST_NAME))
                    lastName = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_ORGANIZATION_ID))
                    organizationId = peekNull ? 0L : jsonReader.nextLong();

                else if (key.equalsIgnoreCase(KEY_ORGANIZATION_NAME))
                    organizationName = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_ORGANIZATION_LOGO))
                    organizationLogo = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_ORGANIZATION_LOGO_SQUARE))
                    organizationLogoSquare = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_TITLE))
                    title = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_EMAIL))
                    email = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_PHONE_NUMBER))
                    phoneNumber = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_ZIP_CODE))
                    zipCode = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_LOCATION_ID))
                    locationId = peekNull ? -1 : jsonReader.nextInt();

                else if (key.equalsIgnoreCase(KEY_TIME_ZONE))
                    timeZone = peekNull ? -1 : jsonReader.nextInt();

                else if (key.equalsIgnoreCase(KEY_THUMBNAIL))
                    thumbnail = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_CONTACT_ADDRESS) && !peekNull)
                    readEmails(jsonReader);

                else if (key.equalsIgnoreCase(KEY_CONTACT_PHONE) && !peekNull)
                    readPhones(jsonReader);

                else if (key.equalsIgnoreCase(KEY_CONTACT_INTERNET) && !peekNull)
                    readAddresses(jsonReader);

                else if (key.equalsIgnoreCase(KEY_MBNS) && !peekNull)
                    readNumbers(jsonReader);

                else if (key.equalsIgnoreCase(KEY_LAST_ACTIVITY))
                    lastActivity = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_LAST_UPDATE))
                    lastUpdate = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_SIP_PROTOCOL))
                    sipProtocol = peekNull ? -1 : jsonReader.nextInt();

                else if (key.equalsIgnoreCase(KEY_SIP_URL))
                    sipUrl = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_SIP_PORT))
                    sipPort = peekNull ? -1 : jsonReader.nextInt();

                else if (key.equalsIgnoreCase(KEY_PRESENCE_STATUS))
                    presenceStatus = peekNull ? -1 : jsonReader.nextInt();

                else if (key.equalsIgnoreCase(KEY_LAST_SEEN))
                    lastSeen = peekNull ? "" : jsonReader.nextString();

                else if (key.equalsIgnoreCase(KEY_STATUS_MESSAGE))
                    statusMessage = peekNull ? "" : jsonReader.nextString();

                else if (!peekNull)
                    jsonReader.skipValue();

            }

            jsonReader.endObject();

        }
        catch(IOException ex) {
            // A member cut short is still returned with the fields read so far, and readMembers
            // adds it to the list.
            Logger.logErrorWithException(tag, LogSection.Network, ex.toString(), ex);
        }

        // Converted here because MemberAccount takes the protocol as a name rather than the
        // server's number.
        String protocol = sipProtocolName(sipProtocol);

        // contactId is the inherited field read above. The list arguments are whatever the
        // base-class readers left in the inherited fields for this member.
        return new MemberAccount(contactId, createdTime, memberType, globalId, firstName, lastName, organizationId, organizationName, organizationLogo, organizationLogoSquare, title, email, phoneNumber, zipCode, locationId, thumbnail, emails, phones, addresses, numbers, lastActivity, lastUpdate, protocol, sipUrl, sipPort, presenceStatus, lastSeen, statusMessage, timeZone);
    }

    /**
     * The member store's form of the server's SIP protocol number. Mapping example: absent or null
     * (-1) gives "TCP", 1 gives TCP, 2 gives UDP, and any other value, including 0 or 3, gives TLS.
     */
    public static String sipProtocolName(int sipProtocol) {
        String protocol;

        // The -1 case uses a literal rather than the enum, so it gives the same text as case 1
        // only while the TCP constant keeps that name.
        if (sipProtocol == -1)
            protocol = "TCP";

        else if (sipProtocol == 1)
            protocol = SipAccount.Transport.TCP.name();

        else if (sipProtocol == 2)
            protocol = SipAccount.Transport.UDP.name();

        else
            protocol = SipAccount.Transport.TLS.name();

        return protocol;
    }

// This function is used to read the members data from the profile response.
    private ArrayList<MemberAccount> readMembers(JsonReader jsonReader) {

        // A new list is made on each call, so an empty array gives an empty list rather than null.
        ArrayList<MemberAccount> members = new ArrayList<MemberAccount>();

        // On an IOException the members collected so far are returned. readMember swallows its own
        // IOException, so a failing element is still added and the loop goes back to hasNext from
        // wherever the reader stopped.
        try {

            jsonReader.beginArray();

            while (jsonReader.hasNext())
                members.add(readMember(jsonReader));

            jsonReader.endArray();

        }
        catch(IOException ex) {
            Logger.logErrorWithException(tag, LogSection.Network, ex.toString(), ex);
        }

        return members;
    }

    @Nullable
    @Override
    public LoginResponse parse(@NonNull String response) {

        LoginResponse loginResponse = null;

        try {

            StringReader reader = new StringReader(response);
            JsonReader jsonReader = new JsonReader(reader);

            // loginResponse stays null only when readProfile throws something other than an
            // IOException, such as a typed next call meeting a value of the wrong type. Syntax
            // errors are IOExceptions and give a partly filled response instead.
            loginResponse = readProfile(jsonReader);
        }
        catch(Exception ex) {
            Logger.logErrorWithException(tag, LogSection.Network, ex.toString(), ex);
        }

        return loginResponse;
    }

}
