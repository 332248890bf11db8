/*
 * Reads a response that reports one scheduled message id, along with Success, TimeStamp, ErrorCode
 * and ErrorMessage, into a ScheduledMessageEntry. parse wraps the string in a JsonReader for
 * readResponse, which scans one object. Each JSON null is consumed before its key is matched and
 * then replaced by -1 for the id, false for Success or "" for a string.
 */
package app.messages.parse;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.scheduling.ScheduledMessageEntry;

import java.io.IOException;
import java.io.StringReader;

public class ScheduledMessageIdParser implements ResponseParser<ScheduledMessageEntry> {

    public static final String LOG_TAG = "a";

    /**
     * An IOException, which covers malformed or empty input, is logged and null is returned.
     */
    @Nullable
    private ScheduledMessageEntry readResponse(@NonNull JsonReader reader) {
        ScheduledMessageEntry data = new ScheduledMessageEntry();
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                // Names match without regard to case, so "scheduledmessageid" also sets the id.
                String name = reader.nextName();

                boolean isNULL = false;
                if (reader.peek() == JsonToken.NULL) {
                    isNULL = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("ScheduledMessageId")) {
                    // nextLong also reads a quoted number such as "42"; a fractional 4.5 throws
                    // NumberFormatException, which escapes readResponse and is caught in parse.
                    data.setMessageId(isNULL ? -1 : reader.nextLong());
                } else if (name.equalsIgnoreCase("Success")) {
                    data.setSuccess(isNULL ? false : reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    data.setTimeStamp(isNULL ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    data.setErrorCode(isNULL ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    data.setErrorMessage(isNULL ? "" : reader.nextString());
                } else {
                    // a null value has already been consumed by nextNull()
                    if (!isNULL) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logError(LOG_TAG, LogSection.Network, e.getMessage());
            return null;
        }
        return data;
    }

    /**
     * Returns null when an IOException stops the read or another exception escapes, such as a
     * NumberFormatException for a value that does not fit a long.
     */
    @Nullable
    @Override
    public ScheduledMessageEntry parse(@NonNull String data) {
        ScheduledMessageEntry response = null;
        try {
            StringReader reader = new StringReader(data);
            response = readResponse(new JsonReader(reader));
        } catch (Exception e) {
            // This path logs the full exception, while readResponse logs only the message of an
            // IOException.
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, e.getMessage(), e);
        }
        return response;
    }
}
