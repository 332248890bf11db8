/*
 * Turns a conversation-details JSON reply into a ConversationDetailsModel with Android's streaming
 * JsonReader. parse wraps the string in a reader and calls readConversationDetails. That method
 * walks the top-level object once, matches keys without regard to case, skips unknown keys, and
 * hands the Participants array to readParticipantsDetails. After the loop, a missing last-message
 * time falls back to the created time. An IOException while reading the object yields null, while
 * one inside the participant array only ends that array and returns the entries read so far.
 */
package app.conversation.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.conversation2.ConversationDetailsModel;
import app.conversation2.ConversationParticipant;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class ConversationDetailsParser implements ResponseParser<ConversationDetailsModel>
{
    /**
     * Log tag for this parser; ConversationService uses the same value.
     */
    private static final String TAG = "b";

    /**
     * Read JSON to populate ConversationDetailsModel
     */
    private static ConversationDetailsModel readConversationDetails(JsonReader reader)
    {
        // Keys absent from the reply leave this model's fields at their defaults; only
        // LastMessageTime gets a fallback after the loop.
        ConversationDetailsModel conversation = new ConversationDetailsModel();

        try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                // A JSON null is consumed here, before the key is matched. Keys checked with
                // isnull then map it to -1 for numbers, an empty string for text, or null for
                // LastMessageTime; the other keys leave their field unset.
                boolean isnull = false;
                if (reader.peek() == JsonToken.NULL)
                {
                    isnull = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("ConversationId"))
                {
                    // For "ConversationId": 7 the id becomes 7; for "ConversationId": null it
                    // becomes -1.
                    conversation.setConversationId(isnull ? -1 : reader.nextLong());
                }
                else if (name.equalsIgnoreCase("CreatedTime"))
                {
                    conversation.setCreatedTimeString(isnull ? ""  : reader.nextString());
                }
                else if (name.equalsIgnoreCase("Type"))
                {
                    conversation.setType(isnull ? -1 : reader.nextInt());
                }
                else if (name.equalsIgnoreCase("Subject"))
                {
                    conversation.setSubject(isnull ? ""  : reader.nextString());
                }
                else if (name.equalsIgnoreCase("Status"))
                {
                    conversation.setStatus(isnull ? -1 : reader.nextInt());
                }
                else if (name.equalsIgnoreCase("Participants") && !isnull)
                {
                    conversation.setParticipants(readParticipantsDetails(reader));
                }
                else if (name.equalsIgnoreCase("TotalMessagesCount"))
                {
                    conversation.setTotalMessagesCount(isnull ? -1 : reader.nextInt());
                }
                else if (name.equalsIgnoreCase("UnreadMessagesCount"))
                {
                    conversation.setUnreadMessagesCount(isnull ? -1 : reader.nextInt());
                }
                else if (name.equalsIgnoreCase("ParticipantsCount"))
                {
                    conversation.setParticipantCount(isnull ? -1 : reader.nextInt());
                }
                else if (name.equalsIgnoreCase("LastMessage"))
                {
                    conversation.setLastMessage(isnull ? "" : reader.nextString());
                }
                else if (name.equalsIgnoreCase("LastMessageTime"))
                {
                    // Null is kept here, not replaced by an empty string, so the fallback after
                    // the loop fires for it. A "" value stays "" and gets no fallback.
                    conversation.setLastMessageTimeString(isnull ? null : reader.nextString());
                }
                else if (name.equalsIgnoreCase("Secure") && !isnull)
                {
                    conversation.setSecure(reader.nextBoolean());
                }
                else if (name.equalsIgnoreCase("LastUpdate"))
                {
                    conversation.setLastUpdateString(isnull ? "" : reader.nextString());
                }
                else if (name.equalsIgnoreCase("Success") && !isnull)
                {
                    conversation.setSuccess(reader.nextBoolean());
                }
                else if (name.equalsIgnoreCase("TimeStamp") && !isnull)
                {
                    conversation.setTimeStamp(reader.nextString());
                }
                else if (name.equalsIgnoreCase("ErrorCode") && !isnull)
                {
                    conversation.setErrorCode(reader.nextString());
                }
                else if (name.equalsIgnoreCase("ErrorMessage") && !isnull)
                {
                    conversation.setErrorMessage(reader.nextString());
                }
                else if (!isnull)
                {
                    reader.skipValue();
                }
            }

            // This runs after all keys are read, so key order does not matter. When
            // LastMessageTime was missing or null, the value from getCreatedTimeString is used.
            // An IOException earlier skips this fallback.
            if (conversation.getLastMessageTimeString() == null)
            {
                // Example: with no LastMessageTime key and "CreatedTime": "t1", the last message
                // time becomes "t1". If CreatedTime was null, it becomes an empty string.
                conversation.setLastMessageTimeString(conversation.getCreatedTimeString());
            }
            reader.endObject();
        }
        catch (IOException e)
        {
            Logger.logErrorWithException(TAG, LogSection.Message, "Exception", e);
            // A read error partway returns null rather than a partly filled model.
            return null;
        }

        return conversation;
    }

    /**
     * Read JSON to populate ArrayList<ConversationParticipant>
     */
    private static ArrayList<ConversationParticipant> readParticipantsDetails(JsonReader reader)
    {
        // A fresh list is built and returned even after an error, so the caller never gets null
        // from this method.
        ArrayList<ConversationParticipant> participants = new ArrayList<ConversationParticipant>();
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

                    // Only RecipientId accepts a JSON null in this loop. A null under the other
                    // keys makes the reader throw an IllegalStateException, which passes both
                    // IOException handlers, so parse returns null.
                    if (name.equalsIgnoreCase("Type"))
                    {
                        participant.setType(reader.nextInt());
                    }
                    else if (name.equalsIgnoreCase("RecipientId"))
                    {
                        // A null recipient id is stored as 0 here, while null numbers at the top
                        // level become -1.
                        if (reader.peek() == JsonToken.NULL)
                        {
                            reader.nextNull();
                            participant.setRecipientId(0);
                        }
                        else
                        {
                            participant.setRecipientId(reader.nextLong());
                        }
                    }
                    else if (name.equalsIgnoreCase("PhoneNumber"))
                    {
                        participant.setPhoneNumber(reader.nextString());
                    }
                    else if (name.equalsIgnoreCase("DisplayName"))
                    {
                        participant.setDisplayName(reader.nextString());
                    }
                    else if (name.equalsIgnoreCase("IsInitiator"))
                    {
                        participant.setInitiator(reader.nextBoolean());
                    }
                    else if (name.equalsIgnoreCase("IsAdmin"))
                    {
                        participant.setAdmin(reader.nextBoolean());
                    }
                    else if (name.equalsIgnoreCase("AddedByMemberId"))
                    {
                        participant.setAddedByMemberId(reader.nextLong());
                    }
                    else if (name.equalsIgnoreCase("Id"))
                    {
                        participant.setId(reader.nextLong());
                    }
                    else if (name.equalsIgnoreCase("IsRemoved") || name.equalsIgnoreCase("HasLeft"))
                    {
                        // The OR keeps a true from either key. For example, "IsRemoved": true
                        // followed by "HasLeft": false still leaves the participant deleted.
                        participant.setDeleted(reader.nextBoolean() || participant.isDeleted());
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }

                // The participant is added before endObject, so it stays in the list even if
                // closing its object fails.
                participants.add(participant);

                reader.endObject();
            }

            reader.endArray();
        }
        catch (IOException e)
        {
            // The error is only logged, and the participants read before it are returned instead
            // of null.
            Logger.logErrorWithException(TAG, LogSection.Message, "readParticipantsDetails", e);
        }

        return participants;
    }

    @Nullable
    @Override
    public ConversationDetailsModel parse(@NonNull final String jsonInString)
    {
        // Any exception that stops the read, an IOException included, returns null.
        try
        {
            StringReader sr = new StringReader(jsonInString);
            JsonReader reader = new JsonReader(sr);
            return readConversationDetails(reader);
        }
        catch (Exception ex)
        {
            Logger.logErrorWithException(TAG, LogSection.Message, ex.getMessage(), ex);
            return null;
        }
    }
}
