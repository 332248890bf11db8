// Stands in for the container SDK's internal analytics key registration request (no analytics server is configured here).
package com.solmetro.gd.network;

import com.solmetro.gd.auth.AuthCredentials;

import java.util.Map;
import java.util.UUID;

public class DefaultAnalyticsRequest extends AnalyticsRequest {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String getId() {
        return id;
    }

    /** No token scheme is known without the analytics server; callers handle the null. */
    @Override
    public String createAuthToken(AuthCredentials credentials, Map<String, String> headers, int attempt, String sessionId, String key) {
        return null;
    }

    @Override
    public void sendRegisterClient(String sessionId, String authMessage, byte[] body, ResponseHandler2 handler) {
        handler.onResult(false, 503, "analytics server not available");
    }

    @Override
    public void sendRenewSessionKey(String masterKey, String sessionId, ResponseHandler2 handler) {
        handler.onResult(false, 503, "analytics server not available");
    }
}
