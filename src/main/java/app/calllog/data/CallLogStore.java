/*
 * Stores the call history and per-member voicemail counts in SQLite. Each call is a row in the
 * call table, and its participant is a row in the call-contact table linked by CALL_ID. Live calls
 * are written by the insert methods as a CALLING row with zero duration and later closed by
 * updateCallTime. Server call records are merged by addOrUpdateCallLog and addOrUpdateCallLogs
 * through upsertCallRecord, keyed on UNIQUE_ID, which also yields the new-missed-call and
 * new-voicemail tallies. The readers join the call, conversation, call-contact and contact tables
 * into ContentValues keyed by schema column names, and the maintenance methods relink
 * participants, mark calls viewed and prune old rows. Methods that work on the database directly
 * open it through dbManager and call closeDatabase in a finally block, while the private helpers
 * use a database the caller has already opened inside its transaction.
 */
package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.vcard.Pair2;
import app.log.Logger;
import app.contacts.model2.CallRecord;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.data.DateUtils2;
import app.data.schema.DatabaseSchema;

import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A singleton store built on its superclass, whose dbManager and row helpers (insertRow,
 * insertRowWithoutClose, updateRows, cursorToContentValues, cursorToContentValuesList,
 * booleanToInt) the methods here rely on for their database access and row conversion.
 */
public class CallLogStore extends SecureLineDatabase {
    /**
     * Log tag passed to the Logger calls in this class; the second argument of those calls names
     * the operation that logged.
     */
    private final static String TAG = "o";

    /**
     * Created lazily by getInstance and held in a static field for the life of the process;
     * nothing in this class resets it.
     */
    private static CallLogStore instance = null;

    /**
     * Synchronized on the class, so that two threads making the first call at the same time cannot
     * both see null and build two stores; later calls just return the cached instance.
     */
    public synchronized static CallLogStore getInstance() {
        if (instance == null)
        {
            instance = new CallLogStore();
        }
        return instance;
    }
    /**
     * Private, so that getInstance is the only way to obtain a store; it only runs the superclass
     * constructor.
     */
    private CallLogStore() throws NullPointerException {
        super();
    }

    /**
     * Creates a placeholder conference call row through insertRow, outside any explicit
     * transaction. The start, end and call dates are all callDate, the duration is zero, the
     * status is CALLING and the call is not viewed. Unlike the long-typed overload below, it
     * writes no SECURE, TARGET_MBN, CURRENT_MEMBER_ID or subject, and it adds no call-contact row.
     * A null conversationId is stored as a NULL GROUP_ID, and the result is whatever insertRow
     * returns for the new row.
     */
    public long insertNewConferenceCall(Long conversationId, long callDate) {
        ContentValues tCallValues = new ContentValues();
        tCallValues.put(DatabaseSchema.Calls.GROUP_ID.name(),conversationId);
        tCallValues.put(DatabaseSchema.Calls.CALL_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.START_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.END_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.DURATION.name(), 0);
        // TYPE and STATUS are stored as enum ordinals here and throughout the class, and the
        // readers filter against ordinals too. Reordering or inserting constants in CallType or
        // CallState would therefore change the meaning of rows already saved.
        tCallValues.put(DatabaseSchema.Calls.TYPE.name(), CallType.CONFERENCE_CALL.ordinal());
        tCallValues.put(DatabaseSchema.Calls.STATUS.name(), CallState.CALLING.ordinal());
        tCallValues.put(DatabaseSchema.Calls.IS_VIEWED.name(), booleanToInt(false));
        return insertRow(DatabaseSchema.TABLE_CALL.name(), tCallValues);
    }

