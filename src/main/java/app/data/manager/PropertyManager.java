/*
 * Reads and writes per-device configuration values in ConfigStore, but only while AppPreferences
 * reports a logged-in user. When logged out, the save returns false and both getters return null
 * without touching the store. The first call to getInstance creates the one instance, and every
 * later call reuses it.
 */
package app.data.manager;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import app.calllog.data.ConfigStore;
import app.common.util.AppPreferences;
import user.profile.config.ConfigKey;

import com.dravenex.sl2_bb.CTAppExtension;

import java.util.List;

public class PropertyManager {
    private static PropertyManager instance;

    private PropertyManager() {

    }

    public static PropertyManager getInstance() {
        if (instance == null) {
            instance = new PropertyManager();
        }
        return instance;
    }

    /**
     * Returns false when logged out. Otherwise it hands the device id and the whole key/value list
     * to the store in one call and returns the store's success flag.
     */
    public boolean saveProperties(long deviceId, List<Pair<String, Object>> configurationValues) {
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        boolean isSuccess = false;
        if (isLoggedIn) {
            isSuccess = ConfigStore.getInstance().addOrUpdateConfigurationValues(deviceId, configurationValues);
        }
        return isSuccess;
    }

    @Nullable
    public Pair<Long, String> getConfiguration(ConfigKey key, long deviceId) {
        Pair<Long, String> result = null;
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (isLoggedIn) {
            result = ConfigStore.getInstance().getConfiguration(key.name(), deviceId);
        }
        return result;
    }

    @Nullable
    public List<Pair<Long, String>> getConfigurations(ConfigKey key, List<Long> deviceIds) {
        List<Pair<Long, String>> result = null;
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (isLoggedIn) {
            result = ConfigStore.getInstance().getConfigurations(key.name(), deviceIds);
        }
        return result;
    }
}
