/*
 * Asks for a request context to be sent again after a delay in milliseconds before the executor
 * re-enqueues it; the one-argument form uses 0, an immediate retry.
 */
package com.solmetro.launcher.network;

import com.solmetro.launcher.network.request.RequestContext;

public class RequestRetryException extends Exception {
    private final RequestContext request;
    private final long delay;

    public RequestRetryException(RequestContext request) {
        this(request, 0);
    }

    public RequestRetryException(RequestContext request, long delay) {
        this.request = request;
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    public RequestContext getRequest() {
        return request;
    }
}
