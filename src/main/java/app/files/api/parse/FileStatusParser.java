/*
 * Reads the server's answer to a file upload into a SendFileResponse by streaming over the JSON
 * object with Android's JsonReader. parse wraps the string in a reader and passes it to
 * parseFileStatus. parseFileStatus matches top-level keys without regard to case and skips any key
 * it does not know, together with its value. Errors are logged, not thrown.
 */
package app.files.api.parse;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.file.SendFileResponse;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;

public class FileStatusParser implements ResponseParser<SendFileResponse> {

    private static final String TAG = "a";

    /**
     * Returns null when building the reader or parsing throws anything that parseFileStatus does
     * not catch itself. One example is a wrong value type, such as text under "MessageId", which
     * nextLong() cannot read. An IOException inside parseFileStatus instead yields a response
     * holding the fields read before the error.
     */
    @Nullable
    @Override
    public SendFileResponse parse(@NonNull String json) {
        SendFileResponse response = null;
        try {
            StringReader reader = new StringReader(json);
            response = parseFileStatus(new JsonReader(reader));
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Message, e.getMessage(), e);
        }
        return response;
    }

    /**
     * The response is created before reading starts, so an IOException partway through returns a
     * partly filled object rather than nothing.
     */
    private static SendFileResponse parseFileStatus(JsonReader reader) {
        SendFileResponse response = new SendFileResponse();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Key matching ignores case, so "success" and "SUCCESS" both set the flag.
                if (name.equalsIgnoreCase("Success")) {
                    response.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    response.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    response.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    response.setErrorMessageOrDefault(reader.nextString());
                } else if (name.equalsIgnoreCase("ConversationId")) {
                    response.setRequestId(reader.nextLong());
                } else if (name.equalsIgnoreCase("TrackingId")) {
                    // Only TrackingId accepts a JSON null: {"TrackingId":null} consumes the null
                    // and leaves the tracking id unset. The other typed reads throw on null, and
                    // parse then returns null.
                    if (reader.peek() != JsonToken.NULL) {
                        response.setTrackingId(reader.nextString());
                    } else reader.nextNull();
                } else if (name.equalsIgnoreCase("MessageId")) {
                    response.setMessageId(reader.nextLong());
                } else if (name.equalsIgnoreCase("FileId")) {
                    response.setFileId(reader.nextLong());
                } else if (name.equalsIgnoreCase("ReceiptTime")) {
                    response.setReceiptTimeString(reader.nextString());
                } else if (name.equalsIgnoreCase("IsFailed")) {
                    response.setFailed(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("FailureReason")) {
                    response.setFailureReason(reader.nextString());
                } else {
                    // skipValue() consumes a nested object or array whole, so unknown fields of
                    // any shape do not disturb the loop.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "Exception", e);
        }
        return response;
    }
}
