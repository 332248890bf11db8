/*
 * Reads and writes scheduled messages and their recipients in two tables, matching each message
 * row on its scheduled-message id together with its sender member id. Each writer takes the shared
 * handle from the inherited dbManager and works inside a transaction. The transaction is marked
 * successful only when the writer's row checks pass, and it is ended in finally, so a failed check
 * or an exception rolls the writes back. addOrUpdateScheduledMessage tries an update first and
 * falls back to an insert. It then syncs recipients by set difference against what queryRecipients
 * reads back. getScheduledMessages returns one flat row per message and recipient pair from a left
 * join.
 */
package app.calllog.data;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import com.dravenex.secureline.ui.view.dravenex.util.ListDifference;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import app.log.Logger;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.scheduling.ScheduledMessageReceipt;
import app.data.schema.DatabaseSchema;
import app.data.schema.DatabaseSchema.ScheduledMessageRecipients;
import app.data.schema.DatabaseSchema.ScheduledMessages;
import app.scheduledmessage.UpdateScheduledMessage;

import java.util.ArrayList;
import java.util.List;

public class ScheduledMessageDao extends SecureLineDatabase {
    /**
     * Log tag passed to Logger with every exception caught in this class.
     */
    private static final String TAG = "n";

    private static ScheduledMessageDao instance;

    private ScheduledMessageDao() throws NullPointerException {
    }

    /**
     * Lazily creates the single instance; the class lock keeps two first callers from each
     * building one.
     */
    public static synchronized ScheduledMessageDao getInstance() {
        if (instance == null) {
            instance = new ScheduledMessageDao();
        }
        return instance;
    }

    /**
     * Reads the stored recipient rows of one message for the sync step in
     * addOrUpdateScheduledMessage. If the query or the row conversion throws, it logs the
     * exception and returns null.
     */
    @Nullable
    private List<ContentValues> queryRecipients(SQLiteDatabase db,
                                                long scheduledMsgId) {
        List<ContentValues> contentValuesList = null;
        // The id is written into the SQL as a number literal, so id 42 gives WHERE
        // SCHEDULED_MESSAGE_ID=42.
        String condition = " WHERE " + ScheduledMessageRecipients.SCHEDULED_MESSAGE_ID.name() + "=" + scheduledMsgId;
        try {
            String sql = " SELECT " +
                    ScheduledMessageRecipients.SCHEDULED_MESSAGE_ID.name() + ", " +
                    ScheduledMessageRecipients.PARTICIPANT_ID.name() + ", " +
                    ScheduledMessageRecipients.PARTICIPANT_TYPE.name() + ", " +
                    ScheduledMessageRecipients.CONVERSATION_ID.name() + ", " +
                    ScheduledMessageRecipients.MEMBER_ID.name() + ", " +
                    ScheduledMessageRecipients.STANDARD_CONTACT_ID.name() +
                    ", " +
                    ScheduledMessageRecipients.CONTACT_GROUP_ID.name() + " FROM " +
                    DatabaseSchema.TABLE_SCHEDULED_MSG_RECIPIENT.name() + condition;

            contentValuesList = cursorToContentValuesList(db.rawQuery(sql, null));

        } catch (Exception ex) {
            Logger.errorWithException(TAG, "getScheduledMessageParticipants", ex);
        }
        return contentValuesList;
    }

    /**
     * Maps a recipient onto the same seven columns that queryRecipients selects, so a row written
     * here can be rebuilt through ScheduledMessageRecipient(ContentValues) when the lists are
     * compared.
     */
    private ContentValues recipientValues(final ScheduledMessageRecipient recipient) {
        ContentValues participantValues = new ContentValues();
        participantValues.put(ScheduledMessageRecipients.SCHEDULED_MESSAGE_ID.name(),
                recipient.getScheduledMessageId());
        participantValues.put(ScheduledMessageRecipients.PARTICIPANT_ID.name(),
                recipient.getParticipantId());
        participantValues.put(ScheduledMessageRecipients.PARTICIPANT_TYPE.name(),
                recipient.getParticipantType());
        participantValues.put(ScheduledMessageRecipients.CONVERSATION_ID.name(),
                recipient.getConversationId());
        participantValues.put(ScheduledMessageRecipients.MEMBER_ID.name(),
                recipient.getMemberId());
        participantValues.put(ScheduledMessageRecipients.STANDARD_CONTACT_ID.name(),
                recipient.getStandardContactId());
        participantValues.put(ScheduledMessageRecipients.CONTACT_GROUP_ID.name(),
                recipient.getContactGroupId());

        return participantValues;
    }

