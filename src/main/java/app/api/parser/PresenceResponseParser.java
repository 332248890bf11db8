/*
 * Turns a presence JSON reply into a MemberPresence. parse builds a JsonReader over the string,
 * and parsePresence reads one object, matching eight keys without regard to case and skipping the
 * rest. Each field's value depends on whether its key is absent, given as JSON null, or given a
 * real value. The walk runs once over a single object, and the result is built only after the loop
 * ends.
 */
package app.api.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.MemberPresence;

import java.io.IOException;
import java.io.StringReader;

public class PresenceResponseParser implements ResponseParser<MemberPresence> {
    /**
     * Used as the log tag for every error this parser reports.
     */
    private String TAG = PresenceResponseParser.class.getSimpleName();


    private MemberPresence parsePresence(JsonReader reader)
    {
        // When the key is absent, MemberId and PresenceStatus stay 0. An explicit null sets them
        // to -1, so callers can tell the two apart. Example: {"MemberId":null} gives MemberId -1
        // and PresenceStatus 0.
        long MemberId = 0;
        int PresenceStatus = 0;
        // LastSeen and Message are "" whether the key is absent or null. TimeStamp, ErrorCode and
        // ErrorMessage stay null when absent and become "" only for an explicit null.
        String LastSeen = "";
        String Message = "";
        boolean Success = false;
        String TimeStamp = null;
        String ErrorCode = null;
        String ErrorMessage = null;

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                boolean peekNull = false;
                // A null value is consumed here, so each branch below must read only when peekNull
                // is false, or the reader falls out of step with the object.
                if (reader.peek() == JsonToken.NULL) {
                    peekNull = true;
                    reader.nextNull();
                }

                if(key.equalsIgnoreCase("MemberId"))
                {
                    if(peekNull)
                        MemberId = -1;
                    else
                        MemberId = reader.nextLong();
                }
                else if(key.equalsIgnoreCase("PresenceStatus"))
                {
                    if(peekNull)
                        PresenceStatus = -1;
                    else
                        PresenceStatus = reader.nextInt();
                }
                else if(key.equalsIgnoreCase("LastSeen"))
                {
                    if(peekNull)
                        LastSeen = "";
                    else
                        LastSeen = reader.nextString();
                }
                else if(key.equalsIgnoreCase("Message"))
                {
                    if(peekNull)
                        Message = "";
                    else
                        Message = reader.nextString();
                }
                else if(key.equalsIgnoreCase("Success"))
                {
                    if(peekNull)
                        Success = false;
                    else
                        Success = reader.nextBoolean();
                }
                else if(key.equalsIgnoreCase("TimeStamp"))
                {
                    if(peekNull)
                        TimeStamp = "";
                    else
                        TimeStamp = reader.nextString();
                }
                else if(key.equalsIgnoreCase("ErrorCode"))
                {
                    if(peekNull)
                        ErrorCode = "";
                    else
                        ErrorCode = reader.nextString();
                }
                else if(key.equalsIgnoreCase("ErrorMessage"))
                {
                    if(peekNull)
                        ErrorMessage = "";
                    else
                        ErrorMessage = reader.nextString();
                }
                else if (!peekNull)
                {
                    // An unknown key is skipped only if its value was not already read as null
                    // above.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // On an IOException the error is logged and the object is still built, so a stream
            // that ends after "MemberId":7 gives MemberId 7 with the other fields at their
            // defaults.
            Logger.logErrorWithException(TAG, LogSection.Network, "Exception caught in parsing: ", e);
        }

        return new MemberPresence(MemberId, PresenceStatus, LastSeen, Message, Success, TimeStamp, ErrorCode, ErrorMessage);    }


    @Nullable
    @Override
    public MemberPresence parse(@NonNull String response) {
        MemberPresence memberPresence = null;
        try {
            // Create a JsonReader for the response string
            JsonReader reader = new JsonReader(new StringReader(response));
            memberPresence = parsePresence(reader);
        }
        catch (Exception e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, e.toString(), e);
        }
        return memberPresence;
    }
}
