/*
 * Stores and reads groups, their member lists and each group's MBN link in the local SQLite
 * database, through one shared instance. Most public methods take the database from
 * SecureLineDatabase.dbManager and hand it back with closeDatabase in a finally block. The private
 * helpers and the methods that accept a database argument instead run on a connection the caller
 * already holds, so their work joins the caller's transaction. Writes that touch more than one
 * table (replacing a group's MBN, syncing a group list, syncing members, deleting a group) run
 * inside one transaction, so a thrown exception rolls back all of their changes. Query results
 * come back as lists of ContentValues rows. Most failures are logged and reported as false, -1 or
 * null instead of being thrown.
 */
package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import app.contacts.model3.ContactInfo;
import app.data.schema.DatabaseSchema;
import app.data.schema.DatabaseSchema.Calls;
import app.data.schema.DatabaseSchema.Contacts;
import app.data.schema.DatabaseSchema.GroupsContacts;
import app.data.schema.DatabaseSchema.MbnMetadata;
import app.group.GroupInfo;
import app.group.GroupListResponse;
import app.log.Logger;
import app.vcard.Pair2;

import java.util.ArrayList;

import static app.data.schema.DatabaseSchema.TABLE_CALL;
import static app.data.schema.DatabaseSchema.TABLE_CONTACTS;
import static app.data.schema.DatabaseSchema.TABLE_GROUPS;
import static app.data.schema.DatabaseSchema.TABLE_GROUPS_CONTACTS;
import static app.data.schema.DatabaseSchema.TABLE_MBN_METADATA;

/**
 * Data access for the groups table and the table that links groups to members, with reads that
 * join the contacts and MBN metadata tables. It is only reachable through getInstance.
 */
public class GroupDao extends SecureLineDatabase {

    private static final String logTag = "g";
    /**
     * The lazily created single instance. It is only assigned inside the synchronized getInstance,
     * so concurrent first calls cannot build two instances.
     */
    private static GroupDao instance = null;

    private GroupDao() throws NullPointerException {
    }

