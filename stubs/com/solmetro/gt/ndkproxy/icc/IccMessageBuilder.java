// Stands in for the container SDK's internal builder of ICC JSON messages.
package com.solmetro.gt.ndkproxy.icc;

import org.json.JSONException;
import org.json.JSONObject;

public class IccMessageBuilder {

    public static JSONObject buildRequest(String requestId, String serviceId, String serviceVersion, String method,
                                          Object params) throws JSONException {
        return new JSONObject().put("requestId", requestId).put("serviceId", serviceId)
                .put("serviceVersion", serviceVersion).put("method", method).put("params", JSONObject.wrap(params));
    }

    public static JSONObject buildReply(String requestId, Object params) throws JSONException {
        return new JSONObject().put("requestId", requestId).put("params", JSONObject.wrap(params));
    }
}
