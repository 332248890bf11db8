/*
 * Turns a JSON reply body into an ApiResponse carrying a device id, a success flag, a timestamp
 * and an error code and message. parse wraps the text in a JsonReader and hands it to
 * readResponse, which walks one top-level object. A syntax error surfaces there as an IOException,
 * and the caller still gets a response built from the fields read so far. Any other exception
 * reaches parse, which then returns null.
 */
package app.api.parser;

import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.ApiResponse;

import java.io.IOException;
import java.io.StringReader;

public class DeviceResponseParser implements ResponseParser<ApiResponse> {

    private final String tag = DeviceResponseParser.class.getSimpleName();

    private static final String DEVICE_ID_KEY = "DeviceId";
    private static final String SUCCESS_KEY = "Success";
    private static final String TIME_STAMP_KEY = "TimeStamp";
    private static final String ERROR_CODE_KEY = "ErrorCode";
    private static final String ERROR_MESSAGE_KEY = "ErrorMessage";

    /**
     * Keys match case-insensitively and unknown keys are skipped, so {"deviceid":7,"extra":1}
     * gives deviceId 7, success false and all strings null. A JSON null under a known key makes
     * the typed next call throw, and that exception ends up in parse.
     */
    private ApiResponse readResponse(JsonReader jsonReader) {

        long deviceId = 0;
        boolean success = false;
        String timeStamp = null;
        String errorCode = null;
        String errorMessage = null;

        try {

            jsonReader.beginObject();

            while (jsonReader.hasNext()) {

                String name = jsonReader.nextName();

                if (name.equalsIgnoreCase(DEVICE_ID_KEY))
                    deviceId = jsonReader.nextLong();

                else if (name.equalsIgnoreCase(SUCCESS_KEY))
                    success = jsonReader.nextBoolean();

                else if (name.equalsIgnoreCase(TIME_STAMP_KEY))
                    timeStamp = jsonReader.nextString();

                else if (name.equalsIgnoreCase(ERROR_CODE_KEY))
                    errorCode = jsonReader.nextString();

                else if (name.equalsIgnoreCase(ERROR_MESSAGE_KEY))
                    errorMessage = jsonReader.nextString();

                else
                    jsonReader.skipValue();

            }

            jsonReader.endObject();

        }
        catch(IOException ex) {
            Logger.logError(tag, LogSection.Network, "readAPIResponse:" + ex.getMessage());
        }

        return new ApiResponse(deviceId, success, timeStamp, errorCode, errorMessage);
    }

    @Nullable
    @Override
    public ApiResponse parse(@NonNull String json) {

        // Stays null only when readResponse throws something other than an IOException.
        ApiResponse response = null;

        try {

            StringReader reader = new StringReader(json);
            JsonReader jsonReader = new JsonReader(reader);

            response = readResponse(jsonReader);
        }
        catch(Exception ex) {
            Logger.logError(tag, LogSection.Network, ex.getMessage());
        }

        return response;
    }
}
