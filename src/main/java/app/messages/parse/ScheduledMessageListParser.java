/*
 * Parses a paged list response into a ScheduledMessageList. parse passes a JsonReader over the
 * string to readListResponse, which reads Success, TimeStamp, ErrorCode and ErrorMessage and hands
 * the ScheduledMessages object to readListPage. readListPage reads the paging counters and passes
 * the Items array to readScheduledMessages, which reads each element with the inherited
 * readScheduledMessage. readScheduledMessages and readListPage log an IOException and return what
 * they have, while readListResponse turns one into null.
 */
package app.messages.parse;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.data.model.schedule.ScheduledMessage;
import app.log.Logger;
import app.scheduling.ScheduledMessageList;
import app.scheduling.ScheduledMessagePage;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class ScheduledMessageListParser extends ScheduledMessageJsonReader implements ResponseParser<ScheduledMessageList> {

    public static final String LIST_LOG_TAG = "g";

    @NonNull
    private ArrayList<ScheduledMessage> readScheduledMessages(@NonNull JsonReader reader) {
        // The list is returned even after a failure, so a caller gets an empty or shortened list
        // rather than null.
        ArrayList<ScheduledMessage> list = new ArrayList<>();
        try {

            // A non-array Items value makes beginArray throw IllegalStateException, which is not
            // caught here and reaches parse.
            reader.beginArray();
            while (reader.hasNext()) {
                // readScheduledMessage throws on the first bad element, which ends the loop, so
                // for Items [a, b, broken, d] only a and b are kept.
                ScheduledMessage item = readScheduledMessage(reader);
                if (item != null) {
                    list.add(item);
                }
            }
            reader.endArray();

        } catch (IOException e) {
            Logger.logError(LIST_LOG_TAG, LogSection.Network, e.getMessage());
        }
        return list;
    }

    /**
     * Top-level reader. An IOException not caught at a lower level ends here and returns null.
     */
    @Nullable
    private ScheduledMessageList readListResponse(@NonNull JsonReader reader) {
        ScheduledMessageList data = new ScheduledMessageList();
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                boolean isNULL = false;
                if (reader.peek() == JsonToken.NULL) {
                    isNULL = true;
                    reader.nextNull();
                }

                // Names match case-insensitively, so "scheduledmessages" is read the same way.
                if (name.equalsIgnoreCase("ScheduledMessages")) {
                    if (!isNULL) {
                        // A null ScheduledMessages leaves the page unset instead of creating an
                        // empty one.
                        data.setItems(readListPage(reader));
                    }
                } else if (name.equalsIgnoreCase("Success")) {
                    data.setSuccess(isNULL ? false : reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    data.setTimeStamp(isNULL ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    data.setErrorCode(isNULL ? "" : reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    data.setErrorMessage(isNULL ? "" : reader.nextString());
                } else {
                    // a null value has already been consumed by nextNull()
                    if (!isNULL) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logError(LIST_LOG_TAG, LogSection.Network, e.getMessage());
            return null;
        }
        return data;
    }

    @NonNull
    private ScheduledMessagePage readListPage(@NonNull JsonReader reader) {
        ScheduledMessagePage data = new ScheduledMessagePage();
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                // Null handling matches the outer object: the value is consumed once and then
                // replaced by -1 or false.
                boolean isNULL = false;
                if (reader.peek() == JsonToken.NULL) {
                    isNULL = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("Items")) {
                    if (!isNULL) {
                        data.setItems(readScheduledMessages(reader));
                    }
                } else if (name.equalsIgnoreCase("TotalRecords")) {
                    // Null counts become -1; for {"TotalRecords":null,"PageSize":20} totalRecords
                    // is -1 and pageSize is 20.
                    data.setTotalRecords(isNULL ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("TotalPages")) {
                    data.setTotalPages(isNULL ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("PageSize")) {
                    data.setPageSize(isNULL ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("PageIndex")) {
                    data.setPageIndex(isNULL ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("IsLastPage")) {
                    // A null IsLastPage reads as false.
                    data.setLastPage(isNULL ? false : reader.nextBoolean());
                } else {
                    // a null value has already been consumed by nextNull()
                    if (!isNULL) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // The page is still returned, holding whichever fields were set before the failure.
            Logger.logError(LIST_LOG_TAG, LogSection.Network, e.getMessage());
        }
        return data;
    }

    /**
     * Returns null when an exception escapes or empty or malformed JSON stops the read.
     */
    @Nullable
    @Override
    public ScheduledMessageList parse(@NonNull String data) {
        ScheduledMessageList response = null;
        try {
            StringReader reader = new StringReader(data);
            response = readListResponse(new JsonReader(reader));
        } catch (Exception e) {
            // Unlike the IOException paths above, this log carries the exception with its stack
            // trace.
            Logger.logErrorWithException(LIST_LOG_TAG, LogSection.Network, e.getMessage(), e);
        }
        return response;
    }
}
