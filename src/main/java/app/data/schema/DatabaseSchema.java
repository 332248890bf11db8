/*
 * Describes a local SQL database as nested enums: the outer enum's constants name the tables, and
 * each nested enum's constants name one table's columns. Static methods join those column names
 * with the padded type and constraint fragments declared at the top. The results are
 * comma-separated column clauses with no table name or statement around them, plus select lists
 * with an optional prefix. The only state they share is the static string and int constants, and
 * each method builds a new string, so no call depends on another. No column-definition method
 * emits an _id column, although many enums declare an _id constant.
 */
package app.data.schema;

import androidx.annotation.Nullable;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

@SuppressWarnings("SpellCheckingInspection")
public enum DatabaseSchema {
    /**
     * Table constants are turned into SQL by string concatenation, which calls the enum's default
     * toString and yields the exact constant name. For example, GroupsContacts builds "REFERENCES
     * TABLE_CONTACTS(MEMBER_ID)" from TABLE_CONTACTS, so renaming a constant changes the table
     * name used in SQL.
     */
    SECURE_LINE_DB,
    TABLE_PARTICIPANT,
    TABLE_MESSAGE_RECIPIENT,
    DATABASE_DESIGN_TEST,
    TABLE_CONVERSATION,
    TABLE_MSG,
    TABLE_DRAFT_MSG,
    TABLE_CONTACTS,
    TABLE_CALL,
    TABLE_CALL_CONTACT,
    TABLE_GROUPS,
    TABLE_GROUPS_CONTACTS,
    TABLE_MBN_METADATA,
    TABLE_CONTACTS_METADATA,
    TABLE_MEMBER_ACCOUNTS_FULL_INFO,
    TABLE_FILES,
    TABLE_LOGS,
    TABLE_HISTORY,
    TABLE_PUSH_TOKEN,
    TABLE_EVENT_LOGS,
    TABLE_QUICK_MESSAGE,
    TABLE_VOICEMAIL_MESSAGES,
    TABLE_LAST_UPDATE,
    TABLE_MODULE_LAST_SYNC,
    TABLE_TIME_ZONES,
    TABLE_CONFIGURATION,
    TABLE_SCHEDULED_MSG,
    TABLE_SCHEDULED_MSG_RECIPIENT
    ;

    /**
     * One version number covers every table below; the nested enums carry no version of their own.
     */
    public static final int DATABASE_VERSION = 23;

    /**
     * Used as the SQL DEFAULT for several id columns, so a row inserted without those columns
     * reads back -1 rather than NULL.
     */
    public static final int INVALID_ID = -1;


    // SQL stuff
    public static final String COMMA = ",";
    /**
     * Each type and constraint fragment is padded with a space on both sides, so fragments can be
     * joined with no separator. COMMA has no padding, so a clause comes out as "TITLE TEXT ,", and
     * two fragments in a row give a double space.
     */
    public static final String SQL_NULL = " NULL ";
    public static final String SQL_NOT_NULL = " NOT NULL ";
    public static final String SQL_INTEGER = " INTEGER ";
    public static final String SQL_REAL = " REAL ";
    public static final String SQL_TEXT = " TEXT ";
    public static final String SQL_BLOB = " BLOB ";
    public static final String SQL_UNIQUE = " UNIQUE ";
    public static final SQLiteDatabase.CursorFactory CURSOR_FACTORY = null;



    /**
     * Columns for the scheduled-message recipient table. Every id column except
     * SCHEDULED_MESSAGE_ID defaults to INVALID_ID, so a row needs only the ids that apply to its
     * recipient.
     */
    public enum ScheduledMessageRecipients{
        _id,
        PARTICIPANT_ID,
        SCHEDULED_MESSAGE_ID,
        PARTICIPANT_TYPE,
        CONVERSATION_ID,
        MEMBER_ID,
        STANDARD_CONTACT_ID,
        CONTACT_GROUP_ID,
        ;
        /**
         * The literal "DEFAULT " follows SQL_INTEGER's trailing space, so PARTICIPANT_ID becomes
         * "PARTICIPANT_ID INTEGER DEFAULT -1,". The last clause has no trailing COMMA, so the
         * result can be closed directly by the caller.
         */
        public static String columnDefinitions(){
            return

                    PARTICIPANT_ID.name()             + SQL_INTEGER   + "DEFAULT " + INVALID_ID + COMMA+
                    SCHEDULED_MESSAGE_ID.name()       + SQL_INTEGER   + COMMA+
                    PARTICIPANT_TYPE.name()           + SQL_INTEGER   + COMMA+
                    CONVERSATION_ID.name()            + SQL_INTEGER   + "DEFAULT " + INVALID_ID + COMMA+
                    MEMBER_ID.name()                  + SQL_INTEGER   + "DEFAULT " + INVALID_ID + COMMA+
                    STANDARD_CONTACT_ID.name()        + SQL_INTEGER   + "DEFAULT " + INVALID_ID + COMMA +
                    CONTACT_GROUP_ID.name()           + SQL_INTEGER   + "DEFAULT " + INVALID_ID
                    ;
        }
    }

    /**
     * Columns for the scheduled-message table. It has no NOT NULL constraints and no defaults, so
     * any column left out of an insert is stored as NULL.
     */
    public enum ScheduledMessages{
        _id,
        SCHEDULED_MESSAGE_ID,
        ORGANIZATION_ID,
        DOMAIN_ID,
        SENDER_MEMBER_ID,
        BODY,
        TYPE,
        CREATED_TIME,
        UPDATED_TIME,
        SCHEDULED_TIME,
        STATUS,
        IS_URGENT,
        IS_DELETED,
        IS_FAILED,
        FAILURE_REASON,
        SUBJECT
        ;
        /**
         * Clauses follow the constant order after _id, from SCHEDULED_MESSAGE_ID through SUBJECT,
         * with BODY, FAILURE_REASON and SUBJECT as TEXT and the rest as INTEGER.
         */
        public static String columnDefinitions(){
            return

                     SCHEDULED_MESSAGE_ID.name()           + SQL_INTEGER   + COMMA+
                     ORGANIZATION_ID.name()                + SQL_INTEGER   + COMMA+
                     DOMAIN_ID.name()                      + SQL_INTEGER   + COMMA+
                     SENDER_MEMBER_ID.name()               + SQL_INTEGER   + COMMA+
                     BODY.name()                           + SQL_TEXT      + COMMA+
                     TYPE.name()                           + SQL_INTEGER   + COMMA+
                     CREATED_TIME.name()                   + SQL_INTEGER   + COMMA+
                     UPDATED_TIME.name()                   + SQL_INTEGER   + COMMA+
                     SCHEDULED_TIME.name()                 + SQL_INTEGER   + COMMA+
                     STATUS.name()                         + SQL_INTEGER   + COMMA+
                     IS_URGENT.name()                      + SQL_INTEGER   + COMMA +
                     IS_DELETED.name()                     + SQL_INTEGER   + COMMA +
                     IS_FAILED.name()                      + SQL_INTEGER   + COMMA +
                     FAILURE_REASON.name()                 + SQL_TEXT      + COMMA +
                     SUBJECT.name()                        + SQL_TEXT
                     ;
        }
    }

