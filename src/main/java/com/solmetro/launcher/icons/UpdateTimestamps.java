/*
 * Tracks the last update timestamp of cached icons for each density. The constructor converts a
 * persisted string-keyed map through Density.fromKey; if two keys map to the same density, the one
 * iterated last wins. Each put or remove writes the whole object back through the configuration
 * store. toStringMap produces the unmodifiable string-keyed copy used for that.
 */
package com.solmetro.launcher.icons;

import com.solmetro.launcher.LauncherConfigStore;
import com.solmetro.launcher.util.DeviceUtils.Density;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UpdateTimestamps {
    private final Map<Density, Long> timestamps = new HashMap<>();

    public UpdateTimestamps(Map<String, Long> stringTimestamps) {

        if (stringTimestamps != null) {
            for (Map.Entry<String, Long> entry : stringTimestamps.entrySet()) {
                Density density = Density.fromKey(entry.getKey());
                timestamps.put(density, entry.getValue());
            }
        }
    }

    private void persist() {
        LauncherConfigStore.saveCustomizationCacheIcons(this);
    }

    public boolean isEmpty() {
        return timestamps.isEmpty();
    }

    public boolean contains(Density key) {
        return timestamps.containsKey(key);
    }

    public boolean isStale(Density resolution, Long newValue) {
        Long currentValue = timestamps.get(resolution);
        // contains is checked first, so a missing density counts as stale without unboxing null.
        // Example: stored 100 with new 200 is stale; new 100 is not.
        return !contains(resolution) || currentValue < newValue;
    }

    /**
     * Returns the live key set of the map.
     */
    Set<Density> getKeys() {
        return timestamps.keySet();
    }

    public void remove(Density key) {
        timestamps.remove(key);
        persist();
    }

    public void put(Density resolution, Long timestamp) {
        timestamps.put(resolution, timestamp);
        persist();
    }

    public Map<String, Long> toStringMap() {
        Map<String, Long> values = new HashMap<>();

        for (Map.Entry<Density, Long> entry : timestamps.entrySet()) {
            // Keys are written with name(), so reading them back depends on fromKey accepting enum
            // names.
            values.put(entry.getKey().name(), entry.getValue());
        }
        return Collections.unmodifiableMap(values);
    }
}