    /**
     * Builds one set of column values used for both the update and the fallback insert. It carries
     * the message id and sender id itself, so an inserted row can be found again by the same where
     * clause. Booleans go through booleanToInt, and the updated time comes from getLastUpdate.
     */
    private ContentValues messageValues(final ScheduledMessage scheduledMessage) {
        ContentValues values = new ContentValues();

        values.put(ScheduledMessages.ORGANIZATION_ID.name(), scheduledMessage.getOrganizationId());
        values.put(ScheduledMessages.SENDER_MEMBER_ID.name(), scheduledMessage.getSenderMemberId());
        values.put(ScheduledMessages.TYPE.name(), scheduledMessage.getType());
        values.put(ScheduledMessages.SUBJECT.name(), scheduledMessage.getSubject());
        values.put(ScheduledMessages.BODY.name(), scheduledMessage.getBody());
        values.put(ScheduledMessages.IS_URGENT.name(),
                booleanToInt(scheduledMessage.isUrgent()));
        values.put(ScheduledMessages.IS_DELETED.name(),
                booleanToInt(scheduledMessage.isDeleted()));
        values.put(ScheduledMessages.IS_FAILED.name(),
                booleanToInt(scheduledMessage.isFailed()));
        values.put(ScheduledMessages.FAILURE_REASON.name(),
                scheduledMessage.getFailureReason());
        values.put(ScheduledMessages.STATUS.name(), scheduledMessage.getStatus());

        values.put(ScheduledMessages.SCHEDULED_MESSAGE_ID.name(), scheduledMessage.getId());
        values.put(ScheduledMessages.DOMAIN_ID.name(), scheduledMessage.getDomainId());

        values.put(ScheduledMessages.CREATED_TIME.name(), scheduledMessage.getCreatedTime());
        values.put(ScheduledMessages.UPDATED_TIME.name(), scheduledMessage.getLastUpdate());
        values.put(ScheduledMessages.SCHEDULED_TIME.name(), scheduledMessage.getScheduledTime());

        return values;
    }

