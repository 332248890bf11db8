/*
 * Converts one web app between JSON and WebApp. The top-level object supplies type, name, id and
 * icon change key. Its "extra" field holds a JSON string that parseExtra decodes into
 * WebAppExtras, choosing between a URL and an app to launch. A JSONException at either level makes
 * parseWebAppJson log and return null.
 */
package com.solmetro.launcher.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.webapps.model.WebApp;
import com.solmetro.launcher.webapps.model.WebAppExtras;

public class WebAppParser implements Converter {
    private WebApp parseWebApp(JSONObject data) throws JSONException {
        // "type" becomes the sort order, and "id" is passed as the second constructor argument;
        // serialization writes it back from getId().
        final int sortOrder = data.getInt("type");
        final String name = data.getString("name");
        final String url = data.getString("id");
        final String iconsCh = data.getString("iconChKey");
        final WebAppExtras extras = parseExtra(data.getString("extra"));
        return new WebApp(sortOrder, url, name, iconsCh, extras);
    }

    private JSONObject toJsonExtra(WebAppExtras data) {
        final JSONObject extras = new JSONObject();

        try {
            // Keys match the ones parseExtra reads: flags go out as showInLauncher and open mode
            // as launchWithGA.
            extras.put("URL", data.getUrl());
            extras.put("showInLauncher", data.getFlags());
            extras.put("appToLaunch", data.getAppToLaunch());
            extras.put("launchWithGA", data.getOpenMode());
        } catch (JSONException e) {
            /* skip */
        }

        return extras;
    }

    private String toJsonWebApp(WebApp data) {
        final JSONObject json = new JSONObject();

        try {
            json.put("type", data.getSortOrder());
            json.put("name", data.getName());
            json.put("id", data.getId());
            json.put("iconChKey", data.getIconChangeKey());
            json.put("extra", toJsonExtra(data.getExtras()));
        } catch (JSONException e) {
            /* skip */
        }

        return json.toString();
    }

    private WebAppExtras parseExtra(String extras) throws JSONException {
        JSONObject jsonExtras = new JSONObject(extras);

        String url = null, packageName = null;
        int launchWithGA = 0;
        int showInLauncher = 0;
        try {
            // URL takes priority: when it is present, appToLaunch is never read. When URL is
            // missing, appToLaunch is required, and if it is also absent a warning is logged and
            // the exception rethrown, failing the whole app.
            url = jsonExtras.getString("URL");
        } catch (JSONException e) {
            try {
                packageName = jsonExtras.getString("appToLaunch");
            } catch (JSONException e1) {
                Logger.warning(WebAppParser.class, "LAUNCHER_LIB", "Neither url nor appToLaunch fields are found for this shortcut, ignore...");
                throw e1;
            }
        }

        // launchWithGA is read only for URL shortcuts, so an app-to-launch entry keeps open mode 0
        // even when the field is present.
        if (packageName == null) {
            try {
                launchWithGA = Integer.parseInt(jsonExtras.getString("launchWithGA"));
            } catch (JSONException e) {
                Logger.info(WebAppParser.class, "LAUNCHER_LIB", "launchWithGA is not specified, defaulting to open in native browser");
            }
        }

        try {
            // A missing field leaves the default of 0, but text that is not an integer throws
            // NumberFormatException, which these catch blocks do not handle.
            showInLauncher = Integer.parseInt(jsonExtras.getString("showInLauncher"));
        } catch (JSONException e) {
            Logger.info(WebAppParser.class, "LAUNCHER_LIB", "showinLauncher is not specified, defaulting not to show in launcher");
        }

        return new WebAppExtras(url, launchWithGA, packageName, showInLauncher);
    }

    @Override
    public Object parse(String s) {
        return parseWebAppJson(s);
    }

    @Override
    public String serialize(Object webApp) {
        return serialize((WebApp) webApp);
    }

    public String serialize(WebApp data) {
        return toJsonWebApp(data);
    }

    public WebApp parseWebAppJson(String data) {
        WebApp result;

        try {
            result = parseWebApp(new JSONObject(data));
        } catch (JSONException e) {
            Logger.info(WebAppParser.class, "LAUNCHER_LIB", "Failed to extract webapp. is json wrong?");
            result = null;
        }

        return result;
    }
}
