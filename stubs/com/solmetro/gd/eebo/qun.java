// Stand-in for the container SDK internal class com.solmetro.gd.eebo.qun (not served by any registry).
package com.solmetro.gd.eebo;

import android.app.Application;
import android.util.Log;
import org.json.JSONObject;
import com.garrobex.analytics.analyticsengine.AnalyticsResponse;
import com.garrobex.analytics.analyticsengine.AppUsageEventType;
import com.garrobex.analytics.analyticsengine.SecurityEventType;

public class qun extends ssc {
    public qun(Application application) { }
    @Override public void zxx(String event) { Log.d("Analytics", "event " + event); }
    @Override public void zxx() { }
    @Override public void zxx(SecurityEventType type, String value) { Log.d("Analytics", type + " " + value); }
    @Override public void zxx(AppUsageEventType type, JSONObject value) { Log.d("Analytics", type + " " + value); }
    @Override public AnalyticsResponse zxx(String eventType, String name, String value) { Log.d("Analytics", eventType + " " + name + " " + value); return AnalyticsResponse.RECORD_SUCCESS; }
}
