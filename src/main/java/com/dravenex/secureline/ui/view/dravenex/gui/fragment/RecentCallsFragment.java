/*
 * Shows one tab of the recent calls list (all, missed or live calls), pages records in from
 * CallRepository or builds them from live CallSession objects, and places a call again when a
 * history row is tapped. Bus events arrive in handleUIEvent, are turned into CallHandler messages
 * and then into small Runnable tasks that reload, clear or patch the adapter on the handler's
 * thread. Database reads for paging and deletes run on TaskExecutor and post their results back
 * through the same handler. The loading and endReached flags tie the scroll listener to
 * loadCallsAsync so that only one page load runs at a time. Bus listeners live from attach to
 * detach, while the action listener and scroll listener live from start to stop.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.calls.sip.CallSession;
import app.common.util.AppPreferences;
import app.common.util.ClientUtils;
import app.common.util.NetworkUtil;
import app.tests.vcard.TaskExecutor;
import app.log.Logger;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.contacts.model2.CallRecord;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.contacts.model2.LogSection;
import app.member.model.ExportResponse;
import app.member.model.StatusDetails;
import app.callhistory.VoiceServerCallRecords;
import app.contacts.adapter.RecentCallAdapter;
import app.events.ActionController;
import app.events.ActionListener;
import app.events.EventBus;
import app.events.ListAction;
import app.events.UiEventListener;
import app.contacts.model3.ContactInfo;
import app.messaging.tasks.SyncManager;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade.CallResult;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTRecentCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.conference_call_profile.ConferenceCallProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRecentCallLongPressDialog;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * Serves as the adapter's row listener, the parent activity's action listener and the bus listener
 * all at once, so every callback needs a live adapter and a resolved tab, both set up in
 * onCreateView.
 */
public class RecentCallsFragment extends BaseFragment implements View.OnClickListener, ActionListener, RecentCallAdapter.RecentCallListener, UiEventListener {

    /**
     * Argument key holding the ordinal of the CallsTab; newInstance writes it and onCreateView
     * reads it back.
     */
    private static final String FRAGMENT_USE_KEY = "fragment_use";

    /**
     * Bundle keys read in onAction for EDIT_MODE: the optional row id to preselect and the new
     * edit-mode flag.
     */
    public static final String ITEM_ID_TO_DELETE = "ITEM_ID_TO_DELETE";
    public static final String EDIT_MODE_VALUE = "EDIT_MODE_VALUE";

    private View rootView;
    private RecyclerView recyclerView;
    private RecentCallAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private View initialProgress;
    private View loadMoreProgress;
    /**
     * Tab this instance shows; it picks the queries in queryPage and queryAll and which event
     * tasks act at all.
     */
    private CallsTab tab;
    /**
     * True while a page load is pending; the scroll listener starts no new load while it is set,
     * and it stays true if onCreateView returns before the first load.
     */
    private boolean loading;
    /**
     * Set once a page comes back empty; after that, scrolling loads nothing more until the view is
     * rebuilt.
     */
    private boolean endReached;
    /**
     * Member id of the signed-in user, read from AppPreferences in onCreateView; every repository
     * query and the sync call use it.
     */
    private long currentMemberId;
    private String searchText;
    /**
     * Number of history rows asked for per page in queryPage.
     */
    private static final int PAGE_SIZE = 50;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Message codes that handleUIEvent stores in Message.arg1 and CallHandler dispatches on; zero
     * means no event matched.
     */
    private final int MSG_CODE_2 = 2;
    private final int MSG_CODE_3 = 3;
    private final int MSG_CODE_4 = 4;
    private final int MSG_CODE_5 = 5;
    private final int MSG_CODE_6 = 6;
    private final int MSG_CODE_7 = 7;
    private final int MSG_CODE_8 = 8;
    private final int MSG_CODE_9 = 9;
    private final int MSG_CODE_10 = 10;

    /**
     * Built when the fragment is constructed, so it is bound to that thread's looper; background
     * work posts here to reach the adapter.
     */
    private CallHandler handler = new CallHandler();


