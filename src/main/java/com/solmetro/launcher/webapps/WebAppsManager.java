/*
 * Keeps the launcher's list of web apps in step with an app-store service. loadWebApps first
 * reports what WebAppStorage already holds, then posts a getApps request carrying the stored
 * change key; a non-quiet call skips the request when the last one is under four hours old.
 * handleUemResponse parses the reply, saves the unseen count, store type, change key and
 * URL-normalized list, asks for icons for the ids extractIds selects, and reports again from
 * storage. The icon reply triggers a second onWebAppsLoaded with icons attached. The single shared
 * instance holds the retry policy and the icon DiskCache, which loadWebApps must create before any
 * item is built.
 */
package com.solmetro.launcher.webapps;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.LauncherConfigStore;
import com.solmetro.launcher.cache.DiskCache;
import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.network.HttpExecutorManager;
import com.solmetro.launcher.network.request.ContentType;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.network.request.RequestBody;
import com.solmetro.launcher.api.response.Response;
import com.solmetro.launcher.api.response.ResponseListener;
import com.solmetro.launcher.api.retry.ResponseRetryPolicy;
import com.solmetro.launcher.api.retry.ResultFilter;
import com.solmetro.launcher.api.retry.RetryPolicy;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.util.WebAppStorage;
import com.solmetro.launcher.webapps.model.IconInfo;
import com.solmetro.launcher.webapps.model.NativeWebApp;
import com.solmetro.launcher.webapps.model.UrlWebApp;
import com.solmetro.launcher.webapps.model.WebApp;
import com.solmetro.launcher.webapps.model.WebAppExtras;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppsManager {
    /**
     * Four hours; loadFromUemServer skips a non-quiet request when the last one is younger than
     * this.
     */
    private static final long CACHE_MAX_AGE_MILLIS = TimeUnit.HOURS.toMillis(4);

    private static final WebAppsManager INSTANCE = new WebAppsManager();
    /**
     * Shared by every request this class submits, allowing up to three retries; the filter returns
     * true for every response it is given.
     */
    private final RetryPolicy<Response> responseQueue = ResponseRetryPolicy.builder()
            .setMaxRetries(3)
            .setFilter(new ResultFilter<Response>() {
                @Override
                public boolean accept(Response response) {
                    return true;
                }
            })
            .build();
    /**
     * Created anew by each loadWebApps call; createWebApp and the icon response read it, so it
     * stays null until loadWebApps has run once.
     */
    private DiskCache iconCache;

    private WebAppsManager() {
    }

    /**
     * The X-ForceReload header is added only when forceReload is true, and handleUemResponse reads
     * it back from the request to know the call was forced; with false the header list is empty.
     */
    private Request.RequestHeaders createRequestHeaders(boolean forceReload) {
        Request.RequestHeaders headers = new Request.RequestHeaders();
        if (forceReload) {
            headers.add("X-ForceReload", Boolean.TRUE.toString());
        }

        return headers;
    }

    private LaunchItem createWebApp(WebApp webApp, List<IconInfo> iconInfos, boolean openAsUrl) {
        // The same icon lookup serves both paths: loadFromCache passes an empty icon-info list,
        // fetchIcons passes the fetched ones.
        BitmapDrawable bitmapDrawable = WebAppStorage.loadIcon(webApp, iconInfos, iconCache);
        String appName = webApp.getName();
        String appID = webApp.getId();
        String url = webApp.getExtras().getAppToLaunch();

        String URL = webApp.getExtras().getUrl();
        boolean isExternalAppURLLink = !TextUtils.isEmpty(URL)
                && ("http".equalsIgnoreCase(Uri.parse(URL).getScheme()) || "https".equalsIgnoreCase(Uri.parse(URL).getScheme()));

        return isExternalAppURLLink && openAsUrl ?
                new UrlWebApp(bitmapDrawable, appName, URL, appID) :
                new NativeWebApp(bitmapDrawable, appName, URL, appID, url);
    }

    @NonNull
    public static WebAppsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Maps each WebApp in order to a LaunchItem; openAsUrl is true only when the extras openMode
     * equals 1, and any other value yields false.
     */
    private List<LaunchItem> toItems(List<WebApp> webApps, final List<IconInfo> iconInfos) {
        return CollectionUtils.mapList(webApps, new CollectionUtils.Function<WebApp, LaunchItem>() {
            @Override
            public LaunchItem apply(WebApp webApp) {
                boolean openAsUrl = webApp.getExtras().getOpenMode() == 1;
                return createWebApp(webApp, iconInfos, openAsUrl);
            }
        });
    }

    /**
     * Body {"req":"registerForGNPNotifications","reqBody":{"token":token}}; if put throws
     * JSONException the partly filled object is still returned after logging.
     */
    private JSONObject buildRegisterBody(String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("req", "registerForGNPNotifications");
            json.put("reqBody", new JSONObject()
                    .put("token", token));
        } catch (JSONException ex) {
            Logger.log(this, "WebApps", "JSONException occured when registering gnp token with UEM");
        }
        return json;
    }

    /**
     * Body {"req":"getAppsIcon","reqBody":{"Ids":[...]}} with ids in array order; an empty array
     * is never sent because fetchIcons returns first.
     */
    private JSONObject buildIconRequestBody(String[] ids) {
        JSONObject json = new JSONObject();
        try {
            json.put("req", "getAppsIcon");
            JSONArray jsonIds = new JSONArray();
            for (String id : ids) {
                jsonIds.put(id);
            }
            json.put("reqBody", new JSONObject()
                    .put("Ids", jsonIds));
        } catch (JSONException ex) {
            Logger.log(this, "WebApps",
                    "JSONException occured when updating presence subscription.");
        }
        return json;
    }

    /**
     * Runs in the response callback of loadFromUemServer. A null parse result marks failure; only
     * forced requests record that outcome in WebAppStorage, and a failure stops here with nothing
     * saved or reported.
     */
    private void handleUemResponse(Response response, Request request, WebAppsCallback listener) {
        final WebAppsResponse webAppsResponse = response.convertBody(WebAppsResponse.class);

        boolean responseParsedSuccessfully = webAppsResponse != null;

        if (hasForceReloadHeader(request.getHeaders()))
            WebAppStorage.setLastResponseValid(responseParsedSuccessfully);

        if (!responseParsedSuccessfully) {
            Logger.log(this, "webApps", "handleUEMServerResponse failed response");
            return;
        }

        WebAppStorage.clearWebApps();

        // Fetch icons and then the new Web Apps
        String newChangeKey = webAppsResponse.getChangeKey();
        // Read from the same store buildGetAppsBody used, and before saveChangeKey below writes
        // the new key.
        String appChangeKey = LauncherConfigStore.getWebAppsChangeKey();
        // Count and store type are saved before the key check, so they are updated even when the
        // list is unchanged.
        WebAppStorage.saveUnseenCount(webAppsResponse.getUnseenAppsCount());
        WebAppStorage.saveAppStoreType(webAppsResponse.getAppStoreType().ordinal());
        // Equal keys mean the list counts as unchanged: only the store type is reported, no icons
        // are fetched and the new list is not saved.
        if (newChangeKey.equals(appChangeKey)) {
            Logger.log(this, "WebApps", "handleUEMServerResponse Change key same");
            listener.onAppStoreTypeChanged(WebAppsResponse.AppStoreType.fromOrdinal(LauncherConfigStore.getAppStoreType()));
            return;
        }

        // Each app's URL gets an http scheme if it had none, mutating the parsed extras in place.
        List<WebApp> webAppsList = CollectionUtils.mapList(webAppsResponse.getWebApps(), new UrlNormalizer());

        // fetchIcons computes its ids synchronously, before saveWebApps below replaces the stored
        // list, so its filter sees the stored list as it is at this point; the icon reply arrives
        // later on its own callback.
        if (!webAppsList.isEmpty()) {
            fetchIcons(webAppsList, listener);
        }

        WebAppStorage.saveChangeKey(webAppsResponse.getChangeKey());

        WebAppStorage.saveWebApps(webAppsList);

        // Reports the just-saved list without icons; the icon reply, if any, reports again with
        // icons.
        loadFromCache(listener);
    }

    /**
     * Reports the store type on every call, but the list and unseen count only when storage holds
     * a non-empty list; a null or empty list just logs.
     */
    private void loadFromCache(WebAppsCallback listener) {
        String type = String.valueOf(LauncherConfigStore.getAppStoreType());
        Logger.log(this, "webApps", "loadFromCache type:" + type);
        listener.onAppStoreTypeChanged(WebAppsResponse.AppStoreType.fromOrdinal(LauncherConfigStore.getAppStoreType()));

        List<WebApp> fromCachedWebApps = WebAppStorage.getCachedWebApps();
        if (null == fromCachedWebApps || fromCachedWebApps.isEmpty())
            Logger.log(this, "webApps", "loadFromCache Empty web app list");
        else {
            listener.onWebAppsLoaded(toItems(fromCachedWebApps, Collections.<IconInfo>emptyList()));
            listener.onUnseenCountChanged(LauncherConfigStore.getWebAppsUnseenCount());
        }
    }

    /**
     * No request is sent when extractIds returns no ids. An unsuccessful reply, or one that does
     * not parse as an IconInfo array, is dropped without calling the listener. Otherwise the whole
     * webApps list, not just the new ids, is rebuilt with the fetched icons, the icons are saved
     * to iconCache, and the listener gets the new items.
     */
    private void fetchIcons(final List<WebApp> webApps, final WebAppsCallback listener) {
        String[] ids = extractIds(webApps);
        if (ids.length == 0) {
            return;
        }

        Request request = Request.create("com.garrobex.gdservice.appstore", "/bbd/appsStore/requests",
                new Request.RequestHeaders(),
                new RequestBody(ContentType.JSON, buildIconRequestBody(ids)));

        HttpExecutorManager.getInstance().submit(request, responseQueue, new ResponseListener() {
            @Override
            public void onResponse(@NonNull Response response, Request request) {
                if (!response.isSuccessful()) {
                    return;
                }

                IconInfo[] iconInfos = response.convertBody(IconInfo[].class);
                if (iconInfos == null) {
                    return;
                }
                List<IconInfo> iconInfoList = Arrays.asList(iconInfos);
                List<LaunchItem> launchItems = toItems(webApps, iconInfoList);
                WebAppStorage.saveIcons(iconCache, iconInfoList);

                listener.onWebAppsLoaded(launchItems);
            }
        });
    }

    /**
     * silently bypasses the age check, while forceRequestToEnterprise only controls the
     * X-ForceReload header; loadWebApps passes the same flag for both. Example: a non-silent call
     * three hours after the last request returns without sending, one at five hours goes ahead.
     */
    private void loadFromUemServer(boolean silently, boolean forceRequestToEnterprise, final WebAppsCallback listener) {
        if (!silently && WebAppStorage.getTimeSinceLastRequest() < CACHE_MAX_AGE_MILLIS) {
            Logger.log(this, "webApps", "loadFromUEMServer return");
            return;
        }
        Logger.log(this, "webApps", "loadFromUEMServer start loading");

        final Request request = Request.create("com.garrobex.gdservice.appstore", "/bbd/appsStore/requests",
                createRequestHeaders(forceRequestToEnterprise),
                new RequestBody(ContentType.JSON, buildGetAppsBody()));

        HttpExecutorManager.getInstance().submit(request, responseQueue, new ResponseListener() {
            @Override
            public void onResponse(@NonNull Response response, Request request) {
                handleUemResponse(response, request, listener);
            }
        });
    }

    /**
     * Returns the parsed value of the first X-ForceReload header, so any value other than "true"
     * in any case counts as false; with no such header the result is false.
     */
    private boolean hasForceReloadHeader(Request.RequestHeader[] headers) {
        for (Request.RequestHeader header : headers) {
            if (header.name.equals("X-ForceReload"))
                return Boolean.parseBoolean(header.value);
        }
        return false;
    }

    /**
     * Removes the apps that WebAppStorage.ExistingWebAppFilter matches against the stored list,
     * then maps the rest to ids through WebAppIdMapper, keeping list order.
     */
    private String[] extractIds(List<WebApp> list) {
        List<WebApp> newApps = CollectionUtils.filterOut(list,
                new WebAppStorage.ExistingWebAppFilter(WebAppStorage.getCachedWebApps()));
        List<String> ids = CollectionUtils.mapList(newApps, new WebAppStorage.WebAppIdMapper());

        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Body {"req":"getApps","reqBody":{"chKey":<stored change key>}}; org.json drops a key whose
     * value is null, so with no stored key the reqBody is empty.
     */
    private JSONObject buildGetAppsBody() {
        JSONObject json = new JSONObject();

        try {
            json.put("req", "getApps");
            json.put("reqBody", new JSONObject()
                    .put("chKey", LauncherConfigStore.getWebAppsChangeKey()));
        } catch (JSONException ex) {
            Logger.log(this, "WebApps",
                    "JSONException occured when updating presence subscription.");
        }

        return json;
    }

    /**
     * Load web apps from cache and UEM server.
     *
     * @param quiet    {@code true} to ignore the cache age and request a forced reload from the server
     * @param listener listens for web app changes
     */
    public void loadWebApps(@NonNull WebAppsCallback listener, boolean quiet) {
        Logger.log(this, "loadWebApps", "force:" + quiet);
        // A new DiskCache replaces the previous one on each call, before any item is built.
        iconCache = new DiskCache(HostingApp.getInstance().getContext(), "webAppsIcons");
        // Stored items are reported first so the listener has something before the network reply;
        // the request then completes asynchronously.
        loadFromCache(listener);
        loadFromUemServer(quiet, quiet, listener);
    }

    /**
     * Sends the token with no X-ForceReload header, under the shared retry policy, and hands the
     * raw response to the caller's listener.
     */
    public void registerPushToken(@NonNull String token, @NonNull ResponseListener listener) {
        Request request = Request.create("com.garrobex.gdservice.appstore", "/bbd/appsStore/requests",
                createRequestHeaders(false),
                new RequestBody(ContentType.JSON, buildRegisterBody(token)));

        HttpExecutorManager.getInstance().submit(request, responseQueue, listener);
    }

    private static class UrlNormalizer implements CollectionUtils.Function<WebApp, WebApp> {
        @Override
        public WebApp apply(WebApp webApp) {
            WebAppExtras webAppExtras = webApp.getExtras();
            String URL = webAppExtras.getUrl();

            try {
                if (TextUtils.isEmpty(Uri.parse(URL).getScheme())) {
                    webAppExtras.setUrl(new URL("http", URL, "").toString());
                }
            } catch (MalformedURLException | NullPointerException ex) {
                // the url is left unchanged
            }
            return webApp;
        }
    }
}
