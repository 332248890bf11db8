/*
 * Shows the profile screen of a running conference call. The call session is found from the call
 * id in the launching intent. The header, avatar, participant list and shared-file count are then
 * filled from asynchronous ConversationManager and MessageManager lookups, all keyed by the
 * conference id in the call's data. Event-bus callbacks arrive on a worker thread and are passed
 * through postResult to UI-thread handlers, which reload parts of the screen, track chat creation,
 * patch participant presence or close the screen when the call drops. initCallState must run
 * before anything reads sipCall, conversationRef or localUserId, and onDestroy removes every
 * listener group it may have added.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.data.manager.ConversationManager;
import app.data.manager.MessageManager;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.LogSection;
import app.contacts.adapter.GroupContactAdapter;
import app.contacts.adapter.ParticipantStatusAdapter;
import app.events.EventBus;
import app.events.UiEventListener;
import app.chat.request.CreateConversationRequest;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.PresenceStatus;
import app.calls.sip.CallEvent;
import app.calls.sip.CallSession;
import app.calls.sip.ProfileData;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.ContactListAdapter;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTProfileParticipantLongPressDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Profile screen of a conference call.
 */
@Deprecated
public class CTConferenceCallProfile extends BaseAnimatedActivity implements GroupContactAdapter.GroupContactListener, CTProfileParticipantLongPressDialogFragment.ParticipantActionListener, UiEventListener {

    /**
     * Intent extra holding the call id; initCallState reads it with -1 as the default and narrows
     * it to int for CallSession.findById.
     */
    public static final String callIdExtraKey = "call_id_extra";
    private static final String TAG = CTConferenceCallProfile.class.getSimpleName();
    /**
     * Call data cast from the session's getData. Its conferenceId keys every conversation, message
     * and avatar lookup, and also the chat, shared-files and add-participants intents.
     */
    private VoiceCallListener.CallUserData conversationRef;
    private ImageView avatarImage;
    private SecureTextView nameText;
    private SecureTextView participantCountText;
    private RecyclerView participantsList;
    private View participantsLoadingView;
    private View closeButton;
    private Button messageConferenceButton;
    /**
     * Non-null only while a one-to-one chat creation is pending; showCreateProgress sets it and
     * dismissProgress resets it to null.
     */
    private @Nullable
    ProgressDialog progressDialog;
    private SecureTextView secureStatusText;
    private SecureTextView sharedFilesCountText;
    private SecureTextView createdByText;
    private SecureTextView createdTimeText;
    private SecureTextView convTypeText;
    private View sharedFilesContainer;
    private View addParticipantsContainer;
    private View plusIcon;
    private View participantCountLabel;
    /**
     * Last list delivered by loadParticipants; each reload hands it to a freshly built adapter.
     */
    private ArrayList<ContactBean> participants;
    private CallSession sipCall;
    private ParticipantStatusAdapter participantsAdapter;
    private long callId;
    /**
     * Taken from the session's groupId. It is compared with member ids to mark the local user, to
     * skip chatting with oneself and to decide whether the local user created the conversation.
     */
    private long localUserId;

    /**
     * Opens or creates a one-to-one chat with the member. If a conversation id exists for the
     * pair, it is opened unless its current record is missing or deleted; in that case a toast
     * asks the user to reopen it. Otherwise a OneToOne request with conversation id 0 and the
     * member is dispatched. Only when dispatch returns SUCCESS are the creation events registered
     * and the progress dialog shown; the outcome arrives later through handleUIEvent.
     */
    public void startConversationWith(long memberId) {
        // Choosing the local user as the chat partner does nothing.
        if (memberId == localUserId) {
            return;
        }

        Long convId = ConversationManager.getInstance().findConversationIdByMember(localUserId, memberId);
        if (convId == null) {
            CreateConversationRequest createConversationRequest = new CreateConversationRequest();
            createConversationRequest.setMemberId(localUserId);
            createConversationRequest.setSubject(null);
            createConversationRequest.setConversationType(ConversationType.OneToOne);
            createConversationRequest.setConversationId(0);
            createConversationRequest.addMemberId(memberId);

            SyncResult response = TaskDispatcher.getInstance().startConversation(CTConferenceCallProfile.this, createConversationRequest);
            if (response.equals(SyncResult.SUCCESS)) {
                registerConversationEvents(true);
                showCreateProgress();
            }
        } else {
            Conversation curMember = ConversationManager.getInstance().getCurrentMember(convId);
            if (curMember == null || curMember.isDeleted()) {
                Toast.makeText(CTConferenceCallProfile.this, R.string.conversationDeletedNeedReopen, Toast.LENGTH_SHORT).show();
                return;
            }
            openConversation(convId);
        }
    }

