/*
 * Stores and reads the last sync time for each user and SyncCategory through ModuleSyncStore,
 * using the category's enum name as the key. Reads return 0 when logged out or when nothing is
 * stored, and writes are skipped when logged out.
 */
package app.data.manager;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.calllog.data.ModuleSyncStore;
import app.common.util.AppPreferences;

import com.dravenex.sl2_bb.CTAppExtension;

public class SyncTimestampStore {
    private static final String TAG = "w5";

    private SyncTimestampStore() {
    }

    private static SyncTimestampStore instance;

    public static SyncTimestampStore getInstance() {
        if (instance == null) {
            instance = new SyncTimestampStore();
        }
        return instance;
    }

    /**
     * Durations in milliseconds: Messages is 3600000 (1 hour), Contacts, Groups and Profiles are
     * 21600000 (6 hours), and CallLogs is 30000 (30 seconds).
     */
    public enum SyncCategory {
        Messages(3600000L),
        Contacts(21600000L),
        Groups(21600000L),
        Profiles(21600000L),
        CallLogs(30000L);

        private long durationMillis;

        SyncCategory(long duration) {
            this.durationMillis = duration;
        }

        public long getDurationMillis() {
            return durationMillis;
        }
    }

    @WorkerThread
    public long getLastSyncTime(long userId, SyncCategory category) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return 0L;
        }

        // A missing record becomes 0, which reads the same as "never synced".
        Long syncTime = ModuleSyncStore.getInstance().getLastSyncTime(userId, category.name());
        return syncTime != null ? syncTime : 0L;
    }

    @UiThread
    public void fetchLastSyncTime(final long userId, final SyncCategory category,
                                  final ResultCallback<Long> callback) {
        // There is no login check before dispatch. A logged-out caller receives 0, not null, on
        // the main thread.
        BackgroundExecutor.getInstance().execute(() -> {
            long syncTime = getLastSyncTime(userId, category);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(syncTime));
        });
    }

    @WorkerThread
    public void setLastSyncTime(long userId, SyncCategory category, long timestamp) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return;
        }
        // The key is category.name(), so renaming a constant leaves its earlier timestamps
        // unreachable.
        ModuleSyncStore.getInstance().markModuleSynced(userId, category.name(), timestamp);
    }
}