    /**
     * CURRENT_MEMBER_ID is NOT NULL with no default, so an insert that leaves it out fails the
     * constraint; PROPERTY and VALUE may be NULL.
     */
    public enum Configurations{
        _id,
        CURRENT_MEMBER_ID,
        PROPERTY,
        VALUE
        ;
        public static String columnDefinitions(){
            return

                    CURRENT_MEMBER_ID.name() + SQL_INTEGER + SQL_NOT_NULL   + COMMA+
                    PROPERTY.name()          + SQL_TEXT    + COMMA+
                    VALUE.name()             + SQL_TEXT
                    ;
        }
    }

    public enum TimeZones {
        _id,
        TIME_ZONE_ID,
        REGION,
        TIME_ZONE_OFFSET;

        /**
         * Unlike most methods here, this one concatenates the constants themselves rather than
         * name(), which gives the same text through the enum's default toString. The result is
         * "TIME_ZONE_ID INTEGER  NOT NULL ,REGION TEXT ,TIME_ZONE_OFFSET INTEGER ".
         */
        public static String columnDefinitions() {
            return TIME_ZONE_ID     +SQL_INTEGER+SQL_NOT_NULL+COMMA+
                    REGION          +SQL_TEXT+COMMA+
                    TIME_ZONE_OFFSET+SQL_INTEGER;
        }
    }

    /**
     * Same three-column shape as ModuleLastUpdates, differing only in the name of the last column
     * (LAST_SYNC).
     */
    public enum ModuleLastSyncs{
        _id,
        MEMBER_ID,
        MODULE_NAME,
        LAST_SYNC;
        /**
         * MEMBER_ID is NOT NULL, so every row must name a member; the module name and sync value
         * may be NULL.
         */
        public static String columnDefinitions(){
            return

                    MEMBER_ID.name()+SQL_INTEGER +SQL_NOT_NULL+COMMA+
                            MODULE_NAME.name()+SQL_TEXT+COMMA+
                            LAST_SYNC.name()+SQL_INTEGER;
        }
    }

    /**
     * Same three-column shape as ModuleLastSyncs, with LAST_UPDATE as the last column; MEMBER_ID
     * is again NOT NULL.
     */
    public enum ModuleLastUpdates {
        _id,
        MEMBER_ID,
        MODULE_NAME,
        LAST_UPDATE;

        public static String columnDefinitions() {
            return MEMBER_ID+ SQL_INTEGER + SQL_NOT_NULL + COMMA +
                    MODULE_NAME+SQL_TEXT+COMMA+
                    LAST_UPDATE+SQL_INTEGER;
        }
    }

    /**
     * Two INTEGER columns with no constraints or defaults.
     */
    public enum MemberUnlistenedCounts{
        _id,
        MEMBER_ID,
        UNLISTENED_QTY;

        /**
         * Yields "MEMBER_ID INTEGER ,UNLISTENED_QTY INTEGER ".
         */
        public static String columnDefinitions(){
            return MEMBER_ID+ SQL_INTEGER+COMMA +
                    UNLISTENED_QTY + SQL_INTEGER;
        }
    }

    /**
     * MSG_TEXT is TEXT, and the other three columns are INTEGER with no defaults.
     */
    public enum QuickMessages {
        _id,
        MEMBER_ID,
        MSG_TEXT,
        IS_STANDARD,
        USED_TIMES;

        public static String columnDefinitions() {
            return MEMBER_ID+SQL_INTEGER+COMMA+
                    MSG_TEXT+SQL_TEXT+COMMA+
                    IS_STANDARD+SQL_INTEGER+COMMA+
                    USED_TIMES+SQL_INTEGER;
        }
    }

    /**
     * IS_REGISTERED is stored as INTEGER, and nothing here constrains it to particular values.
     */
    public enum PushTokens {
        _id,
        DEVICE_ID,
        PUSH_TOKEN,
        IS_REGISTERED;

        public static String columnDefinitions() {
            return DEVICE_ID + SQL_INTEGER + COMMA +
                    PUSH_TOKEN + SQL_TEXT + COMMA +
                    IS_REGISTERED + SQL_INTEGER;
        }
    }

    /**
     * EVENT_TYPE and EVENT_DETAILS are TEXT and EVENT_TIME is INTEGER, with no constraints.
     */
    public enum EventLogs {
        _id,
        EVENT_TYPE,
        EVENT_DETAILS,
        EVENT_TIME;

        public static String columnDefinitions() {
            return EVENT_TYPE + SQL_TEXT + COMMA +
                    EVENT_DETAILS + SQL_TEXT + COMMA +
                    EVENT_TIME + SQL_INTEGER;
        }
    }

    /**
     * DEVICE_ID is INTEGER, and the other three columns are TEXT.
     */
    public enum Accounts {
        _id,
        USERNAME,
        URL,
        DEVICE_ID,
        SELECTED_DOMAIN_GLOBAL_ID;

        public static String columnDefinitions() {
            return USERNAME + SQL_TEXT + COMMA +
                    URL + SQL_TEXT + COMMA +
                    DEVICE_ID + SQL_INTEGER + COMMA +
                    SELECTED_DOMAIN_GLOBAL_ID + SQL_TEXT;
        }
    }

    /**
     * Five unconstrained columns: LEVEL and SECTION are INTEGER, and TAG and LOG are TEXT.
     */
    public enum Logs {
        _id,
        CREATED_TIME,
        LEVEL,
        SECTION,
        TAG,
        LOG;

        public static String columnDefinitions() {
            return CREATED_TIME + SQL_INTEGER + COMMA +
                    LEVEL + SQL_INTEGER + COMMA +
                    SECTION + SQL_INTEGER + COMMA +
                    TAG + SQL_TEXT + COMMA +
                    LOG + SQL_TEXT;
        }
    }


