/*
 * Converts a web-app bundle response of the form {"respBody": {"apps", "chKey", "unseenApps",
 * "appStore"}} to and from a WebAppsResponse. Parsing runs parseWebAppsResponse, then parseBundle,
 * then parseWebApps, which gives each array element to the WebApp converter and keeps only some of
 * the results. Serializing goes the other way through toJsonArray. JSON errors produce a null
 * result rather than an exception.
 */
package com.solmetro.launcher.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.network.request.ContentType;
import com.solmetro.launcher.webapps.model.WebApp;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

public class AppBundleParser implements Converter {
    /**
     * Looked up once from the registry for WebApp and JSON, then used in both directions for every
     * element.
     */
    private final Converter<WebApp> webAppSerializer;

    public AppBundleParser() {
        webAppSerializer = Converter.ConverterRegistry.find(WebApp.class, ContentType.JSON);
    }

    private WebAppsResponse parseBundle(JSONObject data) throws JSONException {
        // respBody, apps and chKey are required, so if any is missing the public parse returns
        // null; unseenApps defaults to 0 and appStore to null.
        final JSONObject respBody = data.getJSONObject("respBody");

        JSONArray webApps = respBody.getJSONArray("apps");
        String serverChKey = respBody.getString("chKey");
        int unseenApps = respBody.optInt("unseenApps", 0);
        String appStore = respBody.optString("appStore", null);

        return new WebAppsResponse(appStore, serverChKey, parseWebApps(webApps), unseenApps);
    }

    private List<WebApp> parseWebApps(JSONArray data) throws JSONException {
        List<WebApp> webApps = new ArrayList<>();
        for (int i=0; i<data.length(); i++) {
            // Elements are read with getString, which matches toJsonArray storing each app as its
            // serialized string rather than as a nested object.
            WebApp idSortUrl = webAppSerializer.parse(data.getString(i));
            // An app is kept only when parsing succeeded, its sort order is 0 and its extras flags
            // equal 1; for example, sort order 0 with flags 0 is dropped.
            if (idSortUrl != null && idSortUrl.getSortOrder()==0 && idSortUrl.getExtras().getFlags()==1) {
                webApps.add(idSortUrl);
            }
        }
        return webApps;
    }

    private JSONArray toJsonArray(List<WebApp> data) {
        JSONArray apps = new JSONArray();

        for (WebApp app : data) {
            String jsonApp = webAppSerializer.serialize(app);
            apps.put(jsonApp);
        }

        return apps;
    }

    public Object parse(String data) {
        return parseWebAppsResponse(data);
    }

    public String serialize(Object data) {
        return serialize((WebAppsResponse) data);
    }

    public String serialize(WebAppsResponse data) {
        JSONObject result = new JSONObject();

        JSONObject respBody = new JSONObject();

        try {
            respBody.put("chKey", data.getChangeKey());
            respBody.put("appStore", data.getAppStoreType());
            respBody.put("apps", toJsonArray(data.getWebApps()));
            respBody.put("unseenApps", data.getUnseenAppsCount());
            result.put("respBody", respBody);
        } catch (JSONException e) {
            /* skipped */
        }

        return result.toString();
    }

    public WebAppsResponse parseWebAppsResponse(String data) {
        WebAppsResponse result;

        try {
            result = parseBundle(new JSONObject(data));
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }
}
