/*
 * The activity builds the presenter with a call id and a call-log flag, and start() turns them
 * into a conference id and a current-member id before registering for bus events. loadContent then
 * sends the avatar, conversation info, shared files count and participant loads through the model,
 * and each result comes back to a handler that updates the view. Bus events arrive on worker
 * threads and are re-posted through the model. Messaging a participant goes through a lookup, then
 * a creation request when none is found, and then the created or failed event.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call.conference_call_profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.log.Logger;
import app.contacts.model2.CallRecord;
import app.contacts.model2.ContactBean;
import app.contacts.model2.LogSection;
import app.events.EventBus;
import app.events.UiEventListener;
import app.calls.sip.CallEvent;
import app.calls.sip.ProfileData;
import app.calls.sip.CallSession;
import app.messaging.tasks.SyncResult;

import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Drives the conference profile view from a CallSession. It loads conversation info, participants and
 * the shared files count, and listens for call, conference and conversation events. stop() clears
 * the view, so later callbacks return early.
 */
public class ConferenceCallProfilePresenter implements
        ConferenceCallProfileContract.Presenter,
        ConversationCallback,
        UiEventListener {

    private final String TAG = ConferenceCallProfilePresenter.class.getSimpleName();
    /**
     * Cleared by stop(); every handler copies it to a local and returns when it is null or not
     * valid, so work that finishes after the screen closes is dropped.
     */
    @Nullable
    private ConferenceCallProfileContract.View2 view;
    private ConferenceCallProfileModel model;
    /**
     * Set true by start() only when the activity is alive; loadContent does nothing while it is
     * false.
     */
    private boolean started;
    private long callId;
    /**
     * The live session found in start(); it stays null when the screen is opened from the call log
     * or when no session matches, and then conference updates are ignored and other participants
     * show as Busy.
     */
    private CallSession sipCall;
    /**
     * Holds the conference id that every load uses; while it is null, loadContent, participant
     * refreshes and shared-files refreshes do nothing.
     */
    private VoiceCallListener.CallUserData sipCallMember;
    /**
     * Filled from the call-log row's current member id or from the session's groupId; getCallId
     * returns it, and it is compared with member ids to find the current member.
     */
    private long currentConversationId;
    private final boolean fromCallLog;

    /** fromCallLog: callId is the call's call-log row, as recent calls open an ended call's profile, not a live call's id. */
    public ConferenceCallProfilePresenter(@NonNull ConferenceCallProfileContract.View2 view, long callId, boolean fromCallLog) {
        this.view = view;
        this.model = new ConferenceCallProfileModel();
        if (callId == -1) {
            throw new RuntimeException("SIP_CALL_ID extra must be provided");
        }
        this.callId = callId;
        this.fromCallLog = fromCallLog;
    }

    /**
     * A found conversation id opens the message screen at once. With null, it asks the model to
     * create a conversation by member id when oneToOne is true, and by standard contact id
     * otherwise. On SUCCESS it registers for the created and failed events before showing the
     * progress dialog. On NO_INTERNET_CONNECTION it shows the network error, and any other result
     * shows nothing.
     */
    private void handleConversationResult(
            @Nullable Long conversationId,
            long result,
            boolean oneToOne
    ) {
        ConferenceCallProfileContract.View2 view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        if (conversationId != null) {
            view.openMessageScreen(conversationId);
        } else {
            SyncResult syncResult;
            if (oneToOne) {
                syncResult = model.createOneToOneConversation(result, getCallId());
            } else {
                syncResult = model.createStandardContactConversation(result, getCallId());
            }

            if (syncResult.equals(SyncResult.SUCCESS)) {
                registerConversationEvents(true);
                view.showProgressDialog();
            }

            if (syncResult.equals(SyncResult.NO_INTERNET_CONNECTION)) {
                view.showNoNetworkError();
            }
        }
    }

    /**
     * Registered only after a creation request succeeds and removed in stop(); both event types
     * are handled in handleUIEvent.
     */
    private void registerConversationEvents(boolean register) {
        String[] eventTypes = new String[]{
                "EVENT_CONVERSATION_CREATED",
                "EVENT_CONVERSATION_CREATED_FAILURE"
        };

        if (register) {
            EventBus.getInstance().addListeners(eventTypes, this);
        } else {
            EventBus.getInstance().removeListeners(eventTypes, this);
        }
    }

    /**
     * Registered from start() and removed in stop(). The two AccountEventBus events are handled in
     * onResponse, and the two EventBus events in handleUIEvent.
     */
    private void registerConferenceEvents(boolean register) {
        if (register) {
            AccountEventBus.getInstance().addListener(
                    "EVENT_CONFERENCE_UPDATED_REDELIVERED",
                    this
            );
            AccountEventBus.getInstance().addListener(
                    "EVENT_CALL_DISCONNECTED",
                    this
            );
            EventBus.getInstance().addListener(
                    "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER",
                    this
            );
            EventBus.getInstance().addListener(
                    "EVENT_CONVERSATION_PARTICIPANTS_UPDATED",
                    this
            );
        } else {
            AccountEventBus.getInstance().removeListener(
                    "EVENT_CONFERENCE_UPDATED_REDELIVERED",
                    this
            );
            AccountEventBus.getInstance().removeListener(
                    "EVENT_CALL_DISCONNECTED",
                    this
            );
            EventBus.getInstance().removeListener(
                    "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER",
                    this
            );
            EventBus.getInstance().removeListener(
                    "EVENT_CONVERSATION_PARTICIPANTS_UPDATED",
                    this
            );
        }
    }

    /**
     * From the call log, only a row with a conference id fills sipCallMember, and sipCall stays
     * null; for a live call both values come from the session. When nothing is found the fields
     * stay unset, so loadContent returns early.
     */
    private void loadSipCall() {
        if (fromCallLog) {
            // the conference and the member come from the call's row, whose call may have ended
            CallRecord record = model.getCallRecord(callId);
            if (record != null && record.getConferenceId() != null) {
                // An otherwise empty CallUserData carries just the conference id, the only field
                // of it this class reads.
                sipCallMember = new VoiceCallListener().new CallUserData();
                sipCallMember.conferenceId = record.getConferenceId();
                currentConversationId = record.getCurrentMemberId();
            }
            return;
        }
        sipCall = model.findCall(callId);

        if (sipCall == null) {
            Logger.warn(TAG, "Sip call is NULL");
            return;
        }

        sipCallMember = ((VoiceCallListener.CallUserData) sipCall.getData());
        currentConversationId = sipCall.groupId;
    }

    /**
     * Closes the screen on any disconnect event; the data argument is not read.
     */
    @UiThread
    private void onCallDisconnected(@Nullable Object data) {
        Logger.logDebug(TAG, LogSection.Voice, "CALL DISCONNECTED RECEIVED");

        ConferenceCallProfileContract.View2 view = this.view;

        if (view == null || !view.isValid()) {
            return;
        }
        view.closeScreen();
    }

    /**
     * Returns at once when there is no live session, so profiles opened from the call log get no
     * presence updates. Each participant listed in the event is updated with the event type as its
     * status, which the activity shows as Busy for type 3 and Available for types 1 and 2.
     */
    @UiThread
    private void onConferenceUpdated(@Nullable Object data) {
        ConferenceCallProfileContract.View2 view = this.view;

        if (view == null || !view.isValid()) {
            return;
        }

        if (sipCall == null) {
            Logger.debug(TAG, "CallSession is null on conf updated redelivered event");
            return;
        }

        if (data == null) {
            Logger.debug(TAG, "ConferenceEvent is null on conf updated redelivered event");
            return;
        }

        if (!(data instanceof CallEvent)) {
            Logger.debug(TAG, "Data is not ConferenceEvent type");
            return;
        }

        CallEvent confData = (CallEvent) data;

        // States 1 to 3 update the listed participants; state 4 needs no handling
        switch (confData.type) {
            case 1:
            case 2:
            case 3:
                Iterator<ProfileData> participants = confData.iterateParticipants();
                while (participants.hasNext()) {
                    ProfileData participant = participants.next();
                    // participant.domain is the key the adapter matches rows against.
                    view.updateParticipantStatus(participant.domain, confData.type);
                }
                break;

            case 4:
                break;

            default:
                Logger.logDebug(TAG, LogSection.Voice, "Conference Event Unknown");
                break;
        }
    }

    /**
     * The dialog is dismissed before the type check, so an unexpected payload still clears it. A
     * Long of -1 leaves the screen as it is; any other id opens that conversation.
     */
    @UiThread
    private void onConversationCreated(@Nullable Object data) {
        ConferenceCallProfileContract.View2 view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }

        view.dismissProgressDialog();

        if (!(data instanceof Long)) {
            return;
        }

        long conversationId = (long) data;

        if (conversationId != -1) {
            view.openMessageScreen(conversationId);
        }
    }

    /**
     * A String payload becomes the toast text; anything else, null included, shows the generic
     * server error.
     */
    @UiThread
    private void onConversationCreateFailed(@Nullable Object data) {
        ConferenceCallProfileContract.View2 view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }

        view.dismissProgressDialog();

        if (data instanceof String) {
            view.showToast((String) data);
        } else {
            view.showServerError();
        }
    }

    /**
     * The creator is compared with currentConversationId. On a match the screen shows "created by
     * you" and the add-participants entry; otherwise it shows the creator's name, with blanks for
     * missing parts, and hides the add entry. A null subject becomes an empty string, and a null
     * createTime falls back to the model's getCurrentTime().
     */
    private void updateConversationInfo(
            long creatorMemberId,
            @Nullable String subject,
            @Nullable Long createTime,
            @Nullable String creatorFirstName,
            @Nullable String creatorLastName
    ) {
        ConferenceCallProfileContract.View2 view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }

        view.setSubject(subject == null ? "" : subject);

        if (creatorMemberId != currentConversationId) {
            view.setCreatedBy(
                    creatorFirstName == null ? "" : creatorFirstName,
                    creatorLastName == null ? "" : creatorLastName
            );
            view.hideAddParticipants();
        } else {
            view.showCreatedByYou();
            view.showAddParticipants();
        }

        if (createTime == null) {
            createTime = model.getCurrentTime();
        }

        view.setCreatedTime(createTime);
        view.showGroupChatType();
    }

    /**
     * Reloads the whole participant list instead of patching rows, with the same arguments as
     * loadContent.
     */
    @UiThread
    private void onParticipantsUpdated(@Nullable Object data) {
        ConferenceCallProfileContract.View2 view = this.view;
        if (view == null || !view.isValid() || sipCallMember == null) {
            return;
        }

        model.loadParticipants(
                currentConversationId,
                sipCallMember.conferenceId,
                sipCall,
                this::showParticipants
        );
    }

    @UiThread
    private void onMessageListRefreshed(@Nullable Object data) {
        ConferenceCallProfileContract.View2 view = this.view;
        if (view == null || !view.isValid() || sipCallMember == null) {
            return;
        }

        model.loadSharedFilesCount(
                sipCallMember.conferenceId,
                this::showSharedFilesCount
        );
    }

    /**
     * Hides the loading view first, so it also goes away for an empty or null result; null is
     * shown as zero participants.
     */
    private void showParticipants(@Nullable ArrayList<ContactBean> participants) {
        ConferenceCallProfileContract.View2 view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }

        view.hideParticipantsLoading();

        if (participants == null) {
            participants = new ArrayList<>();
        }

        view.setParticipantCount(participants.size());
        view.setParticipants(participants);
    }

    private void showSharedFilesCount(@Nullable Integer count) {
        ConferenceCallProfileContract.View2 view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }

        view.setSharedFilesCount(count == null ? 0 : count);
    }

    @Override
    public long getCallId() {
        return currentConversationId;
    }

    /**
     * Returns without showing the loading view unless start() ran with a live activity and found a
     * conference. It then starts the avatar load plus three independent model loads, whose
     * callbacks may return in any order and each recheck the view.
     */
    @Override
    public void loadContent() {
        if (!started || sipCallMember == null) {
            return;
        }

        ConferenceCallProfileContract.View2 view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }

        view.showParticipantsLoading();

        view.loadAvatar(sipCallMember.conferenceId);

        model.loadConversationInfo(
                sipCallMember.conferenceId,
                this::updateConversationInfo
        );

        model.loadSharedFilesCount(
                sipCallMember.conferenceId,
                this::showSharedFilesCount
        );

        model.loadParticipants(
                currentConversationId,
                sipCallMember.conferenceId,
                sipCall,
                this::showParticipants
        );
    }

    /**
     * Removes all six listeners whether or not they were added, then drops the view, so callbacks
     * that were already posted see null and return.
     */
    @Override
    public void stop() {
        registerConferenceEvents(false);
        registerConversationEvents(false);

        view = null;
    }

    /**
     * memberId takes precedence, and -1 marks a missing id; with both at -1 nothing happens. For
     * example, memberId -1 with standardContactId 42 looks up by contact and, when no conversation
     * is found, creates one by standard contact id.
     */
    @Override
    public void createOrOpenConversation(long memberId, long standardContactId) {
        if (memberId != -1) {
            model.loadMemberConversationId(
                    memberId,
                    getCallId(),
                    (conversationId) -> handleConversationResult(conversationId, memberId, true)
            );
        } else if (standardContactId != -1) {
            model.loadStandardContactConversationId(
                    standardContactId,
                    getCallId(),
                    (conversationId) -> handleConversationResult(conversationId, standardContactId, false)
            );
        }
    }

    /**
     * Expects start() to have set sipCallMember; returns its conference id.
     */
    @Override
    public long getConversationId() {
        return sipCallMember.conferenceId;
    }

    /**
     * Called on a worker thread; each event is handed to its UiThread handler through
     * model.postCallback instead of being handled here. Event names match regardless of case.
     */
    @Override
    @WorkerThread
    public void onResponse(String eventType, Object sender, Object data) throws Exception {
        if (eventType.equalsIgnoreCase("EVENT_CONFERENCE_UPDATED_REDELIVERED")) {
            model.postCallback(this::onConferenceUpdated, data);
        } else if (eventType.equalsIgnoreCase("EVENT_CALL_DISCONNECTED")) {
            model.postCallback(this::onCallDisconnected, data);
        }
    }

    /**
     * Unlike onResponse, matching here is exact and case-sensitive; unknown types are ignored.
     */
    @Override
    @WorkerThread
    public void handleUIEvent(String eventType, Object data) {
        switch (eventType) {
            case "EVENT_CONVERSATION_CREATED":
                model.postCallback(this::onConversationCreated, data);
                break;

            case "EVENT_CONVERSATION_CREATED_FAILURE":
                model.postCallback(this::onConversationCreateFailed, data);
                break;

            case "EVENT_CONVERSATION_PARTICIPANTS_UPDATED":
                model.postCallback(this::onParticipantsUpdated, data);
                break;

            case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER":
                model.postCallback(this::onMessageListRefreshed, data);
                break;
        }
    }

    /**
     * Resolves the call before registering conference events, so the handlers that read sipCall
     * can see it. If the view is invalid, started keeps its previous value; if the activity is not
     * alive, started is set false and nothing is loaded or registered.
     */
    @Override
    public void start() {
        ConferenceCallProfileContract.View2 view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }

        if (!view.isActivityAlive()) {
            started = false;
            return;
        }

        started = true;

        loadSipCall();
        registerConferenceEvents(true);
    }
}
