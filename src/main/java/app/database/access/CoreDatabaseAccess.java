/*
 * Binds BaseDatabaseHelper to the core database as a lazily created singleton. initialize must run
 * before the first getInstance call, since the constructor hands the base class whatever holder
 * the static field holds at that moment.
 */
package app.database.access;

import app.database.migration.CoreSqliteOpenHelper;
import app.database.schema.DatabaseTable;

public class CoreDatabaseAccess extends BaseDatabaseHelper {
    private static CoreDatabaseAccess instance;
    private static DatabaseHolder databaseHolder;

    /**
     * Private constructor to aid in enforcing the "singleton"-ness of the instance
     */
    private CoreDatabaseAccess() throws NullPointerException {
        super(databaseHolder);
    }

    public static synchronized CoreDatabaseAccess getInstance() {
        if (instance == null) {
            instance = new CoreDatabaseAccess();
        }
        return instance;
    }

    public static void initialize(CoreSqliteOpenHelper coreSqliteOpenHelper) {
        DatabaseHolder.initialize(coreSqliteOpenHelper);
        databaseHolder = DatabaseHolder.getInstance();
    }

    @Override
    public String getDatabaseName() {
        return DatabaseTable.DATABASE_CORE.name();
    }
}
