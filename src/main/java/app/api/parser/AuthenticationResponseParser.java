/*
 * Parses an authentication JSON reply into an AuthenticatedMember. parse wraps the string in a
 * JsonReader and passes it to parseAuthentication, which reads one top-level object, matches five
 * keys without regard to case and skips any other key. A key given as JSON null yields "" for the
 * string fields and false for Success, while an absent key leaves its string field null.
 */
package app.api.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.AuthenticatedMember;

import java.io.IOException;
import java.io.StringReader;

public class AuthenticationResponseParser implements ResponseParser<AuthenticatedMember> {
    private static final String TAG = "f";


    /**
     * Keys may come in any order. If the reader throws an IOException partway, the error is logged
     * and a member is still built from the fields read so far, with unread strings left null and
     * Success false.
     */
    private AuthenticatedMember parseAuthentication(JsonReader reader)
    {
        String AuthenticationToken = null;
        boolean Success          = false;
        String TimeStamp          = null;
        String ErrorCode          = null;
        String ErrorMessage          = null;

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // A null value is read off here, before the key is matched, so each branch below
                // reads a value only when peekNull is false.
                boolean peekNull = false;
                if (reader.peek() == JsonToken.NULL) {
                    peekNull = true;
                    reader.nextNull();
                }

                if(key.equalsIgnoreCase("AuthenticationToken"))
                {
                    // Example: {"AuthenticationToken":null} gives a token of "", while a reply
                    // without that key leaves it null.
                    AuthenticationToken = peekNull ? "" : reader.nextString();
                }
                else if(key.equalsIgnoreCase("Success"))
                {
                    // The peekNull test comes first so that nextBoolean is never called on a value
                    // already consumed as null.
                    Success = !peekNull && reader.nextBoolean();
                }
                else if(key.equalsIgnoreCase("TimeStamp"))
                {
                    TimeStamp = peekNull ? "" : reader.nextString();
                }
                else if(key.equalsIgnoreCase("ErrorCode"))
                {
                    ErrorCode = peekNull ? "" : reader.nextString();
                }
                else if(key.equalsIgnoreCase("ErrorMessage"))
                {
                    ErrorMessage = peekNull ? "" : reader.nextString();
                }
                else if (!peekNull)
                {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Network, e.toString(), e);
        }

        return new AuthenticatedMember(AuthenticationToken, Success, TimeStamp, ErrorCode, ErrorMessage);
    }


    @Nullable
    @Override
    public AuthenticatedMember parse(@NonNull String response) {
        AuthenticatedMember  authenticatedMember = null;
        try {
            // Create a JsonReader for the response string
            JsonReader reader = new JsonReader(new StringReader(response));
            authenticatedMember = parseAuthentication(reader);
        }
        catch (Exception e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, e.toString(), e);
        }
        return authenticatedMember;
    }
}
