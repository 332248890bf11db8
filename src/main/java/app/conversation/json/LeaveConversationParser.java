/*
 * Turns the reply to a leave-conversation call into a ConversationLeaveResponse: parse opens
 * Android's JsonReader over the string, and readLeaveConversation fills the response from the
 * top-level keys, matched without regard to case and skipping unknown ones.
 */
package app.conversation.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.messages.response.ConversationLeaveResponse;

import java.io.IOException;
import java.io.StringReader;

public class LeaveConversationParser implements ResponseParser<ConversationLeaveResponse>
{
    /**
     * Log tag for this parser.
     */
    private static final String TAG = "c";

    /**
     * Read JSON to populate ConversationLeaveResponse
     */
    private static ConversationLeaveResponse readLeaveConversation(final JsonReader reader)
    {
        ConversationLeaveResponse conversation = new ConversationLeaveResponse();

        try
        {
            reader.beginObject();

            while (reader.hasNext())
            {
                String name = reader.nextName();

                if (name.equalsIgnoreCase("ConversationId"))
                {
                    // If the reply has no ConversationId, the field keeps its default;
                    // ConversationService replaces an id of 0 with the request's id.
                    conversation.setConversationId(reader.nextLong());
                }
                else if (name.equalsIgnoreCase("LastUpdate"))
                {
                    // The reply's LastUpdate value is stored as the leave time.
                    conversation.setLeaveTimeString(reader.nextString());
                }
                else if (name.equalsIgnoreCase("Success"))
                {
                    conversation.setSuccess(reader.nextBoolean());
                }
                else if (name.equalsIgnoreCase("TimeStamp"))
                {
                    conversation.setTimeStamp(reader.nextString());
                }
                else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL)
                {
                    conversation.setErrorCode(reader.nextString());
                }
                else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL)
                {
                    conversation.setErrorMessage(reader.nextString());
                }
                else
                {
                    reader.skipValue();
                }
            }

            reader.endObject();
        }
        catch (IOException e)
        {
            Logger.logErrorWithException(TAG, LogSection.Message, "Exception", e);
            // A read error partway returns null, not a partly filled response.
            return null;
        }

        return conversation;
    }

    @Nullable
    @Override
    public ConversationLeaveResponse parse(@NonNull final String jsonInString)
    {
        // Any exception that stops the read returns null, which the service turns into a failed
        // result.
        try
        {
            StringReader sr = new StringReader(jsonInString);
            JsonReader reader = new JsonReader(sr);
            return readLeaveConversation(reader);
        }
        catch (Exception ex)
        {
            Logger.logErrorWithException(TAG, LogSection.Message, ex.getMessage(), ex);
            return null;
        }
    }
}
