/*
 * Stores per-member configuration values as text rows in the configuration table, keyed by member
 * id and property name. Writes go through addOrUpdateConfigurationValues, which runs one
 * transaction and, for each property, uses configurationExists to choose between
 * updateConfiguration and insertConfiguration. Reads go through queryConfigurationRow, which
 * getConfiguration wraps for one member and getConfigurations for several. Each public method gets
 * the database from dbManager and releases it in its finally block, handing that same handle to
 * the private helpers, which never acquire or release it themselves. One shared instance comes
 * from getInstance.
 */
package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.data.schema.DatabaseSchema;
import app.log.Logger;

public class ConfigStore extends SecureLineDatabase
{
    private static final String TAG = "b";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ConfigStore instance;

    private ConfigStore() throws NullPointerException
    {

    }

    /**
     * Being synchronized, two threads that call this at the same time on first use still share one
     * instance.
     */
    public static synchronized ConfigStore getInstance()
    {
        if(instance == null)
        {
            instance = new ConfigStore();
        }

        return instance;
    }

    /**
     * Returns false when insert reports a row id of zero or less, and SQLite's insert reports -1
     * on failure. The value is stored as object.toString(), so Boolean.TRUE is kept as "true" and
     * read back as a string. The caller owns the transaction.
     */
    private boolean insertConfiguration(SQLiteDatabase db, long currentMemberId, @NonNull String property, @NonNull Object object)
    {
        boolean result = true;
        ContentValues cv = new ContentValues();
        cv.put(DatabaseSchema.Configurations.CURRENT_MEMBER_ID.name(), currentMemberId);
        cv.put(DatabaseSchema.Configurations.PROPERTY.name(), property);
        cv.put(DatabaseSchema.Configurations.VALUE.name(), object.toString());

        long value = db.insert(DatabaseSchema.TABLE_CONFIGURATION.name(), null, cv);
        if (value <= 0)
            result = false;

        return result;
    }

    /**
     * Overwrites only the VALUE column of the row that matches both member id and property, and
     * returns false when no row matched.
     */
    private boolean updateConfiguration(SQLiteDatabase db, long currentMemberId, @NonNull String property, @NonNull Object object)
    {
        boolean result = true;
        ContentValues cv = new ContentValues();
        cv.put(DatabaseSchema.Configurations.VALUE.name(), object.toString());
        String whereClause = DatabaseSchema.Configurations.CURRENT_MEMBER_ID.name() + "=? AND " +
                DatabaseSchema.Configurations.PROPERTY.name() + "=?";

        // The member id is bound as its decimal text, so 42 becomes "42".
        String[] whereArgs = new String[]{String.valueOf(currentMemberId), property};
        int numUpdated = db.update(DatabaseSchema.TABLE_CONFIGURATION.name(), cv, whereClause, whereArgs);
        if(numUpdated <= 0)
            result = false;

        return result;
    }

    /**
     * Returns false when db is null or the query throws (the exception is logged), so a failed
     * check leads the caller to insert rather than update.
     */
    private boolean configurationExists(SQLiteDatabase db, long currentMemberId, @NonNull String property)
    {
        boolean exists = false;

        if(db != null)
        {
            Cursor cursor = null;
            try
            {
                // The long member id is written into the SQL as a number, while the property is
                // bound through the placeholder.
                cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_CONFIGURATION.name() +
                        " WHERE " + DatabaseSchema.Configurations.CURRENT_MEMBER_ID.name() + "=" + currentMemberId + " AND " +
                        DatabaseSchema.Configurations.PROPERTY.name() + "=?", new String[]{property});

                exists = cursor.getCount() > 0;
            }
            catch (Exception e)
            {
                Logger.errorWithException(TAG, "isConfigurationExists", e);
            }
            finally
            {
                if(cursor != null)
                {
                    cursor.close();
                }
            }
        }

