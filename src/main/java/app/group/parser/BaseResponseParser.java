package app.group.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.group.LongListResponse;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads only the four common envelope fields. Any other top-level key is skipped whole by
 * skipValue, so extra fields in the body are ignored.
 */
public class BaseResponseParser implements ResponseParser<LongListResponse> {
    private static final String TAG = "a";


    @Nullable
    @Override
    public LongListResponse parse(@NonNull String value) {
        LongListResponse response;
        try {
            StringReader stringReader = new StringReader(value);
            JsonReader reader = new JsonReader(stringReader);
            response = parseBody(reader);
        } catch (Exception e) {
            response = null;
            Logger.logErrorWithException(TAG,LogSection.Network, e.getMessage(), e);
        }

        return response;
    }

    private static LongListResponse parseBody(@NonNull final JsonReader reader){
        LongListResponse response = new LongListResponse();
        try{
            reader.beginObject();
            String name;
            while(reader.hasNext()) {
                name = reader.nextName();
                if (name.equalsIgnoreCase("Success")) {
                    response.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    response.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    response.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    response.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Network,"Exception", e);
            return null;
        }
        return response;
    }
}
