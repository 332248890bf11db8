// Stands in for the container SDK's internal REACH controller of the secure remote access (no REACH server is configured here).
package com.solmetro.gd.reach;

import com.solmetro.gd.network.ResponseHandler2;

import org.json.JSONObject;

class ReachController {
    final Class logTag = ReachController.class;

    void sendReachRequest(JSONObject request, ResponseHandler2 handler) {
        handler.onResult(false, 503, "REACH server not available");
    }
}
