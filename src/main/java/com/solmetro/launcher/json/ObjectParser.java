/*
 * Returns null after printing the stack trace when the text is not a JSON object or the ErrorModel
 * constructor throws a JSONException.
 */
package com.solmetro.launcher.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.model.ErrorModel;

/**
 * Builds an {@link ErrorModel} from a JSON object; serialization is not supported.
 */
public class ObjectParser implements Converter<ErrorModel> {

    @Override
    public ErrorModel parse(String s) {
        return parseModel(s);
    }

    @Override
    public String serialize(ErrorModel item) {
        return null;
    }

    public ErrorModel parseModel(String s) {
        JSONObject respObj = null;
        try {
            respObj = new JSONObject(s);
            return new ErrorModel(respObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
