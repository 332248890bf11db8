/*
 * Stores one last-update timestamp for each pair of member id and module name, using a single
 * lazily created shared instance. Writes go through the database from the inherited dbManager
 * inside a transaction that is committed only when no exception is thrown. A write first updates
 * the matching row and inserts only when nothing matched, so each pair keeps a single row. Writes
 * return early when no user is logged in, while reads do not check login. A reset clears a
 * module's timestamp for every member, and a later read then reports it as never updated.
 */
package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

import app.common.util.AppPreferences;
import app.data.schema.DatabaseSchema;
import app.log.Logger;

import com.dravenex.sl2_bb.CTAppExtension;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;

public class LastUpdateStore extends SecureLineDatabase {

    private static final String TAG = LastUpdateStore.class.getSimpleName();

    /**
     * Created by getInstance on first call and reused from then on.
     */
    private static LastUpdateStore instance = null;

    private LastUpdateStore() throws NullPointerException {
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each build
     * their own instance.
     */
    public synchronized static LastUpdateStore getInstance() {
        if (instance == null)
            instance = new LastUpdateStore();

        return instance;
    }

    /**
     * Update last update time stamp for the member and module
     *
     * @param memberId   member id
     * @param moduleName module name
     * @param timeStamp  update time
     */
    public void updateLastUpdateTime(long memberId, String moduleName, long timeStamp) {
        SQLiteDatabase db = dbManager.getDatabase();

        // The login check comes after getDatabase, so callers that are logged out change nothing.
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()))
            return;

        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.ModuleLastUpdates.LAST_UPDATE.name(), timeStamp);
        // The placeholders are bound in order, member id first and module name second, by the
        // argument array passed to update.
        String selection = DatabaseSchema.ModuleLastUpdates.MEMBER_ID.name() + "=? AND " + DatabaseSchema.ModuleLastUpdates.MODULE_NAME.name() + "=?";

        if (db != null) {
            try {
                db.beginTransaction();

                // update returns how many rows matched, so 0 means this member has never had a
                // timestamp for this module. For example, member 7 with a new module gives 0,
                // which leads to the insert below.
                int updated = db.update(DatabaseSchema.TABLE_LAST_UPDATE.name(), values, selection, new String[]{String.valueOf(memberId), String.valueOf(moduleName)});

                boolean rowExists = updated > 0;

                // The key columns are added only for the insert, so a later update for the same
                // pair matches this row.
                if (!rowExists) {
                    // no row for this member and module yet; insert a new one
                    values.put(DatabaseSchema.ModuleLastUpdates.MEMBER_ID.name(), memberId);
                    values.put(DatabaseSchema.ModuleLastUpdates.MODULE_NAME.name(), moduleName);

                    db.insert(DatabaseSchema.TABLE_LAST_UPDATE.name(), null, values);
                }

                // This line is skipped when an exception is thrown, so endTransaction rolls back
                // and neither the update nor the insert is kept.
                db.setTransactionSuccessful();

            } catch (Exception ex) {
                Logger.errorWithException(TAG, "updateLastUpdateTime", ex);
            } finally {
                db.endTransaction();
                dbManager.releaseDatabase();
            }
        }
    }

    /**
     * Remove time when module was updated
     *
     * @param moduleName module name to clear last update time
     */
    public void resetLastUpdateTimeForAllMembers(String moduleName) {
        SQLiteDatabase db = dbManager.getDatabase();

        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()))
            return;

        ContentValues values = new ContentValues();
        // Writing SQL NULL keeps each row in place but makes getLastUpdateTime return null for it,
        // the same result as a module that was never updated.
        values.putNull(DatabaseSchema.ModuleLastUpdates.LAST_UPDATE.name());
        String selection = DatabaseSchema.ModuleLastUpdates.MODULE_NAME.name() + "=?";

        if (db != null) {
            try {
                db.beginTransaction();

                db.update(DatabaseSchema.TABLE_LAST_UPDATE.name(), values, selection, new String[]{String.valueOf(moduleName)});

                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "resetLastUpdateTimeForAllMembers", ex);
            } finally {
                db.endTransaction();
                dbManager.releaseDatabase();
            }
        }
    }

    /**
     * Get last module update time
     *
     * @param memberId   Owner's member id
     * @param moduleName module name to return value
     * @return null when never updated or time stamp when module was updated last time
     */
    @Nullable
    public Long getLastUpdateTime(long memberId, String moduleName) {
        SQLiteDatabase db = dbManager.getDatabase();
        Long result = null;

        if (db != null) {
            try {
                // memberId is a long, so it is joined into the SQL as a number, while moduleName
                // is bound to the placeholder.
                String query = "SELECT " + DatabaseSchema.ModuleLastUpdates.LAST_UPDATE.name() + " FROM " + DatabaseSchema.TABLE_LAST_UPDATE.name()
                        + " WHERE " + DatabaseSchema.ModuleLastUpdates.MEMBER_ID.name() + "=" + memberId + " AND " + DatabaseSchema.ModuleLastUpdates.MODULE_NAME.name() + "=?";
                Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(moduleName)});
                ContentValues values = cursorToContentValues(cursor);

                // A present key holding NULL, such as one written by
                // resetLastUpdateTimeForAllMembers, also leaves result null.
                if (values != null) {
                    if (values.containsKey(DatabaseSchema.ModuleLastUpdates.LAST_UPDATE.name())) {
                        result = values.getAsLong(DatabaseSchema.ModuleLastUpdates.LAST_UPDATE.name());
                    }
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getLastUpdateTime", ex);
            } finally {
                dbManager.releaseDatabase();
            }
        }
        // null covers three cases: no matching value, an exception that was logged, and a database
        // that is not available.
        return result;
    }
}
