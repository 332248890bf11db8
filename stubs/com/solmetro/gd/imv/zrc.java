// Stand-in for the container SDK internal class com.solmetro.gd.imv.zrc (not served by any registry): the BIS threat store; its level and category details are the container settings' threatReport (none without one).
package com.solmetro.gd.imv;

import com.solmetro.gd.GDAndroid;

import org.json.JSONObject;

public class zrc {
    private static final zrc INSTANCE = new zrc();
    public static zrc dmjhw() { return INSTANCE; }

    public String nlu() {
        JSONObject report = GDAndroid.getInstance().getThreatReport();
        return report == null ? null : report.optString("level", null);
    }

    public JSONObject zxx() {
        JSONObject report = GDAndroid.getInstance().getThreatReport();
        return report == null ? null : report.optJSONObject("details");
    }
}