    /**
     * Places a call again from a history record. A conference record goes straight to
     * placeExtensionCall with its conference id and skips the rest. Any other record has its
     * dialable extension and CallUserData filled in by the scenarios below, then has its plus
     * prefix stripped and goes to VoiceFacade.placeCall. A failed result shows an error, and only
     * a success plays the vertical entry animation.
     */
    public static void placeCallFromRecord(Activity activity, CallRecord callRecord) {
        CallResult callResult = CallResult.VOICE_SUCCESS;
        VoiceCallListener listener = new VoiceCallListener();
        VoiceCallListener.CallUserData callUserData = listener.new CallUserData();
        callUserData.createMethod = "callWithRecentCallRecord";
        ArrayList<ContactBean> callParticipants = callRecord.getParticipants();

        String extensionToCall = null;

        // The value stored under this preference is used as the caller's member id here and in
        // every query below.
        long myMemberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

        // Conference calls need no extension resolution; this branch ends the method without the
        // animation or the error dialog.
        if (callRecord.isConferenceCall()) {
            VoiceCallUtils.placeExtensionCall(myMemberId, null, callRecord.getConferenceId(), false);
        } else {
            // Resolve extension
            if (callParticipants.size() == 1) {
                ContactBean contactParticipant = callParticipants.get(0);
                // Scenario A: the record has a participant entry
                if (contactParticipant != null) {
                    // Scenario A.1: participant with a member id
                    if (contactParticipant.getMemberId() != -1) {

                        if (callRecord.getPhoneNumber() != null) {
                            callUserData.phoneNumber = callRecord.getPhoneNumber();
                            callUserData.isGuid = false;

                            // Secure records only use the number if it belongs to the member
                            if (callRecord.isSecure()) {
                                // Example: a secure record with a number that isDuplicate does not
                                // tie to this member leaves extensionToCall null, so the
                                // preferred-number and global-id fallbacks below decide the target
                                // instead.
                                if (ContactManager.getInstance().isDuplicate(callRecord.getPhoneNumber(), contactParticipant.getMemberId())) {
                                    extensionToCall = callRecord.getPhoneNumber();
                                }
                            } else {
                                extensionToCall = callUserData.phoneNumber;
                            }
                        }

                        // Given phone number fails or does not contain phone number, fetch preferred number, then secure ID
                        if (extensionToCall == null) {
                            String preferredNumber = ContactManager.getInstance().getPreferredNumber(contactParticipant.getMemberId(), false);

                            // Case 1: Resolved using preferred number
                            if (preferredNumber != null && !preferredNumber.isEmpty()) {
                                callUserData.phoneNumber = preferredNumber;
                                callUserData.isGuid = false;
                                extensionToCall = preferredNumber;
                            }
                            // Case 2: Extension by GUID which could be null
                            else {
                                // Last fallback is the participant's global id, flagged with
                                // isGuid so the call layer treats the extension as an id rather
                                // than a number; it may be null.
                                extensionToCall = contactParticipant.getGlobalId();
                                callUserData.isGuid = true;
                                callUserData.phoneNumber = extensionToCall;

                                if (extensionToCall == null) {
                                    Logger.logDebug("CTRecentCallsFragment", LogSection.Voice, "Extension is null: Case 1");
                                }
                            }
                        }

                        // Set whichever of the three sources above produced the extension.
                        callUserData.isSecure = callRecord.isSecure();
                        callUserData.memberId = contactParticipant.getMemberId();
                    }
                    // Scenario A.2: Standard Contact
                    else if (contactParticipant.getStandardId() != -1) {
                        // Resolves the record's number against the caller's own member id and then
                        // strips the plus prefix before it is stored in the call data.
                        extensionToCall = VoiceCallUtils.resolveDisplayNumber(myMemberId, callRecord.getPhoneNumber());
                        extensionToCall = VoiceCallUtils.stripPlusPrefix(extensionToCall);

                        callUserData.phoneNumber = extensionToCall;
                        callUserData.isFromContactList = false;
                        callUserData.isGuid = false;
                        // The standard contact id comes from the record's linked group id, not
                        // from the participant bean.
                        callUserData.standardContactId = callRecord.getLinkedGroupId();

                        if (extensionToCall == null) {
                            Logger.logDebug("CTRecentCallsFragment", LogSection.Voice, "Extension is null: Case 2");
                        }
                    }
                    // Scenario A.3: Contact with no id component (memberId or standardId)
                    else {
                        extensionToCall = callRecord.getPhoneNumber();
                        callUserData.phoneNumber = extensionToCall;
                        callUserData.isGuid = false;
                        callUserData.isFromContactList = false;
                        // The plus prefix is recorded before the shared strip below removes it
                        // from the dialed extension.
                        callUserData.isPlusPrefixExists = VoiceCallUtils.hasPlusPrefix(extensionToCall);

                        if (extensionToCall == null) {
                            Logger.logDebug("CTRecentCallsFragment", LogSection.Voice, "Extension is null: Case 3");
                        }
                    }
                }
                // Scenario B: the participant entry is null
                else {
                    extensionToCall = callRecord.getPhoneNumber();
                    callUserData.phoneNumber = extensionToCall;
                    callUserData.isGuid = false;
                    callUserData.isFromContactList = false;
                    callUserData.isPlusPrefixExists = VoiceCallUtils.hasPlusPrefix(extensionToCall);

                    if (extensionToCall == null) {
                        Logger.logDebug("CTRecentCallsFragment", LogSection.Voice, "Extension is null: Case 4");
                        Logger.debugLocalized("CTRecentCallsFragment", LogSection.Voice, callUserData.toString());
                    }
                }
            }
            // No participant or several participants
            else {
                // Scenario C: look up a contact by the record's phone number
                Long id = null;
                ContactBean contactFromHistory = null;
                if (callRecord.getPhoneNumber() != null) {
                    // Looks up a linked contact id for this number; a record without a number
                    // skips the lookup and is dialed as a bare number.
                    id = ContactManager.getInstance().findLinkId(myMemberId, callRecord.getPhoneNumber(), true);
                }
                if (id != null) {
                    contactFromHistory =  ContactManager.getInstance().getContactById(id);
                }

                // Both the id and the contact must resolve before the call is marked secure and
                // tied to that member; otherwise the record is dialed as an unknown number.
                if (id != null && contactFromHistory != null) {
                    callUserData.phoneNumber = callRecord.getPhoneNumber();
                    callUserData.isGuid = false;
                    callUserData.isSecure = true;
                    callUserData.memberId = id;
                    extensionToCall = callUserData.phoneNumber;
                } else {
                    extensionToCall = callRecord.getPhoneNumber();
                    callUserData.phoneNumber = extensionToCall;
                    callUserData.isGuid = false;
                    callUserData.isFromContactList = false;
                    callUserData.isPlusPrefixExists = VoiceCallUtils.hasPlusPrefix(extensionToCall);

                    if (extensionToCall == null) {
                        Logger.logDebug("CTRecentCallsFragment", LogSection.Voice, "Extension is null: Case 4");
                        Logger.debugLocalized("CTRecentCallsFragment", LogSection.Voice, callUserData.toString());
                    }
                }
            }

            // Every non-conference path passes through here, so the extension handed to placeCall
            // never keeps its plus sign; the fact that it had one was saved earlier in
            // isPlusPrefixExists on some paths.
            extensionToCall = VoiceCallUtils.stripPlusPrefix(extensionToCall);

            VoiceFacade pMgr = ManagerHub.getInstance().getVoiceFacade();

            // The line to call from is the record's target MBN; when that is null or empty, the
            // caller's own preferred number is used instead.
            String targetNumber = callRecord.getTargetMbn();
            if (TextUtils.isEmpty(targetNumber)) {
                targetNumber = ContactManager.getInstance().getPreferredNumber(myMemberId, false);
            }

            if (extensionToCall == null) {
                Logger.logDebug("CTRecentCallsFragment", LogSection.Voice, "Extension is null: Prior to placing call");
                Logger.debugLocalized("CTRecentCallsFragment", LogSection.Voice, callUserData.toString());
            }
            callUserData.placeCallMethod = "callWithRecentCallRecord";
            // placeCall is reached even when extensionToCall is null; the debug log above is the
            // only check.
            callResult = pMgr.placeCall(myMemberId, extensionToCall, targetNumber, callUserData);

            if (callResult == CallResult.VOICE_SUCCESS) {
                activity.overridePendingTransition(R.anim.screen_vertical_appear, 0);
            } else {
                VoiceCallUtils.showVoiceCallError(activity, callResult);
            }
        }
    }

