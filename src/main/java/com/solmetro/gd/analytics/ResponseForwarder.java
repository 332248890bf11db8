package com.solmetro.gd.analytics;

import com.solmetro.gd.network.RequestInfo;
import com.solmetro.gd.network.ResponseHandler2;

class ResponseForwarder implements ResponseHandler2 {

    final ResponseHandler2 next;
    final RequestInfo requestInfo;
    final AnalyticsManager manager;


    ResponseForwarder(AnalyticsManager manager, ResponseHandler2 next, RequestInfo requestInfo) {
        this.manager = manager;
        this.next = next;
        this.requestInfo = requestInfo;
    }

    @Override
    public void onResult(boolean success, int responseCode, String response) {
        // When success is true the manager gets the response along with this forwarder; otherwise
        // it goes straight to next.
        if (success) {
            AnalyticsManager.access$4800(manager, response, next, this, requestInfo, false);
        } else {
            // A null next is allowed, and the result is then dropped.
            if (next != null) next.onResult(false, responseCode, response);
        }
    }
}
