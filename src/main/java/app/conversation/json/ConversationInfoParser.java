/*
 * Turns a JSON response body describing one conversation update into a
 * ConversationUpdateDetailsModel for the ResponseParser interface. parse wraps the string in an
 * android.util.JsonReader and passes it to parseResponse. parseResponse walks the top-level object
 * once, matching keys case-insensitively and skipping keys it does not know. Failures are logged
 * and turned into a null result rather than thrown.
 */
package app.conversation.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.conversation2.ConversationUpdateDetailsModel;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;

public class ConversationInfoParser implements ResponseParser<ConversationUpdateDetailsModel> {
    private static final String TAG = ConversationInfoParser.class.getSimpleName();

    @Nullable
    @Override
    public ConversationUpdateDetailsModel parse(@NonNull String response) {
        ConversationUpdateDetailsModel model = null;
        try {
            StringReader sr = new StringReader(response);
            JsonReader jsonReader = new JsonReader(sr);
            // Any exception is caught below, including the IllegalStateException JsonReader throws
            // for a token of the wrong type such as a null Subject, so callers get null instead of
            // an exception.
            model = parseResponse(jsonReader);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Message, e.getMessage(), e);
        }
        return model;
    }

    /**
     * An IOException is logged and null is returned instead of a partly filled model.
     */
    private static ConversationUpdateDetailsModel parseResponse(JsonReader reader) {
        ConversationUpdateDetailsModel model = new ConversationUpdateDetailsModel();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                // Keys match regardless of case, so "conversationId" lands here too; if a key
                // repeats, the later value overwrites the earlier one.
                if (name.equalsIgnoreCase("ConversationId")) {
                    model.setConversationId(reader.nextLong());
                } else if (name.equalsIgnoreCase("LastUpdate")) {
                    model.setLastUpdateString(reader.nextString());
                } else if (name.equalsIgnoreCase("Subject")) {
                    model.setSubject(reader.nextString());
                } else if (name.equalsIgnoreCase("Success")) {
                    model.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    model.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    model.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    model.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            // endObject checks that the top-level object closed; nothing after its closing brace
            // is read.
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "Exception", e);
            return null;
        }
        return model;
    }
}
