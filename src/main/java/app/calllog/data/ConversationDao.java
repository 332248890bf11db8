package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo3;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.conversation2.ConversationParticipant;
import app.data.DateUtils2;
import app.data.schema.DatabaseSchema.ConversationParticipants;
import app.data.schema.DatabaseSchema.Conversations;
import app.data.schema.DatabaseSchema.Messages;
import app.log.Logger;
import b.a.a.a.a.f.enums.ConversationType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

import static app.data.schema.DatabaseSchema.TABLE_CONTACTS;
import static app.data.schema.DatabaseSchema.TABLE_CONVERSATION;
import static app.data.schema.DatabaseSchema.TABLE_DRAFT_MSG;
import static app.data.schema.DatabaseSchema.TABLE_FILES;
import static app.data.schema.DatabaseSchema.TABLE_MESSAGE_RECIPIENT;
import static app.data.schema.DatabaseSchema.TABLE_MSG;
import static app.data.schema.DatabaseSchema.TABLE_PARTICIPANT;

/**
 * Conversations and their participants. Reads return an empty list (or null for single rows) when
 * nothing matches or the query fails; writes return true when at least one row changed.
 */
public class ConversationDao extends SecureLineDatabase {
    private static final String TAG = ConversationDao.class.getSimpleName();
    private static final String CONV = TABLE_CONVERSATION.name();
    private static final String PART = TABLE_PARTICIPANT.name();
    private static final String ONE_TO_ONE = String.valueOf(ConversationType.OneToOne.ordinal());

    /**
     * Conversation columns with the one-to-one contact's name (else the partner's participant
     * name) and avatar, the last message (its type and time prefixed "message"), that message's
     * file type (prefixed "file") and the initiating participant (prefixed "owner").
     */
    private static final String FULL_INFO = "SELECT c.*, ct.FIRST_NAME, ct.LAST_NAME,"
            + " IFNULL(ct.DISPLAY_NAME, pp.EXTERNAL_STANDARD_DISPLAY_NAME) AS DISPLAY_NAME,"
            + " IFNULL(ct.DISPLAY_NAME_ALTERNATIVE, pp.EXTERNAL_STANDARD_DISPLAY_NAME) AS DISPLAY_NAME_ALTERNATIVE,"
            + " ct.PRESENCE_STATUS, ct.AVATAR_DATA, ct.STANDARD_PHONE_TYPE, m.BODY, m.TYPE AS messageTYPE,"
            + " m.CREATED_TIME AS messageCREATED_TIME, f.CONTENT_TYPE AS fileCONTENT_TYPE, o.TYPE AS ownerTYPE,"
            + " o.MEMBER_ID AS ownerMEMBER_ID, o.STANDARD_CONTACT_ID AS ownerSTANDARD_CONTACT_ID FROM " + CONV + " c"
            + " LEFT JOIN " + TABLE_CONTACTS.name() + " ct ON ct._id = (SELECT _id FROM " + TABLE_CONTACTS.name()
            + " WHERE CURRENT_MEMBER_ID = c.CURRENT_MEMBER_ID AND ((c.MEMBER_ID > 0 AND MEMBER_ID = c.MEMBER_ID)"
            + " OR (c.STANDARD_CONTACT_ID > 0 AND STANDARD_ID = c.STANDARD_CONTACT_ID)) LIMIT 1)"
            + " LEFT JOIN " + PART + " pp ON pp._id = (SELECT _id FROM " + PART + " WHERE CONVERSATION_ID = c.CONVERSATION_ID"
            + " AND ((c.MEMBER_ID > 0 AND MEMBER_ID = c.MEMBER_ID) OR (c.STANDARD_CONTACT_ID > 0 AND STANDARD_CONTACT_ID = c.STANDARD_CONTACT_ID)) LIMIT 1)"
            + " LEFT JOIN " + TABLE_MSG.name() + " m ON m._id = (SELECT _id FROM " + TABLE_MSG.name()
            + " WHERE CONVERSATION_ID = c.CONVERSATION_ID AND CURRENT_MEMBER_ID = c.CURRENT_MEMBER_ID"
            + " ORDER BY CREATED_TIME DESC LIMIT 1)"
            + " LEFT JOIN " + TABLE_FILES.name() + " f ON f._id = (SELECT _id FROM " + TABLE_FILES.name()
            + " WHERE MESSAGE_ID = m.MESSAGE_ID LIMIT 1)"
            + " LEFT JOIN " + PART + " o ON o._id = (SELECT _id FROM " + PART
            + " WHERE CONVERSATION_ID = c.CONVERSATION_ID AND IS_INITIATOR = 1 LIMIT 1)";