    /**
     * Works when no dialog exists or when it is already hidden, and it always clears the field
     * afterwards.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Account-bus call events come in here off the UI thread. The description object is forwarded
     * through postResult so the handlers run on the UI thread. Event names are compared
     * case-insensitively, and any other name is ignored.
     */
    @Override
    @WorkerThread
    public void onResponse(String eventName, Object responseCode, Object description) throws Exception {
        if (eventName.equalsIgnoreCase("EVENT_CONFERENCE_UPDATED_REDELIVERED")) {
            postResult(data -> {
                onConferenceUpdated(data);
            }, description);
        } else if (eventName.equalsIgnoreCase("EVENT_CALL_DISCONNECTED")) {
            postResult(data -> {
                onCallDisconnected(data);
            }, description);
        }
    }

    @Override
    public void onClick(View view) {
        // The add-participants container only gets this listener from bindConversationHeader when
        // the local user created the conversation, so that branch runs only for the creator.
        switch (view.getId()) {
            case R.id.closeBtn:
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            case R.id.messageConferenceBtn:
                openConversation(conversationRef.conferenceId);
                break;
            case R.id.sharedFilesContainer:
                openSharedFiles();
                break;
            case R.id.addParticipantsContainer:
                openAddParticipants();
                break;
        }
    }

