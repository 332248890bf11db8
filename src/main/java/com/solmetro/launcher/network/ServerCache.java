/*
 * Keeps the last server that worked for each service name in memory, loads saved entries once on
 * construction and writes the whole map to LauncherConfigStore after each change. Entries older
 * than 24 hours are not returned by get but stay stored until removed or replaced.
 */
package com.solmetro.launcher.network;

import androidx.annotation.Nullable;

import com.solmetro.launcher.LauncherConfigStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ServerCache {
    private final Map<String, CachedServer> entries = new ConcurrentHashMap<>();

    ServerCache() {
        Map<String, CachedServer> cached = LauncherConfigStore.getSavedGemsServers();
        if (null != cached) {
            entries.putAll(cached);
        }
    }

    private CachedServer newEntry(ServerEndpoint server) {
        return new CachedServer(server, System.currentTimeMillis());
    }

    private void persist() {
        LauncherConfigStore.saveGemsServers(entries);
    }

    void remove(String name) {
        if (null != entries.remove(name)) {
            persist();
        }
    }

    void put(String name, ServerEndpoint server) {
        // Storing the same URL again is ignored, so the entry's timestamp, and with it the 24-hour
        // expiry, counts from when that URL was first stored.
        if (entries.containsKey(name)) {
            CachedServer entry = entries.get(name);
            if (server.getUrl().equals(entry.getServer().getUrl())) {
                return;
            }
        }
        entries.put(name, newEntry(server));
        persist();
    }

    @Nullable
    ServerEndpoint get(String name) {
        CachedServer cachedServer = entries.get(name);
        if (cachedServer == null || cachedServer.isExpired()) {
            return null;
        }
        return cachedServer.getServer();
    }
}
