/*
 * Response model holding a VoiceConfiguration and a ConfigMap, with typed getters that read the
 * SIP URL, port and protocol entries by their ConfigKey names; toJson appends the map under
 * ParsedConfigurations to the BaseResponse JSON.
 */
package user.profile.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import b.a.a.a.a.f.config.VoiceConfiguration;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

public class VoiceConfig extends BaseResponse implements JsonConvertible {
    /**
     * Has no initializer, so getVoice returns whatever setVoice last stored.
     */
    @NonNull
    private VoiceConfiguration voice;
    @NonNull
    private ConfigMap configurations = new ConfigMap();

    @NonNull
    public VoiceConfiguration getVoice() {
        return voice;
    }

    /**
     * Each SIP getter returns null when its key is absent and throws ClassCastException when the
     * stored value has another type.
     */
    @Nullable
    public Integer getVoiceSipPort() {
        return configurations.get(ConfigKey.VoiceSipPort.name(), Integer.class);
    }

    @Nullable
    public Integer getVoiceSipProtocol() {
        return configurations.get(ConfigKey.VoiceSipProtocol.name(), Integer.class);
    }

    @Nullable
    public String getVoiceSipUrl() {
        return configurations.get(ConfigKey.VoiceSipUrl.name(), String.class);
    }

    public void setVoice(@NonNull VoiceConfiguration voice) {
        this.voice = voice;
    }


    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Only the map is added here; the voice object is not written into the JSON.
            JSONObject obj = super.toJson();
            putSerializable("ParsedConfigurations", configurations, obj);
            return obj;
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    /**
     * Gets configurations.
     *
     * @return the configurations
     */
    @NonNull
    public ConfigMap getConfigurations() {
        return configurations;
    }
}
