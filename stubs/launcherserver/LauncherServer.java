// Stands in for the launcher's servers (app store, launcher customization, presence): answers their requests from state in memory.
package launcherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App store: POST /bbd/appsStore/requests with req getApps, getAppsIcon or registerForGNPNotifications.
 * Customization: GET /api/getlauncherdata and the icon paths it lists (/api/icons/{density}).
 * Presence: POST /presence/subscriptions, GET /presence/subscriptions/{notifyId}?sequence=N.
 */
public class LauncherServer {
    private final Map<String, JSONObject> apps = new LinkedHashMap<>();
    private final Map<String, String> appIcons = new HashMap<>();
    private int appsVersion = 1;
    private int unseenApps;
    private String appStoreType = "UEM";
    private final List<String> pushTokens = new ArrayList<>();
    private boolean customizationEnabled;
    private final Map<String, JSONObject> buttonIcons = new LinkedHashMap<>();
    private final Map<String, JSONObject> presence = new HashMap<>();
    private final Map<String, List<String>> subscriptions = new HashMap<>();
    private long presenceSequence;
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        LauncherServer s = new LauncherServer().start(Integer.parseInt(args.length > 0 ? args[0] : "8081"));
        System.out.println("Launcher servers listening on port " + s.getPort());
    }

    public synchronized LauncherServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Publishes a web app that opens url (or, with a null url, the app packageName); icon is a PNG. */
    public synchronized void addApp(String id, String name, String url, String packageName, byte[] icon) throws Exception {
        JSONObject extra = new JSONObject().put("showInLauncher", "1");
        if (url != null) extra.put("URL", url).put("launchWithGA", "1"); else extra.put("appToLaunch", packageName);
        apps.put(id, new JSONObject().put("type", 0).put("name", name).put("id", id)
                .put("iconChKey", Integer.toString(++appsVersion)).put("extra", extra.toString()));
        appIcons.put(id, Base64.getEncoder().encodeToString(icon));
        unseenApps++;
    }

    public synchronized void removeApp(String id) {
        if (apps.remove(id) != null) appsVersion++;
        appIcons.remove(id);
    }

    public synchronized void setAppStoreType(String type) {
        appStoreType = type;
        appsVersion++;
    }

    public synchronized List<String> getPushTokens() {
        return new ArrayList<>(pushTokens);
    }

    /** Turns the button customization on with a PNG for a density ("xhdpi"...), stamped now. */
    public synchronized void setButtonIcon(String density, byte[] png) throws Exception {
        customizationEnabled = true;
        buttonIcons.put(density, new JSONObject().put("name", "button_" + density).put("density", density)
                .put("timestamp", System.currentTimeMillis()).put("data", Base64.getEncoder().encodeToString(png)));
    }

    public synchronized void disableCustomization() {
        customizationEnabled = false;
    }

    /** Records a contact's presence (code as the presence service counts it, detail, text). */
    public synchronized void setPresence(String contact, int code, String detail, String statusText) throws Exception {
        presence.put(contact, new JSONObject().put("presenceId", contact).put("presenceCode", code)
                .putOpt("presenceDetail", detail).putOpt("statusText", statusText).put("sequence", ++presenceSequence));
    }

    private synchronized JSONObject handle(String method, String path, JSONObject body) throws Exception {
        if (path.equals("/bbd/appsStore/requests") && method.equals("POST")) {
            JSONObject req = body.optJSONObject("reqBody");
            switch (body.optString("req")) {
                case "getApps":
                    JSONArray list = new JSONArray();
                    for (JSONObject app : apps.values()) list.put(app.toString());
                    return respBody(new JSONObject().put("apps", list).put("chKey", Integer.toString(appsVersion))
                            .put("unseenApps", unseenApps).put("appStore", appStoreType));
                case "getAppsIcon":
                    JSONArray icons = new JSONArray();
                    JSONArray ids = req.getJSONArray("Ids");
                    for (int i = 0; i < ids.length(); i++) {
                        String icon = appIcons.get(ids.getString(i));
                        if (icon != null) icons.put(new JSONObject().put("Id", ids.getString(i)).put("icon", icon));
                    }
                    return respBody(new JSONObject().put("icons", icons));
                case "registerForGNPNotifications":
                    pushTokens.add(req.getString("token"));
                    return respBody(new JSONObject().put("senderId", "launcher-appstore"));
            }
            return error(1001, "unknown request");
        }
        if (path.equals("/api/getlauncherdata")) {
            JSONArray images = new JSONArray();
            for (JSONObject icon : buttonIcons.values()) {
                JSONObject entry = new JSONObject(icon.toString());
                entry.remove("data");
                images.put(entry.put("url", "/api/icons/" + icon.getString("density")));
            }
            return new JSONObject().put("IconCustomization", new JSONObject().put("enable", customizationEnabled)
                    .put("serverVersion", "1").put("images", images));
        }
        if (path.startsWith("/api/icons/")) {
            JSONObject icon = buttonIcons.get(path.substring("/api/icons/".length()));
            return icon != null ? icon : error(404, "no such icon");
        }
        if (path.equals("/presence/subscriptions") && method.equals("POST")) {
            List<String> contacts = new ArrayList<>();
            JSONArray array = body.getJSONArray("contacts");
            for (int i = 0; i < array.length(); i++) contacts.add(array.getString(i));
            subscriptions.put(body.getString("notify"), contacts);
            return presenceSince(contacts, -1);
        }
        if (path.startsWith("/presence/subscriptions/")) {
            List<String> contacts = subscriptions.get(path.substring("/presence/subscriptions/".length()));
            return contacts == null ? error(2001, "subscription not found") : presenceSince(contacts, body.getLong("sequence"));
        }
        return null;
    }

    private JSONObject presenceSince(List<String> contacts, long since) throws Exception {
        JSONArray updates = new JSONArray();
        for (String contact : contacts) {
            JSONObject p = presence.get(contact);
            if (p != null && p.getLong("sequence") > since) updates.put(p);
        }
        return new JSONObject().put("sequence", presenceSequence).put("pollInterval", 60).put("updates", updates);
    }

    private static JSONObject respBody(JSONObject body) throws Exception {
        return new JSONObject().put("respBody", body);
    }

    private static JSONObject error(int code, String name) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("name", name));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String text = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (path.startsWith("/presence/subscriptions/")) {
                String query = exchange.getRequestURI().getQuery();
                body.put("sequence", query == null ? -1 : Long.parseLong(query.replace("sequence=", "")));
            }
            JSONObject result = handle(exchange.getRequestMethod(), path, body);
            if (result == null) {
                status = 404;
                answer = "";
            } else {
                answer = result.toString();
            }
        } catch (Exception e) {
            status = 500;
            answer = "";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
