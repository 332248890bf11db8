/*
 * Reads a paged list of members from a JSON response into a single PagedItemsResponse. parse hands
 * the string to parseBody, which reads the status envelope and passes the "Members" object to
 * parseMembersPage; that reads the paging fields and sends "Items" to parseMemberItems. The
 * helpers return nothing: they write page numbers straight onto the response and append
 * ContactInfo entries to response.getItems(). An IOException in parseBody or parseMembersPage is
 * only logged, while parseMemberItems rethrows it, so a bad items array makes parse return null
 * but a bad envelope or page can still yield a partial response.
 */
package app.group.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.contacts.model3.ContactInfo;
import app.group.PagedItemsResponse;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class MembersResponseParser implements ResponseParser<PagedItemsResponse> {
    private static final String TAG = "c";

    @Nullable
    @Override
    public PagedItemsResponse parse(@NonNull String value) {
        PagedItemsResponse response;
        try {
            StringReader stringReader = new StringReader(value);
            JsonReader reader = new JsonReader(stringReader);
            response = parseBody(reader);
        } catch (Exception e) {
            response = null;
            Logger.logErrorWithException(TAG,LogSection.Network, e.getMessage(), e);
        }
        return response;
    }

    private static PagedItemsResponse parseBody(@NonNull JsonReader reader){
        PagedItemsResponse response = new PagedItemsResponse();
        try {
            reader.beginObject();
            String name;
            while (reader.hasNext()) {
                name = reader.nextName();
                if (name.equalsIgnoreCase("Members")) {
                    // No setter is called here because parseMembersPage writes into response
                    // itself; a null Members value makes beginObject throw IllegalStateException,
                    // which reaches parse.
                    parseMembersPage(reader, response);
                } else if (name.equalsIgnoreCase("Success")) {
                    response.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    response.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    response.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    response.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // The response is still returned after logging, holding whatever was read before the
            // failure.
            Logger.logErrorWithException(TAG, LogSection.Network,"Exception", e);
        }
        return response;
    }

    private static void parseMembersPage(@NonNull JsonReader reader, @NonNull PagedItemsResponse response){
        try {
            String name;
            boolean isNull;
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                isNull = false;
                // A null value is consumed here; the branches below then record it as -1 for the
                // counts and false for IsLastPage, and leave Items untouched.
                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                }
                if (name.equalsIgnoreCase("Items")) {
                    if (!isNull) {
                        parseMemberItems(reader, response);
                    }
                } else if (name.equalsIgnoreCase("TotalRecords")) {
                    // Example: {"TotalRecords": null} sets -1, while {"TotalRecords": 7} sets 7.
                    response.setTotalRecords(isNull ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("TotalPages")) {
                    response.setTotalPages(isNull ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("PageSize")) {
                    response.setPageSize(isNull ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("PageIndex")) {
                    response.setPageIndex(isNull ? -1 : reader.nextInt());
                } else if (name.equalsIgnoreCase("IsLastPage")) {
                    response.setLastPage(!isNull && reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Network,"readMembers", e);
        }
    }

    /**
     * Appends to the list returned by response.getItems(), so a second Items key adds to the first
     * batch rather than replacing it.
     */
    private static void parseMemberItems(JsonReader reader, PagedItemsResponse response){
        String name;
        ArrayList<ContactInfo> list = response.getItems();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                ContactInfo item = new ContactInfo();
                while (reader.hasNext()){
                    name = reader.nextName();
                    // Only these five fields are read; a null in any of them throws
                    // IllegalStateException from the typed next call, and parse returns null.
                    if (name.equalsIgnoreCase("MemberId"))
                        item.setMemberId(reader.nextLong());
                    else if (name.equalsIgnoreCase("FirstName"))
                        item.setFirstName(reader.nextString());
                    else if (name.equalsIgnoreCase("LastName"))
                        item.setLastName(reader.nextString());
                    else if (name.equalsIgnoreCase("PresenceStatus"))
                        item.setPresenceStatus(reader.nextInt());
                    else if (name.equalsIgnoreCase("LastSeen"))
                        item.setLastSeen(reader.nextString());
                    else
                        reader.skipValue();
                }
                list.add(item);
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "readGroupsArray", e);
            // Rethrown as an unchecked exception, which passes the IOException catches in
            // parseMembersPage and parseBody and makes parse return null.
            throw new IllegalStateException("readGroupsArray", e);
        }
    }
}
