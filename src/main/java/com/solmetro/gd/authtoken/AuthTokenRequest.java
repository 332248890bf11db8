/*
 * Holds the inputs of one token request: credentials, headers, an attempt number and the
 * ErrorListener that receives the token through onMessage or a code and text through onError.
 * Fields are set only in the constructor and read through getters.
 */
package com.solmetro.gd.authtoken;

import com.garrobex.analytics.analyticsengine.AnalyticsCallbacks.ErrorListener;
import com.solmetro.gd.auth.AuthCredentials;

import java.util.Map;

/**
 * A queued request for an authorization token.
 */
public class AuthTokenRequest {
    private AuthCredentials credentials;
    private Map<String, String> headers;
    /**
     * Passed unchanged to createAuthToken; it is separate from the register and renew attempt
     * counts.
     */
    private int attempt;
    private ErrorListener callback;

    public AuthTokenRequest(AuthCredentials credentials, Map<String, String> headers, int attempt, ErrorListener callback) {
        this.credentials = credentials;
        this.headers = headers;
        this.attempt = attempt;
        this.callback = callback;
    }

    public int getAttempt() {
        return attempt;
    }

    public AuthCredentials getCredentials() {
        return credentials;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public ErrorListener getCallback() {
        return callback;
    }
}
