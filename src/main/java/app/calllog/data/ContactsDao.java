package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravenex.enums.ContactsSortBy;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import app.contacts.model2.CallMetadata;
import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactKind;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.MbnType;
import app.contacts.model3.PhoneInfo;
import app.contacts.model3.RoutingMode;
import app.contacts.model3.ServiceType;
import app.conversation2.ConversationParticipant;
import app.data.DateUtils2;
import app.data.schema.DatabaseSchema.Contacts;
import app.data.schema.DatabaseSchema.ContactsMetadata;
import app.data.schema.DatabaseSchema.MbnMetadata;
import app.data.schema.DatabaseSchema.TimeZones;
import app.log.Logger;
import app.member.MemberPresence;
import app.member.model.MemberInfo;
import app.member.model.TimeZoneInfo;

import java.util.ArrayList;
import java.util.List;

import static app.data.schema.DatabaseSchema.TABLE_CONTACTS;
import static app.data.schema.DatabaseSchema.TABLE_CONTACTS_METADATA;
import static app.data.schema.DatabaseSchema.TABLE_GROUPS_CONTACTS;
import static app.data.schema.DatabaseSchema.TABLE_MBN_METADATA;
import static app.data.schema.DatabaseSchema.TABLE_PARTICIPANT;
import static app.data.schema.DatabaseSchema.TABLE_TIME_ZONES;

/**
 * Contacts (secure members and standard contacts) with their phone metadata, the members' MBNs and
 * the time zone list. Contact rows are keyed by the owning account (CURRENT_MEMBER_ID) and either
 * the member id (secure contacts) or the standard contact id. Reads return an empty list or null
 * when nothing matches or the query fails.
 */
public class ContactsDao extends SecureLineDatabase {
    private static final String TAG = ContactsDao.class.getSimpleName();
    private static final String CT = TABLE_CONTACTS.name();
    private static final String MBN = TABLE_MBN_METADATA.name();
    private static final String META = TABLE_CONTACTS_METADATA.name();
    private static final String TZ = TABLE_TIME_ZONES.name();
    private static final int SECURE = ContactInfo.Visibility.Secure.ordinal();
    private static final int STANDARD = ContactInfo.Visibility.Standard.ordinal();
    private static final int PHONE = ContactKind.Phone.ordinal();
    private static final String ACTIVE_MBN = " AND IFNULL(IS_DELETED, 0) = 0";

    private static ContactsDao instance;

    private ContactsDao() throws NullPointerException {
        super();
    }

    public static synchronized ContactsDao getInstance() {
        if (instance == null) {
            instance = new ContactsDao();
        }
        return instance;
    }

    private ArrayList<ContentValues> contacts(String where, Object... values) {
        return rawRows("SELECT * FROM " + CT + " WHERE " + where, args(values));
    }

    private boolean hasContact(String where, Object... values) {
        return checkIfExists("SELECT _id FROM " + CT + " WHERE " + where, args(values));
    }

    private boolean setContacts(ContentValues values, String where, Object... whereValues) {
        return updateRows(CT, where, values, args(whereValues)) > 0;
    }

