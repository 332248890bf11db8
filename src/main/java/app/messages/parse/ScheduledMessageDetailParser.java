/*
 * Builds a ScheduledMessageInfo from a response object that carries a nested ScheduledMessage, a
 * Recipients array and the Success, TimeStamp, ErrorCode and ErrorMessage fields. parse passes a
 * JsonReader over the string to readScheduledMessageDetail. That method hands the nested object to
 * the inherited readScheduledMessage and the array to readRecipients. Each value is tested for
 * JSON null once, before its key is matched.
 */
package app.messages.parse;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.scheduling.ScheduledMessageInfo;

import java.io.IOException;
import java.io.StringReader;

public class ScheduledMessageDetailParser extends ScheduledMessageJsonReader implements ResponseParser<ScheduledMessageInfo> {

    public static final String DETAIL_LOG_TAG = "f";

    @Nullable
    private ScheduledMessageInfo readScheduledMessageDetail(@NonNull JsonReader reader) {
        ScheduledMessageInfo data = new ScheduledMessageInfo();
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                boolean isNULL = false;
                if (reader.peek() == JsonToken.NULL) {
                    // Once nextNull has consumed the value, each branch below reads only when
                    // isNULL is false; a second read would land on the following name and throw.
                    isNULL = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("ScheduledMessage")) {
                    // An IOException thrown inside the message is caught below, and null is
                    // returned.
                    if (!isNULL) {
                        // readScheduledMessage leaves the reader just past the nested object's
                        // closing brace, so the loop goes on with the next key.
                        data.setBody(readScheduledMessage(reader));
                    }
                } else if (name.equalsIgnoreCase("Recipients")) {
                    if (!isNULL) {
                        // The recipients are attached to the body set by the ScheduledMessage key,
                        // so that key is expected earlier in the same object.
                        data.getBody().setRecipients(readRecipients(reader));
                    }
                } else if (name.equalsIgnoreCase("Success")) {
                    // A null Success reads as false, and a null string field reads as "".
                    data.setSuccess(isNULL ? false : reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    data.setTimeStamp(isNULL ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    data.setErrorCode(isNULL ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    data.setErrorMessage(isNULL ? "" : reader.nextString());
                } else {
                    // a null value has already been consumed by nextNull()
                    if (!isNULL) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // Only the exception message is logged on this path; parse logs the exception itself.
            Logger.logError(DETAIL_LOG_TAG, LogSection.Network, e.getMessage());
            return null;
        }
        return data;
    }

    /**
     * Returns null for an IOException and for other exceptions, such as a NumberFormatException
     * from an out-of-range Type or Status.
     */
    @Nullable
    @Override
    public ScheduledMessageInfo parse(@NonNull String data) {
        ScheduledMessageInfo response = null;
        try {
            StringReader reader = new StringReader(data);
            response = readScheduledMessageDetail(new JsonReader(reader));
        } catch (Exception e) {
            Logger.logErrorWithException(DETAIL_LOG_TAG, LogSection.Network, e.getMessage(), e);
        }
        return response;
    }
}
