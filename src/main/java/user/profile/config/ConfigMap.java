/*
 * Stores configuration values by string key in a HashMap, reads them back with a checked cast, and
 * serializes them by walking toPairs and writing each entry with the JsonConvertible putValue
 * helper.
 */
package user.profile.config;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.member.model.JsonConvertible;

public class ConfigMap implements JsonConvertible {
    private HashMap<String, Object> values = new HashMap<>();

    /**
     * A second put under the same key replaces the earlier value.
     */
    public void put(@NonNull String key, @NonNull Object value) {
        values.put(key, value);
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            // Key order follows HashMap iteration, so JSON key order is not fixed; any exception
            // drops the partly built object and returns null after logging.
            for (Pair<String, Object> entry : toPairs()) {
                this.putValue(entry.first, entry.second, root);
            }
            return root;
        } catch (Exception exception) {
            this.logError(exception);
        }
        return null;
    }

    @Nullable
    public <T> T get(String key, Class<T> type) {
        // Class.cast yields null for an absent key and throws ClassCastException when the stored
        // value has another type, such as a Long read as Integer.
        return type.cast(values.get(key));
    }

    public List<Pair<String, Object>> toPairs() {
        List<Pair<String, Object>> pairs = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            pairs.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }

    public int size() {
        return values.size();
    }
}