    private static ContentValues flag(Enum<?> column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column.name(), booleanToInt(value));
        return values;
    }

    @Nullable
    private static String text(@Nullable ContentValues row, Enum<?> column) {
        return row == null ? null : row.getAsString(column.name());
    }

    private static String ids(List<Long> ids) {
        return ids.isEmpty() ? "SELECT NULL WHERE 0" : TextUtils.join(",", ids);
    }

    // ---- contacts

    private static ContentValues contactValues(ContactInfo info, long currentMemberId, int type) {
        ContentValues values = new ContentValues();
        values.put(Contacts.CURRENT_MEMBER_ID.name(), currentMemberId);
        values.put(Contacts.MEMBER_ID.name(), info.getMemberId());
        values.put(Contacts.STANDARD_ID.name(), info.getId());
        values.put(Contacts.CREATED_TIME.name(), info.getCreatedTime());
        values.put(Contacts.GLOBAL_ID.name(), info.getGlobalId());
        values.put(Contacts.DISPLAY_NAME.name(), info.getFullName());
        values.put(Contacts.DISPLAY_NAME_ALTERNATIVE.name(), info.getSortName());
        values.put(Contacts.FIRST_NAME.name(), info.getFirstName());
        values.put(Contacts.LAST_NAME.name(), info.getLastName());
        values.put(Contacts.MIDDLE_NAME.name(), info.getMiddleName());
        values.put(Contacts.COMPANY.name(), info.getCompany());
        values.put(Contacts.TITLE.name(), info.getTitle());
        values.put(Contacts.EMAIL.name(), info.getEmail());
        values.put(Contacts.PHONE_NUMBER.name(), info.getPhoneNumber());
        values.put(Contacts.STANDARD_PHONE_TYPE.name(), info.getPhoneType());
        values.put(Contacts.LOCATION_ID.name(), info.getLocationId());
        values.put(Contacts.TIME_ZONE.name(), info.getTimeZone());
        values.put(Contacts.THUMBNAIL.name(), info.getThumbnail());
        values.put(Contacts.MEMBER_TYPE.name(), info.getType());
        values.put(Contacts.TYPE.name(), type);
        values.put(Contacts.PRESENCE_STATUS.name(), info.getPresenceStatus());
        values.put(Contacts.LAST_SEEN.name(), info.getLastSeenTime());
        values.put(Contacts.IS_SECURE.name(), booleanToInt(type == SECURE));
        values.put(Contacts.IS_DELETED.name(), booleanToInt(info.isDeleted()));
        values.put(Contacts.IS_HIDDEN.name(), booleanToInt(info.isHidden()));
        return values;
    }

    /** Secure contacts are matched on the member id, standard contacts on the standard id. */
    private static String contactKey(int type) {
        return "CURRENT_MEMBER_ID = ? AND " + (type == SECURE ? "MEMBER_ID" : "STANDARD_ID") + " = ?";
    }

    private static int typeOf(ContactInfo info) {
        return info.getMemberId() > 0 ? SECURE : STANDARD;
    }

    /** Stores the contact and its phones; the caller holds the database open. */
    private boolean saveContact(SQLiteDatabase db, ContactInfo info, long currentMemberId, int type, boolean isNew, @Nullable byte[] avatar) {
        ContentValues values = contactValues(info, currentMemberId, type);
        if (avatar != null) {
            values.put(Contacts.AVATAR_DATA.name(), avatar);
        }
        String[] key = args(currentMemberId, type == SECURE ? info.getMemberId() : info.getId());
        boolean saved = db.update(CT, values, contactKey(type), key) > 0;
        if (!saved) {
            values.put(Contacts.IS_NEW.name(), booleanToInt(isNew));
            saved = db.insert(CT, null, values) != -1;
        }
        if (saved && info.getPhones() != null) {
            for (PhoneInfo phone : info.getPhones()) {
                saveMetadata(db, phone);
            }
        }
        return saved;
    }

    private boolean saveContacts(boolean isSync, long currentMemberId, List<ContactInfo> infos, boolean saveMbns) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            db.beginTransaction();
            for (ContactInfo info : infos) {
                saveContact(db, info, currentMemberId, typeOf(info), isSync, null);
                if (saveMbns && info.getMbns() != null) {
                    for (MbnInfo2 mbn : info.getMbns()) {
                        saveMbn(db, mbn);
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.errorWithException(TAG, "saveContacts", e);
            return false;
        } finally {
            db.endTransaction();
            dbManager.closeDatabase();
        }
    }

    /**
     * Saves the contacts with their MBNs in one transaction. Rows added by a sync are marked new,
     * rows added by a full load are not.
     */
    public boolean addOrUpdateContactsSecond(boolean isSync, Long currentMemberId, ArrayList<ContactInfo> contactInfos) {
        return saveContacts(isSync, currentMemberId, contactInfos, true);
    }

    /**
     * Saves the contacts, then removes the account's secure contacts whose member ids are listed
     * for deletion. Stored rows are matched in the table itself, so existing (the list read before
     * the call) is not consulted.
     */
    public boolean addOrUpdateContacts(boolean isSync, Long currentMemberId, ArrayList<ContactInfo> contactInfos,
                                       @Nullable ArrayList<ContactBean> existing, @Nullable ArrayList<Long> deleteIds, boolean saveMbns) {
        boolean result = saveContacts(isSync, currentMemberId, contactInfos, saveMbns);
        if (result && deleteIds != null && !deleteIds.isEmpty()) {
            SQLiteDatabase db = dbManager.openDatabase();
            try {
                db.delete(CT, "CURRENT_MEMBER_ID = ? AND MEMBER_ID IN (" + ids(deleteIds) + ")", args(currentMemberId));
            } catch (Exception e) {
                Logger.errorWithException(TAG, "addOrUpdateContacts", e);
                result = false;
            } finally {
                dbManager.closeDatabase();
            }
        }
        return result;
    }

    public boolean insertContactInfo(ContactInfo info, @Nullable byte[] avatar, int type) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            ContentValues values = contactValues(info, info.getGroupId(), type);
            if (avatar != null) {
                values.put(Contacts.AVATAR_DATA.name(), avatar);
            }
            return db.insert(CT, null, values) != -1;
        } catch (Exception e) {
            Logger.errorWithException(TAG, "insertContactInfo", e);
            return false;
        } finally {
            dbManager.closeDatabase();
        }
    }

    public boolean updateContactInfo(ContactInfo info, @Nullable byte[] avatar, int type) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            return saveContact(db, info, info.getGroupId(), type, false, avatar);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "updateContactInfo", e);
            return false;
        } finally {
            dbManager.closeDatabase();
        }
    }

    /** A contact made on the device; its standard id is taken after the largest one stored. */
    public boolean insertNewLocalContact(ContactInfo info, @Nullable byte[] imageData) {
        ContentValues max = firstRow("SELECT IFNULL(MAX(STANDARD_ID), 0) + 1 AS ID FROM " + CT, null);
        if (max != null) {
            info.setId(max.getAsLong("ID"));
        }
        return insertContactInfo(info, imageData, STANDARD);
    }

    /** Stores an external participant of a conversation as a standard contact of the account. */
    public boolean insertNewContactFromStandard(long currentMemberId, ConversationParticipant participant, boolean isNew) {
        ContentValues values = new ContentValues();
        values.put(Contacts.CURRENT_MEMBER_ID.name(), currentMemberId);
        values.put(Contacts.MEMBER_ID.name(), -1);
        values.put(Contacts.STANDARD_ID.name(), participant.getRecipientId());
        values.put(Contacts.CREATED_TIME.name(), DateUtils2.currentTimeMillis());
        values.put(Contacts.DISPLAY_NAME.name(), participant.getDisplayName());
        values.put(Contacts.DISPLAY_NAME_ALTERNATIVE.name(), participant.getDisplayName());
        values.put(Contacts.FIRST_NAME.name(), participant.getDisplayName());
        values.put(Contacts.PHONE_NUMBER.name(), participant.getPhoneNumber());
        values.put(Contacts.TYPE.name(), STANDARD);
        values.put(Contacts.IS_NEW.name(), booleanToInt(isNew));
        return insertRow(CT, values) > 0;
    }

    /** Refreshes the member's contact row of the account, adding it unless updateOnly is set. */
    public boolean addOrUpdateMember(long currentMemberId, MemberInfo member, boolean updateOnly) {
        ContentValues values = new ContentValues();
        values.put(Contacts.GLOBAL_ID.name(), member.getGlobalId());
        values.put(Contacts.DISPLAY_NAME.name(), member.getDisplayName());
        values.put(Contacts.DISPLAY_NAME_ALTERNATIVE.name(), member.getFullName());
        values.put(Contacts.FIRST_NAME.name(), member.getFirstName());
        values.put(Contacts.LAST_NAME.name(), member.getLastName());
        values.put(Contacts.PRESENCE_STATUS.name(), member.getPresenceStatus());
        values.put(Contacts.STATUS_MESSAGE.name(), member.getStatusMessage());
        values.put(Contacts.THUMBNAIL.name(), member.getThumbnail());
        boolean updated = setContacts(values, "CURRENT_MEMBER_ID = ? AND MEMBER_ID = ?", currentMemberId, member.getMemberId());
        if (updated || updateOnly) {
            return updated;
        }
        values.put(Contacts.CURRENT_MEMBER_ID.name(), currentMemberId);
        values.put(Contacts.MEMBER_ID.name(), member.getMemberId());
        values.put(Contacts.TYPE.name(), SECURE);
        values.put(Contacts.IS_SECURE.name(), 1);
        values.put(Contacts.CREATED_TIME.name(), DateUtils2.currentTimeMillis());
        return insertRow(CT, values) > 0;
    }

    /** Stores a member profile as the account's secure contact, with its phones. */
    public boolean addOrUpdateChat(Long currentMemberId, MbnInfo3 info) {
        ContentValues values = new ContentValues();
        values.put(Contacts.GLOBAL_ID.name(), info.getGlobalId());
        values.put(Contacts.DISPLAY_NAME.name(), info.getDisplayName());
        values.put(Contacts.DISPLAY_NAME_ALTERNATIVE.name(), info.getShortName());
        values.put(Contacts.FIRST_NAME.name(), info.getFirstName());
        values.put(Contacts.LAST_NAME.name(), info.getLastName());
        values.put(Contacts.MIDDLE_NAME.name(), info.getMiddleName());
        values.put(Contacts.COMPANY.name(), info.getOrganizationName());
        values.put(Contacts.TITLE.name(), info.getTitle());
        values.put(Contacts.EMAIL.name(), info.getEmail());
        values.put(Contacts.PHONE_NUMBER.name(), info.getPhoneNumber());
        values.put(Contacts.LOCATION_ID.name(), info.getLocationId());
        values.put(Contacts.TIME_ZONE.name(), info.getTimeZone());
        values.put(Contacts.THUMBNAIL.name(), info.getThumbnail());
        values.put(Contacts.MEMBER_TYPE.name(), info.getMemberType());
        values.put(Contacts.PRESENCE_STATUS.name(), info.getPresenceStatus());
        values.put(Contacts.STATUS_MESSAGE.name(), info.getStatusMessage());
        boolean result = setContacts(values, "CURRENT_MEMBER_ID = ? AND MEMBER_ID = ?", currentMemberId, info.getMemberId());
        if (!result) {
            values.put(Contacts.CURRENT_MEMBER_ID.name(), currentMemberId);
            values.put(Contacts.MEMBER_ID.name(), info.getMemberId());
            values.put(Contacts.CREATED_TIME.name(), info.getCreatedTime());
            values.put(Contacts.TYPE.name(), SECURE);
            values.put(Contacts.IS_SECURE.name(), 1);
            result = insertRow(CT, values) > 0;
        }
        if (result && info.getContactPhones() != null) {
            for (PhoneInfo phone : info.getContactPhones()) {
                result &= addOrUpdateMbn(phone);
            }
        }
        return result;
    }

    public boolean updatePresenceStatus(MemberPresence presence) {
        ContentValues values = new ContentValues();
        values.put(Contacts.PRESENCE_STATUS.name(), presence.getPresenceStatus());
        values.put(Contacts.LAST_SEEN.name(), presence.getLastSeen());
        values.put(Contacts.STATUS_MESSAGE.name(), presence.getDescription());
        return setContacts(values, "MEMBER_ID = ?", presence.getMemberId());
    }

    /** Sets DISPLAY_NAME of the standard contact to its first and last name; returns the rows changed. */
    public int refreshStandardContactName(@Nullable SQLiteDatabase db, long standardId) {
        SQLiteDatabase database = db != null ? db : dbManager.openDatabase();
        int changed = 0;
        try (Cursor cursor = database.rawQuery("SELECT _id, FIRST_NAME, LAST_NAME FROM " + CT + " WHERE STANDARD_ID = ?", args(standardId))) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(Contacts.DISPLAY_NAME.name(), ContactInfo.joinNames(cursor.getString(1), cursor.getString(2)));
                changed += database.update(CT, values, "_id = ?", new String[]{cursor.getString(0)});
            }
        } catch (Exception e) {
            Logger.errorWithException(TAG, "refreshStandardContactName", e);
        } finally {
            if (db == null) {
                dbManager.closeDatabase();
            }
        }
        return changed;
    }

    public boolean deleteContactAvatar(long id, boolean standard) {
        ContentValues values = new ContentValues();
        values.putNull(Contacts.AVATAR_DATA.name());
        values.putNull(Contacts.THUMBNAIL.name());
        return setContacts(values, (standard ? "STANDARD_ID" : "MEMBER_ID") + " = ?", id);
    }

    public void setContactNew(long memberId, boolean isNew) {
        setContacts(flag(Contacts.IS_NEW, isNew), "MEMBER_ID = ?", memberId);
    }

    public void updateContactFlag(long memberId, boolean hidden) {
        setContacts(flag(Contacts.IS_HIDDEN, hidden), "MEMBER_ID = ?", memberId);
    }

    public void setStandardContactHidden(long standardId, boolean hidden) {
        setContacts(flag(Contacts.IS_HIDDEN, hidden), "STANDARD_ID = ?", standardId);
    }

    public boolean updateFavoriteStatus(long id, boolean secure, boolean favorite) {
        return setContacts(flag(Contacts.IS_FAVORITE, favorite), (secure ? "MEMBER_ID" : "STANDARD_ID") + " = ?", id);
    }

    public void setContactsHidden(ArrayList<Long> memberIds, long currentMemberId, boolean hidden) {
        setContacts(flag(Contacts.IS_HIDDEN, hidden), "CURRENT_MEMBER_ID = ? AND MEMBER_ID IN (" + ids(memberIds) + ")", currentMemberId);
    }

    public void setContactsDeleted(ArrayList<Long> memberIds, long currentMemberId, boolean deleted) {
        setContacts(flag(Contacts.IS_DELETED, deleted), "CURRENT_MEMBER_ID = ? AND MEMBER_ID IN (" + ids(memberIds) + ")", currentMemberId);
    }

    // ---- contact reads

    public ArrayList<ContentValues> getContactsByMemberId(long memberId) {
        return contacts("MEMBER_ID = ?", memberId);
    }

    public ArrayList<ContentValues> getContactsByStandardId(long standardId) {
        return contacts("STANDARD_ID = ?", standardId);
    }

    @Nullable
    public ContentValues getExternalStandardContact(long standardId, long currentMemberId) {
        ArrayList<ContentValues> rows = contacts("STANDARD_ID = ? AND CURRENT_MEMBER_ID = ?", standardId, currentMemberId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The contact rows of the account, hidden ones only when asked, by name when sorted. */
    public ArrayList<ContentValues> getContactsByCurrentMemberId(Long currentMemberId, boolean showHidden, boolean sorted, boolean secureOnly) {
        return contacts("CURRENT_MEMBER_ID = ? AND IFNULL(IS_DELETED, 0) = 0"
                + (showHidden ? "" : " AND IFNULL(IS_HIDDEN, 0) = 0")
                + (secureOnly ? " AND TYPE = " + SECURE : "")
                + (sorted ? " ORDER BY DISPLAY_NAME COLLATE NOCASE" : ""), currentMemberId);
    }

    public ArrayList<ContentValues> getContactsByCurrentMemberWithFlags(Long currentMemberId, boolean showHidden, boolean secureOnly) {
        return getContactsByCurrentMemberId(currentMemberId, showHidden, false, secureOnly);
    }

    public ArrayList<ContentValues> getContactsSorted(Long currentMemberId, ContactsSortBy sortBy) {
        String first = sortBy == ContactsSortBy.LAST_NAME ? "LAST_NAME" : "FIRST_NAME";
        String second = sortBy == ContactsSortBy.LAST_NAME ? "FIRST_NAME" : "LAST_NAME";
        return contacts("CURRENT_MEMBER_ID = ? AND IFNULL(IS_DELETED, 0) = 0 AND IFNULL(IS_HIDDEN, 0) = 0 ORDER BY "
                + first + " COLLATE NOCASE, " + second + " COLLATE NOCASE", currentMemberId);
    }

    private static String nameLike(@Nullable String query) {
        return TextUtils.isEmpty(query) ? "" : " AND (DISPLAY_NAME LIKE ? OR DISPLAY_NAME_ALTERNATIVE LIKE ? OR PHONE_NUMBER LIKE ?)";
    }

    private ArrayList<ContentValues> recipients(String where, @Nullable String query, long currentMemberId) {
        String sql = "SELECT * FROM " + CT + " WHERE CURRENT_MEMBER_ID = ? AND IFNULL(IS_DELETED, 0) = 0"
                + " AND IFNULL(IS_HIDDEN, 0) = 0" + where + nameLike(query);
        if (TextUtils.isEmpty(query)) {
            return rawRows(sql, args(currentMemberId));
        }
        String like = "%" + query + "%";
        return rawRows(sql, args(currentMemberId, like, like, like));
    }

    public ArrayList<ContentValues> getContactsForScheduledMessage(@Nullable String query, long currentMemberId, boolean secureOnly, List<Long> exceptMemberIds) {
        return recipients((secureOnly ? " AND TYPE = " + SECURE : "") + " AND MEMBER_ID NOT IN (" + ids(exceptMemberIds) + ")",
                query, currentMemberId);
    }

    public ArrayList<ContentValues> getContactsForScheduledMessageFiltered(@Nullable String query, long currentMemberId,
                                                                           List<Long> exceptContactIds, List<Long> exceptMemberIds) {
        return recipients(" AND NOT (TYPE = " + SECURE + " AND MEMBER_ID IN (" + ids(exceptMemberIds) + "))"
                + " AND NOT (TYPE = " + STANDARD + " AND STANDARD_ID IN (" + ids(exceptContactIds) + "))", query, currentMemberId);
    }

    public ArrayList<ContentValues> getSecureContactsByName(String name, long currentMemberId) {
        return recipients(" AND TYPE = " + SECURE, name, currentMemberId);
    }

    public ArrayList<ContentValues> getSecureContactIds(long currentMemberId) {
        return rawRows("SELECT MEMBER_ID FROM " + CT + " WHERE CURRENT_MEMBER_ID = ? AND TYPE = " + SECURE, args(currentMemberId));
    }

    public ArrayList<ContentValues> getMemberContactIds(Long currentMemberId) {
        return getSecureContactIds(currentMemberId);
    }

    public int getNewContactsCount(long currentMemberId) {
        ContentValues row = firstRow("SELECT COUNT(*) AS N FROM " + CT + " WHERE CURRENT_MEMBER_ID = ? AND IS_NEW = 1", args(currentMemberId));
        return row == null ? 0 : row.getAsInteger("N");
    }

    public ArrayList<ContentValues> getDisplayNames(Long id, boolean secure) {
        return rawRows("SELECT DISPLAY_NAME FROM " + CT + " WHERE " + (secure ? "MEMBER_ID" : "STANDARD_ID") + " = ?", args(id));
    }

    public ArrayList<ContentValues> getDisplayNameAlternatives(Long id, boolean secure) {
        return rawRows("SELECT DISPLAY_NAME_ALTERNATIVE FROM " + CT + " WHERE " + (secure ? "MEMBER_ID" : "STANDARD_ID") + " = ?", args(id));
    }

    @Nullable
    public String getCustomDisplayNameOrNull(long memberId, long currentMemberId) {
        return text(firstRow("SELECT DISPLAY_NAME FROM " + CT + " WHERE MEMBER_ID = ? AND CURRENT_MEMBER_ID = ?",
                args(memberId, currentMemberId)), Contacts.DISPLAY_NAME);
    }

    /** The account's own name for the member, else the member's first and last name. */
    @Nullable
    public String getDisplayNameWithOverride(long currentMemberId, long memberId) {
        ContentValues row = firstRow("SELECT * FROM " + CT + " WHERE CURRENT_MEMBER_ID = ? AND MEMBER_ID = ?", args(currentMemberId, memberId));
        if (row == null) {
            return null;
        }
        String name = row.getAsString(Contacts.DISPLAY_NAME.name());
        return !TextUtils.isEmpty(name) ? name : ContactInfo.joinNames(row.getAsString(Contacts.FIRST_NAME.name()), row.getAsString(Contacts.LAST_NAME.name()));
    }

    public ArrayList<ContentValues> getAvatarImageForContact(Long memberId) {
        return rawRows("SELECT AVATAR_DATA FROM " + CT + " WHERE MEMBER_ID = ?", args(memberId));
    }

    public ArrayList<ContentValues> getContactAvatarRelatedData(Long memberId, Long standardId) {
        return rawRows("SELECT AVATAR_DATA, FIRST_NAME, LAST_NAME, THUMBNAIL FROM " + CT + " WHERE MEMBER_ID = ? OR STANDARD_ID = ?",
                args(memberId, standardId));
    }

    @Nullable
    public ContentValues getContactByGlobalIdForConference(String globalId) {
        return firstRow("SELECT MEMBER_ID, DISPLAY_NAME, DISPLAY_NAME_ALTERNATIVE, GLOBAL_ID FROM " + CT + " WHERE GLOBAL_ID = ?", args(globalId));
    }

    /** The external participant's stored name, for a standard contact only met in conversations. */
    @Nullable
    public ContentValues getExternalStandardAvatarData(long standardId) {
        return firstRow("SELECT * FROM " + TABLE_PARTICIPANT.name() + " WHERE STANDARD_CONTACT_ID = ? AND IS_EXTERNAL_STANDARD = 1",
                args(standardId));
    }

    public ArrayList<ContentValues> getParticipantsByMemberId(long memberId) {
        return rawRows("SELECT ct.* FROM " + CT + " ct JOIN " + TABLE_PARTICIPANT.name() + " p ON p.MEMBER_ID = ct.MEMBER_ID"
                + " WHERE p.MEMBER_ID = ? LIMIT 1", args(memberId));
    }

    public boolean isMemberContactExists(long memberId) {
        return hasContact("MEMBER_ID = ?", memberId);
    }

    public boolean isSecureContactExists(long memberId) {
        return hasContact("MEMBER_ID = ? AND TYPE = " + SECURE, memberId);
    }

    public boolean isSecureContactExistsForCurrent(long memberId, long currentMemberId) {
        return hasContact("MEMBER_ID = ? AND CURRENT_MEMBER_ID = ? AND TYPE = " + SECURE, memberId, currentMemberId);
    }

    public boolean isStandardContactExists(long standardId, long currentMemberId) {
        return hasContact("STANDARD_ID = ? AND CURRENT_MEMBER_ID = ?", standardId, currentMemberId);
    }

    public boolean isStandardContactHiddenOrDeleted(long standardId, long currentMemberId) {
        return hasContact("STANDARD_ID = ? AND CURRENT_MEMBER_ID = ? AND (IS_HIDDEN = 1 OR IS_DELETED = 1)", standardId, currentMemberId);
    }

    public boolean hasGroupsContacts(long memberId) {
        return checkIfExists("SELECT _id FROM " + TABLE_GROUPS_CONTACTS.name() + " WHERE MEMBER_ID = ?", args(memberId));
    }

    // ---- standard contact phones (contact metadata)

    private boolean saveMetadata(SQLiteDatabase db, PhoneInfo phone) {
        ContentValues values = new ContentValues();
        values.put(ContactsMetadata.METADATA_ID.name(), phone.getId());
        values.put(ContactsMetadata.CREATED_TIME.name(), phone.getCreatedTime());
        values.put(ContactsMetadata.MEMBER_ID.name(), phone.getMemberId());
        values.put(ContactsMetadata.STANDARD_CONTACT_ID.name(), phone.getStandardContactId());
        values.put(ContactsMetadata.VALUE.name(), phone.getPhoneNumber());
        values.put(ContactsMetadata.TYPE.name(), PHONE);
        values.put(ContactsMetadata.SUB_TYPE.name(), phone.getType());
        String[] key = args(phone.getId(), PHONE);
        return db.update(META, values, "METADATA_ID = ? AND TYPE = ?", key) > 0 || db.insert(META, null, values) != -1;
    }

    public boolean addOrUpdateMbn(PhoneInfo phone) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            return saveMetadata(db, phone);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "addOrUpdateMbn", e);
            return false;
        } finally {
            dbManager.closeDatabase();
        }
    }

    public ArrayList<ContentValues> getContactMetadata(long standardId, long memberId) {
        return rawRows("SELECT * FROM " + META + " WHERE STANDARD_CONTACT_ID = ? OR MEMBER_ID = ?", args(standardId, memberId));
    }

    /** Metadata rows of the account's contacts holding the value; phones only when asked. */
    public ArrayList<CallMetadata> findContactIdsByMetadata(long currentMemberId, String value, boolean phonesOnly) {
        ArrayList<CallMetadata> result = new ArrayList<>();
        for (ContentValues row : rawRows("SELECT * FROM " + META + " WHERE VALUE = ?" + (phonesOnly ? " AND TYPE = " + PHONE : "")
                + " AND (MEMBER_ID IN (SELECT MEMBER_ID FROM " + CT + " WHERE CURRENT_MEMBER_ID = ?)"
                + " OR STANDARD_CONTACT_ID IN (SELECT STANDARD_ID FROM " + CT + " WHERE CURRENT_MEMBER_ID = ?))",
                args(value, currentMemberId, currentMemberId))) {
            result.add(new CallMetadata(row));
        }
        return result;
    }

    public ArrayList<String> getAllStandardPhones(long standardId, boolean includeContactPhone) {
        ArrayList<String> phones = new ArrayList<>();
        for (ContentValues row : rawRows("SELECT VALUE FROM " + META + " WHERE STANDARD_CONTACT_ID = ? AND TYPE = " + PHONE, args(standardId))) {
            phones.add(row.getAsString(ContactsMetadata.VALUE.name()));
        }
        String phone = includeContactPhone ? getStandardContactPhone(standardId) : null;
        if (!TextUtils.isEmpty(phone) && !phones.contains(phone)) {
            phones.add(0, phone);
        }
        return phones;
    }

    @Nullable
    public String getStandardContactPhone(long standardId) {
        return text(firstRow("SELECT PHONE_NUMBER FROM " + CT + " WHERE STANDARD_ID = ?", args(standardId)), Contacts.PHONE_NUMBER);
    }

    private static final String STANDARD_BY_PHONE = " AND (PHONE_NUMBER = ? OR STANDARD_ID IN (SELECT STANDARD_CONTACT_ID FROM "
            + META + " WHERE TYPE = " + PHONE + " AND VALUE = ?))";

    public ArrayList<ContentValues> getStandardContactsByPhone(long currentMemberId, String phone) {
        return contacts("CURRENT_MEMBER_ID = ? AND TYPE = " + STANDARD + STANDARD_BY_PHONE, currentMemberId, phone, phone);
    }

    public ArrayList<ContentValues> getStandardContactsByMbn(String phone) {
        return contacts("TYPE = " + STANDARD + STANDARD_BY_PHONE, phone, phone);
    }

    /** The account's secure contacts reachable at the number through one of their MBNs. */
    public ArrayList<ContentValues> getStandardContactsByPhoneNumber(long currentMemberId, String number) {
        return contacts("CURRENT_MEMBER_ID = ? AND TYPE = " + SECURE + " AND MEMBER_ID IN (SELECT MEMBER_ID FROM " + MBN
                + " WHERE MBN = ?" + ACTIVE_MBN + ")", currentMemberId, number);
    }

    public ArrayList<ContentValues> getStandardContactsByEmail(String email) {
        return contacts("TYPE = " + STANDARD + " AND EMAIL = ?", email);
    }

    /** Global id of the contact owning the number, by its phone or by an MBN (deleted ones when asked). */
    @Nullable
    public String getGlobalIdByPhone(String phone, boolean includeDeleted) {
        return text(firstRow("SELECT GLOBAL_ID FROM " + CT + " WHERE PHONE_NUMBER = ? OR MEMBER_ID IN (SELECT MEMBER_ID FROM " + MBN
                + " WHERE MBN = ?" + (includeDeleted ? "" : ACTIVE_MBN) + ")", args(phone, phone)), Contacts.GLOBAL_ID);
    }

    // ---- MBNs

    private boolean saveMbn(SQLiteDatabase db, MbnInfo2 mbn) {
        ContentValues values = new ContentValues();
        values.put(MbnMetadata.MBN_ID.name(), mbn.getId());
        values.put(MbnMetadata.CREATED_TIME.name(), mbn.getCreatedTime());
        values.put(MbnMetadata.MEMBER_ID.name(), mbn.getMemberId());
        values.put(MbnMetadata.TYPE.name(), mbn.getType());
        values.put(MbnMetadata.MBN.name(), mbn.getMbn());
        values.put(MbnMetadata.COUNTRY_ID.name(), mbn.getCountryId());
        values.put(MbnMetadata.COUNTRY_CODE.name(), mbn.getCountryCode());
        values.put(MbnMetadata.NOTES.name(), mbn.getNotes());
        values.put(MbnMetadata.IS_PRIMARY.name(), booleanToInt(mbn.isPrimary()));
        values.put(MbnMetadata.PRIMARY_TYPE.name(), mbn.getPrimaryType());
        values.put(MbnMetadata.IS_DELETED.name(), booleanToInt(mbn.isDeleted()));
        values.put(MbnMetadata.DELETED_TIME.name(), mbn.getDeletedTime());
        values.put(MbnMetadata.ORGANIZATION.name(), mbn.getOrganizationId());
        values.put(MbnMetadata.VENDOR_ID.name(), mbn.getVendorId());
        values.put(MbnMetadata.IS_DISABLED.name(), booleanToInt(mbn.isDisabled()));
        values.put(MbnMetadata.ROUTE_TYPE.name(), mbn.getRouteType());
        String[] key = args(mbn.getId());
        return db.update(MBN, values, "MBN_ID = ?", key) > 0 || db.insert(MBN, null, values) != -1;
    }

    public boolean addOrUpdateMbnInfo(MbnInfo2 mbn) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            return saveMbn(db, mbn);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "addOrUpdateMbnInfo", e);
            return false;
        } finally {
            dbManager.closeDatabase();
        }
    }

    public static int deleteMbnById(SQLiteDatabase db, long mbnId) {
        return db.delete(MBN, "MBN_ID = ?", args(mbnId));
    }

    public void clearContactRoutes(long memberId) {
        deleteRow(MBN, MbnMetadata.MEMBER_ID.name(), String.valueOf(memberId));
    }

    public ArrayList<ContentValues> getMbnMetadata(long memberId) {
        return rawRows("SELECT * FROM " + MBN + " WHERE MEMBER_ID = ?" + ACTIVE_MBN + " ORDER BY IS_PRIMARY DESC", args(memberId));
    }

    public ArrayList<ContentValues> getPrimaryMbnMetadata(long memberId) {
        return rawRows("SELECT * FROM " + MBN + " WHERE MEMBER_ID = ? AND IS_PRIMARY = 1" + ACTIVE_MBN, args(memberId));
    }

    public ArrayList<ContentValues> getPrimaryVoiceMbns(long memberId) {
        return rawRows("SELECT * FROM " + MBN + " WHERE MEMBER_ID = ? AND IS_PRIMARY = 1 AND PRIMARY_TYPE IN (?, ?)" + ACTIVE_MBN,
                args(memberId, ServiceType.Voice.ordinal(), ServiceType.VoiceAndMessaging.ordinal()));
    }

    @Nullable
    public ContentValues getMbnMetadataItemById(long mbnId) {
        return firstRow("SELECT * FROM " + MBN + " WHERE MBN_ID = ?", args(mbnId));
    }

    @Nullable
    public ContentValues getMbnMetadataItemByIds(long memberId, long mbnId) {
        return firstRow("SELECT * FROM " + MBN + " WHERE MEMBER_ID = ? AND MBN_ID = ?", args(memberId, mbnId));
    }

    @Nullable
    public ContentValues getMbnBeanByNumber(long memberId, String mbn) {
        return firstRow("SELECT * FROM " + MBN + " WHERE MEMBER_ID = ? AND MBN = ?", args(memberId, mbn));
    }

    /** The contact rows of that visibility type: a secure id is a member id, a standard one a standard id. */
    public ArrayList<ContentValues> getMbnMetadataItem(long id, int type) {
        return contacts("TYPE = ? AND ((TYPE = " + SECURE + " AND MEMBER_ID = ?) OR (TYPE <> " + SECURE + " AND STANDARD_ID = ?))", type, id, id);
    }

    public boolean isMbnExists(long mbnId) {
        return checkIfExists("SELECT _id FROM " + MBN + " WHERE MBN_ID = ?", args(mbnId));
    }

    public boolean isMbnBelongsToMemberAndActive(String mbn, long memberId) {
        return checkIfExists("SELECT _id FROM " + MBN + " WHERE MBN = ? AND MEMBER_ID = ? AND IFNULL(IS_DISABLED, 0) = 0" + ACTIVE_MBN,
                args(mbn, memberId));
    }

    public boolean isAtLeastOneMbnAllowedForSimCalling(long memberId) {
        return checkIfExists("SELECT _id FROM " + MBN + " WHERE MEMBER_ID = ? AND ROUTE_TYPE = ?" + ACTIVE_MBN,
                args(memberId, RoutingMode.SIM_CALLING.ordinal()));
    }

    /** The owner of the voice (or messaging) capable MBN among the account's contacts. */
    @Nullable
    public Long findContactIdByMbn(long currentMemberId, String number, boolean isVoice) {
        MbnType only = isVoice ? MbnType.VoiceOnly : MbnType.MessagingOnly;
        ContentValues row = firstRow("SELECT MEMBER_ID FROM " + MBN + " WHERE MBN = ? AND TYPE IN (?, ?)" + ACTIVE_MBN
                + " AND MEMBER_ID IN (SELECT MEMBER_ID FROM " + CT + " WHERE CURRENT_MEMBER_ID = ?)",
                args(number, only.ordinal(), MbnType.VoiceAndMessaging.ordinal(), currentMemberId));
        return row == null ? null : row.getAsLong(MbnMetadata.MEMBER_ID.name());
    }

    private boolean setMbn(ContentValues values, long mbnId) {
        return updateRows(MBN, "MBN_ID = ?", values, args(mbnId)) > 0;
    }

    public boolean updateMbnCountryId(long mbnId, int countryId, @Nullable String countryCode) {
        ContentValues values = new ContentValues();
        values.put(MbnMetadata.COUNTRY_ID.name(), countryId);
        values.put(MbnMetadata.COUNTRY_CODE.name(), countryCode);
        return setMbn(values, mbnId);
    }

    public boolean updateMbnRouteType(long mbnId, int routeType, @Nullable String simPhoneNumber, boolean setSimPhoneNumber) {
        ContentValues values = new ContentValues();
        values.put(MbnMetadata.ROUTE_TYPE.name(), routeType);
        if (setSimPhoneNumber) {
            values.put(MbnMetadata.SIM_PHONE_NUMBER.name(), simPhoneNumber);
        }
        return setMbn(values, mbnId);
    }

    /** A generated route sends calls through internal routing, else the normal route. */
    public boolean updateMbnGeneratedRoute(long mbnId, boolean generated, @Nullable String simPhoneNumber) {
        RoutingMode mode = generated ? RoutingMode.INTERNAL_ROUTING : RoutingMode.NORMAL;
        return updateMbnRouteType(mbnId, mode.ordinal(), simPhoneNumber, simPhoneNumber != null);
    }

    /** Fills in the country of every MBN lacking one from its international number. */
    public boolean updateAllCountryCodes(SQLiteDatabase db) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try (Cursor cursor = db.rawQuery("SELECT MBN_ID, MBN FROM " + MBN + " WHERE COUNTRY_CODE IS NULL", null)) {
            while (cursor.moveToNext()) {
                try {
                    String mbn = cursor.getString(1);
                    Phonenumber.PhoneNumber number = util.parse(mbn.startsWith("+") ? mbn : "+" + mbn, null);
                    ContentValues values = new ContentValues();
                    values.put(MbnMetadata.COUNTRY_ID.name(), number.getCountryCode());
                    values.put(MbnMetadata.COUNTRY_CODE.name(), util.getRegionCodeForNumber(number));
                    db.update(MBN, values, "MBN_ID = ?", new String[]{cursor.getString(0)});
                } catch (Exception e) {
                    Logger.errorWithException(TAG, "updateAllCountryCodes", e);
                }
            }
            return true;
        }
    }

    // ---- time zones

    public void addOrUpdateTimeZones(ArrayList<TimeZoneInfo> timeZones) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            db.beginTransaction();
            for (TimeZoneInfo zone : timeZones) {
                ContentValues values = new ContentValues();
                values.put(TimeZones.TIME_ZONE_ID.name(), zone.getTimeZoneId());
                values.put(TimeZones.REGION.name(), zone.getRegion());
                values.put(TimeZones.TIME_ZONE_OFFSET.name(), zone.getOffsetMinutes());
                if (db.update(TZ, values, "TIME_ZONE_ID = ?", args(zone.getTimeZoneId())) == 0) {
                    db.insert(TZ, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithException(TAG, "addOrUpdateTimeZones", e);
        } finally {
            db.endTransaction();
            dbManager.closeDatabase();
        }
    }

    public boolean isTimeZonesTableEmpty() {
        return !checkIfExists("SELECT _id FROM " + TZ, null);
    }

    @Nullable
    public ContentValues getTimeZoneById(long timeZoneId) {
        return firstRow("SELECT * FROM " + TZ + " WHERE TIME_ZONE_ID = ?", args(timeZoneId));
    }

    /** Every time zone, ordered by offset when asked, else as stored. */
    public ArrayList<ContentValues> getTimeZones(boolean byOffset) {
        return rawRows("SELECT * FROM " + TZ + (byOffset ? " ORDER BY TIME_ZONE_OFFSET" : ""), null);
    }
}
