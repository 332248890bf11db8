/*
 * Declares a single callback that receives the ApiResponse for a device-suspended event.
 */
package app.listener;

import app.member.ApiResponse;

public interface FailureCallback {
    void onDeviceSuspended(ApiResponse event);
}