    /**
     * This is the members table.
     */
    public enum Members {
        // columns
        MEMBER_ID,
        /**
         * Members has no _id constant, so neither joinColumns nor tableColumns mentions an _id
         * column.
         */
        CREATED_TIME,
        MEMBER_TYPE,
        FIRST_NAME,
        LAST_NAME,
        GLOBAL_ID,
        ORGANIZATION_ID,
        ORGANIZATION,
        ORGANIZATION_LOGO_URL,
        ORGANIZATION_LOGO_SQUARE,
        ORGANIZATION_LOGO_SQUARE_IMG,
        ORGANIZATION_LOGO_IMG,
        TITLE,
        EMAIL,
        PHONE_NUMBER,
        ZIP_CODE,
        LOCATION_ID,
        TIME_ZONE,
        THUMBNAIL,
        AVATAR_DATA,
        LAST_ACTIVITY,
        LAST_UPDATE,
        SIP_PROTOCOL,
        SIP_URL,
        SIP_PORT,
        PRESENCE_STATUS,
        LAST_SEEN,
        STATUS_MESSAGE;


        /**
         * Exclude biggest columns
         */
        public static String joinColumns(@Nullable String columnPrefix) {
            // The list is built by repeated string concatenation over the 28 constants and ends
            // with 26 names.
            String columns = "";
            // A null prefix becomes empty, so the names come out unqualified; a prefix such as
            // "m." gives "m.MEMBER_ID, m.CREATED_TIME, …".
            columnPrefix = (columnPrefix == null) ? "" : columnPrefix;

            // The loop runs over declaration order, so the select list follows the constants
            // rather than the order in tableColumns.
            int size = Members.values().length;
            for (int i = 0; i < size; i++) {
                // ORGANIZATION_LOGO_IMG and AVATAR_DATA are skipped together with their separator,
                // so no empty entry or double comma appears where they sit.
                if (!Members.values()[i].equals(ORGANIZATION_LOGO_IMG) && !Members.values()[i].equals(AVATAR_DATA)) {
                    columns += columnPrefix + Members.values()[i];
                    // A separator is added after an included name whenever it is not at the last
                    // index. The last constant (STATUS_MESSAGE) must therefore stay an included
                    // one, otherwise the string would end in ", ".
                    if (i < size - 1) {
                        columns += ", ";
                    }
                }
            }
            // Returns an empty string only if every constant is excluded, which the two-item
            // exclusion above cannot produce.
            return columns;
        }

        /**
         * Emits all 28 columns, including the two BLOB columns that joinColumns leaves out. The
         * clause order differs from the constant order; for example, SIP_PROTOCOL comes last here,
         * so an ordinal is not a column position. ORGANIZATION_ID and TIME_ZONE default to 0.
         */
        public static String tableColumns() {
            return MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    CREATED_TIME.name() + SQL_INTEGER + COMMA +
                    MEMBER_TYPE.name() + SQL_TEXT + COMMA +
                    FIRST_NAME.name() + SQL_TEXT + COMMA +
                    LAST_NAME.name() + SQL_TEXT + COMMA +
                    GLOBAL_ID.name() + SQL_TEXT + COMMA +
                    ORGANIZATION_ID.name() + SQL_INTEGER + " DEFAULT 0" + COMMA+
                    ORGANIZATION.name() + SQL_TEXT + COMMA +
                    ORGANIZATION_LOGO_URL.name() + SQL_TEXT + COMMA +
                    ORGANIZATION_LOGO_IMG.name() + SQL_BLOB + COMMA +
                    TITLE.name() + SQL_TEXT + COMMA +
                    EMAIL.name() + SQL_TEXT + COMMA +
                    PHONE_NUMBER.name() + SQL_TEXT + COMMA +
                    ZIP_CODE.name() + SQL_TEXT + COMMA +
                    LOCATION_ID.name() + SQL_TEXT + COMMA +
                    TIME_ZONE.name() + SQL_INTEGER +"  DEFAULT 0" + COMMA+
                    THUMBNAIL.name() + SQL_TEXT + COMMA +
                    AVATAR_DATA.name() + SQL_BLOB + COMMA +
                    LAST_ACTIVITY.name() + SQL_INTEGER + COMMA +
                    LAST_UPDATE.name() + SQL_INTEGER + COMMA +
                    SIP_URL.name() + SQL_TEXT + COMMA +
                    SIP_PORT.name() + SQL_INTEGER + COMMA +
                    PRESENCE_STATUS.name() + SQL_INTEGER + COMMA +
                    LAST_SEEN.name() + SQL_INTEGER + COMMA +
                    STATUS_MESSAGE.name() + SQL_TEXT + COMMA +
                    ORGANIZATION_LOGO_SQUARE.name() + SQL_TEXT + COMMA +
                    ORGANIZATION_LOGO_SQUARE_IMG.name() + SQL_TEXT + COMMA +
                    SIP_PROTOCOL.name() + SQL_TEXT;
        }

    }

    /**
     * METADATA_ID, CREATED_TIME, MEMBER_ID, STANDARD_CONTACT_ID, TYPE and SUB_TYPE are INTEGER,
     * and only VALUE holds text.
     */
    public enum ContactsMetadata{
        // columns
        _id,
        METADATA_ID,
        CREATED_TIME,
        MEMBER_ID,
        STANDARD_CONTACT_ID,
        VALUE,
        TYPE,
        SUB_TYPE;

        /**
         * Clause order matches the constant order after _id, with no defaults or constraints.
         */
        public static String columnDefinitions() {
            return METADATA_ID.name() + SQL_INTEGER + COMMA +
                    CREATED_TIME.name() + SQL_INTEGER + COMMA +
                    MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    STANDARD_CONTACT_ID.name() + SQL_INTEGER + COMMA +
                    VALUE.name() + SQL_TEXT + COMMA +
                    TYPE.name() + SQL_INTEGER + COMMA +
                    SUB_TYPE.name() + SQL_INTEGER;
        }

    }

    /**
     * ORGANIZATION here is declared INTEGER in columnDefinitions, unlike the TEXT ORGANIZATION
     * column in Members.
     */
    public enum MbnMetadata {
        _id,
        MBN_ID,
        CREATED_TIME,
        MEMBER_ID,
        TYPE,
        MBN,
        COUNTRY_ID,
        COUNTRY_CODE,
        NOTES,
        IS_PRIMARY,
        PRIMARY_TYPE,
        ASSIGNED_TO_ID,
        ASSIGNED_TO_NAME,
        IS_DELETED,
        DELETED_TIME,
        ORGANIZATION,
        VENDOR_ID,
        IS_DISABLED,
        ROUTE_TYPE,
        SIM_PHONE_NUMBER;


