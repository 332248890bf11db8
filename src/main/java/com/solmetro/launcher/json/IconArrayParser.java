/*
 * Reads {"respBody": {"icons": [{"Id", "icon"}, ...]}} into an IconInfo array, one slot per
 * element in the same order. Failures are logged rather than thrown, and serialization is not
 * supported.
 */
package com.solmetro.launcher.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.webapps.model.IconInfo;

public class IconArrayParser implements Converter<IconInfo[]> {

    private IconInfo parseIcon(JSONObject json) throws JSONException {
        final String bundleId = json.getString("Id");
        final String iconData = json.getString("icon");
        return new IconInfo(bundleId, iconData);
    }

    @Override
    public IconInfo[] parse(String s) {
        return parseIcons(s);
    }

    @Override
    public String serialize(IconInfo[] data) {
        throw new UnsupportedOperationException("No need for serialization");
    }

    public IconInfo[] parseIcons(String data) {
        IconInfo[] result = null;
        try {
            JSONObject respBody = new JSONObject(data);
            JSONArray icons = respBody.getJSONObject("respBody").getJSONArray("icons");
            // The array is assigned before the loop, so if element k fails, the returned array has
            // slot k and every later slot left null; a failure before this line returns null.
            result = new IconInfo[icons.length()];
            for (int i = 0; i < icons.length(); ++i) {
                result[i] = parseIcon(icons.getJSONObject(i));
            }
        } catch (JSONException e) {
            Logger.error(IconArrayParser.class, "LAUNCHER_LIB", "Error parsing icon data", e);
        }
        return result;
    }
}
