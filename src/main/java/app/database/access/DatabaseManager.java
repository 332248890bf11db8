/*
 * Serves as the entry point for core database work: each read and write first checks that the user
 * is logged in, then delegates to the CoreDatabaseAccess singleton, or, for delete, to the
 * holder's database. While logged out these methods return the same values as on failure (0, null
 * or false) without touching the database. deleteAll and initialize skip the login check;
 * initialize creates any missing tables.
 */
package app.database.access;

import android.content.ContentValues;

import app.common.util.AppPreferences;

import com.dravenex.sl2_bb.CTAppExtension;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DatabaseManager {
    public static final String ACTION_ADD = "add_elem";
    public static final String ACTION_REMOVE = "remove_elem";
    public static final String ACTION_UPDATE = "update_elem";
    public static final String ACTION_ADD_OR_UPDATE = "add_or_update_elem";
    public static final String ACTION_VECTOR_NUKE = "vector_nuke";

    private static volatile DatabaseManager instance;

    /**
     * The volatile field lets the unlocked first check see a fully built instance, and the second
     * check inside the lock makes sure only one is created.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public boolean deleteAll() {
        return CoreDatabaseAccess.getInstance().deleteAllData();
    }

    public boolean initialize() {
        // Throws IllegalStateException unless DatabaseHolder.initialize has already run, which
        // CoreDatabaseAccess.initialize does.
        SQLiteDatabase sqLiteDatabase = DatabaseHolder.getInstance().getDatabase();
        if (sqLiteDatabase == null)
            return false;

        CoreDatabaseAccess.getInstance().createAllTables(sqLiteDatabase);
        return true;
    }

    public long insert(ContentValues valuesToInsert, String tableName) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return CoreDatabaseAccess.getInstance().insertRow(tableName, valuesToInsert);
        }
        return 0;
    }

    public boolean delete(String tableName, String selection, String[] selectionArgs) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            SQLiteDatabase sqLiteDatabase = DatabaseHolder.getInstance().getDatabase();
            // delete runs outside any try/catch, so its exceptions reach the caller; true means at
            // least one row was removed.
            return sqLiteDatabase != null && sqLiteDatabase.delete(tableName, selection, selectionArgs) > 0;
        }
        return false;
    }

    public ArrayList<ContentValues> query(String tableName, String columnName, String value) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return CoreDatabaseAccess.getInstance().queryByColumn(tableName, columnName, value);
        }
        return null;
    }

    public ArrayList<ContentValues> queryWithArgs(String tableName, String selection,
                                                  String[] selectionArgs) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return CoreDatabaseAccess.getInstance().rawQueryWithArgs(tableName, selection, selectionArgs);
        }
        return null;
    }

    public ArrayList<ContentValues> queryAll(String tableName) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return CoreDatabaseAccess.getInstance().selectAll(tableName, null);
        }
        return null;
    }

    /**
     * The && short-circuits, so while logged out no update is attempted and false comes back.
     */
    public boolean updateAll(String tableName, ContentValues valuesToInsert, String key, Object value) {
        return AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()) &&
                CoreDatabaseAccess.getInstance().updateAllRows(tableName, valuesToInsert, key, value);
    }

    public boolean updateItem(String tableName, ContentValues valuesToInsert, String key, Object value) {
        return AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()) &&
                CoreDatabaseAccess.getInstance().updateRow(tableName, valuesToInsert, key, value);
    }

}
