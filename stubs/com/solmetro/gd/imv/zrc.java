// Stand-in for the container SDK internal class com.solmetro.gd.imv.zrc (not served by any registry).
package com.solmetro.gd.imv;

import org.json.JSONObject;

public class zrc {
    private static final zrc INSTANCE = new zrc();
    private String threatLevel;
    private JSONObject threatDetails;
    public static zrc dmjhw() { return INSTANCE; }
    public synchronized String nlu() { return threatLevel; }
    public synchronized JSONObject zxx() { return threatDetails; }
}
