// Stands in for the container SDK's internal tracker of one request and its listener.
package com.solmetro.gd.callback;

import com.solmetro.gd.network.ResponseHandler2;

class RequestTracker {
    ResponseHandler2 listener;
    private boolean complete;

    void onRequestComplete() {
        complete = true;
    }
}