        return exists;
    }

    /**
     * All pairs share one transaction, so a failed insert or update, or an exception, leaves the
     * transaction unmarked and endTransaction rolls back every pair. For example, with three pairs
     * where the second insert returns -1, result becomes false and none of the three rows is
     * committed. An empty list commits nothing and returns true.
     */
    public boolean addOrUpdateConfigurationValues(long currentMemberId, List<Pair<String, Object>> configurations)
    {
        boolean result = true;
        SQLiteDatabase db = dbManager.getDatabase();
        if(db != null)
        {
            try
            {
                db.beginTransaction();
                boolean dbOperationSuccess;
                for(Pair<String, Object> pair : configurations)
                {
                    boolean exists = configurationExists(db, currentMemberId, pair.first);
                    if(exists)
                    {
                        dbOperationSuccess = updateConfiguration(db, currentMemberId, pair.first, pair.second);
                    }
                    else
                    {
                        dbOperationSuccess = insertConfiguration(db, currentMemberId, pair.first, pair.second);
                    }

                    // Because of the &=, the loop keeps running after a failure, but a single
                    // false is enough to block the commit.
                    result &= dbOperationSuccess;
                }

                if(result)
                    db.setTransactionSuccessful();
            }
            catch(Exception e)
            {
                result = false;
                Logger.errorWithException(TAG, "addOrUpdateConfigurationValues", e);
            }
            finally
            {
                // Runs even after an exception, and the work is rolled back unless
                // setTransactionSuccessful was reached.
                db.endTransaction();
                dbManager.releaseDatabase();
            }
        }

        return result;
    }

    /**
     * The first element of the pair echoes the member id passed in, and the second is the stored
     * text. The result is null when there is no row, the database is unavailable or the lookup
     * throws.
     */
    @Nullable
    public Pair<Long, String> getConfiguration(String property, long currentMemberId)
    {
        Pair<Long, String> result = null;
        SQLiteDatabase db = dbManager.getDatabase();
        if(db != null)
        {
            try
            {
                ContentValues cv = queryConfigurationRow(db, property, currentMemberId);
                if(cv != null)
                {
                    String valueString = cv.getAsString(DatabaseSchema.Configurations.VALUE.name());
                    result = new Pair<>(currentMemberId, valueString);
                }
            }
            catch(Exception e)
            {
                Logger.errorWithException(TAG, "getConfiguration", e);
            }
            finally
            {
                dbManager.releaseDatabase();
            }
        }

        return result;
    }

    /**
     * Runs one query per member id and skips members that have no row, so ids [1, 2, 3] with rows
     * only for 1 and 3 give [(1, v1), (3, v3)]. An exception stops the loop and the pairs gathered
     * so far are returned. The result is never null.
     */
    @NonNull
    public List<Pair<Long, String>> getConfigurations(String property, List<Long> memberIds)
    {
        List<Pair<Long, String>> values = new ArrayList<>();
        SQLiteDatabase db = dbManager.getDatabase();
        if(db != null)
        {
            try
            {
                for (Long memberId : memberIds)
                {
                    ContentValues cv = queryConfigurationRow(db, property, memberId);
                    if(cv != null)
                    {
                        String valueString = cv.getAsString(DatabaseSchema.Configurations.VALUE.name());
                        Pair<Long, String> pair = new Pair<>(memberId, valueString);

                        values.add(pair);
                    }
                }
            }
            catch (Exception e)
            {
                Logger.errorWithException(TAG, "getConfigurations", e);
            }
            finally
            {
                dbManager.releaseDatabase();
            }
        }

        return values;
    }

    /**
     * Uses the caller's handle without acquiring or releasing it. The first row is converted by
     * cursorToContentValues, and on an exception the error is logged and null is returned.
     */
    @Nullable
    private ContentValues queryConfigurationRow(SQLiteDatabase db, String property, long currentMemberId)
    {
        ContentValues cv = null;
        if(db != null)
        {
            Cursor cursor = null;
            try
            {
                cursor = db.rawQuery("SELECT " +
                        DatabaseSchema.Configurations.PROPERTY.name() + "," +
                        DatabaseSchema.Configurations.VALUE.name() + "," +
                        DatabaseSchema.Configurations.CURRENT_MEMBER_ID.name() +
                        " FROM " + DatabaseSchema.TABLE_CONFIGURATION.name() +
                        " WHERE " + DatabaseSchema.Configurations.CURRENT_MEMBER_ID.name() + " = " + currentMemberId +
                        " AND " + DatabaseSchema.Configurations.PROPERTY.name() + " = ?", new String[]{property});

                cv = cursorToContentValues(cursor);
            }
            catch (Exception e)
            {
                Logger.errorWithException(TAG, "getConfiguration", e);
            }
        }

        return cv;
    }
}
