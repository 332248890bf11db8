/*
 * Parses marker data, given as a JSON array or a single object, into a MarkerMap with an optional
 * id, action flags and marker strings. parseMarkers tries the array form first and then the object
 * form. Both forms pass each object to fillMarkers, which stores it as a marker if it has a
 * "marker" key and otherwise treats every other key as an action flag. serialize chooses the
 * output shape by whether the id is null.
 */
package com.solmetro.launcher.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.model.MarkerMap;

public class MarkerParser implements Converter {

    private MarkerMap parseMarkerArray(JSONArray data) {
        if (data == null) {
            return MarkerMap.EMPTY;
        }

        final HashMap<String, Boolean> actions = new HashMap<>();
        final HashMap<String, String> markers = new HashMap<>();

        String id = null;
        final int len = data.length();
        for (int i=0; i<len; i++) {
            try {
                final JSONObject json = data.getJSONObject(i);
                // The id has to be read before fillMarkers, which removes it from the object;
                // across several action objects, the last id read wins.
                if (!json.has("marker") && json.has("id")) {
                    id = (String) json.opt("id");
                }
                fillMarkers(json, actions, markers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Action entries keep their id, so serializing a parsed action map takes the action form.
        return new MarkerMap(id, actions, markers);
    }

    private MarkerMap parseMarkerObject(JSONObject data) {
        if (data == null) {
            return MarkerMap.EMPTY;
        }

        final HashMap<String, Boolean> actions = new HashMap<>();
        final HashMap<String, String> markers = new HashMap<>();

        // Objects with a "marker" key get a null id, which later makes serialize choose the marker
        // form.
        final String id = data.has("marker") ? null : (String) data.opt("id");
        try {
            fillMarkers(data, actions, markers);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new MarkerMap(id, actions, markers);
    }

    private void fillMarkers(
            JSONObject data,
            Map<String, Boolean> actions,
            Map<String, String> markers) throws JSONException {
        // Removing "id" keeps it out of the key loop below, and it also changes the caller's
        // object; a missing id becomes a null map key.
        String id = (String) data.remove("id");

        if (data.has("marker")) {
            markers.put(id, data.getString("marker"));
        } else {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key counts as true only when its value reads as the integer 1; anything else,
                // including text, counts as false.
                Boolean action = (data.optInt(key, 0) == 1);
                actions.put(fromActionId(key), action);
            }
        }
    }

    private JSONObject toMarkerJson(MarkerMap data) {
        final JSONObject json = new JSONObject();

        // Only the first marker entry is written, and an empty marker map makes next() throw
        // NoSuchElementException.
        final Map.Entry<String, String> entry = data.getMarkers().entrySet().iterator().next();
        try {
            json.put("id", entry.getKey());
            json.put("marker", entry.getValue());
        } catch (JSONException e) {
            /*skipped*/
        }

        return json;
    }

    private String toActionId(String actionId) {
        // Inserts "action" before the last segment, so "app.open" becomes "app.action.open"; a key
        // with no dot makes substring throw.
        final int splitPos = actionId.lastIndexOf('.');
        return actionId.substring(0, splitPos) + ".action." + actionId.substring(splitPos + 1);
    }

    private JSONObject toActionJson(MarkerMap data) {
        final JSONObject json = new JSONObject();

        try {
            json.put("id", data.getId());

            for (Map.Entry<String,Boolean> action : data.getActions().entrySet()) {
                json.put(toActionId(action.getKey()), action.getValue() ? 1 : 0);
            }
        } catch (JSONException e) {
            /*skipped*/
        }

        return json;
    }

    private String fromActionId(String actionId) {
        // Reverses toActionId: "app.action.open" becomes "app.open"; only the first ".action." is
        // replaced.
        return actionId.replaceFirst("\\.action\\.", ".");
    }

    public MarkerMap parseMarkers(String data) {
        MarkerMap result = null;

        try {
            result = parseMarkerArray(new JSONArray(data));
        } catch (JSONException e1) {
            try {
                result = parseMarkerObject(new JSONObject(data));
            } catch (JSONException e2) {
                // Text that is neither a JSON array nor a JSON object yields the shared empty map,
                // never null.
                result = MarkerMap.EMPTY;
            }
        }

        return result;
    }

    @Override
    public Object parse(String data) {
        return parseMarkers(data);
    }

    @Override
    public String serialize(Object data) {
        return serialize((MarkerMap) data);
    }

    public String serialize(MarkerMap data) {
        JSONObject json;
        if (data.getId() == null) {
            json = toMarkerJson(data);
        } else {
            json = toActionJson(data);
        }
        return json.toString();
    }
}
