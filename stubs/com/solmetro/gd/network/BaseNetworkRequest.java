// Stands in for the container SDK's internal base of backend requests: headers, token and error.
package com.solmetro.gd.network;

import com.solmetro.gd.service.ServiceInfo;
import com.solmetro.gd.strategy.NetworkStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BaseNetworkRequest implements NetworkRequest {
    protected final Map<String, String> headers = new HashMap<>();
    private final String id = UUID.randomUUID().toString();
    private int error;
    private String errorMessage;

    public BaseNetworkRequest(ResponseHandler2 callback, ServiceInfo service, NetworkStrategy networkStrategy,
                              SecurityInterceptor securityInterceptor) {
    }

    @Override
    public String getId() {
        return id;
    }

    /** Without a token to attach, the request is ready at once. */
    public void attachToken(NetworkTask.Request callback) {
        callback.onPrepared(false);
    }

    /** After the headers, the token is attached. */
    public void addHeaders(NetworkTask.Request request, NetworkTask.Listener listener) {
        attachToken(request);
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
