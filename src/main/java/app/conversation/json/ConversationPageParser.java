/*
 * Parses a paged list of conversations into a ConversationsListModel. parse wraps the body in a
 * JsonReader and calls parseResponse for the top-level object. parseResponse hands the
 * Conversations value to parsePage, parsePage hands Items to parseItems, and parseItems calls
 * parseRecipientDetails and parseParticipants for each element. These helpers fill objects the
 * model already holds: the page from the model, the item list from the page and the recipient from
 * each Conversation, and they return those same instances. Nested helpers log an IOException and
 * keep what they read, while the top level and any runtime exception give null.
 */
package app.conversation.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.conversation2.ConversationParticipant;
import app.conversation2.ConversationRecipient;
import app.conversation2.ConversationsListModel;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * TAG is the only field and every helper is static, so an instance holds no state and each parse
 * call builds its own reader and model.
 */
public class ConversationPageParser implements ResponseParser<ConversationsListModel> {
    private static final String TAG = ConversationPageParser.class.getSimpleName();

    /**
     * Fills the page object listModel already holds and returns that same instance, so
     * setConversations in parseResponse stores it back unchanged. An IOException is logged and the
     * partly filled page is still returned.
     */
    private static ConversationPage parsePage(JsonReader reader, ConversationsListModel listModel) {
        // The page is taken from the model rather than created here, so every setter below writes
        // into the object the model already holds.
        ConversationPage page = listModel.getConversations();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("Items")) {
                    // parseItems appends to the page's own list and returns it, so setItems stores
                    // the same list back; a second Items key in one body would add to the first
                    // batch instead of replacing it.
                    page.setItems(parseItems(reader, page));
                } else if (name.equalsIgnoreCase("TotalRecords")) {
                    // The paging counters use nextInt, so a null or a fractional number here
                    // raises a runtime exception that this catch does not take, and parse returns
                    // null.
                    page.setTotalRecords(reader.nextInt());
                } else if (name.equalsIgnoreCase("TotalPages")) {
                    page.setTotalPages(reader.nextInt());
                } else if (name.equalsIgnoreCase("PageSize")) {
                    page.setPageSize(reader.nextInt());
                } else if (name.equalsIgnoreCase("PageIndex")) {
                    page.setPageIndex(reader.nextInt());
                } else if (name.equalsIgnoreCase("IsLastPage")) {
                    page.setLastPage(reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readConversations", e);
        }
        return page;
    }

