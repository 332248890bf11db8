/*
 * Holds one method per target schema version, each run in its own transaction on the database
 * given to onUpgrade. Each returns true on success; on an exception it logs, stores the message in
 * the report for MigrationReport.report and returns false, and endTransaction runs in finally
 * either way.
 */
package app.database.migration;

import app.database.access.BaseDatabaseHelper;
import app.database.schema.DatabaseTable;
import app.log.Logger;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

/**
 * Defines the steps needed to migrate this SQL DB to a new version.
 */
public class MigrationSteps {
    public static final String TAG = "c";

    public static boolean migrateToVersion2(SQLiteDatabase db, MigrationReport migrationReport) {
        db.beginTransaction();
        try {
            // Gives "SIP_PROTOCOL TEXT ", name and type in one string as addColumn expects; if the
            // column already exists, ALTER TABLE throws and the step returns false.
            String memberColumnToAdd = DatabaseTable.MemberColumn.SIP_PROTOCOL.name() + DatabaseTable.TEXT_TYPE;
            BaseDatabaseHelper.addColumn(db, DatabaseTable.TABLE_MEMBER_ACCOUNTS.name(), memberColumnToAdd);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "Error updating DB to version 2: " + e.getMessage());
            migrationReport.errorMessage = e.getMessage();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Adds ORGANIZATION (the account's organization name, read back by MemberAccount) to the member table.
     */
    public static boolean migrateToVersion4(SQLiteDatabase db, MigrationReport migrationReport) {
        db.beginTransaction();
        try {
            // Same pattern as version 2: name and type joined, e.g. "ORGANIZATION TEXT ".
            BaseDatabaseHelper.addColumn(db, DatabaseTable.TABLE_MEMBER_ACCOUNTS.name(), DatabaseTable.MemberColumn.ORGANIZATION.name() + DatabaseTable.TEXT_TYPE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "Error updating Core DB to version 4: " + e.getMessage());
            migrationReport.errorMessage = e.getMessage();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Adds EMAIL (the account's e-mail, read back by MemberAccount) to the member table.
     */
    public static boolean migrateToVersion5(SQLiteDatabase db, MigrationReport migrationReport) {
        db.beginTransaction();
        try {
            BaseDatabaseHelper.addColumn(db, DatabaseTable.TABLE_MEMBER_ACCOUNTS.name(), DatabaseTable.MemberColumn.EMAIL.name() + DatabaseTable.TEXT_TYPE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "Error updating Core DB to version 5: " + e.getMessage());
            migrationReport.errorMessage = e.getMessage();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public static boolean migrateToVersion3(SQLiteDatabase db, MigrationReport migrationReport) {
        Logger.debug(TAG, "Started updating Core DB to version 3");
        db.beginTransaction();
        try {
            // Uses IF NOT EXISTS, so an existing user data table is left as is and the step still
            // succeeds.
            BaseDatabaseHelper.createTableIfNotExists(db,
                    DatabaseTable.UserDataColumn.getSchemaDefinition(),
                    DatabaseTable.TABLE_USER_DATA.name());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "Error updating Core DB to version 3: " + e.getMessage());
            migrationReport.errorMessage = e.getMessage();
            return false;
        } finally {
            db.endTransaction();
            // Logged from finally so the end marker appears on success and on failure.
            Logger.debug(TAG, "Ended updating Core DB to version 3");
        }

        return true;
    }
}
