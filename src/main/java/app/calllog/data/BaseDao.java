/*
 * Provides an abstract base for data-access classes over one SQLite database that is reached
 * through a shared DatabaseManager. It covers schema creation for all the app's tables, generic
 * select, insert, update and delete helpers, and conversion of cursors into ContentValues. Most
 * instance methods follow one pattern: get a database from the connector, return a default (0,
 * false, null or an empty list) when none is available, run one statement, log any exception
 * through Logger instead of throwing, and close the connector in finally. Each call therefore
 * opens and releases its own handle. The static schema helpers and insertRowWithoutClose take a
 * database from the caller and leave closing to it.
 */
package app.calllog.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import app.contacts.model2.AccountRecord;
import app.contacts.model2.LogSection;
import app.data.schema.DatabaseSchema;
import app.log.Logger;

import java.util.ArrayList;

/**
 * Subclasses supply the connector and getDatabaseName, and build their own queries on the
 * protected cursor and rawRows helpers.
 */
public abstract class BaseDao {
    /**
     * Shared with subclasses. Every instance operation that touches the database gets its handle
     * from here and calls close on it in finally, so a handle must not be kept across calls.
     */
    protected DatabaseManager connector;
    /**
     * Built from BaseDao.class rather than getClass(), so log lines from every subclass carry the
     * same tag.
     */
    private static final String LOG_TAG = BaseDao.class.getSimpleName();

    /**
     * Stores the connector as given with no check; a null connector only fails later, when a
     * method first calls getDatabase or close on it.
     */
    protected BaseDao(DatabaseManager connector) throws NullPointerException {
        this.connector = connector;
    }

    public abstract String getDatabaseName();

    public static boolean isPositive(Integer value) {
        // Null, zero and negative values all give false; for example, null gives false, 0 gives
        // false and 3 gives true.
        return value != null && value > 0;
    }

    public static int booleanToInt(Boolean value) {
        // Unboxing a null Boolean throws NullPointerException, so callers must pass a non-null
        // value.
        return value ? 1 : 0;
    }

    public static void createTable(SQLiteDatabase database, String columns, String table) {
        // Every table gets an autoincrement _id primary key ahead of the given column definitions,
        // so the columns text must not define _id itself. For example, columns "NAME text" and
        // table T give "CREATE TABLE IF NOT EXISTS T (_id integer primary key autoincrement, NAME
        // text);".
        database.execSQL("CREATE TABLE IF NOT EXISTS "
                + table
                + " (_id integer primary key autoincrement, " + columns + ");");
    }

    public static void renameTable(SQLiteDatabase database, String oldTableName, String newTableName) {
        // Not wrapped in try, so any SQL error reaches the caller, and the connector is not closed
        // here.
        database.execSQL("ALTER TABLE "
                + oldTableName
                + " RENAME TO " + newTableName + ";");
    }