    /** Participants joined with their contact row; participant columns win on shared names. */
    private static final String PARTICIPANT_CONTACTS = "SELECT ct.*, p.*, IFNULL(p.MEMBER_ID, 0) AS MEMBER_ID,"
            + " IFNULL(ct.TYPE, p.TYPE) AS TYPE, ct.STANDARD_ID AS STANDARD_ID FROM " + PART + " p"
            + " JOIN " + CONV + " c ON c.CONVERSATION_ID = p.CONVERSATION_ID"
            + " LEFT JOIN " + TABLE_CONTACTS.name() + " ct ON ct._id = (SELECT _id FROM " + TABLE_CONTACTS.name()
            + " WHERE CURRENT_MEMBER_ID = c.CURRENT_MEMBER_ID AND ((p.MEMBER_ID > 0 AND MEMBER_ID = p.MEMBER_ID)"
            + " OR (p.STANDARD_CONTACT_ID > 0 AND STANDARD_ID = p.STANDARD_CONTACT_ID)) LIMIT 1)"
            + " WHERE p.CONVERSATION_ID = ?";

    private static ConversationDao instance;

    private ConversationDao() throws NullPointerException {
        super();
    }

    public static synchronized ConversationDao getInstance() {
        if (instance == null) {
            instance = new ConversationDao();
        }
        return instance;
    }

    private ArrayList<ContentValues> column(Enum<?> column, long conversationId) {
        return rawRows("SELECT " + column.name() + " FROM " + CONV + " WHERE CONVERSATION_ID = ?", args(conversationId));
    }

