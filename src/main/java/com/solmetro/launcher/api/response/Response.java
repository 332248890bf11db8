/*
 * Wraps the outcome of one HTTP call, or of a call that never produced an HTTP answer, in an
 * immutable value. fromHttpResponse classifies the status code: 2xx keeps the decoded body, five
 * specific error codes keep only the headers, and any other code becomes REQUEST_FAILED. The
 * static failure factories set httpStatus to -1, with no headers or body. The isX predicates and
 * convertBody then read this status and body, and describe builds a one-line diagnostic.
 */
package com.solmetro.launcher.api.response;

import android.text.TextUtils;

import com.solmetro.launcher.network.request.ContentType;
import com.solmetro.launcher.network.request.RequestBody;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Response {

    private final ResponseStatus status;
    private final int httpStatus;
    private final Map<String, List<String>> headers;
    private final RequestBody body;
    private final String errorMessage;

    private Response(ResponseStatus status,
                     int httpStatus,
                     Map<String, List<String>> headers,
                     RequestBody body,
                     String errorMessage) {
        this.status = status;
        this.httpStatus = httpStatus;
        this.headers = headers;
        this.body = body;
        this.errorMessage = errorMessage;
    }

    /**
     * For 2xx, headers and body must be non-null, because the header map is read and the bytes are
     * decoded as UTF-8. Only the first content-type value is used, looked up under the lowercase
     * key, and a missing or empty header falls back to JSON.
     */
    public static Response fromHttpResponse(int httpStatus,
                                            Map<String, List<String>> headers,
                                            byte[] body) {
        if (isSuccessCode(httpStatus)) {
            List<String> contentType = headers.get("content-type");

            ContentType ct = contentType != null && !contentType.isEmpty()
                    ? ContentType.fromValue(contentType.get(0)) : ContentType.JSON;
            String stringBody = new String(body, StandardCharsets.UTF_8);
            return new Response(ResponseStatus.HTTP_STATUS_SUCCESSFUL, httpStatus,
                headers, new RequestBody(ct, stringBody), null);
        } else if (httpStatus == 404) {
            // Mapped error codes discard the body bytes, so convertBody on these responses returns
            // null.
            return new Response(ResponseStatus.HTTP_NOT_FOUND, httpStatus, headers, null, null);
        } else if (httpStatus == 422) {
            return new Response(ResponseStatus.HTTP_UNPROCESSABLE_ENTITY, httpStatus, headers, null, null);
        } else if (httpStatus == 500) {
            return new Response(ResponseStatus.HTTP_INTERNAL_SERVICE_ERROR, httpStatus, headers, null, null);
        } else if (httpStatus == 502) {
            return new Response(ResponseStatus.HTTP_BAD_GATEWAY, httpStatus, headers, null, null);
        } else if (httpStatus == 503) {
            return new Response(ResponseStatus.HTTP_SERVICE_NOT_AVAILABLE, httpStatus, headers, null, null);
        }

        // Unmapped codes lose their status: a 401 gives REQUEST_FAILED, getHttpStatus() returns -1
        // and the headers are dropped, so the code survives only in the message text.
        return requestFailed("makeServerResponse: bad status " + httpStatus);
    }

    private static boolean isSuccessCode(int httpStatus) {
        // Half-open range: 200 through 299 count as success, and 300 does not.
        return httpStatus >= 200 && httpStatus < 300;
    }

    public static Response sslError(String errorMessage) {
        return new Response(ResponseStatus.SSL_ERROR, -1, null, null, errorMessage);
    }

    public static Response requestFailed(String errorMessage) {
        return new Response(ResponseStatus.REQUEST_FAILED, -1, null, null, errorMessage);
    }

    public static Response networkFailure(String errorMessage) {
        return new Response(ResponseStatus.REQUEST_NETWORK_FAILED, -1, null, null, errorMessage);
    }

    public static Response invalidRequest(String errorMessage) {
        return new Response(ResponseStatus.REQUEST_INVALID, -1, null, null, errorMessage);
    }

    /**
     * False for REQUEST_FAILED and the five mapped HTTP error statuses; true for everything else,
     * including success, SSL_ERROR, network failure and invalid request.
     */
    private boolean isServerResponse() {
        switch (status) {
            case REQUEST_FAILED:
            case HTTP_NOT_FOUND:
            case HTTP_UNPROCESSABLE_ENTITY:
            case HTTP_INTERNAL_SERVICE_ERROR:
            case HTTP_BAD_GATEWAY:
            case HTTP_SERVICE_NOT_AVAILABLE:
                return false;
            default:
                return true;
        }
    }

    public <T> T convertBody(Class<T> clazz) {
        T result = null;
        try {
            // body is null for every non-2xx response, so the resulting NullPointerException lands
            // in the catch and null is returned, the same as for a conversion error.
            result = body.convert(clazz);
        } catch (Exception e) {
            // no body, or it cannot be converted to the requested type
        }
        return result;
    }

    public boolean isSuccessful() {
        return status == ResponseStatus.HTTP_STATUS_SUCCESSFUL;
    }

    public boolean isFailedRequest() {
        // Worked case by case, this is true for REQUEST_FAILED and for the 404, 422, 500, 502 and
        // 503 statuses, and false for success, SSL errors, network failures and invalid requests.
        return !isInvalidRequest() && !isNetworkFailure() && !isServerResponse();
    }

    public boolean isNetworkFailure() {
        return status == ResponseStatus.REQUEST_NETWORK_FAILED;
    }

    public boolean isInvalidRequest() {
        return status == ResponseStatus.REQUEST_INVALID;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    /**
     * For requestFailed("timeout") this yields Response:ERROR(-1);APIError
     * Details:timeout;Response Headers:  Empty header;Response Body:Empty body.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder("Response:");
        sb.append(isSuccessful() ? "SUCCESSFUL" : "ERROR");
        sb.append("(");
        sb.append(httpStatus);
        sb.append(");");
        if (!TextUtils.isEmpty(errorMessage)) {
            sb.append("APIError Details:").append(errorMessage).append(";");
        }

        sb.append("Response Headers:");

        if (headers != null && !headers.isEmpty()) {
            for (String header : headers.keySet()) {
                sb.append("  ").append("\"").append(header).append("\"").append(" = ").append("\"")
                  .append(headers.get(header)).append("\"").append(",");
            }
        } else {
            sb.append("  ").append("Empty header");
        }
        sb.append(";").append("Response Body:");
        sb.append(body != null ? body.getContent() : "Empty body");

        return sb.toString();
    }

    @Override
    public String toString() {
        // Short form without headers, body or error message, for compact logging.
        return "status: " + status + ", httpStatus: " + httpStatus;
    }

    enum ResponseStatus {
        HTTP_STATUS_SUCCESSFUL,
        HTTP_STATUS_UNSUCCESSFUL,
        HTTP_NOT_FOUND,
        HTTP_UNPROCESSABLE_ENTITY,
        HTTP_INTERNAL_SERVICE_ERROR,
        HTTP_BAD_GATEWAY,
        HTTP_SERVICE_NOT_AVAILABLE,
        RESPONSE_INVALID,
        REQUEST_FAILED,
        REQUEST_INVALID,
        SSL_ERROR,
        REQUEST_NETWORK_FAILED
    }
}
