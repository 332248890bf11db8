/*
 * Opens the core database file named after DATABASE_CORE at DATABASE_VERSION, creating all tables
 * on first creation and moving older files forward one version at a time on upgrade. gotMigrated
 * links the steps: once one fails, the later steps are skipped and a MigrationReport naming the
 * failed version is sent.
 */
package app.database.migration;

import android.content.Context;

import app.contacts.model2.LogSection;
import app.database.access.CoreDatabaseAccess;
import app.database.schema.DatabaseTable;
import app.log.Logger;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;

public class CoreSqliteOpenHelper extends SQLiteOpenHelper {
    private static CoreSqliteOpenHelper instance;

    public CoreSqliteOpenHelper(Context context) {
        super(context, DatabaseTable.DATABASE_CORE.name(), DatabaseTable.CURSOR_FACTORY, DatabaseTable.DATABASE_VERSION);
    }

    public static synchronized CoreSqliteOpenHelper getInstance(Context context){
        if(instance == null) {
            // The application context is kept so the long-lived singleton holds no shorter-lived
            // context such as an activity.
            instance = new CoreSqliteOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CoreDatabaseAccess.getInstance().createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(CoreSqliteOpenHelper.class.getSimpleName(), "Database Upgrade initiated");

        MigrationReport migrationReport = new MigrationReport("DB_CORE",
                oldVersion, newVersion);
        boolean gotMigrated = true;

        // The version 2 step needs no earlier success because gotMigrated starts true; each later
        // step needs every earlier one to have passed. Example: oldVersion 3 to newVersion 5 skips
        // steps 2 and 3 and runs 4, then 5; if 4 fails, the report carries upgradeVersion 4 and
        // step 5 is skipped.
        if (oldVersion < 2) {
            //  Migrate to version 2
            gotMigrated &= MigrationSteps.migrateToVersion2(db, migrationReport);
            if (!gotMigrated) {
                migrationReport.upgradeVersion = 2;
                migrationReport.report();
            }

            Logger.logDebug(CoreSqliteOpenHelper.class.getSimpleName(),
                    LogSection.Sync, "Migrated to version 2=" + gotMigrated);
        }

        if (oldVersion < 3 && gotMigrated) {
            //  Migrate to version 3
            gotMigrated &= MigrationSteps.migrateToVersion3(db, migrationReport);
            if (!gotMigrated) {
                migrationReport.upgradeVersion = 3;
                migrationReport.report();
            }

            Logger.debug(CoreSqliteOpenHelper.class.getSimpleName(),
                    "Migrated to version 3=" + gotMigrated);
        }

        if (oldVersion < 4 && gotMigrated) {
            gotMigrated &= MigrationSteps.migrateToVersion4(db, migrationReport);
            if (!gotMigrated) {
                migrationReport.upgradeVersion = 4;
                migrationReport.report();
            }
        }

        if (oldVersion < 5 && gotMigrated) {
            gotMigrated &= MigrationSteps.migrateToVersion5(db, migrationReport);
            if (!gotMigrated) {
                migrationReport.upgradeVersion = 5;
                migrationReport.report();
            }
        }
    }
}
