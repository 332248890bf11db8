// Stands in for the container SDK's internal analytics event record.
package com.solmetro.gd.events;

import org.json.JSONObject;

public class AnalyticsEvent {
    protected JSONObject json;
    private boolean currentSession = true;

    public JSONObject toJson() {
        return json;
    }

    public void setCurrentSession(boolean currentSession) {
        this.currentSession = currentSession;
    }
}
