/*
 * Fronts GroupDao for group and group-member data, gating every database call on the login state
 * read through AppPreferences and turning ContentValues rows into ContactGroup, ContactBean and
 * MobileNumber objects. Synchronous methods return false, null, -1, a pair of false values or an
 * empty list while the user is logged out. Each async variant runs the matching synchronous method
 * on BackgroundExecutor and hands the result back on the main thread, either through
 * runOnMainThread or a Handler on the main Looper. Those that check login first call the callback
 * with null at once, on the caller's thread, when logged out; the rest always go through the
 * background thread.
 */
package app.data.manager;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calllog.data.GroupDao;
import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactGroup;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.ContactInfo;
import app.data.schema.DatabaseSchema;
import app.group.GroupListResponse;
import app.group.GroupResponse;
import app.vcard.Pair2;

import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupRepository {

    private static GroupRepository instance;

    private GroupRepository() {
    }

    /**
     * Creates the shared instance lazily on the first call and returns the same object on every
     * later call.
     */
    public static GroupRepository getInstance() {
        if (instance == null) {
            instance = new GroupRepository();
        }
        return instance;
    }

    /**
     * Resolves the ids of the groups a contact belongs to on the background thread via getGroupIds
     * and delivers them on the main thread; when logged out the callback gets null immediately
     * rather than an empty list.
     */
    public void fetchGroupIds(long memberId, ResultCallback<ArrayList<Long>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<Long> result = getGroupIds(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    callback.onResult(result);
                });
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Logged out, this answers false without touching the database, so false alone does not prove
     * the group is absent.
     */
    public boolean isGroupExists(long groupId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao groupDao = GroupDao.getInstance();
            return groupDao.isGroupExists(groupId);
        }
        return false;
    }

    /**
     * Always schedules background work, even when logged out; containsName then yields false, and
     * that false is still posted to the main looper.
     */
    public void containsNameAsync(long memberId, String name, ResultCallback<Boolean> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            Boolean result = containsName(memberId, name);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        });
    }

    public boolean containsName(long memberId, String name) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao groupDao = GroupDao.getInstance();
            return groupDao.isGroupExistsByName(memberId, name);
        }
        return false;
    }

    /**
     * Answers through hasLink, that is GroupDao.isMemberGroupParticipant for the two ids, and
     * posts the boolean to the main looper; when logged out false is posted.
     */
    public void containsIdAsync(long memberId, long contactId, ResultCallback<Boolean> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            boolean result = hasLink(memberId, contactId);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        });
    }

    public boolean hasLink(long memberId, long contactId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao groupDao = GroupDao.getInstance();
            return groupDao.isMemberGroupParticipant(memberId, contactId);
        }
        return false;
    }

    public boolean insertGroup(GroupResponse response) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao groupDao = GroupDao.getInstance();
            // Passes null as the first argument and the response's version and group; response is
            // dereferenced here, so it must be non-null once the user is logged in.
            return groupDao.insertGroup(null, response.getVersion(), response.getGroup());
        }
        return false;
    }

    public boolean addGroupContacts(long groupId, ArrayList<Long> memberIds) {
        // A null or empty id list short-circuits to false before the DAO is reached, the same
        // result as being logged out, so callers cannot tell the two apart.
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()) && memberIds != null && !memberIds.isEmpty()) {
            GroupDao groupDao = GroupDao.getInstance();
            return groupDao.addGroupContactsIfNotExists(groupId, memberIds);
        }
        return false;
    }

    public boolean addOrUpdateGroups(GroupListResponse groups) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao groupDao = GroupDao.getInstance();
            return groupDao.addOrUpdateGroups(groups);
        }
        return false;
    }

    public Pair2<Boolean, Boolean> addOrUpdateGroupsContacts(ArrayList<ContactInfo> groupContacts, long groupId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao groupDao = GroupDao.getInstance();
            return groupDao.addOrUpdateGroupsContacts(groupContacts, groupId);
        }
        // The DAO's pair is returned unchanged; only the logged-out path builds this pair of two
        // false values.
        return new Pair2<>(false, false);
    }

    public boolean deleteContactFromGroup(long groupId, long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao groupDao = GroupDao.getInstance();
            return groupDao.deleteContactFromGroup(groupId, memberId);
        }
        return false;
    }

    public boolean deleteGroup(long groupId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao groupDao = GroupDao.getInstance();
            return groupDao.deleteGroup(groupId);
        }
        return false;
    }

    public boolean updateGroupName(long groupId, String name, long lastUpdateTimeMillis, long assignedMbnId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao groupDao = GroupDao.getInstance();
            return groupDao.updateGroupName(groupId, name, lastUpdateTimeMillis, assignedMbnId);
        }
        return false;
    }

    @Deprecated
    public void loadGroupsAsync(long memberId, @Nullable Integer filter, ResultCallback<ArrayList<ContactGroup>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<ContactGroup> result = loadGroups(memberId, filter);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    callback.onResult(result);
                });
            });
        } else {
            callback.onResult(null);
        }
    }

    @NonNull
    @Deprecated
    public ArrayList<ContactGroup> loadGroups(long memberId, @Nullable Integer filter) {
        // Starts empty and is only ever added to, so a null or empty DAO result still gives a
        // non-null empty list.
        ArrayList<ContactGroup> groups = new ArrayList<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            ArrayList<ContentValues> groupsCV = dao.getAllGroups(memberId, filter);
            if (groupsCV != null && groupsCV.size() > 0) {
                for (ContentValues values : groupsCV) {
                    groups.add(new ContactGroup(values));
                }
            }
            // Second pass issues one getAllContactsForGroup query per group, with a null type and
            // excludeHidden false, so 10 groups cost 11 queries in total.
            for (ContactGroup group : groups) {
                ArrayList<ContentValues> contactsCV = dao.getAllContactsForGroup(group.getGroupId(), null, false);
                if (contactsCV != null && contactsCV.size() > 0) {
                    for (ContentValues values : contactsCV) {
                        group.addMember(new ContactBean(values));
                    }
                }
            }
        }
        return groups;
    }

    @Deprecated
    public void loadGroupsWithMembersAsync(long memberId, @Nullable Integer filter, ResultCallback<ArrayList<ContactGroup>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<ContactGroup> result = loadGroupsWithMembers(memberId, filter);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    callback.onResult(result);
                });
            });
        } else {
            callback.onResult(null);
        }
    }

    @Deprecated
    public ArrayList<ContactGroup> loadGroupsWithMembers(long memberId, @Nullable Integer filter) {
        ArrayList<ContactGroup> groups = new ArrayList<>();

        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            // Groups and their contacts come from a single DAO call instead of one query per
            // group.
            GroupDao.GroupResult result = dao.getAllGroupsWithContacts(memberId, filter);
            long groupId = -1;
            ContactGroup group = null;
            // rows are ordered by group; a new group starts whenever the group id changes
            for (int i = 0; i < result.getGroups().size(); i++) {
                // The group and contact lists are read at the same index i, so they must be
                // parallel: row i of getGroups() pairs with row i of getContacts().
                long grpId = result.getGroups().get(i).getAsLong(DatabaseSchema.Groups.GROUP_ID.name());
                // Only consecutive rows merge: group ids 4, 4, 7 give two groups, but 4, 7, 4 give
                // three, with a second ContactGroup for 4.
                if (grpId != groupId) {
                    groupId = grpId;
                    group = ContactGroup.fromContentValues(result.getGroups().get(i));
                    groups.add(group);
                }
                // Every row, including the one that started the group, adds its contact to the
                // current group.
                group.addMember(ContactBean.fromNameValues(result.getContacts().get(i)));
            }

        }

        return groups;
    }

    public void getMemberGroupsAsync(long contactId, ResultCallback<ArrayList<ContactGroup>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            // Holds the callback weakly so the queued task does not keep it reachable; if it has
            // been garbage-collected by the time the result is ready, the result is dropped
            // silently.
            WeakReference<ResultCallback<ArrayList<ContactGroup>>> weakCallback = new WeakReference<>(callback);
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<ContactGroup> result = getMemberGroups(contactId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                            ResultCallback<ArrayList<ContactGroup>> callbackLocal = weakCallback.get();
                            if (callbackLocal != null) {
                                callbackLocal.onResult(result);
                            }
                        }
                );
            });
        } else {
            // The logged-out branch uses the strong reference and answers null synchronously.
            callback.onResult(null);
        }
    }

    @NonNull
    public ArrayList<ContactGroup> getMemberGroups(long contactId) {
        ArrayList<ContactGroup> groups = new ArrayList<>();

        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            ArrayList<ContentValues> listCV = dao.getGroupsWithContacts(contactId);
            if (listCV != null) {
                // LinkedHashMap keeps groups in the order their ids first appear and merges rows
                // with the same id wherever they occur, unlike loadGroupsWithMembers.
                LinkedHashMap<Long, ContactGroup> hashMap = new LinkedHashMap<>();
                ContactGroup dataItem;
                for (ContentValues values : listCV) {
                    long groupId = values.getAsLong(DatabaseSchema.Groups.GROUP_ID.name());
                    // For rows (g1, a), (g2, b), (g1, c) the result is [g1 with a and c, g2 with
                    // b].
                    dataItem = hashMap.get(groupId);
                    if (dataItem == null) {
                        dataItem = ContactGroup.fromContentValues(values);
                        hashMap.put(groupId, dataItem);
                    }
                    // Group fields come only from the first row for an id; every row, that one
                    // included, offers its contact through addMemberIfNotNull.
                    dataItem.addMemberIfNotNull(ContactBean.fromNameValues(values));
                }
                groups = new ArrayList<>(hashMap.values());
            }
        }

        return groups;
    }

    public void getMembersAsync(long memberId, @Nullable Integer type, ResultCallback<ArrayList<ContactGroup>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<ContactGroup> result = getMembers(memberId, type);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    callback.onResult(result);
                });
            });
        } else {
            callback.onResult(null);
        }
    }

    @NonNull
    public ArrayList<ContactGroup> getMembers(long memberId, @Nullable Integer filter) {
        ArrayList<ContactGroup> groups = new ArrayList<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            ArrayList<ContentValues> groupsCV = dao.getAllGroups(memberId, filter);
            if (groupsCV != null && groupsCV.size() > 0) {
                for (ContentValues values : groupsCV) {
                    groups.add(new ContactGroup(values));
                }
            }
        }
        return groups;
    }

    @Nullable
    public MobileNumber getAssignedMbn(long groupId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            ContentValues values = dao.getAssignedMbn(groupId);
            if (values != null) {
                Long itemId = values.getAsLong(DatabaseSchema.Groups.MBN_ID.name());
                // A row whose MBN_ID column is null gives null, the same answer as no row or being
                // logged out.
                return itemId != null ? MobileNumber.create(itemId, values) : null;
            }
        }
        return null;
    }

    /**
     * Returns whatever getGroupMbnId yields, or -1 when logged out.
     */
    public long getGroupMbnId(long groupId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            return dao.getGroupMbnId(groupId);
        }
        return -1;
    }

    @NonNull
    public ArrayList<ContactBean> getContacts(long groupId, @Nullable Integer type, boolean excludeHidden) {
        ArrayList<ContactBean> infoItems = new ArrayList<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            // type and excludeHidden go straight to getAllContactsForGroup, each row becomes a
            // ContactBean, and the list stays empty when logged out or when no rows come back.
            ArrayList<ContentValues> contacts = dao.getAllContactsForGroup(groupId, type, excludeHidden);
            if (contacts != null && contacts.size() > 0) {
                for (ContentValues values : contacts) {
                    infoItems.add(new ContactBean(values));
                }
            }
        }
        return infoItems;
    }

    public void getContactsAsync(long groupId, @Nullable Integer type, ResultCallback<ArrayList<ContactBean>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                // The async path always asks with excludeHidden false.
                ArrayList<ContactBean> result = getContacts(groupId, type, false);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    callback.onResult(result);
                });
            });
        } else {
            callback.onResult(null);
        }
    }

    public void getSortedContactsAsync(long groupId, @Nullable Integer type, ResultCallback<ArrayList<ContactBean>> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            // Sorting runs on the background thread with CommonUtils.sortSortables, so the main
            // thread only receives the finished list; with no login pre-check, a logged-out call
            // posts the result of sorting an empty list.
            ArrayList<ContactBean> result = CommonUtils.sortSortables(getContacts(groupId, type, false));
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        });
    }

    @Nullable
    public ContactGroup getGroup(long groupId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            // null both when the group has no row and when logged out.
            ContentValues contentValues = dao.getGroup(groupId);
            if (contentValues != null) {
                return new ContactGroup(contentValues);
            }
        }
        return null;
    }

    /**
     * No login check. When logged out, getGroup yields null, which is still posted to the main
     * looper.
     */
    public void getGroupAsync(long groupId, ResultCallback<ContactGroup> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            ContactGroup contactGroup = getGroup(groupId);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(contactGroup));
        });
    }

    @Nullable
    public Integer getParticipantsCount(long groupId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            // null when logged out, so callers can tell that case from a real count of zero.
            return dao.getGroupParticipantsCount(groupId);
        }
        return null;
    }

    public void getParticipantsCountAsync(long groupId, ResultCallback<Integer> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            // The count may be null; a callback that unboxes it to int throws NullPointerException
            // in that case.
            Integer count = getParticipantsCount(groupId);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(count));
        });
    }

    @NonNull
    public List<ContactGroup> getGroupsForScheduledMessages(@Nullable String key, long selfId, @NonNull List<Long> contacts, @NonNull String group) {
        ArrayList<ContactGroup> groups = new ArrayList<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            ArrayList<ContentValues> groupsCV;
            // Fetches the groups matching key for selfId; the loop below also changes the caller's
            // contacts list.
            groupsCV = dao.getGroupsListForScheduledMessages(key, selfId);
            if (groupsCV != null && groupsCV.size() > 0) {
                ContactGroup contactGroup;
                for (ContentValues values : groupsCV) {
                    contactGroup = new ContactGroup(values);
                    groups.add(contactGroup);
                    // Long.valueOf makes this remove by value through remove(Object), not by
                    // position, dropping each returned group's id from contacts.
                    contacts.remove(Long.valueOf(contactGroup.getGroupId()));
                }
                // Only without a search key do the ids left in contacts become placeholder groups
                // named by the group argument with zero members. Example: contacts [5, 7, 9], the
                // DAO returns groups 5 and 9, key is null: the result is 5, 9, then placeholder 7,
                // and contacts ends as [7]. If the DAO returns no rows, no placeholders are added
                // and contacts is left as passed.
                if (key == null || key.isEmpty()) {
                    ContactGroup item;
                    for (Long conactId : contacts) {
                        item = new ContactGroup();
                        item.setGroupId(conactId);
                        item.setName(group);
                        item.setMembersCount(0);
                        groups.add(item);
                    }
                }
            }
        }
        return groups;
    }

    public void getGroupsForScheduledMessagesAsync(@Nullable String key, long selfId, @NonNull List<Long> contacts, @NonNull String group, ResultCallback<List<ContactGroup>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                // contacts is changed on the background thread by getGroupsForScheduledMessages,
                // so touching it before the callback runs races with that change.
                List<ContactGroup> result = getGroupsForScheduledMessages(key, selfId, contacts, group);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    callback.onResult(result);
                });
            });
        } else {
            callback.onResult(null);
        }
    }

    @NonNull
    public ArrayList<Long> getGroupIds(long contactId) {
        ArrayList<Long> infoItems = new ArrayList<>();
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            GroupDao dao = GroupDao.getInstance();
            ArrayList<ContentValues> contacts = dao.getGroupsWhereContactIsParticipant(contactId);
            // A null DAO result gives an empty list; otherwise each row contributes its
            // GroupsContacts.GROUP_ID value.
            if (contacts != null) {
                for (ContentValues values : contacts) {
                    infoItems.add(values.getAsLong(DatabaseSchema.GroupsContacts.GROUP_ID.name()));
                }
            }
        }
        return infoItems;
    }

}
