/*
 * Caches member accounts in the member accounts table through the shared DatabaseManager, with the
 * member id as the row key. addOrUpdate is the write path: for each account it checks for a row
 * with that member id, then either updates it or inserts a new row built from the same account
 * getters. The read helpers each query by member id or global id, wrap the first matching row in a
 * MemberAccount and return one field. When nothing matches they return an empty string or zero.
 * getAllMembers reads the whole table, and updateMemberValues writes a caller-chosen set of
 * columns.
 */
package app.cache.store;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import app.database.access.DatabaseManager;
import app.database.schema.DatabaseTable;
import app.log.Logger;
import app.member.MemberAccount;

import java.util.ArrayList;

/**
 * This class will Insert/Update/Read Info of any Member Account.
 */
public class MemberAccountDao {
    /**
     * Table name is the enum constant's name, and the same name is passed to every DatabaseManager
     * call here.
     */
    private static final String tableName = DatabaseTable.TABLE_MEMBER_ACCOUNTS.name();
    private static MemberAccountDao instance;

    /**
     * Lazily created on first call; every caller then shares one instance.
     */
    public static MemberAccountDao getInstance() {
        if (instance == null) {
            instance =  new MemberAccountDao();
        }
        return instance;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    ///////                           DATABASE OPERATION                         ////////
    ////////////////////////////////////////////////////////////////////////////////////
    private void insertMemberAccount(MemberAccount account) {
        // A new row carries all fourteen columns, including MEMBER_ID, which later lookups and
        // updates match on.
        ContentValues values = new ContentValues();
        values.put(DatabaseTable.MemberColumn.MEMBER_ID.name(), account.getMemberId());
        values.put(DatabaseTable.MemberColumn.CREATED_TIME.name(), account.getCreatedTime());
        values.put(DatabaseTable.MemberColumn.MEMBER_TYPE.name(), account.getMemberType());
        values.put(DatabaseTable.MemberColumn.GLOBAL_ID.name(), account.getGlobalId());
        values.put(DatabaseTable.MemberColumn.FIRST_NAME.name(), account.getFirstName());
        values.put(DatabaseTable.MemberColumn.LAST_NAME.name(), account.getLastName());
        values.put(DatabaseTable.MemberColumn.SIP_PROTOCOL.name(), account.getSipProtocol());
        values.put(DatabaseTable.MemberColumn.SIP_URL.name(), account.getSipUrl());
        values.put(DatabaseTable.MemberColumn.SIP_PORT.name(), account.getSipPort());
        values.put(DatabaseTable.MemberColumn.PRESENCE_STATUS.name(), account.getPresenceStatus());
        values.put(DatabaseTable.MemberColumn.LAST_SEEN.name(), account.getLastSeen());
        values.put(DatabaseTable.MemberColumn.STATUS_MESSAGE.name(), account.getStatusMessage());
        values.put(DatabaseTable.MemberColumn.ORGANIZATION.name(), account.getOrganizationName());
        values.put(DatabaseTable.MemberColumn.EMAIL.name(), account.getEmail());
        // Insert failures are logged and swallowed here, so addOrUpdate goes on with the next
        // account. The insert result is not checked.
        try {
            DatabaseManager.getInstance().insert(values, tableName);
        } catch (Exception exception) {
            Logger.errorWithException(MemberAccountDao.class.getSimpleName(), "Error in insertMemberAccount", exception);
        }
    }

    /**
     * Treats a null result the same as no rows, so an account is inserted whenever the query
     * returns nothing usable.
     */
    private boolean memberAccountExists(MemberAccount account) {
        String condition = " WHERE " + DatabaseTable.MemberColumn.MEMBER_ID.name() + "=?";
        ArrayList<ContentValues> values = DatabaseManager.getInstance()
                .queryWithArgs(tableName, condition, new String[] {String.valueOf(account.getMemberId())});
        return values != null && values.size() > 0;
    }

    private void updateMemberAccount(MemberAccount account) {
        // Writes the same columns as insertMemberAccount except MEMBER_ID, which only selects the
        // row to change.
        ContentValues values = new ContentValues();
        values.put(DatabaseTable.MemberColumn.CREATED_TIME.name(), account.getCreatedTime());
        values.put(DatabaseTable.MemberColumn.MEMBER_TYPE.name(), account.getMemberType());
        values.put(DatabaseTable.MemberColumn.GLOBAL_ID.name(), account.getGlobalId());
        values.put(DatabaseTable.MemberColumn.FIRST_NAME.name(), account.getFirstName());
        values.put(DatabaseTable.MemberColumn.LAST_NAME.name(), account.getLastName());
        values.put(DatabaseTable.MemberColumn.SIP_PROTOCOL.name(), account.getSipProtocol());
        values.put(DatabaseTable.MemberColumn.SIP_URL.name(), account.getSipUrl());
        values.put(DatabaseTable.MemberColumn.SIP_PORT.name(), account.getSipPort());
        values.put(DatabaseTable.MemberColumn.PRESENCE_STATUS.name(), account.getPresenceStatus());
        values.put(DatabaseTable.MemberColumn.LAST_SEEN.name(), account.getLastSeen());
        values.put(DatabaseTable.MemberColumn.STATUS_MESSAGE.name(), account.getStatusMessage());
        values.put(DatabaseTable.MemberColumn.ORGANIZATION.name(), account.getOrganizationName());
        values.put(DatabaseTable.MemberColumn.EMAIL.name(), account.getEmail());

        // No local try here, so an exception reaches the catch in addOrUpdate. The boolean result
        // of updateItem is ignored.
        DatabaseManager.getInstance().updateItem(tableName, values, DatabaseTable.MemberColumn.MEMBER_ID.name(), account.getMemberId());
    }

    /**
     * Insert or update a member
     */
    public void addOrUpdate(ArrayList<MemberAccount> accounts){
        // One try wraps the whole loop. If an existence check or an update throws, the remaining
        // accounts in the list are skipped. A null list is also caught and logged.
        try {
            for (MemberAccount account: accounts){
                if (memberAccountExists(account)) {
                    updateMemberAccount(account);
                } else {
                    insertMemberAccount(account);
                }
            }
        } catch (Exception exception) {
            Logger.errorWithException(MemberAccountDao.class.getSimpleName(), "Error in addOrUpdate", exception);
        }
    }

    /**
     * Returns "" when no row has this member id. If several rows match, the first one returned is
     * used.
     */
    public String getGlobalIdById(long memberId) {
        String condition = " WHERE " + DatabaseTable.MemberColumn.MEMBER_ID.name() + "=?";
        ArrayList<ContentValues> values =  DatabaseManager.getInstance()
                .queryWithArgs(tableName, condition, new String[] {String.valueOf(memberId)});
        return (values != null && values.size() > 0) ? new MemberAccount(values.get(0)).getGlobalId() : "";
    }

    /**
     * Returns 0L when no row has this global id. 0 is also the value SessionManager treats as "no
     * id".
     */
    public long getMemberIdByGlobalId(String globalId) {
        String condition = " WHERE "+ DatabaseTable.MemberColumn.GLOBAL_ID.name() + "=?";
        ArrayList<ContentValues> values =  DatabaseManager.getInstance()
                .queryWithArgs(tableName, condition, new String[] {globalId});
        return (values != null && values.size() > 0) ? new MemberAccount(values.get(0)).getMemberId() : 0L;
    }

    /**
     * Same lookup as getGlobalIdById but returns the SIP port, or 0 when the member is unknown.
     */
    public int getSipPort(long memberId) {
        String condition = " WHERE " + DatabaseTable.MemberColumn.MEMBER_ID.name() + "=?";
        ArrayList<ContentValues> values =  DatabaseManager.getInstance()
                .queryWithArgs(tableName, condition, new String[] {String.valueOf(memberId)});
        return (values != null && values.size() > 0) ? new MemberAccount(values.get(0)).getSipPort() : 0;
    }

    /**
     * Returns "" for an unknown member, so callers cannot tell a missing row from a stored empty
     * protocol.
     */
    public String getSipProtocol(long memberId) {
        String condition = " WHERE " + DatabaseTable.MemberColumn.MEMBER_ID.name() + "=?";
        ArrayList<ContentValues> values =  DatabaseManager.getInstance()
                .queryWithArgs(tableName, condition, new String[] {String.valueOf(memberId)});
        return (values != null && values.size() > 0) ? new MemberAccount(values.get(0)).getSipProtocol() : "";
    }

    public String getSipUrl(long memberId) {
        String condition = " WHERE " + DatabaseTable.MemberColumn.MEMBER_ID.name() + "=?";
        ArrayList<ContentValues> values =  DatabaseManager.getInstance()
                .queryWithArgs(tableName, condition, new String[] {String.valueOf(memberId)});
        return (values != null && values.size() > 0) ? new MemberAccount(values.get(0)).getSipUrl() : "";
    }

    /**
     * Returns null only when queryAll itself returns null; an empty table gives an empty list.
     * This is the only synchronized method, locking on the shared instance.
     */
    @Nullable
    public synchronized ArrayList<MemberAccount> getAllMembers() {
        ArrayList<MemberAccount> members = new ArrayList<>();
        ArrayList<ContentValues> values = DatabaseManager.getInstance().queryAll(tableName);
        if (values != null) {
            for (int counter = 0; counter < values.size(); counter++) {
                MemberAccount clsContactObj = new MemberAccount(values.get(counter));
                members.add(clsContactObj);
            }
            return members;
        } else {
            return null;
        }
    }

    /**
     * Partial update: only the columns in values change, on rows whose MEMBER_ID equals value.
     * DatabaseManager's success flag is passed straight back.
     */
    public boolean updateMemberValues(ContentValues values, Long value) {
        return DatabaseManager.getInstance().updateItem(tableName, values, DatabaseTable.MemberColumn.MEMBER_ID.name(), value);
    }

}
