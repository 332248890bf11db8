/*
 * Turns a JSON response body into a GroupResponse holding the status envelope fields and a group
 * id. parse wraps the string in a JsonReader and hands it to parseBody, which walks one top-level
 * object, matches field names case-insensitively and skips any it does not know. Both methods
 * report failure as null: parseBody for IOException, and parse for any other exception, such as a
 * wrong token type.
 */
package app.group.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.group.GroupResponse;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;

public class GroupIdResponseParser implements ResponseParser<GroupResponse> {
    private static final String TAG = "b";

    @Nullable
    @Override
    public GroupResponse parse(@NonNull String value) {
        GroupResponse response;
        try {
            StringReader stringReader = new StringReader(value);
            JsonReader reader = new JsonReader(stringReader);
            response = parseBody(reader);
        } catch (Exception e) {
            response = null;
            Logger.logErrorWithException(TAG,LogSection.Network, e.getMessage(), e);
        }
        return response;
    }

    /**
     * Fills the response as names arrive, so key order does not matter and a repeated key keeps
     * its last value.
     */
    private static GroupResponse parseBody(@NonNull final JsonReader reader){

        GroupResponse response = new GroupResponse();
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
                } else if (name.equalsIgnoreCase("GroupId")) {
                    // The id goes onto the object returned by getGroup; a null or non-numeric
                    // GroupId throws outside the IOException catch, so parse returns null.
                    response.getGroup().setId(reader.nextLong());
                } else {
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
