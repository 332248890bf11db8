/*
 * Keeps one process-wide manager that opens a single writable database through the helper handed
 * to initialize and gives that same handle to every caller. getInstance throws until initialize
 * has run. getDatabase opens the handle on first use, under the class lock. openDatabase,
 * closeDatabase and releaseDatabase simply forward to getDatabase and close.
 */
package app.calllog.data;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;

public class DatabaseManager {
    private static DatabaseManager instance;
    private static DatabaseHelper openHelper;
    private volatile int refCount;
    private SQLiteDatabase database;

    public static synchronized DatabaseManager getInstance() {
        if (null == instance) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public static synchronized void initialize(DatabaseHelper helper) {
        // Only the first call takes effect; a helper passed on any later call is ignored.
        if (null == instance) {
            instance = new DatabaseManager();
            openHelper = helper;
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void close() {
        // Does nothing; the database stays open.
    }

    public SQLiteDatabase openDatabase() { return getDatabase(); }

    public void closeDatabase() { close(); }

    public void releaseDatabase() { close(); }
}
