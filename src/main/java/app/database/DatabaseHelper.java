/*
 * Opens the app's SQLite database through one shared helper. On a new database it builds every
 * table; on an older one it moves the schema forward one version at a time. getInstance hands out
 * the helper, and the base class then calls onCreate or onUpgrade. onUpgrade passes one success
 * flag and one MigrationReport through twenty-two ordered steps, each raising the schema by one
 * version, so a step runs only after every earlier needed step has succeeded. When a step fails,
 * the report is stamped with the version that failed and sent, and no later step runs.
 */
package app.database;

import android.content.Context;

import app.calllog.data.SecureLineDatabase;
import app.data.schema.DatabaseSchema;
import app.database.migration.MigrationReport;
import app.log.Logger;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set once by getInstance and never cleared, so every caller after the first shares this
     * helper and its database.
     */
    private static DatabaseHelper instance;

    /**
     * Private, so getInstance is the only way to get a helper.
     */
    private DatabaseHelper(Context context) {
        // The database name comes from DatabaseSchema, and 23 is the version onUpgrade has to
        // reach. Adding a version means raising this number and appending a matching block at the
        // end of onUpgrade.
        super(context, DatabaseSchema.SECURE_LINE_DB.name(), DatabaseSchema.CURSOR_FACTORY,
                23);
    }

    /**
     * Synchronized so two threads racing on first use cannot build two helpers. Only the first
     * caller's Context is used; Context arguments passed on later calls are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Builds the whole table set on an empty database by handing it to the SecureLineDatabase
     * singleton. No migration step runs on this path, so the tables it creates have to match the
     * version-23 layout directly.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        SecureLineDatabase.getInstance().createAllTables(db);
    }

    // Runs each migration step in order; stops at the first failure and reports it
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.debug(DatabaseHelper.class.getSimpleName(),
                "Database Upgrade initiated");

        // Starts true so the first step always runs. Every later block tests this flag, so once it
        // turns false all remaining blocks do nothing.
        boolean isMigrationSuccessful = true;
        // A single report is shared by all steps and gets both versions up front. Each step
        // receives it as an argument, and on failure upgradeVersion is set to that step's target
        // before report() is called.
        MigrationReport report = new MigrationReport("DB_UI", oldVersion,
                newVersion);

        // The first block does not test the flag, since nothing can have failed yet. Example:
        // oldVersion 5 skips the blocks for 2 through 5 and runs 6 through 23 in order.
        if (oldVersion < 2) {
            isMigrationSuccessful = DbMigrations.upgradeToVersion2(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 2;
                // Sent at once, before the log line, so the report names the step that stopped the
                // chain.
                report.report();
            }
            // Logged whether the step passed or failed, so the log shows the last version
            // attempted.
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 2=" + isMigrationSuccessful);
        }

        // From here on, a block needs both an old enough starting version and a clean run so far.
        // The flag is known to be true inside the block, so the &= leaves exactly this step's own
        // result.
        if (oldVersion < 3 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion3(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 3;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 3=" + isMigrationSuccessful);
        }

        if (oldVersion < 4 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion4(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 4;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 4=" + isMigrationSuccessful);
        }

        if (oldVersion < 5 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion5(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 5;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 5=" + isMigrationSuccessful);
        }

        if (oldVersion < 6 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion6(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 6;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 6=" + isMigrationSuccessful);
        }

        if (oldVersion < 7 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion7(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 7;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 7=" + isMigrationSuccessful);
        }

        // Example: with oldVersion 7, this is the second step run, right after the step to 7
        // succeeds.
        if (oldVersion < 8 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion8(db, report);
            // Example: if the step to 8 returns false, upgradeVersion becomes 8, the report is
            // sent, the log reads "Migrated to version 8=false", and the blocks for 9 through 23
            // are all skipped.
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 8;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 8=" + isMigrationSuccessful);
        }

        if (oldVersion < 9 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion9(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 9;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 9=" + isMigrationSuccessful);
        }

        if (oldVersion < 10 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion10(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 10;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 10=" + isMigrationSuccessful);
        }

        if (oldVersion < 11 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion11(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 11;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 11=" + isMigrationSuccessful);
        }

        if (oldVersion < 12 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion12(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 12;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 12=" + isMigrationSuccessful);
        }

        if (oldVersion < 13 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion13(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 13;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 13=" + isMigrationSuccessful);
        }

        // Steps always run in ascending order because each one expects the schema left by the one
        // before it. Reordering blocks would apply a step to a layout it was not written for.
        if (oldVersion < 14 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion14(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 14;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 14=" + isMigrationSuccessful);
        }

        if (oldVersion < 15 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion15(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 15;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 15=" + isMigrationSuccessful);
        }

        if (oldVersion < 16 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion16(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 16;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 16=" + isMigrationSuccessful);
        }

        if (oldVersion < 17 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion17(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 17;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 17=" + isMigrationSuccessful);
        }

        if (oldVersion < 18 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion18(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 18;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 18=" + isMigrationSuccessful);
        }

        if (oldVersion < 19 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion19(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 19;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 19=" + isMigrationSuccessful);
        }

        if (oldVersion < 20 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion20(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 20;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 20=" + isMigrationSuccessful);
        }

        if (oldVersion < 21 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion21(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 21;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 21=" + isMigrationSuccessful);
        }
        // Same shape as every block above: test oldVersion and the flag, run one step, stamp and
        // send the report on failure, then log.
        if (oldVersion < 22 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion22(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 22;
                report.report();
            }
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 22=" + isMigrationSuccessful);
        }
        // The last step. Its target, 23, equals the version passed to the constructor, so a fully
        // successful run ends at the version this helper declares.
        if (oldVersion < 23 && isMigrationSuccessful) {
            isMigrationSuccessful &= DbMigrations.upgradeToVersion23(db, report);
            if (!isMigrationSuccessful) {
                report.upgradeVersion = 23;
                // A failure here is reported like any other. No later block exists to skip, so the
                // method simply returns after logging.
                report.report();
            }
            // The method itself returns nothing and raises nothing of its own for a failed step.
            // The report and these log lines are the only signals of how far the upgrade got.
            Logger.debug(DatabaseHelper.class.getSimpleName(),
                    "Migrated to version 23=" + isMigrationSuccessful);
        }
    }
}
