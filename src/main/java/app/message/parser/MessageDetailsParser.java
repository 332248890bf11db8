/*
 * Reads a single JSON object into a MessageResponse, matching top-level keys without regard to
 * case. The nested "Mbn" object goes through the inherited readNumberFields into an MbnInfo2
 * builder. Unknown keys are skipped whole, nested values included. parse returns null on any
 * failure: readMessage returns null on IOException, and parse catches every other exception.
 */
package app.message.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.json.ContactDetailsParser;
import app.contacts.model2.LogSection;
import app.contacts.model3.MbnInfo2;
import app.log.Logger;
import b.a.a.d.e.f.responses.MessageResponse;

import java.io.IOException;
import java.io.StringReader;

public class MessageDetailsParser extends ContactDetailsParser implements ResponseParser<MessageResponse>
{

    public static final String TAG = "a";


    @Override
    @Nullable
    public MessageResponse parse(@NonNull String json)
    {

        // Any exception that stops the read leaves this null, such as the
        // IllegalStateException JsonReader throws when a value has an unexpected type.
        MessageResponse messageResponse = null;
        try {

            StringReader strReader = new StringReader(json);

            JsonReader jsonReader = new JsonReader(strReader);

            messageResponse = readMessage(jsonReader);

        } catch (Exception ex) {
            Logger.logErrorWithException(TAG, LogSection.Network, ex.getMessage(), ex);
        }

        return messageResponse;
    }


    private MessageResponse readMessage(JsonReader reader)
    {

        MessageResponse response = new MessageResponse();

        try {
            reader.beginObject();
            while (reader.hasNext()) {

                String name = reader.nextName();

                // A null value is consumed here before the key is matched, so no branch may read
                // it again. A null Success becomes false and null strings become "". For example,
                // {"Success":null,"ErrorCode":"E1"} gives success false and error code "E1".
                boolean isNull = false;
                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                }

                // A null Mbn matches no later branch and leaves the message bundle unset.
                if (name.equalsIgnoreCase("Mbn") && !isNull) {
                    MbnInfo2.Builder builder = MbnInfo2.builder();
                    readNumberFields(reader, builder);
                    response.setMessageBundle(builder.build());

                } else if (name.equalsIgnoreCase("Success")) {
                    response.setSuccess(isNull ? false : reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    response.setTimeStamp(isNull ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    response.setErrorCode(isNull ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    response.setErrorMessage(isNull ? "" : reader.nextString());

                } else if (!isNull) {
                    // a null value was already consumed above
                    reader.skipValue();
                }
            }
            reader.endObject();

        } catch (IOException ioEx) {
            Logger.logError(TAG, LogSection.Network, ioEx.getMessage());
            return null;
        }

        return response;
    }
}
