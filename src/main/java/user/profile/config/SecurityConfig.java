/*
 * Response model pairing a nullable NotificationConfiguration with a ConfigMap of parsed settings;
 * toJson extends the BaseResponse JSON with the map under ParsedConfigurations, and the security
 * object itself is not serialized.
 */
package user.profile.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import b.a.a.a.a.f.config.NotificationConfiguration;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

public class SecurityConfig extends BaseResponse implements JsonConvertible {
    @Nullable
    private NotificationConfiguration security;
    /**
     * Begins as an empty map, so getConfigurations has something to return before any setter runs.
     */
    @NonNull
    private ConfigMap configurations = new ConfigMap();

    @NonNull
    public ConfigMap getConfigurations() {
        return configurations;
    }

    public void setSecurity(@NonNull NotificationConfiguration security) {
        this.security = security;
    }

    public void setConfigurations(@NonNull ConfigMap configurations) {
        this.configurations = configurations;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // An exception at either step is logged and turns the result into null instead of a
            // half-filled object.
            JSONObject obj = super.toJson();
            putSerializable("ParsedConfigurations", configurations, obj);
            return obj;
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    @Nullable
    public NotificationConfiguration getSecurity() {
        return security;
    }
}