        /**
         * ROUTE_TYPE adds " DEFAULT ", 0 and a space, producing "ROUTE_TYPE INTEGER  DEFAULT 0 ,";
         * all other columns have no default and may be NULL.
         */
        public static String columnDefinitions() {
            return MBN_ID.name() + SQL_INTEGER + COMMA +
                    CREATED_TIME.name() + SQL_INTEGER + COMMA +
                    MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    TYPE.name() + SQL_INTEGER + COMMA +
                    MBN.name() + SQL_TEXT + COMMA +
                    COUNTRY_ID.name() + SQL_INTEGER + COMMA +
                    COUNTRY_CODE.name() + SQL_TEXT + COMMA +
                    NOTES.name() + SQL_TEXT + COMMA +
                    IS_PRIMARY.name() + SQL_INTEGER + COMMA +
                    PRIMARY_TYPE.name() + SQL_INTEGER + COMMA +
                    ASSIGNED_TO_ID.name() + SQL_INTEGER + COMMA +
                    ASSIGNED_TO_NAME.name() + SQL_TEXT + COMMA +
                    IS_DELETED.name() + SQL_INTEGER + COMMA +
                    DELETED_TIME.name() + SQL_INTEGER + COMMA +
                    ORGANIZATION.name() + SQL_INTEGER + COMMA +
                    VENDOR_ID.name() + SQL_INTEGER + COMMA +
                    IS_DISABLED.name() + SQL_INTEGER + COMMA +
                    ROUTE_TYPE.name() + SQL_INTEGER + " DEFAULT " + 0 + " " + COMMA +
                    SIM_PHONE_NUMBER.name() + SQL_TEXT;
        }
    }

    /**
     * This is the member_accounts table.
     */
    public enum MemberAccountsFullInfo {
        /**
         * Columns declared here keep separate names from Members, such as ORGANIZATION_NAME and
         * ORGANIZATION_LOGO, and there are no BLOB columns.
         */
        _id,
        CURRENT_MEMBER_ID,
        MEMBER_ID,
        CREATED_TIME,
        TYPE,
        FIRST_NAME,
        LAST_NAME,
        ORGANIZATION_ID,
        ORGANIZATION_NAME,
        ORGANIZATION_LOGO,
        ORGANIZATION_LOGO_SQUARE,
        TITLE,
        EMAIL,
        PHONE_NUMBER,
        ZIP_CODE,
        LOCATION_ID,
        THUMBNAIL,
        LAST_ACTIVITY,
        LAST_UPDATE,
        SIP_URL,
        SIP_PORT,
        PRESENCE_STATUS,
        LAST_SEEN,
        STATUS_MESSAGE;

        /**
         * All 23 non-_id constants appear in declaration order, each with a bare type and no
         * default. CURRENT_MEMBER_ID comes first and is not constrained to NOT NULL.
         */
        public static String columnDefinitions() {
            return CURRENT_MEMBER_ID.name() +   SQL_INTEGER +   COMMA +
                    MEMBER_ID.name() +          SQL_INTEGER +   COMMA +
                    CREATED_TIME.name() +       SQL_INTEGER +   COMMA +
                    TYPE.name() +               SQL_INTEGER +   COMMA +
                    FIRST_NAME.name() +         SQL_TEXT +      COMMA +
                    LAST_NAME.name() +          SQL_TEXT +      COMMA +
                    ORGANIZATION_ID.name() +    SQL_INTEGER +   COMMA +
                    ORGANIZATION_NAME.name() +  SQL_TEXT +      COMMA +
                    ORGANIZATION_LOGO.name() + SQL_TEXT +       COMMA +
                    ORGANIZATION_LOGO_SQUARE.name() +  SQL_TEXT +COMMA +
                    TITLE.name() +              SQL_TEXT +      COMMA +
                    EMAIL.name() +              SQL_TEXT +      COMMA +
                    PHONE_NUMBER.name() +       SQL_TEXT +      COMMA +
                    ZIP_CODE.name() +           SQL_TEXT +      COMMA +
                    LOCATION_ID.name() +        SQL_INTEGER +   COMMA +
                    THUMBNAIL.name() +          SQL_TEXT +      COMMA +
                    LAST_ACTIVITY.name()+       SQL_INTEGER +   COMMA +
                    LAST_UPDATE.name()+         SQL_INTEGER +   COMMA +
                    SIP_URL.name() +            SQL_TEXT +      COMMA +
                    SIP_PORT.name() +           SQL_INTEGER +   COMMA +
                    PRESENCE_STATUS.name() +    SQL_INTEGER +   COMMA +
                    LAST_SEEN.name() +          SQL_INTEGER +   COMMA+
                    STATUS_MESSAGE.name() +     SQL_TEXT ;

        }
    }

    /************************************************************************************
     CallContact
     ************************************************************************************/

    public enum CallContacts {
        // columnDefinitions
        _id,
        /**
         * Only CALL_ID carries a NOT NULL constraint among these columns.
         */
        CALL_ID,
        MEMBER_ID,
        STANDARD_CONTACT_ID,
        PHONE_NUMBER,
        LOCATION,
        CURRENT_MEMBER_ID;

        /**
         * An insert that leaves out CALL_ID fails the constraint, while MEMBER_ID,
         * STANDARD_CONTACT_ID, PHONE_NUMBER, LOCATION and CURRENT_MEMBER_ID default to NULL.
         */
        public static String columnDefinitions() {
            return CALL_ID.name() + SQL_INTEGER + SQL_NOT_NULL + COMMA +
                    MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    STANDARD_CONTACT_ID.name() + SQL_INTEGER + COMMA +
                    PHONE_NUMBER.name() + SQL_TEXT + COMMA +
                    LOCATION.name() + SQL_TEXT + COMMA +
                    CURRENT_MEMBER_ID.name() + SQL_INTEGER;
        }
    }

    /************************************************************************************
     Calls
     ************************************************************************************/

    public enum Calls {
        // columnDefinitions
        _id,
        /**
         * Seven of these columns are NOT NULL without a default, so they must be given on every
         * insert.
         */
        GROUP_ID,
        TYPE,
        STATUS,
        SECURE,
        TARGET_MBN,
        CALL_DATE,
        START_DATE,
        END_DATE,
        DURATION,
        IS_VIEWED,
        CURRENT_MEMBER_ID,
        UNIQUE_ID,
        CONFERENCE_SUBJECT;

