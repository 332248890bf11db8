package com.solmetro.launcher.model;

import com.solmetro.launcher.util.DeviceUtils.Density;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customized button icon for one density: listed in the customization (name, url, timestamp)
 * or fetched from its url (with the Base64 image in data).
 */
public class ErrorModel {
    private final String name;
    private final String url;
    private final Density density;
    private final long timestamp;
    private final String data;

    public ErrorModel(JSONObject json) throws JSONException {
        density = Density.fromKey(json.getString("density"));
        timestamp = json.getLong("timestamp");
        name = json.optString("name", density.name());
        url = json.optString("url", null);
        data = json.optString("data", null);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Density getDensity() {
        return density;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getData() {
        return data;
    }
}
