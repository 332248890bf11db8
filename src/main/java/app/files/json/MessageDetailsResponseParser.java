/*
 * Reads one top-level JSON object from a response string into a VersionInfo, using a streaming
 * JsonReader. parse wraps the string in a reader and hands it to parseDetails, which fills the
 * version, time, success and error fields. Read failures are logged under the same tag, and the
 * caller gets null instead of an exception.
 */
package app.files.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.log.Logger;
import app.member.model.VersionInfo;

import java.io.IOException;
import java.io.StringReader;

public class MessageDetailsResponseParser implements ResponseParser<VersionInfo> {

    private static final String TAG = "i";

    /**
     * Field names match case-insensitively, and unknown fields are skipped whole, so extra server
     * fields do not stop the read. An IOException midway is logged and null is returned.
     */
    private static VersionInfo parseDetails(JsonReader reader) {
        VersionInfo messageDetails = new VersionInfo();

        try {
            reader.beginObject();
            while (reader.hasNext()){
                String name = reader.nextName();
                if (name.equalsIgnoreCase("CoreVersion")){
                    messageDetails.setCoreVersion(reader.nextString());
                } else if (name.equalsIgnoreCase("RuntimeVersion")){
                    messageDetails.setRuntimeVersion(reader.nextString());
                } else if (name.equalsIgnoreCase("OSVersion")){
                    messageDetails.setOsVersion(reader.nextString());
                } else if (name.equalsIgnoreCase("OSTime")){
                    messageDetails.setOsTime(reader.nextString());
                } else if (name.equalsIgnoreCase("Success")) {
                    messageDetails.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    messageDetails.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    messageDetails.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    messageDetails.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e){
            Logger.errorWithException(TAG, "MessageDetailsResponseParser exception", e);
            return null;
        }

        return messageDetails;
    }

    @Nullable
    @Override
    public VersionInfo parse(@NonNull String msg) {
        VersionInfo response = null;
        try {
            StringReader stringReader = new StringReader(msg);
            JsonReader jsonReader = new JsonReader(stringReader);
            // This catch also covers runtime errors that parseDetails does not catch, such as an
            // IllegalStateException when a token has an unexpected type. Those errors are logged
            // here, and null is returned as well.
            response = parseDetails(jsonReader);
        } catch (Exception e) {
            Logger.errorWithException(TAG, e.getMessage(), e);
        }

        return response;
    }

}
