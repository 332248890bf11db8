package com.solmetro.launcher.network.http;

import com.solmetro.launcher.api.response.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns an HTTP answer into a Response; header names are lower-cased.
 */
public class ResponseBodyHandler implements ResponseHandler<Response> {
    @Override
    public Response handleResponse(HttpResponse httpResponse) throws IOException {
        Map<String, List<String>> headers = new HashMap<>();
        for (Header header : httpResponse.getAllHeaders()) {
            String name = header.getName().toLowerCase(Locale.ENGLISH);
            if (!headers.containsKey(name)) headers.put(name, new ArrayList<String>());
            headers.get(name).add(header.getValue());
        }
        byte[] body = httpResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(httpResponse.getEntity());
        return Response.fromHttpResponse(httpResponse.getStatusLine().getStatusCode(), headers, body);
    }
}
