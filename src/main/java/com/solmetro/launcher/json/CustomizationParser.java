/*
 * Turns a response holding an "IconCustomization" object into a Customization with an enable flag,
 * a server version string and a list of image models. parseCustomizationResponse absorbs any JSON
 * error and then returns a disabled customization with an empty version and no images, never null.
 */
package com.solmetro.launcher.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.model.Customization;
import com.solmetro.launcher.model.ErrorModel;

public class CustomizationParser implements Converter<Customization> {

    private Customization parseCustomization(JSONObject data) throws JSONException {
        final JSONObject node = data.getJSONObject("IconCustomization");
        if (node == null) {
            throw new JSONException("Invalid customization response format");
        }

        // Only the IconCustomization node itself is required; enable defaults to false,
        // serverVersion to "" and a missing images array to an empty list.
        boolean enable = node.optBoolean("enable", false);
        String serverVersion = node.optString("serverVersion", "");
        List<ErrorModel> images = parseImages(node.optJSONArray("images"));
        return new Customization(enable, serverVersion, images);
    }

    private List<ErrorModel> parseImages(JSONArray data) throws JSONException {
        if (data == null) {
            return Collections.emptyList();
        }

        List<ErrorModel> result = new ArrayList<>();

        int len = data.length();
        for (int i=0; i<len; i++) {
            // Each element must be a JSON object; a non-object element throws, and the whole
            // result falls back to the disabled default.
            ErrorModel image = new ErrorModel(data.getJSONObject(i));
            result.add(image);
        }
        return result;
    }

    private String toJsonCustomization(Customization data) {
        return null;
    }

    public Customization parseCustomizationResponse(String data) {
        Customization result;

        try {
            result = parseCustomization(new JSONObject(data));
        } catch (JSONException e) {
            result = new Customization(false, "", Collections.<ErrorModel>emptyList());
        }

        return result;
    }

    @Override
    public Customization parse(String data) {
        return parseCustomizationResponse(data);
    }

    @Override
    public String serialize(Customization data) {
        return toJsonCustomization(data);
    }
}
