/*
 * Reads a paged list of groups from a JSON response into a GroupListResponse. parse feeds the
 * string to parseBody, which reads the status envelope and passes the "Groups" object to
 * parseGroupPage; that in turn hands the "Items" array to parseGroupItems. The nested readers fill
 * objects the response already owns: the page comes from response.getGroups() and the list from
 * page.getGroups(), and each method returns that same object. Errors are handled at different
 * depths: the two inner readers log an IOException and keep what they read, while parseBody
 * rethrows one as IllegalStateException, which parse turns into null.
 */
package app.group.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.group.GroupInfo;
import app.group.GroupListResponse;
import app.group.GroupPage;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class GroupsResponseParser implements ResponseParser<GroupListResponse> {
    private static final String TAG = "d";

    @Nullable
    @Override
    public GroupListResponse parse(@NonNull String value) {
        GroupListResponse response;
        try {
            StringReader stringReader = new StringReader(value);
            JsonReader reader = new JsonReader(stringReader);
            response = parseBody(reader);
        } catch (Exception e) {
            // Catches the IllegalStateException thrown by parseBody or by any JsonReader call that
            // meets the wrong token type, so a bad body yields null rather than a partial list.
            response = null;
            Logger.logErrorWithException(TAG,LogSection.Network, e.getMessage(), e);
        }

        return response;
    }

    private static GroupListResponse parseBody(@NonNull final JsonReader reader){
        GroupListResponse response = new GroupListResponse();
        try {
            reader.beginObject();
            String name;
            while (reader.hasNext()) {
                name = reader.nextName();
                // A null Groups value makes beginObject in parseGroupPage throw
                // IllegalStateException, which no inner catch handles, so the whole parse returns
                // null.
                if (name.equalsIgnoreCase("Groups")) {
                    response.setGroups(
                            parseGroupPage(reader,response)
                    );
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
            throw new IllegalStateException("readJSON: " + e.getMessage(), e);
        }
        return response;
    }

    /**
     * Reads into the page instance already held by response, so setGroups in parseBody stores back
     * the same object that getGroups handed out.
     */
    private static GroupPage parseGroupPage(@NonNull JsonReader reader, @NonNull GroupListResponse response){
        GroupPage page = response.getGroups();
        String name;
        boolean isNull;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                isNull = false;
                // Any field whose value is null is consumed here and skipped, leaving that page
                // property at whatever value it already had; a null Items therefore never reaches
                // parseGroupItems.
                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                    continue;
                }
                if (name.equalsIgnoreCase("Items")) {
                    if (!isNull) {
                        page.setGroups(
                                parseGroupItems(reader,page)
                        );
                    }
                } else if (name.equalsIgnoreCase("TotalRecords")) {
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
            // After logging, the partly filled page is returned and parseBody carries on reading.
            Logger.logErrorWithException(TAG, LogSection.Network,"readGroups: ", e);
        }
        return page;
    }

    /**
     * Appends each parsed item to the list the page already holds, so items from a repeated Items
     * key build up in one list instead of replacing it.
     */
    private static ArrayList<GroupInfo> parseGroupItems(JsonReader reader, GroupPage page) {
        String name;
        ArrayList<GroupInfo> list = page.getGroups();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                // A fresh GroupInfo for each array element; fields missing from the element keep
                // whatever GroupInfo starts with.
                GroupInfo item = new GroupInfo();
                while (reader.hasNext()){
                    name = reader.nextName();
                    if (name.equalsIgnoreCase("Id"))
                        item.setId(reader.nextLong());
                    else if (name.equalsIgnoreCase("CreatedTime"))
                        item.setCreatedTimeString(reader.nextString());
                    else if (name.equalsIgnoreCase("Title"))
                        item.setTitle(reader.nextString());
                    else if (name.equalsIgnoreCase("Description"))
                        item.setDescription(reader.nextString());
                    else if (name.equalsIgnoreCase("IsDeleted"))
                        item.setDeleted(reader.nextBoolean());
                    else if (name.equalsIgnoreCase("DeletedTime")) {
                        // DeletedTime is the only item field read with a null check; a null in any
                        // other field, such as Title, makes nextString or nextLong throw
                        // IllegalStateException, and parse returns null.
                        if (reader.peek() != JsonToken.NULL) {
                            item.setDeletedTimeString(reader.nextString());
                        } else {
                            reader.nextNull();
                            item.setDeletedTimeString(null);
                        }
                    } else if (name.equalsIgnoreCase("Status"))
                        item.setStatus(reader.nextInt());
                    else if (name.equalsIgnoreCase("GroupType"))
                        item.setGroupType(reader.nextInt());
                    else if (name.equalsIgnoreCase("CreatedByMemberId"))
                        item.setCreatedByMemberId(reader.nextLong());
                    else if (name.equalsIgnoreCase("AssignedMbnId"))
                        item.setAssignedMbnId(reader.nextLong());
                    else if (name.equalsIgnoreCase("LastUpdate"))
                        item.setLastUpdateString(reader.nextString());
                    else if (name.equalsIgnoreCase("OrganizationId"))
                        item.setOrganizationId(reader.nextLong());
                    else
                        reader.skipValue();
                }
                list.add(item);
                reader.endObject();
            }
            reader.endArray();

        } catch (IOException e) {
            // Logged only: items read before the failure stay in the list, which is returned to
            // parseGroupPage.
            Logger.logErrorWithException(TAG, LogSection.Network, "readGroupsArray: ", e);
        }
        return list;
    }

}
