/*
 * Reads a status reply's Success, TimeStamp, ErrorCode and ErrorMessage into a UserAccount in one
 * pass of Android's JsonReader. parse wraps the string, and parseStatus walks the single top-level
 * object.
 */
package app.status.parse;

import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.model.UserAccount;

import java.io.IOException;
import java.io.StringReader;

/**
 * A {@link ResponseParser} that parses the status response.
 *
 */
public class StatusResponseParser implements ResponseParser<UserAccount> {

    private String tag = StatusResponseParser.class.getSimpleName();

    /**
     * Parses and creates a {@link UserAccount} object from the {@link JsonReader}.
     *
     * @param reader JsonReader object
     * @return UserAccount object
     */
    private UserAccount parseStatus(JsonReader reader) {

        UserAccount userAccount = new UserAccount();

        try {
            reader.beginObject();
            while (reader.hasNext()) {

                String name = reader.nextName();

                // Keys are matched case-insensitively, with no null check. A JSON null under any
                // of these four keys makes next* throw IllegalStateException, which parse catches,
                // and parse then returns null.
                if (name.equalsIgnoreCase("Success")) {
                    userAccount.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    userAccount.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    userAccount.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    userAccount.setErrorMessage(reader.nextString());
                } else {
                    // Unknown keys are skipped whatever their value, nulls included, so the reader
                    // reaches the next name.
                    reader.skipValue();
                }
            }
            reader.endObject();

        } catch (IOException e) {
            // Malformed or empty input ends up here, and the UserAccount comes back holding only
            // the fields read before the failure.
            Logger.logErrorWithException(tag, LogSection.Network, "readJSON", e);
        }

        return userAccount;
    }

    @Nullable
    @Override
    public UserAccount parse(@NonNull String json) {

        // This is returned as null only when a non-IO exception escapes parseStatus.
        UserAccount userAccount = null;

        try {
            JsonReader jsonReader = new JsonReader(new StringReader(json));
            userAccount = parseStatus(jsonReader);

        } catch (Exception e) {
            Logger.logErrorWithException(tag, LogSection.Network, e.toString(), e);
        }

        return userAccount;
    }
}
