// Stands in for the container SDK's internal parser of analytics key responses.
package com.solmetro.gd.network;

import com.solmetro.gd.error.ServerError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResponseParser {

    /** The top-level fields of a JSON body as strings; null for a body that is no JSON object. */
    public static Map<String, String> parseKeyResponse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
            return map;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static ServerError parseError(String body) {
        try {
            return new ServerError(new JSONObject(body).optString("errorCode", null));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static String getResponseDescription(int code) {
        switch (code) {
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            case 503: return "Service Unavailable";
            default: return "HTTP " + code;
        }
    }
}
