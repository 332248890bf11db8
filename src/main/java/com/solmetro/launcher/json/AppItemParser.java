/*
 * Converts a tree of Account2 entries to and from JSON. parseEntry reads "Type" and dispatches to
 * parseGroup or parseSingleApp. parseGroup calls parseEntry again for each element of
 * "OrderedList", so one bad nested entry fails the whole tree. toJsonEntry walks the same tree
 * back into nested JSON objects.
 */
package com.solmetro.launcher.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.model.Account2;
import com.solmetro.launcher.model.Account2.AppEntryType;

public class AppItemParser implements Converter {
    private Account2 parseSingleApp(JSONObject data) throws JSONException {
        // ISASection and App ID are required and throw when missing; IS_FAVORITE is optional, and
        // its default of 0 maps to false.
        boolean isSection = data.getInt("ISASection") == 1;
        boolean isFavorite = data.optInt("IS_FAVORITE") == 1;
        String id = data.getString("App ID");

        return new  Account2(AppEntryType.Application, null, isSection, id, Collections.<Account2>emptyList(), isFavorite);
    }

    private Account2 parseGroup(JSONObject data) throws JSONException {
        String name = data.getString("Name");

        List<Account2> entries = new ArrayList<>();
        // A group without OrderedList gets an empty entry list, which matches toJsonEntry writing
        // that key only for non-empty items.
        if (data.has("OrderedList")) {
            JSONArray json = data.getJSONArray("OrderedList");
            for (int i=0; i<json.length(); i++) {
                Account2 entry = parseEntry(json.getJSONObject(i));
                entries.add(entry);
            }
        }

        return new  Account2(AppEntryType.Group, name, false, null, entries);
    }

    private JSONObject toJsonEntry(Account2 data) {
        final JSONObject json = new JSONObject();

        try {
            json.put("Type", data.type.toString());
            json.put("App ID", data.appId);
            // Booleans are stored as 1 or 0, the same values the parse side compares against 1.
            json.put("ISASection", data.isSection? 1 : 0);
            json.put("IS_FAVORITE", data.isFavorite ? 1 : 0);

            if (data.items.size() > 0) {
                // Only groups have their own elements
                final JSONArray items = new JSONArray();
                for (Account2 entry : data.items) {
                    // Children are nested as JSON objects, not strings, so parseGroup can read
                    // them back with getJSONObject.
                    items.put(toJsonEntry(entry));
                }
                json.put("OrderedList", items);
            }
        } catch (JSONException ignored) { /* nothing to do */}

        return json;
    }

    private Account2 parseEntry(JSONObject data) throws JSONException {
        // Enum.valueOf throws IllegalArgumentException for an unknown type name; that is not a
        // JSONException, so it escapes parseAppEntry instead of becoming null. Every type other
        // than Group is read as a single app.
        AppEntryType type = AppEntryType.valueOf(data.getString("Type"));
        return (type == AppEntryType.Group) ? parseGroup(data) : parseSingleApp(data);
    }

    @Override
    public Object parse(String data) {
        return parseAppEntry(data);
    }

    @Override
    public String serialize(Object data) {
        return serialize((Account2) data);
    }

    public String serialize(Account2 data) {
        return toJsonEntry(data).toString();
    }

    public Account2 parseAppEntry(String data) {
        Account2 result;

        try {
            result = parseEntry(new JSONObject(data));
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }
}
