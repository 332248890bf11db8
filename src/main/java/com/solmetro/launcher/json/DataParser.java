/*
 * Builds a ConfigItem from a JSON object string. It returns null when the text is not a JSON
 * object or when the ConfigItem constructor throws a JSONException; serialize always throws
 * UnsupportedOperationException.
 */
package com.solmetro.launcher.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.model.ConfigItem;

public class DataParser implements Converter<ConfigItem> {

    @Override
    public ConfigItem parse(String s) {
        return parseConfigItem(s);
    }

    @Override
    public String serialize(ConfigItem configItem) {
        throw new UnsupportedOperationException("No need for serialization");
    }

    public ConfigItem parseConfigItem(String data) {
        try {
            return new ConfigItem(new JSONObject(data));
        } catch (JSONException e) {
            return null;
        }
    }
}