        /**
         * TYPE, STATUS, SECURE, CALL_DATE, START_DATE, END_DATE and IS_VIEWED have no default, so
         * leaving any of them out of an insert fails the NOT NULL constraint. TARGET_MBN becomes
         * "TARGET_MBN TEXT DEFAULT ''", so it reads back as an empty string rather than NULL.
         * CONFERENCE_SUBJECT spells out DEFAULT NULL.
         */
        public static String columnDefinitions() {
            return GROUP_ID.name() + SQL_INTEGER + COMMA +
                    TYPE.name() + SQL_INTEGER + SQL_NOT_NULL + COMMA +
                    STATUS.name() + SQL_INTEGER + SQL_NOT_NULL + COMMA +
                    SECURE.name() + SQL_INTEGER + SQL_NOT_NULL + COMMA +
                    TARGET_MBN.name() + SQL_TEXT + "DEFAULT ''" + COMMA+
                    CALL_DATE.name() + SQL_INTEGER + SQL_NOT_NULL + COMMA+
                    START_DATE.name() + SQL_INTEGER + SQL_NOT_NULL + COMMA +
                    END_DATE.name() + SQL_INTEGER + SQL_NOT_NULL + COMMA +
                    DURATION.name() + SQL_INTEGER + COMMA +
                    IS_VIEWED.name() + SQL_INTEGER + SQL_NOT_NULL + COMMA +
                    CURRENT_MEMBER_ID.name() + SQL_INTEGER + COMMA+
                    UNIQUE_ID.name() + SQL_TEXT + COMMA +
                    CONFERENCE_SUBJECT.name() + SQL_TEXT + "DEFAULT NULL";
        }
    }

    /**
     * This table contains the contacts that belong to the Group
     *
     * FK_table1_to_table2 :  MEMBER_ID -> TABLE_CONTACTS with
     * ON DELETE CASCADE
     * ON UPDATE CASCADE
     *
     * FK_table1_to_table2 :  GROUP_ID  -> TABLE_GROUPS with
     * ON DELETE CASCADE
     * ON UPDATE CASCADE
     */
    public enum GroupsContacts {
        // columnDefinitions
        _id,
        /**
         * The column names match the parent tables' column names, because the foreign-key clauses
         * reuse these same constants on both sides.
         */
        MEMBER_ID,
        GROUP_ID,
        ADDED_TIME;

        /**
         * The two FOREIGN KEY clauses follow the column clauses in the same string and reference
         * TABLE_CONTACTS(MEMBER_ID) and TABLE_GROUPS(GROUP_ID) through those constants' names. In
         * SQLite, the cascades take effect only on a connection where foreign-key enforcement is
         * turned on.
         */
        public static String columnDefinitions() {
            return MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    GROUP_ID.name() + SQL_INTEGER + COMMA +
                    ADDED_TIME.name() + SQL_INTEGER + COMMA +

                    "FOREIGN KEY(" + MEMBER_ID + ") REFERENCES " + TABLE_CONTACTS + "(" + MEMBER_ID + ") ON DELETE CASCADE ON UPDATE CASCADE" + COMMA +
                    "FOREIGN KEY(" + GROUP_ID + ") REFERENCES " + TABLE_GROUPS + "(" + GROUP_ID + ") ON DELETE CASCADE ON UPDATE CASCADE";
        }


    }

    /************************************************************************************
     GROUPS
     ************************************************************************************/

    public enum Groups {
        // columnDefinitions
        _id,
        /**
         * LAST_UPDATE is declared before ORGANIZATION here but defined after it, so an ordinal is
         * not a column position.
         */
        CURRENT_MEMBER_ID,
        GROUP_ID,
        CREATE_TIME,
        NAME,
        DESCRIPTION,
        IS_DELETED,
        DELETED_TIME,
        STATUS,
        GROUP_TYPE,
        CREATED_BY_MEMBER_ID,
        MBN_ID,
        LAST_UPDATE,
        ORGANIZATION
        ;

        /**
         * MBN_ID gets INVALID_ID as its default, producing "MBN_ID INTEGER  DEFAULT -1 ,".
         * LAST_UPDATE is declared TEXT.
         */
        public static String columnDefinitions() {
            return CURRENT_MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    GROUP_ID.name() + SQL_INTEGER + COMMA +
                    CREATE_TIME.name() + SQL_INTEGER + COMMA +
                    NAME.name() + SQL_TEXT + COMMA +
                    DESCRIPTION.name() + SQL_TEXT + COMMA +
                    IS_DELETED.name() + SQL_INTEGER + COMMA +
                    DELETED_TIME.name() + SQL_INTEGER + COMMA +
                    STATUS.name() + SQL_INTEGER + COMMA +
                    GROUP_TYPE.name() + SQL_INTEGER + COMMA +
                    CREATED_BY_MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    MBN_ID.name() + SQL_INTEGER + " DEFAULT " + INVALID_ID + " " + COMMA +
                    ORGANIZATION.name()+ SQL_INTEGER + COMMA +
                    LAST_UPDATE.name() + SQL_TEXT;
        }

        /**
         * A null prefix becomes empty, giving bare names.
         */
        public static String prefixedColumns(@Nullable String tablePrefix){
            if(tablePrefix==null){
                tablePrefix="";
            }
            // Leading and trailing spaces let the list be spliced straight between SQL keywords. A
            // prefix "g." gives " g._id,g.GROUP_ID,g.NAME,g.LAST_UPDATE ".
            return " "+tablePrefix + _id.name() +
                    "," + tablePrefix + GROUP_ID.name() +
                    "," + tablePrefix + NAME.name() +
                    "," + tablePrefix + LAST_UPDATE.name() +
                    " ";
        }


    }

    /************************************************************************************
     Message Receipts
     ************************************************************************************/

    public enum MessageReceipts {
        // columnDefinitions
        _id,
        /**
         * Ten INTEGER columns with no constraints or defaults.
         */
        CREATE_TIME,
        DOMAIN_ID,
        CONVERSATION_ID,
        RECEIVER_PARTICIPANT_ID,
        MESSAGE_ID,
        LAST_STATUS,
        DELIVERED,
        RECEIPT_TIME,
        READ_TIME,
        LAST_UPDATE;

        /**
         * Clause order matches the constant order after _id, from CREATE_TIME through LAST_UPDATE.
         */
        public static String columnDefinitions() {
            return CREATE_TIME.name() + SQL_INTEGER + COMMA +
                    DOMAIN_ID.name() + SQL_INTEGER + COMMA +
                    CONVERSATION_ID.name() + SQL_INTEGER + COMMA +
                    RECEIVER_PARTICIPANT_ID.name() + SQL_INTEGER + COMMA +
                    MESSAGE_ID.name() + SQL_INTEGER + COMMA +
                    LAST_STATUS.name() + SQL_INTEGER + COMMA +
                    DELIVERED.name() + SQL_INTEGER + COMMA +
                    RECEIPT_TIME.name() + SQL_INTEGER + COMMA +
                    READ_TIME.name() + SQL_INTEGER + COMMA +
                    LAST_UPDATE.name() + SQL_INTEGER;
        }
    }

    /************************************************************************************
     ConversationParticipants
     ************************************************************************************/

