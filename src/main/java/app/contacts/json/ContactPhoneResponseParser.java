/*
 * Turns a JSON response body into a ContactPhoneModel carrying the success flag, timestamp, error
 * fields and an optional single contact phone. parse wraps the string in a JsonReader and passes
 * it to parseResponse, which walks the top-level object and hands the ContactPhone object to
 * parseContactPhone. Errors are logged under TAG and absorbed at each level, so a partly read
 * response still yields a model.
 */
package app.contacts.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.chat.request.AddStandardContactPhoneRequest.StandardContact;
import app.contacts.model.ContactPhoneModel;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;

public class ContactPhoneResponseParser implements ResponseParser<ContactPhoneModel> {
    public static final String TAG = "a";

    public ContactPhoneResponseParser() {}

    /**
     * An IOException, which includes malformed JSON, is logged and the model is still built from
     * the values read before it, so Success stays false unless it was read; any other exception
     * escapes to parse.
     */
    private static ContactPhoneModel parseResponse(JsonReader reader) {
        boolean success = false;
        String timeStamp = null;
        String error = null;
        String errorMessage = null;
        StandardContact contactPhone = null;

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean setToNull = false;

                if (reader.peek() == JsonToken.NULL) {
                    setToNull = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("ContactPhone")) {
                    // A null ContactPhone and a missing one both leave the model with no phone,
                    // since contactPhone starts null.
                    contactPhone = (setToNull) ? null : parseContactPhone(reader);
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

            reader.endObject();
        } catch (IOException ex) {
            Logger.logError(TAG, LogSection.Network, ex.getMessage());
        }

        ContactPhoneModel contacts = new ContactPhoneModel(success, timeStamp, error, errorMessage);
        contacts.setPhone(contactPhone);
        return contacts;
    }

    /**
     * Catches every exception, so a failure inside the object returns a contact holding only the
     * fields set before it, and leaves the reader wherever it stopped for parseResponse to
     * continue from.
     */
    private static StandardContact parseContactPhone(JsonReader reader) {
        StandardContact contactPhone = new StandardContact();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean setToNull = false;

                if (reader.peek() == JsonToken.NULL) {
                    setToNull = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("Id")) {
                    contactPhone.setId((setToNull) ? -1 : reader.nextLong());
                } else if (name.equalsIgnoreCase("CreatedTime")) {
                    contactPhone.setCreatedTime((setToNull) ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("StandardContactId")) {
                    contactPhone.setStandardContactId((setToNull) ? -1 : reader.nextLong());
                } else if (name.equalsIgnoreCase("PhoneNumber")) {
                    contactPhone.setPhoneNumber((setToNull) ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("Type")) {
                    contactPhone.setTypeFromOrdinal((setToNull) ? -1 : reader.nextInt());
                } else if (!setToNull) {
                    reader.skipValue();
                }
            }

            reader.endObject();
        } catch (Exception ex) {
            Logger.logError(TAG, LogSection.Network, ex.getMessage());
        }

        return contactPhone;
    }

    @Override
    @Nullable
    public ContactPhoneModel parse(@NonNull String content) {
        // Returns null only when an exception escapes parseResponse; a response that hit an
        // IOException partway through still comes back as a model.
        try {
            StringReader stringReader = new StringReader(content);
            JsonReader jsonReader = new JsonReader(stringReader);
            return ContactPhoneResponseParser.parseResponse(jsonReader);
        } catch (Exception ex) {
            Logger.logErrorWithException(TAG, LogSection.Network, ex.getMessage(), ex);
        }

        return null;
    }
}
