// Stand-in for the container SDK internal class com.solmetro.gd.kjfvs.zrc (not served by any registry).
package com.solmetro.gd.kjfvs;

import org.json.JSONObject;

public class zrc extends com.solmetro.gd.events.AnalyticsEvent {
    public final String type;
    public final JSONObject record;
    public zrc(String type, JSONObject record) { this.type = type; this.record = record; }

    @Override
    public JSONObject toJson() { return record; }
}
