/*
 * Converts Metadata (an id, an ordered list of Account2 entries, an update time and a sync marker)
 * to and from JSON. Each list element is a JSON string handled by the Account2 converter, and the
 * update time goes through the Date converter. Both converters come from the registry when the
 * parser is built. Any JSON error makes parseMetadata return null.
 */
package com.solmetro.launcher.json;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.network.request.ContentType;
import com.solmetro.launcher.model.Account2;
import com.solmetro.launcher.model.Metadata;

public class OrderedListParser implements Converter {
    private final Converter<Account2> appEntrySerializer;
    private final Converter<Date> dateSerializer;

    public OrderedListParser() {
        appEntrySerializer = Converter.ConverterRegistry.find(Account2.class, ContentType.JSON);
        dateSerializer = Converter.ConverterRegistry.find(Date.class, ContentType.JSON);
    }

    private Metadata parseOrderedList(JSONObject data) throws JSONException {
        JSONArray entries = data.getJSONArray("OrderedList");

        List<Account2> result = new ArrayList<>();
        // id, OrderedList, UpdateTime and SyncMarker are all required, so if any is missing
        // parseMetadata returns null.
        final String id = data.getString("id");
        for (int i=0; i<entries.length(); i++) {
            //noinspection ConstantConditions
            final Account2 entry = appEntrySerializer.parse(entries.getString(i));
            // Entries the Account2 converter cannot parse come back null and are dropped, so a
            // list of five with one bad entry yields four instead of failing.
            if (entry == null) {
                continue;
            }

            result.add(entry);
        }

        Date updateTime = dateSerializer.parse(data.getString("UpdateTime"));
        String syncMarker = data.getString("SyncMarker");
        return new Metadata(id, result, updateTime, syncMarker);
    }

    private JSONObject toJsonOrderedList(Metadata data) {
        final JSONObject json = new JSONObject();

        try {
            json.put("id", data.id);
            json.put("UpdateTime", dateSerializer.serialize(data.updateTime));
            json.put("SyncMarker", data.syncMarker);

            final JSONArray entries = new JSONArray();
            for (Account2 entry : data.entries) {
                final String serializedEntry = appEntrySerializer.serialize(entry);
                // Each entry is stored as a serialized string, not a nested object, which matches
                // the getString read in parseOrderedList.
                entries.put(serializedEntry);
            }
            json.put("OrderedList", entries);
        } catch (JSONException e) { /*ignored*/ }

        return json;
    }

    @Override
    public Object parse(String data) {
        return parseMetadata(data);
    }

    @Override
    public String serialize(Object data) {
        return serialize((Metadata) data);
    }

    public String serialize(Metadata data) {
        return toJsonOrderedList(data).toString();
    }

    public Metadata parseMetadata(String data) {
        Metadata result;

        try {
            result = parseOrderedList(new JSONObject(data));
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }
}
