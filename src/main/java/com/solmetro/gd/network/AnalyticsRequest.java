/*
 * Base class for analytics network requests. It supplies the common headers and leaves token
 * creation, client registration and session-key renewal to subclasses. The header map is built
 * fresh on each call.
 */
package com.solmetro.gd.network;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;

import com.solmetro.gd.auth.AuthCredentials;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsRequest implements NetworkRequest {
    public HashMap<String, String> getHeaders() {
        HashMap hashMap = new HashMap();
        // The appusage Content-Type is set only when the engine reports API version 1; other
        // versions send no Content-Type from here.
        if (BlackberryAnalyticsCommon.getInstance().getApiVersion() == 1) {
            hashMap.put("Content-Type", "application/vnd.good.analytics.ecs.appusage.2");
        }
        hashMap.put("Accept", "application/json; charset=utf-8");
        hashMap.put("Content-Encoding", "gzip");
        // A new datapoint ID is generated on every call, so each header map carries its own.
        hashMap.put("X-BBRY-Datapoint-ID", DatapointId.generate());
        return hashMap;
    }

    public abstract String createAuthToken(AuthCredentials credentials, Map<String, String> headers, int attempt, String sessionId, String key);

    public abstract void sendRegisterClient(String sessionId, String authMessage, byte[] body, ResponseHandler2 handler) throws IOException;

    public abstract void sendRenewSessionKey(String masterKey, String sessionId, ResponseHandler2 handler) throws IOException;
}
