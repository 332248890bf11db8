/*
 * Reads a response that reports one conversation's status into a ConversationItemModel. parse
 * wraps the body in a JsonReader and calls parseResponse. parseResponse reads the top-level object
 * once, with keys matched case-insensitively and unknown keys skipped. Failures are logged and
 * produce null.
 */
package app.conversation.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.conversation2.ConversationItemModel;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;

public class ConversationStatusParser implements ResponseParser<ConversationItemModel> {
    private static final String TAG = ConversationStatusParser.class.getSimpleName();

    /**
     * Returns null only if a runtime exception escapes parseResponse. A null in any field other
     * than Status, ErrorCode or ErrorMessage is one such case.
     */
    @Nullable
    @Override
    public ConversationItemModel parse(@NonNull String response) {
        ConversationItemModel model = null;
        try {
            StringReader sr = new StringReader(response);
            JsonReader jsonReader = new JsonReader(sr);
            model = parseResponse(jsonReader);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Message, e.getMessage(), e);
        }
        return model;
    }

    /**
     * An IOException is logged and null is returned instead of a partly filled model.
     */
    private static ConversationItemModel parseResponse(JsonReader reader) {
        ConversationItemModel model = new ConversationItemModel();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                if (name.equalsIgnoreCase("ConversationId")) {
                    // ConversationId is read with nextLong, which also takes a number written as a
                    // JSON string.
                    model.setConversationId(reader.nextLong());
                } else if (name.equalsIgnoreCase("Status")) {
                    // Status is the only data field that accepts null: the null is consumed and
                    // stored as null, so a missing status stays distinct from every integer value.
                    if(reader.peek() != JsonToken.NULL) {
                        model.setStatus(reader.nextInt());
                    } else {
                        reader.nextNull();
                        model.setStatus(null);
                    }
                } else if (name.equalsIgnoreCase("LastUpdate")) {
                    model.setLastUpdateString(reader.nextString());
                } else if (name.equalsIgnoreCase("Success")) {
                    model.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    model.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    // A null ErrorCode or ErrorMessage fails the peek test and is consumed by
                    // skipValue in the else branch, leaving that field unset.
                    model.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    model.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "Exception", e);
            return null;
        }
        return model;
    }
}
