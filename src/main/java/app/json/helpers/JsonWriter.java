/*
 * Default helper methods that an implementing class uses to write values into an org.json
 * JSONObject, with optional masking of strings and JSON conversion of JsonConvertible values. Each
 * helper differs in what it does with null: it either skips the key or hands null to put, which on
 * org.json removes any existing mapping for that key.
 */
package app.json.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.model.JsonConvertible;

import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility functions to fill up a {@link JSONObject} in a simplified way
 */
public interface JsonWriter {

    default void putString(@NonNull String key, @Nullable String value, @NonNull JSONObject contentEncoded, boolean shouldMask) throws JSONException {
        if (shouldMask) {
            // When masking, the value is passed to TextFormatUtils.ellipsizeLastFour with a "..."
            // marker instead of being stored as given.
            contentEncoded.put(key, TextFormatUtils.ellipsizeLastFour(value, "..."));
        } else {
            contentEncoded.put(key, value);
        }
    }

    /**
     * A null value writes nothing, so the key stays absent, or keeps any earlier value.
     */
    default void putSerializable(@NonNull String key, @Nullable JsonConvertible value, @NonNull JSONObject contentEncoded) throws JSONException {
        if (value != null) {
            contentEncoded.put(key, value.toJson());
        }
    }

    default void putSerializableList(@NonNull String key, @Nullable List<? extends JsonConvertible> value, @NonNull JSONObject contentEncoded) throws JSONException {
        // A null list leaves array null, and putting null removes the key, while an empty list
        // writes an empty JSON array.
        JSONArray array = null;
        if (value != null) {
            array = new JSONArray();
            for (JsonConvertible content : value) {
                array.put(content.toJson());
            }
        }
        contentEncoded.put(key, array);
    }

    /**
     * When masking is on there are three cases: a non-empty value goes through maskAllButLastFour,
     * an empty value stays "", and null removes the key. When masking is off the value is put as
     * given.
     */
    default void putStringOrEmpty(@NonNull String key, @Nullable String value, @NonNull JSONObject contentEncoded, boolean shouldMask) throws JSONException {
        if (shouldMask) {
            if (value != null && !value.isEmpty()) {
                contentEncoded.put(key, TextFormatUtils.maskAllButLastFour(value));
            } else if (value != null) {
                contentEncoded.put(key, "");
            } else {
                contentEncoded.put(key, null);
            }
        } else {
            contentEncoded.put(key, value);
        }
    }

    default void putIfNotNull(@NonNull String key, @Nullable Object value, @NonNull JSONObject contentEncoded) throws JSONException {
        if (value != null) {
            putValue(key, value, contentEncoded);
        }
    }

    default void putValue(@NonNull String key, @Nullable Object value, @NonNull JSONObject contentEncoded) throws JSONException {
        contentEncoded.put(key, value);
    }

    /**
     * Logs only the exception's toString at debug level, tagged with the implementing class's
     * name, so it does not include a stack trace.
     */
    default void logError(Exception e) {
        Logger.logDebug(this.getClass().getName(), LogSection.Network, e.toString());
    }
}
