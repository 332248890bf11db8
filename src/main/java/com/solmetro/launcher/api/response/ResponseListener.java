/*
 * Callback that receives a finished Response together with the Request that produced it;
 * EMPTY_LISTENER ignores every response.
 */
package com.solmetro.launcher.api.response;

import com.solmetro.launcher.network.request.Request;

public interface ResponseListener {

    ResponseListener EMPTY_LISTENER = new ResponseListener() {
        @Override
        public void onResponse(Response response, Request request) {

        }
    };

    void onResponse(Response response, Request request);
}
