// Stand-in for the container SDK internal class com.solmetro.gd.eebo.ssc (not served by any registry).
package com.solmetro.gd.eebo;

import org.json.JSONObject;
import com.garrobex.analytics.analyticsengine.AnalyticsResponse;
import com.garrobex.analytics.analyticsengine.AppUsageEventType;
import com.garrobex.analytics.analyticsengine.SecurityEventType;

public abstract class ssc {
    public abstract void zxx(String event);
    public abstract void zxx();
    public abstract void zxx(SecurityEventType type, String value);
    public abstract void zxx(AppUsageEventType type, JSONObject value);
    public abstract AnalyticsResponse zxx(String eventType, String name, String value);
}
