/*
 * Turns a JSON profile reply into a ProfileModel with Android's streaming JsonReader. parse wraps
 * the string and calls readResponse, which reads the top-level status fields and hands the
 * "Profile" object to readProfile. readProfile collects each profile value into fields of this
 * parser, together with the inherited contactId, globalId and the nested lists filled by
 * ContactDetailsParser helpers, and passes them all to one MbnInfo3 stored as the model's profile
 * settings. Because this state lives on the instance, one reply must be fully parsed before the
 * next starts, and every value except deviceIds carries over between calls when a later reply
 * omits it.
 */
package app.contacts.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model.ProfileModel;
import app.contacts.model2.LogSection;
import app.contacts.model3.MbnInfo3;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class ProfileResponseParser extends ContactDetailsParser implements ResponseParser<ProfileModel> {

  /**
   * Recreated at the start of each readProfile, so ids from an earlier reply never appear in the
   * next.
   */
  private ArrayList<Integer> deviceIds;
  private String loggedInDeviceIds;
  /**
   * Scratch values written by readProfile and read when it builds the MbnInfo3; a JSON null gives
   * -1 for numbers and "" for strings.
   */
  private int organizationId, memberType, locationId, timeZone, presenceStatus;
  private String firstName, lastName, middleName, company, organizationName, organizationLogo,
      title, email, phoneNumber, zipCode, thumbnail, lastActivity, lastUpdate, sipUrl, lastSeen,
      statusMessage, createdTime, organizationLogoSquare;
  private int sipPort;
  private String logTag = ProfileResponseParser.class.getSimpleName();

  /**
   * Same key loop as readProfile: keys match regardless of case, a null is consumed up front, and
   * the fallback skips only non-null values so the reader stays on the next name. An IOException
   * is logged and the partly filled model is returned.
   */
  private ProfileModel readResponse(JsonReader reader) {
    ProfileModel profileModel = new ProfileModel();
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        boolean isNull = false;
        if (reader.peek() == JsonToken.NULL) {
          isNull = true;
          reader.nextNull();
        }
        if (name.equalsIgnoreCase("Profile")) {
          if (!isNull) {
            // readProfile writes into profileModel directly; a null "Profile" leaves the profile
            // settings unset.
            readProfile(reader, profileModel);
          }
        } else if (name.equalsIgnoreCase("Success")) {
          profileModel.setSuccess(!isNull && reader.nextBoolean());
        } else if (name.equalsIgnoreCase("TimeStamp")) {
          profileModel.setTimeStamp(isNull ? "" : reader.nextString());
        } else if (name.equalsIgnoreCase("ErrorCode")) {
          profileModel.setErrorCode(isNull ? "" : reader.nextString());
        } else if (name.equalsIgnoreCase("ErrorMessage")) {
          profileModel.setErrorMessage(isNull ? "" : reader.nextString());
        } else if (!isNull) {
          reader.skipValue();
        }
      }
      reader.endObject();
    } catch (IOException e) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readJSON", e);
    }
    return profileModel;
  }

  private void readProfile(JsonReader reader, ProfileModel profileModel) {
    deviceIds = new ArrayList<>();
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        boolean isNull = false;
        if (reader.peek() == JsonToken.NULL) {
          isNull = true;
          reader.nextNull();
        }

        if (name.equalsIgnoreCase("MemberId")) {
          // contactId and globalId are inherited fields, not declared in this class, and go into
          // the MbnInfo3 at the end.
          contactId = isNull ? -1 : reader.nextLong();
        } else if (name.equalsIgnoreCase("GlobalId")) {
          globalId = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("CreatedTime")) {
          createdTime = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("MemberType")) {
          memberType = isNull ? -1 : reader.nextInt();
        } else if (name.equalsIgnoreCase("FirstName")) {
          firstName = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("LastName")) {
          lastName = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("Company")) {
          company = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("MiddleName")) {
          middleName = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("OrganizationId")) {
          organizationId = isNull ? -1 : reader.nextInt();
        } else if (name.equalsIgnoreCase("OrganizationName")) {
          organizationName = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("OrganizationLogo")) {
          organizationLogo = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("OrganizationLogoSquare")) {
          organizationLogoSquare = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("Title")) {
          title = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("Email")) {
          email = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("PhoneNumber")) {
          phoneNumber = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("ZipCode")) {
          zipCode = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("LocationId")) {
          locationId = isNull ? -1 : reader.nextInt();
        } else if (name.equalsIgnoreCase("TimeZone")) {
          timeZone = isNull ? -1 : reader.nextInt();
        } else if (name.equalsIgnoreCase("Thumbnail")) {
          thumbnail = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("LastActivity")) {
          lastActivity = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("LastUpdate")) {
          lastUpdate = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("ContactAddress")) {
          if (!isNull) {
            // Each helper reads the nested value from the current reader position; its result
            // reaches the MbnInfo3 through the inherited emails, phones, addresses and numbers
            // fields. A null or absent value means the helper is not called for this reply.
            readEmails(reader);
          }
        } else if (name.equalsIgnoreCase("ContactPhone")) {
          if (!isNull) {
            readPhones(reader);
          }
        } else if  (name.equalsIgnoreCase("ContactInternet")) {
          if (!isNull) {
            readAddresses(reader);
          }
        } else if (name.equalsIgnoreCase("Mbns")) {
          if (!isNull) {
            readNumbers(reader);
          }
        } else if (name.equalsIgnoreCase("LoggedInDeviceIds")) {
          // An array of ids fills deviceIds; any other value is kept as the raw string.
          if (!isNull && reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
              deviceIds.add(reader.nextInt());
            }
            reader.endArray();
          } else {
            // When isNull is true the peek is never evaluated and nothing is read, since the null
            // was already consumed; the field becomes null rather than "". A number here is read
            // by nextString, which Android's JsonReader returns in string form.
            loggedInDeviceIds = isNull ? null : reader.nextString();
          }
        } else if (name.equalsIgnoreCase("SipUrl")) {
          sipUrl = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("SipPort")) {
          // A JSON null gives -1, e.g. "SipPort": null stores -1.
          sipPort = isNull ? -1 : reader.nextInt();
        } else if (name.equalsIgnoreCase("PresenceStatus")) {
          presenceStatus = isNull ? -1 : reader.nextInt();
        } else if (name.equalsIgnoreCase("LastSeen")) {
          lastSeen = isNull ? "" : reader.nextString();
        } else if (name.equalsIgnoreCase("StatusMessage")) {
          statusMessage = isNull ? "" : reader.nextString();
        } else if (!isNull) {
          reader.skipValue();
        }
      }
      reader.endObject();
      // Built only after endObject succeeds, so an IOException anywhere inside the profile object
      // leaves the model without profile settings.
      profileModel.setProfileSettings(new MbnInfo3(-1L, contactId, globalId, createdTime, memberType, firstName,
          lastName, middleName, company, organizationId, organizationName, organizationLogo, organizationLogoSquare,
          title, email, phoneNumber, zipCode, locationId, thumbnail, lastActivity, lastUpdate, emails, phones,
          addresses, numbers, deviceIds, sipUrl, sipPort, presenceStatus, lastSeen, statusMessage, timeZone));
    } catch (IOException e) {
      Logger.logErrorWithException(logTag, LogSection.Network,
          "readProfile ", e);
    }
  }

  /**
   * Returns null only when a runtime exception escapes readResponse, e.g. a token of the wrong
   * type; the exception is logged through logError appended to the message as text.
   */
  @Nullable
  @Override
  public ProfileModel parse(@NonNull String response) {
    ProfileModel model = null;
    try {
      StringReader stringReader = new StringReader(response);
      JsonReader jsonReader = new JsonReader(stringReader);
      model = readResponse(jsonReader);
    } catch (Exception e) {
      Logger.logError(logTag, LogSection.Network, "Exception in parseProfileResponse" + e);
    }
    return model;
  }
}