    public enum ConversationParticipants {
        // columnDefinitions
        _id,
        /**
         * IS_EXTERNAL_STANDARD is the only column with a default.
         */
        CONVERSATION_ID,
        MEMBER_ID,
        TYPE,
        STANDARD_CONTACT_ID,
        IS_INITIATOR,
        IS_ADMIN,
        PARTICIPANT_ID,
        IS_EXTERNAL_STANDARD,
        EXTERNAL_STANDARD_PHONE_NUMBER,
        EXTERNAL_STANDARD_DISPLAY_NAME;

        /**
         * "DEFAULT 0" follows SQL_INTEGER's trailing space, producing "IS_EXTERNAL_STANDARD
         * INTEGER DEFAULT 0,". The two EXTERNAL_STANDARD text columns have no default.
         */
        public static String columnDefinitions() {
            return CONVERSATION_ID.name() + SQL_INTEGER + COMMA +
                    MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    TYPE.name() + SQL_INTEGER + COMMA +
                    STANDARD_CONTACT_ID.name() + SQL_INTEGER + COMMA +
                    IS_INITIATOR.name() + SQL_INTEGER + COMMA +
                    IS_ADMIN.name() + SQL_INTEGER + COMMA +
                    PARTICIPANT_ID.name() + SQL_INTEGER + COMMA +
                    IS_EXTERNAL_STANDARD.name() + SQL_INTEGER + "DEFAULT 0" + COMMA +
                    EXTERNAL_STANDARD_PHONE_NUMBER.name()  + SQL_TEXT + COMMA +
                    EXTERNAL_STANDARD_DISPLAY_NAME.name()  + SQL_TEXT;
        }
    }

    /************************************************************************************
     CONTACTS
     ************************************************************************************/

    public enum Contacts {
        // columns
        _id,  // the row ID
        /**
         * Unlike Members, this enum includes _id, so joinColumns below lists it.
         */
        CURRENT_MEMBER_ID,
        MEMBER_ID, // ID of the member contact
        STANDARD_ID,
        CREATED_TIME,
        GLOBAL_ID,
        DISPLAY_NAME,
        DISPLAY_NAME_ALTERNATIVE,
        FIRST_NAME,
        LAST_NAME,
        MIDDLE_NAME,
        COMPANY,
        TITLE,
        EMAIL,
        PHONE_NUMBER,
        LOCATION_ID,
        TIME_ZONE,
        THUMBNAIL,
        AVATAR_DATA,
        MEMBER_TYPE,
        TYPE,
        TOTAL_MESSAGES,
        UNREAD_MESSAGES,
        LAST_MESSAGE,
        LAST_MESSAGE_SENT_TIME,
        PRESENCE_STATUS,
        LAST_SEEN,
        STATUS_MESSAGE,
        MBN_TO_CALL,
        STANDARD_PHONE_TYPE,
        IS_SECURE,
        IS_DELETED,
        IS_HIDDEN,
        IS_FAVORITE,
        IS_NEW,
        ;


        /**
         * Exclude biggest columns
         */
        public static String joinColumns(@Nullable String columnPrefix) {
            // Starts empty and grows by concatenation over all 35 constants; 34 names remain,
            // since only AVATAR_DATA is skipped.
            String columns = "";
            // A null prefix is treated as none, so the names come out unqualified.
            columnPrefix = (columnPrefix == null) ? "" : columnPrefix;

            int size = Contacts.values().length;
            for (int i = 0; i < size; i++) {
                // AVATAR_DATA is the only column left out, along with its separator.
                if (!Contacts.values()[i].equals(AVATAR_DATA)) {
                    columns += columnPrefix + Contacts.values()[i];
                    // A separator follows each included name unless it is at the last index.
                    // IS_NEW is last and is included, so the string has no trailing ", ".
                    if (i < size - 1) {
                        columns += ", ";
                    }
                }
            }
            // The returned list starts with _id and follows declaration order, for example "c._id,
            // c.CURRENT_MEMBER_ID, …" with prefix "c.".
            return columns;
        }


        /**
         * Emits 34 columns with no _id clause, and moves DISPLAY_NAME_ALTERNATIVE to the end.
         * TIME_ZONE and IS_NEW default to 0, MBN_TO_CALL defaults to '' and STANDARD_PHONE_TYPE
         * defaults to the literal -1. AVATAR_DATA is the only BLOB column.
         */
        public static String tableColumns() {
            return
                    // columns
                    CURRENT_MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    STANDARD_ID.name() + SQL_INTEGER + COMMA +
                    CREATED_TIME.name() + SQL_INTEGER + COMMA +
                    GLOBAL_ID.name() + SQL_TEXT + COMMA +
                    DISPLAY_NAME.name() + SQL_TEXT + COMMA +
                    FIRST_NAME.name() + SQL_TEXT + COMMA +
                    LAST_NAME.name() + SQL_TEXT + COMMA +
                    MIDDLE_NAME.name() + SQL_TEXT + COMMA +
                    COMPANY.name() + SQL_TEXT + COMMA +
                    TITLE.name() + SQL_TEXT + COMMA +
                    EMAIL.name() + SQL_TEXT + COMMA +
                    PHONE_NUMBER.name() + SQL_TEXT + COMMA +
                    LOCATION_ID.name() + SQL_INTEGER + COMMA+
                    TIME_ZONE.name() + SQL_INTEGER +"  DEFAULT 0" + COMMA +
                    THUMBNAIL.name() + SQL_TEXT + COMMA +
                    AVATAR_DATA.name() + SQL_BLOB + COMMA +

                    MEMBER_TYPE.name() + SQL_INTEGER + COMMA +
                    TYPE.name() + SQL_INTEGER + COMMA +
                    TOTAL_MESSAGES.name() + SQL_INTEGER + COMMA +
                    UNREAD_MESSAGES.name() + SQL_INTEGER + COMMA +
                    LAST_MESSAGE.name() + SQL_TEXT + COMMA +
                    LAST_MESSAGE_SENT_TIME.name() + SQL_INTEGER + COMMA +
                    PRESENCE_STATUS.name() + SQL_INTEGER + COMMA +
                    LAST_SEEN.name() + SQL_INTEGER + COMMA +
                    STATUS_MESSAGE.name() + SQL_TEXT + COMMA +
                    MBN_TO_CALL.name() + SQL_TEXT + "DEFAULT ''" + COMMA +
                    STANDARD_PHONE_TYPE.name() + SQL_INTEGER + "DEFAULT -1" + COMMA +
                    IS_SECURE.name() + SQL_INTEGER + COMMA +
                    IS_DELETED.name() + SQL_INTEGER + COMMA +
                    IS_HIDDEN.name() + SQL_INTEGER + COMMA +
                    IS_FAVORITE.name() + SQL_INTEGER + COMMA +
                    IS_NEW.name() + SQL_INTEGER + "  DEFAULT 0" + COMMA +
                    DISPLAY_NAME_ALTERNATIVE.name() + SQL_TEXT;
        }

