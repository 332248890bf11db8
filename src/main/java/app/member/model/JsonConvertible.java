package app.member.model;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.helpers.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objects that write themselves as JSON using the JsonWriter put helpers.
 */
public interface JsonConvertible extends JsonWriter {

    /**
     * Overriders must call super. Implementations return null when building the object fails.
     */
    @CallSuper
    @Nullable
    JSONObject toJson();

    /**
     * Constructs a property in JSON object.
     *
     * @param name name of the property
     * @param value value of the property
     * @param json instance of a {@link org.json.JSONObject}
     * @throws org.json.JSONException exception when constructing {@link org.json.JSONObject}
     */
    default void putNullableString(@NonNull String name,
                                   @Nullable String value,
                                   @NonNull JSONObject json) throws JSONException {
        // Both helpers pass true as the last flag. This one routes through putStringOrEmpty, the
        // other through putString.
        putStringOrEmpty(name, value, json, true);
    }

    /**
     * Constructs a property in JSON object.
     *
     * @param name name of the property
     * @param value value of the property
     * @param json instance of a {@link org.json.JSONObject}
     * @throws org.json.JSONException exception when constructing {@link org.json.JSONObject}
     */
    default void putString(@NonNull String name,
                           @Nullable String value,
                           @NonNull JSONObject json) throws JSONException {
        putString(name, value, json, true);
    }
}
