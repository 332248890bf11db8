// Stand-in for the container SDK internal class com.solmetro.gd.imv.zrc (not served by any registry): the BIS threat store; no threat report ever arrives here.
package com.solmetro.gd.imv;

import org.json.JSONObject;

public class zrc {
    private static final zrc INSTANCE = new zrc();
    public static zrc dmjhw() { return INSTANCE; }
    public String nlu() { return null; }
    public JSONObject zxx() { return null; }
}
