/*
 * Parses a paged file-list reply into a FileConversationWithFiles. Control follows the JSON
 * nesting: parse calls readFiles for the top object, readListFiles for "Files", readFilesItems for
 * "Items" and readSenderDetails for each item's sender. The lower helpers do not create their
 * containers. They fill the object handed down from the level above and return it, and the caller
 * sets it back. Only readFiles turns an IOException into null. The nested helpers log it and
 * return whatever they had filled so far.
 */
package app.files.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.file.FileConversationSummary;
import app.file.FileConversationWithFiles;
import app.file.FileItem;
import app.file.FilePage;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class FileListParser implements ResponseParser<FileConversationWithFiles> {

    private static final String TAG = "c";

    /**
     * Appends to the list that page.getItems() returns and returns that same list, which the
     * caller then passes to setItems. With an empty list, reading [{"Id":1},{"Id":2}] gives two
     * items.
     */
    private static ArrayList<FileItem> readFilesItems(JsonReader reader, FilePage page) {
        ArrayList<FileItem> items = page.getItems();

        try {
            reader.beginArray();

            while (reader.hasNext()) {
                reader.beginObject();

                FileItem item = new FileItem();

                // The inner loop reads the keys of one item object, and the outer loop moves over
                // the array elements.
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equalsIgnoreCase("SenderDetails")) {
                        // The object from getSenderDetails is filled in place by
                        // readSenderDetails, and the same reference is set back on the item.
                        item.setSenderDetails(readSenderDetails(reader, item.getSenderDetails()));
                    } else if (name.equalsIgnoreCase("IsRecipientsDownloaded")) {
                        item.setRecipientsDownloaded(reader.nextBoolean());
                    } else if (name.equalsIgnoreCase("ClientType")) {
                        item.setClientType(reader.nextString());
                    } else if (name.equalsIgnoreCase("SentTime")) {
                        item.setSentTimeString(reader.nextString());
                    } else if (name.equalsIgnoreCase("ReceiptTime")) {
                        item.setReceiptTimeString(reader.nextString());
                    } else if (name.equalsIgnoreCase("ExpirationTime")) {
                        item.setExpirationTimeString(reader.nextString());
                    } else if (name.equalsIgnoreCase("IsFromMe")) {
                        item.setFromMe(reader.nextBoolean());
                    } else if (name.equalsIgnoreCase("CreatedTime")) {
                        item.setCreatedTimeString(reader.nextString());
                    } else if (name.equalsIgnoreCase("Type")) {
                        item.setType(reader.nextString());
                    } else if (name.equalsIgnoreCase("Name")) {
                        item.setName(reader.nextString());
                    } else if (name.equalsIgnoreCase("ContentLength")) {
                        item.setContentLength(reader.nextLong());
                    } else if (name.equalsIgnoreCase("ContentType")) {
                        item.setContentType(reader.nextString());
                    } else if (name.equalsIgnoreCase("Id")) {
                        item.setId(reader.nextLong());
                    } else {
                        reader.skipValue();
                    }
                }
                // A key missing from the object leaves that field at FileItem's default. Items are
                // added in array order.
                items.add(item);
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readFilesItems", e);
        }
        return items;
    }

    /**
     * Fills the page that files.getFilePage() returns rather than building a new one, and returns
     * it for readFiles to set back.
     */
    private static FilePage readListFiles(JsonReader reader, FileConversationWithFiles files) {
        FilePage page = files.getFilePage();

        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("Items")) {
                    // The array is read through this page, so its items land in the page's own
                    // list.
                    page.setItems(readFilesItems(reader, page));
                } else if (name.equalsIgnoreCase("TotalRecords")) {
                    // The paging counts use nextInt. A value outside int range, or one with a
                    // fraction, throws NumberFormatException. readListFiles does not catch it, so
                    // it reaches parse, which returns null.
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
            Logger.logErrorWithException(TAG, LogSection.Message, "readListFiles", e);
        }
        return page;
    }

    /**
     * Top-level object. An IOException, including on empty or cut-off input, returns null.
     */
    private static FileConversationWithFiles readFiles(JsonReader reader) {
        // A new conversation per call, so repeated parses share no state.
        FileConversationWithFiles file = new FileConversationWithFiles();

        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("Files")) {
                    // readListFiles hands back the same page that getFilePage gave it, so this
                    // setter receives the object that was just filled.
                    file.setFilePage(readListFiles(reader, file));
                } else if (name.equalsIgnoreCase("ConversationId")) {
                    file.setConversationId(reader.nextLong());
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
            // The fields parsed before the failure are dropped, because null replaces the partly
            // filled object.
            return null;
        }
        return file;
    }

    /**
     * Fills the given recipient in place and returns it. If the sender is a JSON null, the token
     * is consumed and the recipient is returned unchanged.
     */
    private static FileConversationSummary readSenderDetails(JsonReader reader,
                                                             FileConversationSummary recipient) {
        try {
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject();

                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equalsIgnoreCase("CreatedTime")) {
                        recipient.setCreatedTimeString(reader.nextString());
                    } else if (name.equalsIgnoreCase("DisplayName")) {
                        recipient.setDisplayName(reader.nextString());
                    } else if (name.equalsIgnoreCase("Thumbnail")) {
                        recipient.setThumbnail(reader.nextString());
                    } else if (name.equalsIgnoreCase("PresenceStatus")) {
                        recipient.setPresenceStatus(reader.nextInt());
                    } else if (name.equalsIgnoreCase("lastSeen")) {
                        recipient.setLastSeenString(reader.nextString());
                    } else if (name.equalsIgnoreCase("StatusMessage")) {
                        recipient.setStatusMessage(reader.nextString());
                    } else if (name.equalsIgnoreCase("Type")) {
                        recipient.setType(reader.nextInt());
                    } else if (name.equalsIgnoreCase("MemberId")) {
                        recipient.setMemberId(reader.nextLong());
                    } else if (name.equalsIgnoreCase("Email")) {
                        recipient.setEmail(reader.nextString());
                    } else if (name.equalsIgnoreCase("PhoneNumber")) {
                        recipient.setPhoneNumber(reader.nextString());
                    } else if (name.equalsIgnoreCase("IsInitiator")) {
                        recipient.setInitiator(reader.nextBoolean());
                    } else if (name.equalsIgnoreCase("HasLeft")) {
                        recipient.setHasLeft(reader.nextBoolean());
                    } else if (name.equalsIgnoreCase("IsRemoved")) {
                        recipient.setRemoved(reader.nextBoolean());
                    } else if (name.equalsIgnoreCase("LastUpdate")) {
                        recipient.setLastUpdateString(reader.nextString());
                    } else if (name.equalsIgnoreCase("Id")) {
                        recipient.setId(reader.nextLong());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                // The null has to be consumed here. Otherwise the caller's next nextName would
                // meet it and throw.
                reader.nextNull();
            }
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Message, "readRecipientDetails", e);
        }
        return recipient;
    }


    @Nullable
    @Override
    public FileConversationWithFiles parse(@NonNull String response) {
        FileConversationWithFiles files;

        try {
            StringReader stringReader = new StringReader(response);
            JsonReader reader = new JsonReader(stringReader);

            files = readFiles(reader);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Message, e.getMessage(), e);
            files = null;
        }

        return files;
    }
}