    /**
     * Reloads the list from scratch when a standard contact's profile changes and its number
     * already appears in the adapter, so rows pick up the new name.
     */
    class ProfileUpdatedTask implements Runnable {

        Object payload;

        ProfileUpdatedTask(Object payload) {
            this.payload = payload;
        }

        @UiThread
        @Override
        public void run() {
            if (payload instanceof ExportResponse) {
                ExportResponse exportProfileResponse = (ExportResponse) payload;

                String number = exportProfileResponse.getContent().getPhoneNumber();

                if (adapter != null && adapter.containsNumber(number)) {
                    Logger.debug("WI-5392", "Fragment:calling clearAllData() from OnStandardContactProfileUpdated" + tab.ordinal());
                    adapter.clearAll();
                    loadCallsAsync();
                }
            }
        }
    }

    /**
     * Reloads the list when an attempt to add a standard contact names a number that is currently
     * shown without a name.
     */
    class AddContactAttemptTask implements Runnable {

        Object payload;

        AddContactAttemptTask(Object payload) {
            this.payload = payload;
        }

        @UiThread
        @Override
        public void run() {
            if (payload instanceof String
                    && adapter != null
                    && adapter.containsUnnamedNumber((String) payload)) {

                Logger.debug("WI-5392",
                        "Fragment:calling clearAllData() from OnUpdateListOnAddStandardContactAttempt"
                                + tab.ordinal());

                adapter.clearAll();
                loadCallsAsync();
            }
        }
    }

    /**
     * Same reload as above, triggered when a standard contact is actually added and its number
     * matches an unnamed row.
     */
    class StandardContactAddedTask implements Runnable {

        Object payload;

        StandardContactAddedTask(Object payload) {
            this.payload = payload;
        }

        @UiThread
        @Override
        public void run() {

            if (payload instanceof ContactInfo
                    && adapter != null
                    && adapter.containsUnnamedNumber(((ContactInfo) payload).getPhoneNumber())) {

                Logger.debug("GEN-12339",
                        "Fragment:calling clearAllData() from OnStandardContactAdded"
                                + tab.ordinal());

                adapter.clearAll();
                loadCallsAsync();
            }
        }
    }

    /**
     * Clears pending flags on a single row when a member-contact status arrives for the current
     * member that is unverified and names exactly one item; any other status is ignored.
     */
    class ConferenceUpdateTask implements Runnable {

        Object payload;

        ConferenceUpdateTask(Object payload) {
            this.payload = payload;
        }

        @UiThread
        @Override
        public void run() {

            if (payload instanceof StatusDetails
                    && adapter != null) {

                StatusDetails details = (StatusDetails) payload;

                if (details.getId() == currentMemberId
                        && !details.isVerified() && details.getItemIds().size() == 1) {

                    adapter.clearPendingFlags(details.getItemIds().get(0));
                }
            }
        }
    }

    /**
     * Pulls newer records into the list without clearing it; used by the call start and call end
     * messages.
     */
    class ReloadTask implements Runnable {

        @UiThread
        @Override
        public void run() {
            refreshCalls();
        }
    }

    /**
     * Tells the adapter to refresh its selection state; CallHandler schedules it only for the ALL
     * tab.
     */
    class RefreshTask implements Runnable {

        @UiThread
        @Override
        public void run() {
            adapter.refreshSelection();
        }
    }

    /**
     * Reloads only while the fragment is attached and shows the ALL tab; a call-finished push
     * affects no other tab.
     */
    class AllCallsTask implements Runnable {