    /**
     * Returns the MBN_ID stored on the group row, using the caller's open database. It returns -1
     * when no row matches, when the column is null, or when the query throws. Callers treat -1 as
     * meaning the group has no MBN.
     */
    private long findGroupMbnId(@NonNull SQLiteDatabase db, long groupId) {
        long mbnId = -1;
        try {
            String queryString = "SELECT " + DatabaseSchema.Groups.MBN_ID.name() + " FROM " + TABLE_GROUPS.name() + " WHERE " + DatabaseSchema.Groups.GROUP_ID.name() + "=?";
            Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(groupId)});
            ArrayList<ContentValues> arrayList = cursorToContentValuesList(cursor);
            // Only the first row is read. Any further rows with the same GROUP_ID are ignored.
            if (arrayList.size() > 0) {
                Long val = arrayList.get(0).getAsLong(DatabaseSchema.Groups.MBN_ID.name());
                if (val != null) {
                    mbnId = val;
                }
            }

        } catch (Exception e) {
            Logger.errorWithException(logTag, "getMbnIdAssignedToGroup", e);
        }
        return mbnId;
    }

    /**
     * Lists the member ids linked to a group, one entry per link row, so duplicate links give
     * duplicate entries. On an exception it returns whatever was collected so far, which is
     * usually an empty list.
     */
    private ArrayList<Long> getGroupContactIds(SQLiteDatabase db, long groupId) {
        ArrayList<Long> arr = new ArrayList<>();
        try {
            String queryString = "SELECT " + DatabaseSchema.GroupsContacts.MEMBER_ID.name() + " FROM " + TABLE_GROUPS_CONTACTS.name() + " WHERE " + DatabaseSchema.GroupsContacts.GROUP_ID.name() + "=?";
            Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(groupId)});
            ArrayList<ContentValues> arrayList = cursorToContentValuesList(cursor);
            for (ContentValues values : arrayList) {
                arr.add(values.getAsLong(DatabaseSchema.GroupsContacts.MEMBER_ID.name()));
            }

        } catch (Exception e) {
            Logger.warn(logTag, "isGroupContactExists e=" + e.getMessage());
        }

        return arr;
    }

    /**
     * Lazy singleton. The synchronized modifier makes the null check and the assignment atomic
     * across threads.
     */
    public static synchronized GroupDao getInstance() {
        if (instance == null)
            instance = new GroupDao();
        return instance;
    }

    /**
     * True when at least one link row exists for this exact group and member pair. A query failure
     * is logged and reported as false, which makes callers treat the pair as missing and insert
     * it.
     */
    private boolean isGroupContactExists(SQLiteDatabase db, long groupId, long memberId) {
        boolean result = false;
        try {
            String queryString = "SELECT " + DatabaseSchema.GroupsContacts._id.name() + " FROM " + TABLE_GROUPS_CONTACTS.name() + " WHERE " + DatabaseSchema.GroupsContacts.GROUP_ID.name() + "=? AND " +
                    DatabaseSchema.GroupsContacts.MEMBER_ID.name() + "=?";
            Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(groupId), String.valueOf(memberId)});
            if (cursor.getCount() > 0)
                result = true;
            cursor.close();
        } catch (Exception e) {
            Logger.warn(logTag, "isGroupContactExists e=" + e.getMessage());
        }

        return result;
    }

    /**
     * Rewrites the stored fields of an existing group on the caller's database and transaction. It
     * returns true only if a row with the group's id was changed. It never creates a row; new
     * groups go through insertGroup.
     */
    private boolean updateGroup(SQLiteDatabase db, GroupInfo groupInfo) {
        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.Groups.LAST_UPDATE.name(), groupInfo.getLastUpdateTimeMillis());
        values.put(DatabaseSchema.Groups.NAME.name(), groupInfo.getTitle());
        // Booleans are stored as integers through BaseDao.booleanToInt. The read queries below
        // filter on IS_DELETED=0, so a group marked deleted here drops out of them.
        values.put(DatabaseSchema.Groups.IS_DELETED.name(), BaseDao.booleanToInt(groupInfo.isDeleted()));
        values.put(DatabaseSchema.Groups.MBN_ID.name(), groupInfo.getAssignedMbnId());
        Long deletedTime = groupInfo.getLastUpdateTimestamp();
        // DELETED_TIME is only put when the value is non-null. A key absent from ContentValues is
        // left untouched by update, so a null value keeps whatever is already stored.
        if (deletedTime != null)
            values.put(DatabaseSchema.Groups.DELETED_TIME.name(), deletedTime);

        String where = DatabaseSchema.Groups.GROUP_ID.name() + "=?";
        int rowsAffected = db.update(TABLE_GROUPS.name(), values, where, new String[]{String.valueOf(groupInfo.getId())});
        return rowsAffected > 0;

    }

    /**
     * Renames a group and sets its MBN and last-update time in one transaction, deleting the
     * previously assigned MBN when it is being replaced. Returns true only if the group row was
     * updated.
     */
    public boolean updateGroupName(long cGroupId, String name, long cLastUpdateTimeMillis, long aAssignedMbnId) {
        boolean result = false;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.Groups.NAME.name(), name);
        values.put(DatabaseSchema.Groups.LAST_UPDATE.name(), cLastUpdateTimeMillis);
        values.put(DatabaseSchema.Groups.MBN_ID.name(), aAssignedMbnId);

        String where = DatabaseSchema.Groups.GROUP_ID.name() + "=?";
        if (db != null) {
            try {
                db.beginTransaction();

                // 1. find assigned MBN if was
                long existAssignedMbnId = findGroupMbnId(db, cGroupId);

                // 2. if MBN was before and it is not equal to new one, then delete old
                if (existAssignedMbnId != aAssignedMbnId && existAssignedMbnId != -1)
                    // 3. Delete the old MBN
                    ContactsDao.deleteMbnById(db, existAssignedMbnId);


                // If no group row matches, the result stays false, but the transaction is still
                // committed.
                int rowsAffected = db.update(TABLE_GROUPS.name(), values, where, new String[]{String.valueOf(cGroupId)});
                if (rowsAffected > 0)
                    result = true;

                // Reached only when nothing threw. Without it, endTransaction in the finally block
                // rolls back both the MBN deletion and the update.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithException(logTag, "updateGroupName", e);
            } finally {
                db.endTransaction();
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Adds a link row for each given member that is not already in the group, inside one
     * transaction. A member already linked is skipped, not updated. A failed insert turns the
     * result false, but the loop carries on and the rows that did insert are still committed. An
     * empty list returns true.
     */
    public boolean addGroupContactsIfNotExists(long groupId, ArrayList<Long> memberIds) {
        boolean result = true;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                for (Long memberId : memberIds) {
                    boolean groupContactAlreadyExists = isGroupContactExists(db, groupId, memberId);
                    if (!groupContactAlreadyExists) {
                        ContentValues values = new ContentValues();
                        values.put(GroupsContacts.GROUP_ID.name(), groupId);
                        values.put(GroupsContacts.MEMBER_ID.name(), memberId);

                        long id = db.insert(TABLE_GROUPS_CONTACTS.name(), null, values);
                        // db.insert returns -1 on failure, so the &= keeps the result false once
                        // any single insert has failed.
                        result &= id != -1;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithException(logTag, "addGroupContactIfNotExists", e);
                // An exception skips setTransactionSuccessful, so every insert made in this call
                // is rolled back.
                result = false;
            } finally {
                db.endTransaction();
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Syncs a server group list into the table: each group is updated if its id is already stored,
     * otherwise inserted. The first failure stops the loop and nothing is committed, so the list
     * is applied all or nothing. An empty list returns true.
     */
    public boolean addOrUpdateGroups(GroupListResponse groups) {
        boolean res = true;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                for (GroupInfo group : groups.getGroups().getGroups()) {
                    // isGroupExists gets and closes the database through dbManager by itself,
                    // while this loop holds the db obtained above.
                    boolean exist = isGroupExists(group.getId());
                    if (exist) {
                        // 1. find assigned MBN if was
                        long existAssignedMbnId = findGroupMbnId(db, group.getId());
                        // 2. if MBN was before and it is not equal to new one, then delete old
                        if (existAssignedMbnId != group.getAssignedMbnId() && existAssignedMbnId != -1)
                            // 3. Delete the old MBN
                            ContactsDao.deleteMbnById(db, existAssignedMbnId);

                        // The MBN handling above mirrors updateGroupName: the old MBN is deleted
                        // only when it differs from the incoming one, and this happens before
                        // updateGroup overwrites MBN_ID.
                        res = updateGroup(db, group);
                    } else
                        res = insertGroup(db, groups.getMetadataId(), group);

                    // res holds only the latest group's outcome, and this break is what keeps an
                    // earlier failure from being overwritten by a later success.
                    if (!res)
                        break;
                }
                // Commit only when every group succeeded. Otherwise endTransaction rolls back all
                // the updates, inserts and MBN deletions made in this call.
                if (res)
                    db.setTransactionSuccessful();
            } catch (Exception e) {
                res = false;
                Logger.errorWithException(logTag, "addOrUpdateGroups", e);
            } finally {
                db.endTransaction();
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return res;
    }

    /**
     * Makes the stored members of a group match the given list. Members that are listed but not
     * stored are inserted, and stored members that are not listed are deleted. The returned pair
     * holds the overall success first and whether any insert or delete was attempted second.
     */
    public Pair2<Boolean, Boolean> addOrUpdateGroupsContacts(ArrayList<ContactInfo> groupContacts, long groupId) {
        boolean res = true;
        boolean hasChanges = false;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                db.beginTransaction();

                // Starts from every stored member id. Matched members are struck off in the loop,
                // and whatever is left is deleted afterwards.
                ArrayList<Long> toDelete = getGroupContactIds(db, groupId);

                // Example: stored members 1, 2, 3 and listed members 2, 3, 4. Here 2 and 3 are
                // struck off, 4 is inserted and 1 is deleted, so hasChanges becomes true.
                for (ContactInfo info : groupContacts) {
                    // if '*_contacts' row already exists
                    if (isGroupContactExists(db, info.getGroupId(), info.getMemberId())) {
                        // keep it: only members missing from the list are deleted
                        toDelete.remove(info.getMemberId());
                    } else {
                        // insertGroupContact does not catch exceptions, so an insert error lands
                        // in the catch below and rolls the whole sync back.
                        res &= insertGroupContact(db, info);
                        hasChanges = true;
                    }
                    if (!res)
                        break;
                }

                for (Long itemToDelete : toDelete) {
                    // deleteContactFromGroup gets and closes the database through dbManager by
                    // itself, while this method still holds the transaction it began.
                    res &= deleteContactFromGroup(groupId, itemToDelete);
                    hasChanges = true;
                }

                // Committed only if every insert and delete succeeded. Otherwise endTransaction
                // discards the partial sync.
                if (res)
                    db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithException(logTag, "addOrUpdateGroupsContacts", e);
                res = false;
            } finally {
                db.endTransaction();
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }

        // The pair is built after the finally block, so it is returned even when the database was
        // unavailable. In that case it reads success and no changes.
        Pair2 pair2 =new Pair2();
        pair2.first = res;
        pair2.second = hasChanges;
        return pair2;
    }

    /**
     * Removes one member's link row from a group. It returns true only if a row was deleted, so an
     * unknown pair gives false. It opens no transaction of its own.
     */
    public boolean deleteContactFromGroup(long groupId, long memberId) {
        boolean result = false;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                int affectedRows = db.delete(TABLE_GROUPS_CONTACTS.name(), GroupsContacts.GROUP_ID.name() + " = ? AND " + GroupsContacts.MEMBER_ID.name() + " = ?", new String[]{String.valueOf(groupId), String.valueOf(memberId)});
                if (affectedRows > 0)
                    result = true;
            } catch (Exception e) {
                Logger.errorWithException(logTag, "deleteContactFromGroup", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Deletes a group together with its member links, its call rows and its assigned MBN, in one
     * transaction. It returns false when no group row matched or when anything threw.
     */
    public boolean deleteGroup(long groupId) {
        boolean result = false;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                db.beginTransaction();

                // 1. find assigned MBN if was
                long existAssignedMbnId = findGroupMbnId(db, groupId);

                int affectedRows = db.delete(TABLE_GROUPS.name(), DatabaseSchema.Groups.GROUP_ID.name() + "=?", new String[]{String.valueOf(groupId)});
                if (affectedRows > 0) {
                    result = true;
                } else
                    result = false;

                // Returning here skips setTransactionSuccessful. The finally block still ends the
                // transaction and closes the database, and nothing had been changed.
                if (result == false)
                    return result;

                db.delete(TABLE_GROUPS_CONTACTS.name(), GroupsContacts.GROUP_ID.name() + "=?", new String[]{String.valueOf(groupId)});
                // Removes the call rows tied to this group, so call history for a deleted group
                // does not remain.
                db.delete(TABLE_CALL.name(), Calls.GROUP_ID.name() + " = ?", new String[]{String.valueOf(groupId)});

                // 3. Delete the assigned MBN
                if (existAssignedMbnId != -1)
                    ContactsDao.deleteMbnById(db, existAssignedMbnId);

                // Reached only after all deletes succeed. An exception in any of them rolls back
                // the group row deletion too, while result may already be true.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithException(logTag, "deleteGroup", e);

            } finally {
                db.endTransaction();
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    @Nullable
    public ArrayList<ContentValues> getAllContactsForGroup(Long groupId, @Nullable Integer limit, boolean retrieveAllColumns) {
        ArrayList<ContentValues> result = null;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                // This is an inner join, so a member whose id has no contacts row is left out of
                // the result.
                Cursor cursor = db.rawQuery("SELECT " + (retrieveAllColumns ? "c.*" : DatabaseSchema.Contacts.joinColumns("c.")) + " FROM " + TABLE_GROUPS_CONTACTS.name() + " AS gc, " + TABLE_CONTACTS.name() + " AS c " +
                                " ON gc." + GroupsContacts.MEMBER_ID + "=c." + DatabaseSchema.Contacts.MEMBER_ID +
                                " WHERE gc." + GroupsContacts.GROUP_ID + "=" + groupId +
                                " ORDER BY gc." + GroupsContacts.ADDED_TIME + " ASC, " + " c." + DatabaseSchema.Contacts.LAST_NAME + " COLLATE NOCASE ASC " +
                                (limit != null ? " LIMIT " + limit : ""),
                        null);
                result = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(GroupDao.logTag, "getAllContactsForGroup", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    @Nullable
    public ArrayList<ContentValues> getAllGroups(long myMemberId, @Nullable Integer limit) {
        String groupLimit = "";
        ArrayList<ContentValues> result = null;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (limit != null)
            groupLimit = " LIMIT " + limit.toString();
        String orderBy = (limit != null ? " ORDER BY " + DatabaseSchema.Groups.LAST_UPDATE + " DESC " : " ORDER BY " + DatabaseSchema.Groups.NAME + " COLLATE NOCASE ASC ");
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_GROUPS.name() + " WHERE " + DatabaseSchema.Groups.IS_DELETED.name() + "=0 AND " + DatabaseSchema.Groups.CREATED_BY_MEMBER_ID.name() + "=" + myMemberId +
                        orderBy + groupLimit, null);
                result = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(logTag, "getAllGroups", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    @NonNull
    public GroupResult getAllGroupsWithContacts(long myMemberId, @Nullable Integer limit) {
        GroupResult result = new GroupResult();
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                String sqlGroups;
                String sqlContacts;
                // Both queries run inside one transaction, so the two lists are read from the same
                // state of the tables. It is never marked successful, which is harmless because
                // nothing is written.
                db.beginTransaction();
                if (limit != null) {
                    // The LIMIT sits in the subquery, so it counts groups, not joined rows. For
                    // example, limit 3 returns every member of the three most recently updated
                    // groups.
                    String sqlFrom = " FROM (SELECT * FROM " + TABLE_GROUPS.name() + " WHERE " + DatabaseSchema.Groups.IS_DELETED.name() + "=0 AND " +
                            DatabaseSchema.Groups.CREATED_BY_MEMBER_ID.name() + "=" + myMemberId +
                            " ORDER BY " + DatabaseSchema.Groups.LAST_UPDATE.name() + " DESC " +
                            " LIMIT " + limit + ") AS tg JOIN " +
                            TABLE_GROUPS_CONTACTS.name() + " AS tgc ON tg." + DatabaseSchema.Groups.GROUP_ID.name() + "=tgc." + GroupsContacts.GROUP_ID.name() + " JOIN " +
                            TABLE_CONTACTS.name() + " AS tc ON tgc." + GroupsContacts.MEMBER_ID.name() + "=tc." + Contacts.MEMBER_ID.name() +
                            " ORDER BY tg." + DatabaseSchema.Groups.LAST_UPDATE.name() + " DESC, " +
                            "tc." + Contacts.LAST_NAME.name() + " COLLATE NOCASE ASC";
                    sqlGroups = "SELECT tg.* " + sqlFrom;
                    sqlContacts = "SELECT tc.*" + sqlFrom;
                } else {
                    String sqlFrom = " FROM " + TABLE_GROUPS.name() + " AS tg  JOIN " +
                            TABLE_GROUPS_CONTACTS.name() + " AS tgc ON tg." + DatabaseSchema.Groups.GROUP_ID.name() + "=tgc." + GroupsContacts.GROUP_ID.name() + " JOIN " +
                            TABLE_CONTACTS.name() + " AS tc ON tgc." + GroupsContacts.MEMBER_ID.name() + "=tc." + Contacts.MEMBER_ID.name() + " WHERE tg." + DatabaseSchema.Groups.IS_DELETED.name() + "=0 AND " +
                            "tg." + DatabaseSchema.Groups.CREATED_BY_MEMBER_ID.name() + "=" + myMemberId +
                            " ORDER BY tg." + DatabaseSchema.Groups.NAME.name() + " COLLATE NOCASE ASC, "+
                            "tc." + Contacts.LAST_NAME.name() + " COLLATE NOCASE ASC";

                    // Without a limit the order is group name, then last name. Only the prefixed
                    // group columns and the contact name columns are selected, not every column.
                    sqlGroups = "SELECT " + DatabaseSchema.Groups.prefixedColumns("tg.") + sqlFrom;
                    sqlContacts = "SELECT " + Contacts.nameColumns("tc.") + sqlFrom;

                }

                Cursor cursorContacts = db.rawQuery(sqlContacts, null);
                result.setContacts(cursorToContentValuesList(cursorContacts));

                Cursor cursorGroups = db.rawQuery(sqlGroups, null);
                result.setGroups(cursorToContentValuesList(cursorGroups));
            } catch (Exception e) {
                Logger.errorWithException(logTag, "getAllGroups2", e);
            } finally {
                db.endTransaction();
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Holds the two parallel result lists. Both start empty, so a failed query leaves the caller
     * with empty lists instead of null. The setters store whatever list they are given.
     */
    public static class GroupResult {
        private ArrayList<ContentValues> groups = new ArrayList<>();
        private ArrayList<ContentValues> contacts = new ArrayList<>();

        @NonNull
        public ArrayList<ContentValues> getContacts() {
            return contacts;
        }

        @NonNull
        public ArrayList<ContentValues> getGroups() {
            return groups;
        }

        public void setContacts(ArrayList<ContentValues> contacts) {
            this.contacts = contacts;
        }

        public void setGroups(ArrayList<ContentValues> groups) {
            this.groups = groups;
        }
    }

    @Nullable
    public ArrayList<ContentValues> getGroupsWithContacts(long memberId) {
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                db.beginTransaction();

                String queryString = " SELECT tg." + DatabaseSchema.Groups._id.name() +
                        ",tg." + DatabaseSchema.Groups.GROUP_ID.name() +
                        ",tg." + DatabaseSchema.Groups.NAME.name() +
                        ",tg." + DatabaseSchema.Groups.LAST_UPDATE.name() +
                        ",tc." + DatabaseSchema.Contacts.FIRST_NAME.name() +
                        ",tc." + DatabaseSchema.Contacts.LAST_NAME.name() +
                        ",tc." + DatabaseSchema.Contacts.MEMBER_ID.name() +
                        " FROM " + TABLE_GROUPS.name() + " AS tg  LEFT JOIN " +
                        TABLE_GROUPS_CONTACTS.name() + " AS tgc  ON tg." + DatabaseSchema.Groups.GROUP_ID.name() + "=tgc." + GroupsContacts.GROUP_ID.name() + " LEFT JOIN " +
                        TABLE_CONTACTS.name() + " AS tc  ON tgc." + GroupsContacts.MEMBER_ID.name() + "=tc." + Contacts.MEMBER_ID.name() + " WHERE tg." + DatabaseSchema.Groups.IS_DELETED.name() + "=" + BaseDao.booleanToInt(false) + " AND " +
                        "tg." + DatabaseSchema.Groups.CREATED_BY_MEMBER_ID.name() + "=?" +
                        " ORDER BY tg." + DatabaseSchema.Groups.NAME.name() + " COLLATE NOCASE ASC, " +
                        "tc." + Contacts.LAST_NAME.name() + " COLLATE NOCASE ASC";

                Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(memberId)});
                // The list is built before the finally block runs, so the transaction is ended and
                // the database closed before the caller receives it. It returns null only when the
                // database is unavailable or the query throws.
                return cursorToContentValuesList(cursor);

            } catch (Exception e) {
                Logger.errorWithException(logTag, "getAllGroups3", e);
            } finally {
                db.endTransaction();
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return null;
    }

    @Nullable
    public ContentValues getAssignedMbn(long groupId) {
        ContentValues result = null;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                StringBuilder queryString = new StringBuilder("SELECT ");
                queryString.append(TABLE_MBN_METADATA.name()).append(".").append(DatabaseSchema.Groups.MBN_ID.name()).append(",")
                        .append(TABLE_MBN_METADATA.name()).append(".").append(MbnMetadata.MBN.name()).append(",")
                        .append(TABLE_MBN_METADATA.name()).append(".").append(MbnMetadata.COUNTRY_ID.name()).append(",")
                        .append(TABLE_MBN_METADATA.name()).append(".").append(MbnMetadata.COUNTRY_CODE.name())
                        .append(" FROM ").append(TABLE_GROUPS.name())
                        .append(" LEFT JOIN ").append(TABLE_MBN_METADATA.name())
                        .append(" ON ").append(TABLE_GROUPS.name()).append(".").append(DatabaseSchema.Groups.MBN_ID.name())
                        .append("=").append(TABLE_MBN_METADATA.name()).append(".").append(MbnMetadata.MBN_ID.name())
                        .append(" WHERE ").append(DatabaseSchema.Groups.GROUP_ID).append("=").append(groupId);

                Cursor cursor = db.rawQuery(queryString.toString(), null);
                result = cursorToContentValues(cursor);
            } catch (Exception e) {
                Logger.errorWithException(logTag, "getAssignedMbn", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Public wrapper around findGroupMbnId that opens and closes the database itself. It returns
     * -1 when the database is unavailable or the group has no MBN.
     */
    public long getGroupMbnId(long aGroupId) {
        long result = -1;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                result = findGroupMbnId(db, aGroupId);
            } catch (Exception e) {
                Logger.errorWithException(logTag, "isMemberGroupParticipant", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    @Nullable
    public ContentValues getGroup(long cGroupId) {
        ContentValues result = null;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                StringBuilder queryString = new StringBuilder("SELECT ");
                queryString.append(TABLE_GROUPS.name()).append(".*,")
                        .append(TABLE_MBN_METADATA.name()).append(".").append(MbnMetadata.MBN.name()).append(",")
                        .append(TABLE_MBN_METADATA.name()).append(".").append(MbnMetadata.COUNTRY_ID.name()).append(",")
                        .append(TABLE_MBN_METADATA.name()).append(".").append(MbnMetadata.COUNTRY_CODE.name())
                        .append(" FROM ").append(TABLE_GROUPS.name())
                        .append(" LEFT JOIN ").append(TABLE_MBN_METADATA.name())
                        .append(" ON ").append(TABLE_GROUPS.name()).append(".").append(DatabaseSchema.Groups.MBN_ID.name())
                        .append("=").append(TABLE_MBN_METADATA.name()).append(".").append(MbnMetadata.MBN_ID.name())
                        .append(" WHERE ").append(DatabaseSchema.Groups.GROUP_ID).append("=").append(cGroupId);


                Cursor cursor = db.rawQuery(queryString.toString(), null);
                result = cursorToContentValues(cursor);

            } catch (Exception e) {
                Logger.errorWithException(logTag, "getGroup", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    @Nullable
    public Integer getGroupParticipantsCount(long groupId) {
        Integer result = null;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                String resultVal = "RESULT_VAL";
                String queryString = "SELECT COUNT(" + GroupsContacts._id.name() + ") AS " + resultVal + " FROM " + TABLE_GROUPS_CONTACTS.name() + " WHERE " + GroupsContacts.GROUP_ID.name() + "=" + groupId;
                Cursor cursor = db.rawQuery(queryString, null);
                ArrayList<ContentValues> resultList = cursorToContentValuesList(cursor);

                if (resultList.size() > 0)
                    result = resultList.get(0).getAsInteger(resultVal);

            } catch (Exception e) {
                Logger.errorWithException(logTag, "getGroupParticipantsCount", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    @Nullable
    public ArrayList<ContentValues> getGroupsListForScheduledMessages(@Nullable String searchText, long myMemberId) {
        ArrayList<ContentValues> result = null;
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        if (db != null) {
            try {
                String filter = "";
                if (searchText != null && !searchText.isEmpty())
                    filter = " AND " + DatabaseSchema.Groups.NAME.name() + escapeLikePattern(searchText);

                String sqlString = "SELECT tg." + DatabaseSchema.Groups._id.name() + " AS " + DatabaseSchema.Groups._id.name() +
                        ", tg." + DatabaseSchema.Groups.GROUP_ID.name() + " AS " + DatabaseSchema.Groups.GROUP_ID.name() +
                        ", " + DatabaseSchema.Groups.CREATE_TIME.name() +
                        ", " + DatabaseSchema.Groups.NAME.name() +
                        ", " + DatabaseSchema.Groups.DESCRIPTION.name() +
                        ", " + DatabaseSchema.Groups.IS_DELETED.name() +
                        ", " + DatabaseSchema.Groups.STATUS.name() +
                        ", " + DatabaseSchema.Groups.GROUP_TYPE.name() +
                        ", " + DatabaseSchema.Groups.LAST_UPDATE.name() +
                        ", " + DatabaseSchema.Groups.ORGANIZATION.name() +
                        ", COUNT(tgc." + DatabaseSchema.GroupsContacts.MEMBER_ID.name() + ") AS MEMBERS_COUNT" +
                        " FROM " + TABLE_GROUPS.name() + " AS tg LEFT JOIN " +
                        TABLE_GROUPS_CONTACTS.name() + " AS tgc  ON tg." + DatabaseSchema.Groups.GROUP_ID.name() + "=tgc." + GroupsContacts.GROUP_ID.name() +
                        " WHERE " + DatabaseSchema.Groups.IS_DELETED.name() + "=0 AND " +
                        DatabaseSchema.Groups.CREATED_BY_MEMBER_ID.name() + "=" + myMemberId + filter +
                        " GROUP BY tg." + DatabaseSchema.Groups.GROUP_ID.name() +
                        " ORDER BY " + DatabaseSchema.Groups.NAME +
                        " COLLATE NOCASE ASC ";

                Cursor cursor = db.rawQuery(sqlString, null);
                result = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(logTag, "getGroupsListForScheduledMessages", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    @Nullable
    public ArrayList<ContentValues> getGroupsWhereContactIsParticipant(long contactMemberId) {
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        ArrayList<ContentValues> result = null;
        if (db != null) {
            try {
                String queryString = "SELECT " + GroupsContacts.GROUP_ID.name() + " FROM " + TABLE_GROUPS_CONTACTS.name() + " WHERE " + GroupsContacts.MEMBER_ID.name() + "=" + contactMemberId;
                Cursor cursor = db.rawQuery(queryString, null);
                result = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(logTag, "getGroupsWhereContactIsParticipant", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Inserts one group row. When aDb is null, the method takes its own database and closes it
     * afterwards. When aDb is given, the caller owns that database and its transaction, and it is
     * not closed here. If no database could be obtained, the insert throws inside the try, so the
     * method logs it and returns false.
     */
    public boolean insertGroup(SQLiteDatabase aDb, long aCurrentMemberId, GroupInfo groupInfo) {
        boolean result = false;
        boolean dbLocalCreated = false;
        SQLiteDatabase db;

        if (aDb == null) {
            db = SecureLineDatabase.dbManager.getDatabase();
            dbLocalCreated = true;
        } else
            db = aDb;

        ContentValues values = new ContentValues();
        // aCurrentMemberId is stored in CURRENT_MEMBER_ID, which is the column isGroupExistsByName
        // filters on.
        values.put(DatabaseSchema.Groups.CURRENT_MEMBER_ID.name(), aCurrentMemberId);

        values.put(DatabaseSchema.Groups.GROUP_ID.name(), groupInfo.getId());
        values.put(DatabaseSchema.Groups.CREATE_TIME.name(), groupInfo.getCreatedTimeMillis());
        values.put(DatabaseSchema.Groups.NAME.name(), groupInfo.getTitle());
        values.put(DatabaseSchema.Groups.IS_DELETED.name(), BaseDao.booleanToInt(groupInfo.isDeleted()));
        values.put(DatabaseSchema.Groups.CREATED_BY_MEMBER_ID.name(), groupInfo.getCreatedByMemberId());
        values.put(DatabaseSchema.Groups.MBN_ID.name(), groupInfo.getAssignedMbnId());
        values.put(DatabaseSchema.Groups.ORGANIZATION.name(), groupInfo.getOrganizationId());
        values.put(DatabaseSchema.Groups.LAST_UPDATE.name(), groupInfo.getLastUpdateTimeMillis());
        Long deletedTime = groupInfo.getLastUpdateTimestamp();
        if (deletedTime != null)
            values.put(DatabaseSchema.Groups.DELETED_TIME.name(), deletedTime);

        try {
            long id = db.insert(TABLE_GROUPS.name(), null, values);
            if (id != -1)
                result = true;
        } catch (Exception e) {
            Logger.errorWithException(logTag, "insertGroup", e);
        } finally {
            if (dbLocalCreated == true)
                SecureLineDatabase.dbManager.closeDatabase();
        }

        return result;
    }

    /**
     * Inserts one member link with its added time on the caller's database. Exceptions are not
     * caught here, so they propagate to the caller's transaction handling, and db must not be
     * null. It returns false when insert reports -1.
     */
    public boolean insertGroupContact(SQLiteDatabase db, ContactInfo info) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put(GroupsContacts.GROUP_ID.name(), info.getGroupId());
        values.put(GroupsContacts.MEMBER_ID.name(), info.getMemberId());
        values.put(GroupsContacts.ADDED_TIME.name(), info.getCreatedTime());

        long id = db.insert(TABLE_GROUPS_CONTACTS.name(), null, values);
        if (id != -1)
            result = true;

        return result;
    }

    /**
     * True when any row has this GROUP_ID, including groups marked deleted. This is why
     * addOrUpdateGroups updates, instead of re-inserting, a group that was deleted earlier.
     */
    public boolean isGroupExists(long groupId) {
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        boolean result = false;
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Groups.GROUP_ID.name() + " FROM " + TABLE_GROUPS.name() + " WHERE " +
                        DatabaseSchema.Groups.GROUP_ID.name() + "=?", new String[]{String.valueOf(groupId)});
                if (cursor.getCount() > 0)
                    result = true;
                cursor.close();
            } catch (Exception e) {
                Logger.errorWithException(logTag, "isGroupExists", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Checks whether the member already has a group with this name. The CASE query always returns
     * one row holding 0 or 1. Matching uses LIKE with the name as the pattern, so SQLite compares
     * ASCII letters without regard to case, and any % or _ in the name act as wildcards. The
     * filter is on CURRENT_MEMBER_ID, not on the creator column.
     */
    public boolean isGroupExistsByName(long memberId, String groupName) {
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        boolean result = false;
        if (db != null) {
            try {
                String queryStr = "SELECT CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END AS RES FROM " + TABLE_GROUPS.name() +
                        " WHERE " + DatabaseSchema.Groups.NAME.name() + " LIKE ? AND " +
                        DatabaseSchema.Groups.CURRENT_MEMBER_ID.name() + "=?";
                Cursor cursor = db.rawQuery(queryStr, new String[]{String.valueOf(groupName), String.valueOf(memberId)});

                ContentValues values = cursorToContentValues(cursor);
                if (values != null) {
                    result = BaseDao.isPositive(values.getAsInteger("RES"));
                }

            } catch (Exception e) {
                Logger.errorWithException(logTag, "isGroupExistsByName", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * True only when the count of link rows for this group and member pair is above zero. A failed
     * query or an unavailable database gives false.
     */
    public boolean isMemberGroupParticipant(long aGroupId, long memberId) {
        SQLiteDatabase db = SecureLineDatabase.dbManager.getDatabase();
        boolean result = false;
        if (db != null) {
            try {
                String resultVal = "RESULT_VAL";
                String queryString = "SELECT COUNT(" + GroupsContacts._id.name() + ") AS " + resultVal + " FROM " + TABLE_GROUPS_CONTACTS.name() + " WHERE " + GroupsContacts.GROUP_ID.name() + "=" + aGroupId + " AND " + GroupsContacts.MEMBER_ID.name() + "=" + memberId;

                Cursor cursor = db.rawQuery(queryString, null);
                ArrayList<ContentValues> resultList = cursorToContentValuesList(cursor);

                if (resultList.size() > 0) {
                    Integer count = resultList.get(0).getAsInteger(resultVal);
                    if (count != null && count > 0)
                        result = true;
                }


            } catch (Exception e) {
                Logger.errorWithException(logTag, "isMemberGroupParticipant", e);
            } finally {
                SecureLineDatabase.dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Updates the link row for the info's group and member pair. GROUP_ID and MEMBER_ID are
     * written back with the same values they are matched on, so in effect only ADDED_TIME changes.
     * It returns false when db is null, when no row matched, or when the update threw.
     */
    public boolean updateGroupContact(SQLiteDatabase db, ContactInfo info) {
        boolean result = false;

        String where = GroupsContacts.GROUP_ID.name() + "=? AND " + GroupsContacts.MEMBER_ID.name() + "=?";
        ContentValues values = new ContentValues();
        values.put(GroupsContacts.GROUP_ID.name(), info.getGroupId());
        values.put(GroupsContacts.MEMBER_ID.name(), info.getMemberId());
        values.put(GroupsContacts.ADDED_TIME.name(), info.getCreatedTime());

        if (db != null) {

            try {
                int rowsAffected = db.update(TABLE_GROUPS_CONTACTS.name(), values, where, new String[]{String.valueOf(info.getGroupId()), String.valueOf(info.getMemberId())});
                if (rowsAffected > 0)
                    result = true;

            } catch (Exception e) {
                Logger.errorWithException(logTag, "updateGroupContacts", e);
            }
        }
        return result;
    }
}
