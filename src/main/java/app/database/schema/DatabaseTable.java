/*
 * Names the core database and its tables through enum constants whose name() is used directly as
 * the SQL identifier. Nested enums list the columns of the device/account, member, domain and user
 * data tables, and their getSchemaDefinition methods join name, type and separator into text such
 * as "DATA BLOB ,TYPE INTEGER " for CREATE TABLE. DATABASE_VERSION is the version the open helper
 * targets.
 */
package app.database.schema;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

public enum DatabaseTable {
    DATABASE_CORE,
    TABLE_DEVICE_DETAILS,
    TABLE_ACCOUNT_DETAILS,
    TABLE_CONTACTS,
    TABLE_MEMBER_ACCOUNTS,
    TABLE_DOMAIN_DETAILS,
    TABLE_USER_DATA;

    public static final SQLiteDatabase.CursorFactory CURSOR_FACTORY = null;
    /**
     * Raising this needs a matching step in CoreSqliteOpenHelper.onUpgrade, whose chain goes up to
     * 5.
     */
    public static final int DATABASE_VERSION = 5;

    public static final String COLUMN_SEPARATOR = ",";
    /**
     * The type and constraint strings carry spaces on both sides so they can sit between a column
     * name and the next separator without extra padding.
     */
    public static final String NULL_CONSTRAINT = " NULL ";
    public static final String INTEGER_TYPE = " INTEGER ";
    public static final String REAL_TYPE = " REAL ";
    public static final String TEXT_TYPE = " TEXT ";
    public static final String BLOB_TYPE = " BLOB ";

    /**
     * Used for TABLE_ACCOUNT_DETAILS; insertDeviceData writes its columns as data and type, which
     * SQLite matches case-insensitively.
     */
    public enum DeviceColumn {
        DATA,
        TYPE;

        public static String getSchemaDefinition() {
            return DATA.name() + BLOB_TYPE + COLUMN_SEPARATOR +
                    TYPE.name() + INTEGER_TYPE;
        }
    }

    public enum MemberColumn {
        MEMBER_ID,
        CREATED_TIME,
        MEMBER_TYPE,
        GLOBAL_ID,
        FIRST_NAME,
        LAST_NAME,
        PHONE_NUMBER,
        SIP_PROTOCOL,
        SIP_URL,
        SIP_PORT,
        PRESENCE_STATUS,
        LAST_SEEN,
        STATUS_MESSAGE,
        ORGANIZATION,
        EMAIL;

        /**
         * SIP_PROTOCOL, ORGANIZATION and EMAIL are placed last. The version 2, 4 and 5 migrations append
         * them with ALTER TABLE in that order, so fresh and migrated tables share the same column order.
         */
        public static String getSchemaDefinition() {
            return MEMBER_ID.name() + INTEGER_TYPE + COLUMN_SEPARATOR +
                    CREATED_TIME.name() + INTEGER_TYPE + COLUMN_SEPARATOR +
                    MEMBER_TYPE.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                    GLOBAL_ID.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                    FIRST_NAME.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                    LAST_NAME.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                    SIP_URL.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                    SIP_PORT.name() + INTEGER_TYPE + COLUMN_SEPARATOR +
                    PRESENCE_STATUS.name() + INTEGER_TYPE + COLUMN_SEPARATOR +
                    LAST_SEEN.name() + INTEGER_TYPE + COLUMN_SEPARATOR +
                    STATUS_MESSAGE.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                    SIP_PROTOCOL.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                    ORGANIZATION.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                    EMAIL.name() + TEXT_TYPE;
        }
    }

    //  Table to store the domains
    public enum DomainColumn {
        GLOBAL_ID,
        NAME,
        LOGO,
        LOGO_SQUARE,
        DESCRIPTION,
        HOST_NAME,
        CONTENT_BASE_URL,
        DOMAIN_URL;

        public static String getSchemaDefinition() {
            return GLOBAL_ID.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                            NAME.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                            LOGO.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                            LOGO_SQUARE.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                            DESCRIPTION.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                            HOST_NAME.name() + TEXT_TYPE + COLUMN_SEPARATOR +
                            CONTENT_BASE_URL.name() + COLUMN_SEPARATOR +
                            DOMAIN_URL.name() + TEXT_TYPE;
        }
    }

    //  Table to store user data
    public enum UserDataColumn {
        USER_DATA_KEY,
        USER_DATA_VALUE;

        /**
         * Writes " TEXT " inline, the same text as TEXT_TYPE, giving "USER_DATA_KEY TEXT
         * ,USER_DATA_VALUE TEXT "; createAllTables and the version 3 migration both use it.
         */
        public static String getSchemaDefinition() {
            return USER_DATA_KEY.name() + " TEXT "
                    + COLUMN_SEPARATOR +
                    USER_DATA_VALUE.name() + " TEXT ";
        }
    }

}
