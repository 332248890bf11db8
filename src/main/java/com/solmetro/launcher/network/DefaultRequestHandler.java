/*
 * Builds Apache HTTP requests for RequestContexts and decides what happens after each response.
 * buildRequest asks ServerSelector for a server for the request's service name, keeps it on the
 * request, resolves the path against the server URL and lets RequestPreparer add headers and body.
 * onResponse records the server on success, asks for an immediate retry on another server after a
 * failed request, and otherwise leaves retries to the context's retry policy before the result is
 * delivered.
 */
package com.solmetro.launcher.network;

import android.text.TextUtils;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import com.solmetro.launcher.network.http.RequestPreparer;
import com.solmetro.launcher.network.http.ResponseBodyHandler;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.network.request.RequestContext;
import com.solmetro.launcher.api.response.Response;
import com.solmetro.launcher.util.Logger;

import java.net.URI;

public class DefaultRequestHandler implements BaseHttpExecutor.HttpRequestHandler {
    private HttpUriRequest createRequest(URI uri, Request.Method method) {
        switch (method) {
            case POST:
                return new HttpPost(uri);
            case PUT:
                return new HttpPut(uri);
            case DELETE:
                return new HttpDelete(uri);
            case GET:
                return new HttpGet(uri);
        }
        // Reached only when the switch matches no case; such requests go out as GET.
        return new HttpGet(uri);
    }

    private URI buildUri(String baseUrl, String path, String name) throws InvalidRequestException {
        if (TextUtils.isEmpty(path)) {
            throw new InvalidRequestException("Request path can not be empty for service " + name);
        }

        if (TextUtils.isEmpty(baseUrl)) {
            throw new InvalidRequestException("Request base url can not be empty for service " + name);
        }

        return URI.create(baseUrl).resolve(path);
    }

    private boolean isMissingResource(Request request, Response response) {
        // A 404 answer to a PUT or DELETE request
        return (request.getMethod() == Request.Method.PUT
            ||request.getMethod() == Request.Method.DELETE)
            && response.getHttpStatus() == 404;
    }

    private void validateResponse(RequestContext context) throws RequestRetryException {
        // Retries with the policy's next delay only when the response failed, was not an invalid
        // request and the retry limit is not reached; every other case delivers the result through
        // the context.
        if (!context.getResponse().isSuccessful() && !context.getResponse().isInvalidRequest() && !context.isRetryLimitReached()) {
            throw new RequestRetryException(context, context.getRetryPolicy().nextDelay());
        }

        context.deliverResult();
    }

    @Override
    public ResponseHandler<Response> getResponseHandler() {
        return new ResponseBodyHandler();
    }

    @Override
    public HttpUriRequest buildRequest(RequestContext context) throws InvalidRequestException {
        Request request = context.getRequest();
        String name = request.getServiceName();
        ServerEndpoint server = ServerSelector.selectServer(name);
        // ServerSelector may return null when no server is usable; buildUri then throws for the
        // empty base URL, and the executor turns that into an invalid-request response.
        String baseUrl = null != server ? server.getUrl() : null;
        String path = request.getPath();
        // The chosen server is kept on the request so onResponse can record it on success or mark
        // it failed.
        request.setServer(server);
        URI uri = buildUri(baseUrl, path, name);

        HttpUriRequest httpRequest = createRequest(uri, request.getMethod());
        RequestOptions.BaseUrl options = new RequestOptions.BaseUrl(baseUrl);
        RequestPreparer preparer = new RequestPreparer(httpRequest, request, options);
        preparer.applyHeaders();
        preparer.applyBody();

        return httpRequest;
    }

    @Override
    public void onResponse(RequestContext context) throws RequestRetryException {
        Request request = context.getRequest();
        Response response = context.getResponse();

        Logger.info(this, "RequestTask finished: status " + response.getHttpStatus() + " for url " + request.getPath());
        Logger.debug(this, "Request : " + request.describe());
        Logger.debug(this, "Response : " + response.describe());

        if (response.isSuccessful()) {
            ServerSelector.recordServer(request.getServiceName(), request.getServer());
        } else if (response.isFailedRequest() && !isMissingResource(request, response)) {
            if (ServerSelector.hasNextServer(request.getServiceName(), request.getServer())) {
                Logger.info(this, "Cannot connect to the current server,Trying another server..");
                // Delay 0 sends the context again at once with a fresh server choice; this throw
                // comes before validateResponse, so it skips the retry-limit check.
                throw new RequestRetryException(context);
            }
        }

        validateResponse(context);
    }
}
