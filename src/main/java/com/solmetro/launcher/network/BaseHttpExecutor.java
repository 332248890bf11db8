/*
 * Base for request executors: holds the HTTP client and the handler that builds requests, parses
 * responses and judges results, while each subclass decides how dispatch runs a RequestContext.
 */
package com.solmetro.launcher.network;

import androidx.annotation.NonNull;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.launcher.network.request.RequestContext;
import com.solmetro.launcher.api.response.Response;

public abstract class BaseHttpExecutor {
    private final GDHttpClient httpClient;
    private final HttpRequestHandler handlerSource;

    public BaseHttpExecutor(@NonNull GDHttpClient httpClient, @NonNull HttpRequestHandler handlerSource) {
        this.httpClient = httpClient;
        this.handlerSource = handlerSource;
    }

    protected GDHttpClient getHttpClient() {
        return httpClient;
    }

    public void enqueue(RequestContext context) {
        // Retries re-enter through here too, so every submission passes the same subclass
        // dispatch.
        dispatch(context);
    }

    protected abstract void dispatch(RequestContext context);

    protected HttpRequestHandler getHandlerSource() {
        return handlerSource;
    }

    public interface HttpRequestHandler {
        ResponseHandler<Response> getResponseHandler();
        HttpUriRequest buildRequest(RequestContext context) throws InvalidRequestException;
        /**
         * May throw RequestRetryException to have the executor send the same context again after
         * the exception's delay.
         */
        void onResponse(RequestContext context) throws RequestRetryException;
    }
}
