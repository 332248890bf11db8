/*
 * A server address with its priority, plus a mutable time of last use that ServerSelector reads to
 * space out attempts. Only url and priority go into JSON, equals and hashCode, so two endpoints
 * that differ only in that time are equal.
 */
package com.solmetro.launcher.network;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerEndpoint {
    private final String url;
    private final int priority;

    /**
     * 0 means never tried; it is not written to JSON, so endpoints read from JSON start at 0.
     */
    private long timestamp;

    ServerEndpoint(String url, int priority) {
        this.url = url;
        this.priority = priority;
    }

    public static ServerEndpoint fromJson(JSONObject json) {
        return new ServerEndpoint(json.optString("url"), json.optInt("priority"));
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", getUrl());
            json.put("priority", getPriority());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object other) {
        return other!= null && other instanceof ServerEndpoint
                && ((ServerEndpoint)other).getUrl().equals(getUrl())
                && ((ServerEndpoint)other).getPriority() == getPriority();
    }

    int getPriority() {
        return priority;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, priority);
    }
}
