/*
 * Extracts an ApiError from a body of the form {"error": {...}}. It returns null when the text is
 * not a JSON object, when there is no "error" key, or when the error has neither "errorCode" nor
 * "code".
 */
package com.solmetro.launcher.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.model.ApiError;

/**
 * Parse error data from api.
 */
public class ErrorParser implements Converter<ApiError> {
    @Override
    public ApiError parse(String data) {
        return parseError(data);
    }

    @Override
    public String serialize(ApiError apiError) {
        throw new UnsupportedOperationException("No need for serialization");
    }

    public ApiError parseError(String data) {
        final JSONObject json;
        try {
            JSONObject root = new JSONObject(data);
            if (!root.has("error")) {
                return null;
            }

            json = root.getJSONObject("error");
        } catch (JSONException e) {
            return null;
        }

        String codeFieldName;
        // errorCode wins when both keys are present; optInt gives -1 if the chosen value is not
        // numeric.
        if (json.has("errorCode")) {
            codeFieldName = "errorCode";
        } else if (json.has("code")) {
            codeFieldName = "code";
        } else {
            return null;
        }

        int errorCode = json.optInt(codeFieldName, -1);

        StringBuilder msg = new StringBuilder();
        // Name and description are both optional: "Auth" and "bad token" give "Auth : bad token",
        // a name alone gives "Auth : ", and neither gives an empty message.
        if (json.has("name")) {
            msg.append(json.optString("name")).append(" : ");
        }

        if (json.has("description")) {
            msg.append(json.optString("description"));
        }

        return ApiError.of(errorCode, msg.toString());
    }
}
