/*
 * Reads a paged message-list reply into a MessageBundlesResponse. readMessageList handles the
 * top-level status keys case-insensitively and hands the "Mbns" object to readMessageItems.
 * readMessageItems fills the batch object the response already holds with the items and paging
 * numbers. Items come from the inherited readNumbers, which leaves its result in the inherited
 * numbers field before it is stored on the batch. parse returns null when readMessageList hits an
 * IOException or any other exception escapes.
 */
package app.message.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.json.ContactDetailsParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import b.a.a.d.e.f.responses.MessageBundlesResponse;
import b.a.a.d.e.f.responses.PagedMessageResponse;

import java.io.IOException;
import java.io.StringReader;

public class MessageListParser extends ContactDetailsParser implements ResponseParser<MessageBundlesResponse>
{

    private final String TAG = MessageListParser.class.getSimpleName();


    @Nullable
    @Override
    public MessageBundlesResponse parse(@NonNull String json)
    {

        // Stays null when any exception stops readMessageList.
        MessageBundlesResponse bundlesResponse = null;
        try {

            StringReader strReader = new StringReader(json);
            JsonReader jsonReader = new JsonReader(strReader);
            bundlesResponse = readMessageList(jsonReader);

        } catch (Exception ex) {
            Logger.logErrorWithException(TAG, LogSection.Network, ex.getMessage(), ex);
        }

        return bundlesResponse;

    }

    private MessageBundlesResponse readMessageList(JsonReader reader)
    {

        MessageBundlesResponse response = new MessageBundlesResponse();

        try {
            reader.beginObject();
            while (reader.hasNext()) {

                String name = reader.nextName();

                // Null values are consumed before matching, so a branch reads a value only when
                // isNull is false. A null Success becomes false and null strings become "".
                boolean isNull = false;
                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("Mbns")) {

                    // A null Mbns value has already been consumed and leaves the batch untouched.
                    if (!isNull) {
                        readMessageItems(reader, response);
                    }

                } else if (name.equalsIgnoreCase("Success")) {
                    response.setSuccess(isNull ? false : reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    response.setTimeStamp(isNull ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    response.setErrorCode(isNull ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    response.setErrorMessage(isNull ? "" : reader.nextString());

                } else if (!isNull) {
                    // a null value was already consumed above
                    reader.skipValue();
                }
            }
            reader.endObject();

        } catch (IOException ioEx) {
            Logger.logError(TAG, LogSection.Network, ioEx.getMessage());
            return null;
        }

        return response;
    }

    private void readMessageItems(JsonReader reader, MessageBundlesResponse response)
    {

        // The batch is taken from the response and changed in place, so nothing needs to be set
        // back on the response.
        PagedMessageResponse batch = response.getBatch();
        try {

            reader.beginObject();
            while (reader.hasNext()) {

                String name = reader.nextName();

                boolean isNull = false;
                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("Items")) {

                    // Items are read into the parser's numbers field and then stored on the batch.
                    // wrapItems is called only after setItems has stored them.
                    readNumbers(reader);

                    batch.setItems(this.numbers);
                    batch.wrapItems();

                } else if (name.equalsIgnoreCase("TotalRecords")) {
                    // Null paging numbers become -1 and a null IsLastPage becomes false. So
                    // {"TotalRecords":null,"PageIndex":2} gives total records -1 and page index 2,
                    // and the other fields keep whatever the batch already held.
                    batch.setTotalRecords(isNull ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("TotalPages")) {
                    batch.setTotalPages(isNull ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("PageSize")) {
                    batch.setPageSize(isNull ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("PageIndex")) {
                    batch.setPageIndex(isNull ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("IsLastPage")) {
                    batch.setLastPage(isNull ? false : reader.nextBoolean());
                } else if (!isNull) {
                    // a null value was already consumed above
                    reader.skipValue();
                }
            }
            reader.endObject();

        } catch (IOException e) {
            Logger.logError(TAG, LogSection.Network, e.getMessage());
        }

    }
}