    /**
     * Add or update scheduled message. Unless {@code notify} is set, the message's recipients
     * are written as well.
     *
     * @param scheduledMessage - contains scheduled message's data
     * @param notify           - if true, the recipients are left untouched
     * @return true if the message was added or updated
     */
    public boolean addOrUpdateScheduledMessage(final ScheduledMessage scheduledMessage,
                                               final boolean notify) {

        // Starts true; the &= below only narrows it.
        boolean isAdded = true;
        // Stays true when notify is set or there are no recipients to insert, so in those cases
        // only the message write decides whether the transaction commits.
        boolean isRecipientInserted = true;

        // The shared handle from DatabaseManager is opened on first use and stays open across
        // calls.
        final SQLiteDatabase db = dbManager.getDatabase();

        if (null == db) {
            return false;
        }

        try {
            db.beginTransaction();

            // Matching on sender as well as id means another sender's message with the same id is
            // never overwritten.
            String whereClause = ScheduledMessages.SCHEDULED_MESSAGE_ID.name() + "=? AND " +
                    ScheduledMessages.SENDER_MEMBER_ID.name() + "=?";

            // try to update message
            ContentValues values = messageValues(scheduledMessage);
            int affectedRowsCount = db.update(DatabaseSchema.TABLE_SCHEDULED_MSG.name(),
                    values,
                    whereClause,
                    new String[]{String.valueOf(scheduledMessage.getId()),
                            String.valueOf(scheduledMessage.getSenderMemberId())});

            // Example: no stored row for id 7 and sender 3 gives 0 affected rows, so isAdded
            // becomes false and the insert below runs.
            isAdded &= affectedRowsCount > 0;

            if (!isAdded) {
                // insert message
                long rowId = db.insert(DatabaseSchema.TABLE_SCHEDULED_MSG.name(), null,
                        values);

                // An insert that returns -1 counts as failed and keeps the transaction from being
                // marked successful.
                isAdded = rowId != -1;
            }

            if (!notify) {

                // An updated message gets its participants synced by taking the differences
                // of the two sets; a newly added message gets all of them inserted.
                if (affectedRowsCount > 0) {

                    // If this read fails it returns null and the recipient sync is skipped
                    // entirely, while the message update can still commit.
                    List<ContentValues> recipientList = queryRecipients(db,
                            scheduledMessage.getId());
                    List<ScheduledMessageRecipient> dbRecipientList = null;
                    if (null != recipientList) {
                        dbRecipientList = new ArrayList<ScheduledMessageRecipient>();
                        for (ContentValues cv : recipientList) {
                            ScheduledMessageRecipient recipient = new ScheduledMessageRecipient(cv);
                            dbRecipientList.add(recipient);
                        }

                        // Get participant to be inserted.
                        List<ScheduledMessageRecipient> toBeInserted = new ListDifference<ScheduledMessageRecipient>()
                                .secondMinusFirst(dbRecipientList, scheduledMessage.getRecipients());

                        // Get participant to be deleted
                        List<ScheduledMessageRecipient> toBeDeleted = new ListDifference<ScheduledMessageRecipient>()
                                .firstMinusSecond(dbRecipientList, scheduledMessage.getRecipients());

                        // Example: stored {A, B} and new {B, C} give C to insert and A to delete.
                        // Which recipients count as equal is decided by ListDifference and the
                        // recipient type.
                        for (ScheduledMessageRecipient participant : toBeInserted) {
                            // insert participant
                            ContentValues participantValues = recipientValues(participant);
                            long rowId = db
                                    .insert(DatabaseSchema.TABLE_SCHEDULED_MSG_RECIPIENT
                                            .name(), null, participantValues);

                            // A single failed insert turns the flag false for good, so the whole
                            // transaction, message write included, is rolled back.
                            isRecipientInserted &= rowId != -1;
                        }

                        for (ScheduledMessageRecipient participant : toBeDeleted) {
                            // delete participant
                            whereClause = ScheduledMessageRecipients.SCHEDULED_MESSAGE_ID.name() + "=? AND " +
                                    ScheduledMessageRecipients.PARTICIPANT_ID.name() + "=? ";

                            // Rows are matched on the stored participant's message id and
                            // participant id; the number of rows deleted is not checked and does
                            // not affect the result.
                            db.delete(DatabaseSchema.TABLE_SCHEDULED_MSG_RECIPIENT.name(),
                                    whereClause,
                                    new String[]{String.valueOf(participant.getScheduledMessageId()),
                                            String.valueOf(participant.getParticipantId())});
                        }

                    }
                } else {
                    // insert data
                    for (ScheduledMessageRecipient participant : scheduledMessage.getRecipients()) {
                        // Reached when no row was updated, that is, the message was just inserted
                        // or its insert failed. In the second case isAdded is false, so these
                        // inserts are rolled back along with it.
                        ContentValues pv = recipientValues(participant);
                        long rowId = db
                                .insert(DatabaseSchema.TABLE_SCHEDULED_MSG_RECIPIENT
                                        .name(), null, pv);
                        isRecipientInserted &= rowId != -1;
                    }
                }
            }

            // Without setTransactionSuccessful, the endTransaction in finally rolls back every
            // write made above.
            if (isAdded && isRecipientInserted) {
                db.setTransactionSuccessful();
            }

        } catch (Exception ex) {
            Logger.errorWithException(TAG, "addOrUpdateScheduledMessage", ex);
            // Any exception leaves the transaction unmarked, so nothing written during this call
            // is kept.
            isAdded = false;
        } finally {
            db.endTransaction();
            // close on the manager leaves the shared handle open for the next caller.
            dbManager.close();
        }

        return isAdded;
    }