    /**
     * Reads the Items array, building one Conversation per element and appending it to the list
     * page already holds, which is also the list returned. Each element must be an object: a null
     * element makes beginObject throw IllegalStateException, which ends the whole parse with null.
     * On IOException the conversations added so far stay in the list.
     */
    private static ArrayList<Conversation> parseItems(JsonReader reader, ConversationPage page) {
        ArrayList<Conversation> conversations = page.getItems();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                // A fresh Conversation per element; the recipient object it already holds is
                // filled in place below.
                Conversation conversation = new Conversation();
                while (reader.hasNext()) {
                    String name = reader.nextName();

                    if (name.equalsIgnoreCase("RecipientDetails")) {
                        // The Conversation's existing recipient object is passed in and filled;
                        // when the JSON value is null that object comes back untouched.
                        conversation.setRecipientDetails(parseRecipientDetails(reader, conversation.getRecipientDetails()));
                    } else if (name.equalsIgnoreCase("Participants")) {
                        // Participants is replaced by a new list each time; a null value yields an
                        // empty list rather than null.
                        conversation.setParticipants(parseParticipants(reader));
                    } else if (name.equalsIgnoreCase("TotalMessagesCount")) {
                        conversation.setTotalMessagesCount(reader.nextInt());
                    } else if (name.equalsIgnoreCase("UnreadMessagesCount")) {
                        conversation.setUnreadMessagesCount(reader.nextInt());
                    } else if (name.equalsIgnoreCase("ParticipantsCount")) {
                        conversation.setParticipantsCount(reader.nextInt());
                    } else if (name.equalsIgnoreCase("LastMessage")) {
                        conversation.setLastMessage(reader.nextString());
                    } else if (name.equalsIgnoreCase("LastMessageTime")) {
                        // nextString throws on a null token, so a null LastMessageTime is consumed
                        // with nextNull and stored as a null string; DeletedTime below is handled
                        // the same way.
                        if (reader.peek() != JsonToken.NULL) {
                            conversation.setLastMessageTimeString(reader.nextString());
                        } else {
                            reader.nextNull();
                            conversation.setLastMessageTimeString(null);
                        }
                    } else if (name.equalsIgnoreCase("CreatedTime")) {
                        conversation.setCreatedTimeString(reader.nextString());
                    } else if (name.equalsIgnoreCase("Type")) {
                        conversation.setType(reader.nextInt());
                    } else if (name.equalsIgnoreCase("Secure")) {
                        conversation.setSecure(reader.nextBoolean());
                    } else if (name.equalsIgnoreCase("Subject")) {
                        conversation.setSubject(reader.nextString());
                    } else if (name.equalsIgnoreCase("IsDeleted")) {
                        conversation.setDeleted(reader.nextBoolean());
                    } else if (name.equalsIgnoreCase("DeletedTime")) {
                        if (reader.peek() != JsonToken.NULL) {
                            conversation.setDeletedTimeString(reader.nextString());
                        } else {
                            reader.nextNull();
                            conversation.setDeletedTimeString(null);
                        }
                    } else if (name.equalsIgnoreCase("Status")) {
                        conversation.setStatus(reader.nextInt());
                    } else if (name.equalsIgnoreCase("LastUpdate")) {
                        conversation.setLastUpdateString(reader.nextString());
                    } else if (name.equalsIgnoreCase("Id")) {
                        conversation.setId(reader.nextLong());
                    } else {
                        reader.skipValue();
                    }
                }
                // Without a last message time, fall back to the creation time
                if (conversation.getLastMessageTimeString() == null) {
                    conversation.setLastMessageTimeString(conversation.getCreatedTimeString());
                }
                // The conversation is added before endObject, so if endObject fails with an
                // IOException the catch still leaves this conversation in the list.
                conversations.add(conversation);
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readItemsArray", e);
        }
        // The same list instance taken from page at the start, now holding the new conversations.
        return conversations;
    }

    /**
     * Returns null when an exception escapes the helpers, such as the IllegalStateException
     * JsonReader throws when a field holds a token of the wrong type, or when a truncated body
     * stops the read.
     */
    @Nullable
    @Override
    public ConversationsListModel parse(@NonNull String response) {
        ConversationsListModel model = null;
        try {
            StringReader sr = new StringReader(response);
            JsonReader jsonReader = new JsonReader(sr);
            model = parseResponse(jsonReader);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Message, e.getMessage(), e);
        }
        return model;
    }

    private static ConversationsListModel parseResponse(JsonReader reader) {
        // The model is created before reading, so a body without a Conversations key still returns
        // a model whose page is whatever the constructor set up.
        ConversationsListModel model = new ConversationsListModel();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("Conversations")) {
                    model.setConversations(parsePage(reader, model));
                } else if (name.equalsIgnoreCase("Success")) {
                    model.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    model.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    model.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    model.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // At this level an IOException discards everything read so far and returns null,
            // unlike the nested helpers, which keep partial results.
            Logger.logErrorWithException(TAG, LogSection.Message, "Exception", e);
            return null;
        }
        return model;
    }

    /**
     * Reads a conversation's Participants array into a new list. A null array yields an empty
     * list, a null element is skipped with a logged error, and an IOException keeps the
     * participants read so far.
     */
    private static ArrayList<ConversationParticipant> parseParticipants(JsonReader reader) {
        ArrayList<ConversationParticipant> participants = new ArrayList<>();
        try {
            if (reader.peek() != JsonToken.NULL) {
                reader.beginArray();
                while (reader.hasNext()) {
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginObject();
                        ConversationParticipant participant = new ConversationParticipant();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            if (name.equalsIgnoreCase("Type")) {
                                participant.setType(reader.nextInt());
                            } else if (name.equalsIgnoreCase("RecipientId")) {
                                // A null RecipientId is stored as 0, so the field always receives
                                // a value when the key is present.
                                if (reader.peek() != JsonToken.NULL) {
                                    participant.setRecipientId(reader.nextLong());
                                } else {
                                    reader.nextNull();
                                    participant.setRecipientId(0);
                                }
                            } else if (name.equalsIgnoreCase("PhoneNumber")) {
                                participant.setPhoneNumber(reader.nextString());
                            } else if (name.equalsIgnoreCase("DisplayName")) {
                                participant.setDisplayName(reader.nextString());
                            } else if (name.equalsIgnoreCase("IsInitiator")) {
                                participant.setInitiator(reader.nextBoolean());
                            } else if (name.equalsIgnoreCase("IsAdmin")) {
                                participant.setAdmin(reader.nextBoolean());
                            } else if (name.equalsIgnoreCase("AddedByMemberId")) {
                                // AddedByMemberId has no null check, so a null here makes nextLong
                                // throw IllegalStateException and the whole parse return null.
                                participant.setAddedByMemberId(reader.nextLong());
                            } else if (name.equalsIgnoreCase("Id")) {
                                participant.setId(reader.nextLong());
                            } else if (name.equalsIgnoreCase("IsRemoved") || name.equalsIgnoreCase("HasLeft")) {
                                // IsRemoved and HasLeft feed one deleted flag by OR-ing with its
                                // current value, so key order does not matter: IsRemoved false
                                // then HasLeft true gives true, and a true seen first is never
                                // cleared by a later false.
                                participant.setDeleted(reader.nextBoolean() || participant.isDeleted());
                            } else {
                                reader.skipValue();
                            }
                        }
                        participants.add(participant);
                        reader.endObject();
                    } else {
                        // skipValue consumes the null element so the loop moves on to the next
                        // array entry.
                        reader.skipValue();
                        Logger.logError(TAG, LogSection.Message, "Participant is NULL! See in response, this value should be not NULL");
                    }
                }
                reader.endArray();
            } else {
                // nextNull consumes the null token so the caller's loop stays aligned on the next
                // key.
                reader.nextNull();
            }
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readParticipantsDetails", e);
        }
        return participants;
    }

    /**
     * Fills recipient in place with Type and RecipientId, skipping other keys. It always returns
     * the instance it was given, whether the value was an object, null or cut short by an
     * IOException.
     */
    private static ConversationRecipient parseRecipientDetails(JsonReader reader, ConversationRecipient recipient) {
        try {
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();

                    if (name.equalsIgnoreCase("Type")) {
                        recipient.setType(reader.nextInt());
                    } else if (name.equalsIgnoreCase("RecipientId")) {
                        if (reader.peek() != JsonToken.NULL) {
                            recipient.setRecipientId(reader.nextLong());
                        } else {
                            reader.nextNull();
                            // A null RecipientId becomes 0, matching the participant handling.
                            recipient.setRecipientId(0);
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.nextNull();
            }
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readRecipientDetails", e);
        }
        return recipient;
    }
}
