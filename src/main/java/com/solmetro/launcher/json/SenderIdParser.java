/*
 * Reads and writes a sender id wrapped as {"respBody": {"senderId": ...}}, and serialize writes
 * that same nesting. Parsing returns null when the text is not a JSON object or either key is
 * missing.
 */
package com.solmetro.launcher.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.push.model.Avatar;

public class SenderIdParser implements Converter<Avatar> {

    private Avatar parseSenderId(JSONObject data) throws JSONException {
        String senderId = data
            .getJSONObject("respBody")
                .getString("senderId");

        return new Avatar(senderId);
    }

    public Avatar parseSenderIdResponse(String data) {
        Avatar result = null;

        try {
            result = parseSenderId(new JSONObject(data));
        } catch (JSONException e) {
            /* ignored */
        }

        return result;
    }

    @Override
    public Avatar parse(String data) {
        return parseSenderIdResponse(data);
    }

    @Override
    public String serialize(Avatar data) {
        JSONObject respBody = new JSONObject();
        JSONObject root = new JSONObject();

        try {
            // A JSONException here is swallowed, so the output may be an empty or partial object.
            respBody.put("senderId", data.getSenderId());
            root.put("respBody", respBody);
        } catch (JSONException e) {
            /* do nothing */
        }

        return root.toString();
    }
}