        /**
         * Builds a fixed list of 15 prefixed columns, from CURRENT_MEMBER_ID through IS_FAVORITE,
         * joined by an unpadded COMMA.
         */
        public static String csvColumns(@Nullable String columnPrefix){
            StringBuilder contactVCFProjection = new StringBuilder();
            // Null becomes an empty prefix, so the names come out unqualified.
            columnPrefix = (columnPrefix == null) ? "" : columnPrefix;
            // Each entry is the prefix plus the constant's name, so a prefix "c." gives
            // "c.CURRENT_MEMBER_ID,c.MEMBER_ID,…".
            contactVCFProjection.append(columnPrefix).append(CURRENT_MEMBER_ID)         .append(COMMA)
                    .append(columnPrefix).append(MEMBER_ID)                 .append(COMMA)
                    .append(columnPrefix).append(STANDARD_ID)               .append(COMMA)
                    .append(columnPrefix).append(FIRST_NAME)                .append(COMMA)
                    .append(columnPrefix).append(LAST_NAME)                 .append(COMMA)
                    .append(columnPrefix).append(MIDDLE_NAME)               .append(COMMA)
                    .append(columnPrefix).append(DISPLAY_NAME)              .append(COMMA)
                    .append(columnPrefix).append(DISPLAY_NAME_ALTERNATIVE)  .append(COMMA)

                    .append(columnPrefix).append(MEMBER_TYPE)               .append(COMMA)
                    .append(columnPrefix).append(TYPE)                      .append(COMMA)
                    .append(columnPrefix).append(PRESENCE_STATUS)           .append(COMMA)
                    .append(columnPrefix).append(LAST_SEEN)                 .append(COMMA)
                    .append(columnPrefix).append(STANDARD_PHONE_TYPE)       .append(COMMA)
                    .append(columnPrefix).append(IS_SECURE)                 .append(COMMA)

                    .append(columnPrefix).append(IS_FAVORITE)               .append(" ");


            // The string ends with a single space after IS_FAVORITE and has no leading space, so a
            // caller joining it must supply the space before it.
            return contactVCFProjection.toString();

        }

        /**
         * A null prefix becomes empty, giving bare names.
         */
        public static String nameColumns(@Nullable String tablePrefix){
            if(tablePrefix==null){
                tablePrefix="";
            }
            // Padded on both sides for splicing into SQL; a prefix "c." gives "
            // c.FIRST_NAME,c.LAST_NAME,c.MEMBER_ID ".
            return " "+tablePrefix + FIRST_NAME.name() +
                    "," + tablePrefix + LAST_NAME.name() +
                    "," + tablePrefix + MEMBER_ID.name() +
                    " ";
        }
    }

    /************************************************************************************
     Files
     ************************************************************************************/


    public enum Files2 {
        // columnDefinitions
        _id,
        /**
         * CONTENT_LENGTH_KB is declared right after CONTENT_LENGTH here, but its clause sits later
         * in columnDefinitions.
         */
        FILE_ID,
        CONVERSATION_ID,
        MESSAGE_ID,
        FILE_TYPE,
        FILE_NAME,
        CONTENT_LENGTH,
        CONTENT_LENGTH_KB,
        CONTENT_TYPE,
        RECIPIENT_DOWNLOADED,
        CACHED_PATH,
        DATE_OF_CACHE,
        PROTECTED_BY_USER,
        DOWNLOAD_TIME;

        /**
         * Uses the constants' default toString rather than name(), which gives the same text. The
         * clause order places CONTENT_LENGTH_KB after DATE_OF_CACHE, so the column order does not
         * follow the ordinals.
         */
        public static String columnDefinitions() {
            return FILE_ID + SQL_INTEGER + COMMA +
                    CONVERSATION_ID + SQL_INTEGER + COMMA +
                    MESSAGE_ID + SQL_INTEGER + COMMA +
                    FILE_TYPE + SQL_INTEGER + COMMA +
                    FILE_NAME + SQL_TEXT + COMMA +
                    CONTENT_LENGTH + SQL_INTEGER + COMMA +
                    CONTENT_TYPE + SQL_TEXT + COMMA +
                    RECIPIENT_DOWNLOADED + SQL_INTEGER + COMMA +
                    CACHED_PATH + SQL_TEXT + COMMA +
                    DATE_OF_CACHE + SQL_INTEGER + COMMA +
                    CONTENT_LENGTH_KB + SQL_INTEGER + COMMA +
                    PROTECTED_BY_USER + SQL_INTEGER + COMMA +
                    DOWNLOAD_TIME + SQL_INTEGER;
        }
    }

    /************************************************************************************
     Messages
     ************************************************************************************/


    // messages of the conversation

    public enum Messages {
        // columns
        _id,
        /**
         * All 28 non-_id constants have a column in columnDefinitions.
         */
        MESSAGE_ID,
        CREATED_TIME,
        CURRENT_MEMBER_ID,
        CONVERSATION_ID,
        SENDER_PARTICIPANT_ID,
        SENDER_TYPE,
        TYPE,
        BODY,
        SENT_TIME,
        RECEIPT_TIME,
        EXPIRATION_TIME,
        URGENT,
        ERROR_CODE,
        ERROR_MESSAGE,
        IS_OUTGOING,
        IS_RECIPIENTS_RECEIPT,
        IS_RECIPIENTS_READ,
        IS_DELETED,
        IS_FAILED,
        IS_RECEIPT_STATUS_SENT,
        DELETED_TIME,
        PRESENCE,
        CALL_ID,
        CALL_TYPE,
        CALL_TIME,
        // Transient Image Attachment
        TEMP_IMAGE_THUMB,
        PATH_TO_ORIGINAL_FILE,
        CALL_DURATION,
                ;

