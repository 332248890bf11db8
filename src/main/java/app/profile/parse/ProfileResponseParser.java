/*
 * Turns a JSON account-settings reply into an AccountSettings in one pass of Android's streaming
 * JsonReader. parse wraps the string, and parseProfileResponse reads the top-level object and
 * hands the Profile, DomainDetails, AutomaticReplies and Settings objects to their own methods;
 * each method consumes exactly one object and either returns or attaches a model. Each key is
 * handled the same way: a JSON null is consumed first and replaced by a default, a known key is
 * read, and any other non-null value is skipped, so the reader always lands on the next name.
 * Profile values are gathered in instance fields and in state inherited from ContactDetailsParser,
 * then packed into one MbnInfo3. Because of that, values stay on the instance from one call to the
 * next.
 */
package app.profile.parse;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.json.ContactDetailsParser;
import app.contacts.model2.AutoReply;
import app.contacts.model2.LogSection;
import app.contacts.model2.ProfileSettings;
import app.contacts.model3.MbnInfo3;
import app.log.Logger;
import app.member.DomainInfo;
import app.member.model.AccountSettings;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * A {@link ResponseParser} that parses the account settings
 * from JSON format.
 *
 */
public class ProfileResponseParser extends ContactDetailsParser implements ResponseParser<AccountSettings> {

    private String tag = ProfileResponseParser.class.getSimpleName();

    /**
     * These fields are filled by parseProfile and never reset. A key missing from a reply keeps
     * the value from an earlier parse on this instance, or the Java default (null or 0) on a fresh
     * one.
     */
    private String lastSeen;
    private int presenceStatus;
    private String statusMessage;
    private String loggedInDeviceIds;
    private String sipUrl;
    /**
     * This list is handed to MbnInfo3. parseProfile gives it a new empty list for each profile,
     * and parseLoggedInDevices replaces it again when the ids arrive as an array.
     */
    private ArrayList<Integer> loggedInDeviceIdList;
    private int sipPort;
    private int memberType;
    private String email;
    private String organizationName;
    private String company;
    private String organizationLogo;
    private String organizationLogoSquare;
    private int timeZone;
    private String lastActivity;
    private String lastUpdate;
    private String title;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String zipCode;
    private String middleName;
    private String profileCreatedTime;
    private long organizationId;
    private int locationId;
    private String thumbnail;

