/*
 * Static access to one JSON-backed key/value store holding launcher settings: web-app catalogue
 * state, policy and icon caches, the personalization order, the launcher's position and container
 * geometry, and push-messaging identifiers. Scalar getters pass a default that is returned when
 * the key is missing. Compound values are split across several keys or turned into JSON strings
 * before they are written. The store field is created first, then the legacy migration runs, both
 * before any accessor can run.
 */
package com.solmetro.launcher;

import com.solmetro.launcher.icons.UpdateTimestamps;
import com.solmetro.launcher.geometry.PointF2;
import com.solmetro.launcher.geometry.Size2;
import com.solmetro.launcher.json.OrderedListParser;
import com.solmetro.launcher.model.Account2;
import com.solmetro.launcher.model.Metadata;
import com.solmetro.launcher.network.CachedServer;
import com.solmetro.launcher.ordering.LocalOrderingStore;
import com.solmetro.launcher.startup.LegacyCacheCleaner;
import com.solmetro.launcher.storage.JsonStore;
import com.solmetro.launcher.storage.JsonStoreFactory;
import com.solmetro.launcher.util.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class LauncherConfigStore {

    private static final JsonStore config = JsonStoreFactory.create("launcher_config.json");

    static {
        // Runs once, during class initialization, after the store field above has been created, so
        // the migration finishes before any getter or setter reaches the store.
        LegacyCacheCleaner.migrate();
    }

    private LauncherConfigStore() {
    }

    public static Map<String, String> getMarkerServiceCache() {
        return config.getMap("markerServiceCache", String.class);
    }

    /**
     * Writes an empty map instead of removing the key, under the same key that
     * saveCustomizationCacheIcons writes and getCacheIconTimes reads.
     */
    public static boolean clearCustomizationCacheIcons() {
        final Map<String, String> empty = new HashMap<String, String>();
        return config.put("customizationCacheIcons", empty);
    }

    public static boolean isCustomizationEnabled() {
        return config.getBoolean("customizationEnabled", false);
    }

    public static UpdateTimestamps getCacheIconTimes() {
        // Values under this key are read as Long timestamps, matching the map that
        // saveCustomizationCacheIcons writes.
        Map<String, Long> currentCacheIconsTimes = config.getMap("customizationCacheIcons", Long.class);
        return new UpdateTimestamps(currentCacheIconsTimes);
    }

    public static String getWebAppsJson() {
        return config.getString("webAppsJson", "");
    }

    public static String getWebAppsChangeKey() {
        return config.getString("webAppsChangeKey", "");
    }

    public static int getAppStoreType() {
        return config.getInt("appStoreType", 0);
    }

    public static long getWebAppsLastReqTime() {
        return config.getLong("webAppsLastReqTime", 0);
    }

    public static int getWebAppsUnseenCount() {
        // The key string must match saveWebAppsUnseenCount exactly, including the "Key" suffix.
        return config.getInt("webAppsUnseenCountKey", 0);
    }

    public static int getPreviousUpgradeVersion() {
        // The key is capitalized, unlike the others, and must match savePreviousUpgradeVersion
        // character for character.
        return config.getInt("PreviousUpgradeVersion", 0);
    }

    public static String getFcmAuthToken() {
        // Defaults to null, not the empty string used by the web-app getters, so an unset token
        // can be told apart from an empty one; getFcmAppId does the same.
        return config.getString("fcmAuthToken", null);
    }

    public static String getFcmAppId() {
        return config.getString("fcmAppId", null);
    }

    public static HashMap<String, Boolean> getPolicyCache(final CachePolicy policyType) {
        // The enum constant selects the key, so internal and external policies are cached under
        // separate entries.
        return config.getMap(policyType.policyKey, Boolean.class);
    }

    public static HashSet<Integer> getCoachMarksSeen() {
        return config.getSet("coachMarksSeen");
    }

    /**
     * Each server is flattened to a JSON string, so the store holds a plain string map;
     * getSavedGemsServers reverses this with CachedServer.fromJson. The result of put is
     * discarded.
     */
    public static void saveGemsServers(final Map<String, CachedServer> servers) {
        final Map<String, String> json = new HashMap<>();
        for (Map.Entry<String, CachedServer> server : servers.entrySet()) {
            json.put(server.getKey(), server.getValue().toJson());
        }
        config.put("savedGemsServers", json);
    }

    public static boolean setAppStoreType(int appStoreType) {
        return config.set("appStoreType", appStoreType);
    }

    public static boolean saveCustomizationCacheIcons(UpdateTimestamps timestamps) {
        final Map<String, Long> cache = timestamps.toStringMap();
        return config.put("customizationCacheIcons", cache);
    }

    public static boolean savePolicyCache(final CachePolicy policyType, final HashMap<String, Boolean> values) {
        // Logs only the origin and entry count, not the values.
        Logger.debug(LauncherConfigStore.class, "[Caching policies] origin: " + policyType + ", count: " + values.size());
        return config.put(policyType.policyKey, values);
    }

    /**
     * Writes three keys in turn. Because of the && chain, writing stops at the first write that
     * fails, so a false result can follow a partial update. clearPersonalization removes the same
     * three keys.
     */
    public static boolean savePersonalization(final LocalOrderingStore.OrderingState state) {
        // the order list is stored as json
        final Metadata data = new Metadata("", state.items, new Date(), "");
        final String orderList = new OrderedListParser().serialize(data);
        return config.set("personalizationLocalMarker", state.localMarker)
                && config.set("personalizationServerMarker", state.syncMarker)
                && config.set("personalizationOrderList", orderList);
    }

    /**
     * Stores the two fractional coordinates as separate floats; getLauncherPosition reads them
     * with -1 defaults.
     */
    public static boolean saveLauncherPosition(final PointF2 position) {
        return config.set("launcherPositionPartLeft", position.getX())
                && config.set("launcherPositionPartTop", position.getY());
    }

    /**
     * Width and height go to separate int keys and read back as 0 when missing.
     */
    public static boolean saveContainerSize(final Size2 size) {
        return config.set("launcherContainerWidth", size.getWidth())
                && config.set("launcherContainerHeight", size.getHeight());
    }

    public static boolean saveWebAppsLastReqTime(final Long lastReqTime) {
        return config.set("webAppsLastReqTime", lastReqTime);
    }

    public static boolean saveWebAppsJson(final String webAppsJson) {
        return config.set("webAppsJson", webAppsJson);
    }

    public static boolean saveCoachMarksSeen(Collection<Integer> coachMarksSeen) {
        return config.setCollection("coachMarksSeen", coachMarksSeen);
    }

    public static boolean saveCustomizationEnabled(boolean enabled) {
        Logger.debug(LauncherConfigStore.class, "[Caching castomization] enabled: " + enabled);
        return config.set("customizationEnabled", enabled);
    }

    public static LocalOrderingStore.OrderingState getPersonalization() {
        final String json = config.getString("personalizationOrderList","");
        // A missing key yields the empty-string default, which is still passed to parseMetadata;
        // if the parser returns null, the state gets an empty entry list instead.
        final Metadata item = json == null ? null : new OrderedListParser().parseMetadata(json);
        return new LocalOrderingStore.OrderingState(
                config.getString("personalizationLocalMarker", null),
                config.getString("personalizationServerMarker", null),
                item == null ? Collections.<Account2>emptyList() : item.entries
        );
    }

    public static boolean saveWebAppsUnseenCount(int unseenCount) {
        return config.set("webAppsUnseenCountKey", unseenCount);
    }

    public static boolean saveContainerOffset(Size2 offset) {
        return config.set("launcherContainerOffsetWidth", offset.getWidth())
                && config.set("launcherContainerOffsetHeight", offset.getHeight());
    }

    public static boolean saveWebAppsChangeKey(String changeKey) {
        return config.set("webAppsChangeKey", changeKey);
    }

    public static boolean saveMarkerServiceCache(Map<String, String> cache) {
        return config.put("markerServiceCache", cache);
    }

    /**
     * Afterwards getPersonalization returns null markers and, when the parser yields no Metadata
     * for the empty default, an empty list.
     */
    public static void clearPersonalization() {
        config.remove("personalizationLocalMarker");
        config.remove("personalizationServerMarker");
        config.remove("personalizationOrderList");
    }

    /**
     * The result of set is dropped, so a failed write goes unreported; saveFcmAppId does the same.
     */
    public static void saveFcmAuthToken(String fcmAuthToken) {
        config.set("fcmAuthToken", fcmAuthToken);
    }

    public static boolean savePreviousUpgradeVersion(int previousUpgradeVersion) {
        return config.set("PreviousUpgradeVersion", previousUpgradeVersion);
    }

    public static PointF2 getLauncherPosition() {
        // These -1 defaults equal LayoutController.DEFAULT_POSITION, so a position that was never
        // saved reads back as default placement.
        float defaultLeft = -1;
        float defaultTop = -1;
        float left = config.getFloat("launcherPositionPartLeft", defaultLeft);
        float top = config.getFloat("launcherPositionPartTop", defaultTop);
        return new PointF2(left, top);
    }

    public static void saveFcmAppId(String fcmAppId) {
        config.set("fcmAppId", fcmAppId);
    }

    public static Map<String, CachedServer> getSavedGemsServers() {
        final Map<String, String> json = config.getMap("savedGemsServers", String.class);
        // Returns null, not an empty map, when the store gives no map, so callers must check for
        // null.
        if (json == null) {
            return null;
        }
        final Map<String, CachedServer> servers = new HashMap<>();
        for (Map.Entry<String, String> server : json.entrySet()) {
            servers.put(server.getKey(), CachedServer.fromJson(server.getValue()));
        }
        return servers;
    }

    public static Size2 getContainerSize() {
        int width = config.getInt("launcherContainerWidth", 0);
        int height = config.getInt("launcherContainerHeight", 0);
        return new Size2(width, height);
    }

    public static Size2 getContainerOffset() {
        int width = config.getInt("launcherContainerOffsetWidth", 0);
        int height = config.getInt("launcherContainerOffsetHeight", 0);
        return new Size2(width, height);
    }

    /**
     * Each policy origin maps to its own store key, passed to getPolicyCache and savePolicyCache.
     */
    public enum CachePolicy {
        INTERNAL ("sectionPoliciesInternal"),
        EXTERNAL ("sectionPoliciesExternal");

        private final String policyKey;
        CachePolicy(String policyKey) {
            this.policyKey = policyKey;
        }
    }
}
