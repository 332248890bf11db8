/*
 * Writes app log records with level, section, tag and message to the logs table, and reads them
 * back filtered, by id, or in pages. Each method takes the database from the inherited dbManager
 * and releases it in a finally block. Ascending _id is used as the order of age: the count trim
 * deletes the lowest ids, and the limited history keeps the highest. Level and section filters
 * compare the stored int against enum ordinals. Paging is done with getFirstLastLogId to find the
 * id range, followed by getPagedLogs calls from a start id.
 */
package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

import app.contacts.model2.LogLevel2;
import app.contacts.model2.LogSection;
import app.data.schema.DatabaseSchema;
import app.log.Logger;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class LogStore extends SecureLineDatabase {

    private static final String TAG = LogStore.class.getSimpleName();

    /**
     * The row cap enforced by clearByLimitAndDate. With 10250 rows it deletes the 250 rows with
     * the lowest ids.
     */
    private final int maxLogCount = 10000;
    private final int pageSize = 500;

    private static LogStore instance = null;

    private LogStore() throws NullPointerException {
    }

    public synchronized static LogStore getInstance() {
        if (instance == null)
            instance = new LogStore();

        return instance;
    }


    /**
     * Insert a log record
     *
     * @param level   set log level
     * @param section section
     * @param tag     protocol
     * @param log     log message
     * @return log id, -1 on failure
     */
    public long insertLogInfo(int level, int section, String tag, String log) {
        SQLiteDatabase db = dbManager.getDatabase();
        long result = -1;

        if (db != null) {
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                // CREATED_TIME is stored in epoch milliseconds, the unit that clearByLimitAndDate
                // compares against its cutoff.
                long currentTimeMillis = System.currentTimeMillis();
                values.put(DatabaseSchema.Logs.CREATED_TIME.name(), currentTimeMillis);
                values.put(DatabaseSchema.Logs.LEVEL.name(), level);
                values.put(DatabaseSchema.Logs.SECTION.name(), section);
                values.put(DatabaseSchema.Logs.TAG.name(), tag);
                values.put(DatabaseSchema.Logs.LOG.name(), log);

                // insert returns the new row id, or -1 when the row could not be added.
                result = db.insert(DatabaseSchema.TABLE_LOGS.name(), null, values);

                // The transaction is committed only for a positive id, so a failed insert is
                // rolled back by endTransaction.
                if (result > 0) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "insertLogInfo error", ex);
                // Resets result so that an exception thrown after a successful insert still
                // reports failure, since the rollback discards that row.
                result = -1;
            } finally {
                // The guard covers an exception from beginTransaction itself, when there is no
                // transaction to end.
                if (db.inTransaction())
                    db.endTransaction();

                dbManager.releaseDatabase();
            }
        }
        return result;
    }

    @Nullable
    public Integer getLogsSize() {
        // Stays null on error or when there is no database, which keeps those cases apart from an
        // empty table that returns 0.
        Integer res = null;
        SQLiteDatabase db = dbManager.getDatabase();

        if (db != null) {
            try {
                String selectAllQry = "SELECT COUNT(" + DatabaseSchema.Logs._id.name() + ") FROM " + DatabaseSchema.TABLE_LOGS.name();
                Cursor cursor = db.rawQuery(selectAllQry, null);

                if (cursor.moveToFirst()) {
                    res = cursor.getInt(0);
                }
                cursor.close();

            } catch (Exception ex) {
                Logger.errorWithException(TAG, "logsSize", ex);
            } finally {
                dbManager.releaseDatabase();
            }
        }
        return res;
    }

    /**
     * Get all log info records matching filters
     *
     * @param sectionCommon only include logs with level Warning, Error or Info (replaced by getLevel when given)
     * @param getLevel      only include logs with this level
     * @param getSection    only include logs with this section
     * @param getLimit      only return the last records up to this count
     * @return record list or null
     */
    @Nullable
    public ArrayList<ContentValues> getAllHistory(boolean sectionCommon, @Nullable LogLevel2 getLevel, @Nullable LogSection getSection, @Nullable Integer getLimit) {
        SQLiteDatabase db = dbManager.getDatabase();
        ArrayList<ContentValues> result = null;

        String extraAnd = "";
        // Levels are matched by enum ordinal against the stored int, so reordering LogLevel2 or
        // LogSection changes which rows match.
        if (sectionCommon) {
            //include logs: Error, Warning, Info
            extraAnd = " WHERE (" + DatabaseSchema.Logs.LEVEL.name() + " = " + LogLevel2.WARNING.ordinal() + " OR " + DatabaseSchema.Logs.LEVEL.name() + " = " + LogLevel2.ERROR.ordinal() + " OR " + DatabaseSchema.Logs.LEVEL.name() + "=" + LogLevel2.INFO.ordinal() + ")";
        }

        // A given level replaces the common-levels filter instead of narrowing it. For example,
        // sectionCommon true with getLevel ERROR returns only ERROR rows.
        if (getLevel != null)
            extraAnd = " WHERE " + DatabaseSchema.Logs.LEVEL.name() + "=" + getLevel.ordinal();

        // The section filter starts the WHERE clause when no level filter was built, and is joined
        // with AND otherwise.
        if (getSection != null)
            if (extraAnd.isEmpty())
                extraAnd = " WHERE " + DatabaseSchema.Logs.SECTION.name() + "=" + getSection.ordinal();
            else
                extraAnd += " AND " + DatabaseSchema.Logs.SECTION.name() + "=" + getSection.ordinal();

        String selectAllQry = "SELECT * FROM " + DatabaseSchema.TABLE_LOGS.name() + extraAnd;

        // The inner query takes the newest getLimit rows by descending _id, and the outer query
        // puts them back in ascending order. With ids 1 to 10 and a limit of 3, the result is 8,
        // 9, 10.
        if (getLimit != null) {
            //Last <limit> records
            selectAllQry = "SELECT * FROM (" + selectAllQry + " ORDER BY " + DatabaseSchema.Logs._id.name() + " DESC LIMIT " + getLimit + ") ORDER BY " + DatabaseSchema.Logs._id.name();
        }

        if (db != null) {
            try {
                Cursor cursor = db.rawQuery(selectAllQry, null);
                result = cursorToContentValuesList(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getAllHistory", ex);
            } finally {
                dbManager.releaseDatabase();
            }
        }
        return result;
    }

    /**
     * Clear records by remember days and limit count. Logs cleared with ASC order.
     *
     * @return false when clearing failed
     */
    public boolean clearByLimitAndDate(@Nullable Long createdTime) {
        SQLiteDatabase db = dbManager.getDatabase();

        if (db != null) {
            try {
                db.beginTransaction();

                // Rows older than the cutoff are removed strictly below it, and a null cutoff
                // skips the age pass completely.
                if (createdTime != null) {
                    String whereClauseTime = DatabaseSchema.Logs.CREATED_TIME.name() + " < " + createdTime;
                    int rowsDeletedByTime = db.delete(DatabaseSchema.TABLE_LOGS.name(), whereClauseTime, null);

                    Logger.debug(TAG, "deleteOldLogs: removed records by retention time=" + rowsDeletedByTime);
                }

                // The count is taken after the age pass, so the cap applies only to the rows that
                // remain.
                int logsSize = 0;
                String selectAllQry = "SELECT COUNT(*) FROM " + DatabaseSchema.TABLE_LOGS.name();
                Cursor cursor = db.rawQuery(selectAllQry, null);

                if (cursor.moveToFirst()) {
                    logsSize = cursor.getInt(0);
                }
                cursor.close();

                Logger.debug(TAG, "deleteOldLogs: Logs size=" + logsSize + ".Limit=" + maxLogCount);

                // Deletes exactly logsSize minus maxLogCount rows, the oldest by _id. For example,
                // 10003 rows means the 3 lowest ids are deleted.
                if (logsSize > maxLogCount) {
                    //Records before limit
                    String whereClauseLimit = DatabaseSchema.Logs._id.name() + " IN (" +
                            " SELECT " + DatabaseSchema.Logs._id.name() + " FROM " + DatabaseSchema.TABLE_LOGS.name() +
                            " ORDER BY " + DatabaseSchema.Logs._id.name() + " ASC LIMIT " + (logsSize - maxLogCount) + ")";

                    int rowsDeletedByLimit = db.delete(DatabaseSchema.TABLE_LOGS.name(), whereClauseLimit, null);

                    Logger.debug(TAG, "deleteOldLogs: removed records by limit=" + rowsDeletedByLimit);

                } else {
                    Logger.debug(TAG, "deleteOldLogs: Logs limit is not reached");
                }

                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "clearByLimitAndDate", ex);
                // The finally block still runs before this return and ends the transaction without
                // success, so both the age and the count deletions are undone.
                return false;
            } finally {
                db.endTransaction();
                dbManager.releaseDatabase();
            }
        }
        return true;
    }

    /**
     * Retrieve log item
     *
     * @param isId log id
     * @return if available, null when error
     */
    @Nullable
    public ContentValues getLogItem(long isId) {
        SQLiteDatabase db = dbManager.getDatabase();
        ContentValues result = null;

        if (db != null) {
            try {
                // The id is a long joined into the SQL as a number, and the result stays null on
                // error.
                String rawQuery = "SELECT * FROM " + DatabaseSchema.TABLE_LOGS.name() +
                        " WHERE " + DatabaseSchema.Logs._id.name() + "=" + isId;

                Cursor cursor = db.rawQuery(rawQuery, null);
                result = cursorToContentValues(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "get Log item", ex);
            } finally {
                dbManager.releaseDatabase();
            }
        }
        return result;
    }


    /**
     * Calculate first last log ID
     *
     * @return [firstLogId, lastLogId] to iterate over all pages.
     */
    @Nullable
    public Long[] getFirstLastLogId() {
        SQLiteDatabase db = dbManager.getDatabase();
        Long[] result = null;
        if (db != null) {
            try {

                Long firstLogId = null;
                Long lastLogId = null;
                //The oldest log id
                String firstQuery = "SELECT " + DatabaseSchema.Logs._id.name() + " FROM " + DatabaseSchema.TABLE_LOGS.name() + " ORDER BY " + DatabaseSchema.Logs._id.name() + " ASC LIMIT 1";
                Cursor cursor = db.rawQuery(firstQuery, null);
                if (cursor.moveToFirst()) {
                    firstLogId = cursor.getLong(0);
                }
                cursor.close();

                //Last inserted log id
                String lastQuery = "SELECT " + DatabaseSchema.Logs._id.name() + " FROM " + DatabaseSchema.TABLE_LOGS.name() + " ORDER BY " + DatabaseSchema.Logs._id.name() + " DESC LIMIT 1";
                Cursor cursorLast = db.rawQuery(lastQuery, null);
                if (cursorLast.moveToFirst()) {
                    lastLogId = cursorLast.getLong(0);
                }
                cursorLast.close();

                // An empty table leaves both ids null, so null is returned in place of an array.
                // Ids 5 to 120 give [5, 120]. Deletions can leave gaps, so the span is not the row
                // count.
                if (firstLogId != null && lastLogId != null) {
                    result = new Long[2];
                    result[0] = firstLogId;
                    result[1] = lastLogId;
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getFirstLastLogId", ex);
            } finally {
                dbManager.releaseDatabase();
            }
        }
        return result;
    }

    /**
     * Get paged logs starting from a specified ID.
     *
     * @param startFromId   The log ID to start from
     * @param numberOfItems Maximum number of items to return
     * @return ArrayList of ContentValues representing the paged logs
     */
    @Nullable
    public ArrayList<ContentValues> getPagedLogs(long startFromId, int numberOfItems) {
        SQLiteDatabase db = dbManager.getDatabase();
        ArrayList<ContentValues> result = null;

        if (db != null) {
            try {
                // Uses >= so the start id itself is included, which means passing a page's last id
                // again would return that row a second time.
                String query = "SELECT * FROM " + DatabaseSchema.TABLE_LOGS.name() +
                        " WHERE " + DatabaseSchema.Logs._id.name() + ">=" + startFromId +
                        " LIMIT " + numberOfItems;

                Cursor cursor = db.rawQuery(query, null);
                result = cursorToContentValuesList(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getPagedLogs", ex);
            } finally {
                dbManager.releaseDatabase();
            }
        }

        return result;
    }

    /**
     * Delete all logs
     * @param logLevel specific level to delete
     * @param logSection  specific section to delete
     */
    public void deleteLogs(@Nullable LogLevel2 logLevel, @Nullable LogSection logSection) {
        SQLiteDatabase db = dbManager.getDatabase();

        if (db != null) {
            try {
                db.beginTransaction();
                String extraAnd = "";

                // When both filters are null there is no WHERE clause, and every log row is
                // deleted.
                if (logLevel != null)
                    extraAnd += " WHERE " + DatabaseSchema.Logs.LEVEL.name() + "=" + logLevel.ordinal();

                if (logSection != null) {
                    if (extraAnd.isEmpty())
                        extraAnd += " WHERE " + DatabaseSchema.Logs.SECTION.name() + "=" + logSection.ordinal();
                    else
                        extraAnd += " AND " + DatabaseSchema.Logs.SECTION.name() + "=" + logSection.ordinal();
                }

                // Runs inside the transaction, so an exception rolls the delete back through
                // endTransaction in finally.
                db.execSQL("DELETE FROM " + DatabaseSchema.TABLE_LOGS.name() + extraAnd);

                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "delete all log info error", ex);
            } finally {
                db.endTransaction();
                dbManager.releaseDatabase();
            }
        }
    }
}
