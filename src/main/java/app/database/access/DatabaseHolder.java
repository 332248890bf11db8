/*
 * Keeps one process-wide writable database, opened lazily from the helper given to initialize.
 * initialize must come first: getInstance throws IllegalStateException until then, and later
 * initialize calls are ignored, so the first helper stays. getDatabase is synchronized, so
 * concurrent first calls open the database only once.
 */
package app.database.access;

import app.database.migration.CoreSqliteOpenHelper;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

public class DatabaseHolder {
    private static DatabaseHolder instance;
    private static CoreSqliteOpenHelper helper;
    private volatile int openCount;
    private SQLiteDatabase database;

    public static synchronized DatabaseHolder getInstance() {
        if (instance == null) { //do not forget to call initialize method
            throw new IllegalStateException(DatabaseHolder.class
                    .getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public static synchronized void initialize(CoreSqliteOpenHelper sqliteOpenHelper) {
        if (instance == null) {
            instance = new DatabaseHolder();
            helper = sqliteOpenHelper;
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    // The database stays open; nothing is released here
    public synchronized void release() {
    }
}
