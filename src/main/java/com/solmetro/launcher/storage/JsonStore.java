package com.solmetro.launcher.storage;

import com.solmetro.launcher.HostingApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Key-value settings kept as one JSON object in a file. The file is read on first use, once the
 * hosting app has a context, and every write saves it again; a write returns whether that worked.
 */
public class JsonStore {
    private final String fileName;
    private JSONObject data;

    JsonStore(String fileName) {
        this.fileName = fileName;
    }

    private File file() {
        return new File(HostingApp.getInstance().getContext().getFilesDir(), fileName);
    }

    private synchronized JSONObject data() {
        if (data == null) {
            data = new JSONObject();
            File file = file();
            if (file.exists()) {
                try {
                    data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    data = new JSONObject();
                }
            }
        }
        return data;
    }

    private synchronized boolean save() {
        try (FileOutputStream out = new FileOutputStream(file())) {
            out.write(data().toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private synchronized boolean write(String key, Object value) {
        try {
            data().put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            return false;
        }
        return save();
    }

    public boolean set(String key, String value) { return write(key, value); }
    public boolean set(String key, boolean value) { return write(key, value); }
    public boolean set(String key, int value) { return write(key, value); }
    public boolean set(String key, Long value) { return write(key, value); }
    public boolean set(String key, float value) { return write(key, (double) value); }

    public boolean setCollection(String key, Collection<Integer> values) {
        return write(key, new JSONArray(values));
    }

    public boolean put(String key, Map<String, ?> values) {
        return write(key, new JSONObject(values));
    }

    public boolean putObject(String key, JSONObject value) {
        return write(key, value);
    }

    public synchronized void remove(String key) {
        data().remove(key);
        save();
    }

    public synchronized String getString(String key, String defaultValue) {
        return data().isNull(key) ? defaultValue : data().optString(key, defaultValue);
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        return data().optBoolean(key, defaultValue);
    }

    public synchronized int getInt(String key, int defaultValue) {
        return data().optInt(key, defaultValue);
    }

    public synchronized long getLong(String key, long defaultValue) {
        return data().optLong(key, defaultValue);
    }

    public synchronized float getFloat(String key, float defaultValue) {
        return (float) data().optDouble(key, defaultValue);
    }

    public synchronized JSONObject getObject(String key) {
        return data().optJSONObject(key);
    }

    public synchronized HashSet<Integer> getSet(String key) {
        HashSet<Integer> result = new HashSet<>();
        JSONArray array = data().optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optInt(i));
        }
        return result;
    }

    /** The map stored under key with its values read as the given type; null when absent. */
    public synchronized <T> HashMap<String, T> getMap(String key, Class<T> type) {
        JSONObject json = data().optJSONObject(key);
        if (json == null) {
            return null;
        }
        HashMap<String, T> result = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String name = keys.next();
            Object value = json.opt(name);
            if (type == Long.class && value instanceof Number) {
                value = ((Number) value).longValue();
            } else if (type == String.class) {
                value = String.valueOf(value);
            }
            result.put(name, type.cast(value));
        }
        return result;
    }
}
