/*
 * Parses a user-profile response into a UserProfile. parse opens a JsonReader, and readResponse
 * walks the top-level object, building the UserProfile from the Profile object through
 * readProfile. It then sets the status fields and the top-level contact lists on that profile.
 * readProfile keeps each value in an instance field and constructs the UserProfile once its object
 * closes. The setters in readResponse act on the shared profile field, so they rely on Profile
 * coming before Success, TimeStamp, ErrorCode, ErrorMessage and the contact keys.
 */
package app.contacts.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.log.Logger;
import app.member.model.UserProfile;

import java.io.IOException;
import java.io.StringReader;

public class ProfileParser extends ContactDetailsParser implements ResponseParser<UserProfile> {
    private String TAG = ProfileParser.class.getSimpleName();

    private String firstName;
    private String middleName;
    private String lastName;
    private String displayName;
    private String phoneNumber;
    private int phoneType;
    private String email;
    /**
     * Starts as true, so on a first parse a profile without an IsHidden key comes out hidden,
     * while an explicit null IsHidden gives false.
     */
    private boolean isHidden = true;
    private String thumbnail;
    private String lastUpdate;
    private String company;
    private String zipCode;
    private long profileId;
    /**
     * Written by readProfile and read by readResponse. It stays set on this instance after a parse
     * returns.
     */
    UserProfile profile;


    /**
     * Any exception that is not caught lower down is logged and gives null. This includes a wrong
     * token type or a status key handled while profile is still unset.
     */
    @Override
    @Nullable
    public UserProfile parse(@NonNull String responseStr) {
        UserProfile profile = null;
        try {
            StringReader stringReader = new StringReader(responseStr);
            JsonReader jsonReader = new JsonReader(stringReader);
            profile = readResponse(jsonReader);
        } catch (Exception e) {
            Logger.error(TAG, "Exception in parseProfileResponse"+e);
        }
        return profile;
    }

    private UserProfile readResponse(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A JSON null is consumed here so that each branch picks its default without
                // reading; for example, {"TimeStamp":null} sets an empty timestamp. Skipping
                // happens only for values not yet consumed.
                boolean null_ = false;
                if (reader.peek() == JsonToken.NULL) {
                    null_ = true;
                    reader.nextNull();
                }
                if (name.equalsIgnoreCase("Profile")) {
                    profile = readProfile(reader);
                } else if (name.equalsIgnoreCase("Success")) {
                    profile.setSuccess(null_ ? false : reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    profile.setTimeStamp(null_ ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    profile.setErrorCode(null_ ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    profile.setErrorMessage(null_ ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ContactAddress") && !null_) {
                    readEmails(reader);
                    profile.setAddresses(emails);
                }  else if (name.equalsIgnoreCase("ContactPhone") && !null_) {
                    readPhones(reader);
                    profile.setPhones(phones);
                } else if (name.equalsIgnoreCase("ContactInternet") && !null_) {
                    readAddresses(reader);
                    profile.setInternets(addresses);
                } else if (!null_) {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // An IOException discards the whole result, including a profile already built, and
            // parse returns null.
            Logger.errorWithException(TAG, "readJSON", e);
            return null;
        }
        return profile;
    }

    /**
     * Returns the new UserProfile, which is also stored in the profile field, or null on
     * IOException. Keys absent from the object keep values from earlier parses on this instance.
     */
    private UserProfile readProfile(JsonReader reader) {
        try {
            contactId = -1;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean null_ = false;
                if (reader.peek() == JsonToken.NULL) {
                    null_ = true;
                    reader.nextNull();
                }
                if (name.equalsIgnoreCase("Id")) {
                    // A null Id becomes -1, as does a null PhoneType below.
                    profileId = null_ ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("FirstName")) {
                    firstName = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("MiddleName")) {
                    middleName = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("LastName")) {
                    lastName = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("DisplayName")) {
                    displayName = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("Company")) {
                    company = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("Thumbnail")) {
                    thumbnail = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("ZipCode")) {
                    zipCode = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("PhoneNumber")) {
                    phoneNumber = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("PhoneType")) {
                    phoneType = null_ ? -1 : reader.nextInt();
                } else if (name.equalsIgnoreCase("Email")) {
                    email = null_ ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("IsHidden")) {
                    isHidden = null_ ? false : reader.nextBoolean();
                } else if (name.equalsIgnoreCase("LastUpdate")) {
                    lastUpdate = null_ ? "" : reader.nextString();
                } else if (!null_) {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Arguments are positional: isHidden sits between company and thumbnail, and the
            // inherited emails, phones, addresses and numbers fields are passed as they stand at
            // this point.
            profile = new UserProfile(profileId, firstName, middleName, lastName, displayName, phoneNumber, phoneType, email, company, isHidden, thumbnail, emails,phones, addresses, numbers);
            return profile;
        } catch (IOException e) {
            Logger.errorWithException(TAG, "readProfile ", e);
            return null;
        }
    }

}
