/*
 * Reads the status envelope of a JSON response into a TimestampResponse and then stamps it with a
 * caller-supplied id. Callers must use parseWithId, because the inherited parse always returns
 * null. parseBody reads Success, TimeStamp, ErrorCode and ErrorMessage case-insensitively and
 * turns an IOException into IllegalStateException, so parseWithId catches every failure in one
 * place and returns null.
 */
package app.group.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.group.TimestampResponse;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;

public class TimedResponseParser implements ResponseParser<TimestampResponse> {

    /**
     * Log entries from this class carry the tag "GroupsResponseParser".
     */
    private static final String TAG = GroupsResponseParser.class.getSimpleName();


    @Deprecated
    @Nullable
    @Override
    public TimestampResponse parse(@NonNull String value) {
        return null;
    }

    public TimestampResponse parseWithId(@NonNull String value, long id) {
        // Starts as null so that a throw from parseBody leaves null as the result.
        TimestampResponse response = null;
        try {
            StringReader stringReader = new StringReader(value);
            JsonReader reader = new JsonReader(stringReader);
            response = parseBody(reader);
            // This runs after parsing, so the given id is set on every response parseBody returns.
            response.setTimestamp(id);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, e.getMessage(), e);
        }
        return response;
    }

    private static TimestampResponse parseBody(@NonNull final JsonReader reader){

        TimestampResponse response = new TimestampResponse();
        try {
            reader.beginObject();
            String name;
            while(reader.hasNext()) {
                name = reader.nextName();
                if (name.equalsIgnoreCase("Success")) {
                    response.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    response.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    response.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    response.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            throw new IllegalStateException("Exception", e);
        }
        return response;
    }
}
