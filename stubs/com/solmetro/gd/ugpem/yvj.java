// Stand-in for the container SDK internal class com.solmetro.gd.ugpem.yvj (not served by any registry).
package com.solmetro.gd.ugpem;

import android.content.Context;
import com.solmetro.gd.GDAndroid;
import java.io.InputStream;
import java.util.Scanner;
import org.json.JSONObject;

public class yvj {
    private JSONObject settings = new JSONObject();
    public yvj(String assetName) {
    Context context = GDAndroid.getInstance().getContext();
    if (context == null) {
        return;
    }
    try (InputStream in = context.getAssets().open(assetName); Scanner scanner = new Scanner(in, "UTF-8")) {
        settings = new JSONObject(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "{}");
    } catch (Exception e) {
        settings = new JSONObject();
    }
    }
    public String nlu(String key) { return settings.has(key) ? settings.optString(key) : null; }
    public Boolean zxx(String key) { return settings.has(key) ? settings.optBoolean(key) : null; }
}
