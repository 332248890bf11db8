/*
 * Base for DAOs on the secure-line database: initialize stores a DatabaseManager in a static field
 * that every subclass reads, and getDatabaseName names the database it serves.
 */
package app.calllog.data;

import app.data.schema.DatabaseSchema;
import app.database.DatabaseHelper;

public class SecureLineDatabase extends BaseDao {

    protected static DatabaseManager dbManager;

    protected SecureLineDatabase() throws NullPointerException {
        super(dbManager);
    }

    private static SecureLineDatabase instance;

    public static synchronized SecureLineDatabase getInstance() {
        if (instance == null) {
            instance = new SecureLineDatabase();
        }

        return instance;
    }

    /**
     * Must run before any subclass query uses dbManager.
     */
    public static void initialize(DatabaseHelper databaseHelper) {
        DatabaseManager.initialize(databaseHelper);
        dbManager = DatabaseManager.getInstance();
    }

    @Override
    public String getDatabaseName() {
        return DatabaseSchema.SECURE_LINE_DB.name();
    }
}
