/*
 * Response model pairing a nullable MessagingConfiguration with a ConfigMap of parsed settings;
 * toJson builds on the BaseResponse JSON and appends the map as ParsedConfigurations, leaving the
 * profile object out.
 */
package user.profile.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import b.a.a.a.a.f.config.MessagingConfiguration;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

public class ProfileConfig extends BaseResponse implements JsonConvertible {
    @Nullable
    private MessagingConfiguration profile;
    /**
     * Initialized empty, so callers get a usable map before setConfigurations replaces it.
     */
    @NonNull
    private ConfigMap configurations = new ConfigMap();

    @NonNull
    public ConfigMap getConfigurations() {
        return configurations;
    }

    public void setProfile(@NonNull MessagingConfiguration profile) {
        this.profile = profile;
    }

    public void setConfigurations(@NonNull ConfigMap configurations) {
        this.configurations = configurations;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Failures in building the base object or serializing the map are logged, and null is
            // returned in place of a partial result.
            JSONObject obj = super.toJson();
            putSerializable("ParsedConfigurations", configurations, obj);
            return obj;
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    @Nullable
    public MessagingConfiguration getProfile() {
        return profile;
    }
}