    /**
     * Parses and creates an {@link AutoReply} object from the {@link JsonReader}.
     *
     * @param reader JsonReader object
     * @return AutoReply object
     */
    private AutoReply parseAutomaticReplies(JsonReader reader) {
        // The AutoReply starts with its own defaults, so keys absent from the JSON leave those
        // values untouched.
        AutoReply autoReply = new AutoReply();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                boolean isNull = false;

                String name = reader.nextName();

                // The null is consumed here, so every branch below checks isNull before reading
                // and never calls next* on a value that is already gone.
                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                }
                // Keys in this object are matched case-sensitively, unlike the top level. For
                // example, "Enabled": null gives false and "StartTime": null gives "".
                if (name.equals("Enabled")) {
                    autoReply.setEnabled(isNull ? false : reader.nextBoolean());
                } else if (name.equals("StartTime")) {
                    autoReply.setStartTimeString(isNull ? "" : reader.nextString());
                } else if (name.equals("EndTime")) {
                    autoReply.setEndTimeString(isNull ? "" : reader.nextString());
                } else if (name.equals("InsideOrganizationResponse")) {
                    autoReply.setInsideOrganizationResponse(isNull? "" : reader.nextString());
                } else if (name.equals("OutsideOrganizationResponse")) {
                    autoReply.setOutsideOrganizationResponse(isNull ? "" : reader.nextString());
                } else if (!isNull) {
                    reader.skipValue();
                }
            }
            // Closing the object leaves the reader just past it, so parseProfileResponse continues
            // with the next top-level key.
            reader.endObject();
        } catch (IOException e) {
            // The IOException is logged and not rethrown, and the caller gets the AutoReply with
            // whatever was set before the failure.
            Logger.logErrorWithException(tag, LogSection.Network, "readAutomaticReplies", e);
        }

        return autoReply;
    }

    /**
     * Parses and creates an {@link DomainInfo} object from the {@link JsonReader}.
     *
     * @param reader JsonReader object
     * @return DomainInfo object
     */
    private DomainInfo parseDomainDetails(JsonReader reader) {
        // These start as null. A key that is absent reaches DomainInfo as null, while a key that
        // is present with a JSON null becomes "". For example, no "Logo" key gives null, and
        // "Logo": null gives "".
        String globalId = null;
        String name = null;
        String logo = null;
        String logoSquare = null;
        String description = null;
        String hostname = null;
        String contentBaseURL = null;
        // No key sets countryIso, so DomainInfo always receives "" for it.
        String countryIso = "";

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                boolean isNull = false;
                String jsonName = reader.nextName();

                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                }
                if (jsonName.equals("GlobalId")) {
                    globalId = isNull ? "" : reader.nextString();
                } else if (jsonName.equals("Name")) {
                    name = isNull ? "" : reader.nextString();
                } else if (jsonName.equals("Logo")) {
                    logo = isNull ? "" : reader.nextString();
                } else if (jsonName.equals("LogoSquare")) {
                    logoSquare = isNull ? "" : reader.nextString();
                } else if (jsonName.equals("Description")) {
                    description = isNull ? "" : reader.nextString();
                } else if (jsonName.equals("Hostname")) {
                    hostname = isNull ? "" : reader.nextString();
                } else if (jsonName.equals("ContentBaseUrl")) {
                    contentBaseURL = isNull ? "" : reader.nextString();
                } else if (!isNull) {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(tag, LogSection.Network, "readDomainDetails", e);
        }

        // The DomainInfo is built even after an IOException, using the values read up to that
        // point.
        return new DomainInfo(globalId, name, logo, logoSquare, description, hostname, contentBaseURL,countryIso);
    }

    /**
     * Parses and creates an {@link AccountSettings} object from the {@link JsonReader}.
     *
     * @param reader JsonReader object
     * @return AccountSettings object
     */
    private AccountSettings parseProfileResponse(JsonReader reader) {

        // This object is returned even if reading fails partway, carrying the fields set before
        // the failure.
        AccountSettings accountSettings = new AccountSettings();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String jsonName = reader.nextName();
                boolean isNull = false;

                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                }

                // Top-level keys are matched case-insensitively, so "profile" and "PROFILE" both
                // match. For the four nested objects, a null value leaves the setter uncalled.
                // parseProfile sets the profile on accountSettings itself instead of returning it.
                if (jsonName.equalsIgnoreCase("Profile")) {
                    if (!isNull) parseProfile(reader, accountSettings);

                } else if (jsonName.equalsIgnoreCase("DomainDetails")) {
                    if (!isNull) accountSettings.setDomainDetails(parseDomainDetails(reader));

                } else if (jsonName.equalsIgnoreCase("AutomaticReplies")) {
                    if (!isNull) accountSettings.setAutomaticReplies(parseAutomaticReplies(reader));

                } else if (jsonName.equalsIgnoreCase("Settings")) {
                    if (!isNull) accountSettings.setSettings(parseSettings(reader));

                } else if (jsonName.equalsIgnoreCase("Success")) {
                    // A null Success gives false. A non-boolean value makes nextBoolean throw
                    // IllegalStateException, which is not an IOException, so it escapes to parse,
                    // and parse returns null.
                    accountSettings.setSuccess(isNull ? false : reader.nextBoolean());

                } else if (jsonName.equalsIgnoreCase("TimeStamp")) {
                    accountSettings.setTimeStamp(isNull ? "" : reader.nextString());

                } else if (jsonName.equalsIgnoreCase("ErrorCode")) {
                    accountSettings.setErrorCode(isNull ? "" : reader.nextString());

                } else if (jsonName.equalsIgnoreCase("ErrorMessage")) {
                    accountSettings.setErrorMessage(isNull ? "" : reader.nextString());

                } else if (!isNull) {
                    reader.skipValue();
                }
            }
            reader.endObject();

        } catch (IOException e) {
            // Only IOExceptions stop here, including an EOFException from empty input. In that
            // case parse returns an AccountSettings with nothing set rather than null.
            Logger.logErrorWithException(tag, LogSection.Network, "readJSON", e);
        }

        return accountSettings;
    }

    /**
     * Parses the profile from the {@link JsonReader} and sets it on the given {@link AccountSettings}.
     *
     * @param reader JsonReader object
     * @param accountSettings AccountSettings object that receives the profile
     */
    private void parseProfile(JsonReader reader, AccountSettings accountSettings) {
        // The list handed to MbnInfo3 starts empty for each profile and is filled by
        // parseLoggedInDevices when the profile has device ids.
        loggedInDeviceIdList = new ArrayList<>();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String jsonName = reader.nextName();
                boolean isNull = false;

                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                }

                // contactId, globalId, emails, phones, addresses, numbers and the read* methods
                // are not declared in this class and come from ContactDetailsParser.
                if (jsonName.equalsIgnoreCase("MemberId")) {
                    // When the JSON value is null, the numeric keys MemberId, MemberType,
                    // OrganizationId, LocationId, TimeZone, SipPort and PresenceStatus all take
                    // -1, and string keys take "".
                    contactId = isNull ? -1 : reader.nextLong();
                } else if (jsonName.equalsIgnoreCase("GlobalId")) {
                    globalId = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("CreatedTime")) {
                    profileCreatedTime = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("MemberType")) {
                    memberType = isNull ? -1 : reader.nextInt();
                } else if (jsonName.equalsIgnoreCase("FirstName")) {
                    firstName = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("LastName")) {
                    lastName = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("Company")) {
                    company = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("MiddleName")) {
                    middleName = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("OrganizationId")) {
                    organizationId = isNull ? -1 : reader.nextLong();
                } else if (jsonName.equalsIgnoreCase("OrganizationName")) {
                    organizationName = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("OrganizationLogo")) {
                    organizationLogo = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("OrganizationLogoSquare")) {
                    organizationLogoSquare = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("Title")) {
                    title = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("Email")) {
                    email = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("PhoneNumber")) {
                    phoneNumber = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("ZipCode")) {
                    zipCode = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("LocationId")) {
                    locationId = isNull ? -1 : reader.nextInt();
                } else if (jsonName.equalsIgnoreCase("TimeZone")) {
                    timeZone = isNull ? -1 : reader.nextInt();
                } else if (jsonName.equalsIgnoreCase("Thumbnail")) {
                    thumbnail = isNull ? "" : reader.nextString();

                } else if (jsonName.equalsIgnoreCase("LastActivity")) {
                    lastActivity = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("LastUpdate")) {
                    lastUpdate = isNull ? "" : reader.nextString();

                } else if (jsonName.equalsIgnoreCase("ContactAddress") && !isNull) {
                    // The four collection keys are read only when non-null. A null one fails its
                    // condition and falls through to the final else-if, which does nothing because
                    // the null was already consumed.
                    readEmails(reader);
                } else if (jsonName.equalsIgnoreCase("ContactPhone") && !isNull) {
                    readPhones(reader);
                } else if (jsonName.equalsIgnoreCase("ContactInternet") && !isNull) {
                    readAddresses(reader);
                } else if (jsonName.equalsIgnoreCase("Mbns") && !isNull) {
                    readNumbers(reader);
                } else if (jsonName.equalsIgnoreCase("LoggedInDeviceIds")) {
                    // An array of ids fills loggedInDeviceIdList; any other value is kept as the
                    // raw string.
                    if (!isNull && reader.peek() == JsonToken.BEGIN_ARRAY) parseLoggedInDevices(reader);
                    else loggedInDeviceIds = isNull ? null : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("SipUrl")) {
                    sipUrl = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("SipPort")) {
                    sipPort = isNull ? -1 : reader.nextInt();
                } else if (jsonName.equalsIgnoreCase("PresenceStatus")) {
                    presenceStatus = isNull ? -1 : reader.nextInt();
                } else if (jsonName.equalsIgnoreCase("LastSeen")) {
                    lastSeen = isNull ? "" : reader.nextString();
                } else if (jsonName.equalsIgnoreCase("StatusMessage")) {
                    statusMessage = isNull ? "" : reader.nextString();
                } else if (!isNull) {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // MbnInfo3 is built only after the profile object closes without an IOException, so a
            // failure earlier leaves accountSettings without a profile. The first argument is
            // always -1L. The collections passed in are the inherited emails, phones, addresses
            // and numbers as the read* calls left them.
            MbnInfo3 mbnInfo = new MbnInfo3(-1L, contactId, globalId, profileCreatedTime, memberType,
                    firstName, lastName, middleName, company, organizationId, organizationName,
                    organizationLogo, organizationLogoSquare, title,email, phoneNumber,zipCode,
                    locationId,thumbnail,lastActivity, lastUpdate,emails, phones, addresses, numbers,
                    loggedInDeviceIdList, sipUrl, sipPort, presenceStatus,lastSeen, statusMessage,timeZone);
            accountSettings.setProfile(mbnInfo);


        } catch (IOException e) {
            // The exception is swallowed, so parseProfileResponse continues with the next
            // top-level key.
            Logger.logErrorWithException(tag, LogSection.Network, "readProfile ", e);
        }

    }

    /**
     * Parses and creates an {@link ProfileSettings} object from the {@link JsonReader}.
     *
     * @param reader JsonReader object
     * @return ProfileSettings object
     */
    private ProfileSettings parseSettings(JsonReader reader) {

        // Keys here are matched case-sensitively. A null TwoFactorAuthenticationEnabled gives
        // false, a null DisclaimerText gives "", and absent keys keep the ProfileSettings
        // defaults.
        ProfileSettings profileSettings = new ProfileSettings();

        try {
            reader.beginObject();

            while (reader.hasNext()) {
                boolean isNull = false;
                String jsonName = reader.nextName();

                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                }
                if (jsonName.equals("TwoFactorAuthenticationEnabled")) {
                    profileSettings.setTwoFactorAuthenticationEnabled(isNull ? false : reader.nextBoolean());

                } else if (jsonName.equals("DisclaimerText")) {
                    profileSettings.setDisclaimerText(isNull ? "" : reader.nextString());

                } else if (!isNull) {
                    reader.skipValue();  // skip unknown fields
                }
            }
            reader.endObject();

        } catch (IOException e) {
            // The exception is logged and the ProfileSettings is returned with what was read so
            // far.
            Logger.logErrorWithException(tag, LogSection.Network, "readSettings", e);
        }

        return profileSettings;
    }


    @Nullable
    @Override
    public AccountSettings parse(@NonNull String reply) {
        // This stays null only when an exception other than IOException escapes the helpers.
        // Examples are an IllegalStateException from a value of the wrong type, or a
        // NumberFormatException from nextInt on a string like "abc". IOExceptions are caught
        // inside the helpers and produce a partial result instead.
        AccountSettings finalAccountSettings = null;

        try {
            JsonReader jsonReader = new JsonReader(new StringReader(reply));
            finalAccountSettings = parseProfileResponse(jsonReader);

        } catch (Exception e) {
            Logger.logError(tag, LogSection.Network, "Exception in parseProfileResponse" + e);
        }

        return finalAccountSettings;
    }

    /**
     * Called from parseProfile only when the value starts an array. It replaces
     * loggedInDeviceIdList and reads each element with nextInt, so [3, 7] yields a list of 3 and
     * 7. On an IOException the list keeps the ids read before the failure.
     */
    protected void parseLoggedInDevices(JsonReader reader) {
        loggedInDeviceIdList = new ArrayList<Integer>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                loggedInDeviceIdList.add(reader.nextInt());
            }
            reader.endArray();
        } catch (IOException e) {
            Logger.logErrorWithException(tag, LogSection.Network, "readLoggedInDevicesArray", e);
        }

    }
}
