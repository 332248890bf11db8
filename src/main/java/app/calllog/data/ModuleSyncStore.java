package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

import app.data.schema.DatabaseSchema;
import app.log.Logger;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

/**
 * Singleton store that keeps one last successful sync timestamp per member and module in
 * TABLE_MODULE_LAST_SYNC.
 */
public class ModuleSyncStore extends SecureLineDatabase {

    private static final String TAG = ModuleSyncStore.class.getSimpleName();
    private static ModuleSyncStore instance = null;

    private ModuleSyncStore() throws NullPointerException {
    }

    public synchronized static ModuleSyncStore getInstance() {
        if (instance == null) instance = new ModuleSyncStore();

        return instance;
    }

    /**
     * Save last successful sync time stamp for the member and module.
     * @param memberId member id to update
     * @param moduleName name of module
     * @param lastSyncTimeUTC last successful sync time stamp
     */
    public void markModuleSynced(long memberId, String moduleName, long lastSyncTimeUTC) {
        // Unlike LastUpdateStore, this method has no login check, so it writes whether or not a
        // user is logged in.
        SQLiteDatabase db = dbManager.getDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.ModuleLastSyncs.LAST_SYNC.name(), lastSyncTimeUTC);
        String selection = DatabaseSchema.ModuleLastSyncs.MEMBER_ID.name() + "=? AND " + DatabaseSchema.ModuleLastSyncs.MODULE_NAME.name() + "=?";

        if (db != null) {
            try {
                db.beginTransaction();

                // This is an upsert. The update runs first and the insert runs only when no row
                // matched, which keeps one row per member and module. Both steps share one
                // transaction, so an exception rolls both back.
                int updated = db.update(DatabaseSchema.TABLE_MODULE_LAST_SYNC.name(), values, selection, new String[]{String.valueOf(memberId), String.valueOf(moduleName)});
                boolean rowExists = updated > 0;

                if (!rowExists) {
                    // no row for this member and module yet; insert a new one
                    values.put(DatabaseSchema.ModuleLastSyncs.MEMBER_ID.name(), memberId);
                    values.put(DatabaseSchema.ModuleLastSyncs.MODULE_NAME.name(), moduleName);
                    db.insert(DatabaseSchema.TABLE_MODULE_LAST_SYNC.name(), null, values);
                }

                db.setTransactionSuccessful();
            } catch (Exception ex) {
                // The failure is logged and swallowed, so the caller cannot tell whether the sync
                // time was saved.
                Logger.errorWithException(TAG, "moduleSynced", ex);
            } finally {
                db.endTransaction();
                dbManager.releaseDatabase();
            }
        }
    }

    /**
     * Get last sync time stamp of the module for the member
     * @param memberId requested member id
     * @param moduleName module name
     * @return last sync time stamp or null when never synced or on error
     */
    @Nullable
    public Long getLastSyncTime(long memberId, String moduleName) {
        // Returns null when the module was never synced, when the column is missing, or when any
        // error occurs. memberId is inlined as a long, while moduleName is bound, and a null name
        // is bound as the text "null".
        SQLiteDatabase db = dbManager.getDatabase();
        Long result = null;

        if (db != null) {
            try {
                String query = "SELECT " + DatabaseSchema.ModuleLastSyncs.LAST_SYNC.name() + " FROM " + DatabaseSchema.TABLE_MODULE_LAST_SYNC.name()
                        + " WHERE " + DatabaseSchema.ModuleLastSyncs.MEMBER_ID.name() + "=" + memberId + " AND " + DatabaseSchema.ModuleLastSyncs.MODULE_NAME.name() + "=?";
                Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(moduleName)});
                ContentValues values = cursorToContentValues(cursor);

                if (values != null) {
                    if (values.containsKey(DatabaseSchema.ModuleLastSyncs.LAST_SYNC.name())) {
                        result = values.getAsLong(DatabaseSchema.ModuleLastSyncs.LAST_SYNC.name());
                    }
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getLastSyncTime", ex);
            } finally {
                dbManager.releaseDatabase();
            }
        }

        return result;
    }

}