    /**
     * Reports whether any call row carries the given UNIQUE_ID. A null database gives false, and a
     * query error is logged and also gives false, so a caller cannot tell a missing row from a
     * failed lookup. The database belongs to the caller and stays open; only the cursor is closed,
     * in finally.
     */
    private boolean existsByUniqueId(SQLiteDatabase db, String uniqueId) {
        Cursor cursor = null;
        boolean exists = false;
        if (db == null) {
            return exists;
        }

        try {
            // The id is bound as a selection argument rather than concatenated into the SQL, so
            // any characters in it are matched literally.
            cursor = db.rawQuery("SELECT " + DatabaseSchema.Calls.UNIQUE_ID.name() + " FROM " +
                            DatabaseSchema.TABLE_CALL.name() + " WHERE " +
                            DatabaseSchema.Calls.UNIQUE_ID.name() + "=?",
                    new String[]{uniqueId});
            if (cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            Logger.errorWithException(TAG, "callItemExistsByUniqueId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Looks up the primary key of the call row with the given UNIQUE_ID, returning null when the
     * database is null or no row is found. Unlike existsByUniqueId, it lets exceptions escape, so
     * a failing query aborts upsertCallRecord and reaches the transaction-level catch of its
     * callers. Swallowing the error would instead read as "not found" and lead to a second insert
     * of the same call.
     */
    private Long findIdByUniqueId(SQLiteDatabase db, String uniqueId) throws Exception {
        Cursor cursor = null;
        if (db != null) {
            try {
                cursor = db.rawQuery(
                        "SELECT "
                        + DatabaseSchema.Calls._id.name()
                        + " FROM "
                        + DatabaseSchema.TABLE_CALL.name()
                        + " WHERE "
                        + DatabaseSchema.Calls.UNIQUE_ID.name()
                        + "=?",
                        new String[]{uniqueId});
                // The id comes from the ContentValues that cursorToContentValues builds from this
                // cursor; a null result is treated as no matching row.
                ContentValues item = cursorToContentValues(cursor);
                if (item != null) {
                    return item.getAsLong(DatabaseSchema.Calls._id.name());
                } else {
                    return null;
                }
            } catch(Exception e){
                throw e;
            } finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Writes one server call record inside the caller's open transaction and tells the caller how
     * to count it. The call row is found by the record's line id used as UNIQUE_ID, then updated
     * or inserted; for a one-to-one call, the first participant is then written to the
     * call-contact table. The result is false for a failed insert, for a one-to-one record without
     * participants and for a newly inserted one-to-one call. It is true for an updated one-to-one
     * call and for any conference record that got an id, so the callers never count conference
     * records as new.
     */
    private boolean upsertCallRecord(SQLiteDatabase db, long userId, CallRecord callRecord) throws Exception {
        boolean callExists;
        // A lookup error propagates from here before anything is written, so the caller's
        // transaction is left unmarked.
        Long id = findIdByUniqueId(db, callRecord.getLineId());
        callExists = id != null;
        ContentValues tCallValues = new ContentValues();
        tCallValues.put(DatabaseSchema.Calls.GROUP_ID.name(), callRecord.getConferenceId());
        tCallValues.put(DatabaseSchema.Calls.UNIQUE_ID.name(), callRecord.getLineId());
        tCallValues.put(DatabaseSchema.Calls.CALL_DATE.name(), callRecord.getStartDate());
        tCallValues.put(DatabaseSchema.Calls.START_DATE.name(), callRecord.getStartDate());
        tCallValues.put(DatabaseSchema.Calls.END_DATE.name(), callRecord.getEndDate());
        tCallValues.put(DatabaseSchema.Calls.SECURE.name(), booleanToInt(callRecord.isSecure()));
        tCallValues.put(DatabaseSchema.Calls.TARGET_MBN.name(), callRecord.getTargetMbn());
        tCallValues.put(DatabaseSchema.Calls.DURATION.name(), callRecord.getDuration());
        tCallValues.put(DatabaseSchema.Calls.TYPE.name(), callRecord.getCallType().ordinal());
        tCallValues.put(DatabaseSchema.Calls.STATUS.name(), callRecord.getCallStatus().ordinal());

        // IS_VIEWED is written only for a new row, so syncing a record again does not clear a
        // viewed flag already set by markCallsViewed.
        if (!callExists) {
            tCallValues.put(DatabaseSchema.Calls.IS_VIEWED.name(), booleanToInt(callRecord.isViewed()));
        }

        // userId goes into CURRENT_MEMBER_ID, the column the member-filtered readers below select
        // on.
        tCallValues.put(DatabaseSchema.Calls.CURRENT_MEMBER_ID.name(), userId);

        // A new row takes its id from insertRowWithoutClose, which keeps the caller's database
        // open for the rest of the batch. An existing row is updated by UNIQUE_ID and keeps the id
        // found above. For example, a record whose line id already maps to row 42 is rewritten in
        // place, and 42 is then used for the participant row below.
        if (!callExists) {
            id = insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL.name(), tCallValues);
        } else {
            updateRows(DatabaseSchema.TABLE_CALL.name(),
                    DatabaseSchema.Calls.UNIQUE_ID +  "=?",
                    tCallValues,
                    new String[]{callRecord.getLineId()});
        }

        // Only the insert branch can produce -1 here, since an update keeps the id found by the
        // lookup. The record is then skipped and reported as false, and the loop in
        // addOrUpdateCallLogs carries on with the next record.
        if (id == -1) {
            Logger.warn(TAG, "Error while creating Call record. Returned -1.");
            return false;
        }

//        for conference call
        if (callRecord.getConferenceId() != null) {
            // Conference records stop after the call row: no call-contact row is written, and true
            // is returned whether the row was inserted or updated.
            return true;
        }

        // A one-to-one record without participants keeps the call row just written but gets no
        // participant row. The false result makes the callers count it as new even when it was an
        // update.
        if (callRecord.getParticipants() == null || callRecord.getParticipants().isEmpty()) {
            Logger.warn(TAG, "Contacts list is empty for Call_contact table.");
            return false;
        }

        //        for 1 to 1 call
        ContactBean callParticipant = callRecord.getParticipants().get(0);
        // Only the first participant is stored; any further entries in the list are not written
        // for a one-to-one call.
        ContentValues item = new ContentValues();
        item.put(DatabaseSchema.CallContacts.CALL_ID.name(), id);
        item.put(DatabaseSchema.CallContacts.MEMBER_ID.name(), callParticipant.getMemberId());
        item.put(DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name(), callParticipant.getStandardId());
        item.put(DatabaseSchema.CallContacts.PHONE_NUMBER.name(), callParticipant.getPhoneNumber());
        // A participant built from a call entry carries the number's location as its first name.
        item.put(DatabaseSchema.CallContacts.LOCATION.name(), callParticipant.getFirstName());
        item.put(DatabaseSchema.CallContacts.CURRENT_MEMBER_ID.name(), userId);

        // The update matches the existing participant row on call id, member id and standard
        // contact id. A participant whose ids differ from those stored at the first sync therefore
        // matches no row, and nothing is inserted in its place.
        if (!callExists) {
            insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL_CONTACT.name(), item);
        }
        else {
            updateRows(DatabaseSchema.TABLE_CALL_CONTACT.name(),
                    DatabaseSchema.CallContacts.CALL_ID +  "=? AND "
                            + DatabaseSchema.CallContacts.MEMBER_ID + "=? AND "
                            + DatabaseSchema.CallContacts.STANDARD_CONTACT_ID +  "=?",
                    item,
                    new String[] {
                            String.valueOf(id), String.valueOf(callParticipant.getMemberId()), String.valueOf(callParticipant.getStandardId()) });
        }
        // callExists is the lookup result from the start of the method, so the callers count a
        // newly inserted one-to-one call as new and an updated one as old.
        return callExists;
    }

    /**
     * Starts a conference call log entry. In one transaction, it inserts a CALLING call row with
     * zero duration, tied to conversationId through GROUP_ID, and a single call-contact row that
     * holds senderPhone. It returns the new call id, or 0 when the database could not be opened or
     * either insert threw. In the failure case setTransactionSuccessful is skipped, so the
     * transaction ends unmarked.
     */
    public long insertNewConferenceCall(long userId,
                                        long conversationId,
                                        String senderDisplayName,
                                        String senderPhone,
                                        CallType callType,
                                        boolean isSecure,
                                        long callDate,
                                        @Nullable String targetMbn
                                        ) {
        ContentValues tCallValues = new ContentValues();
        tCallValues.put(DatabaseSchema.Calls.GROUP_ID.name(),conversationId);
        tCallValues.put(DatabaseSchema.Calls.CALL_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.START_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.END_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.SECURE.name(), booleanToInt(isSecure));
        tCallValues.put(DatabaseSchema.Calls.TARGET_MBN.name(), targetMbn);
        tCallValues.put(DatabaseSchema.Calls.DURATION.name(), 0);
        tCallValues.put(DatabaseSchema.Calls.TYPE.name(), callType.ordinal());
        tCallValues.put(DatabaseSchema.Calls.STATUS.name(), CallState.CALLING.ordinal());
        tCallValues.put(DatabaseSchema.Calls.IS_VIEWED.name(), booleanToInt(false));
        tCallValues.put(DatabaseSchema.Calls.CURRENT_MEMBER_ID.name(), userId);
        // CONFERENCE_SUBJECT takes senderDisplayName, while the readers in this class take the
        // subject shown with a call from the conversation table's SUBJECT column, joined through
        // GROUP_ID.
        tCallValues.put(DatabaseSchema.Calls.CONFERENCE_SUBJECT.name(), senderDisplayName);
        long callId = 0L;

        // openDatabase may return null, in which case the method skips all work and returns 0
        // without starting a transaction.
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                callId = insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL.name(), tCallValues);

                ContentValues tCall_contactValues = new ContentValues();
                // The participant row holds -1 for both the member id and the standard contact id
                // and keeps only senderPhone. The readers' contact join compares both ids for
                // equality, so it finds a contact only if one holds -1 in both.
                tCall_contactValues.put(DatabaseSchema.CallContacts.MEMBER_ID.name(), -1);
                tCall_contactValues.put(DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name(), -1);
                tCall_contactValues.put(DatabaseSchema.CallContacts.CALL_ID.name(), callId);
                tCall_contactValues.put(DatabaseSchema.CallContacts.PHONE_NUMBER.name(), senderPhone);
                tCall_contactValues.put(DatabaseSchema.CallContacts.CURRENT_MEMBER_ID.name(), userId);
                insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL_CONTACT.name(), tCall_contactValues);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithException(TAG, "insertNewCallConference", e);
                // Reset to 0 so that a call id obtained before a later failure is not returned for
                // a transaction that was never marked successful.
                callId = 0L;
            } finally {
                // endTransaction and closeDatabase run in finally so that the database is released
                // after success and failure alike; the other transactional methods follow the same
                // pairing.
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }

        return callId;
    }

    /**
     * Records a call with a known member contact in one transaction. The call row has a NULL
     * GROUP_ID, as upsertCallRecord stores for records without a conference id, and the
     * participant row carries the contact's member and standard ids. Returns the call id, or 0
     * when the database is unavailable or an insert throws.
     */
    public long insertNewCallContact(long userId,
                                     ContactBean senderContact,
                                     boolean isSecure,
                                     long callDate,
                                     CallType type,
                                     @Nullable String targetMbn
                                     ) {
        ContentValues tCallValues = new ContentValues();
        // A NULL GROUP_ID keeps the conversation join in the readers from attaching a subject to
        // this call.
        tCallValues.putNull(DatabaseSchema.Calls.GROUP_ID.name());
        tCallValues.put(DatabaseSchema.Calls.CALL_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.START_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.END_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.SECURE.name(), booleanToInt(isSecure));
        tCallValues.put(DatabaseSchema.Calls.TARGET_MBN.name(), targetMbn);
        tCallValues.put(DatabaseSchema.Calls.DURATION.name(), 0);
        tCallValues.put(DatabaseSchema.Calls.TYPE.name(), type.ordinal());
        tCallValues.put(DatabaseSchema.Calls.STATUS.name(), CallState.CALLING.ordinal());
        tCallValues.put(DatabaseSchema.Calls.IS_VIEWED.name(), booleanToInt(false));
        tCallValues.put(DatabaseSchema.Calls.CURRENT_MEMBER_ID.name(), userId);

        long callId = 0;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                callId = insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL.name(), tCallValues);

                ContentValues item = new ContentValues();
                item.put(DatabaseSchema.CallContacts.CALL_ID.name(), callId);
                item.put(DatabaseSchema.CallContacts.MEMBER_ID.name(), senderContact.getMemberId());
                item.put(DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name(), senderContact.getStandardId());
                item.put(DatabaseSchema.CallContacts.CURRENT_MEMBER_ID.name(), userId);

                if (senderContact.getPhoneNumber() != null) {
                    item.put(DatabaseSchema.CallContacts.PHONE_NUMBER.name(), senderContact.getPhoneNumber());
                } else {
                    item.putNull(DatabaseSchema.CallContacts.PHONE_NUMBER.name());
                }
                // The member's name, kept where a standard participant keeps its location, names a call with no number.
                item.put(DatabaseSchema.CallContacts.LOCATION.name(), senderContact.getDisplayName());
                insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL_CONTACT.name(), item);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Logger.errorWithException(TAG, "insertNewCallContact", e);
                callId = 0;
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }

        return callId;
    }

    /**
     * Records a call with a device contact in one transaction. SECURE is forced to false,
     * MEMBER_ID is NULL, and the participant keeps phoneNumber, location and standardId. Unlike
     * the other transactional insert methods, it gives neither row a CURRENT_MEMBER_ID value.
     * Returns the call id, or 0 when the database is unavailable or an insert throws.
     */
    public long insertNewCallDeviceContact(String phoneNumber,
                                           long standardId,
                                           @Nullable String location,
                                           long callDate,
                                           CallType type,
                                           @Nullable String targetMbn
                                           ) {
        ContentValues tCallValues = new ContentValues();
        tCallValues.putNull(DatabaseSchema.Calls.GROUP_ID.name());
        tCallValues.put(DatabaseSchema.Calls.CALL_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.START_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.END_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.SECURE.name(), booleanToInt(false));
        tCallValues.put(DatabaseSchema.Calls.TARGET_MBN.name(), targetMbn);
        tCallValues.put(DatabaseSchema.Calls.DURATION.name(), 0);
        tCallValues.put(DatabaseSchema.Calls.TYPE.name(), type.ordinal());
        tCallValues.put(DatabaseSchema.Calls.STATUS.name(), CallState.CALLING.ordinal());
        tCallValues.put(DatabaseSchema.Calls.IS_VIEWED.name(), booleanToInt(false));

        long callId = 0;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                callId = insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL.name(), tCallValues);

                ContentValues tCall_contactValues = new ContentValues();
                tCall_contactValues.putNull(DatabaseSchema.CallContacts.MEMBER_ID.name());
                tCall_contactValues.put(DatabaseSchema.CallContacts.CALL_ID.name(), callId);
                tCall_contactValues.put(DatabaseSchema.CallContacts.PHONE_NUMBER.name(), phoneNumber);
                tCall_contactValues.put(DatabaseSchema.CallContacts.LOCATION.name(), location);
                tCall_contactValues.put(DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name(), standardId);
                insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL_CONTACT.name(), tCall_contactValues);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Logger.errorWithException(TAG, "insertNewCallDeviceContact", e);
                callId = 0;
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }

        return callId;
    }

    /**
     * Records a call with a standard contact for userId: a non-secure CALLING call row, plus a
     * participant row with MEMBER_ID -1 and the given standardId, phoneNumber and location. It
     * differs from insertNewCallDeviceContact in two ways: it sets CURRENT_MEMBER_ID on both rows,
     * and it stores -1 rather than NULL for the member id. Returns the call id, or 0 on a null
     * database or an exception.
     */
    public long insertNewCallStandardContact(long userId,
                                             String phoneNumber,
                                             long standardId,
                                             String location,
                                             long callDate,
                                             CallType type,
                                             @Nullable String targetMbn
                                             ) {

        ContentValues tCallValues = new ContentValues();
        tCallValues.putNull(DatabaseSchema.Calls.GROUP_ID.name());
        tCallValues.put(DatabaseSchema.Calls.CALL_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.START_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.END_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.SECURE.name(), booleanToInt(false));
        tCallValues.put(DatabaseSchema.Calls.TARGET_MBN.name(), targetMbn);
        tCallValues.put(DatabaseSchema.Calls.DURATION.name(), 0);
        tCallValues.put(DatabaseSchema.Calls.TYPE.name(), type.ordinal());
        tCallValues.put(DatabaseSchema.Calls.STATUS.name(), CallState.CALLING.ordinal());
        tCallValues.put(DatabaseSchema.Calls.IS_VIEWED.name(), booleanToInt(false));
        tCallValues.put(DatabaseSchema.Calls.CURRENT_MEMBER_ID.name(), userId);
        long callId = 0L;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                callId = insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL.name(), tCallValues);

                ContentValues item = new ContentValues();
                item.put(DatabaseSchema.CallContacts.MEMBER_ID.name(), -1);
                item.put(DatabaseSchema.CallContacts.CALL_ID.name(), callId);
                item.put(DatabaseSchema.CallContacts.PHONE_NUMBER.name(), phoneNumber);
                item.put(DatabaseSchema.CallContacts.LOCATION.name(), location);
                item.put(DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name(), standardId);
                item.put(DatabaseSchema.CallContacts.CURRENT_MEMBER_ID.name(), userId);

                insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL_CONTACT.name(), item);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Logger.errorWithException(TAG, "insertNewCallStandardContact", e);
                callId = 0L;
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }

        return callId;
    }

    /**
     * Records a call from a number with no matching contact. Both participant ids are -1, so only
     * phoneNumber and location identify the other side. The row defaults, the single transaction
     * and the 0-on-failure result are the same as in the other insert methods.
     */
    public long insertNewUnknownCall(long userId,
                                     String phoneNumber,
                                     String location,
                                     long callDate,
                                     CallType type,
                                     @Nullable String targetMbn
                                     ) {
        ContentValues tCallValues = new ContentValues();
        tCallValues.putNull(DatabaseSchema.Calls.GROUP_ID.name());
        tCallValues.put(DatabaseSchema.Calls.CALL_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.START_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.SECURE.name(), booleanToInt(false));
        tCallValues.put(DatabaseSchema.Calls.TARGET_MBN.name(), targetMbn);
        tCallValues.put(DatabaseSchema.Calls.END_DATE.name(), callDate);
        tCallValues.put(DatabaseSchema.Calls.DURATION.name(), 0);
        tCallValues.put(DatabaseSchema.Calls.TYPE.name(), type.ordinal());
        tCallValues.put(DatabaseSchema.Calls.STATUS.name(), CallState.CALLING.ordinal());
        tCallValues.put(DatabaseSchema.Calls.IS_VIEWED.name(), booleanToInt(false));
        tCallValues.put(DatabaseSchema.Calls.CURRENT_MEMBER_ID.name(), userId);

        long callId = 0;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                callId = insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL.name(), tCallValues);

                ContentValues item = new ContentValues();
                item.put(DatabaseSchema.CallContacts.MEMBER_ID.name(), -1);
                item.put(DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name(), -1);
                item.put(DatabaseSchema.CallContacts.CALL_ID.name(), callId);
                item.put(DatabaseSchema.CallContacts.PHONE_NUMBER.name(), phoneNumber);
                item.put(DatabaseSchema.CallContacts.LOCATION.name(), location);
                item.put(DatabaseSchema.CallContacts.CURRENT_MEMBER_ID.name(), userId);

                insertRowWithoutClose(db, DatabaseSchema.TABLE_CALL_CONTACT.name(), item);

                db.setTransactionSuccessful();

            } catch (Exception e) {
                Logger.errorWithException(TAG, "insertNewUnknownCall", e);
                callId = 0;
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }

        return callId;
    }

    /**
     * True when the voicemail count table already has a row for memberId. It queries through the
     * superclass's getInstance and checkIfExists rather than through this store's dbManager.
     */
    private boolean hasVoicemailMessages(long memberId) {
        return SecureLineDatabase.getInstance()
                .checkIfExists(
                        "SELECT * FROM " + DatabaseSchema.TABLE_VOICEMAIL_MESSAGES.name()
                        + " WHERE "
                        + DatabaseSchema.MemberUnlistenedCounts.MEMBER_ID.name()
                        + "=?",
                new String[]{String.valueOf(memberId)}
                );
    }

    /**
     * Overwrites the unlistened voicemail count for memberId. It only updates existing rows: if
     * addVoicemailMember has not created the member's row, no row matches and nothing is stored.
     * Errors are logged and swallowed.
     */
    public void setUnreadVoicemailCount(long memberId, int count) {
        SQLiteDatabase database = dbManager.openDatabase();
        if (database == null) {
            return;
        }

        try {
            final ContentValues values = new ContentValues();
            values.put(DatabaseSchema.MemberUnlistenedCounts.UNLISTENED_QTY.name(), count);
            final String where = DatabaseSchema.MemberUnlistenedCounts.MEMBER_ID.name() + "=?";
            final String[] whereArgs = {String.valueOf(memberId)};

            database.beginTransaction();

            database.update(DatabaseSchema.TABLE_VOICEMAIL_MESSAGES.name(), values, where, whereArgs);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithException(TAG, "setUnreadVoiceMailMessagesCount", e);
        } finally {
            database.endTransaction();
            dbManager.closeDatabase();
        }
    }

    /**
     * Creates the member's voicemail count row with a count of 0 unless one already exists, so
     * repeated calls add no duplicate rows. It has to run before setUnreadVoicemailCount or
     * incrementUnlistenedVoicemailCount can change anything for that member, because those two
     * only update existing rows.
     */
    public void addVoicemailMember(long memberId) {
        // The existence check runs before this method opens its database, and outside the
        // transaction that does the insert.
        if (hasVoicemailMessages(memberId)) {
            return;
        }

        SQLiteDatabase database = dbManager.openDatabase();
        if (database == null) {
            return;
        }

        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(DatabaseSchema.MemberUnlistenedCounts.MEMBER_ID.name(), memberId);
            values.put(DatabaseSchema.MemberUnlistenedCounts.UNLISTENED_QTY.name(), 0);

            insertRowWithoutClose(database, DatabaseSchema.TABLE_VOICEMAIL_MESSAGES.name(), values);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithException(TAG, "addMemberIdToVoiceMailMessagesIfNotExists", e);
        } finally {
            database.endTransaction();
            dbManager.closeDatabase();
        }
    }

    /**
     * Adds byCount to the member's stored unlistened count with a single UPDATE, letting SQLite do
     * the addition so that no separate read is needed. A member without a count row is left
     * unchanged, and errors are logged and swallowed.
     */
    public void incrementUnlistenedVoicemailCount(long memberId, int byCount) {
        SQLiteDatabase database = dbManager.openDatabase();
        if (database == null) {
            return;
        }

        try {
            // Both values are numeric primitives, so concatenation writes plain numbers into the
            // SQL. For example, memberId 7 and byCount 2 give "SET UNLISTENED_QTY=UNLISTENED_QTY+2
            // WHERE MEMBER_ID=7", and byCount -3 gives "+-3", which subtracts 3.
            final String rawQuery = "UPDATE " + DatabaseSchema.TABLE_VOICEMAIL_MESSAGES.name()
                    + " SET "
                    + DatabaseSchema.MemberUnlistenedCounts.UNLISTENED_QTY.name()
                    + "="
                    + DatabaseSchema.MemberUnlistenedCounts.UNLISTENED_QTY.name()
                    + "+"
                    + byCount
                    + " WHERE "
                    + DatabaseSchema.MemberUnlistenedCounts.MEMBER_ID.name()
                    + "="
                    + memberId;

            database.beginTransaction();

            // an UPDATE has to be executed, a query cursor would never run it
            database.execSQL(rawQuery);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithException(TAG, "incrementUnlistenedVoiceMailMessagesCount", e);
        } finally {
            database.endTransaction();
            dbManager.closeDatabase();
        }
    }

    /**
     * Reads the member's unlistened voicemail count, returning 0 when the database is unavailable,
     * when the query throws, or when cursorToContentValues returns null.
     */
    public int getUnreadVoicemailCount(long memberId) {
        int count = 0;

        SQLiteDatabase database = dbManager.openDatabase();
        if (database == null) {
            return count;
        }

        Cursor cursor = null;
        try {
            final String query = "SELECT "
                    + DatabaseSchema.MemberUnlistenedCounts.UNLISTENED_QTY.name()
                    + " FROM "
                    + DatabaseSchema.TABLE_VOICEMAIL_MESSAGES.name()
                    + " WHERE "
                    + DatabaseSchema.MemberUnlistenedCounts.MEMBER_ID.name()
                    + "="
                    + memberId;

            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                ContentValues item = cursorToContentValues(cursor);
                if (item != null) {
                    // If the stored value is NULL, getAsInteger returns null and unboxing it into
                    // count throws; the catch below logs the error and the method returns 0.
                    count = item.getAsInteger(DatabaseSchema.MemberUnlistenedCounts.UNLISTENED_QTY.name());
                }
            }
        } catch (Exception e) {
            Logger.errorWithException(TAG, "getUnreadVoiceMailMessagesCount", e);
        } finally {
            dbManager.closeDatabase();
        }

        return count;
    }

    /**
     * Merges a batch of server call records for memberId in one transaction. It returns a pair:
     * whether a new missed call arrived, and how many new records carry a received voicemail. A
     * null database gives (false, 0). If any record throws, the rest of the batch is skipped and
     * setTransactionSuccessful is not reached, but the returned pair still holds the tallies
     * gathered before the failure.
     */
    @NonNull
    public Pair2<Boolean, Integer> addOrUpdateCallLogs(long memberId, List<CallRecord> callRecordsList) {
        boolean hasMissedCall = false;
        int unlistenedVoiceMail = 0;

        SQLiteDatabase database = dbManager.openDatabase();
        if (database == null) {
            return new Pair2<>(hasMissedCall, unlistenedVoiceMail);
        }

        database.beginTransaction();
        try {
            for (CallRecord callRecord : callRecordsList) {
                boolean callItemExists = upsertCallRecord(database, memberId, callRecord);
                // A record counts as new when upsertCallRecord returns false, and only new missed
                // calls set the flag, so re-syncing a missed call does not raise it again. For
                // example, the records [new missed call, already stored missed call, new call with
                // voicemail] give (true, 1).
                hasMissedCall |= !callItemExists
                        && callRecord.getCallType() == CallType.MISSED_CALL;
                // && binds tighter than the conditional operator, so the whole condition chooses
                // whether 1 or 0 is added.
                unlistenedVoiceMail += !callItemExists
                        && callRecord.isVoicemailReceived() ? 1 : 0;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithException(TAG, "addOrUpdateCallLogsList", e);
        } finally {
            database.endTransaction();
            dbManager.closeDatabase();
        }

        return new Pair2<>(hasMissedCall, unlistenedVoiceMail);
    }

    /**
     * Single-record form of addOrUpdateCallLogs. It returns true only when the record was newly
     * stored and is a missed call; a null database or an exception from upsertCallRecord gives
     * false.
     */
    public boolean addOrUpdateCallLog(long memberId, CallRecord callRecord) {
        boolean hasMissedCall = false;

        SQLiteDatabase database = dbManager.openDatabase();
        if (database == null) {
            return hasMissedCall;
        }

        database.beginTransaction();
        try {
            boolean itemExists = upsertCallRecord(database, memberId, callRecord);
            hasMissedCall = !itemExists && callRecord.getCallType() == CallType.MISSED_CALL;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithException(TAG, "addOrUpdateCallLogs", e);
        } finally {
            database.endTransaction();
            dbManager.closeDatabase();
        }

        return hasMissedCall;
    }

    /**
     * Loads one call together with its conversation subject, its participant's number and
     * location, and the matched contact's names, ids, presence and flags. The result is a
     * ContentValues keyed by the schema column names, or null when the database is unavailable or
     * the query throws.
     */
    @Nullable
    public ContentValues getCallRecordById(long callId) {
        ContentValues result = null;
        // callId is a long, so the concatenated filter contains only a number.
        String filters = " WHERE tCall." + DatabaseSchema.Calls._id.name() + "=" + callId;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                // Each column is aliased to its bare schema name, so callers read the result with
                // the schema constants rather than table-prefixed names. All joins are LEFT JOINs,
                // so a call with no conversation, participant or contact still yields a row with
                // those columns NULL. The contact must match on both member id and standard
                // contact id.
                String query = "SELECT tCall." + DatabaseSchema.Calls._id.name() + " AS " + DatabaseSchema.Calls._id.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.GROUP_ID.name() + " AS " + DatabaseSchema.Calls.GROUP_ID.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name() + " AS " + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.TYPE.name() + " AS " + DatabaseSchema.Calls.TYPE.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.STATUS.name() + " AS " + DatabaseSchema.Calls.STATUS.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.SECURE.name() + " AS " + DatabaseSchema.Calls.SECURE.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.TARGET_MBN.name() + " AS " + DatabaseSchema.Calls.TARGET_MBN.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.CALL_DATE.name() + " AS " + DatabaseSchema.Calls.CALL_DATE.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.START_DATE.name() + " AS " + DatabaseSchema.Calls.START_DATE.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.END_DATE.name() + " AS " + DatabaseSchema.Calls.END_DATE.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.DURATION.name() + " AS " + DatabaseSchema.Calls.DURATION.name() + ", " +
                        "tCall." + DatabaseSchema.Calls.IS_VIEWED.name() + " AS " + DatabaseSchema.Calls.IS_VIEWED.name() + ", " +
                        "tConv." + DatabaseSchema.Conversations.SUBJECT.name() + " AS " + DatabaseSchema.Conversations.SUBJECT.name() + ", " +
                        "tCallContact." + DatabaseSchema.CallContacts.PHONE_NUMBER.name() + " AS " + DatabaseSchema.CallContacts.PHONE_NUMBER.name() + ", " +
                        "tCallContact." + DatabaseSchema.CallContacts.LOCATION.name() + " AS " + DatabaseSchema.CallContacts.LOCATION.name() + ", " +
                        "tContact." + DatabaseSchema.Contacts.DISPLAY_NAME.name() + " AS " + DatabaseSchema.Contacts.DISPLAY_NAME.name() + ", " +
                        "tContact." + DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name() + " AS " + DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name() + ", " +
                        "tContact." + DatabaseSchema.Contacts.STANDARD_ID.name() + " AS " + DatabaseSchema.Contacts.STANDARD_ID.name() + ", " +
                        "tContact." + DatabaseSchema.Contacts.MEMBER_ID.name() + " AS " + DatabaseSchema.Contacts.MEMBER_ID.name() + ", " +
                        "tContact." + DatabaseSchema.Contacts.FIRST_NAME.name() + " AS " + DatabaseSchema.Contacts.FIRST_NAME.name() + ", " +
                        "tContact." + DatabaseSchema.Contacts.LAST_NAME.name() + " AS " + DatabaseSchema.Contacts.LAST_NAME.name() + ", " +
                        "tContact." + DatabaseSchema.Contacts.PRESENCE_STATUS.name() + " AS " + DatabaseSchema.Contacts.PRESENCE_STATUS.name() + ", " +
                        "tContact." + DatabaseSchema.Contacts.IS_HIDDEN.name() + " AS " + DatabaseSchema.Contacts.IS_HIDDEN.name() + ", " +
                        "tContact." + DatabaseSchema.Contacts.IS_DELETED.name() + " AS " + DatabaseSchema.Contacts.IS_DELETED.name() + " " +
                        "FROM " + DatabaseSchema.TABLE_CALL.name() + " AS tCall " +
                        "LEFT JOIN " + DatabaseSchema.TABLE_CONVERSATION.name() + " AS tConv " +
                        "ON tCall." + DatabaseSchema.Calls.GROUP_ID.name() + "=tConv." + DatabaseSchema.Conversations.CONVERSATION_ID.name() + " " +
                        "LEFT JOIN " + DatabaseSchema.TABLE_CALL_CONTACT.name() + " AS tCallContact " +
                        "ON tCallContact." + DatabaseSchema.CallContacts.CALL_ID.name() + "=tCall." + DatabaseSchema.Calls._id.name() + " " +
                        "LEFT JOIN " + DatabaseSchema.TABLE_CONTACTS.name() + " AS tContact " +
                        "ON (tCallContact." + DatabaseSchema.CallContacts.MEMBER_ID.name() + "=tContact." + DatabaseSchema.Contacts.MEMBER_ID.name() + " " +
                        "AND tCallContact." + DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name() + "=tContact." + DatabaseSchema.Contacts.STANDARD_ID.name() + ") " +
                        filters;
                Cursor cursor = db.rawQuery(query, null);
                // A call with several participant rows yields several joined rows; the result is
                // what cursorToContentValues builds from this cursor.
                result = cursorToContentValues(cursor);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getCallRecordById2", e);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Returns a page of the member's call log, newest START_DATE first, with the same joined
     * columns as getCallRecordById plus the contact's GLOBAL_ID. callDate is the page boundary:
     * with isTopParam true it fetches calls that started after it, with false calls that started
     * before it, and null sets no date bound. isMissed keeps only missed calls. Returns null when
     * the database is unavailable or the query throws.
     */
    @Nullable
    public ArrayList<ContentValues> getPagedCallLogs(
            long memberId,
            @Nullable Long callDate,
            int limit,
            boolean isMissed,
            boolean isTopParam
    ) {
        String filters = "";
        // Both comparisons are strict, so a call whose START_DATE equals callDate is excluded in
        // either direction.
        if (callDate != null) {
            if(isTopParam) {
                filters = filters + " WHERE tCall." + DatabaseSchema.Calls.START_DATE.name() +
                        ">" + callDate;
            }
            else {
                filters = filters + " WHERE tCall." + DatabaseSchema.Calls.START_DATE.name() +
                        "<" + callDate;
            }
        }

        // Whichever filter comes first opens the clause with WHERE, and later filters are joined
        // with AND, so any mix of arguments produces valid SQL.
        if (isMissed) {
            if (filters.isEmpty()) {
                filters = filters + " WHERE tCall." + DatabaseSchema.Calls.TYPE.name()
                        + "=" + CallType.MISSED_CALL.ordinal();
            } else {
                filters = filters + " AND tCall." + DatabaseSchema.Calls.TYPE.name()
                        + "=" + CallType.MISSED_CALL.ordinal();
            }
        }

        // The member filter is always added last. For example, memberId 5, callDate 1000,
        // isTopParam false and isMissed true give " WHERE tCall.START_DATE<1000 AND
        // tCall.TYPE=<missed ordinal> AND tCall.CURRENT_MEMBER_ID=5". With callDate null and
        // isMissed false, the filter is just " WHERE tCall.CURRENT_MEMBER_ID=5".
        if (filters.isEmpty()) {
            filters = " WHERE tCall." + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name() + "=" + memberId;
        } else {
            filters = filters + " AND tCall." + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name() + "=" + memberId;
        }

        ArrayList<ContentValues> result = null;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                // ORDER BY START_DATE DESC puts the newest call first. LIMIT is appended only for
                // a non-zero limit: limit 20 adds " LIMIT 20", while 0 returns every matching row.
                String query = "SELECT tCall."
                        + DatabaseSchema.Calls._id.name()
                        + " AS "
                        + DatabaseSchema.Calls._id.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.GROUP_ID.name()
                        + " AS "
                        + DatabaseSchema.Calls.GROUP_ID.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name()
                        + " AS "
                        + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.TYPE.name()
                        + " AS "
                        + DatabaseSchema.Calls.TYPE.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.STATUS.name()
                        + " AS "
                        + DatabaseSchema.Calls.STATUS.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.SECURE.name()
                        + " AS "
                        + DatabaseSchema.Calls.SECURE.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.TARGET_MBN.name()
                        + " AS "
                        + DatabaseSchema.Calls.TARGET_MBN.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.CALL_DATE.name()
                        + " AS "
                        + DatabaseSchema.Calls.CALL_DATE.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.START_DATE.name()
                        + " AS "
                        + DatabaseSchema.Calls.START_DATE.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.END_DATE.name()
                        + " AS "
                        + DatabaseSchema.Calls.END_DATE.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.DURATION.name()
                        + " AS "
                        + DatabaseSchema.Calls.DURATION.name()
                        + ", " +
                        "tCall." + DatabaseSchema.Calls.IS_VIEWED.name()
                        + " AS "
                        + DatabaseSchema.Calls.IS_VIEWED.name()
                        + ", " +
                        "tConv." + DatabaseSchema.Conversations.SUBJECT.name()
                        + " AS "
                        + DatabaseSchema.Conversations.SUBJECT.name()
                        + ", " +
                        "tCallContact." + DatabaseSchema.CallContacts.PHONE_NUMBER.name()
                        + " AS "
                        + DatabaseSchema.CallContacts.PHONE_NUMBER.name()
                        + ", " +
                        "tCallContact." + DatabaseSchema.CallContacts.LOCATION.name()
                        + " AS "
                        + DatabaseSchema.CallContacts.LOCATION.name()
                        + ", " +
                        "tContact." + DatabaseSchema.Contacts.DISPLAY_NAME.name()
                        + " AS "
                        + DatabaseSchema.Contacts.DISPLAY_NAME.name()
                        + ", " +
                        "tContact." + DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name()
                        + " AS "
                        + DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name()
                        + ", " +
                        "tContact." + DatabaseSchema.Contacts.STANDARD_ID.name()
                        + " AS "
                        + DatabaseSchema.Contacts.STANDARD_ID.name()
                        + ", " +
                        "tContact." + DatabaseSchema.Contacts.MEMBER_ID.name()
                        + " AS "
                        + DatabaseSchema.Contacts.MEMBER_ID.name()
                        + ", " +
                        "tContact." + DatabaseSchema.Contacts.FIRST_NAME.name()
                        + " AS "
                        + DatabaseSchema.Contacts.FIRST_NAME.name()
                        + ", " +
                       "tContact." + DatabaseSchema.Contacts.LAST_NAME.name()
                        + " AS "
                        + DatabaseSchema.Contacts.LAST_NAME.name()
                        + ", " +
                        "tContact." + DatabaseSchema.Contacts.PRESENCE_STATUS.name()
                        + " AS "
                        + DatabaseSchema.Contacts.PRESENCE_STATUS.name()
                        + ", " +
                        "tContact." + DatabaseSchema.Contacts.IS_HIDDEN.name()
                        + " AS "
                        + DatabaseSchema.Contacts.IS_HIDDEN.name()
                        + ", " +
                        "tContact." + DatabaseSchema.Contacts.GLOBAL_ID.name()
                        + " AS "
                        + DatabaseSchema.Contacts.GLOBAL_ID.name()
                        + ", " +
                        "tContact." + DatabaseSchema.Contacts.IS_DELETED.name()
                        + " AS "
                        + DatabaseSchema.Contacts.IS_DELETED.name()
                        + " FROM "
                        + DatabaseSchema.TABLE_CALL.name()
                        + " AS tCall" +
                        " LEFT JOIN "
                        + DatabaseSchema.TABLE_CONVERSATION.name()
                        + " AS tConv" +
                        " ON tCall."
                        + DatabaseSchema.Calls.GROUP_ID.name()
                        + "=tConv."
                        + DatabaseSchema.Conversations.CONVERSATION_ID.name()
                        +
                        " LEFT JOIN "
                        + DatabaseSchema.TABLE_CALL_CONTACT.name()
                        + " AS tCallContact" +
                        " ON tCallContact."
                        + DatabaseSchema.CallContacts.CALL_ID.name()
                        + "=tCall."
                        + DatabaseSchema.Calls._id.name()
                        + " LEFT JOIN "
                        + DatabaseSchema.TABLE_CONTACTS.name()
                        + " AS tContact" +
                        " ON (tCallContact."
                        + DatabaseSchema.CallContacts.MEMBER_ID.name()
                        + "="
                        + "tContact."
                        + DatabaseSchema.Contacts.MEMBER_ID.name()
                        + " AND "
                        + "tCallContact."
                        + DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name()
                        + "="
                        + "tContact."
                        + DatabaseSchema.Contacts.STANDARD_ID.name()
                        + ") "
                        + filters
                        +
                        " ORDER BY "
                        + "tCall."
                        + DatabaseSchema.Calls.START_DATE.name()
                        + " DESC "
                        + (limit != 0 ? " LIMIT " + limit : "");

                Cursor cursor = db.rawQuery(query, null);
                result = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getPagedCallLog3", e);
            } finally {
                dbManager.closeDatabase();
            }
        }

        return result;
    }

    /**
     * Returns the member's recent calls collapsed to one row per distinct participant (member id,
     * standard contact id and phone number), ordered by CALL_DATE newest first and capped at limit
     * rows. The joined columns are the same as in getCallRecordById. Returns null when the
     * database is unavailable or the query throws.
     */
    @Nullable
    public ArrayList<ContentValues> getLatestUniqueCalls(int limit, long memberId) {
        // Unlike getPagedCallLogs, this query always appends LIMIT, so limit 0 yields "LIMIT 0"
        // and an empty list rather than every row. Calls whose three participant columns are all
        // NULL, such as conference records written by upsertCallRecord without a participant row,
        // fall into one shared group.
        String query = "SELECT tCall."
                + DatabaseSchema.Calls._id.name()
                + " AS "
                + DatabaseSchema.Calls._id.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.GROUP_ID.name()
                + " AS "
                + DatabaseSchema.Calls.GROUP_ID.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name()
                + " AS "
                + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.TYPE.name()
                + " AS "
                + DatabaseSchema.Calls.TYPE.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.STATUS.name()
                + " AS "
                + DatabaseSchema.Calls.STATUS.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.SECURE.name()
                + " AS "
                + DatabaseSchema.Calls.SECURE.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.TARGET_MBN.name()
                + " AS "
                + DatabaseSchema.Calls.TARGET_MBN.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.CALL_DATE.name()
                + " AS "
                + DatabaseSchema.Calls.CALL_DATE.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.START_DATE.name()
                + " AS "
                + DatabaseSchema.Calls.START_DATE.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.END_DATE.name()
                + " AS "
                + DatabaseSchema.Calls.END_DATE.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.DURATION.name()
                + " AS "
                + DatabaseSchema.Calls.DURATION.name()
                + ", " +
                "tCall"
                + "."
                + DatabaseSchema.Calls.IS_VIEWED.name()
                + " AS "
                + DatabaseSchema.Calls.IS_VIEWED.name()
                + ", " +
                "tConv"
                + "."
                + DatabaseSchema.Conversations.SUBJECT.name()
                + " AS "
                + DatabaseSchema.Conversations.SUBJECT.name()
                + ", " +
                "tCallContact"
                + "."
                + DatabaseSchema.CallContacts.PHONE_NUMBER.name()
                + " AS "
                + DatabaseSchema.CallContacts.PHONE_NUMBER.name()
                + ", " +
                "tCallContact"
                + "."
                + DatabaseSchema.CallContacts.LOCATION.name()
                + " AS "
                + DatabaseSchema.CallContacts.LOCATION.name()
                + ", " +
                "tContact"
                + "."
                + DatabaseSchema.Contacts.DISPLAY_NAME.name()
                + " AS "
                + DatabaseSchema.Contacts.DISPLAY_NAME.name()
                + ", " +
                "tContact"
                + "."
                + DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name()
                + " AS "
                + DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name()
                + ", " +
                "tContact"
                + "."
                + DatabaseSchema.Contacts.STANDARD_ID.name()
                + " AS "
                + DatabaseSchema.Contacts.STANDARD_ID.name()
                + ", " +
                "tContact"
                + "."
                + DatabaseSchema.Contacts.MEMBER_ID.name()
                + " AS "
                + DatabaseSchema.Contacts.MEMBER_ID.name()
                + ", " +
                "tContact"
                + "."
                + DatabaseSchema.Contacts.FIRST_NAME.name()
                + " AS "
                + DatabaseSchema.Contacts.FIRST_NAME.name()
                + ", " +
                "tContact"
                + "."
                + DatabaseSchema.Contacts.LAST_NAME.name()
                + " AS "
                + DatabaseSchema.Contacts.LAST_NAME.name()
                + ", " +
                "tContact"
                + "."
                + DatabaseSchema.Contacts.PRESENCE_STATUS.name()
                + " AS "
                + DatabaseSchema.Contacts.PRESENCE_STATUS.name()
                + ", " +
                "tContact"
                + "."
                + DatabaseSchema.Contacts.IS_HIDDEN.name()
                + " AS "
                + DatabaseSchema.Contacts.IS_HIDDEN.name()
                + ", " +
                "tContact"
                + "."
                + DatabaseSchema.Contacts.IS_DELETED.name()
                + " AS "
                + DatabaseSchema.Contacts.IS_DELETED.name()
                + " FROM "
                + DatabaseSchema.TABLE_CALL.name()
                + " AS "
                + "tCall" +
                " LEFT JOIN "
                + DatabaseSchema.TABLE_CONVERSATION.name()
                + " AS "
                + "tConv" +
                " ON "
                + "tCall"
                + "."
                + DatabaseSchema.Calls.GROUP_ID.name()
                + "="
                + "tConv"
                + "."
                + DatabaseSchema.Conversations.CONVERSATION_ID.name()
                +
                " LEFT JOIN "
                + DatabaseSchema.TABLE_CALL_CONTACT.name()
                + " AS "
                + "tCallContact" +
                " ON "
                + "tCallContact"
                + "."
                + DatabaseSchema.CallContacts.CALL_ID.name()
                + "="
                + "tCall"
                + "."
                + DatabaseSchema.Calls._id.name()
                + " LEFT JOIN "
                + DatabaseSchema.TABLE_CONTACTS.name()
                + " AS "
                + "tContact" +
                " ON ("
                + "tCallContact"
                + "."
                + DatabaseSchema.CallContacts.MEMBER_ID.name()
                + "="
                + "tContact"
                + "."
                + DatabaseSchema.Contacts.MEMBER_ID.name()
                + " AND "
                + "tCallContact"
                + "."
                + DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name()
                + "="
                + "tContact"
                + "."
                + DatabaseSchema.Contacts.STANDARD_ID.name()
                + ")"
                + "  " +
                "WHERE "
                + "tCall"
                + "."
                + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name()
                + "="
                + memberId
                + " " +
                "GROUP BY "
                + "tCallContact"
                + "."
                + DatabaseSchema.CallContacts.MEMBER_ID
                + ","
                + "tCallContact"
                + "."
                + DatabaseSchema.CallContacts.STANDARD_CONTACT_ID
                + ","
                + "tCallContact"
                + "."
                + DatabaseSchema.CallContacts.PHONE_NUMBER
                + " " +
                "ORDER BY "
                + "tCall"
                + "."
                + DatabaseSchema.Calls.CALL_DATE.name()
                + " DESC "
                +  " LIMIT " +
                +  limit;
        Logger.debug(TAG, "getLatestUniqueCalls3:" + query);
        ArrayList<ContentValues> result = null;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery(query, null);
                result = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getLatestUniqueCalls3", e);
            } finally {
                dbManager.closeDatabase();
            }
        }

        return result;
    }

    /**
     * Counts the member's missed calls that are still marked not viewed, returning 0 when the
     * database is unavailable or the query throws.
     */
    public int getNotViewedMissedCallCount(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        int count = 0;
        if (db != null) {
            Cursor cursor;
            try {
                // COUNT returns one row even when nothing matches, so the NOT_VIEWED_COUNT_AGGR
                // alias read below yields 0 when there are no such calls.
                String query = "SELECT COUNT("
                        + DatabaseSchema.Calls._id.name()
                        + ") AS NOT_VIEWED_COUNT_AGGR FROM "
                        + DatabaseSchema.TABLE_CALL.name()
                        + " WHERE "
                        + DatabaseSchema.Calls.TYPE.name()
                        + "="
                        + CallType.MISSED_CALL.ordinal()
                        + " AND "
                        + DatabaseSchema.Calls.IS_VIEWED.name()
                        + "="
                        + booleanToInt(false)
                        + " AND "
                        + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name()
                        + "="
                        + String.valueOf(memberId);
                cursor = db.rawQuery(query, null);
                ContentValues item = cursorToContentValues(cursor);
                if (item != null) {
                    count = item.getAsInteger("NOT_VIEWED_COUNT_AGGR");
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "get not viewed missed calls", e);
            } finally {
                dbManager.closeDatabase();
            }
        }

        return count;
    }

    /**
     * Marks the member's not-yet-viewed calls as viewed, or only the missed ones when onlyMissed
     * is true, and returns what updateRows reports. It is the counterpart of
     * getNotViewedMissedCallCount: after a call with onlyMissed true, that count is 0 for the
     * member.
     */
    public int markCallsViewed(long memberId, boolean onlyMissed) {
        // The not-viewed flag and the member id are bound as string arguments, while the
        // missed-call ordinal is written straight into the clause. With onlyMissed false, the type
        // condition is left out entirely.
        String where = DatabaseSchema.Calls.IS_VIEWED.name() + "=? AND "
                + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name() + "=?"
                + (onlyMissed ? " AND " + DatabaseSchema.Calls.TYPE.name() + "=" + CallType.MISSED_CALL.ordinal() : "");

        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.Calls.IS_VIEWED.name(), booleanToInt(true));
        return updateRows(DatabaseSchema.TABLE_CALL.name(),
                where,
                values, new String[]{
                        String.valueOf(booleanToInt(false)), String.valueOf(memberId)
                });
    }

    /**
     * Links existing participant rows to a newly known standard contact by number. Rows whose
     * PHONE_NUMBER equals callLogLocation, or the form togglePlusPrefix returns for it, get
     * STANDARD_CONTACT_ID set to contactId and PHONE_NUMBER rewritten to callLogLocation. The
     * update is not limited to any current member, and a null callLogLocation leaves every row
     * unchanged.
     */
    public void updateCallLogsAccordingNewStandardContact(long contactId, String callLogLocation) {
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null && callLogLocation != null) {
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name(), contactId);
                // Rewriting the number makes rows matched through the alternative form store the
                // same text as the others, so later exact lookups on callLogLocation find all of
                // them.
                values.put(DatabaseSchema.CallContacts.PHONE_NUMBER.name(), callLogLocation);

                // The two placeholders are bound to callLogLocation and to its alternative form,
                // so either spelling stored in PHONE_NUMBER matches.
                String where = DatabaseSchema.CallContacts.PHONE_NUMBER.name() + " =? " + "OR " + DatabaseSchema.CallContacts.PHONE_NUMBER.name() + " =?";
                String altPhone = VoiceCallUtils.togglePlusPrefix(callLogLocation);

                db.update(DatabaseSchema.TABLE_CALL_CONTACT.name(),
                        values,
                        where,
                        new String[] {
                                callLogLocation, altPhone
                        });

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithException(TAG, "updateCallLogsAccordingToNewStandardContact", e);
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }
    }

    /**
     * Links userId's participant rows whose number equals phoneNumber, or its togglePlusPrefix
     * form, to memberId. It then sets SECURE to 1 on every call that has a participant row with
     * that member id. The transaction is marked successful only when both updates changed at least
     * one row.
     */
    public void updateCallLogsAccordingToNewSecureContact(long userId, long memberId, String phoneNumber) {
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                // Starts false, is set by the first update and then ANDed with the second, so
                // committing requires both updates to report affected rows.
                boolean shouldCommitChanges = false;
                ContentValues values = new ContentValues();
                values.put(DatabaseSchema.CallContacts.MEMBER_ID.name(), memberId);
                String where = "("
                        + DatabaseSchema.CallContacts.PHONE_NUMBER.name()
                        + " =? "
                        + "OR " + DatabaseSchema.CallContacts.PHONE_NUMBER.name()
                        + " =?"
                        + ") AND "
                        + DatabaseSchema.CallContacts.CURRENT_MEMBER_ID.name()
                        + "=? ";
                String alternativePhone = VoiceCallUtils.togglePlusPrefix(phoneNumber);
                shouldCommitChanges |= db.update(DatabaseSchema.TABLE_CALL_CONTACT.name(),
                        values,
                        where,
                        new String[] {
                        phoneNumber, alternativePhone, String.valueOf(userId)
                }) > 0;

                //update Call secure
                values = new ContentValues();
                values.put(DatabaseSchema.Calls.SECURE.name(), 1);
                where = DatabaseSchema.Calls._id.name()
                        + " IN (SELECT DISTINCT CALL_ID FROM table_call_contact WHERE MEMBER_ID=?)";
                // &= evaluates its right side regardless of the flag, so this update runs even
                // when the first changed nothing; only the commit decision depends on the flag.
                // This update is keyed by memberId alone, without the userId condition. For
                // example, 3 participant rows relinked and 2 calls marked secure give true and
                // true, so the changes are kept.
                shouldCommitChanges &= db.update(DatabaseSchema.TABLE_CALL.name(), values, where, new String[]{String.valueOf(memberId)}) > 0;
                if (shouldCommitChanges) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "updateCallLogsAccordingToNewSecureContact", e);
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }
    }

    /**
     * Deletes the listed calls and their participant rows in one transaction. It returns true only
     * when at least one call row was deleted; if none was, the participant deletion is not marked
     * successful either. Errors are logged and swallowed.
     */
    public boolean deleteCallsByIds(@NonNull List<Long> mCallIds) {
        boolean result = false;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                // The ids are written into the SQL as numbers: [4, 9] becomes " IN (4,9)". The
                // same clause text is used for both tables, so the call rows and their participant
                // rows are matched by the same ids.
                StringBuilder inBuilder = new StringBuilder();
                inBuilder.append(" IN (");
                for (int i = 0; i < mCallIds.size(); i++) {
                    inBuilder.append(mCallIds.get(i));
                    if (i < mCallIds.size() - 1) {
                        inBuilder.append(",");
                    }
                }
                inBuilder.append(")");

                result = db.delete(DatabaseSchema.TABLE_CALL.name(), DatabaseSchema.Calls._id.name() + inBuilder.toString(), null) > 0;
                db.delete(DatabaseSchema.TABLE_CALL_CONTACT.name(), DatabaseSchema.CallContacts.CALL_ID.name() + inBuilder.toString(), null);

                if (result) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "deleteCallsWithRelatedData", e);
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Trims the call table by id so that only ids above MAX(_id) minus maxCallCount remain, then
     * removes participant rows left without a call. The cut-off depends on ids growing with
     * insertion, not on call dates.
     */
    public void clearOverflowedCallRecords(int maxCallCount) {
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                // For example, with a largest id of 250 and maxCallCount 100, the bound is 150, so
                // ids up to 150 are deleted and at most 100 rows (151 to 250) remain. With
                // maxCallCount 0, every row is deleted; on an empty table MAX is NULL and nothing
                // is deleted.
                String maxCallId = "(" +
                        "(SELECT MAX(" + DatabaseSchema.Contacts._id.name() + ") FROM " + DatabaseSchema.TABLE_CALL.name() + ")" +
                        " - " + maxCallCount + ")";
                String deleteCallsSql = "DELETE FROM " + DatabaseSchema.TABLE_CALL.name() + " WHERE " + DatabaseSchema.Calls._id.name() + " <= " + maxCallId;
                db.execSQL(deleteCallsSql);
                // Running the orphan delete after the call delete, in the same transaction,
                // removes participant rows both for the calls just deleted and for any calls
                // deleted earlier.
                String deleteCallContactSql = "DELETE FROM " + DatabaseSchema.TABLE_CALL_CONTACT.name() + " WHERE " + DatabaseSchema.CallContacts.CALL_ID.name() +
                        " NOT IN (SELECT " + DatabaseSchema.Calls._id.name() + " FROM " + DatabaseSchema.TABLE_CALL.name() + ")";
                db.execSQL(deleteCallContactSql);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithException(TAG, "clearOverflowedCallRecords", e);
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }
    }

    /**
     * Deletes calls by id, using a cut-off derived from dates. It finds the largest id among calls
     * with CALL_DATE before date, deletes every call with an id up to that bound, and then removes
     * the participant rows left without a call.
     */
    public void clearCallRecordsBefore(long date) {
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                // A call with an id below the bound is deleted whatever its own date. For example,
                // calls 1, 2 and 3, where only call 2 is older than date, give a bound of 2, so
                // calls 1 and 2 are deleted. If no call is older than date, MAX is NULL and "_id
                // <= NULL" matches nothing, so the table is unchanged.
                String maxCallId = "(SELECT MAX(" + DatabaseSchema.Calls._id.name() + ") FROM " + DatabaseSchema.TABLE_CALL.name() +
                        " WHERE " + DatabaseSchema.Calls.CALL_DATE.name() + "<" + date + ")";
                String deleteCallsSql = "DELETE FROM " + DatabaseSchema.TABLE_CALL.name() + " WHERE " + DatabaseSchema.Calls._id.name() + " <= " + maxCallId;
                db.execSQL(deleteCallsSql);
                String deleteCallContactSql = "DELETE FROM " + DatabaseSchema.TABLE_CALL_CONTACT.name() + " WHERE " + DatabaseSchema.CallContacts.CALL_ID.name() +
                        " NOT IN (SELECT " + DatabaseSchema.Calls._id.name() + " FROM " + DatabaseSchema.TABLE_CALL.name() + ")";
                db.execSQL(deleteCallContactSql);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithException(TAG, "clearCallRecords", e);
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }
    }

    /**
     * Returns the START_DATE of the member's most recent call, or null when the member has no
     * calls, the database is unavailable or the query throws.
     */
    @Nullable
    public Long getLastCallStartDate(long memberId) {
        Long result = null;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Calls.START_DATE.name() + " FROM " + DatabaseSchema.TABLE_CALL.name()
                        + " WHERE " + DatabaseSchema.Calls.CURRENT_MEMBER_ID.name() + "=" + memberId
                        + " ORDER BY " + DatabaseSchema.Calls.START_DATE.name() + " DESC LIMIT 1", null);
                ContentValues cv = cursorToContentValues(cursor);
                if (cv != null && cv.size() > 0) {
                    result = cv.getAsLong(DatabaseSchema.Calls.START_DATE.name());
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getLastCallStartDate", e);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Returns the most recent CALL_DATE of calls with one contact, as a ContentValues holding that
     * column, or null when the database is unavailable or the query throws. The search is not
     * limited to any current member's calls.
     */
    @Nullable
    public ContentValues getLastContactCallDate(long memberId, long contactId) {
        ContentValues callAgrValue = null;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            // A memberId of -1 switches the match from MEMBER_ID to STANDARD_CONTACT_ID, so
            // contactId is used only in that case. For example, (-1, 12) filters on
            // STANDARD_CONTACT_ID=12, while (8, 12) filters on MEMBER_ID=8.
            String query = "SELECT "
                    + DatabaseSchema.Calls.CALL_DATE.name()
                    + " FROM "
                    + DatabaseSchema.TABLE_CALL.name()
                    + " JOIN "
                    + DatabaseSchema.TABLE_CALL_CONTACT.name()
                    + " ON "
                    + DatabaseSchema.TABLE_CALL.name()
                    + "."
                    + DatabaseSchema.Calls._id.name()
                    + "="
                    + DatabaseSchema.TABLE_CALL_CONTACT.name()
                    + "."
                    + DatabaseSchema.CallContacts.CALL_ID.name()
                    + " WHERE "
                    + (memberId != -1
                    ? DatabaseSchema.CallContacts.MEMBER_ID.name() + "=" + memberId
                    : DatabaseSchema.CallContacts.STANDARD_CONTACT_ID.name() + "=" + contactId)
                    + " ORDER BY "
                    + DatabaseSchema.Calls.CALL_DATE.name()
                    + " DESC "
                    +  " LIMIT 1";

            try {
                Cursor cv = db.rawQuery(query, null);
                callAgrValue = cursorToContentValues(cv);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getLastContactCallDate2", e);
            } finally {
                dbManager.closeDatabase();
            }
        }

        return callAgrValue;
    }

    /**
     * Returns the START_DATE of callId, or 0 when no row matches, the database is unavailable or
     * the query throws; updateCallTime uses it to compute the duration.
     */
    public long getStartCallDate(long callId) {
        long result = 0;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cur = db.rawQuery("SELECT " + DatabaseSchema.TABLE_CALL.name() + "." + DatabaseSchema.Calls.START_DATE.name()
                        + " FROM " + DatabaseSchema.TABLE_CALL.name()
                        + " WHERE "
                        + DatabaseSchema.TABLE_CALL.name() + "." + DatabaseSchema.Calls._id.name() + "=" + callId, null);
                cur.moveToFirst();
                // The getCount check, not the result of moveToFirst, decides whether a value is
                // read; column 0 is the only column selected, START_DATE.
                if (cur.getCount() > 0) {
                    result = cur.getLong(0);
                }
                cur.close();
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getStartCallDate", e);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return result;
    }


    /**
     * Sets the call's end date to now and its duration to the time since its start.
     */
    public void updateCallTime(long callId) {
        // The start date is read through getStartCallDate, which opens and closes the database on
        // its own before updateRows writes, so the read and the write are separate operations.
        long now = DateUtils2.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.Calls.END_DATE.name(), now);
        // For example, a call that started at 1,000,000 with now at 1,045,000 gets a DURATION of
        // 45,000, in the units of currentTimeMillis. If no row has callId, the start date read is
        // 0, but the update below then matches no row either.
        values.put(DatabaseSchema.Calls.DURATION.name(), now - getStartCallDate(callId));
        // Only END_DATE and DURATION change; STATUS keeps the value the insert or upsert methods
        // last wrote.
        updateRows(DatabaseSchema.TABLE_CALL.name(), DatabaseSchema.Calls._id.name() + "=?", values, new String[]{String.valueOf(callId)});
    }
}