    private boolean setColumn(long conversationId, Enum<?> column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column.name(), value == null ? null : String.valueOf(value));
        return updateRows(CONV, "CONVERSATION_ID = ?", values, args(conversationId)) > 0;
    }

    /** The time a Conversation getter unboxes, or null while that time is unset. */
    @Nullable
    private static Long timeOrNull(LongSupplier getter) {
        try {
            return getter.getAsLong();
        } catch (NullPointerException e) {
            return null;
        }
    }

    public ArrayList<ContentValues> selectColumnsByCriteria(String table, String[] columns, String where, String[] whereArgs) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            return cursorToContentValuesList(db.query(table, columns, where, whereArgs, null, null, null));
        } catch (Exception e) {
            Logger.errorWithException(TAG, "selectColumnsByCriteria", e);
            return new ArrayList<>();
        } finally {
            dbManager.closeDatabase();
        }
    }

    // ---- conversations

    public boolean isConversationExists(long conversationId) {
        return checkIfExists("SELECT _id FROM " + CONV + " WHERE CONVERSATION_ID = ?", args(conversationId));
    }

    /**
     * Inserts or updates every conversation of the page for the member given by the page id.
     * Conversations the server reports deleted are skipped (the caller removes them), and the
     * caller stores the participants. memberAccountIds are the accounts on this device; such a
     * participant is never taken as the one-to-one partner.
     */
    public boolean addOrUpdateChats(ConversationPage page, @Nullable ArrayList<Long> memberAccountIds) {
        boolean result = true;
        long currentMemberId = page.getId();
        for (Conversation conversation : page.getItems()) {
            if (conversation.isDeleted()) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(Conversations.CURRENT_MEMBER_ID.name(), currentMemberId);
            values.put(Conversations.CONVERSATION_ID.name(), conversation.getId());
            values.put(Conversations.CREATE_TIME.name(), timeOrNull(conversation::getCreatedTime));
            values.put(Conversations.DOMAIN_ID.name(), conversation.getDomainId());
            values.put(Conversations.TYPE.name(), conversation.getType());
            values.put(Conversations.SUBJECT.name(), conversation.getSubject());
            values.put(Conversations.STATUS.name(), conversation.getStatus());
            values.put(Conversations.IS_SECURE.name(), booleanToInt(conversation.isSecure()));
            values.put(Conversations.LAST_UPDATE.name(), timeOrNull(conversation::getLastUpdate));
            values.put(Conversations.IS_URGENT.name(), booleanToInt(conversation.isUrgent()));
            values.put(Conversations.RECIPIENTS_COUNT.name(), conversation.getParticipantsCount());
            values.put(Conversations.UNREAD_MSGS.name(), conversation.getUnreadMessagesCount());
            values.put(Conversations.TOTAL_MESSAGES.name(), conversation.getTotalMessagesCount());
            values.put(Conversations.LAST_MSG.name(), conversation.getLastMessage());
            values.put(Conversations.LAST_MSG_TIME.name(), timeOrNull(conversation::getLastMessageTime));
            ArrayList<ConversationParticipant> participants = conversation.getParticipants();
            if (participants != null && conversation.getType() == ConversationType.OneToOne.ordinal()) {
                for (ConversationParticipant participant : participants) {
                    boolean secure = participant.getType() == ContactInfo.Visibility.Secure.ordinal();
                    if (secure && (participant.getRecipientId() == currentMemberId
                            || (memberAccountIds != null && memberAccountIds.contains(participant.getRecipientId())))) {
                        continue;
                    }
                    values.put(secure ? Conversations.MEMBER_ID.name() : Conversations.STANDARD_CONTACT_ID.name(), participant.getRecipientId());
                }
            }
            String where = "CONVERSATION_ID = ? AND CURRENT_MEMBER_ID = ?";
            String[] whereArgs = args(conversation.getId(), currentMemberId);
            if (checkIfExists("SELECT _id FROM " + CONV + " WHERE " + where, whereArgs)) {
                result &= updateRows(CONV, where, values, whereArgs) > 0;
            } else {
                values.put(Conversations.IS_DELETED.name(), 0);
                values.put(Conversations.IS_NOTIFICATION_ENABLED.name(), 1);
                result &= insertRow(CONV, values) > 0;
            }
        }
        return result;
    }

    public boolean deleteConversation(long conversationId) {
        return deleteRow(CONV, Conversations.CONVERSATION_ID.name(), String.valueOf(conversationId)) > 0;
    }

    /**
     * Removes the conversation with its messages, drafts, files, receipts and participants in one
     * transaction.
     */
    public boolean deleteConversationWithRelatedData(long conversationId) {
        SQLiteDatabase db = dbManager.openDatabase();
        String[] whereArgs = args(conversationId);
        try {
            db.beginTransaction();
            db.delete(TABLE_MESSAGE_RECIPIENT.name(), "CONVERSATION_ID = ?", whereArgs);
            db.delete(TABLE_FILES.name(), "CONVERSATION_ID = ?", whereArgs);
            db.delete(TABLE_MSG.name(), "CONVERSATION_ID = ?", whereArgs);
            db.delete(TABLE_DRAFT_MSG.name(), "CONVERSATION_ID = ?", whereArgs);
            db.delete(PART, "CONVERSATION_ID = ?", whereArgs);
            int deleted = db.delete(CONV, "CONVERSATION_ID = ?", whereArgs);
            db.setTransactionSuccessful();
            return deleted > 0;
        } catch (Exception e) {
            Logger.errorWithException(TAG, "deleteConversationWithRelatedData", e);
            return false;
        } finally {
            db.endTransaction();
            dbManager.closeDatabase();
        }
    }

    /** Deletes the conversations that hold no message. */
    public boolean deleteEmptyConversations() {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            return db.delete(CONV, "CONVERSATION_ID NOT IN (SELECT CONVERSATION_ID FROM " + TABLE_MSG.name() + ")", null) > 0;
        } catch (Exception e) {
            Logger.errorWithException(TAG, "deleteEmptyConversations", e);
            return false;
        } finally {
            dbManager.closeDatabase();
        }
    }

    public boolean markConversationDeleted(long conversationId) {
        ContentValues values = new ContentValues();
        values.put(Conversations.IS_DELETED.name(), 1);
        values.put(Conversations.DELETED_TIME.name(), DateUtils2.currentTimeMillis());
        return updateRows(CONV, "CONVERSATION_ID = ?", values, args(conversationId)) > 0;
    }

    public boolean isConversationMarkedDeleted(long currentMemberId, long conversationId) {
        return checkIfExists("SELECT _id FROM " + CONV + " WHERE CURRENT_MEMBER_ID = ? AND CONVERSATION_ID = ? AND IS_DELETED = 1",
                args(currentMemberId, conversationId));
    }

    public ArrayList<ContentValues> getAllConversationsWithFullInfo(@Nullable Long conversationId) {
        return conversationId == null ? rawRows(FULL_INFO, null)
                : rawRows(FULL_INFO + " WHERE c.CONVERSATION_ID = ?", args(conversationId));
    }

    /** A page of getAllConversationsWithFullInfo, newest message first; null bounds read everything. */
    public ArrayList<ContentValues> getConversationsWithFullInfoFiltered(@Nullable Long conversationId, @Nullable Integer start, @Nullable Integer capacity) {
        String sql = FULL_INFO + (conversationId == null ? "" : " WHERE c.CONVERSATION_ID = " + conversationId)
                + " ORDER BY c.LAST_MSG_TIME DESC";
        if (capacity != null) {
            sql += " LIMIT " + capacity + " OFFSET " + (start == null ? 0 : start);
        }
        return rawRows(sql, null);
    }

    public ArrayList<ContentValues> getLastConversations(long currentMemberId, int limit) {
        return rawRows(FULL_INFO + " WHERE c.CURRENT_MEMBER_ID = ? AND IFNULL(c.IS_DELETED, 0) = 0"
                + " ORDER BY c.LAST_MSG_TIME DESC LIMIT " + limit, args(currentMemberId));
    }

    /** Conversations whose subject or partner name contains the key; every one for a null key. */
    public ArrayList<ContentValues> searchConversations(long currentMemberId, @Nullable String key) {
        if (TextUtils.isEmpty(key)) {
            return rawRows(FULL_INFO + " WHERE c.CURRENT_MEMBER_ID = ?", args(currentMemberId));
        }
        String like = "%" + key + "%";
        return rawRows(FULL_INFO + " WHERE c.CURRENT_MEMBER_ID = ? AND (c.SUBJECT LIKE ? OR IFNULL(ct.DISPLAY_NAME, pp.EXTERNAL_STANDARD_DISPLAY_NAME) LIKE ?"
                + " OR ct.DISPLAY_NAME_ALTERNATIVE LIKE ?)", args(currentMemberId, like, like, like));
    }

    public ArrayList<ContentValues> getSelectedConversationsForScheduledMessages(long currentMemberId, List<Long> conversationIds) {
        return rawRows(FULL_INFO + " WHERE c.CURRENT_MEMBER_ID = ? AND c.CONVERSATION_ID IN ("
                + TextUtils.join(",", conversationIds) + ")", args(currentMemberId));
    }

    public ArrayList<ContentValues> findActiveConversationsWithSimilarSubject(String partialSubject, long currentMemberId) {
        return rawRows("SELECT SUBJECT FROM " + CONV + " WHERE CURRENT_MEMBER_ID = ? AND IFNULL(IS_DELETED, 0) = 0 AND SUBJECT LIKE ?",
                args(currentMemberId, partialSubject + "%"));
    }

    @Nullable
    public ContentValues getConversationSummary(long conversationId) {
        ArrayList<ContentValues> rows = getAllConversationsWithFullInfo(conversationId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The conversation's owner, its initiating participant, with that one's contact columns. */
    @Nullable
    public ContentValues getAllContactsForConversation(long conversationId) {
        ArrayList<ContentValues> owners = getOwnerContactsForConversation(conversationId);
        return owners.isEmpty() ? null : owners.get(0);
    }

    public Integer getConversationStatus(long conversationId) {
        ArrayList<ContentValues> rows = column(Conversations.STATUS, conversationId);
        return rows.isEmpty() ? null : rows.get(0).getAsInteger(Conversations.STATUS.name());
    }

    public String getConversationSubject(long conversationId) {
        ArrayList<ContentValues> rows = column(Conversations.SUBJECT, conversationId);
        return rows.isEmpty() ? null : rows.get(0).getAsString(Conversations.SUBJECT.name());
    }

    public Integer getConversationType(long conversationId, long currentMemberId) {
        ContentValues row = firstRow("SELECT TYPE FROM " + CONV + " WHERE CONVERSATION_ID = ? AND CURRENT_MEMBER_ID = ?",
                args(conversationId, currentMemberId));
        return row == null ? null : row.getAsInteger(Conversations.TYPE.name());
    }

    public Boolean isConversationSecure(long currentMemberId, long conversationId) {
        ContentValues row = firstRow("SELECT IS_SECURE FROM " + CONV + " WHERE CURRENT_MEMBER_ID = ? AND CONVERSATION_ID = ?",
                args(currentMemberId, conversationId));
        return row == null ? null : isPositive(row.getAsInteger(Conversations.IS_SECURE.name()));
    }

    public boolean setConversationSecure(long currentMemberId, long conversationId, boolean secure) {
        ContentValues values = new ContentValues();
        values.put(Conversations.IS_SECURE.name(), booleanToInt(secure));
        return updateRows(CONV, "CURRENT_MEMBER_ID = ? AND CONVERSATION_ID = ?", values, args(currentMemberId, conversationId)) > 0;
    }

    public boolean setConversationUrgent(long conversationId, boolean urgent) {
        return setColumn(conversationId, Conversations.IS_URGENT, booleanToInt(urgent));
    }

    public boolean updateDraftFlag(long conversationId, boolean hasDraft) {
        return setColumn(conversationId, Conversations.HAS_DRAFT, booleanToInt(hasDraft));
    }

    public ArrayList<ContentValues> getNotificationFlag(Long conversationId) {
        return column(Conversations.IS_NOTIFICATION_ENABLED, conversationId);
    }

    public ArrayList<ContentValues> getConversationCreateTimes(long conversationId) {
        return column(Conversations.CREATE_TIME, conversationId);
    }

    public ArrayList<ContentValues> getConversationLastUpdate(long conversationId) {
        return column(Conversations.LAST_UPDATE, conversationId);
    }

    public void updateLastMessage(long conversationId, @Nullable String body, @Nullable Long createdTime) {
        ContentValues values = new ContentValues();
        values.put(Conversations.LAST_MSG.name(), body);
        values.put(Conversations.LAST_MSG_TIME.name(), createdTime);
        updateRows(CONV, "CONVERSATION_ID = ?", values, args(conversationId));
    }

    /** Time of the newest stored message of the conversation, 0 without messages. */
    public long getLatestTime(long conversationId) {
        ContentValues row = firstRow("SELECT MAX(CREATED_TIME) AS T FROM " + TABLE_MSG.name() + " WHERE CONVERSATION_ID = ?", args(conversationId));
        Long time = row == null ? null : row.getAsLong("T");
        return time == null ? 0L : time;
    }

    /** The newest one-to-one conversation with the member (or, for -1, the standard contact). */
    @Nullable
    public ContentValues getLastMessageTimeFromOneToOneConversation(long memberId, long standardContactId) {
        return firstRow("SELECT LAST_MSG_TIME FROM " + CONV + " WHERE TYPE = ? AND (MEMBER_ID = ? OR STANDARD_CONTACT_ID = ?)"
                + " ORDER BY LAST_MSG_TIME DESC LIMIT 1", args(ONE_TO_ONE, memberId, standardContactId));
    }

    // ---- message sync bookkeeping

    public ArrayList<ContentValues> getConversationLastMessagesSyncTime(Long conversationId) {
        return column(Conversations.LAST_MESSAGES_SYNC_TIME, conversationId);
    }

    public ArrayList<ContentValues> getConversationLastMessagesSyncTimeByMemberId(long memberId) {
        return rawRows("SELECT LAST_MESSAGES_SYNC_TIME FROM " + CONV + " WHERE TYPE = ? AND MEMBER_ID = ?", args(ONE_TO_ONE, memberId));
    }

    /** Stores the time of the newest message fetched for the conversation. */
    public boolean setLastMessagesSyncTime(Long conversationId, Long lastMessagesSyncTime) {
        return setColumn(conversationId, Conversations.LAST_MESSAGES_SYNC_TIME, lastMessagesSyncTime);
    }

    /** Stores the page index reached by the history sync. */
    public boolean setSyncHistoryIndex(Long conversationId, int pageIndex) {
        return setColumn(conversationId, Conversations.SYNC_HISTORY_INDEX, pageIndex);
    }

    public ArrayList<ContentValues> getSyncHistoryIndex(Long conversationId) {
        return column(Conversations.SYNC_HISTORY_INDEX, conversationId);
    }

    public boolean updateSyncHistoryTime(Long conversationId, Long time) {
        return setColumn(conversationId, Conversations.SYNC_HISTORY_TIME, time);
    }

    public ArrayList<ContentValues> getSyncHistoryTime(Long conversationId) {
        return column(Conversations.SYNC_HISTORY_TIME, conversationId);
    }

    public boolean setSyncHistoryComplete(Long conversationId) {
        return setColumn(conversationId, Conversations.SYNC_HISTORY_COMPLETE, 1);
    }

    public ArrayList<ContentValues> getSyncHistoryComplete(Long conversationId) {
        return column(Conversations.SYNC_HISTORY_COMPLETE, conversationId);
    }

    // ---- one-to-one lookups

    public ArrayList<ContentValues> getOneToOneConversationIdByMemberId(long memberId) {
        return rawRows("SELECT CONVERSATION_ID FROM " + CONV + " WHERE TYPE = ? AND MEMBER_ID = ?", args(ONE_TO_ONE, memberId));
    }

    public ArrayList<ContentValues> getOneToOneConversationIdsByMemberId(@Nullable Long currentMemberId, long memberId) {
        return oneToOne("MEMBER_ID", currentMemberId, memberId, "");
    }

    public ArrayList<ContentValues> getOneToOneConversationIdsByContactId(@Nullable Long currentMemberId, long standardContactId) {
        return oneToOne("STANDARD_CONTACT_ID", currentMemberId, standardContactId, "");
    }

    public ArrayList<ContentValues> getUnreadOneToOneConversationIds(@Nullable Long currentMemberId, long memberId) {
        return oneToOne("MEMBER_ID", currentMemberId, memberId, " AND UNREAD_MSGS > 0");
    }

    private ArrayList<ContentValues> oneToOne(String idColumn, @Nullable Long currentMemberId, long id, String extra) {
        String sql = "SELECT CONVERSATION_ID FROM " + CONV + " WHERE TYPE = ? AND " + idColumn + " = ?" + extra;
        return currentMemberId == null ? rawRows(sql, args(ONE_TO_ONE, id))
                : rawRows(sql + " AND CURRENT_MEMBER_ID = ?", args(ONE_TO_ONE, id, currentMemberId));
    }

    public ArrayList<ContentValues> getOneToOneConversationIdByPhoneNumber(String phoneNumber) {
        return rawRows("SELECT c.CONVERSATION_ID FROM " + CONV + " c JOIN " + PART + " p ON p.CONVERSATION_ID = c.CONVERSATION_ID"
                + " WHERE c.TYPE = ? AND p.EXTERNAL_STANDARD_PHONE_NUMBER = ?", args(ONE_TO_ONE, phoneNumber));
    }

    // ---- unread messages

    public ContentValues getUnreadMessageCount(long conversationId) {
        return firstRow("SELECT CONVERSATION_ID, UNREAD_MSGS FROM " + CONV + " WHERE CONVERSATION_ID = ?", args(conversationId));
    }

    public int getUnreadMessagesCountForAllConversations(long currentMemberId) {
        ContentValues row = firstRow("SELECT SUM(UNREAD_MSGS) AS N FROM " + CONV + " WHERE CURRENT_MEMBER_ID = ? AND IFNULL(IS_DELETED, 0) = 0",
                args(currentMemberId));
        Integer count = row == null ? null : row.getAsInteger("N");
        return count == null ? 0 : count;
    }

    /** The newest incoming messages of the conversation, as many as it counts unread, at most limit. */
    public ArrayList<ContentValues> getUnreadMessages(long currentMemberId, long conversationId, int limit) {
        ContentValues count = getUnreadMessageCount(conversationId);
        Integer unread = count == null ? null : count.getAsInteger(Conversations.UNREAD_MSGS.name());
        int rows = Math.min(limit, unread == null ? 0 : unread);
        return rawRows("SELECT * FROM " + TABLE_MSG.name() + " WHERE CURRENT_MEMBER_ID = ? AND CONVERSATION_ID = ?"
                + " AND IFNULL(IS_OUTGOING, 0) = 0 ORDER BY CREATED_TIME DESC LIMIT " + rows, args(currentMemberId, conversationId));
    }

    public boolean hasUrgentUnreadMessages(long currentMemberId, long conversationId) {
        return checkIfExists("SELECT m._id FROM " + TABLE_MSG.name() + " m JOIN (SELECT _id FROM " + TABLE_MSG.name()
                + " WHERE CURRENT_MEMBER_ID = ? AND CONVERSATION_ID = ? AND IFNULL(IS_OUTGOING, 0) = 0 ORDER BY CREATED_TIME DESC"
                + " LIMIT (SELECT IFNULL(UNREAD_MSGS, 0) FROM " + CONV + " WHERE CONVERSATION_ID = ? LIMIT 1)) u ON u._id = m._id"
                + " WHERE m.URGENT = 1", args(currentMemberId, conversationId, conversationId));
    }

    /** Conversations with unread messages and their newest message, for notifications. */
    public ArrayList<ContentValues> getUnreadMessagesForNotification(@Nullable Long currentMemberId, @Nullable Long conversationId) {
        String sql = FULL_INFO + " WHERE c.UNREAD_MSGS > 0 AND IFNULL(c.IS_DELETED, 0) = 0";
        ArrayList<String> whereArgs = new ArrayList<>();
        if (currentMemberId != null) {
            sql += " AND c.CURRENT_MEMBER_ID = ?";
            whereArgs.add(String.valueOf(currentMemberId));
        }
        if (conversationId != null) {
            sql += " AND c.CONVERSATION_ID = ?";
            whereArgs.add(String.valueOf(conversationId));
        }
        return rawRows(sql, whereArgs.toArray(new String[0]));
    }

    public boolean isConversationHaveAnyMessages(long currentMemberId, long conversationId) {
        return checkIfExists("SELECT _id FROM " + TABLE_MSG.name() + " WHERE CURRENT_MEMBER_ID = ? AND CONVERSATION_ID = ?",
                args(currentMemberId, conversationId));
    }

    /** Same question as isConversationHaveAnyMessages on a database the caller holds open. */
    public boolean hasMessagesInConversation(SQLiteDatabase db, long conversationId, long currentMemberId) {
        try (Cursor cursor = db.rawQuery("SELECT _id FROM " + TABLE_MSG.name() + " WHERE CONVERSATION_ID = ? AND CURRENT_MEMBER_ID = ? LIMIT 1",
                args(conversationId, currentMemberId))) {
            return cursor.getCount() > 0;
        }
    }

    public ArrayList<ContentValues> getAllCachedFilesPathRelatedToTheConversation(long conversationId) {
        return rawRows("SELECT CACHED_PATH FROM " + TABLE_FILES.name() + " WHERE CONVERSATION_ID = ?", args(conversationId));
    }

    // ---- participants

    public boolean addOrUpdateConversationParticipants(long conversationId, ArrayList<ConversationParticipant> participants) {
        boolean result = true;
        for (ConversationParticipant participant : participants) {
            if (participant.isDeleted()) {
                deleteRow(PART, ConversationParticipants.PARTICIPANT_ID.name(), String.valueOf(participant.getId()));
                continue;
            }
            boolean secure = participant.getType() == ContactInfo.Visibility.Secure.ordinal();
            ContentValues values = new ContentValues();
            values.put(ConversationParticipants.CONVERSATION_ID.name(), conversationId);
            values.put(ConversationParticipants.TYPE.name(), participant.getType());
            // The id column that does not apply holds -1, so rows always carry both ids.
            values.put(ConversationParticipants.MEMBER_ID.name(), secure ? participant.getRecipientId() : -1);
            values.put(ConversationParticipants.STANDARD_CONTACT_ID.name(), secure ? -1 : participant.getRecipientId());
            values.put(ConversationParticipants.IS_INITIATOR.name(), booleanToInt(participant.isInitiator()));
            values.put(ConversationParticipants.IS_ADMIN.name(), booleanToInt(participant.isAdmin()));
            values.put(ConversationParticipants.PARTICIPANT_ID.name(), participant.getId());
            // A standard participant missing from the contacts is an external one, known only by
            // the phone number and name the conversation carries.
            values.put(ConversationParticipants.IS_EXTERNAL_STANDARD.name(), booleanToInt(!secure && !checkIfExists(
                    "SELECT _id FROM " + TABLE_CONTACTS.name() + " WHERE STANDARD_ID = ?", args(participant.getRecipientId()))));
            values.put(ConversationParticipants.EXTERNAL_STANDARD_PHONE_NUMBER.name(), participant.getPhoneNumber());
            values.put(ConversationParticipants.EXTERNAL_STANDARD_DISPLAY_NAME.name(), participant.getDisplayName());
            String where = "CONVERSATION_ID = ? AND PARTICIPANT_ID = ?";
            String[] whereArgs = args(conversationId, participant.getId());
            if (checkIfExists("SELECT _id FROM " + PART + " WHERE " + where, whereArgs)) {
                result &= updateRows(PART, where, values, whereArgs) > 0;
            } else {
                result &= insertRow(PART, values) > 0;
            }
        }
        return result;
    }

    /** Writes the member's new name into the participant rows that show it. */
    public boolean updateParticipantInfo(MbnInfo3 info) {
        ContentValues values = new ContentValues();
        values.put(ConversationParticipants.EXTERNAL_STANDARD_DISPLAY_NAME.name(),
                ContactInfo.joinNames(info.getFirstName(), info.getLastName()));
        return updateRows(PART, "MEMBER_ID = ?", values, args(info.getMemberId())) > 0;
    }

    public boolean deleteParticipantFromConversation(long conversationId, long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        try {
            return db.delete(PART, "CONVERSATION_ID = ? AND MEMBER_ID = ?", args(conversationId, memberId)) > 0;
        } catch (Exception e) {
            Logger.errorWithException(TAG, "deleteParticipantFromConversation", e);
            return false;
        } finally {
            dbManager.closeDatabase();
        }
    }

    public ArrayList<ContentValues> getParticipantsByConversationId(Long conversationId) {
        return rawRows("SELECT * FROM " + PART + " WHERE CONVERSATION_ID = ?", args(conversationId));
    }

    @Nullable
    public ContentValues getParticipantByConversationAndMember(Long conversationId, Long memberId) {
        return firstRow("SELECT * FROM " + PART + " WHERE CONVERSATION_ID = ? AND MEMBER_ID = ?", args(conversationId, memberId));
    }

    @Nullable
    public ContentValues getParticipantByMemberId(long memberId) {
        return firstRow("SELECT * FROM " + PART + " WHERE MEMBER_ID = ?", args(memberId));
    }

    public ArrayList<ContentValues> getMemberIdByConversationId(long conversationId) {
        return rawRows("SELECT p.MEMBER_ID FROM " + PART + " p JOIN " + CONV + " c ON c.CONVERSATION_ID = p.CONVERSATION_ID"
                + " WHERE p.CONVERSATION_ID = ? AND p.MEMBER_ID > 0 AND p.MEMBER_ID <> c.CURRENT_MEMBER_ID", args(conversationId));
    }

    public Boolean isParticipantInConversation(@Nullable Long memberId, @Nullable Long standardContactId, long conversationId) {
        return checkIfExists("SELECT _id FROM " + PART + " WHERE CONVERSATION_ID = ? AND (MEMBER_ID = ? OR STANDARD_CONTACT_ID = ?)",
                args(conversationId, memberId, standardContactId));
    }

    public boolean hasLeftConversation(long conversationId, long currentMemberId) {
        return isConversationExists(conversationId) && !checkIfExists("SELECT _id FROM " + PART
                + " WHERE CONVERSATION_ID = ? AND MEMBER_ID = ?", args(conversationId, currentMemberId));
    }

    public Boolean isMemberGroupConversationAdmin(long conversationId, long memberId) {
        ContentValues row = getParticipantByConversationAndMember(conversationId, memberId);
        return row == null ? null : isPositive(row.getAsInteger(ConversationParticipants.IS_ADMIN.name()));
    }

    public int getParticipantsQuantity(long conversationId) {
        return count(PART, ConversationParticipants.CONVERSATION_ID.name(), args(conversationId));
    }

    /**
     * Participants of the conversation with their contact columns; the first flag limits them to
     * registered members, the other two choose the primary (member) and secondary (standard) ones.
     */
    public ArrayList<ContentValues> getConversationContacts(long conversationId, boolean membersOnly, boolean includePrimary, boolean includeSecondary) {
        String sql = PARTICIPANT_CONTACTS;
        if (membersOnly || !includeSecondary) {
            sql += " AND p.MEMBER_ID > 0";
        }
        if (!includePrimary) {
            sql += " AND IFNULL(p.MEMBER_ID, 0) <= 0";
        }
        return rawRows(sql, args(conversationId));
    }

    public ArrayList<ContentValues> getOwnerContactsForConversation(long conversationId) {
        return rawRows(PARTICIPANT_CONTACTS + " AND p.IS_INITIATOR = 1", args(conversationId));
    }

    public ArrayList<ContentValues> getParticipantsForCollageAvatar(long conversationId, int limit) {
        return rawRows(PARTICIPANT_CONTACTS + " AND p.MEMBER_ID <> c.CURRENT_MEMBER_ID LIMIT " + limit, args(conversationId));
    }
}
