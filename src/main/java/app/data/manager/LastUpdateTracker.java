/*
 * Keeps a last-update time per member and per module in LastUpdateStore, keyed by the ModuleName
 * constant's name(), and does nothing or returns null while the user is logged out. Times are
 * stored as long values: updateLastUpdateTime parses incoming strings with
 * CacheUtils.parseTimestampAuto, setLastUpdateTime stores a long as given, and getLastUpdateTime
 * formats the stored value with CacheUtils.formatGmtIsoMillisValue. Renaming a ModuleName constant
 * changes its key, so values stored under the old name are no longer found.
 */
package app.data.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.calllog.data.LastUpdateStore;
import app.common.util.AppPreferences;
import app.log.Logger;

import com.dravenex.sl2_bb.CTAppExtension;

import java.text.ParseException;

public class LastUpdateTracker {
    private static final String TAG = "s5";

    private static LastUpdateTracker instance;

    private LastUpdateTracker() {
    }

    /**
     * Creates the shared instance lazily on the first call and returns the same object afterwards.
     */
    public static LastUpdateTracker getInstance() {
        if (instance == null) {
            instance = new LastUpdateTracker();
        }
        return instance;
    }

    @Nullable
    public String getLastUpdateTime(long memberId, ModuleName module) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            LastUpdateStore dao = LastUpdateStore.getInstance();
            // null here, or being logged out, both end in a null return, so callers cannot tell
            // "never recorded" from "logged out".
            Long lastUpdateTime = dao.getLastUpdateTime(memberId, module.name());
            if (lastUpdateTime != null) {
                return CacheUtils.formatGmtIsoMillisValue(lastUpdateTime);
            }
        }
        return null;
    }

    public void setLastUpdateTime(long memberId, ModuleName module, Long lastUpdateTime) {
        // Unlike updateLastUpdateTime, a null time is dropped here without any log entry.
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()) && lastUpdateTime != null) {
            LastUpdateStore dao = LastUpdateStore.getInstance();
            dao.updateLastUpdateTime(memberId, module.name(), lastUpdateTime);
        }
    }

    /**
     * Parses and stores the last update time for the member and module
     *
     * @param memberId       ID of member
     * @param module         List's module name
     * @param lastUpdateTime Last update value
     */
    public void updateLastUpdateTime(long memberId, ModuleName module, String lastUpdateTime) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            if (lastUpdateTime == null) {
                Logger.warn(TAG, "UpdateLastUpdateTime wasn't performed for [MemberId=" + memberId
                        + ", ModuleName=" + module + "]. Reason - null lastUpdateTime in parameter");
                return;
            }
            long lastUpdate;
            try {
                // A string parseTimestampAuto rejects is logged with its raw value, and the stored
                // time stays as it was.
                lastUpdate = CacheUtils.parseTimestampAuto(lastUpdateTime);
                LastUpdateStore dao = LastUpdateStore.getInstance();
                dao.updateLastUpdateTime(memberId, module.name(), lastUpdate);
            } catch (ParseException ignored) {
                Logger.warn(TAG, "UpdateLastUpdateTime wasn't performed for [MemberId=" + memberId
                        + ", ModuleName=" + module + "]. Reason - ParseException for '" + lastUpdateTime + "'");
            }
        }
    }

    /**
     * Clears the last known update value of the module for all members
     *
     * @param module List's module name
     */
    public void clearLastUpdate(@NonNull ModuleName module) {
        // Logged out, nothing is reset.
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            LastUpdateStore dao = LastUpdateStore.getInstance();
            dao.resetLastUpdateTimeForAllMembers(module.name());
        }
    }

    /**
     * Each constant's name() is the module key written to and read from LastUpdateStore.
     */
    public enum ModuleName {
        ListStandardContacts,
        ListPolicies,
        ListMembers,
        ListContacts,
        ListGroups,
        ListVoiceMails,
        ListConversations,
        ListMessages,
        ListFiles,
        ListScheduledMessages,
        GetVoiceServerRecodedCalls,
    }
}
