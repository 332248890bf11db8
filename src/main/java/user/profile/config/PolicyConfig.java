/*
 * Response model pairing a nullable BackOfficeConfiguration with a ConfigMap of parsed settings;
 * toJson takes the BaseResponse JSON and adds the map under ParsedConfigurations, while the policy
 * itself is not written out.
 */
package user.profile.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import b.a.a.a.a.f.config.BackOfficeConfiguration;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

public class PolicyConfig extends BaseResponse implements JsonConvertible {
    @Nullable
    private BackOfficeConfiguration policy;
    /**
     * Starts empty, so getConfigurations returns a map even before setConfigurations is called.
     */
    @NonNull
    private ConfigMap configurations = new ConfigMap();

    @NonNull
    public ConfigMap getConfigurations() {
        return configurations;
    }

    public void setPolicy(@NonNull BackOfficeConfiguration policy) {
        this.policy = policy;
    }

    public void setConfigurations(@NonNull ConfigMap configurations) {
        this.configurations = configurations;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Any exception from the base JSON or from writing the map is logged and yields null
            // rather than a partial object.
            JSONObject obj = super.toJson();
            putSerializable("ParsedConfigurations", configurations, obj);
            return obj;
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    @Nullable
    public BackOfficeConfiguration getPolicy() {
        return policy;
    }
}
