package app.files.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.messages.response.ReceiptResponse;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads only the Success, TimeStamp, ErrorCode and ErrorMessage fields. Every other key, nested
 * objects included, is skipped whole.
 */
public class StatusResponseParser implements ResponseParser<ReceiptResponse> {
    private final String TAG = StatusResponseParser.class.getSimpleName();

    /**
     * An IOException, including on empty input, is logged and null is returned.
     */
    private ReceiptResponse readJson(JsonReader reader) {
        ReceiptResponse file = new ReceiptResponse();

        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("Success")) {
                    file.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    file.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    file.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    file.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readJSON", e);
            return null;
        }
        return file;
    }

    @Nullable
    @Override
    public ReceiptResponse parse(@NonNull String response) {
        ReceiptResponse file;

        try {
            StringReader stringReader = new StringReader(response);
            JsonReader reader = new JsonReader(stringReader);

            // Other exceptions make parse return null too, for example a JSON null where a
            // boolean is expected.
            file = readJson(reader);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Message, e.getMessage(), e);
            file = null;
        }

        return file;
    }
}
