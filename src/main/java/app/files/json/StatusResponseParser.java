/*
 * Reads a generic status reply into a ReceiptResponse, keeping only the success flag, the time
 * stamp and the optional error code and message. parse wraps the text in a JsonReader, and
 * readJson walks one flat object, matching keys without regard to case. A failure at either level
 * gives null.
 */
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

public class StatusResponseParser implements ResponseParser<ReceiptResponse> {
    private final String TAG = StatusResponseParser.class.getSimpleName();

    /**
     * An IOException, including on empty input, is logged and null is returned.
     */
    private ReceiptResponse readJson(JsonReader reader) {
        ReceiptResponse receipt = new ReceiptResponse();

        try {
            reader.beginObject();

            // Unknown keys have their values skipped, nested objects included, so extra fields in
            // the reply do no harm.
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("Success")) {
                    receipt.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    receipt.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    receipt.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    receipt.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readJSON", e);
            // A truncated reply yields no receipt at all, rather than one with only some fields
            // set.
            return null;
        }
        return receipt;
    }

    @Nullable
    @Override
    public ReceiptResponse parse(@NonNull String response) {
        ReceiptResponse receipt;

        try {
            StringReader stringReader = new StringReader(response);
            JsonReader reader = new JsonReader(stringReader);

            // Other exceptions make parse return null too, for example a JSON null where a
            // boolean is expected.
            receipt = readJson(reader);
        } catch (Exception e) {
            // The exception message is also used as the log text, so it may be null.
            Logger.logErrorWithException(TAG, LogSection.Message, e.getMessage(), e);
            receipt = null;
        }

        return receipt;
    }
}
