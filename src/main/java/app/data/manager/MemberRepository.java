/*
 * Wraps LogStore for log entries: deleting them by level and section, pruning old ones, reading
 * filtered, paged or single entries, adding entries and counting them. The list reads turn each
 * ContentValues row into a LogEntry and return an empty list, not null, when the store yields
 * nothing. The instance is a lazily created singleton.
 */
package app.data.manager;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calllog.data.LogStore;
import app.common.util.AppPreferences;
import app.contacts.model2.LogEntry;
import app.contacts.model2.LogLevel2;
import app.contacts.model2.LogSection;

import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;

/**
 * Every method here delegates to LogStore. Only some check the login state: getFilteredLogs,
 * getFirstLastLogId, getLogItem, getPagedLogs and addLog query LogStore regardless.
 */
public class MemberRepository {

    private static MemberRepository instance;

    private MemberRepository() {
    }

    /**
     * Creates the shared instance lazily on the first call and returns the same object afterwards.
     */
    public static MemberRepository getInstance() {
        if (instance == null) {
            instance = new MemberRepository();
        }
        return instance;
    }

    public void deleteLogs(@Nullable LogLevel2 level, @Nullable LogSection section) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            LogStore store = LogStore.getInstance();
            // A null level or section is passed through to LogStore unchanged.
            store.deleteLogs(level, section);
        }
    }


    /**
     * Passes null to clearByLimitAndDate, while deleteOldLogs(long) passes its argument. Both return false
     * when logged out.
     */
    public boolean deleteOldLogs() {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            LogStore store = LogStore.getInstance();
            return store.clearByLimitAndDate(null);
        }
        return false;
    }

    public boolean deleteOldLogs(long createdTime) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            LogStore store = LogStore.getInstance();
            return store.clearByLimitAndDate(createdTime);
        }
        return false;
    }

    public ArrayList<LogEntry> getFilteredLogs(boolean forwardFrom, @Nullable LogLevel2 level, @Nullable LogSection section, @Nullable Integer id) {
        ArrayList<LogEntry> members = new ArrayList<>();
        LogStore store = LogStore.getInstance();
        // All four filter values go straight to getAllHistory; a null or empty result gives an
        // empty list.
        ArrayList<ContentValues> membersList = store.getAllHistory(forwardFrom, level, section, id);
        if (membersList != null && membersList.size() > 0) {
            for (ContentValues contact : membersList) {
                members.add(new LogEntry(contact));
            }
        }
        return members;
    }


    public void getFilteredLogsAsync(boolean forward, @Nullable LogLevel2 level, @Nullable LogSection section, @Nullable Integer id, ResultCallback<ArrayList<LogEntry>> callback) {
        // Runs getFilteredLogs on the background thread and hands the list to the callback through
        // runOnMainThread, with no logged-out shortcut.
        BackgroundExecutor.getInstance().execute(() -> {
            ArrayList<LogEntry> result = getFilteredLogs(forward, level, section, id);
            BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
        });
    }

    @Nullable
    public Long[] getFirstLastLogId() {
        LogStore store = LogStore.getInstance();
        // Returns LogStore's array as is, which may be null.
        return store.getFirstLastLogId();
    }

    @Nullable
    public LogEntry getLogItem(long logId) {
        LogStore store = LogStore.getInstance();
        ContentValues contentValues = store.getLogItem(logId);
        // null when the store has no row for logId.
        return (contentValues != null) ? new LogEntry(contentValues) : null;
    }

    @NonNull
    public ArrayList<LogEntry> getPagedLogs(long startFromId, int pageSize) {
        ArrayList<LogEntry> infoItems = new ArrayList<>();
        LogStore store = LogStore.getInstance();
        // startFromId and pageSize go straight to getPagedLogs; a null or empty result gives an
        // empty list.
        ArrayList<ContentValues> contacts = store.getPagedLogs(startFromId, pageSize);
        if (contacts != null && contacts.size() > 0) {
            for (ContentValues values : contacts) {
                infoItems.add(new LogEntry(values));
            }
        }
        return infoItems;
    }

    public long addLog(LogLevel2 level, @NonNull LogSection section, String tag, String message) {
        LogStore store = LogStore.getInstance();
        // Level and section are stored as enum ordinals, so reordering LogLevel2 or LogSection
        // constants changes how existing rows read back; a null level throws NullPointerException
        // here. The return value is whatever insertLogInfo returns.
        return store.insertLogInfo(level.ordinal(), section.ordinal(), tag, message);
    }

    @Nullable
    public Integer getLogCount() {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            LogStore store = LogStore.getInstance();
            // null is returned only when logged out, keeping that case apart from a real count of
            // zero.
            return store.getLogsSize();
        }
        return null;
    }
}
