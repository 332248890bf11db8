/*
 * Turns a JSON response body into a StandardContactsResponse holding two contact lists, one of
 * standard contacts and one of invalid standard contacts, plus the success flag, timestamp and
 * error fields. parse wraps the string in a JsonReader, and parseResponse walks the top-level
 * object and hands each contact array to parseContacts, which builds one ContactInfo per element.
 * IOExceptions are logged under TAG and absorbed in both helpers, so a partly read body still
 * produces a response holding whatever was read.
 */
package app.contacts.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.contacts.model3.ContactInfo;
import app.log.Logger;
import app.member.model.StandardContactsResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class StandardContactsResponseParser implements ResponseParser<StandardContactsResponse> {
    public static final String TAG = "b";

    public StandardContactsResponseParser() {}

    /**
     * Returns the contacts completed before any IOException, and an empty array gives an empty
     * list. The contact in progress when the error hits is dropped, because it is added only after
     * its field loop ends.
     */
    private static ArrayList<ContactInfo> parseContacts(JsonReader reader) {
        ArrayList<ContactInfo> contacts = new ArrayList<>();

        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                ContactInfo contact = new ContactInfo();

                while (reader.hasNext()) {
                    String name = reader.nextName();
                    boolean setToNull = false;

                    if (reader.peek() == JsonToken.NULL) {
                        setToNull = true;
                        reader.nextNull();
                    }

                    if (name.equalsIgnoreCase("Id")) {
                        contact.setId((setToNull) ? -1 : reader.nextLong());
                    } else if (name.equalsIgnoreCase("FirstName")) {
                        contact.setFirstName((setToNull) ? "" : reader.nextString());
                    } else if (name.equalsIgnoreCase("MiddleName")) {
                        contact.setMiddleName((setToNull) ? "" : reader.nextString());
                    } else if (name.equalsIgnoreCase("LastName")) {
                        contact.setLastName((setToNull) ? "" : reader.nextString());
                    } else if (name.equalsIgnoreCase("Company")) {
                        contact.setCompany((setToNull) ? "" : reader.nextString());
                    } else if (name.equalsIgnoreCase("Thumbnail")) {
                        contact.setThumbnail((setToNull) ? "" : reader.nextString());
                    } else if (name.equalsIgnoreCase("PhoneNumber")) {
                        contact.setPhoneNumber((setToNull) ? "" : reader.nextString());
                    } else if (name.equalsIgnoreCase("PhoneType")) {
                        contact.setPhoneType((setToNull) ? -1 : reader.nextInt());
                    } else if (name.equalsIgnoreCase("InternationalPhoneNumber")) {
                        // The JSON name InternationalPhoneNumber fills the normalized phone, so
                        // the key and the setter name differ here.
                        contact.setNormalizedPhone((setToNull) ? "" : reader.nextString());
                    } else if (name.equalsIgnoreCase("Email")) {
                        contact.setEmail((setToNull) ? "" : reader.nextString());
                    } else if (name.equalsIgnoreCase("IsHidden")) {
                        contact.setHidden((setToNull) ? false : reader.nextBoolean());
                    } else if (!setToNull) {
                        reader.skipValue();
                    }
                }

                // Fixed values for fields that are not part of the response
                contact.setMemberId(-1);
                contact.setPresenceStatus(-1);
                // The type is stored as the enum's ordinal, so reordering the Visibility constants
                // would change the number every parsed contact gets.
                contact.setType(ContactInfo.Visibility.Standard.ordinal());
                contact.setPrimary(true);

                // The contact is added before endObject, so a failure while closing the object
                // still keeps it in the list.
                contacts.add(contact);

                reader.endObject();
            }

            reader.endArray();
        } catch (IOException ex) {
            Logger.logError(TAG, LogSection.Network, ex.getMessage());
        }

        return contacts;
    }

    /**
     * Both lists start empty and are replaced only by a non-null array, so the response never
     * carries a null list; a missing or null StandardContacts leaves an empty list.
     */
    private static StandardContactsResponse parseResponse(JsonReader reader) {
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        ArrayList<ContactInfo> invalidContacts = new ArrayList<>();
        boolean success = false;
        String timeStamp = null;
        String error = null;
        String errorMessage = null;

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean setToNull = false;

                if (reader.peek() == JsonToken.NULL) {
                    setToNull = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("StandardContacts")) {
                    // parseContacts handles its own IOException, so after a broken contact array
                    // this loop goes on reading from wherever the reader stopped. A repeated key
                    // replaces the earlier list.
                    contacts = (setToNull) ? contacts : parseContacts(reader);
                } else if (name.equalsIgnoreCase("InvalidStandardContacts")) {
                    invalidContacts = (setToNull) ? invalidContacts : parseContacts(reader);
                } else if (name.equalsIgnoreCase("Success")) {
                    success = (setToNull) ? false : reader.nextBoolean();
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    timeStamp = (setToNull) ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    error = (setToNull) ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    errorMessage = (setToNull) ? "" : reader.nextString();
                } else if (!setToNull) {
                    reader.skipValue();
                }
            }

            // If an IOException stops the loop, the fields read so far are kept, and Success stays
            // false, so a body cut off before Success reads as a failure.
            reader.endObject();
        } catch (IOException ex) {
            Logger.logError(TAG, LogSection.Network, ex.getMessage());
        }

        StandardContactsResponse response = new StandardContactsResponse(success, timeStamp, error, errorMessage);
        response.setStandardContacts(contacts);
        response.setInvalidContacts(invalidContacts);
        return response;
    }

    @Override
    @Nullable
    public StandardContactsResponse parse(@NonNull String content) {
        // Returns null only when an exception other than IOException escapes parseResponse, since
        // IOExceptions are handled inside it.
        try {
            StringReader stringReader = new StringReader(content);
            JsonReader jsonReader = new JsonReader(stringReader);
            return StandardContactsResponseParser.parseResponse(jsonReader);
        } catch (Exception ex) {
            Logger.logErrorWithException(TAG, LogSection.Network, ex.getMessage(), ex);
        }

        return null;
    }
}
