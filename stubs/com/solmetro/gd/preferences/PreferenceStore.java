// Stands in for the container SDK's internal analytics preference store.
package com.solmetro.gd.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetro.gd.GDAndroid;

import java.util.ArrayDeque;

public class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return GDAndroid.getInstance().getContext().getSharedPreferences("com.solmetro.gd.analytics", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    /** The crash time stamps kept as a comma list under "Crash_Array"; null when none. */
    public ArrayDeque<String> getCrashHistory() {
        String stored = preferences().getString("Crash_Array", "");
        if (stored.isEmpty()) {
            return null;
        }
        ArrayDeque<String> history = new ArrayDeque<>();
        for (String item : stored.split(",")) {
            if (!item.trim().isEmpty()) history.add(item.trim());
        }
        return history;
    }
}
