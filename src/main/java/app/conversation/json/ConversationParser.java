/*
 * Turns the reply to a create-conversation call into a ConversationCreateModel with Android's
 * streaming JsonReader. parse opens a reader over the string and calls readConversation. That
 * method matches top-level keys without regard to case, skips unknown ones, and passes the
 * Participants array to readParticipants, which fills the model's own participant list. Only
 * ErrorCode and ErrorMessage accept a JSON null; a null under any other known key makes the reader
 * throw, and parse then returns null.
 */
package app.conversation.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.conversation2.ConversationCreateModel;
import app.conversation2.ConversationParticipant;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class ConversationParser implements ResponseParser<ConversationCreateModel>
{
    /**
     * Log tag for this parser.
     */
    private static final String TAG = "a";

    /**
     * Read JSON to populate ConversationCreateModel
     */
    private static ConversationCreateModel readConversation(final JsonReader reader)
    {
        // If an IOException stops reading part way, null is returned instead of a partial model.
        ConversationCreateModel conversation = new ConversationCreateModel();
        try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();

                if (name.equalsIgnoreCase("Participants"))
                {
                    // Participants are appended to the list the model already holds, rather than
                    // set as a new list.
                    readParticipants(reader, conversation);
                }
                else if (name.equalsIgnoreCase("Id"))
                {
                    conversation.setId(reader.nextLong());
                }
                else if (name.equalsIgnoreCase("CreatedTime"))
                {
                    conversation.setCreatedTimeString(reader.nextString());
                }
                else if (name.equalsIgnoreCase("Type"))
                {
                    conversation.setType(reader.nextInt());
                }
                else if (name.equalsIgnoreCase("Secure"))
                {
                    conversation.setSecure(reader.nextBoolean());
                }
                else if (name.equalsIgnoreCase("Subject"))
                {
                    conversation.setSubject(reader.nextString());
                }
                else if (name.equalsIgnoreCase("Status"))
                {
                    // Status is read as a string here, while ConversationDetailsParser reads its
                    // Status as an int.
                    conversation.setStatus(reader.nextString());
                }
                else if (name.equalsIgnoreCase("TotalMessages"))
                {
                    // The count keys here are TotalMessages and UnreadMessages, not the
                    // TotalMessagesCount and UnreadMessagesCount names that
                    // ConversationDetailsParser reads.
                    conversation.setTotalMessages(reader.nextInt());
                }
                else if (name.equalsIgnoreCase("UnreadMessages"))
                {
                    conversation.setUnreadCount(reader.nextInt());
                }
                else if (name.equalsIgnoreCase("LastUpdate"))
                {
                    conversation.setLastUpdateString(reader.nextString());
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
            return null;
        }

        return conversation;
    }

    /**
     * Read the JSON participants array into the conversation's participant list
     */
    private static void readParticipants(final JsonReader reader, final ConversationCreateModel conversation)
    {
        // The list from getParticipants is changed in place, so the model gets its participants
        // without a setter. A repeated Participants key would append to the same list.
        ArrayList<ConversationParticipant> participants = conversation.getParticipants();
        try
        {
            reader.beginArray();

            while (reader.hasNext())
            {
                reader.beginObject();

                ConversationParticipant participant = new ConversationParticipant();
                while (reader.hasNext())
                {
                    String name = reader.nextName();

                    if (name.equalsIgnoreCase("Type"))
                    {
                        participant.setType(reader.nextInt());
                    }
                    else if (name.equalsIgnoreCase("RecipientId"))
                    {
                        // Unlike ConversationDetailsParser, a null RecipientId is not turned into
                        // 0 here; the reader throws instead.
                        participant.setRecipientId(reader.nextLong());
                    }
                    else if (name.equalsIgnoreCase("IsInitiator"))
                    {
                        participant.setInitiator(reader.nextBoolean());
                    }
                    else if (name.equalsIgnoreCase("IsAdmin"))
                    {
                        participant.setAdmin(reader.nextBoolean());
                    }
                    else if (name.equalsIgnoreCase("Id"))
                    {
                        participant.setId(reader.nextLong());
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }

                // The participant is added before endObject, so one whose object fails to close is
                // still in the list.
                participants.add(participant);

                reader.endObject();
            }

            reader.endArray();
        }
        catch (IOException e)
        {
            // Only the error is logged. Participants read so far stay in the model, and control
            // returns to readConversation's loop.
            Logger.logErrorWithException(TAG, LogSection.Message, "readParticipants", e);
        }
    }

    @Override
    @Nullable
    public ConversationCreateModel parse(@NonNull final String jsonInString)
    {
        // Exceptions that escape readConversation are caught here and give null. One example is a
        // JSON null under a key read with nextInt, nextLong, nextString or nextBoolean.
        try
        {
            StringReader sr = new StringReader(jsonInString);
            JsonReader reader = new JsonReader(sr);
            return readConversation(reader);
        }
        catch (Exception ex)
        {
            Logger.logErrorWithException(TAG, LogSection.Message, ex.getMessage(), ex);
            return null;
        }
    }
}
