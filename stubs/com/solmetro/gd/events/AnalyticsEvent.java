// Stands in for the container SDK's internal analytics event record (its obfuscated form, kjfvs.zrc, extends it).
package com.solmetro.gd.events;

import org.json.JSONObject;

public abstract class AnalyticsEvent {
    private boolean currentSession = true;

    public abstract JSONObject toJson();

    public void setCurrentSession(boolean currentSession) {
        this.currentSession = currentSession;
    }
}
