package com.solmetro.launcher.network.request;

import com.solmetro.launcher.api.response.Response;
import com.solmetro.launcher.api.response.ResponseListener;
import com.solmetro.launcher.api.retry.RetryPolicy;

/**
 * A request on its way: the listener to answer, its retry policy and the latest response.
 */
public class RequestContext {
    private final Request request;
    private final ResponseListener listener;
    private final RetryPolicy<Response> retryPolicy;
    private Response response;

    public RequestContext(Request request, ResponseListener listener, RetryPolicy<Response> retryPolicy) {
        this.request = request;
        this.listener = listener;
        this.retryPolicy = retryPolicy;
    }

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public RetryPolicy<Response> getRetryPolicy() {
        return retryPolicy;
    }

    /** True once the policy takes the response as final or has no delay left. */
    public boolean isRetryLimitReached() {
        return retryPolicy.shouldRetry(response);
    }

    public void deliverResult() {
        listener.onResponse(response, request);
    }
}