        /**
         * The clause order departs from the constant order: for example, PRESENCE follows
         * IS_OUTGOING and MESSAGE_ID comes near the end. RECEIPT_TIME and EXPIRATION_TIME are
         * declared TEXT. IS_RECEIPT_STATUS_SENT is the only column with a default, 0, and is last,
         * so the string ends with " DEFAULT 0 ".
         */
        public static String columnDefinitions() {
            return
                CREATED_TIME.name() + SQL_INTEGER + COMMA +
                CURRENT_MEMBER_ID.name() + SQL_INTEGER + COMMA +
                CONVERSATION_ID.name() + SQL_INTEGER + COMMA +
                SENDER_PARTICIPANT_ID.name() + SQL_INTEGER + COMMA + // participant that sent the message
                SENDER_TYPE.name() + SQL_INTEGER + COMMA +
                TYPE.name() + SQL_INTEGER + COMMA +
                BODY.name() + SQL_TEXT + COMMA +
                SENT_TIME.name() + SQL_INTEGER + COMMA +
                RECEIPT_TIME.name() + SQL_TEXT + COMMA +
                EXPIRATION_TIME.name() + SQL_TEXT +COMMA +
                URGENT.name() + SQL_INTEGER + COMMA +
                ERROR_CODE.name() + SQL_INTEGER + COMMA +
                ERROR_MESSAGE.name() + SQL_TEXT + COMMA +
                IS_OUTGOING.name() + SQL_INTEGER + COMMA +
                PRESENCE.name() + SQL_INTEGER + COMMA +
                IS_RECIPIENTS_RECEIPT.name() + SQL_INTEGER + COMMA +
                IS_RECIPIENTS_READ.name() + SQL_INTEGER + COMMA +
                IS_DELETED.name() + SQL_INTEGER + COMMA +
                DELETED_TIME.name() + SQL_INTEGER + COMMA +
                CALL_ID.name() + SQL_INTEGER + COMMA +
                CALL_TYPE.name() + SQL_INTEGER + COMMA +
                CALL_TIME.name() + SQL_INTEGER + COMMA +
                CALL_DURATION.name() + SQL_INTEGER + COMMA +
                MESSAGE_ID.name() + SQL_INTEGER + COMMA +
                TEMP_IMAGE_THUMB.name() + SQL_INTEGER + COMMA +
                PATH_TO_ORIGINAL_FILE.name() + SQL_INTEGER + COMMA +
                IS_FAILED.name() + SQL_INTEGER + COMMA +
                IS_RECEIPT_STATUS_SENT.name() + SQL_INTEGER + " DEFAULT 0 ";
        }
    }

    /************************************************************************************
     DRAFT MESSAGES
     ************************************************************************************/

    public enum DraftMessages {
        // columnDefinitions
        _id,
        /**
         * Nine columns with no defaults.
         */
        CREATED_TIME,
        CURRENT_MEMBER_ID,
        CONVERSATION_ID,
        SENDER_PARTICIPANT_ID,
        SENDER_TYPE,
        TYPE,
        BODY,
        SECURE,
        URGENT;

        /**
         * Clause order follows the constant order after _id, with BODY as the only TEXT column.
         */
        public static String columnDefinitions() {
            return CREATED_TIME.name() + SQL_INTEGER + COMMA +
                    CURRENT_MEMBER_ID.name() + SQL_INTEGER + COMMA +
                    CONVERSATION_ID.name() + SQL_INTEGER + COMMA +
                    SENDER_PARTICIPANT_ID.name() + SQL_INTEGER + COMMA +
                    SENDER_TYPE.name() + SQL_INTEGER + COMMA +
                    TYPE.name() + SQL_INTEGER + COMMA +
                    BODY.name() + SQL_TEXT + COMMA +
                    SECURE.name() + SQL_INTEGER + COMMA +
                    URGENT.name() + SQL_INTEGER;
        }

    }







    /**
     * This is the TABLE_CONVERSATIONS table.
     * It contains the conversations of the member.
     */
    public enum Conversations {
        // columnDefinitions
        _id,
        /**
         * The column order in columnDefinitions differs from this constant order.
         */
        CURRENT_MEMBER_ID,
        MEMBER_ID,
        CONVERSATION_ID,
        GROUP_ID,
        CREATE_TIME,
        DOMAIN_ID,
        TYPE,
        SUBJECT,
        STATUS,
        IS_SECURE,
        IS_DELETED,
        DELETED_TIME,
        LAST_UPDATE,
        IS_URGENT,
        IS_SYSTEM,
        IS_BROADCAST,
        RECIPIENTS_COUNT,
        /**
         * Stored as a plain INTEGER with no default, so an insert that leaves it out reads back
         * NULL, not 0.
         */
        UNREAD_MSGS,   // the number of unread messages
        LAST_MSG,
        LAST_MSG_TIME,
        LAST_MESSAGES_SYNC_TIME,
        SYNC_HISTORY_INDEX,
        SYNC_HISTORY_COMPLETE,
        SYNC_HISTORY_TIME,
        HAS_DRAFT,
        TOTAL_MESSAGES,
        STANDARD_CONTACT_ID,
        IS_NOTIFICATION_ENABLED;


        /**
         * Concatenates the constants through their default toString. STANDARD_CONTACT_ID is moved
         * up to third place and CONVERSATION_ID follows IS_BROADCAST, so neither position matches
         * its ordinal. None of the 28 clauses has a default or a NOT NULL constraint.
         */
        public static String columnDefinitions() {
            return
                CURRENT_MEMBER_ID + SQL_INTEGER + COMMA +
                MEMBER_ID + SQL_INTEGER + COMMA +
                STANDARD_CONTACT_ID + SQL_INTEGER + COMMA +
                GROUP_ID + SQL_INTEGER + COMMA +
                CREATE_TIME + SQL_INTEGER + COMMA +
                DOMAIN_ID + SQL_INTEGER + COMMA +
                TYPE + SQL_INTEGER + COMMA +
                SUBJECT + SQL_TEXT + COMMA +
                STATUS + SQL_INTEGER + COMMA +
                IS_SECURE + SQL_INTEGER + COMMA +
                IS_DELETED + SQL_INTEGER + COMMA +
                DELETED_TIME + SQL_INTEGER + COMMA +
                LAST_UPDATE + SQL_INTEGER + COMMA +
                RECIPIENTS_COUNT + SQL_INTEGER + COMMA +
                IS_URGENT + SQL_INTEGER + COMMA +
                IS_SYSTEM + SQL_INTEGER + COMMA +
                IS_BROADCAST + SQL_INTEGER + COMMA +
                CONVERSATION_ID + SQL_INTEGER + COMMA +
                UNREAD_MSGS + SQL_INTEGER + COMMA +
                LAST_MSG + SQL_TEXT + COMMA +
                LAST_MSG_TIME + SQL_INTEGER + COMMA +
                LAST_MESSAGES_SYNC_TIME + SQL_INTEGER + COMMA +
                SYNC_HISTORY_INDEX + SQL_INTEGER + COMMA +
                SYNC_HISTORY_COMPLETE + SQL_INTEGER + COMMA +
                SYNC_HISTORY_TIME + SQL_INTEGER + COMMA +
                HAS_DRAFT + SQL_INTEGER + COMMA +
                TOTAL_MESSAGES + SQL_INTEGER + COMMA +
                IS_NOTIFICATION_ENABLED + SQL_INTEGER;
        }
    }

}
