/*
 * Provides shared SQLite operations for a database reached through a DatabaseHolder: table
 * creation from the schema strings in DatabaseTable, row counts, queries, inserts, updates and
 * bulk deletes. The data methods take the database from the holder, run their SQL inside
 * try/catch, log any exception and call release in finally. Query results pass through
 * cursorToList, which copies the rows into a ContentValues list and closes the cursor. Most
 * failures become return values (null, 0, -1 or false) rather than exceptions, so callers must
 * check what comes back.
 */
package app.database.access;

import android.content.ContentValues;
import android.database.Cursor;

import app.cache.util.RecordBuffer;
import app.database.schema.DatabaseTable;
import app.log.Logger;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

// Abstract class that wraps the SQLiteDatabase transaction
public abstract class BaseDatabaseHelper {
    private static final String TAG = "b";
    /**
     * Supplies the database for the data methods below; each one asks it with getDatabase and
     * hands it back with release, on error paths too.
     */
    private DatabaseHolder databaseHolder;

    protected BaseDatabaseHelper(DatabaseHolder dbHolder) throws NullPointerException {
        this.databaseHolder = dbHolder;
    }

    public abstract String getDatabaseName();

    /****************** Create Tables *******************/

    private void createTable(SQLiteDatabase sqLiteDatabase, String schemaString, String tableName) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "
                + tableName
                + " (ID integer primary key autoincrement, "
                + schemaString + ");");
    }

    /**
     * columnToAdd carries both name and type, e.g. "SIP_PROTOCOL" + " TEXT " gives ALTER TABLE
     * TABLE_MEMBER_ACCOUNTS ADD COLUMN SIP_PROTOCOL TEXT ;, and both names are joined into the SQL
     * as given.
     */
    public static void addColumn(SQLiteDatabase sqLiteDatabase, String tableName, String columnToAdd) {
        sqLiteDatabase.execSQL("ALTER TABLE "
                + tableName
                + " ADD COLUMN "
                + columnToAdd + ";");
    }

    /**
     * Every table gets an autoincrement ID key ahead of the schema columns, e.g. CREATE TABLE IF
     * NOT EXISTS TABLE_ACCOUNT_DETAILS (ID integer primary key autoincrement, DATA BLOB ,TYPE
     * INTEGER );. IF NOT EXISTS leaves an existing table untouched, so columns later added to a
     * schema reach old tables only through an ALTER TABLE migration.
     */
    public static void createTableIfNotExists(SQLiteDatabase sqLiteDatabase, String schemaString, String tableName) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "
                + tableName
                + " (ID integer primary key autoincrement, "
                + schemaString + ");");
    }

    /**
     * The account details table uses the DeviceColumn layout (DATA, TYPE), the columns
     * insertDeviceData fills.
     */
    private void createAccountDetailsTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        String schemaString = DatabaseTable.DeviceColumn.getSchemaDefinition();
        createTableIfNotExists(sqLiteDatabase, schemaString, tableName);
    }

    private void createDomainDetailsTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        String schemaString = DatabaseTable.DomainColumn.getSchemaDefinition();
        createTableIfNotExists(sqLiteDatabase, schemaString, tableName);
    }

    private void createMemberAccountsTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        String schemaString = DatabaseTable.MemberColumn.getSchemaDefinition();
        createTableIfNotExists(sqLiteDatabase, schemaString, tableName);
    }

    private void createUserDataTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        String schemaString = DatabaseTable.UserDataColumn.getSchemaDefinition();
        createTableIfNotExists(sqLiteDatabase, schemaString, tableName);
    }

    /**
     * Returns one ContentValues per row keyed by column name and closes the cursor in finally, so
     * callers must not use it afterwards; an empty cursor yields an empty list, not null.
     */
    private ArrayList<ContentValues> cursorToList(Cursor cursor) {
        // loop through list and read values, put them into elements
        ArrayList<ContentValues> values = new ArrayList<>();
        try {
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ContentValues cv = new ContentValues();
                String[] names = cursor.getColumnNames();
                int n = names.length;

                for (int i = 0; i < n; i++) {
                    // Blob columns are copied as byte arrays and every other type goes through
                    // getString, so numbers come back as strings that callers must parse.
                    if (cursor != null && cursor.getType(i) == Cursor.FIELD_TYPE_BLOB)
                        cv.put(names[i], cursor.getBlob(i));
                    else
                        cv.put(names[i], cursor.getString(i));
                }
                values.add(cv);
            } while (cursor.moveToNext());
        }
        } finally {
            cursor.close();
        }
        return values;
    }

    /**
     * Creates four tables under their enum names; TABLE_DEVICE_DETAILS and TABLE_CONTACTS are not
     * created here. Runs from onCreate and from DatabaseManager.initialize, and rerunning leaves
     * existing tables alone.
     */
    public void createAllTables(SQLiteDatabase sqLiteDatabase) {
        createAccountDetailsTable(sqLiteDatabase, DatabaseTable.TABLE_ACCOUNT_DETAILS.name());
        createDomainDetailsTable(sqLiteDatabase, DatabaseTable.TABLE_DOMAIN_DETAILS.name());
        createMemberAccountsTable(sqLiteDatabase, DatabaseTable.TABLE_MEMBER_ACCOUNTS.name());
        createUserDataTable(sqLiteDatabase, DatabaseTable.TABLE_USER_DATA.name());
    }

    /**
     * Clears the account, domain and member tables in one transaction and keeps the user data
     * table. setTransactionSuccessful is reached only after all three deletes succeed. A null
     * database makes beginTransaction throw, so the method logs, returns false and skips release.
     */
    public boolean deleteAllData() {
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        try {
            mDatabase.beginTransaction();
            mDatabase.execSQL("DELETE FROM " + DatabaseTable.TABLE_ACCOUNT_DETAILS.name());
            mDatabase.execSQL("DELETE FROM " + DatabaseTable.TABLE_DOMAIN_DETAILS.name());
            mDatabase.execSQL("DELETE FROM " + DatabaseTable.TABLE_MEMBER_ACCOUNTS.name());
            mDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.errorWithException(TAG, "destroyDB error", e);
            return false;
        } finally {
            if (mDatabase != null) {
                mDatabase.endTransaction();
                databaseHolder.release();
            }
        }
    }

    /**
     * Errors are logged and swallowed, so callers cannot tell success from failure.
     */
    public void executeSql(String createQuery) {
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        if (mDatabase != null) {
            try {
                mDatabase.execSQL(createQuery);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "executeCreateQuery", e);
            } finally {
                databaseHolder.release();
            }
        }
    }

    /**
     * Reads the first column of SELECT count(*), e.g. 12 for a table of 12 rows; a null database,
     * a missing table or any error also give 0, the same as an empty table.
     */
    public int getRowCount(String tableName) {
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        Cursor cursor = null;
        int count = 0;
        if (mDatabase != null) {
            try {
                String countQuery = "SELECT count(*) FROM " + tableName;
                cursor = mDatabase.rawQuery(countQuery, null);
                if (cursor.moveToFirst())
                    count = cursor.getInt(0);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getCount", e);
            } finally {
                if (cursor != null)
                    cursor.close();
                databaseHolder.release();
            }
        }
        return count;
    }

    /**
     * columnValue is bound as the ? argument while table and column names are spliced into the
     * SQL. No match gives an empty list; a null database or a failed query gives null.
     */
    public ArrayList<ContentValues> queryByColumn(String tableName, String columnName, String columnValue) {
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        ArrayList<ContentValues> values = null;
        if (mDatabase != null) {
            Cursor c;
            try {
                String selectQuery = "SELECT * FROM " + tableName + " WHERE " + columnName +
                        " = ?";
                c = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(columnValue)});
                c.moveToFirst();
                values = cursorToList(c);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getValueByCriteria", e);
            } finally {
                databaseHolder.release();
            }
        }
        return values;
    }

    public ArrayList<ContentValues> rawQueryWithArgs(String tableName, String selection,
                                                     String[] selectionArgs) {
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        ArrayList<ContentValues> values = null;
        if (mDatabase != null) {
            Cursor c;
            try {
                // selection follows the table name directly, so it must start with a space and its
                // own WHERE, e.g. " WHERE NAME = ?" with {"x"}.
                String selectQuery = "SELECT * FROM " + tableName + selection;
                c = mDatabase.rawQuery(selectQuery, selectionArgs);
                values = cursorToList(c);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getValueByCriteria", e);
            } finally {
                databaseHolder.release();
            }
        }
        return values;
    }

    /**
     * Returns the row id from insert, or 0 when the database is null or insert throws; release
     * still runs after the return value is computed.
     */
    public long insertRow(String tableName, ContentValues valuesToInsert) {
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        if (mDatabase != null) {
            try {
                return mDatabase.insert(tableName, null, valuesToInsert);
            } catch (Exception exception) {
                Logger.errorWithException(TAG, "insert", exception);
            } finally {
                databaseHolder.release();
            }
        }
        return 0;
    }

    /**
     * Reads every matching row just to test that at least one came back; an error gives false, the
     * same as no match.
     */
    public boolean itemExists(String tableName, String selection, String[] selectionArgs) {
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        ArrayList<ContentValues> contentValuesList = null;
        boolean itemExist = false;
        if (mDatabase != null) {
            Cursor c;
            try {
                String selectQuery = "SELECT * FROM " + tableName + selection;
                c = mDatabase.rawQuery(selectQuery, selectionArgs);
                contentValuesList = cursorToList(c);
                if (contentValuesList != null && contentValuesList.size() > 0)
                    itemExist = true;
            } catch (Exception exception) {
                Logger.errorWithException(TAG, "isItemExist", exception);
            } finally {
                databaseHolder.release();
            }
        }
        return itemExist;
    }

    /**
     * A null columnNames selects all columns, which is how queryAll calls it; a null database or
     * an error gives null, an empty table an empty list.
     */
    public ArrayList<ContentValues> selectAll(String tableName, String[] columnNames) {
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        ArrayList<ContentValues> values;
        if (mDatabase != null) {
            Cursor c;
            try {
                c = mDatabase.query(tableName, columnNames, null, null, null, null, null);
                values = cursorToList(c);
                return values;
            } catch (Exception e) {
                Logger.errorWithException(TAG, "selectColumns", e);
            } finally {
                databaseHolder.release();
            }
        }
        return null;
    }

    /**
     * The payload goes into data only when non-null and the offset into type only when it is not
     * -1, so -1 leaves type NULL. Returns the insert result, or -1 on a null database or
     * exception.
     */
    public long insertDeviceData(RecordBuffer recordBuffer, String tableName) {
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        if (mDatabase != null) {
            try {
                ContentValues values = new ContentValues();
                if (recordBuffer.getPayload() != null)
                    values.put("data", recordBuffer.getPayload());
                if (recordBuffer.getOffset() != -1)
                    values.put("type", recordBuffer.getOffset());

                return mDatabase.insert(tableName, null, values);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "sqlInsert", e);
            } finally {
                databaseHolder.release();
            }
        }

        return -1;
    }

    public boolean updateRow(String tableName, ContentValues valuesToUpdate, String key, Object value) {
        // Matches rows where key equals value as text: key MEMBER_ID with value 42L gives
        // MEMBER_ID=? and {"42"}, and a null value becomes the string "null".
        String selection = key + "=?";
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        boolean isUpdateSuccessful = false;
        if (mDatabase != null) {
            try {
                int rowsAffected = mDatabase.update(tableName, valuesToUpdate, selection,
                        new String[]{String.valueOf(value)});
                isUpdateSuccessful = rowsAffected > 0;
            } catch (Exception e) {
                Logger.errorWithException(TAG, "update", e);
            } finally {
                databaseHolder.release();
            }
        }
        return isUpdateSuccessful;
    }

    public boolean updateAllRows(String tableName, ContentValues valuesToUpdate, String key, Object value) {
        SQLiteDatabase mDatabase = databaseHolder.getDatabase();
        boolean isUpdateSuccessful = false;
        if (mDatabase != null) {
            try {
                // No selection is passed, so valuesToUpdate is written to every row; true if at
                // least one row changed.
                int rowsAffected = mDatabase.update(tableName, valuesToUpdate, null, null);
                isUpdateSuccessful = rowsAffected > 0;
            } catch (Exception e) {
                Logger.errorWithException(TAG, "update", e);
            } finally {
                databaseHolder.release();
            }
        }
        return isUpdateSuccessful;
    }
}