    private void createConfigurationTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.Configurations.columnDefinitions(), DatabaseSchema.TABLE_CONFIGURATION.name());
    }

    private void createContactsTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.Contacts.tableColumns(), DatabaseSchema.TABLE_CONTACTS.name());
    }

    private void createContactsMetadataTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.ContactsMetadata.columnDefinitions(), DatabaseSchema.TABLE_CONTACTS_METADATA.name());
    }

    private void createDraftMsgTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.DraftMessages.columnDefinitions(), DatabaseSchema.TABLE_DRAFT_MSG.name());
    }

    private void createEventLogsTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.EventLogs.columnDefinitions(), DatabaseSchema.TABLE_EVENT_LOGS.name());
    }

    private void createFilesTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.Files2.columnDefinitions(), DatabaseSchema.TABLE_FILES.name());
    }

    private void createGroupsTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.Groups.columnDefinitions(), DatabaseSchema.TABLE_GROUPS.name());
    }

    private void createGroupsContactsTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.GroupsContacts.columnDefinitions(), DatabaseSchema.TABLE_GROUPS_CONTACTS.name());
    }

    private void createHistoryTable(SQLiteDatabase sqLiteDatabase) {
        // The history table is built from the Accounts column set; the history lookups below
        // filter on Accounts.USERNAME and Accounts.URL for that reason.
        createTable(sqLiteDatabase, DatabaseSchema.Accounts.columnDefinitions(), DatabaseSchema.TABLE_HISTORY.name());
    }

    private void createLastUpdateTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.ModuleLastUpdates.columnDefinitions(), DatabaseSchema.TABLE_LAST_UPDATE.name());
    }

    private void createLogsTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.Logs.columnDefinitions(), DatabaseSchema.TABLE_LOGS.name());
    }

    private void createMbnMetadataTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.MbnMetadata.columnDefinitions(), DatabaseSchema.TABLE_MBN_METADATA.name());
    }

    private void createMemberAccountsTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.Members.tableColumns(), DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name());
    }

    private void createMessageRecipientTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.MessageReceipts.columnDefinitions(), DatabaseSchema.TABLE_MESSAGE_RECIPIENT.name());
    }

    private void createModuleLastSyncTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.ModuleLastSyncs.columnDefinitions(), DatabaseSchema.TABLE_MODULE_LAST_SYNC.name());
    }

    private void createMsgTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.Messages.columnDefinitions(), DatabaseSchema.TABLE_MSG.name());
    }

    private void createParticipantTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.ConversationParticipants.columnDefinitions(), DatabaseSchema.TABLE_PARTICIPANT.name());
    }

    private void createPushTokenTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.PushTokens.columnDefinitions(), DatabaseSchema.TABLE_PUSH_TOKEN.name());
    }

    private void createQuickMessageTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.QuickMessages.columnDefinitions(), DatabaseSchema.TABLE_QUICK_MESSAGE.name());
    }

    private void createTimeZonesTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, DatabaseSchema.TimeZones.columnDefinitions(), DatabaseSchema.TABLE_TIME_ZONES.name());
    }

    private void createVoicemailMessagesTable(SQLiteDatabase sqLiteDatabase) {
        // The voicemail messages table takes its columns from the MemberUnlistenedCounts
        // definitions.
        createTable(sqLiteDatabase, DatabaseSchema.MemberUnlistenedCounts.columnDefinitions(), DatabaseSchema.TABLE_VOICEMAIL_MESSAGES.name());
    }

    @NonNull
    protected ArrayList<ContentValues> cursorToContentValuesList(Cursor cursor) {
        // The list starts empty, so a cursor with no rows, or one that fails on its first read,
        // yields an empty list rather than null.
        ArrayList<ContentValues> result = new ArrayList<>();

        try {
            // Checking getCount before moveToFirst keeps an empty result from reading a row that
            // is not there.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ContentValues singleData = new ContentValues();

                    String[] columnNames = cursor.getColumnNames();
                    for (int i = 0, len = columnNames.length; i < len; i++) {
                        int currentType = -1;
                        if (cursor != null) {
                            currentType = cursor.getType(i);
                        }
                        // Blobs are kept as byte arrays. Every other column type, including
                        // integers and floats, is stored as its text form, and a SQL NULL becomes
                        // a null value. Readers then use ContentValues getters such as
                        // getAsInteger, which parse the text.
                        if (currentType == Cursor.FIELD_TYPE_BLOB) {
                            singleData.put(columnNames[i], cursor.getBlob(i));
                        } else {
                            singleData.put(columnNames[i], cursor.getString(i));
                        }
                    }
                    result.add(singleData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Rows added before the failure stay in the returned list, so a caller gets a partial
            // list with no signal apart from the log entry.
            Logger.errorWithException(LOG_TAG, "cursorToContentValues", e);
        } finally {
            // The cursor is closed in every case, so the caller must not touch it after this
            // method returns.
            cursor.close();
        }
        return result;
    }

    @Nullable
    protected ContentValues cursorToContentValues(@NonNull Cursor cursor) {
        // Stays null when the cursor has no rows. If an exception occurs part-way through the
        // first row, the partly filled object is returned.
        ContentValues result = null;
        try {
            if (cursor.getCount() > 0) {
                // Only the first row is read; any further rows are ignored.
                cursor.moveToFirst();
                result = new ContentValues();

                String[] columnNames = cursor.getColumnNames();
                for (int i = 0, len = columnNames.length; i < len; i++) {
                    int currentType = cursor.getType(i);
                    if (currentType == Cursor.FIELD_TYPE_BLOB) {
                        result.put(columnNames[i], cursor.getBlob(i));
                    } else {
                        result.put(columnNames[i], cursor.getString(i));
                    }
                }
            }
        } catch (Exception e) {
            Logger.errorWithException(LOG_TAG, "cursorToSingleContentValues", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public int deleteRows(String tableName, String idKey, String[] excludedIds) {
        // The clause has a single placeholder, so the array must hold exactly one value, and the
        // rows deleted are those whose idKey column equals it. The method returns the delete
        // count, or 0 when there is no database or the delete throws.
        String whereClause = idKey + " = ?";
        int result = 0;
        SQLiteDatabase database = connector.getDatabase();
        if (database != null) {
            try {
                result = database.delete(tableName, whereClause, excludedIds);
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "delete", e);
            } finally {
                // Runs whether the delete succeeded or threw, so the handle is released on every
                // path once it was obtained.
                connector.close();
            }
        }
        return result;
    }

    public synchronized boolean deleteDatabase(Context context, String name) {
        connector.close();
        return context.deleteDatabase(name);
    }

    public int deleteRow(String table, String pkName, String pkValue) {
        String whereClause = null;
        String[] whereArgs = null;

        // For non-null strings, equalsIgnoreCase(null) is always false, so the unfiltered branch
        // is taken only when both strings are empty. If only one is empty, the "pkName=?" filter
        // is still used. A null pkName throws NullPointerException here, before the try, and so
        // does a null pkValue when pkName is empty.
        if (
                (pkName.equalsIgnoreCase(null) || pkName.equals(""))
                        && (pkValue.equalsIgnoreCase(null) || pkValue.equals(""))
        ) {
            // The delete then runs with no where clause and no arguments.
            whereClause = null;
        } else {
            whereClause = pkName + "=?";
            whereArgs = new String[]{pkValue};
        }

        int result = 0;
        SQLiteDatabase database = connector.getDatabase();
        if (database != null) {
            try {
                result = database.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "deleteRow", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    public boolean clearAllData(boolean deleteHistory) {
        SQLiteDatabase database = connector.getDatabase();
        boolean result = false;
        if (database != null) {
            try {
                // All deletes run inside one transaction. If any statement throws,
                // setTransactionSuccessful is skipped and endTransaction in finally discards every
                // delete, so the method returns false with no table cleared.
                database.beginTransaction();

                // These 22 tables are emptied on every call. The statements delete rows but keep
                // the tables and their schema.
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_CALL.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_CONVERSATION.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_CALL_CONTACT.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_MSG.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_DRAFT_MSG.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_QUICK_MESSAGE.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_VOICEMAIL_MESSAGES.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_FILES.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_CONTACTS.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_PARTICIPANT.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_MESSAGE_RECIPIENT.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_GROUPS.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_GROUPS_CONTACTS.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_MBN_METADATA.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_CONTACTS_METADATA.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_LAST_UPDATE.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_MODULE_LAST_SYNC.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_TIME_ZONES.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_CONFIGURATION.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_SCHEDULED_MSG.name());
                database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_SCHEDULED_MSG_RECIPIENT.name());

                Logger.logDebug(LOG_TAG, LogSection.General, "LogoutData: Delete Data");

                // Logs, history, push tokens and event logs are cleared only when deleteHistory is
                // true; with false they keep their rows.
                if (deleteHistory) {
                    Logger.logDebug(LOG_TAG, LogSection.General, "LogoutData: Delete History Data");
                    database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_LOGS.name());
                    database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_HISTORY.name());
                    database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_PUSH_TOKEN.name());
                    database.execSQL("DELETE FROM " + DatabaseSchema.TABLE_EVENT_LOGS.name());
                }

                database.setTransactionSuccessful();
                // Set only after the transaction has been marked successful, so true means every
                // DELETE ran.
                result = true;
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "destroyDB error", e);
            } finally {
                // The transaction is ended before the connector is closed, so it is committed or
                // rolled back on the handle before the handle is released.
                database.endTransaction();
                connector.close();
            }
        }
        return result;
    }

    public void dropTable(String table) {
        // IF EXISTS makes dropping a missing table a no-op rather than an error. The table name is
        // formatted straight into the SQL, not bound.
        String query = String.format("DROP TABLE IF EXISTS %s", table);
        SQLiteDatabase database = connector.getDatabase();
        if (database != null) {
            try {
                database.execSQL(query);
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "dropTable", e);
            } finally {
                connector.close();
            }
        }
    }

    // LIKE clause matching the value anywhere, with %, _ and quotes escaped
    protected String escapeLikePattern(@NonNull String value) {
        // Backslashes are doubled first, so the backslashes added later for % and _ are not
        // doubled again; single quotes are doubled for the SQL string literal. For example, the
        // input 5%_a'b yields " LIKE '%5\%\_a''b%' ESCAPE '\' ", which the caller appends after a
        // column name.
        return " LIKE '%"
                + ((value).replaceAll("\\\\", "\\\\\\\\").replaceAll("%", "\\\\%"))
                .replaceAll("_", "\\\\_")
                .replaceAll("'", "''")
                + "%' ESCAPE '\\' ";
    }

    public ArrayList<ContentValues> getValuesByCriteria(String table, String idKey, Object idValue) {
        SQLiteDatabase database = connector.getDatabase();
        // Null means no database or an exception during rawQuery. An empty list means the query
        // ran and matched nothing.
        ArrayList<ContentValues> result = null;
        if (database != null) {
            try {
                // idValue is bound as its String.valueOf text; for example, 42L becomes "42", and
                // a null idValue becomes the text "null".
                Cursor cursor = database.rawQuery("SELECT * FROM " + table + " WHERE " + idKey + " = ?",
                        new String[]{String.valueOf(idValue)});
                result = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "getValueByCriteria", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    public ArrayList<ContentValues> queryValues(String tableName, String query, String[] whereValues) {
        SQLiteDatabase database = connector.getDatabase();
        if (database != null) {
            try {
                // The query text is appended right after the table name, so it must begin with a
                // space, as in " WHERE NAME=?", and its placeholders must match whereValues.
                Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + query, whereValues);
                // The list is built before finally runs, so the connector is closed only after all
                // rows have been read.
                return cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "getValueByCriteria", e);
            } finally {
                connector.close();
            }
        }
        return null;
    }

    public long insertRow(String table, ContentValues contentValues) {
        // Stays 0 when there is no database or the insert throws; otherwise it holds whatever the
        // database insert returned.
        long result = 0;
        SQLiteDatabase database = connector.getDatabase();
        if (database != null) {
            try {
                result = database.insert(table, null, contentValues);
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "insert", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    /**
     * Uses the caller's handle and never closes it, so several inserts can share one open
     * database. The caller stays responsible for closing it. Failures are logged and give 0.
     */
    public long insertRowWithoutClose(SQLiteDatabase database, String table, ContentValues contentValues) {
        long result = 0;
        if (database != null) {
            try {
                result = database.insert(table, null, contentValues);
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "insertWithoutCloseConnection", e);
            }
        }
        return result;
    }

    public boolean isHistoryForUrlExists(String url) {
        SQLiteDatabase database = connector.getDatabase();
        boolean result = false;
        String whereClause;
        whereClause = " WHERE " + DatabaseSchema.Accounts.URL.name() + "=?";
        String query = "SELECT * FROM " + DatabaseSchema.TABLE_HISTORY.name() + whereClause;
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery(query, new String[]{url});
                // Any matching row counts as existing; only the row count of the cursor is used.
                if (cursor.getCount() > 0) {
                    result = true;
                }
                cursor.close();
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "isHistoryForUsernameAndUrlExists", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    public boolean isHistoryForUsernameAndUrlExists(String username, String url) {
        SQLiteDatabase database = connector.getDatabase();
        boolean result = false;
        String whereClause;
        // Both the username and the url must match the same row; the bound values follow the
        // placeholder order, username then url.
        whereClause = " WHERE " + DatabaseSchema.Accounts.USERNAME.name() + "=? AND " + DatabaseSchema.Accounts.URL.name() + "=?";
        String query = "SELECT * FROM " + DatabaseSchema.TABLE_HISTORY.name() + whereClause;
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery(query, new String[]{username, url});
                if (cursor.getCount() > 0) {
                    result = true;
                }
                cursor.close();
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "isHistoryForUsernameAndUrlExists", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    public boolean isPushTokenDetailsExists(long deviceId) {
        SQLiteDatabase database = connector.getDatabase();
        boolean result = false;
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM "
                                + DatabaseSchema.TABLE_PUSH_TOKEN.name() + " WHERE "
                                + DatabaseSchema.PushTokens.DEVICE_ID.name() + "=?",
                        new String[]{String.valueOf(deviceId)});
                if (cursor.getCount() > 0) {
                    result = true;
                }
                cursor.close();
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "isPushTokenDetailsExists", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    public ArrayList<ContentValues> queryContentValues(String table, String[] columns) {
        SQLiteDatabase database = connector.getDatabase();
        ArrayList<ContentValues> result = null;
        if (database != null) {
            try {
                // No selection or ordering is given, so every row of the table is read, limited to
                // the requested columns.
                Cursor cursor = database.query(table, columns, null, null, null, null, null);
                if (cursor != null) {
                    result = cursorToContentValuesList(cursor);
                }
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "getValueByCriteria", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    public ArrayList<ContentValues> selectRowByColumn(String table, String columnName, long rowId) {
        SQLiteDatabase database = connector.getDatabase();
        // rowId is written into the SQL as a decimal literal rather than bound. For example,
        // column CALL_ID and row 7 give the selection "CALL_ID=7". Like queryValues, the method
        // returns null when there is no database or the query throws.
        String selection = columnName + "=" + rowId;
        if (database != null) {
            try {
                Cursor cur = database.query(table, null, selection, null, null, null, null);
                return cursorToContentValuesList(cur);
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "selectRowByColumn", e);
            } finally {
                connector.close();
            }
        }
        return null;
    }

    public int updateRows(String table, String whereClause, ContentValues contentValues, String[] whereArgs) {
        int result = 0;
        SQLiteDatabase database = connector.getDatabase();
        if (database != null) {
            try {
                // The where clause and its arguments are passed through unchanged. The method
                // returns the number of rows updated, or 0 on failure.
                result = database.update(table, contentValues, whereClause, whereArgs);
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "update", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    public boolean updatePushTokenByUrl(String url, ContentValues contentValues, String table) {
        SQLiteDatabase database = connector.getDatabase();
        boolean result = false;
        if (database != null) {
            try {
                // The filter column is Accounts.URL, whatever table is passed in, so the table
                // must have that column.
                int hasAffected = database.update(
                        table,
                        contentValues,
                        DatabaseSchema.Accounts.URL.name() + "=?",
                        new String[]{url});
                // True only when at least one row changed; a url that matches nothing gives false,
                // just as an error does.
                if (hasAffected > 0) {
                    result = true;
                }
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "updatePushTokenDetails", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    public boolean updateHistoryInfo(AccountRecord historyRequest, ContentValues contentValues, String table) {
        SQLiteDatabase database = connector.getDatabase();
        boolean result = false;
        if (database != null) {
            try {
                // Both values come from the record, in placeholder order, username then url.
                int hasAffected = database.update(
                        table,
                        contentValues,
                        DatabaseSchema.Accounts.USERNAME.name() + "=? AND " + DatabaseSchema.Accounts.URL.name() + "=?",
                        new String[]{
                                historyRequest.getUsername(),
                                historyRequest.getUrl()
                        });
                if (hasAffected > 0) {
                    result = true;
                }
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "updatePushTokenDetails", e);
            } finally {
                connector.close();
            }
        }
        // Logged after the connector is closed, so the line also appears when no database was
        // available, with the result false.
        Logger.debug(LOG_TAG, "updateHistoryInfo: " + result);
        return result;
    }

    public boolean updatePushTokenByDeviceId(Object deviceId, ContentValues contentValues, String table) {
        SQLiteDatabase database = connector.getDatabase();
        boolean result = false;
        if (database != null) {
            try {
                int hasAffected = database.update(
                        table,
                        contentValues,
                        DatabaseSchema.PushTokens.DEVICE_ID.name() + "=?",
                        new String[]{String.valueOf(deviceId)});
                if (hasAffected > 0) {
                    result = true;
                }
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "updatePushTokenDetails", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    public void updatePushTokenDetails(String username, String url, ContentValues contentValues, String table) {
        SQLiteDatabase database = connector.getDatabase();
        if (database != null) {
            try {
                // The arguments are bound url first, then username, matching the clause order. The
                // update count is discarded, so callers cannot tell whether a row changed.
                database.update(
                        table,
                        contentValues,
                        DatabaseSchema.Accounts.URL.name() + "=? AND " + DatabaseSchema.Accounts.USERNAME.name() + "=?",
                        new String[]{url, username});
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "updatePushTokenDetails", e);
            } finally {
                connector.close();
            }
        }
    }

    public boolean checkIfExists(String query, String[] values) {
        SQLiteDatabase database = connector.getDatabase();
        boolean result = false;
        if (database != null) {
            try {
                // Takes a complete SELECT; the result is true when it returns at least one row.
                Cursor cursor = database.rawQuery(query, values);
                if (cursor.getCount() > 0) {
                    result = true;
                }
                cursor.close();
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "checkIfExists", e);
            } finally {
                connector.close();
            }
        }
        return result;
    }

    /**
     * Number of rows in the table whose column equals the single bound value; 0 on any failure.
     */
    public int count(String table, String column, String[] values) {
        // The single placeholder means values must hold exactly one element. COUNT(*) always
        // yields one row, so an empty list here can only come from rawRows failing.
        ArrayList<ContentValues> rows = rawRows("SELECT COUNT(*) AS C FROM " + table + " WHERE " + column + "=?", values);
        // The count comes back as text through cursorToContentValuesList, and getAsInteger parses
        // it; for example, a count of 3 is stored as "3" and returned as 3.
        return rows.isEmpty() ? 0 : rows.get(0).getAsInteger("C");
    }

    /**
     * Runs a complete SELECT statement and returns its rows; an empty list when no database is
     * available or the query throws.
     */
    @NonNull
    protected ArrayList<ContentValues> rawRows(String sql, String[] args) {
        SQLiteDatabase database = connector.getDatabase();
        if (database != null) {
            try {
                // cursorToContentValuesList closes the cursor itself. The return value is fully
                // built before finally closes the connector.
                return cursorToContentValuesList(database.rawQuery(sql, args));
            } catch (Exception e) {
                Logger.errorWithException(LOG_TAG, "rawRows", e);
            } finally {
                connector.close();
            }
        }
        // A fresh empty list is returned when there is no database or an exception is logged, so
        // callers never receive null.
        return new ArrayList<>();
    }

    /** The first row of rawRows, or null. */
    @Nullable
    protected ContentValues firstRow(String sql, String[] args) {
        // Every row the SQL yields is read, and only the first is kept.
        ArrayList<ContentValues> rows = rawRows(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Bind arguments as their String.valueOf text. */
    protected static String[] args(Object... values) {
        // Each element becomes its String.valueOf text. For example, args(5L, null, "x") gives
        // {"5", "null", "x"}, so a null becomes the literal text "null", not a SQL NULL.
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    public void createAllTables(SQLiteDatabase sqLiteDatabase) {
        // Each table is created with IF NOT EXISTS, so calling this again leaves existing tables
        // and their rows as they are, and does not change their columns.
        createTable(sqLiteDatabase, DatabaseSchema.Conversations.columnDefinitions(), DatabaseSchema.TABLE_CONVERSATION.name());
        createTable(sqLiteDatabase, DatabaseSchema.Calls.columnDefinitions(), DatabaseSchema.TABLE_CALL.name());
        createTable(sqLiteDatabase, DatabaseSchema.CallContacts.columnDefinitions(), DatabaseSchema.TABLE_CALL_CONTACT.name());

        // Each helper pairs one schema column set with one table name; the remaining tables are
        // created inline with createTable.
        createLogsTable(sqLiteDatabase);
        createEventLogsTable(sqLiteDatabase);
        createHistoryTable(sqLiteDatabase);
        createMsgTable(sqLiteDatabase);
        createDraftMsgTable(sqLiteDatabase);
        createFilesTable(sqLiteDatabase);
        createContactsTable(sqLiteDatabase);
        createParticipantTable(sqLiteDatabase);
        createMessageRecipientTable(sqLiteDatabase);
        createGroupsTable(sqLiteDatabase);
        createGroupsContactsTable(sqLiteDatabase);
        createMbnMetadataTable(sqLiteDatabase);
        createContactsMetadataTable(sqLiteDatabase);
        createMemberAccountsTable(sqLiteDatabase);
        createPushTokenTable(sqLiteDatabase);
        createQuickMessageTable(sqLiteDatabase);
        createVoicemailMessagesTable(sqLiteDatabase);
        createLastUpdateTable(sqLiteDatabase);
        createModuleLastSyncTable(sqLiteDatabase);
        createTimeZonesTable(sqLiteDatabase);
        createConfigurationTable(sqLiteDatabase);
        // The two scheduled-message tables are created inline with createTable rather than through
        // a helper.
        createTable(sqLiteDatabase, DatabaseSchema.ScheduledMessages.columnDefinitions(), DatabaseSchema.TABLE_SCHEDULED_MSG.name());
        createTable(sqLiteDatabase, DatabaseSchema.ScheduledMessageRecipients.columnDefinitions(), DatabaseSchema.TABLE_SCHEDULED_MSG_RECIPIENT.name());
    }

}
