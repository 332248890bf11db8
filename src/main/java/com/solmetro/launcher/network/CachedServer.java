/*
 * Pairs a server endpoint with the time it was cached, and converts both to and from one flat JSON
 * object holding the endpoint's url and priority plus a timestamp field.
 */
package com.solmetro.launcher.network;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedServer implements Serializable {
    private long timestamp;
    private ServerEndpoint server;

    CachedServer(ServerEndpoint server, long timestamp) {
        this.server = server;
        this.timestamp = timestamp;
    }

    public static CachedServer fromJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A missing timestamp reads as 0, which isExpired treats as expired; malformed JSON
            // makes this method return null.
            return new CachedServer(ServerEndpoint.fromJson(json), json.optLong("timestamp", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    boolean isExpired() {
        // Expired once 24 whole hours have passed since the timestamp; 23 hours 59 minutes after
        // caching the entry is still valid.
        return TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - timestamp) >= 24;
    }

    ServerEndpoint getServer() {
        return server;
    }

    public String toJson() {
        JSONObject json = getServer().toJson();
        try {
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
