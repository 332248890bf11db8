/*
 * Maps a JSON response string onto a ScheduledContact, reading Success, TimeStamp, ErrorCode and
 * ErrorMessage from one top-level object. parse opens a JsonReader over the string and calls
 * readResponse. readResponse turns an IOException from malformed input into null, and parse logs
 * any other exception and also returns null.
 */
package app.messages.parse;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.scheduling.ScheduledContact;

import java.io.IOException;
import java.io.StringReader;

public class ResultStatusParser implements ResponseParser<ScheduledContact> {

    public static final String LOG_TAG = "d";

    @Nullable
    private ScheduledContact readResponse(@NonNull JsonReader reader) {
        ScheduledContact data = new ScheduledContact();
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                // A JSON null for any key is skipped, so the matching field keeps its default
                // value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if (name.equalsIgnoreCase("Success")) {
                    // Only a real JSON true or false is accepted; a quoted "true" makes
                    // nextBoolean throw IllegalStateException, which parse catches.
                    data.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    data.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    data.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    data.setErrorMessage(reader.nextString());
                } else {
                    // Unknown keys are skipped value and all, so {"Extra":[1,2],"Success":true}
                    // still sets success to true.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // Malformed or empty input ends here and returns null.
            Logger.logErrorWithException(LOG_TAG, LogSection.Message, "readJSON", e);
            return null;
        }
        return data;
    }

    @Nullable
    @Override
    public ScheduledContact parse(@NonNull String data) {
        ScheduledContact response = null;
        try {
            StringReader reader = new StringReader(data);
            // Each call builds its own reader, so the parser instance keeps no state between parse
            // calls.
            response = readResponse(new JsonReader(reader));
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Message, e.getMessage(), e);
        }
        return response;
    }
}
