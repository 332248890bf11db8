/*
 * Parses a reply listing the recipients of a file into a FileConversationWithRecipients. parse
 * calls readConversation to walk the top object. The "FileRecipients" array goes to
 * readFileRecipients, which reads each element's fields into locals and gets its receiver from
 * readReceiverDetails. It then builds each FileRecipient through its constructor and stores the
 * list on the conversation. Only readConversation and parse produce null. The inner readers log an
 * IOException and keep what they already have.
 */
package app.files.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.file.FileConversationWithRecipients;
import app.file.FileRecipient;
import app.file.ReceiverDetails;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class FileRecipientsResponseParser implements ResponseParser<FileConversationWithRecipients> {

    private static final String TAG = "a";

    /**
     * Fields are gathered into locals because FileRecipient is built through its constructor, so
     * every value must be known before the object exists. Missing keys keep the defaults declared
     * below: false, empty strings, 0 and a blank ReceiverDetails.
     */
    private static void readFileRecipients(JsonReader reader, FileConversationWithRecipients file) {
        try {
            ArrayList<FileRecipient> recipients = new ArrayList<>();
            reader.beginArray();

            while (reader.hasNext()) {
                reader.beginObject();

                boolean downloaded = false;
                String downloadedTime = "";
                String lastUpdateString = "";
                long fileId = 0;
                String createdTimeString = "";
                long id = 0;
                // Replaced by the parsed object when "ReceiverDetails" appears. It stays a blank
                // instance when the key is absent.
                ReceiverDetails receiverDetails = new ReceiverDetails();
                while (reader.hasNext()) {
                    String name = "";

                    name = reader.nextName();
                    if (name.equalsIgnoreCase("ReceiverDetails")) {
                        receiverDetails = readReceiverDetails(reader);
                    } else if (name.equalsIgnoreCase("CreatedTime")) {
                        createdTimeString = reader.nextString();
                    } else if (name.equalsIgnoreCase("FileId")) {
                        fileId = reader.nextLong();
                    } else if (name.equalsIgnoreCase("Downloaded")) {
                        downloaded = reader.nextBoolean();
                    } else if (name.equalsIgnoreCase("DownloadedTime")) {
                        downloadedTime = reader.nextString();
                    } else if (name.equalsIgnoreCase("LastUpdate")) {
                        lastUpdateString = reader.nextString();
                    } else if (name.equalsIgnoreCase("Id")) {
                        id = reader.nextLong();
                    } else {
                        reader.skipValue();
                    }
                }
                // Built only after all of the element's keys are consumed, so key order inside the
                // element does not matter.
                FileRecipient recipient = new FileRecipient(receiverDetails, createdTimeString, fileId,
                        downloaded, downloadedTime, lastUpdateString, id);
                recipients.add(recipient);
                reader.endObject();

                file.setRecipients(recipients);
            }
            reader.endArray();
        } catch (IOException e) {
            // Recipients completed before the failure are already on the conversation, because the
            // list is handed to it inside the loop.
            Logger.logErrorWithException(TAG, LogSection.Message, "readFileRecipientsArray", e);
        }
    }

    /**
     * Builds the conversation from the top-level object. On IOException, including empty or
     * cut-off input, null is returned, as parse does for other exceptions.
     */
    private static FileConversationWithRecipients readConversation(JsonReader reader) {
        FileConversationWithRecipients file = new FileConversationWithRecipients();

        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("ConversationId")) {
                    file.setConversationId(reader.nextLong());
                } else if (name.equalsIgnoreCase("FileRecipients")) {
                    // The helper stores its list on file directly. Unlike the other keys, nothing
                    // is returned here to set.
                    readFileRecipients(reader, file);
                } else if (name.equalsIgnoreCase("Success")) {
                    file.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    file.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    file.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    file.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "Exception", e);
            return null;
        }
        return file;
    }

    /**
     * Returns a fresh ReceiverDetails on every path: when a value was read, when the value is a
     * JSON null and when an IOException occurs. FileRecipient therefore receives a non-null
     * receiver, and for a null or absent value it is an empty one.
     */
    private static ReceiverDetails readReceiverDetails(JsonReader reader) {
        ReceiverDetails receiver = new ReceiverDetails();

        try {
            if (reader.peek() == JsonToken.NULL) {
                // The null is consumed so that the caller's loop continues at the next key.
                reader.nextNull();
                return receiver;
            }
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("CreatedTime")) {
                    receiver.setCreatedTimeString(reader.nextString());
                } else if (name.equalsIgnoreCase("Type")) {
                    receiver.setType(reader.nextString());
                } else if (name.equalsIgnoreCase("RecipientId")) {
                    // Two id keys go to different fields. "RecipientId" sets the recipient id, and
                    // "Id" sets the receiver id.
                    receiver.setRecipientId(reader.nextLong());
                } else if (name.equalsIgnoreCase("IsInitiator")) {
                    receiver.setInitiator(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("HasLeft")) {
                    receiver.setHasLeft(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("IsRemoved")) {
                    receiver.setRemoved(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("LastUpdate")) {
                    receiver.setLastUpdateString(reader.nextString());
                } else if (name.equalsIgnoreCase("Id")) {
                    receiver.setReceiverId(reader.nextLong());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readReceiverDetails", e);
        }
        return receiver;
    }


    @Nullable
    @Override
    public FileConversationWithRecipients parse(@NonNull String response) {
        FileConversationWithRecipients file;

        try {
            StringReader stringReader = new StringReader(response);
            JsonReader reader = new JsonReader(stringReader);

            file = readConversation(reader);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Message, e.getMessage(), e);
            file = null;
        }

        return file;
    }


}
