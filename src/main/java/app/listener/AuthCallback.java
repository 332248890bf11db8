package app.listener;

import app.member.model.VersionInfo;

public interface AuthCallback {
    /**
     * The token arrives as a plain String with no declared null contract.
     */
    void onTokenReceived(String event);
    void onCredentialsChecked(VersionInfo event);
}