    /**
     * Delete scheduled message by id
     *
     * @param scheduledMsgId - scheduled message id
     * @param senderMemberId - sender's member id; only a message of this sender is deleted
     * @return - true if deleted from database
     */
    public boolean deleteScheduledMessageById(long scheduledMsgId, long senderMemberId) {
        boolean isDeleted;

        final SQLiteDatabase db = dbManager.getDatabase();

        if (null == db) {
            return false;
        }

        try {
            db.beginTransaction();

            // delete message
            String whereClause = ScheduledMessages.SCHEDULED_MESSAGE_ID.name() + "=? AND " +
                    ScheduledMessages.SENDER_MEMBER_ID.name() + "=?";
            // The message row is deleted only for the given sender, so a wrong sender id deletes
            // nothing and the method returns false.
            int affectedRowCount = db.delete(DatabaseSchema.TABLE_SCHEDULED_MSG.name(),
                    whereClause,
                    new String[]{String.valueOf(scheduledMsgId),
                            String.valueOf(senderMemberId)});

            isDeleted = affectedRowCount > 0;

            // Recipients are removed only after their message row was actually deleted, and in the
            // same transaction, so both go or neither does.
            if (isDeleted) {
                // delete message recipient
                whereClause = ScheduledMessageRecipients.SCHEDULED_MESSAGE_ID.name() + "=?";

                db.delete(DatabaseSchema.TABLE_SCHEDULED_MSG_RECIPIENT.name(),
                        whereClause,
                        new String[]{String.valueOf(scheduledMsgId)});
            }

            // Commits only when a message row was removed; otherwise endTransaction rolls
            // everything back.
            if (isDeleted) {
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger.errorWithException(TAG, "deleteScheduledMessageById", ex);
            isDeleted = false;
        } finally {
            db.endTransaction();
            dbManager.close();
        }
        return isDeleted;
    }

    /**
     * Get list of scheduled messages of given sender according to other provided condition
     *
     * @param senderMemberId     - sender's member id
     * @param scheduledMessageId - scheduled message identifier in database
     * @param status             - scheduled message status
     * @return rows of the matching messages joined with their recipients, or null if none could be read
     */
    @Nullable
    public List<ContentValues> getScheduledMessages(long senderMemberId,
                                                    @Nullable Long scheduledMessageId,
                                                    @Nullable ScheduledMessage.ScheduledMessageStatus
                                                            status) {

        List<ContentValues> contentValues = null;
        final SQLiteDatabase db = dbManager.getDatabase();

        if (null == db) {
            return null;
        }

        // Filters are joined as literal SQL. A null id or status drops that filter, so with both
        // null every message of the sender is returned.
        String condition = " WHERE " + "sm" + "." + ScheduledMessages.SENDER_MEMBER_ID.name() + "=" + senderMemberId;

        if (null != scheduledMessageId) {
            condition += " AND " + "sm" + "." + ScheduledMessages.SCHEDULED_MESSAGE_ID.name() + "=" + scheduledMessageId;
        }

        if (null != status) {
            // Status is matched by enum ordinal, so reordering the ScheduledMessageStatus
            // constants changes which stored rows match.
            condition += " AND " + "sm" + "." + ScheduledMessages.STATUS.name() + "=" + status.ordinal();
        }

        String sql;
        try {
            // The left join yields one row per message and recipient, plus one row with null
            // recipient columns for a message that has no recipients; a message with three
            // recipients appears three times. The recipient's message id is renamed
            // RECIPIENT_SM_ID so it does not share a name with the message id in the same row.
            // Rows come newest scheduled time first.
            sql = " SELECT " +
                    "sm." + ScheduledMessages.SCHEDULED_MESSAGE_ID.name() + ", " +
                    "sm." + ScheduledMessages.ORGANIZATION_ID.name() + ", " +
                    "sm." + ScheduledMessages.DOMAIN_ID.name() + ", " +
                    "sm." + ScheduledMessages.SENDER_MEMBER_ID.name() + ", " +
                    "sm." + ScheduledMessages.BODY.name() + ", " +
                    "sm." + ScheduledMessages.TYPE.name() + ", " +
                    "sm." + ScheduledMessages.CREATED_TIME.name() + ", " +
                    "sm." + ScheduledMessages.UPDATED_TIME.name() + ", " +
                    "sm." + ScheduledMessages.SCHEDULED_TIME.name() + ", " +
                    "sm." + ScheduledMessages.STATUS.name() + ", " +
                    "sm." + ScheduledMessages.IS_URGENT.name() + ", " +
                    "sm." + ScheduledMessages.IS_DELETED.name() + ", " +
                    "sm." + ScheduledMessages.IS_FAILED.name() + ", " +
                    "sm." + ScheduledMessages.FAILURE_REASON.name() + ", " +
                    "sm." + ScheduledMessages.SUBJECT.name() + ", " +
                    "rc." + ScheduledMessageRecipients.SCHEDULED_MESSAGE_ID.name() + " AS RECIPIENT_SM_ID" + ", " +
                    "rc." + ScheduledMessageRecipients.PARTICIPANT_TYPE.name() + ", " +
                    "rc." + ScheduledMessageRecipients.PARTICIPANT_ID.name() + ", " +
                    "rc." + ScheduledMessageRecipients.CONVERSATION_ID.name() + ", " +
                    "rc." + ScheduledMessageRecipients.MEMBER_ID.name() + ", " +
                    "rc." + ScheduledMessageRecipients.STANDARD_CONTACT_ID.name() + ", " +
                    "rc." + ScheduledMessageRecipients.CONTACT_GROUP_ID.name() +
                    " FROM " +
                    DatabaseSchema.TABLE_SCHEDULED_MSG.name() + " AS " + " sm " +
                    " LEFT JOIN " + DatabaseSchema.TABLE_SCHEDULED_MSG_RECIPIENT
                    .name() + " AS rc " + " ON sm.SCHEDULED_MESSAGE_ID=rc.SCHEDULED_MESSAGE_ID"
                    + " "
                    + condition +
                    " ORDER BY "
                    + "sm.SCHEDULED_TIME" + " DESC ";

            // A failed query is logged and null is returned. Reads run without a transaction.
            contentValues = cursorToContentValuesList(db.rawQuery(sql, null));

        } catch (Exception ex) {
            Logger.errorWithException(TAG, "getScheduledMessages", ex);
        } finally {
            dbManager.close();
        }
        return contentValues;
    }

    /**
     * Applies the column values carried by the receipt to the message it names, limited to the
     * member id held inside the receipt's update.
     */
    public boolean updateScheduledMessage(final ScheduledMessageReceipt scheduledMessageReceipt) {
        boolean isUpdated = true;

        final SQLiteDatabase db = dbManager.getDatabase();

        if (null == db) {
            return isUpdated;
        }

        try {
            db.beginTransaction();
            String id = String.valueOf(scheduledMessageReceipt.getMessageId());

            UpdateScheduledMessage messageUpdates = scheduledMessageReceipt.getReceipt();

            // Which columns change is decided entirely by UpdateScheduledMessage.toContentValues.
            ContentValues values = messageUpdates.toContentValues();

            String whereClause = ScheduledMessages.SCHEDULED_MESSAGE_ID.name() + "=? AND " +
                    ScheduledMessages.SENDER_MEMBER_ID.name() + "=?";

            int rowCount = db.update(DatabaseSchema.TABLE_SCHEDULED_MSG.name(), values,
                    whereClause,
                    new String[]{id, String.valueOf(messageUpdates.getMemberId())});

            // No matching row gives false, and the transaction is left unmarked and rolled back.
            isUpdated &= rowCount > 0;

            if (isUpdated) {
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger.errorWithException(TAG, "updateScheduledMessage", ex);
            isUpdated = false;
        } finally {
            db.endTransaction();
            dbManager.close();
        }

        return isUpdated;
    }

    /**
     * Writes only the status column of one sender's message. The status filter in
     * getScheduledMessages compares against an enum ordinal, so a value stored here is found by
     * that filter only when it equals the ordinal.
     */
    public boolean updateScheduledMessageStatus(long scheduledId, long memberId,
                                                int status) {
        boolean isUpdated = true;

        final SQLiteDatabase db = dbManager.getDatabase();

        if (null == db) {
            return isUpdated;
        }

        try {
            db.beginTransaction();

            String whereClause = ScheduledMessages.SCHEDULED_MESSAGE_ID.name() + "=? AND " +
                    ScheduledMessages.SENDER_MEMBER_ID.name() + "=?";

            ContentValues values = new ContentValues();
            values.put(ScheduledMessages.STATUS.name(), status);

            int rowCount = db.update(DatabaseSchema.TABLE_SCHEDULED_MSG.name(), values,
                    whereClause,
                    new String[]{String.valueOf(scheduledId), String.valueOf(memberId)});

            isUpdated &= rowCount > 0;

            if (isUpdated) {
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger.errorWithException(TAG, "updateScheduledMessageStatus", ex);
            isUpdated = false;
        } finally {
            db.endTransaction();
            dbManager.close();
        }

        return isUpdated;
    }
}
