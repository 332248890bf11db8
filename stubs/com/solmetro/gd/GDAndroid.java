// Stands in for the container SDK's GDAndroid: authorizes at once (asks no password) and serves config, policy, providers and entitlements from gd-settings.json.
package com.solmetro.gd;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GDAndroid {

    private static GDAndroid instance;

    private Context context;
    private JSONObject settings;
    private GDStateListener listener;
    private boolean authorized;
    private boolean reported;
    private int nextHandle;

    public static synchronized GDAndroid getInstance() {
        if (instance == null) {
            instance = new GDAndroid();
        }
        return instance;
    }

    /** Locks the container; the next activityInit unlocks it again. */
    public static void executeRemoteLock() {
        GDAndroid gd = getInstance();
        gd.authorized = false;
        gd.post(() -> {
            gd.reported = false;
            if (gd.listener != null) gd.listener.onLocked();
        });
    }

    public void applicationInit(Application application) {
        context = application.getApplicationContext();
        settings = readSettings();
        reported = false;
        authorize();
    }

    public void activityInit(android.app.Activity activity) {
        if (context == null) context = activity.getApplicationContext();
        authorize();
    }

    public void setGDStateListener(GDStateListener listener) {
        this.listener = listener;
        reported = false;
        if (authorized) authorize();
    }

    public Map<String, Object> getApplicationConfig() {
        return toMap(section("applicationConfig"));
    }

    public Map<String, Object> getApplicationPolicy() {
        return toMap(section("applicationPolicy"));
    }

    /** Providers from the settings that offer the service (at the version, when one is given) with the type. */
    public Vector<GDServiceProvider> getServiceProvidersFor(String serviceId, String version, GDServiceType type) {
        Vector<GDServiceProvider> result = new Vector<>();
        JSONArray providers = settings().optJSONArray("serviceProviders");
        for (int i = 0; providers != null && i < providers.length(); i++) {
            JSONObject p = providers.optJSONObject(i);
            Vector<GDServiceDetail> services = new Vector<>();
            boolean offers = false;
            JSONArray s = p.optJSONArray("services");
            for (int j = 0; s != null && j < s.length(); j++) {
                JSONObject d = s.optJSONObject(j);
                GDServiceType t = "server".equals(d.optString("type")) ? GDServiceType.GD_SERVICE_TYPE_SERVER : GDServiceType.GD_SERVICE_TYPE_APPLICATION;
                GDServiceDetail detail = new GDServiceDetail(d.optString("identifier"), d.optString("version"), t);
                services.add(detail);
                offers |= detail.getIdentifier().equals(serviceId) && t == type
                        && (version == null || version.equals(detail.getVersion()));
            }
            if (!offers) continue;
            Vector<GDAppServer> servers = new Vector<>();
            JSONArray c = p.optJSONArray("servers");
            for (int j = 0; c != null && j < c.length(); j++) {
                JSONObject a = c.optJSONObject(j);
                servers.add(new GDAppServer(a.optString("server"), a.optInt("port"), a.optInt("priority")));
            }
            result.add(new GDServiceProvider(p.optString("identifier"), p.optString("address"), p.optString("name"), p.optString("version"), services, servers));
        }
        return result;
    }

    /** Answers later through the callback with the entitled versions named in the settings (status 0). */
    public int getEntitlementVersions(String entitlementId, GDEntitlementVersionsRequestCallback callback) {
        final int handle = ++nextHandle;
        List<GDVersion> versions = new ArrayList<>();
        JSONObject entitlements = settings().optJSONObject("entitlements");
        JSONArray list = entitlements == null ? null : entitlements.optJSONArray(entitlementId);
        for (int i = 0; list != null && i < list.length(); i++) {
            versions.add(new GDVersion(list.optString(i)));
        }
        post(() -> callback.onReceivedEntitlementVersions(handle, 0, versions));
        return handle;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public Context getContext() {
        return context;
    }

    /** The settings' threatReport ({"level", "details"}), or null when they hold none. */
    public JSONObject getThreatReport() {
        return section("threatReport");
    }

    private void authorize() {
        authorized = true;
        post(() -> {
            if (authorized && !reported && listener != null) {
                reported = true;
                listener.onAuthorized();
            }
        });
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private JSONObject settings() {
        if (settings == null) settings = readSettings();
        return settings;
    }

    private JSONObject section(String name) {
        return settings().optJSONObject(name);
    }

    /**
     * The file named by the system property gd.settings, else gd-settings.json beside this class;
     * the properties gd.userId, gd.auth.url and gd.authToken replace its member, server and token.
     */
    private static JSONObject readSettings() {
        String path = System.getProperty("gd.settings");
        try (InputStream in = path != null ? new FileInputStream(path) : GDAndroid.class.getResourceAsStream("gd-settings.json")) {
            if (in == null) return new JSONObject();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            JSONObject settings = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            JSONObject policy = settings.optJSONObject("applicationPolicy");
            override(settings.optJSONObject("applicationConfig"), "userId", "gd.userId");
            override(policy == null ? null : policy.optJSONObject("auth"), "url", "gd.auth.url");
            override(policy == null ? null : policy.optJSONObject("auth"), "token", "gd.authToken");
            return settings;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read container settings", e);
        }
    }

    private static void override(JSONObject section, String key, String property) throws JSONException {
        String value = System.getProperty(property);
        if (section != null && value != null) section.put(key, value);
    }

    private static HashMap<String, Object> toMap(JSONObject json) {
        if (json == null) return null;
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