        @UiThread
        @Override
        public void run() {

            if (isAdded() && tab.equals(CallsTab.ALL)) {
                refreshCalls();
            }
        }
    }

    /**
     * Live calls are rebuilt from scratch rather than merged, so the adapter is cleared first;
     * only the ACTIVE tab does this.
     */
    class ActiveCallsTask implements Runnable {

        @UiThread
        @Override
        public void run() {

            if (tab.equals(CallsTab.ACTIVE)) {

                Logger.debug("GEN-12339",
                        "Fragment:calling clearAllData() from UpdateActiveCallsList"
                                + tab.ordinal());

                adapter.clearAll();
                refreshCalls();
            }
        }
    }

    /**
     * Runs when call records arrive from the voice service after a pull-to-refresh sync; it
     * reloads newer records and may end the refresh spinner.
     */
    class ListUpdateTask implements Runnable {

        @NonNull
        private Object payload;

        ListUpdateTask(@NonNull Object payload) {
            this.payload = payload;
        }

        @UiThread
        @Override
        public void run() {

            // The fragment may have left its activity between the post and the run, and the
            // adapter should not be touched then.
            if (!isAdded()) {
                return;
            }

            refreshCalls();

            // Stop the pull-to-refresh indicator once the server reports the records as complete
            if (swipeRefreshLayout != null && swipeRefreshLayout.isEnabled() && swipeRefreshLayout.isRefreshing()) {
                // Only a last page stops the spinner; earlier pages or other payload types leave
                // it running so the user sees the sync is still going.
                if (payload instanceof VoiceServerCallRecords
                        && ((VoiceServerCallRecords) payload).getJalraRex().isLastPage()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Turns event codes into posted tasks. Call start and call end codes (2, 3, 4) queue a reload,
     * a full ACTIVE-tab rebuild 100 ms later and, on the ALL tab, a selection refresh. Contact and
     * sync codes post a single task that carries the event payload.
     */
    private class CallHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            int code = msg.arg1;
            if (code == MSG_CODE_2) {

                post(new ReloadTask());
                postDelayed(new ActiveCallsTask(), 100);
                scheduleRefresh();

            } else if (code == MSG_CODE_3) {

                post(new ReloadTask());
                postDelayed(new ActiveCallsTask(), 100);
                scheduleRefresh();

            } else if (code == MSG_CODE_10) {

                post(new AllCallsTask());

            } else if (code == MSG_CODE_4) {

                post(new ReloadTask());
                postDelayed(new ActiveCallsTask(), 100);
                scheduleRefresh();

            } else if (code == MSG_CODE_5) {

                post(new StandardContactAddedTask(msg.obj));

            } else if (code == MSG_CODE_6) {

                post(new ConferenceUpdateTask(msg.obj));

            } else if (code == MSG_CODE_7) {

                post(new AddContactAttemptTask(msg.obj));

            } else if (code == MSG_CODE_8) {

                post(new ProfileUpdatedTask(msg.obj));

            } else if (code == MSG_CODE_9) {

                post(new ListUpdateTask(msg.obj));
            }

            // Called for every message, including codes that match no branch.
            super.handleMessage(msg);
        }

        /**
         * Delays the selection refresh by 100 ms, the same delay as the ACTIVE rebuild queued just
         * before it.
         */
        private void scheduleRefresh() {

            if (tab.equals(CallsTab.ALL)) {
                postDelayed(new RefreshTask(), 100);
            }
        }
    }

    /**
     * Loads one page for the current tab. ALL and MISSED differ only in the boolean passed to
     * getCallsPaged, and offset is the timestamp of the last row shown, or null for the first
     * page. ACTIVE ignores offset and page size and returns every live session each time.
     */
    private ArrayList<CallRecord> queryPage(Long offset) {

        ArrayList<CallRecord> repositoryRecords = null;

        switch (tab) {

            case ALL:

                repositoryRecords = CallRepository.getInstance().getCallsPaged(
                        currentMemberId, offset, PAGE_SIZE,
                        false);
                break;

            case MISSED:

                repositoryRecords = CallRepository.getInstance().getCallsPaged(
                        currentMemberId, offset, PAGE_SIZE,
                        true);
                break;

            case ACTIVE:

                repositoryRecords = buildActiveCallRecords(CallSession.listLiveNamedCalls());
                break;
        }

        return repositoryRecords;
    }

    /**
     * Like queryPage, but without a page size: it asks the repository for records relative to the
     * given timestamp. ACTIVE again returns the live sessions.
     */
    private ArrayList<CallRecord> queryAll(Long timestamp) {

        ArrayList<CallRecord> repositoryRecords = null;

        switch (tab) {

            case ALL:

                repositoryRecords = CallRepository.getInstance().getCalls(currentMemberId, timestamp, false);
                break;

            case MISSED:

                repositoryRecords = CallRepository.getInstance().getCalls(currentMemberId, timestamp, true);
                break;

            case ACTIVE:

                repositoryRecords = buildActiveCallRecords(CallSession.listLiveNamedCalls());
                break;
        }

        return repositoryRecords;
    }

    /**
     * Wraps each live CallSession in a synthetic CallRecord stamped with the current time, marked
     * dirty, typed as incoming and ON_CALL, with its sequence set to the session's callId.
     * handleRecordClick relies on the dirty flag and the sequence to find the session again. A
     * null or empty list yields an empty list.
     */
    private ArrayList<CallRecord> buildActiveCallRecords(ArrayList<CallSession> callSessions) {

        ArrayList<CallRecord> activeRecords = new ArrayList<>();

        if (callSessions == null || callSessions.isEmpty()) {
            return activeRecords;
        }

        for (CallSession session : callSessions) {

            // A session with this exact number gets no row.
            if (session.getNumber().compareTo("810") == 0) {
                continue;
            }

            CallRecord cr = new CallRecord();

            cr.setCallDate(ClientUtils.getCurrentTimeMillis());
            cr.setDirty(true);
            cr.setCallType(CallType.INCOMING_CALL);
            cr.setCallStatus(CallState.ON_CALL);
            cr.setSequence(session.callId);

            // The session's data is the CallUserData that was attached when the call was placed;
            // without it the record gets only the number, a location label and the display name.
            VoiceCallListener.CallUserData callUserData = (VoiceCallListener.CallUserData) session.getData();

            if (callUserData != null) {

                // Sessions for which isDraveNexNumber is true become conference rows whose number
                // field holds the conversation subject for the stored conference id.
                if (session.isDraveNexNumber()) {
                    cr.setCallType(CallType.AUDIO_CONFERENCE_CALL);
                    cr.setPhoneNumber(ConversationManager.getInstance().getConversationSubject(callUserData.conferenceId));//conferenceId
                    cr.setNickname(CallType.AUDIO_CONFERENCE_CALL.getLabel(getActivity()));
                    cr.setTargetMbn(session.getDisplayName());
                } else {
                    cr.setSecure(callUserData.isSecure);
                    // A member id other than -1 puts that member's contact in as the only
                    // participant; otherwise a standard contact id other than -1 is looked up the
                    // same way.
                    if (callUserData.memberId != -1) {
                        ContactBean contactBean = ContactManager.getInstance().getContactById(callUserData.memberId);
                        ArrayList<ContactBean> participants = new ArrayList<>();
                        participants.add(contactBean);
                        cr.setParticipants(participants);
                    } else {
                        if (callUserData.standardContactId != -1) {
                            ContactBean contactBean = ContactManager.getInstance().getContactByStandardId(callUserData.standardContactId);
                            ArrayList<ContactBean> participants = new ArrayList<>();
                            participants.add(contactBean);
                            cr.setParticipants(participants);
                        }

                        cr.setTargetMbn(session.getDisplayName());
                        cr.setNickname(VoiceCallUtils.getCallLocation(getActivity(), session.getNumber()));
                        cr.setPhoneNumber(session.getNumber());
                    }

                    cr.setTargetMbn(session.getDisplayName());
                    cr.setNickname(VoiceCallUtils.getCallLocation(CTAppExtension.getAppContext(), session.getNumber()));
                    cr.setPhoneNumber(session.getNumber());
                }

                //Set callRecordId as Unique Id
                cr.setRowId(callUserData.callId);
            } else {
                cr.setPhoneNumber(session.getNumber());
                cr.setNickname(VoiceCallUtils.getCallLocation(CTAppExtension.getAppContext(), session.getNumber()));
                cr.setTargetMbn(session.getDisplayName());
            }

            activeRecords.add(cr);
        }

        return activeRecords;
    }

    /**
     * Synchronous version of the paging load; it blocks the calling thread for the query, and the
     * same empty-page rule sets endReached.
     */
    @Deprecated
    private void loadCallsSync() {
        loading = true;
        Long offset = adapter.getLastTimestamp();
        ArrayList<CallRecord> callRecords = queryPage(offset);
        if (callRecords != null && callRecords.size() > 0) {
            adapter.onItemsAdded(callRecords);
        } else {
            endReached = true;
        }
        loading = false;
    }

    /**
     * Loads the next page off the UI thread. It sets loading first so the scroll listener cannot
     * start a second load, reads the offset from the adapter, queries on TaskExecutor and posts
     * the result back through handler. A non-empty page is appended, while an empty or null page
     * updates the empty state and sets endReached. Either way loading is cleared and both spinners
     * are hidden.
     */
    private void loadCallsAsync() {
        loading = true;
        final Long offset = adapter.getLastTimestamp();

        //The first load will show progress bar in the center of the screen, all consecutive
        //loads will show in list footer
        if (offset != null) {
            loadMoreProgress.setVisibility(View.VISIBLE);
        } else {
            initialProgress.setVisibility(View.VISIBLE);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; the adapter must not be touched here, only inside
                // the posted block.
                final ArrayList<CallRecord> callRecords = queryPage(offset);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callRecords != null && callRecords.size() > 0) {
                            adapter.onItemsAdded(callRecords);
                            loading = false;
                        } else {
                            adapter.updateEmptyState();
                            endReached = true;
                            loading = false;
                        }

                        // Both spinner views are hidden together, and the null check on the first
                        // guards both.
                        if (initialProgress != null) {
                            initialProgress.setVisibility(View.GONE);
                            loadMoreProgress.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pull-to-refresh on the ALL tab starts a server sync of call logs instead of a local reload.
     * The spinner is stopped at once when a sync is running or blocked or when there is no
     * network. On success it stays on until ListUpdateTask sees the last page of records.
     */
    private void setupRefresh() {

        swipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);

        swipeRefreshLayout.setOnRefreshListener(() -> {

            if (SyncManager.isSyncing() || SyncManager.isSyncBlocked(getActivity())) {

                Toast.makeText(getActivity(), R.string.sl2IsSyncingNow, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            if (NetworkUtil.isNetworkAvailable(getActivity()))
                SyncManager.getInstance().syncCallLogs(currentMemberId);
            else {
                NetworkUtil.showNetworkError(getActivity());
                swipeRefreshLayout.setRefreshing(false);
            }


        });

    }

    /**
     * Runs the query on the calling thread, bounded by the newest row's timestamp, and hands the
     * records to onItemsLoaded; an empty or null result leaves the list as it is.
     */
    private void refreshCalls() {
        ArrayList<CallRecord> callRecords = queryAll(adapter.getFirstTimestamp());
        if (callRecords != null && callRecords.size() > 0) {
            adapter.onItemsLoaded(callRecords);
        }
    }

    /**
     * Rows on the ACTIVE tab, and dirty rows on any tab, stand for live calls, so tapping one
     * brings that CallSession forward instead of dialing again. Other rows place a new call,
     * except in edit mode, where a tap is not a call.
     */
    private void handleRecordClick(CallRecord callRecord) {

        // Check whether record is active call
        if (tab.equals(CallsTab.ACTIVE) || callRecord.isDirty()) {

            // The record's sequence holds the session's callId, set in buildActiveCallRecords; if
            // the call has ended meanwhile, nothing happens.
            CallSession session = CallSession.findById(callRecord.getSequence());

            if (session != null) {
                session.activateExclusively();
                Intent activity;
                // A ready session or one that is not secured opens the outgoing call screen; any
                // other session opens the incoming screen.
                if (session.isReady() || session.secured == false) {
                    activity = ScreenIntents.outgoingCallIntent(CTAppExtension.getAppContext(), false);
                } else {
                    activity = ScreenIntents.incomingCallIntent(CTAppExtension.getAppContext());
                }
                startActivity(activity);
            }
        } else {
            if (adapter.isEditMode()) return;
            placeCallFromRecord(getActivity(), callRecord);
        }
    }

    /**
     * The tab is stored by ordinal, so reordering the CallsTab constants would change which tab an
     * existing argument bundle opens.
     */
    public static RecentCallsFragment newInstance(CallsTab use) {
        RecentCallsFragment fragment = new RecentCallsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_USE_KEY, use.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns 0 unless the adapter is in edit mode and has a non-null selection list; otherwise it
     * returns the size of that list.
     */
    public int getSelectedItemsCountToDelete() {
        int counter = 0;
        boolean deletePressed = adapter.isEditMode();
        ArrayList<CallRecord> itemsToRemove = adapter.getSelectedItems();
        Logger.debug("GEN-12339", "getSelectedItemsCountToDelete()->deletePressed.isEditMode="
                + deletePressed + ".itemsToRemoveSize="
                + (itemsToRemove != null ? itemsToRemove.size() : "-1"));
        Logger.debug("GEN-12339",
                "getSelectedItemsCountToDelete()->deletePressed.FragmentOnScreenOrdianl="
                        + tab.ordinal());
        if (deletePressed && itemsToRemove != null) {
            counter = itemsToRemove.size();
        }
        return counter;
    }

    @Override
    public void onClick(View v) {
        //Not used
    }

    /**
     * Keeps the parent's check-all box in step with the adapter's selection; does nothing under
     * any other activity.
     */
    @Override
    public void onAllSelectedChanged(boolean isAllSelected) {
        Activity parentActivity = getActivity();
        if (parentActivity instanceof CTRecentCallActivity) {
            CTRecentCallActivity activity = (CTRecentCallActivity) parentActivity;
            activity.setCheckAllChecked(isAllSelected);
        }
    }

    /**
     * Removes the row with this id from the adapter only; the repository is not touched here. An
     * unknown id does nothing.
     */
    public void removeItem(long id) {
        CallRecord record = adapter.findById(id);
        if (record != null) {
            ArrayList<CallRecord> records = new ArrayList<>();
            records.add(record);
            adapter.removeItems(records);
        }
    }

    /**
     * Opens a row by id through the same path as a tap; an unknown id does nothing.
     */
    public void openRecordById(long id) {
        CallRecord record = adapter.findById(id);
        if (record != null) {
            handleRecordClick(record);
        }
    }

    @Override
    public void onEmptyStateChanged(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the views, the adapter and the tab from the arguments before the secure-launch check.
     * If that check fails, the view is returned without a member id or a first load, and loading
     * stays true, so scrolling never loads pages either.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_recent_call, container, false);

        searchText = "";
        endReached = false;
        loading = true;

        // Throws if the arguments were not set through newInstance.
        tab = CallsTab.values()[getArguments().getInt(FRAGMENT_USE_KEY)];

        recyclerView = rootView.findViewById(R.id.callsRecyclerView);
        emptyView = rootView.findViewById(R.id.noItemsToDisplayBackText);
        initialProgress = rootView.findViewById(R.id.initializeProgressBar);
        loadMoreProgress = rootView.findViewById(R.id.loadMoreProgressBar);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecentCallAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeToRefresh);


        if (!ensureSecureLaunch()) {
            return rootView;
        }

        currentMemberId = AppPreferences.getCachedTimestamp(getActivity());

        loadCallsAsync();

        return rootView;
    }

    /**
     * Number of rows on screen minus one, measured on the first downward scroll and kept for the
     * fragment's life.
     */
    private Integer visibleSpan;

    /**
     * Starts the next page when a downward scroll brings the end of the list within one screen.
     * Example: with 50 items, first visible position 40 and visibleSpan 9, 50 - 1 - 40 = 9 is
     * below 10, so loadCallsAsync runs unless a load is pending or the end was reached.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                if (visibleSpan == null) {
                    visibleSpan = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
                }

                boolean isLast = (adapter.getItemCount() - 1 - layoutManager.findFirstVisibleItemPosition()) < (visibleSpan + 1);

                if (isLast && !endReached && !loading) {
                    loadCallsAsync();
                }
            }
        }
    };

    @Override
    public void onItemLongClick(CallRecord record) {

        // A row counts as an unknown contact when it has no participants or its first participant
        // is hidden or deleted; the long-press dialog uses that to pick its options.
        boolean isUnknownContact = (record.getParticipants() == null
                || record.getParticipants().isEmpty()
                || record.getParticipants().get(0).isHidden()
                || record.getParticipants().get(0).isDeleted());

        CTRecentCallLongPressDialog dialog = CTRecentCallLongPressDialog.newInstance(
                record.getRowId(), isUnknownContact);
        CommonUtils.showDialogSafely(getActivity(), CTRecentCallLongPressDialog.TAG, dialog);
    }

    @Override
    public void onItemClick(CallRecord record) {
        handleRecordClick(record);
    }

    /**
     * Removes the same nine bus registrations made in onAttachContext, so no events reach a
     * detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        EventBus.getInstance().removeListener("EVENT_OUTGOING_CALL_INITIATED", this);
        EventBus.getInstance().removeListener("EVENT_INCOMING_CALL_INITIATED", this);
        EventBus.getInstance().removeListener("EVENT_CALL_DISCONNECTED", this);
        EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT", this);
        EventBus.getInstance().removeListener("EVENT_ADD_MEMBER_CONTACT", this);
        EventBus.getInstance().removeListener("EVENT_UPDATE_CALL_HISTORY_LIST_ON_STANDARD_CONTACT_ADD_ATTEMPT", this);
        EventBus.getInstance().removeListener("EVENT_STANDARD_CONTACT_PROFILE_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_GET_VOICE_SERVICE_RECORDED_CALLS_SUCCESS", this);
        EventBus.getInstance().removeListener("EVENT_CALL_FINISHED_PUSH", this);
    }


    /**
     * Registers for call, contact and sync events; each one ends up in handleUIEvent. Must stay in
     * step with the removals in onDetach.
     */
    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);

        EventBus.getInstance().addListener("EVENT_OUTGOING_CALL_INITIATED", this);
        EventBus.getInstance().addListener("EVENT_INCOMING_CALL_INITIATED", this);
        EventBus.getInstance().addListener("EVENT_CALL_DISCONNECTED", this);
        EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT", this);
        EventBus.getInstance().addListener("EVENT_ADD_MEMBER_CONTACT", this);
        EventBus.getInstance().addListener("EVENT_UPDATE_CALL_HISTORY_LIST_ON_STANDARD_CONTACT_ADD_ATTEMPT", this);
        EventBus.getInstance().addListener("EVENT_STANDARD_CONTACT_PROFILE_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_GET_VOICE_SERVICE_RECORDED_CALLS_SUCCESS", this);
        EventBus.getInstance().addListener("EVENT_CALL_FINISHED_PUSH", this);
    }

    /**
     * Parent actions and scrolling are only wanted while the fragment is started; onStop undoes
     * both.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() instanceof ActionController) {
            ((ActionController) getActivity()).addActionListener(this);
        }

        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() instanceof ActionController) {
            ((ActionController) getActivity()).removeActionListener(this);
        }

        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onInfoClick(CallRecord record) {
        // A conference opens its call profile; any other call opens its first participant's profile.
        if (record.isConferenceCall()) {
            startActivity(ScreenIntents.conferenceCallProfileIntent(getActivity(), record.getRowId())
                    .putExtra(ConferenceCallProfileActivity.FROM_CALL_LOG_EXTRA, true));
        } else if (record.getParticipants() != null && !record.getParticipants().isEmpty()) {
            ContactBean participant = record.getParticipants().get(0);
            startActivity(ScreenIntents.profileIntent(getActivity(), participant.getMemberId(), participant.getStandardId()));
        }
    }

    /**
     * Runs after onCreateView, so the swipe layout already exists; only the ALL tab can be pulled
     * to refresh.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (tab == CallsTab.ALL) {
            setupRefresh();
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * The tabs of the recent calls screen.
     *
     * @see RecentCallsFragment RecentCallsFragment
     */
    public enum CallsTab {
        /**
         * Order matters: newInstance stores and onCreateView restores a tab by its ordinal.
         */
        ALL, MISSED, ACTIVE
    }


    /**
     * Actions come from the parent activity. A search filters the adapter and jumps to the top.
     * EDIT_MODE toggles selection, optionally preselecting one row. CLEAR and REFRESH carry a
     * CallsTab payload and ignore any other payload type. CHECK_ALL_TO_DELETE selects or deselects
     * every row.
     */
    @Override
    public void onAction(ListAction action, Object payload) {

        switch (action) {

            case SEARCH_QUERY_CHANGED:
                String query = (String) payload;
                searchText = query;
                adapter.applyFilter(query);
                recyclerView.scrollToPosition(0);
                break;

            case EDIT_MODE:

                Bundle bundle = (Bundle) payload;

                // Stays null when the bundle has no row id, so edit mode opens with nothing
                // preselected.
                Long itemIdToDelete = null;
                if (bundle.containsKey(ITEM_ID_TO_DELETE)) {
                    itemIdToDelete = bundle.getLong(ITEM_ID_TO_DELETE);
                }
                boolean editModeValue = bundle.getBoolean(EDIT_MODE_VALUE);

                adapter.setEditMode(editModeValue, itemIdToDelete);
                break;

            case CLEAR:

                if (!(payload instanceof CallsTab)) {
                    return;
                }

                CallsTab callsTab = (CallsTab) payload;

                // Only the fragment whose tab matches the payload deletes its selection.
                if (callsTab.ordinal() == tab.ordinal()) {

                    Logger.debug("GEN-12339", "Fragment:receiveNotification CLEAR->CallsTab.ordinal="
                            + callsTab.ordinal());

                    // The selection is copied before the background work, so later changes to the
                    // selection in the adapter do not change what gets deleted.
                    final ArrayList<CallRecord> items = new ArrayList<>(adapter
                            .getSelectedItems());

                    TaskExecutor.getInstance().execute(() -> {

                        // Refresh badge counter if unviewed missed calls are cleared.
                        boolean hasUnviewedEntries = false;
                        // Deleting an unviewed missed call changes the missed-call badge, so the
                        // badge is recounted after the delete when any such record is found.
                        for (CallRecord record : items) {

                            if (record.getCallType() == CallType.MISSED_CALL && !record
                                    .isViewed()) {

                                hasUnviewedEntries = true;
                                break;
                            }
                        }
                        if (CallRepository.getInstance().deleteCallsByIds(items)) {

                            Logger.debug("GEN-12339",
                                    "Fragment:receiveNotification CLEAR->CallsTab.ordinal="
                                            + callsTab.ordinal() + "CLEAR PERFORMED IN DB");

                            // Rows leave the adapter only after the database delete reports
                            // success, and only if the fragment is still attached when the post
                            // runs.
                            handler.post(() -> {

                                if (isAdded()) {
                                    Logger.debug("GEN-12339",
                                            "Fragment:receiveNotification CLEAR->CallsTab.ordinal="
                                                    + callsTab.ordinal()
                                                    + "CLEAR DISPATCHED TO UI");
                                    adapter.removeItems(items);
                                }
                            });
                        }

                        if (hasUnviewedEntries) {

                            BadgeManager.refreshBadgeCount();
                            EventBus.getInstance()
                                    .dispatchEvent("EVENT_MISSED_CALLS_COUNT_UPDATED",
                                            null);
                        }


                    });
                }
                break;

            case REFRESH:

                if (!(payload instanceof CallsTab)) {
                    return;
                }

                CallsTab refreshTab = (CallsTab) payload;

                // The reload runs in each fragment whose tab differs from the payload's tab; the
                // matching fragment keeps its list.
                if (refreshTab.ordinal() != tab.ordinal()) {

                    Logger.debug("GEN-12339", "Fragment:receiveNotification REFRESH->CallsTab.ordinal="
                            + refreshTab.ordinal());

                    Logger.debug("GEN-12339",
                            "Fragment:calling clearAllData() from receiveNotification REFRESH"
                                    + tab.ordinal());

                    adapter.clearAll();
                    loadCallsAsync();
                }
                break;

            case CHECK_ALL_TO_DELETE:
                adapter.selectAll((Boolean) payload);
                break;
        }

    }

    /**
     * Maps each bus event to a handler message code and carries the payload for the events whose
     * tasks need it. arg1 starts at 0, so an event name not listed here is dropped by the check
     * below instead of reaching CallHandler.
     */
    @Override
    public void handleUIEvent(String event, Object payload) {

        Message msg = handler.obtainMessage();
        msg.arg1 = 0;

        switch (event) {
            case "EVENT_INCOMING_CALL_INITIATED":
                msg.arg1 = MSG_CODE_3;
                break;
            case "EVENT_ADD_MEMBER_CONTACT":
                msg.arg1 = MSG_CODE_6;
                msg.obj = payload;
                break;
            case "EVENT_CALL_DISCONNECTED":
                msg.arg1 = MSG_CODE_4;
                break;
            case "EVENT_UPDATE_CALL_HISTORY_LIST_ON_STANDARD_CONTACT_ADD_ATTEMPT":
                msg.arg1 = MSG_CODE_7;
                msg.obj = payload;
                break;
            case "EVENT_OUTGOING_CALL_INITIATED":
                msg.arg1 = MSG_CODE_2;
                break;
            case "EVENT_ADD_STANDARD_CONTACT":
                msg.arg1 = MSG_CODE_5;
                msg.obj = payload;
                break;
            case "EVENT_CALL_FINISHED_PUSH":
                msg.arg1 = MSG_CODE_10;
                break;
            case "EVENT_GET_VOICE_SERVICE_RECORDED_CALLS_SUCCESS":
                msg.arg1 = MSG_CODE_9;
                msg.obj = payload;
                break;
            case "EVENT_STANDARD_CONTACT_PROFILE_UPDATED":
                msg.arg1 = MSG_CODE_8;
                msg.obj = payload;
                break;
        }

        // Zero is the "no match" value, which is why every code defined above is positive.
        if (msg.arg1 > 0) {
            handler.sendMessage(msg);
        }
    }
}
