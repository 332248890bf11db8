/*
 * Shared base for parsers that read scheduled messages and their recipients from a JsonReader
 * already positioned at the value. readScheduledMessage consumes one object into a
 * ScheduledMessage and calls readRecipients for a nested Recipients array; readRecipients consumes
 * an array of recipient objects. Both consume a JSON null before matching the key and use -1 for
 * numbers, false for booleans, and "" or an empty list otherwise. They differ on failure:
 * readScheduledMessage lets an IOException reach its caller, while readRecipients logs it and
 * returns the recipients read so far.
 */
package app.messages.parse;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import app.contacts.model2.LogSection;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.log.Logger;

import java.io.IOException;
import java.util.ArrayList;

public abstract class ScheduledMessageJsonReader {

    public static final String LOG_TAG = "b";

    @NonNull
    protected ArrayList<ScheduledMessageRecipient> readRecipients(@NonNull JsonReader reader) {
        ArrayList<ScheduledMessageRecipient> list = new ArrayList<>();
        try {

            // A value that is not an array makes beginArray throw IllegalStateException, which
            // this catch does not cover, so it reaches the caller.
            reader.beginArray();
            while (reader.hasNext()) {

                reader.beginObject();
                ScheduledMessageRecipient item = new ScheduledMessageRecipient();
                while (reader.hasNext()) {
                    String name = reader.nextName();

                    boolean isNULL = false;
                    if (reader.peek() == JsonToken.NULL) {
                        isNULL = true;
                        reader.nextNull();
                    }

                    if (name.equalsIgnoreCase("ParticipantType")) {
                        // ParticipantType uses nextInt and the ids use nextLong, so a
                        // ParticipantType of 3000000000 throws NumberFormatException while the
                        // same number is accepted as an id.
                        item.setParticipantType(isNULL ? -1 : reader.nextInt());
                    } else if (name.equalsIgnoreCase("ScheduledMessageId")) {
                        item.setScheduledMessageId(isNULL ? -1 : reader.nextLong());
                    } else if (name.equalsIgnoreCase("Id")) {
                        item.setParticipantId(isNULL ? -1 : reader.nextLong());
                    } else if (name.equalsIgnoreCase("MemberId")) {
                        item.setMemberId(isNULL ? -1 : reader.nextLong());
                    } else if (name.equalsIgnoreCase("StandardContactId")) {
                        item.setStandardContactId(isNULL ? -1 : reader.nextLong());
                    } else if (name.equalsIgnoreCase("ContactGroupId")) {
                        item.setContactGroupId(isNULL ? -1 : reader.nextLong());
                    } else if (name.equalsIgnoreCase("ConversationId")) {
                        item.setConversationId(isNULL ? -1 : reader.nextLong());
                    } else {
                        if (!isNULL) {
                            reader.skipValue();
                        }
                    }
                }
                // An item is added only after all its keys are read, so an IOException inside an
                // object drops that item and keeps the earlier ones.
                list.add(item);
                reader.endObject();
            }
            reader.endArray();

        } catch (IOException e) {
            Logger.logError(LOG_TAG, LogSection.Network, e.getMessage());
        }
        return list;
    }

    @NonNull
    protected final ScheduledMessage readScheduledMessage(@NonNull JsonReader reader) throws IOException {

        // Nothing is caught here, so each caller decides how far an IOException reaches: the
        // detail parser returns null, and the list parser keeps the messages read before the
        // failure.
        reader.beginObject();
        ScheduledMessage item = new ScheduledMessage();
        while (reader.hasNext()) {
            String name = reader.nextName();

            boolean isNULL = false;
            if (reader.peek() == JsonToken.NULL) {
                isNULL = true;
                reader.nextNull();
            }

            if (name.equalsIgnoreCase("CreatedTime")) {
                item.setCreatedTimeStr(isNULL ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("Recipients")) {
                // A null Recipients value yields an empty list rather than leaving the field
                // unset.
                item.setRecipients(isNULL ? new ArrayList<ScheduledMessageRecipient>() : readRecipients(reader));
            } else if (name.equalsIgnoreCase("OrganizationId")) {
                item.setOrganizationId(isNULL ? -1 : reader.nextLong());
            } else if (name.equalsIgnoreCase("SenderMemberId")) {
                item.setSenderMemberId(isNULL ? -1 : reader.nextLong());
            } else if (name.equalsIgnoreCase("Type")) {
                // Type and Status go through nextInt, which throws NumberFormatException for a
                // fraction such as 2.5 or a value beyond int range.
                item.setType(isNULL ? -1 : reader.nextInt());
            } else if (name.equalsIgnoreCase("Subject")) {
                item.setSubject(isNULL ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("ScheduledTime")) {
                item.setScheduledTimeStr(isNULL ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("Body")) {
                item.setBody(isNULL ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("IsUrgent")) {
                item.setUrgent(isNULL ? false : reader.nextBoolean());
            } else if (name.equalsIgnoreCase("IsDeleted")) {
                item.setDeleted(isNULL ? false : reader.nextBoolean());
            } else if (name.equalsIgnoreCase("IsFailed")) {
                item.setFailed(isNULL ? false : reader.nextBoolean());
            } else if (name.equalsIgnoreCase("FailureReason")) {
                item.setFailureReason(isNULL ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("Status")) {
                item.setStatus(isNULL ? -1 : reader.nextInt());
            } else if (name.equalsIgnoreCase("LastUpdate")) {
                item.setLastUpdateStr(isNULL ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("Id")) {
                // The same "Id" key maps to setId here but to setParticipantId inside a recipient
                // object.
                item.setId(isNULL ? -1 : reader.nextLong());
            } else if (name.equalsIgnoreCase("DomainId")) {
                item.setDomainId(isNULL ? -1 : reader.nextLong());
            } else {
                if (!isNULL) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        return item;
    }
}
