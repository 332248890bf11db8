package app.message.manager.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.model.BaseResponse;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads a message reply: the four common fields here, every other key through readField. Keys
 * are matched ignoring case and JSON nulls are skipped, so a null leaves the field unset.
 */
abstract class ReplyParser<T extends BaseResponse> implements ResponseParser<T> {
    private static final String TAG = "ReplyParser";

    abstract T create();

    /** Reads the value of key, or skips it. */
    abstract void readField(String key, JsonReader reader, T response) throws IOException;

    @Nullable
    @Override
    public T parse(@NonNull String json) {
        try {
            JsonReader reader = new JsonReader(new StringReader(json));
            T response = create();
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                } else if (key.equalsIgnoreCase("Success")) {
                    response.setSuccess(reader.nextBoolean());
                } else if (key.equalsIgnoreCase("TimeStamp")) {
                    response.setTimeStamp(reader.nextString());
                } else if (key.equalsIgnoreCase("ErrorCode")) {
                    response.setErrorCode(reader.nextString());
                } else if (key.equalsIgnoreCase("ErrorMessage")) {
                    response.setErrorMessage(reader.nextString());
                } else {
                    readField(key, reader, response);
                }
            }
            reader.endObject();
            return response;
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, e.toString(), e);
            return null;
        }
    }

    /** Returns the next key of the open object whose value is not null (nulls are consumed), or null at its end. */
    static String nextKey(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() != JsonToken.NULL) {
                return key;
            }
            reader.nextNull();
        }
        return null;
    }
}
