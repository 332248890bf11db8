/*
 * Reads a reply that carries only the common status fields into a BaseResponse. parse wraps the
 * text in a JsonReader, and readFields walks one top-level object, matching Success, TimeStamp,
 * ErrorCode and ErrorMessage case-insensitively and skipping every other key.
 */
package app.api.parser;

import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.model.BaseResponse;

import java.io.IOException;
import java.io.StringReader;

public class SimpleResponseParser implements ResponseParser<BaseResponse> {

    private final String tag = SimpleResponseParser.class.getSimpleName();

    private BaseResponse readFields(JsonReader jsonReader) {

        // Created before reading so that an IOException, which includes malformed JSON, still
        // returns the fields set so far.
        BaseResponse results = new BaseResponse();

        try {

            jsonReader.beginObject();

            while (jsonReader.hasNext()) {

                String name = jsonReader.nextName();

                // JSON null is not handled here: a null under one of these keys makes the typed
                // next call throw a non-IO exception, which parse catches and turns into null.
                if (name.equalsIgnoreCase("Success"))
                    results.setSuccess(jsonReader.nextBoolean());

                else if (name.equalsIgnoreCase("TimeStamp"))
                    results.setTimeStamp(jsonReader.nextString());

                else if (name.equalsIgnoreCase("ErrorCode"))
                    results.setErrorCode(jsonReader.nextString());

                else if (name.equalsIgnoreCase("ErrorMessage"))
                    results.setErrorMessage(jsonReader.nextString());

                else
                    jsonReader.skipValue();

            }

            jsonReader.endObject();
        }
        catch(IOException ex) {
            Logger.logErrorWithException(tag, LogSection.Network, "readJSON", ex);
        }

        return results;
    }

    @Nullable
    @Override
    public BaseResponse parse(@NonNull String json) {

        BaseResponse response = null;

        try {

            StringReader reader = new StringReader(json);
            JsonReader jsonReader = new JsonReader(reader);

            response = readFields(jsonReader);

        }
        catch(Exception ex) {
            Logger.logError(tag, LogSection.Network, ex.getMessage());
        }

        return response;
    }
}
