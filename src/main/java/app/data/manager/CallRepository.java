package app.data.manager;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.member.MemberAccount;
import app.cache.store.MemberAccountDao;
import app.common.util.AppPreferences;
import app.vcard.Pair2;
import app.data.DateUtils2;
import app.calllog.data.BaseDao;
import app.calllog.data.CallLogStore;
import app.calllog.data.SecureLineDatabase;
import app.contacts.model2.CallRecord;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.data.schema.DatabaseSchema;
import app.events.EventBus;

import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository for call records
 */
public class CallRepository {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static CallRepository instance;

    // While cleared, the call log writes below are skipped
    private boolean enabled = true;

    // Call log retention period (30 days)
    private static final long RETENTION_MILLIS = 1000L * 60 * 60 * 24 * 30;

    private static final int PAGE_SIZE = 500;

    private CallRepository() {
    }

    /**
     * Retrieves an instance of the repository
     * @return Call Logs repository
     */
    public static CallRepository getInstance() {
        if (instance == null) {
            instance = new CallRepository();
        }

        return instance;
    }

    /**
     * Adds byCount to the member's unlistened voicemail counter
     * @param memberId member id
     * @param byCount amount added
     */
    public void incrementUnlistenedVoicemailCount(long memberId, int byCount) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return;
        }

        CallLogStore.getInstance().incrementUnlistenedVoicemailCount(memberId, byCount);
    }

    /**
     * Inserts a call during a conference (outgoing/incoming)
     *
     * @param memberId   - id of the member calling
     * @param Id         - id of the called member
     * @param name       - name of the called member
     * @param location   - location of the called member
     * @param type       - call type
     * @param status     - call status
     * @param mediaId    - call media id
     * @return local id of the call
     */
    public long insertCall(long memberId, long Id, String name, String location,
                           CallType type, boolean status, @Nullable String mediaId) {
        // While disabled, this returns 0 without writing anything. 0 marks a skipped write, while
        // -1 marks a logged-out user.
        if (!enabled){
            return 0;
        }
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return -1;
        }
        long callDate = DateUtils2.currentTimeMillis();

        return CallLogStore.getInstance().insertNewConferenceCall(memberId, Id, name, location, type, status, callDate, mediaId);
    }

    /**
     * Placeholder call insertion, nothing is stored
     * @param memberId member id to be associated with the call
     * @param Id Id of the member
     * @param name name of the member
     * @param location location of the member
     * @param type type of call
     * @return always -1
     */
    public long insertPlaceholderCall(@Nullable Long memberId, @Nullable Long Id, @Nullable String name,
                                      @Nullable String location, CallType type) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return -1;
        }

        long callDate = DateUtils2.currentTimeMillis();

        // Returns -1 on both paths, so callers cannot tell a logged-out user from a normal call.
        return -1;
    }

    /**
     * Inserts a new voicemail into the database
     * @param memberId member id
     * @param Id of the Id
     * @param name name of the Id
     * @param location location of the Id
     * @param type call type
     * @param mediaId media id (optional)
     * @return new call row id
     */
    public long insertVoicemail(long memberId, long Id, String name, String location,
                                CallType type, @Nullable String mediaId) {
        if (!enabled){
            return 0;
        }

        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return -1;
        }
        long callDate = DateUtils2.currentTimeMillis();

        return CallLogStore.getInstance().insertNewCallStandardContact(memberId, name, Id, location, callDate, type, mediaId);
    }

    /**
     * Inserts a conference call entry for the given call at the current time
     * @param callId ID of the Call Log
     * @return new row id, or -1 if not logged in
     */
    public long insertNewConferenceCall(long callId){
        // Not gated by enabled. Returns -1 when logged out, otherwise the store's result.
        long status = -1;
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            long callDate = DateUtils2.currentTimeMillis();
            status = CallLogStore.getInstance().insertNewConferenceCall(callId, callDate);
        }
        return status;
    }

    /**
     * Inserts a new call to the log
     * @param memberId id of the logged in member
     * @param contactId id of the contact
     * @param number number dialed
     * @param status status of the call
     * @param type type of call
     * @param transferId transfer id (optional)
     * @return new call row id
     */
    public long insertCallWithContact(long memberId, long contactId, @Nullable String number, boolean status, CallType type, @Nullable String transferId) {
        if (!enabled){
            return 0;
        }

        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return -1;
        }

        long callDate = DateUtils2.currentTimeMillis();

        // The fetched contact's phone number is overwritten with the dialed number, which may be
        // null, before the insert.
        ContactBean contact = ContactManager.getInstance().getContactById(contactId);
        contact.setPhoneNumber(number);
        return CallLogStore.getInstance().insertNewCallContact(memberId, contact, status, callDate, type, transferId);
    }

    /**
     * Inserts a new call to the log
     * @param memberId id of the logged in member
     * @param name customName
     * @param number number dialed
     * @param status whether a "+" prefix is added to the number
     * @param type type of call
     * @param transferId transfer id (optional)
     * @return new call row id
     */
    public long insertCallByNumber(long memberId, @NonNull String number, @NonNull String name, boolean status, CallType type, @Nullable String transferId) {
        if (!enabled){
            return 0;
        }

        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return -1;
        }

        long callDate = DateUtils2.currentTimeMillis();

        String sanitizedNumber = number;
        // The "+" check looks anywhere in the string, not only at the start, so "12+3" stays
        // unchanged while "12345" becomes "+12345".
        if (status && !number.contains("+")) sanitizedNumber = "+" + number;
        return CallLogStore.getInstance().insertNewUnknownCall(memberId, sanitizedNumber, name, callDate, type, transferId);
    }

    /**
     * indicates whether the current repository is enabled or disabled
     * @return enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Updates the call duration to the proper value
     * @param callId call record id
     * @param duration final call duration
     */
    private void updateCallDuration(long callId, long duration) {
        // Private and called only from updateCallState, which has already applied the same two
        // checks.
        if (!enabled) {
            return;
        }

        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.Messages.CALL_DURATION.name(), duration);
        String whereClause = DatabaseSchema.Messages.CALL_ID + "=?";
        // The duration goes into the messages table, matched by CALL_ID, not into the calls table.
        SecureLineDatabase.getInstance().updateRows(DatabaseSchema.TABLE_MSG.name(), whereClause, values, new String[] { String.valueOf(callId)});
    }

    /**
     * Adds a voicemail counter row for the member if it has none
     * @param memberId member id
     */
    public void addVoicemailMember(long memberId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return;
        }

        // The member id is handed to CallLogStore.addVoicemailMember. Nothing happens when logged
        // out.
        CallLogStore.getInstance().addVoicemailMember(memberId);
    }

    /**
     * Passes the given records of a member to the call log store
     * @param memberId member id
     * @param records call records
     */
    @NonNull
    public Pair2<Boolean, Integer> addOrUpdateCallLogs(long memberId, List<CallRecord> records) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return new Pair2<>(Boolean.FALSE, Integer.valueOf(0));
        }

        // When logged out, the result is FALSE with a count of 0, and the store is never reached.
        return CallLogStore.getInstance().addOrUpdateCallLogs(memberId, records);
    }

    /**
     * Adds or updates a call record
     * @param callRecord call record to be stored
     * @return result of the call log store, false if not logged in
     */
    public boolean addOrUpdateCallLog(long memberId, CallRecord callRecord) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }
        return CallLogStore.getInstance().addOrUpdateCallLog(memberId, callRecord);
    }

    /**
     * Removes call records based on a list of ids
     * @param callIds list of call ids
     * @return true if at least one record was deleted
     */
    public boolean deleteCallsByIds(ArrayList<CallRecord> callIds) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        // A record's own row id is always included. Extra ids are added only for calls with more
        // than one participant and a non-null id list. Duplicates are passed on as they are.
        ArrayList<Long> rowIds = new ArrayList<>();

        for (CallRecord callId : callIds) {
            rowIds.add(callId.getRowId());
            if (callId.getParticipantCount() > 1) {
                if (callId.getExtraIds() != null) {
                    rowIds.addAll(callId.getExtraIds());
                }
            }
        }

        // An empty input list, or one that yields no ids, returns false without reaching the
        // store.
        if (rowIds.isEmpty()) {
            return false;
        }

        return CallLogStore.getInstance().deleteCallsByIds(rowIds);
    }

    /**
     * Adds a contact as a new member of the conference and marks the call as a conference call
     * @param contactId contact id
     * @param callId call id
     * @return call id
     */
    public long addConferenceMember(long contactId, long callId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return callId;
        }
        // Unlike the insert methods, this is not gated by enabled. It returns callId on every
        // path, including when logged out.
        BaseDao database = SecureLineDatabase.getInstance();
        ContactBean contact = ContactManager.getInstance().getContactById(contactId);
        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.CallContacts.CALL_ID.name(), callId);
        values.put(DatabaseSchema.CallContacts.MEMBER_ID.name(), contact.getMemberId());
        values.put(DatabaseSchema.CallContacts.PHONE_NUMBER.name(), contact.getPhoneNumber());

        // The participant row is inserted before the call is retyped. A failure between the two
        // steps leaves a participant on a call still typed as before.
        database.insertRow(DatabaseSchema.TABLE_CALL_CONTACT.name(), values);

        String whereClause = DatabaseSchema.Calls._id.name() + "=?";
        ContentValues cv = new ContentValues();
        // CallType is persisted by ordinal, so the order of its constants must stay fixed for
        // stored rows to keep their meaning.
        cv.put(DatabaseSchema.Calls.TYPE.name(), CallType.CONFERENCE_CALL.ordinal());
        database.updateRows(DatabaseSchema.TABLE_CALL.name(), whereClause, cv, new String[] { String
                .valueOf(callId) });
        return callId;
    }

    /**
     * Updates the call time
     * @param callId call id
     */
    public void updateCallTime(long callId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return;
        }

        CallLogStore.getInstance().updateCallTime(callId);
    }

    /**
     * Returns the unseen/seen call counts for the given member id
     * @param memberId member id
     * @param listener result listener, receiving 0 or 1 results
     */
    public void fetchCallCounts(long memberId, ResultCallback<Integer[]> listener) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            // The query runs on the background executor and the result is posted to the main
            // thread.
            BackgroundExecutor.getInstance().execute(() -> {
                Integer[] results = queryCallCounts(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> listener.onResult(results));
            });
        } else {
            // When logged out, the listener is called synchronously on the caller's thread with
            // null.
            listener.onResult(null);
        }
    }

    /**
     * Synchronously returns the "not seen" and "seen" call counts for the given member id
     * @param memberId member id
     * @return array of two integer values, with position 0 being the unseen count and 1 holding the
     * seen count
     */
    @Nullable
    public Integer[] queryCallCounts(long memberId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        CallLogStore store = CallLogStore.getInstance();
        // Two store queries, first with true, then with false. Index 0 of the result holds the
        // first count and index 1 the second.
        int notSeenCount = store.markCallsViewed(memberId, true);
        int seenCount = store.markCallsViewed(memberId, false);

        return new Integer[] { notSeenCount, seenCount };
    }

    /**
     * Deletes all calls older than 30 days
     */
    public void purgeOldCalls() {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return;
        }

        // The cutoff is now minus 2,592,000,000 ms. For example, a now of 3,000,000,000 deletes
        // calls older than 408,000,000.
        CallLogStore.getInstance().clearCallRecordsBefore(DateUtils2.currentTimeMillis() - RETENTION_MILLIS);
    }

    /**
     * Merges the given rows with the given list of records
     * @param cursor queried rows
     * @param records list of records
     */
    private void mergeCallRows(@Nullable ArrayList<ContentValues> cursor, @NonNull ArrayList<CallRecord> records) {
        if (cursor == null || cursor.isEmpty()) {
            return;
        }

        for (ContentValues contentValues : cursor) {
            // Every row must carry a Calls._id value. Unboxing a missing one into the primitive
            // long throws NullPointerException.
            long callId = contentValues.getAsLong(DatabaseSchema.Calls._id.name());
            CallRecord callRecord = null;

            // Rows belonging to the same call collapse into one record, found by row id. The
            // records list may already hold entries, and the scan costs rows × records.
            for (CallRecord record : records) {
                if (record.getRowId() == callId) {
                    callRecord = record;
                    break;
                }
            }

            // A new record takes its linked group, phone number and nickname from the first row
            // seen for that call. Later rows for the same call only add participants.
            if (callRecord == null) {
                callRecord = new CallRecord(contentValues);
                callRecord.setLinkedGroupId(contentValues.getAsLong(DatabaseSchema.Contacts.STANDARD_ID.name()));
                callRecord.setPhoneNumber(contentValues.getAsString(DatabaseSchema.CallContacts.PHONE_NUMBER.name()));
                callRecord.setNickname(contentValues.getAsString(DatabaseSchema.CallContacts.LOCATION.name()));
                records.add(callRecord);
            }

            // A participant is added only when both MEMBER_ID and STANDARD_ID are present. A row
            // lacking either still creates or keeps the call record, but adds nobody.
            if (contentValues.getAsLong(DatabaseSchema.Contacts.MEMBER_ID.name()) != null
                    && contentValues.getAsLong(DatabaseSchema.Contacts.STANDARD_ID.name()) != null) {
                callRecord.addParticipant(new ContactBean(contentValues));
            }
        }
    }

    /**
     * Retrieves one call record from the database
     * @param rowId call record id
     * @return call record if found, otherwise, null is returned
     */
    @Nullable
    public CallRecord getCall(long rowId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        ArrayList<CallRecord> result = new ArrayList<>();
        ArrayList<ContentValues> contentValues = new ArrayList<>();
        // Only a single row is merged, so the result holds at most one record.
        ContentValues valuesCall = CallLogStore.getInstance().getCallRecordById(rowId);

        if (valuesCall != null) {
            contentValues.add(valuesCall);
            mergeCallRows(contentValues, result);

            if (!result.isEmpty()) {
                return result.get(0);
            }
        }

        return null;
    }

    /**
     * Retrieves distinct records from the call log
     * @param lastId lastId of a given call
     * @return List of {@link CallRecord}
     */
    @NonNull
    public ArrayList<CallRecord> getCallsPage(int page, long lastId) {
        ArrayList<CallRecord> result = new ArrayList<>();

        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return result;
        }

        // Rows are merged into a fresh list, so each page starts empty.
        mergeCallRows(CallLogStore.getInstance().getLatestUniqueCalls(page, lastId), result);
        return result;
    }

    /**
     * Retrieves the latest calls grouped by unique id in pages
     * @param memberId call member id
     * @param page call page number
     * @param callback callback once the list is fetched
     */
    public void fetchCallsPage(int page, long memberId, ResultCallback<ArrayList<CallRecord>> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<CallRecord> records = getCallsPage(page, memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(records));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Given a Unique Id, updates all matching records with the new type
     * @param uniqueId unique id to find and update
     * @param type new type (will update all)
     * @return true if more than 0 calls updated, false otherwise
     */
    public boolean updateCallTypeByUniqueId(@NonNull String uniqueId, CallType type) {
        boolean count = false;

        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BaseDao dao = CallLogStore.getInstance();
            ContentValues cv = new ContentValues();
            // This matches every row sharing uniqueId and is not gated by enabled, unlike
            // updateCallType. The result is true only when more than zero rows changed.
            cv.put(DatabaseSchema.Calls.TYPE.name(), type.ordinal());
            String whereClause = DatabaseSchema.Calls.UNIQUE_ID + "=?";
            count = dao.updateRows(DatabaseSchema.TABLE_CALL.name(), whereClause, cv, new String[] { uniqueId }) > 0;
        }

        return count;
    }

    /**
     * Asynchronously retrieves a call record from the database
     * @param rowId call record id
     * @param listener result listener with a single result
     */
    public void fetchCall(long rowId, ResultCallback<CallRecord> listener) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                CallRecord callRecord = getCall(rowId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> listener.onResult(callRecord));
            });
        } else {
            listener.onResult(null);
        }
    }

    /**
     * Updates the call state in the log
     * @param callId call id (row value)
     * @param state new call state
     * @return call id (row value)
     */
    public long updateCallState(long callId, CallState state) {
        // This returns 0 when disabled and callId when logged out. A successful update also
        // returns callId, so the return value alone does not show whether the row was written.
        if (!enabled) {
            return 0;
        }

        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return callId;
        }

        CallLogStore dao = CallLogStore.getInstance();
        ContentValues cv = new ContentValues();
        long date = DateUtils2.currentTimeMillis();
        Long duration = null;

        switch (state) {
            case ON_CALL:
                // Start and end are set to the same instant, so an ongoing call reads as zero
                // length until ENDED overwrites END_DATE.
                cv.put(DatabaseSchema.Calls.START_DATE.name(), date);
                cv.put(DatabaseSchema.Calls.END_DATE.name(), date);
                break;
            case ENDED:
                cv.put(DatabaseSchema.Calls.END_DATE.name(), date);
                // The duration is now minus the stored start date. For example, a start of
                // 1,000,000 and a now of 1,065,000 gives 65,000. Only ON_CALL writes START_DATE
                // here, so ENDED measures from whatever start date the store already holds.
                duration = date - dao.getStartCallDate(callId);
                cv.put(DatabaseSchema.Calls.DURATION.name(), duration);
                break;
            default:
                break;
        }
        // The state is persisted by ordinal, so reordering or inserting CallState constants
        // changes the meaning of rows already written.
        cv.put(DatabaseSchema.Calls.STATUS.name(), state.ordinal());
        String whereClause = DatabaseSchema.Calls._id + "=?";
        dao.updateRows(DatabaseSchema.TABLE_CALL.name(), whereClause, cv, new String[] { String
                .valueOf(callId) });

        // The duration is only set for ENDED. It is also copied into the messages table through
        // updateCallDuration, which repeats the enabled and login checks.
        if (duration != null) {
            updateCallDuration(callId, duration);
        }

        return callId;
    }

    /**
     * Updates the type of the given call
     * @param callId call id (row value)
     * @param type new call type
     */
    public void updateCallType(long callId, CallType type) {
        if (!enabled) {
            return;
        }

        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BaseDao dao = CallLogStore.getInstance();
            ContentValues cv = new ContentValues();
            cv.put(DatabaseSchema.Calls.TYPE.name(), type.ordinal());
            // Matches a single call by row id, unlike updateCallTypeByUniqueId.
            String whereClause = DatabaseSchema.Calls._id + "=?";
            dao.updateRows(DatabaseSchema.TABLE_CALL.name(), whereClause, cv, new String[] { String
                    .valueOf(callId) });
        }
    }

    @Nullable
    public Long getCallTime(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return CallLogStore.getInstance().getLastCallStartDate(memberId);
        }

        return null;
    }

    /**
     * Asynchronously looks up the call date of the last call between the given group and member
     * @param groupId call to lookup
     * @param memberId member id to lookup
     * @param listener result listener, receiving 0 or 1 results
     */
    public void fetchCallDate(long groupId, long memberId, @NonNull ResultCallback<Long> listener) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ContentValues contentValues = CallLogStore.getInstance().getLastContactCallDate(groupId, memberId);
                if (contentValues != null) {
                    // The listener receives null when there is no row or the row has no CALL_DATE
                    // value.
                    Long callDate = contentValues.getAsLong(DatabaseSchema.Calls.CALL_DATE.name());
                    BackgroundExecutor.getInstance().runOnMainThread(() -> listener.onResult(callDate));
                } else {
                    BackgroundExecutor.getInstance().runOnMainThread(() -> listener.onResult(null));
                }
            });
        } else {
            listener.onResult(null);
        }
    }

    /**
     * Updates the call logs voicemail counter
     * @param memberId member whose counter will be updated
     * @param count new counter value
     */
    public void updateVoicemailCount(long memberId, int count) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            CallLogStore.getInstance().setUnreadVoicemailCount(memberId, count);
            // The event is dispatched after the store write, so listeners that re-read the count
            // see the new value. Nothing is dispatched when logged out.
            EventBus.getInstance().dispatchEvent("EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED", null);
        }
    }

    /**
     * Updates the name of the given call
     * @param callId call id
     * @param phoneNumber value be updated (customer name/location/phone number)
     */
    public void updateCallName(long callId, String phoneNumber){
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            CallLogStore.getInstance().updateCallLogsAccordingNewStandardContact(callId, phoneNumber);
        }
    }

    /**
     * Updates the contact of the given call
     * @param callId call id
     * @param phoneNumber Contact's phone Number (customer name/location/phone number)
     */
    public void updateCallContact(long callId, long linkID, String phoneNumber){
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            CallLogStore.getInstance().updateCallLogsAccordingToNewSecureContact(callId, linkID, phoneNumber);
        }
    }

    /**
     * Returns a list of {@link CallRecord} that fit the given arguments
     * @param memberId arbitrary member's id
     * @return list of records
     */
    @NonNull
    public ArrayList<CallRecord> getCalls(long memberId, @Nullable Long onBehalf, boolean voicemail) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return new ArrayList<>();
        }

        ArrayList<CallRecord> result = new ArrayList<>();

        mergeCallRows(CallLogStore.getInstance().getPagedCallLogs(memberId,onBehalf, 0, voicemail, true), result);

        return result;
    }

    /**
     * Gets the calls paged
     * @param memberId call member id
     * @param page table offset
     * @return list of callrecords found
     */
    @NonNull
    public ArrayList<CallRecord> getCallsPaged(long memberId, @Nullable Long onBehalf, int page, boolean voicemail) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return new ArrayList<>();
        }

        ArrayList<CallRecord> result = new ArrayList<>();

        // The final false argument is the only difference from getCalls, which passes page 0 and
        // true.
        mergeCallRows(CallLogStore.getInstance().getPagedCallLogs(memberId,onBehalf, page, voicemail, false), result);
        return result;
    }

    /**
     * Retrieves the call log entry count
     * @return call log entry count
     */
    public int countAllCalls() {
        // There is no login check here: when logged out, countCalls returns 0 per member, so the
        // total is 0. A null account list also gives 0.
        ArrayList<MemberAccount> accounts = MemberAccountDao.getInstance().getAllMembers();
        int count = 0;
        if (accounts != null) {
            for (int j = 0; j < accounts.size(); j++ ){
                count+=countCalls(accounts.get(j).getMemberId() );
            }
            return count;
        }

        return count;
    }

    /**
     * Retrieves the call log entry count and delivers it on the main thread
     * @param listener listener receiving at most 1 value
     */
    public void fetchAllCallCount(@NonNull ResultCallback<Integer> listener) {
        // The count is computed on the calling thread; only the delivery is posted to the main
        // thread.
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            int count = countAllCalls();
            BackgroundExecutor.getInstance().runOnMainThread(() -> listener.onResult(count));
        } else {
            listener.onResult(null);
        }
    }

    /**
     * Asynchronously retrieves the call log entry count excluding calls involving the
     * default member id
     * @param listener listener receiving at most 1 value
     */
    public void fetchCallCountExcludingDefault(@NonNull ResultCallback<Integer> listener) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                int count = countCallsExcludingDefault();

                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    listener.onResult(count);
                });
            });
        } else {
            listener.onResult(null);
        }
    }

    /**
     * Sums the call log entry counts of all members, excluding those of the default id
     * @return call log entry count
     */
    private int countCallsExcludingDefault() {
        ArrayList<MemberAccount> accounts = MemberAccountDao.getInstance().getAllMembers();

        if (accounts != null) {
            int count = 0;

            for (int i = 0; i < accounts.size(); i++) {
                count += countCalls(accounts.get(i).getMemberId());
            }

            // Subtracts the count for the id returned by AppPreferences.getCachedTimestamp. The
            // subtraction happens even if that id is not among the accounts.
            return count - countCalls(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()));
        }

        return 0;
    }

    /**
     * Given a member id, looks up the member's call log entry count
     * @param memberId member id
     * @return member call log entry count
     */
    public int countCalls(long memberId){
        // Returns 0 when logged out, which also makes the account-wide sums 0.
        int missedCalls = 0;
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            missedCalls = CallLogStore.getInstance().getUnreadVoicemailCount(memberId);
        }
        return missedCalls;
    }


    /**
     * Given a member id, looks up the member's call log entry count
     * @param memberId member id to lookup
     * @param callback result listener, will only receive 0 or 1 results
     */
    public void fetchCallCount(long memberId, @NonNull ResultCallback<Integer> callback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                int count = countCalls(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(count));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Given a member id, looks up the member's voicemail counter
     * @param memberId arbitrary member id
     * @return member's voicemail counter
     */
    public int countVoicemails(long memberId) {
        // Returns 0 when logged out, so the summed counters are 0 too.
        int voicemail = 0;
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            voicemail = CallLogStore.getInstance().getNotViewedMissedCallCount(memberId);
        }
        return voicemail;
    }

    /**
     * Given a member id, asynchronously looks up the member's voicemail counter
     * @param memberId arbitrary member's id
     * @param listener result listener, will only receive 0 or 1 results
     */
    public void fetchVoicemailCount(long memberId, @NonNull ResultCallback<Integer> listener) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                int unseen = countVoicemails(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> listener.onResult(unseen));
            });
        } else {
            listener.onResult(null);
        }
    }

    /**
     * Retrieves the voicemail counters of all members
     * @return summed voicemail counter
     */
    public int countAllVoicemails() {
        // A null account list gives 0. When logged out, every per-member call returns 0.
        ArrayList<MemberAccount> accounts = MemberAccountDao.getInstance().getAllMembers();

        if (accounts != null) {
            int count = 0;

            for (int i = 0;  i < accounts.size(); i++) {
                count += (countVoicemails(accounts.get(i).getMemberId() ));
            }
            return count;
        }

        return 0;
    }

    /**
     * Retrieves the summed voicemail counter and delivers it on the main thread
     * @param listener listener expecting a single result at most
     */
    public void fetchAllVoicemailCount(@NonNull ResultCallback<Integer> listener) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            // The sum is computed on the calling thread; only the delivery is posted to the main
            // thread.
            int count = countAllVoicemails();
            BackgroundExecutor.getInstance().runOnMainThread(() -> listener.onResult(count));
        } else {
            listener.onResult(null);
        }
    }

    /**
     * Asynchronously retrieves the summed voicemail counter, excluding voicemails
     * from the default member id
     * @param listener listener expecting a single result at most
     */
    public void fetchVoicemailCountExcludingDefault(@NonNull ResultCallback<Integer> listener) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                int count = countVoicemailsExcludingDefault();
                BackgroundExecutor.getInstance().runOnMainThread(() -> listener.onResult(count));
            });
        } else {
            listener.onResult(null);
        }
    }

    /**
     * Retrieves the summed voicemail counter, excluding the default member id
     * @return voicemail counter
     */
    private int countVoicemailsExcludingDefault() {
        ArrayList<MemberAccount> accounts = MemberAccountDao.getInstance().getAllMembers();

        if (accounts != null) {
            int count = 0;

            for (int i = 0;  i < accounts.size(); i++) {
                count += countVoicemails(accounts.get(i).getMemberId());
            }

            // Subtracts the counter for the id returned by AppPreferences.getCachedTimestamp,
            // whether or not that id is among the accounts.
            return count - CallRepository.getInstance().countVoicemails(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()));
        }

        return 0;
    }
}
