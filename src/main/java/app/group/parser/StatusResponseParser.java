/*
 * Reads the status envelope of a JSON response into an IdListResponse: Success, TimeStamp,
 * ErrorCode and ErrorMessage, matched case-insensitively, with every other field skipped. parse
 * builds a JsonReader over the string and delegates to parseBody; both return null on failure,
 * parseBody for IOException and parse for anything else.
 */
package app.group.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.group.IdListResponse;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;

public class StatusResponseParser implements ResponseParser<IdListResponse> {
    private static final String TAG = "e";

    @Nullable
    @Override
    public IdListResponse parse(@NonNull String value) {
        IdListResponse response;
        try {
            StringReader stringReader = new StringReader(value);
            JsonReader reader = new JsonReader(stringReader);
            response = parseBody(reader);
        } catch (Exception e) {
            // Wrong token types, or a null Success or TimeStamp, end up here. The caller
            // gets null instead of a partial response.
            response = null;
            Logger.logErrorWithException(TAG,LogSection.Network, e.getMessage(), e);
        }
        return response;
    }

    /**
     * Field order is free, and a repeated key keeps its last value.
     */
    private static IdListResponse parseBody(@NonNull final JsonReader reader){

        IdListResponse response = new IdListResponse();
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
                    // Skipping unknown values, including nested objects or arrays, keeps the
                    // reader aligned on the next name.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // Malformed JSON is logged and the partly read response is dropped, so parse
            // returns null.
            Logger.logErrorWithException(TAG, LogSection.Network,"Exception", e);
            return null;
        }
        return response;
    }
}