    /**
     * The layout and enter animation come first, and setup stops if ensureLaunched returns false.
     * Views, click listeners, async loads and call-event registration follow in that order, so
     * every load below already has its target views bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_profile_conference_call);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
        if (!ensureLaunched()) {
            return;
        }
        initCallState();
        // Without a session there is no conversationRef or localUserId to load from, so the screen
        // closes before any view is bound or listener added.
        if (sipCall == null) {
            finish();
            return;
        }
        bindViews();
        setClickListeners();
        loadAvatarAndName();
        loadParticipants();
        loadConversationInfo();
        registerCallEvents(true);
    }

    @Override
    protected void onDestroy() {
        // Each group is removed here unconditionally. This includes the conversation and
        // participant groups, which are only added on demand.
        registerCallEvents(false);
        registerConversationEvents(false);
        registerParticipantEvents(false);
        dismissProgress();
        super.onDestroy();
    }

    @UiThread
    private void onCallDisconnected(@Nullable Object data) {
        Logger.logDebug(TAG, LogSection.Voice, "CALL DISCONNECTED RECEIVED");
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    /**
     * The event is dropped when the screen is finishing, no session exists, or the data is null or
     * not a CallEvent. For types 1 to 3, each participant in the event goes to
     * updateParticipantStatus with the type. For example, a type 3 event listing two participants
     * marks both Busy, while a type 1 event marks them Available.
     */
    @UiThread
    private void onConferenceUpdated(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        if (this.sipCall == null) {
            Logger.debug(TAG, "SipCall is null on conf updated redelivered event");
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
        CallEvent confEvent = (CallEvent) data;
        switch (confEvent.type) {
            // event types 1 to 3 carry participant state changes
            case 1:
            case 2:
            case 3:
                for (Iterator<ProfileData> it = confEvent.iterateParticipants(); it.hasNext(); ) {
                    ProfileData pd = it.next();
                    updateParticipantStatus(pd, confEvent.type);
                }
                break;
            // Types 4 to 6 are accepted but change nothing here; unlike unknown types, they are
            // not logged.
            case 4:
            case 5:
            case 6:
                break;
            default:
                Logger.logDebug(TAG, LogSection.Voice, "Conference Event Unknown");
                break;
        }
    }

    /**
     * The progress dialog is dismissed for any payload. The chat opens, after a success toast,
     * only when the payload is a Long other than -1; a null or non-Long payload just closes the
     * dialog.
     */
    @UiThread
    private void onConversationCreated(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        dismissProgress();
        if ((data instanceof Long) == false) {
            return;
        }
        long cid = (long) data;
        if (cid != -1L) {
            Toast.makeText(CTConferenceCallProfile.this, R.string.chatCreatedSuccessfully, Toast.LENGTH_SHORT).show();
            openConversation(cid);
        }
    }

    /**
     * The dialog is always dismissed; the failure text is toasted only when the payload is a
     * String.
     */
    @UiThread
    private void onConversationCreateFailed(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        dismissProgress();
        if (data instanceof String) {
            String message = (String) data;
            Toast.makeText(CTConferenceCallProfile.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The whole list is re-fetched rather than patched, so presence is recomputed from the call
     * session for every member.
     */
    @UiThread
    private void onParticipantsUpdated(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        loadParticipants();
    }

    @UiThread
    private void onSharedFilesRefreshed(@Nullable Object data) {
        if (isFinishing()) {
            return;
        }
        loadSharedFilesCount();
    }

    /**
     * Participant-update events are registered before the selector opens, so an addition made
     * there reloads the list. This listener stays registered until onDestroy.
     */
    private void openAddParticipants() {
        registerParticipantEvents(true);
        Intent intent = ScreenIntents.contactsSelectorForEntityIntent(this, ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH, conversationRef.conferenceId);
        startActivityForResult(intent, ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    private void openSharedFiles() {
        Intent intent = ScreenIntents.sharedFilesIntent(this, Long.valueOf(conversationRef.conferenceId));
        startActivity(intent);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * The local user is always marked Available. Every other member is Available only if the call
     * session has a participant keyed by the member's global id, and Busy otherwise. The enum
     * ordinal is stored, and sipCall is non-null here because onCreate finishes when no session is
     * found.
     */
    private void updateParticipantAvailability(@NonNull ArrayList<ContactBean> allConversations) {
        for (ContactBean contactBean : allConversations) {
            if (localUserId == contactBean.getMemberId()) {
                contactBean.setPresenceStatus(PresenceStatus.Available.ordinal());
            } else {
                contactBean.setPresenceStatus(sipCall.hasParticipantByKey(contactBean.getGlobalId()) ? PresenceStatus.Available.ordinal() : PresenceStatus.Busy.ordinal());
            }
        }
    }

    private void openConversation(long convId) {
        Intent intent = ScreenIntents.conversationIntent(this, convId, true, 0L);
        startActivity(intent);
    }

    /**
     * The add-participants container is not wired here; bindConversationHeader wires it only for
     * the conversation's creator.
     */
    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        messageConferenceButton.setOnClickListener(this);
        sharedFilesContainer.setOnClickListener(this);
    }

    /**
     * Called with true after each successful chat dispatch and with false only from onDestroy.
     * Results arrive in handleUIEvent.
     */
    private void registerConversationEvents(boolean shouldRegister) {
        String[] events = new String[]{"EVENT_CONVERSATION_CREATED", "EVENT_CONVERSATION_CREATED_FAILURE"};
        if (shouldRegister) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    /**
     * The two call events go to AccountEventBus and are delivered to onResponse. The message-list
     * refresh goes to EventBus and is delivered to handleUIEvent.
     */
    private void registerCallEvents(boolean shouldRegister) {
        String[] events = new String[]{"EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER"};
        if (shouldRegister) {
            AccountEventBus.getInstance().addListener("EVENT_CONFERENCE_UPDATED_REDELIVERED", this);
            AccountEventBus.getInstance().addListener("EVENT_CALL_DISCONNECTED", this);
            EventBus.getInstance().addListeners(events, this);
        } else {
            AccountEventBus.getInstance().removeListener("EVENT_CONFERENCE_UPDATED_REDELIVERED", this);
            AccountEventBus.getInstance().removeListener("EVENT_CALL_DISCONNECTED", this);
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    private void registerParticipantEvents(boolean shouldRegister) {
        if (shouldRegister) {
            EventBus.getInstance().addListener("EVENT_CONVERSATION_PARTICIPANTS_UPDATED", this);
        } else {
            EventBus.getInstance().removeListener("EVENT_CONVERSATION_PARTICIPANTS_UPDATED", this);
        }

    }

    /**
     * The count comes from the adapter's item count, so it must run after setupParticipantsList
     * has built the adapter.
     */
    private void updateParticipantCount() {
        participantCountText.setText(String.valueOf(participantsAdapter.getItemCount()));
    }

    /**
     * Does nothing until the first participant list has loaded and built the adapter. The
     * participant is matched by its domain field, and any event type other than 3 sets Available.
     */
    private void updateParticipantStatus(ProfileData profileData, int eventType) {
        if (participantsAdapter != null) {
            // event type 3 marks the participant as busy
            PresenceStatus status = (eventType == 3) ? PresenceStatus.Busy : PresenceStatus.Available;
            participantsAdapter.updateStatusById(profileData.domain, status);
        }
    }

    /**
     * A null count is shown as 0.
     */
    private void loadSharedFilesCount() {
        MessageManager.getInstance().countMessagesAsync(conversationRef.conferenceId, count -> {
            sharedFilesCountText.setText(String.valueOf(count != null ? count : 0));
        });
    }

    private void bindViews() {
        avatarImage = (ImageView) findViewById(R.id.avatar);
        nameText = (SecureTextView) findViewById(R.id.name);
        participantCountText = (SecureTextView) findViewById(R.id.participantCount);
        participantsList = (RecyclerView) findViewById(R.id.participantsList);
        participantsLoadingView = findViewById(R.id.participantsLoadingProgressBar);
        closeButton = findViewById(R.id.closeBtn);
        messageConferenceButton = (Button) findViewById(R.id.messageConferenceBtn);
        addParticipantsContainer = findViewById(R.id.addParticipantsContainer);
        // Bound to the same id as participantCountText, so hiding this view in
        // bindConversationHeader also hides the count text.
        participantCountLabel = findViewById(R.id.participantCount);
        plusIcon = findViewById(R.id.plusIcon);

        secureStatusText = (SecureTextView) findViewById(R.id.secureStatusText);
        sharedFilesCountText = (SecureTextView) findViewById(R.id.sharedFilesCount);
        sharedFilesContainer = findViewById(R.id.sharedFilesContainer);
        createdByText = (SecureTextView) findViewById(R.id.createdByText);
        createdTimeText = (SecureTextView) findViewById(R.id.createdTimeText);
        convTypeText = (SecureTextView) findViewById(R.id.convTypeText);
    }

    /**
     * Looks up the conversation owner's contact. If none is found, creatorId stays -1 and both
     * names stay empty, so the header shows "created by" with blank names unless localUserId is
     * also -1. Non-creators get the count and plus icon hidden, and no add-participants click. The
     * creator sees "created by you", and the add-participants container becomes clickable. Date
     * and time come from two formatTime calls on the creation time with different style codes.
     */
    private void bindConversationHeader(Conversation name) {
        String creatorFName = "";
        String creatorLName = "";
        long creatorId = -1;
        ContactBean member = ConversationManager.getInstance().getConversation(name.getOwnerId(), false);
        if (member != null) {
            creatorId = member.getMemberId();
            creatorFName = member.getFirstName();
            creatorLName = member.getLastName() != null ? member.getLastName() : "";
        }

        if (creatorId != localUserId) {
            participantCountLabel.setVisibility(View.GONE);
            plusIcon.setVisibility(View.GONE);
            createdByText.setText(getString(R.string.conversationProfileCreatedBy, creatorFName, creatorLName));
        } else {
            createdByText.setText(R.string.conversationProfileCreatedByYou);
            addParticipantsContainer.setOnClickListener(CTConferenceCallProfile.this);
        }
        String date = DateTimeUtils.formatTime(this, name.getCreationTime(), 5);
        String time = DateTimeUtils.formatTime(this, name.getCreationTime(), 4);

        createdTimeText.setText(getString(R.string.conversationProfileCreatedDateTime, date, time));
        convTypeText.setText(R.string.conversationProfileGroupChat);
        secureStatusText.setText(R.string.callConferenceProfSecureNote);
    }

    /**
     * The header is bound only if a record arrives while the screen is still open. The shared-file
     * count is requested without waiting for it.
     */
    private void loadConversationInfo() {
        ConversationManager.getInstance().getCurrentMemberAsync(conversationRef.conferenceId, member -> {
            if (member != null && !isFinishing()) {
                bindConversationHeader(member);
            }
        });

        loadSharedFilesCount();
    }

    /**
     * The avatar request is made immediately, while the subject text is applied later and only
     * when non-null and the screen is still open.
     */
    private void loadAvatarAndName() {
        AvatarManager.getInstance().showConversationAvatar(avatarImage, conversationRef.conferenceId, true, ImageSize.USER_PROFILE);
        ConversationManager.getInstance().getConversationSubjectAsync(conversationRef.conferenceId, contactName -> {
            if (contactName != null && !isFinishing()) {
                nameText.setText(contactName);
            }
        });
    }

    /**
     * The loading indicator stays visible if the lookup returns null. Presence is set on the beans
     * before the adapter is built from them, and the count is read after the adapter exists.
     */
    private void loadParticipants() {
        showParticipantsLoading(true);
        ConversationManager.getInstance().getAllConversationsAsync(localUserId, conversationRef.conferenceId, allConversations -> {
            if (allConversations != null && !isFinishing()) {
                showParticipantsLoading(false);
                participants = allConversations;
                updateParticipantAvailability(allConversations);
                setupParticipantsList();
                updateParticipantCount();
            }
        });
    }

    private void showParticipantsLoading(boolean shouldShow) {
        participantsLoadingView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * A missing extra gives -1, which is narrowed to int for the lookup. When no session matches,
     * conversationRef and localUserId stay unset and onCreate finishes the screen.
     */
    private void initCallState() {
        callId = getIntent().getLongExtra(callIdExtraKey, -1L);
        sipCall = CallSession.findById((int) callId);
        if (sipCall == null) {
            return;
        }
        conversationRef = (VoiceCallListener.CallUserData) sipCall.getData();
        localUserId = sipCall.groupId;
    }

    /**
     * A new layout manager and adapter are created on every load, replacing the previous ones.
     * Nested scrolling is turned off for the list.
     */
    private void setupParticipantsList() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        participantsList.setLayoutManager(mLinearLayoutManager);
        // The adapter is built over each loaded list; its taps go to onMemberClicked and
        // onMemberLongClicked.
        participantsAdapter = new ParticipantStatusAdapter(this, new ContactListAdapter.ContactActionListener() {
            @Override
            public void onContactClick(ContactBean contactItem) {
                onMemberClicked(contactItem);
            }

            @Override
            public void onContactLongClick(ContactBean contactItem) {
                // The long click passes whether the row is the local user and always reports the
                // row as a participant.
                onMemberLongClicked(contactItem, contactItem.getMemberId() == localUserId, true, contactItem.getPresenceStatus());
            }
        }, ContactListAdapter.MODE_DEFAULT, localUserId, participants);
        participantsList.setAdapter(participantsAdapter);
        participantsList.setNestedScrollingEnabled(false);
    }

    /**
     * EventBus events are forwarded to the UI thread through postResult; unknown names are
     * ignored.
     */
    @Override
    @WorkerThread
    public void handleUIEvent(String eventName, Object data) {
        switch (eventName) {
            case "EVENT_CONVERSATION_CREATED":
                postResult(result -> {
                    onConversationCreated(result);
                }, data);
                break;
            case "EVENT_CONVERSATION_CREATED_FAILURE":
                postResult(result -> {
                    onConversationCreateFailed(result);
                }, data);
                break;
            case "EVENT_CONVERSATION_PARTICIPANTS_UPDATED":
                postResult(result -> {
                    onParticipantsUpdated(result);
                }, data);
                break;
            case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER":
                postResult(result -> {
                    onSharedFilesRefreshed(result);
                }, data);
                break;
            default:
                break;
        }
    }

    /**
     * The isMe, isParticipant and memberStatus arguments are not used; the dialog always gets the
     * row id, member id, standard id and two false flags. showDialogSafely shows it under the
     * fragment's TAG.
     */
    @Override
    public void onMemberLongClicked(ContactBean conv, boolean isMe, boolean isParticipant, int memberStatus) {
        CTProfileParticipantLongPressDialogFragment frag = CTProfileParticipantLongPressDialogFragment.newInstance(conv.getRowId(), conv.getMemberId(), conv.getStandardId(), false, false);
        CommonUtils.showDialogSafely(this, CTProfileParticipantLongPressDialogFragment.TAG, frag);
    }

    @Override
    public void onMemberClicked(ContactBean conv) {
    }

    /**
     * Only the member id is used; the conversation id and hash key are ignored.
     */
    @Override
    public void onMessageParticipant(@Nullable Long conversationId, long memberId, long memberHashKey) {
        startConversationWith(memberId);
    }

    @Override
    public void onDeleteParticipant(@Nullable Long conversationId, long memberId, long memberHashKey) {
    }

    /**
     * Any earlier dialog is dismissed first. The new one cannot be cancelled, so it stays until a
     * creation result arrives or the screen is destroyed.
     */
    public void showCreateProgress() {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(
                getString(R.string.createNewChatProgress));
        progressDialog.show();
    }

}
