/*
 * Declares two callbacks: the failure one receives a String, and the success one receives a
 * VersionInfo.
 */
package app.listener;

import app.member.model.VersionInfo;

public interface AuthCallback {
    void onSystemInfoReceivedFailure(String event);
    void onSystemInfoReceived(VersionInfo event);
}
