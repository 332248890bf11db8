// Stands in for the container SDK's internal listener of a tracked request.
package com.solmetro.gd.requests;

public interface RequestResultListener {
    void onRequestCompleted(int result, String trackingId);
}
