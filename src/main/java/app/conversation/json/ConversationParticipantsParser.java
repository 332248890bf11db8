/*
 * Parses the response listing a group conversation's participants into a GroupConversation. parse
 * wraps the body in a JsonReader and calls parseResponse, which reads top-level keys
 * case-insensitively and hands the Participants array to parseParticipants. parseResponse consumes
 * a null value for any key before dispatching, so nulls are ignored everywhere except
 * ConversationId. An IOException at the top level and a runtime exception anywhere both give a
 * null result.
 */
package app.conversation.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.conversation2.ConversationParticipant;
import app.conversation2.GroupConversation;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class ConversationParticipantsParser implements ResponseParser<GroupConversation> {
    private static final String TAG = ConversationParticipantsParser.class.getSimpleName();

    /**
     * Returns null when a runtime exception escapes parseResponse or reading fails part way.
     */
    @Nullable
    @Override
    public GroupConversation parse(@NonNull String response) {
        GroupConversation groupConversation = null;
        try {
            StringReader sr = new StringReader(response);
            JsonReader jsonReader = new JsonReader(sr);
            groupConversation = parseResponse(jsonReader);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Message, e.getMessage(), e);
        }
        return groupConversation;
    }

    private static GroupConversation parseResponse(JsonReader reader) {
        GroupConversation model = new GroupConversation();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean isNULL = false;
                // Nulls are consumed before dispatch, so every branch below can assume a non-null
                // token and the error fields need no peek test of their own.
                if (reader.peek() == JsonToken.NULL) {
                    isNULL = true;
                    reader.nextNull();
                }
                // Any other null key leaves its field at the model's default; for example, a null
                // Participants never calls setParticipants.
                if (isNULL && !name.equalsIgnoreCase("ConversationId")) {
                    continue;
                }

                // A null ConversationId is stored as -1
                if (name.equalsIgnoreCase("ConversationId")) {
                    // The ternary is needed because the null was already consumed: calling
                    // nextLong here would fail on the following key token.
                    model.setConversationId(isNULL ? -1 : reader.nextLong());
                } else if (name.equalsIgnoreCase("Participants")) {
                    model.setParticipants(parseParticipants(reader));
                } else if (name.equalsIgnoreCase("Success")) {
                    model.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    model.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    model.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    model.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "Exception", e);
            return null;
        }
        return model;
    }

    /**
     * Reads a non-null Participants array into a new list, keeping Type, RecipientId, IsInitiator,
     * IsAdmin, Id and the two removal flags and skipping other keys. An IOException keeps the
     * participants read so far.
     */
    private static ArrayList<ConversationParticipant> parseParticipants(JsonReader reader) {
        ArrayList<ConversationParticipant> participants = new ArrayList<>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                // Elements are not null-checked, so a null entry makes beginObject throw
                // IllegalStateException and parse return null for the whole response.
                reader.beginObject();
                ConversationParticipant participant = new ConversationParticipant();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equalsIgnoreCase("Type")) {
                        participant.setType(reader.nextInt());
                    } else if (name.equalsIgnoreCase("RecipientId")) {
                        // A null RecipientId is consumed and stored as 0.
                        if (reader.peek() != JsonToken.NULL) {
                            participant.setRecipientId(reader.nextLong());
                        } else {
                            reader.nextNull();
                            participant.setRecipientId(0);
                        }
                    } else if (name.equalsIgnoreCase("IsInitiator")) {
                        participant.setInitiator(reader.nextBoolean());
                    } else if (name.equalsIgnoreCase("IsAdmin")) {
                        participant.setAdmin(reader.nextBoolean());
                    } else if (name.equalsIgnoreCase("Id")) {
                        participant.setId(reader.nextLong());
                    } else if (name.equalsIgnoreCase("IsRemoved") || name.equalsIgnoreCase("HasLeft")) {
                        // Either flag being true marks the participant deleted, whatever order the
                        // two keys arrive in.
                        participant.setDeleted(reader.nextBoolean() || participant.isDeleted());
                    } else {
                        reader.skipValue();
                    }
                }
                // Added before endObject, so an IOException from endObject still leaves this
                // participant in the returned list.
                participants.add(participant);
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readParticipantsDetails", e);
        }
        return participants;
    }
}
