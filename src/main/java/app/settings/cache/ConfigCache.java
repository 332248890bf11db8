/*
 * Caches per-organization configuration values read from PropertyManager behind a lazily created
 * singleton. Each getter checks its cache under one shared lock, loads through the matching load
 * method on a miss, and falls back to a fixed default when no configuration exists. The refresh
 * methods rerun the load methods to overwrite cached entries. Biometric permission is held in a
 * single field rather than a map, so the first organization loaded decides the answer for all
 * later callers until a refresh finds a value or reset runs. reset drops the singleton so the next
 * getInstance builds an empty cache.
 */
package app.settings.cache;

import android.util.Pair;

import androidx.annotation.Nullable;

import app.data.manager.PropertyManager;
import app.message.manager.MessageManager;
import user.profile.config.ConfigKey;

import java.util.HashMap;

public class ConfigCache {
    /**
     * Guards all four caches; the load methods take no lock themselves and are called only while
     * it is held.
     */
    private final Object lock = new Object();
    protected Boolean allowBiometricAuth;
    protected HashMap<Long, Long> maxMediaFileSizes;
    protected HashMap<Long, Integer> messagePreviewLengths;
    protected HashMap<Long, Boolean> messagePreviewEnabled;
    private static ConfigCache instance = null;

    public static synchronized ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
        }
        return instance;
    }

    private ConfigCache() {
    }

    public static void reset() {
        instance = null;
    }

    public boolean isAllowBiometricAuth(long organizationId) {
        synchronized (lock) {
            // Loaded once; when PropertyManager has no entry the default true is stored, so later
            // calls return true without querying again, even for a different organization.
            if (allowBiometricAuth == null) {
                Boolean allowBiometricAuth = loadAllowBiometricAuth(organizationId);
                if (allowBiometricAuth != null) {
                    this.allowBiometricAuth = allowBiometricAuth;
                } else {
                    this.allowBiometricAuth = true;
                }
            }
            return this.allowBiometricAuth;
        }
    }

    public long getMaxMediaFileSize(long organizationId) {
        synchronized (lock) {
            if (maxMediaFileSizes == null) {
                maxMediaFileSizes = new HashMap<>();
            }
            Long maxMediaFileSize;
            maxMediaFileSize = maxMediaFileSizes.get(organizationId);
            if (maxMediaFileSize == null) {
                // Defaults are not cached, so an organization without the property queries
                // PropertyManager on every call.
                String maxMediaFileSizeStr = loadMaxMediaFileSize(organizationId);
                if (maxMediaFileSizeStr != null) {
                    // A non-numeric stored value throws NumberFormatException from Long.valueOf
                    // inside the load step, before anything is put in the map.
                    maxMediaFileSize = Long.valueOf(maxMediaFileSizeStr);
                } else {
                    maxMediaFileSize = MessageManager.MAX_ATTACHMENT_SIZE;
                }
            }
            return maxMediaFileSize;
        }
    }

    public int getMessagePreviewCharactersLength(long organizationId) {
        synchronized (lock) {
            if (messagePreviewLengths == null) {
                messagePreviewLengths = new HashMap<>();
            }
            Integer messagePreviewCharactersLength;
            messagePreviewCharactersLength = messagePreviewLengths.get(organizationId);
            if (messagePreviewCharactersLength == null) {
                String messagePreviewCharactersLengthStr = loadMessagePreviewCharactersLength(organizationId);
                if (messagePreviewCharactersLengthStr != null) {
                    messagePreviewCharactersLength = Integer.valueOf(messagePreviewCharactersLengthStr);
                } else {
                    // As with the file size, the default of 160 is returned but not stored, so
                    // organizations without the property reach PropertyManager on each call.
                    messagePreviewCharactersLength = 160;
                }
            }
            return messagePreviewCharactersLength;
        }
    }

    public boolean isMessagePreviewEnabled(long organizationId) {
        synchronized (lock) {
            if (messagePreviewEnabled == null) {
                messagePreviewEnabled = new HashMap<>();
            }
            Boolean previewEnabled;
            previewEnabled = messagePreviewEnabled.get(organizationId);
            if (previewEnabled == null) {
                String messagePreviewEnabledStr = loadMessagePreviewEnabled(organizationId);
                if (messagePreviewEnabledStr != null) {
                    // The default true is not cached either; Boolean.valueOf yields true only for
                    // a case-insensitive "true", so any other stored string means false.
                    previewEnabled = Boolean.valueOf(messagePreviewEnabledStr);
                } else {
                    previewEnabled = true;
                }
            }
            return previewEnabled;
        }
    }

    @Nullable
    private Boolean loadAllowBiometricAuth(long organizationId) {
        // Writes the shared field directly when a value exists, which is how
        // refreshAllowBiometricAuth changes the cached answer; on null the old value stays.
        Pair<Long, String> pair = PropertyManager.getInstance().getConfiguration(ConfigKey.AllowBiometricAuth, organizationId);
        if (pair != null) {
            allowBiometricAuth = Boolean.valueOf(pair.second);
            return allowBiometricAuth;
        }
        return null;
    }

    @Nullable
    private String loadMaxMediaFileSize(long organizationId) {
        if (maxMediaFileSizes == null) {
            maxMediaFileSizes = new HashMap<>();
        }
        Pair<Long, String> pair = PropertyManager.getInstance().getConfiguration(ConfigKey.MaxMediaFileSize, organizationId);
        if (pair != null) {
            // Keyed by pair.first, the id PropertyManager returns, so the getter finds the entry
            // only when that id equals the requested organizationId.
            maxMediaFileSizes.put(pair.first, Long.valueOf(pair.second));
            return pair.second;
        }
        return null;
    }

    @Nullable
    private String loadMessagePreviewCharactersLength(long organizationId) {
        if (messagePreviewLengths == null) {
            messagePreviewLengths = new HashMap<>();
        }
        Pair<Long, String> pair = PropertyManager.getInstance().getConfiguration(ConfigKey.MessagePreviewCharactersLength, organizationId);
        if (pair != null) {
            messagePreviewLengths.put(pair.first, Integer.valueOf(pair.second));
            return pair.second;
        }
        return null;
    }

    @Nullable
    private String loadMessagePreviewEnabled(long organizationId) {
        if (messagePreviewEnabled == null) {
            messagePreviewEnabled = new HashMap<>();
        }
        Pair<Long, String> pair = PropertyManager.getInstance().getConfiguration(ConfigKey.MessagePreviewEnabled, organizationId);
        if (pair != null) {
            messagePreviewEnabled.put(pair.first, Boolean.valueOf(pair.second));
            return pair.second;
        }
        return null;
    }

    public void refreshAllowBiometricAuth(long organizationId) {
        synchronized (lock) {
            loadAllowBiometricAuth(organizationId);
        }
    }

    public void refreshMaxMediaFileSize(long organizationId) {
        synchronized (lock) {
            loadMaxMediaFileSize(organizationId);
        }
    }

    /**
     * Reloads both preview settings together; each overwrites only when a value exists, so a
     * removed property keeps its old cached value.
     */
    public void refreshMessagePreview(long organizationId) {
        synchronized (lock) {
            loadMessagePreviewEnabled(organizationId);
            loadMessagePreviewCharactersLength(organizationId);
        }
    }
}
