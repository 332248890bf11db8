/*
 * Declares three logout callbacks; onForceToLogout takes a String, an untyped Object and an
 * ApiResponse.
 */
package app.listener;

import app.error.codes.ServerErrorCode;
import app.member.ApiResponse;

public interface ReportCallback {
    void onLogoutCompleted(ServerErrorCode event);
    void onLogoutFailure(String event);
    void onForceToLogout(String event, Object event2, ApiResponse event3);
}
