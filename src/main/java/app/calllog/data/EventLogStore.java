/*
 * Keeps an event log table bounded by row count. insertLogInfo counts the rows, deletes a batch
 * once the count passes maxEventLogs, and then appends a timestamped row, all in one transaction.
 * getAllEventLogs reads every row back. Both methods get the database from dbManager and release
 * it in finally, and one shared instance comes from getInstance.
 */
package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.data.schema.DatabaseSchema;
import app.log.Logger;

public class EventLogStore extends SecureLineDatabase
{
    private static final String TAG = "e";
    /**
     * A trim happens only when the count is strictly greater than this value.
     */
    private final int maxEventLogs = 1000;
    /**
     * Rows deleted per trim. A count of 1001 drops to 501 and, after the insert, 502. Through this
     * method the table therefore never holds more than 1001 rows.
     */
    private final int trimBatchSize = 500;
    private static EventLogStore instance;

    private EventLogStore() throws NullPointerException
    {
    }

    public static synchronized EventLogStore getInstance()
    {
        if(instance == null)
        {
            instance = new EventLogStore();
        }

        return instance;
    }

    /**
     * Returns null when the database is unavailable or the query throws.
     */
    public ArrayList<ContentValues> getAllEventLogs()
    {
        ArrayList<ContentValues> logs = null;
        SQLiteDatabase db = dbManager.getDatabase();
        if (db != null)
        {
            try
            {
                Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_EVENT_LOGS.name(),  null);
                logs = cursorToContentValuesList(cursor);

            }
            catch (Exception e)
            {
                Logger.errorWithException(TAG, "getAllEventLogs", e);
            }
            finally
            {
                dbManager.releaseDatabase();
            }
        }

        return logs;
    }

    /**
     * Returns false when the insert fails or anything throws. The trim and the insert are
     * committed together or rolled back together.
     */
    public boolean insertLogInfo(String eventType, String eventDetails)
    {
        boolean result = true;
        SQLiteDatabase db = dbManager.getDatabase();
        if(db != null)
        {
            try
            {
                db.beginTransaction();
                Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DatabaseSchema.TABLE_EVENT_LOGS.name(), null);
                int count = 0;
                if (cursor.moveToFirst())
                {
                    count = cursor.getInt(0);
                }
                cursor.close();

                if(count > maxEventLogs)
                {
                    // If entries exceed maxEventLogs, delete a batch of trimBatchSize entries
                    String deleteQuery = "DELETE FROM " + DatabaseSchema.TABLE_EVENT_LOGS.name() +
                            " WHERE " + DatabaseSchema.EventLogs._id.name() + " IN (" +
                            "SELECT " + DatabaseSchema.EventLogs._id.name() + " FROM " + DatabaseSchema.TABLE_EVENT_LOGS.name() +
                            " LIMIT " + trimBatchSize + ")";
                    // The subquery has no ORDER BY, so SQLite's scan order decides which rows are
                    // removed.
                    db.execSQL(deleteQuery);
                }

                ContentValues cv = new ContentValues();
                // Stored as milliseconds since the epoch.
                long currentTime = System.currentTimeMillis();

                cv.put(DatabaseSchema.EventLogs.EVENT_TYPE.name(), eventType);
                cv.put(DatabaseSchema.EventLogs.EVENT_DETAILS.name(), eventDetails);
                cv.put(DatabaseSchema.EventLogs.EVENT_TIME.name(), currentTime);

                result &= db.insert(DatabaseSchema.TABLE_EVENT_LOGS.name(), null, cv) > 0;
                if(result)
                {
                    db.setTransactionSuccessful();
                }
            }
            catch (Exception e)
            {
                result = false;
                Logger.errorWithException(TAG, "insertLogInfo error", e);
            }
            finally
            {
                // A failed insert also rolls back a trim done earlier in the same call.
                db.endTransaction();
                dbManager.releaseDatabase();
            }
        }
        return result;
    }
}
