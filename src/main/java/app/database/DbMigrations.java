/*
 * Upgrades a SQLite database schema one version step at a time, with one static method per target
 * version from 2 through 23, each taking the open database and a MigrationReport. Every step opens
 * a transaction, runs its ALTER, CREATE, UPDATE, DELETE or table-rebuild statements, marks the
 * transaction successful as the last statement in its try, and returns true. Any exception skips
 * that mark, is logged, has its message copied into migrationReport.errorMessage, and makes the
 * step return false. The finally block ends the transaction on both paths. Later steps read
 * columns that earlier steps create, such as the participant TYPE and STANDARD_CONTACT_ID columns,
 * so each step expects the schema the previous version left behind.
 */
package app.database;

import app.calllog.data.BaseDao;
import app.calllog.data.ContactsDao;
import app.contacts.model2.LogSection;
import app.data.schema.DatabaseSchema;
import app.database.migration.MigrationReport;
import app.log.Logger;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

/**
 * Stateless holder of the upgrade steps; each method reports success only through its boolean, and
 * on failure the reason is left in the passed report rather than thrown.
 */
public class DbMigrations {
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	public static final String TAG = "b";
	
	/**
	 * Adds the quick-message table and swaps out the history table: existing history rows are kept
	 * under the event-logs name, and a fresh history table is created from the Accounts column
	 * definitions.
	 */
	public static boolean upgradeToVersion2(SQLiteDatabase db, MigrationReport migrationReport) {
		db.beginTransaction();
		try {
			// create table for Quick Messages
			BaseDao.createTable(db, DatabaseSchema.QuickMessages.columnDefinitions(), DatabaseSchema.TABLE_QUICK_MESSAGE.name());
			
			// The rename must come before the createTable below; creating the new history table
			// first would collide with the existing table of the same name.
			BaseDao.renameTable(db, DatabaseSchema.TABLE_HISTORY.name(), DatabaseSchema.TABLE_EVENT_LOGS.name());
			// create new history table
			BaseDao.createTable(db, DatabaseSchema.Accounts.columnDefinitions(), DatabaseSchema.TABLE_HISTORY.name());

			// Reached only if every statement above succeeded; an exception jumps to catch without
			// this mark, so the endTransaction in finally ends the transaction unmarked.
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			// getMessage() can be null for some exceptions, in which case the log shows "null" and
			// errorMessage is stored as null.
			Logger.error(TAG, "Error updating DB to version 2: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			// Runs on both the success and the failure path, so the transaction opened at the top
			// is ended before the method returns either value.
			db.endTransaction();
		}
	}

	/**
	 * Fills new contact, conversation and call-contact columns with starting values, rebuilds the
	 * participant table twice to rename two columns, cuts the call-contact table down to six
	 * columns, and creates the unlistened-message table.
	 */
	public static boolean upgradeToVersion3(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 3");
		db.beginTransaction();
		try {
			// add columns for Contacts Table
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_CONTACTS.name() + " ADD COLUMN STANDARD_ID INTEGER");
			// ADD COLUMN without a DEFAULT leaves existing rows NULL, so each new column here is
			// followed by an UPDATE that stamps every existing row with its starting value: -1 for
			// STANDARD_ID and 0 for TYPE.
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_CONTACTS.name() + " SET STANDARD_ID=-1");
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_CONTACTS.name() + " ADD COLUMN TYPE INTEGER");
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_CONTACTS.name() + " SET TYPE=0");

			// add columns for Conversation Table
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_CONVERSATION.name() + " ADD COLUMN STANDARD_CONTACT_ID INTEGER");
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_CONVERSATION.name() + " SET STANDARD_CONTACT_ID=-1");
			
			// add columns for Partisipant Table
			db.execSQL("ALTER TABLE table_participant RENAME TO tmp_table_participant");
			// Columns declared without a type, such as _id here, get no type affinity in SQLite,
			// so copied values keep whatever storage class they had.
			db.execSQL("CREATE TABLE table_participant ("
        	+ "     _id, "
        	+ "     CONVERSATION_ID INTEGER, "
        	+ "     CREATE_TIME INTEGER, "
        	+ "     MEMBER_ID INTEGER, "
        	+ "     MEMBER_TYPE INTEGER, "
        	+ "     STANDARD_CONTACT_ID INTEGER, "
        	+ "     IS_INITIATOR INTEGER, "
        	+ "     HAS_LEFT INTEGER, "
        	+ "     IS_REMOVED INTEGER, "
        	+ "     LAST_UPDATE INTEGER, "
        	+ "     PARTICIPANT_ID INTEGER"
        	+ " )");
			db.execSQL("INSERT INTO table_participant (_id, CONVERSATION_ID, CREATE_TIME, MEMBER_ID, MEMBER_TYPE, STANDARD_CONTACT_ID, IS_INITIATOR, HAS_LEFT, IS_REMOVED, LAST_UPDATE, PARTICIPANT_ID) "
			+ "     SELECT _id, CONVERSATION_ID, CREATE_TIME, MEMBER_ID, MEMBER_TYPE, ADDRESS_BOOK_CONTACT_ID, IS_INITIATOR, HAS_LEFT, IS_REMOVED, LAST_UPDATE, PARTICIPANT_ID "
			+ "     FROM tmp_table_participant");
			// Dropping the temp table frees the tmp_table_participant name for the second rebuild
			// just below; without it the next RENAME TO would fail.
			db.execSQL("DROP TABLE tmp_table_participant");
			
			// Second rebuild with the same pattern, this time copying MEMBER_TYPE into a column
			// named TYPE. STANDARD_CONTACT_ID now exists in the source table because of the first
			// rebuild.
			db.execSQL("ALTER TABLE table_participant RENAME TO tmp_table_participant");
			db.execSQL("CREATE TABLE table_participant ("
        	+ "     _id, "
        	+ "     CONVERSATION_ID INTEGER, "
        	+ "     CREATE_TIME INTEGER, "
        	+ "     MEMBER_ID INTEGER, "
        	+ "     TYPE INTEGER, "
        	+ "     STANDARD_CONTACT_ID INTEGER, "
        	+ "     IS_INITIATOR INTEGER, "
        	+ "     HAS_LEFT INTEGER, "
        	+ "     IS_REMOVED INTEGER, "
        	+ "     LAST_UPDATE INTEGER, "
        	+ "     PARTICIPANT_ID INTEGER"
        	+ " )");
			db.execSQL("INSERT INTO table_participant (_id, CONVERSATION_ID, CREATE_TIME, MEMBER_ID, TYPE, STANDARD_CONTACT_ID, IS_INITIATOR, HAS_LEFT, IS_REMOVED, LAST_UPDATE, PARTICIPANT_ID) "
			+ "     SELECT _id, CONVERSATION_ID, CREATE_TIME, MEMBER_ID, MEMBER_TYPE, STANDARD_CONTACT_ID, IS_INITIATOR, HAS_LEFT, IS_REMOVED, LAST_UPDATE, PARTICIPANT_ID "
			+ "     FROM tmp_table_participant");
			db.execSQL("DROP TABLE tmp_table_participant");
			
			// add column for Conversation Table
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_CONVERSATION.name() + " ADD COLUMN IS_NOTIFICATION_ENABLED INTEGER");
			// Existing conversations start with notifications enabled (1), while the other new
			// columns in this step start at -1 or 0.
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_CONVERSATION.name() + " SET IS_NOTIFICATION_ENABLED=1");
			
			// add columns for Call_Contact Table
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_CALL_CONTACT.name() + " ADD COLUMN STANDARD_CONTACT_ID INTEGER");
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_CALL_CONTACT.name() + " SET STANDARD_CONTACT_ID=-1");
			// Keeps only rows whose DEVICE_CONTACT_ID is -1 or NULL. For example, a row with
			// DEVICE_CONTACT_ID 7 is deleted, while one with -1 stays. This must run before the
			// rebuild below, which drops the DEVICE_CONTACT_ID column.
			db.execSQL("DELETE FROM " + DatabaseSchema.TABLE_CALL_CONTACT.name() + " WHERE DEVICE_CONTACT_ID!=-1 AND DEVICE_CONTACT_ID IS NOT NULL");
			
			// The rebuild keeps just six columns. STANDARD_CONTACT_ID must already exist in the
			// old table (added above) for the SELECT to find it, and every other column of the old
			// table is discarded with the drop.
			db.execSQL("ALTER TABLE table_call_contact RENAME TO tmp_table_call_contact");
			db.execSQL("CREATE TABLE table_call_contact ("
				+ "_id, "
				+ "CALL_ID, "
				+ "MEMBER_ID, "
				+ "STANDARD_CONTACT_ID, "
				+ "PHONE_NUMBER, "
				+ "LOCATION"
				+ ")");
			db.execSQL("INSERT INTO table_call_contact (_id, CALL_ID, MEMBER_ID, STANDARD_CONTACT_ID, PHONE_NUMBER, LOCATION) "
				+ " SELECT _id, CALL_ID, MEMBER_ID, STANDARD_CONTACT_ID, PHONE_NUMBER, LOCATION "
				+ " FROM tmp_table_call_contact");
			db.execSQL("DROP TABLE tmp_table_call_contact");
			
			
			// Create table of UnlistenedMsg
			BaseDao.createTable(db, DatabaseSchema.MemberUnlistenedCounts.columnDefinitions(), DatabaseSchema.TABLE_VOICEMAIL_MESSAGES.name());
			
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 3: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			// Logged in finally so the end message appears whether the step returned true or
			// false.
			Logger.debug(TAG, "Ended updating DB to version 3");
		}
	}

	/**
	 * Adds middle name and company to contacts, both set to an empty string on existing rows
	 * rather than left NULL.
	 */
	public static boolean upgradeToVersion4(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 4");
		db.beginTransaction();
		try {
			// add columns for Contacts Table
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_CONTACTS.name() + " ADD COLUMN MIDDLE_NAME TEXT");
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_CONTACTS.name() + " SET MIDDLE_NAME=''");
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_CONTACTS.name() + " ADD COLUMN COMPANY TEXT");
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_CONTACTS.name() + " SET COMPANY=''");
			
			// Uses Contacts.tableColumns() where the other steps pass columnDefinitions(), and
			// names the contacts table that the ALTERs above just changed; what happens for a
			// table that already exists is decided inside BaseDao.createTable.
			BaseDao.createTable(db, DatabaseSchema.Contacts.tableColumns(), DatabaseSchema.TABLE_CONTACTS.name());
			
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 4: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 4");
		}
	}

	/**
	 * Adds PRIMARY_TYPE to the MBN metadata table, with 0 on every existing row.
	 */
	public static boolean upgradeToVersion5(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 5");
		db.beginTransaction();
		try {
			// add column for MBN metadata Table
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_MBN_METADATA.name() + " ADD COLUMN PRIMARY_TYPE INTEGER");
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_MBN_METADATA.name() + " SET PRIMARY_TYPE=0");
			
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 5: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 5");
		}
	}

	/**
	 * Creates the module last-update table; only the exception path reports failure, so a
	 * createTable call that returns normally counts as success.
	 */
	public static boolean upgradeToVersion6(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 6");
		db.beginTransaction();
		try {
			BaseDao.createTable(db, DatabaseSchema.ModuleLastUpdates.columnDefinitions(), DatabaseSchema.TABLE_LAST_UPDATE.name());
			
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 6: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 6");
		}
	}

	/**
	 * Adds SIP_PROTOCOL with no UPDATE and no DEFAULT, so existing member-account rows read NULL
	 * for it.
	 */
	public static boolean upgradeToVersion7(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 7");
		db.beginTransaction();
		try {
			// add column for Member_AccountsFullInfo Table
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " ADD COLUMN SIP_PROTOCOL TEXT");
			
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 7: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 7");
		}
	}

	/**
	 * Adds three MBN metadata columns, each followed by an UPDATE: COUNTRY_CODE and
	 * ASSIGNED_TO_NAME become '', and ASSIGNED_TO_ID becomes -1.
	 */
	public static boolean upgradeToVersion8(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 8");
		db.beginTransaction();
		try {
			// add column for MBN metadata Table
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_MBN_METADATA.name() + " ADD COLUMN COUNTRY_CODE TEXT");
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_MBN_METADATA.name() + " SET COUNTRY_CODE=''");
			
			// add column for MBN metadata Table
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_MBN_METADATA.name() + " ADD COLUMN ASSIGNED_TO_ID INTEGER");
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_MBN_METADATA.name() + " SET ASSIGNED_TO_ID=-1");
			
			// add column for MBN metadata Table
			db.execSQL("ALTER TABLE " + DatabaseSchema.TABLE_MBN_METADATA.name() + " ADD COLUMN ASSIGNED_TO_NAME TEXT");
			db.execSQL("UPDATE " + DatabaseSchema.TABLE_MBN_METADATA.name() + " SET ASSIGNED_TO_NAME=''");
			
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 8: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 8");
		}
	}

    /**
     * From here on, table names are written as literals rather than taken from DatabaseSchema, so
     * a name change in DatabaseSchema does not reach these statements.
     */
    public static boolean upgradeToVersion9(SQLiteDatabase db, MigrationReport migrationReport) {
        Logger.debug(TAG, "Started updating DB to version 9");
        db.beginTransaction();
        // updateAllCountryCodes reports failure by returning false; the explicit throw turns that
        // into the catch path, so the report gets its fixed message and the ALTER below never
        // runs.
        try {
            // Set up Country Code for the Contacts.
            if(!ContactsDao.getInstance().updateAllCountryCodes(db))
                throw new Exception("Country codes weren't updated successfully");

            // add column 'section' for Log Table
            db.execSQL("ALTER TABLE TABLE_LOGS ADD COLUMN SECTION INTEGER");
            // Stores the enum's ordinal, e.g. 0 if General is the first constant; reordering the
            // LogSection constants would change which section the existing rows refer to.
            db.execSQL("UPDATE TABLE_LOGS SET SECTION=" + LogSection.General.ordinal());

            db.setTransactionSuccessful();
            return true;
        }
        catch (Exception e) {
            Logger.error(TAG, "Error updating DB to version 9: " + e.getMessage());
            migrationReport.errorMessage = e.getMessage();
            return false;
        }
        finally {
            db.endTransaction();
            Logger.debug(TAG, "Ended updating DB to version 9");
        }
    }

	/**
	 * Adds IS_DELETED to contacts, with 0 on every existing row.
	 */
	public static boolean upgradeToVersion10(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 10");
		db.beginTransaction();
		try {
			// add column for Contact Table
			db.execSQL("ALTER TABLE TABLE_CONTACTS ADD COLUMN IS_DELETED INTEGER");
            db.execSQL("UPDATE TABLE_CONTACTS SET IS_DELETED=0");

			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 10: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 10");
		}
	}
    
    /**
     * Creates the module last-sync table, which is separate from the last-update table created in
     * version 6.
     */
    public static boolean upgradeToVersion11(SQLiteDatabase db, MigrationReport migrationReport) {
	Logger.debug(TAG, "Started updating DB to version 11");
	db.beginTransaction();
	try{        
        // create table for module last sync
        BaseDao.createTable(db, DatabaseSchema.ModuleLastSyncs.columnDefinitions(), DatabaseSchema.TABLE_MODULE_LAST_SYNC.name());

            db.setTransactionSuccessful();
        return true;
    }
    catch (Exception e) {
        Logger.error(TAG, "Error updating DB to version 11: " + e.getMessage());
        migrationReport.errorMessage = e.getMessage();
        return false;
    }
    finally {
        db.endTransaction();
        Logger.debug(TAG, "Ended updating DB to version 11");
        }
    }
    	
	/**
	 * Adds TIME_ZONE to member accounts and to contacts. With DEFAULT 0, existing rows already
	 * read 0, and the UPDATEs store 0 explicitly.
	 */
	public static boolean upgradeToVersion12(SQLiteDatabase db, MigrationReport migrationReport) {
        Logger.debug(TAG, "Started updating DB to version 12");
        db.beginTransaction();
        try{        
            // add time zone columns for Member Accounts and Contact Tables
            db.execSQL("ALTER TABLE TABLE_MEMBER_ACCOUNTS_FULL_INFO ADD COLUMN TIME_ZONE INTEGER DEFAULT 0");
            db.execSQL("UPDATE TABLE_MEMBER_ACCOUNTS_FULL_INFO SET TIME_ZONE=0");
            db.execSQL("ALTER TABLE TABLE_CONTACTS ADD COLUMN TIME_ZONE INTEGER DEFAULT 0");
            db.execSQL("UPDATE TABLE_CONTACTS SET TIME_ZONE=0");
                db.setTransactionSuccessful();
            return true;
        }
        catch (Exception e) {
            Logger.error(TAG, "Error updating DB to version 12: " + e.getMessage());
            migrationReport.errorMessage = e.getMessage();
            return false;
        }
        finally {
            db.endTransaction();
            Logger.debug(TAG, "Ended updating DB to version 12");
            }
        }
    
	/**
	 * Adds CURRENT_MEMBER_ID to the call and call-contact tables, with -1 on every existing row.
	 */
	public static boolean upgradeToVersion13(SQLiteDatabase db, MigrationReport migrationReport) {
        Logger.debug(TAG, "Started updating DB to version 13");
        db.beginTransaction();
        try{        
            // add column for Call and Call_Contact Tables
			db.execSQL("ALTER TABLE TABLE_CALL ADD COLUMN CURRENT_MEMBER_ID INTEGER");
            db.execSQL("UPDATE TABLE_CALL SET CURRENT_MEMBER_ID=-1");
			db.execSQL("ALTER TABLE TABLE_CALL_CONTACT ADD COLUMN CURRENT_MEMBER_ID INTEGER");
            db.execSQL("UPDATE TABLE_CALL_CONTACT SET CURRENT_MEMBER_ID=-1");

            db.setTransactionSuccessful();
            return true;
        }
        catch (Exception e) {
            Logger.error(TAG, "Error updating DB to version 13: " + e.getMessage());
            migrationReport.errorMessage = e.getMessage();
            return false;
        }
        finally {
            db.endTransaction();
            Logger.debug(TAG, "Ended updating DB to version 13");
            }
        }

	/**
	 * Creates the time-zones table from the TimeZones column definitions.
	 */
	public static boolean upgradeToVersion14(SQLiteDatabase db, MigrationReport migrationReport) {
        Logger.debug(TAG, "Started updating DB to version 14");
        db.beginTransaction();
        try{
            BaseDao.createTable(db, DatabaseSchema.TimeZones.columnDefinitions(), DatabaseSchema.TABLE_TIME_ZONES.name());

            db.setTransactionSuccessful();
            return true;
        }
        catch (Exception e) {
            Logger.error(TAG, "Error updating DB to version 14: " + e.getMessage());
            migrationReport.errorMessage = e.getMessage();
            return false;
        }
        finally {
            db.endTransaction();
            Logger.debug(TAG, "Ended updating DB to version 14");
        }
	}

	/**
	 * Adds TARGET_MBN to calls and MBN_TO_CALL to contacts, both defaulting to '' for old and new
	 * rows alike.
	 */
	public static boolean upgradeToVersion15(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 15");
		db.beginTransaction();
		try{
			db.execSQL("ALTER TABLE TABLE_CALL ADD COLUMN TARGET_MBN TEXT DEFAULT ''");
			db.execSQL("UPDATE TABLE_CALL SET TARGET_MBN=''");

			db.execSQL("ALTER TABLE TABLE_CONTACTS ADD COLUMN MBN_TO_CALL TEXT DEFAULT ''");
			db.execSQL("UPDATE TABLE_CONTACTS SET MBN_TO_CALL=''");

			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 15: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 15");
		}
	}

	/**
	 * Relies on DEFAULT -1 alone, with no UPDATE: SQLite gives existing rows the column default,
	 * so every current contact reads -1.
	 */
	public static boolean upgradeToVersion16(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 16");
		db.beginTransaction();
		try{
			db.execSQL("ALTER TABLE TABLE_CONTACTS ADD COLUMN STANDARD_PHONE_TYPE INTEGER DEFAULT -1");

			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 16: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 16");
		}
	}

	/**
	 * Rebuilds the participant table with an INTEGER PRIMARY KEY AUTOINCREMENT _id and only seven
	 * columns, dropping CREATE_TIME, HAS_LEFT, IS_REMOVED and LAST_UPDATE. It reads the TYPE and
	 * STANDARD_CONTACT_ID columns that the version 3 rebuild created.
	 */
	public static boolean upgradeToVersion17(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 17");
		try{
			db.beginTransaction();

			// SQLite matches table names case-insensitively, so TABLE_PARTICIPANT here is the
			// table_participant built in version 3.
			db.execSQL("ALTER TABLE TABLE_PARTICIPANT RENAME TO TMP_TABLE_PARTICIPANT");
			db.execSQL("CREATE TABLE TABLE_PARTICIPANT ("
					+ "_id INTEGER primary key autoincrement, "
					+ "CONVERSATION_ID INTEGER, "
					+ "MEMBER_ID INTEGER, "
					+ "TYPE INTEGER, "
					+ "STANDARD_CONTACT_ID INTEGER, "
					+ "IS_INITIATOR INTEGER, "
					+ "PARTICIPANT_ID INTEGER"
					+ " )");

			// _id is copied explicitly, so existing ids survive, and AUTOINCREMENT keeps later
			// rows above the largest id used. Because _id is now the primary key, a duplicate _id
			// among the old rows makes this INSERT throw and the step return false.
			db.execSQL("INSERT INTO TABLE_PARTICIPANT ("
					+ "_id, "
					+ "CONVERSATION_ID, "
					+ "MEMBER_ID, "
					+ "TYPE, "
					+ "STANDARD_CONTACT_ID, "
					+ "IS_INITIATOR, "
					+ "PARTICIPANT_ID"
					+ ") "
					+ " SELECT "
					+ "_id, "
					+ "CONVERSATION_ID, "
					+ "MEMBER_ID, "
					+ "TYPE, "
					+ "STANDARD_CONTACT_ID, "
					+ "IS_INITIATOR, "
					+ "PARTICIPANT_ID"
					+ "  FROM TMP_TABLE_PARTICIPANT");
			// Dropping the renamed table also discards the four columns that were not carried
			// over.
			db.execSQL("DROP TABLE TMP_TABLE_PARTICIPANT");

			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 17: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 17");
		}
	}

	/**
	 * Creates the configuration table and adds ORGANIZATION_ID, default 0, to member accounts;
	 * both changes share this one transaction.
	 */
	public static boolean upgradeToVersion18(SQLiteDatabase db, MigrationReport migrationReport) {
        Logger.debug(TAG, "Started updating DB to version 18");
        db.beginTransaction();
        try{
            BaseDao.createTable(db, DatabaseSchema.Configurations.columnDefinitions(), DatabaseSchema.TABLE_CONFIGURATION.name());
            db.execSQL("ALTER TABLE TABLE_MEMBER_ACCOUNTS_FULL_INFO ADD COLUMN ORGANIZATION_ID INTEGER DEFAULT 0");

            db.setTransactionSuccessful();
            return true;
        }
        catch (Exception e) {
            Logger.error(TAG, "Error updating DB to version 18: " + e.getMessage());
            migrationReport.errorMessage = e.getMessage();
            return false;
        }
        finally {
            db.endTransaction();
            Logger.debug(TAG, "Ended updating DB to version 18");
        }
	}

	/**
	 * Adds ROUTE_TYPE (default 0) and SIM_PHONE_NUMBER (no default, so NULL on existing rows) to
	 * MBN metadata.
	 */
	public static boolean upgradeToVersion19(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 19");
		db.beginTransaction();
		try{
			db.execSQL("ALTER TABLE TABLE_MBN_METADATA ADD COLUMN ROUTE_TYPE INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE TABLE_MBN_METADATA ADD COLUMN SIM_PHONE_NUMBER TEXT");

			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 19: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 19");
		}
	}

	/**
	 * Creates the scheduled-message and recipient tables, then adds IS_ADMIN, default 0, to the
	 * participant table rebuilt in version 17.
	 */
	public static boolean upgradeToVersion20(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 20");
		db.beginTransaction();
		try{
			BaseDao.createTable(db, DatabaseSchema.ScheduledMessages.columnDefinitions(), DatabaseSchema.TABLE_SCHEDULED_MSG.name());
			BaseDao.createTable(db, DatabaseSchema.ScheduledMessageRecipients.columnDefinitions(), DatabaseSchema.TABLE_SCHEDULED_MSG_RECIPIENT.name());

			db.execSQL("ALTER TABLE TABLE_PARTICIPANT ADD COLUMN IS_ADMIN INTEGER DEFAULT 0");

			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 20: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 20");
		}
	}

	/**
	 * Adds three external-standard participant columns. Only IS_EXTERNAL_STANDARD has a default
	 * (0); the phone number and display name stay NULL on existing rows.
	 */
	public static boolean upgradeToVersion21(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 21");
		db.beginTransaction();
		try{

			db.execSQL("ALTER TABLE TABLE_PARTICIPANT ADD COLUMN IS_EXTERNAL_STANDARD INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE TABLE_PARTICIPANT ADD COLUMN EXTERNAL_STANDARD_PHONE_NUMBER TEXT");
			db.execSQL("ALTER TABLE TABLE_PARTICIPANT ADD COLUMN EXTERNAL_STANDARD_DISPLAY_NAME TEXT");

			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 21: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 21");
		}
	}

	/**
	 * Adds one column to each of groups, member accounts and calls: MBN_ID defaults to -1, while
	 * GLOBAL_ID and UNIQUE_ID start as NULL.
	 */
	public static boolean upgradeToVersion22(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 22");
		db.beginTransaction();
		try{

			db.execSQL("ALTER TABLE TABLE_GROUPS ADD COLUMN MBN_ID INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE TABLE_MEMBER_ACCOUNTS_FULL_INFO ADD COLUMN GLOBAL_ID TEXT");
			db.execSQL("ALTER TABLE TABLE_CALL ADD COLUMN UNIQUE_ID TEXT");

			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 22: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
		}
		finally {
			db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 22");
		}
	}

	/**
	 * Adds IS_RECEIPT_STATUS_SENT to messages, 0 for existing rows, and CONFERENCE_SUBJECT to
	 * calls, where DEFAULT NULL gives the same result as having no default.
	 */
	public static boolean upgradeToVersion23(SQLiteDatabase db, MigrationReport migrationReport) {
		Logger.debug(TAG, "Started updating DB to version 23");
		db.beginTransaction();
		try {
			db.execSQL("ALTER TABLE TABLE_MSG ADD COLUMN IS_RECEIPT_STATUS_SENT INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE TABLE_CALL ADD COLUMN CONFERENCE_SUBJECT TEXT DEFAULT NULL");

            db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e) {
			Logger.error(TAG, "Error updating DB to version 23: " + e.getMessage());
			migrationReport.errorMessage = e.getMessage();
			return false;
        }
        finally {
            db.endTransaction();
			Logger.debug(TAG, "Ended updating DB to version 23");
        }
	}
}
