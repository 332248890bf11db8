/*
 * Parses a reply listing time zones into an ItemListResponse. parse opens a JsonReader,
 * readTimeZones walks the top-level object for the status fields and the TimeZones array, and
 * readTimeZoneList turns each array element into a TimeZoneInfo with an id, a region and an
 * offset. JSON nulls are consumed before each key is tested and replaced by defaults. An
 * IOException is logged where it occurs and partial results are kept; only other exceptions make
 * parse return null.
 */
package app.api.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.model.ItemListResponse;
import app.member.model.TimeZoneInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class TimeZoneListParser {

    private final static String tag = "c";

    private ItemListResponse readTimeZones(JsonReader jsonReader) {

        // Created first because readTimeZoneList appends into the list this response holds.
        ItemListResponse response = new ItemListResponse();

        try {

            jsonReader.beginObject();

            while (jsonReader.hasNext()) {

                String name = jsonReader.nextName();

                boolean nullData = false;
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    nullData = true;
                }

                // A null TimeZones replaces the items with a new empty list. A real array is read
                // into the response's current list, and that same reference is set back.
                if (name.equalsIgnoreCase("TimeZones"))
                    response.setItems(nullData ? new ArrayList<TimeZoneInfo>() : readTimeZoneList(jsonReader, response));

                else if (name.equalsIgnoreCase("Success")) {
                    // A JSON null counts as false.
                    boolean success = !nullData && jsonReader.nextBoolean();
                    response.setSuccess(success);
                }

                else if (name.equalsIgnoreCase("TimeStamp")) {
                    // A null string field is stored as "", while an absent one is never set.
                    String timeStamp = nullData ? "" : jsonReader.nextString();
                    response.setTimeStamp(timeStamp);
                }

                else if (name.equalsIgnoreCase("ErrorCode")) {
                    String errorCode = nullData ? "" : jsonReader.nextString();
                    response.setErrorCode(errorCode);
                }

                else if (name.equalsIgnoreCase("ErrorMessage")) {
                    String errorMessage = nullData ? "" : jsonReader.nextString();
                    response.setErrorMessage(errorMessage);
                }

                else {
                    // A null value was already consumed above, so skipping again would eat the
                    // next key.
                    if (!nullData)
                        jsonReader.skipValue();
                }

            }

            jsonReader.endObject();

        }
        catch (IOException ex) {
            Logger.logError(tag, LogSection.Network, ex.getMessage());
        }

        return response;
    }

    private ArrayList<TimeZoneInfo> readTimeZoneList(JsonReader jsonReader, ItemListResponse response) {

        // Items are appended to whatever response.getItems() returns, and that same reference is
        // returned, so the caller's setItems receives the list already filled.
        ArrayList<TimeZoneInfo> items = response.getItems();

        try {

            jsonReader.beginArray();

            while (jsonReader.hasNext()) {

                jsonReader.beginObject();

                TimeZoneInfo item = new TimeZoneInfo();

                while (jsonReader.hasNext()) {

                    String fieldName = jsonReader.nextName();

                    boolean nullData = false;
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.nextNull();
                        nullData = true;
                    }

                    if (fieldName.equalsIgnoreCase("Id")) {
                        // Null defaults are: Id gives -1, Region gives "" and TimeZone gives an
                        // offset of 0. So {"Id":null,"TimeZone":null} becomes id -1 and offset 0,
                        // with the region never set.
                        long timeZoneId = nullData ? -1L : jsonReader.nextLong();
                        item.setTimeZoneId(timeZoneId);
                    }

                    else if (fieldName.equalsIgnoreCase("Region")) {
                        String region = nullData ? "" : jsonReader.nextString();
                        item.setRegion(region);
                    }

                    else if (fieldName.equalsIgnoreCase("TimeZone")) {
                        int offset = nullData ? 0 : jsonReader.nextInt();
                        item.setOffsetMinutes(offset);
                    }

                    else {
                        if (!nullData)
                            jsonReader.skipValue();
                    }

                }

                // Added before endObject, so an element whose closing brace fails to read is still
                // kept. An IOException while reading an element's fields skips this line and drops
                // that element.
                items.add(item);

                jsonReader.endObject();

            }

            jsonReader.endArray();

        }
        catch (IOException ex) {
            // Swallowed here, so readTimeZones goes on reading from wherever the reader stopped.
            Logger.logError(tag, LogSection.Network, ex.getMessage());
        }

        return items;
    }

    @Nullable
    public ItemListResponse parse(@NonNull String json) {

        // Stays null only when readTimeZones throws something other than an IOException.
        ItemListResponse response = null;

        try {

            StringReader reader = new StringReader(json);
            JsonReader jsonReader = new JsonReader(reader);

            response = readTimeZones(jsonReader);
        }
        catch(Exception ex) {
            Logger.logErrorWithException(tag, LogSection.Network, ex.getMessage(), ex);
        }

        return response;
    }


}
