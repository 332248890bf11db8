/*
 * Backs a conversation profile screen: it turns the view's taps into store requests and turns
 * store events and callbacks into view updates. User actions check that the view is still valid
 * and that the store is connected, then either show a confirmation, call the store, or show a
 * no-network error. Results come back two ways: async callbacks such as loadConversation and
 * loadConversationState, and named events that handleUIEvent posts to the main thread. Both paths
 * fill shared fields (type, open, removed, isAdmin, isParticipant, ownerId, secure, name) that
 * refreshControls and the permission checks read. start must succeed before refresh does anything,
 * and stop unsubscribes and clears the view.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.messaging.tasks.SyncResult;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;
import app.member.MemberPresence;
import app.contacts.model3.MbnInfo3;
import app.events.UiEventListener;
import app.contacts.model2.Conversation;
import app.contacts.model2.MobileNumber;
import app.member.model.AvatarInfo;
import app.member.model.UserProfile;
import app.contacts.model.ResultWrapper;
import app.conversation2.GroupConversation;

import java.util.ArrayList;

/**
 * Implements both the presenter contract and UiEventListener, so the same instance is registered
 * with the session manager in setEventSubscription and receives handleUIEvent calls.
 */
public class ConversationPresenter implements ConversationProfileContract.Presenter, UiEventListener {

    /**
     * Cleared to null by stop. Every method copies it into a local and checks isValid first, so
     * late callbacks after stop do nothing.
     */
    @Nullable
    private ConversationProfileContract.View2 view;

    /**
     * Never -1 after construction. The constructor rejects that value, and it filters most
     * incoming events.
     */
    private long conversationId;
    /**
     * Null until the first applyConversation. It is decoded there from the stored integer, and
     * loadState does nothing while it is null.
     */
    private ConversationType conversationType;

    /**
     * The subject last read from storage. updateSubject compares against it to skip sending an
     * unchanged title.
     */
    @Nullable private String conversationName;
    /**
     * Copied from state.isMember in applyConversationData. It feeds the permission checks and
     * refreshControls.
     */
    private boolean isParticipant;
    /**
     * Copied from state.isOwner in applyConversationData. For one-to-one it decides whether the
     * delete button shows.
     */
    private boolean isAdmin;
    /**
     * Becomes true only when start runs with a valid view that is in the foreground. Until then
     * refresh returns immediately.
     */
    private boolean started;

    /**
     * Set only for a non-secure one-to-one conversation, to the standard contact id.
     * onStandardContactProfileReceived uses it to pick matching profile events.
     */
    @Nullable private Long contactId;
    private ConversationActions store;
    /**
     * The secure flag last passed to showSecureStatus. applyConversationData uses it to redraw
     * only on change.
     */
    private boolean secure;
    /**
     * Copied from state.absent. When true, refreshControls hides every action control whatever the
     * other flags say.
     */
    private boolean removed;
    /**
     * Stays -1 until state is loaded. isAdmin(long) excludes this id so the owner is never offered
     * for removal.
     */
    private long ownerId;
    /**
     * True only when the stored status equals GroupState.Open.ordinal(). It gates open/close
     * requests, add controls and the leave button.
     */
    private boolean open;

    /**
     * Throws when conversationId is -1. Each presenter creates its own ConversationActions store,
     * and all role flags start false.
     */
    public ConversationPresenter(@NonNull final ConversationProfileContract.View2 view,final long conversationId) {
        this.view = view;
        this.store = new ConversationActions();

        if(conversationId==-1)
            throw new RuntimeException("CONVERSATION_ID extra must be provided");

        this.conversationId = conversationId;

        this.isAdmin = false;
        this.isParticipant = false;
        this.ownerId = -1;
        this.open = false;
    }

    @Override
    @NonNull
    public String getSubject(){
       // Returns an empty string before the first fetch has set the subject.
       return conversationName == null ?"":conversationName;
    }

    @Override
    public void setNotificationsEnabled(final boolean checked){
        // Goes straight to the store without the view or connectivity checks the other actions
        // use, so it is sent even after stop.
        store.setNotificationsEnabled(conversationId,checked);
    }

    @Override
    public void deleteConversation(){
        final ConversationProfileContract.View2 view=this.view;
        // Nothing is done when the view is gone or invalid. Offline, the user sees the network
        // error instead of a request.
        if(view!=null && view.isValid()) {
            if (store.isConnected()) {
                store.deleteConversation(conversationId);
            } else {
                view.showNoNetworkError();
            }
        }
    }

    @Override
    public void closeConversation(){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (store.isConnected()) {
                // Only sends Closed when the cached state is open, so a stale second tap does
                // nothing. onStatusUpdated or onStatusUpdateFailed dismisses the progress shown
                // here.
                if(open) {
                    view.showUpdatingProgress();
                    store.updateConversationStatus(getConversationId(),GroupState.Closed);
                }
            } else {
                view.showNoNetworkError();
            }
        }
    }

    @Override
    public void openConversation(){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (store.isConnected()) {
                // The mirror of closeConversation: Open is sent only when the cached state is
                // closed.
                if(!open) {
                    view.showUpdatingProgress();
                    store.updateConversationStatus(getConversationId(), GroupState.Open);
                }
            } else {
                view.showNoNetworkError();
            }
        }
    }

    @Override
    public boolean isOpen(){
        return open;
    }


    @Override
    public void onDeleteClicked() {
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (store.isConnected()) {
                // Only shows the dialog. The store deletion itself happens in deleteConversation.
                view.showDeleteConfirmation();
            } else {
                view.showNoNetworkError();
            }
        }
    }

    @Override
    public void onCloseOpenClicked(){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (store.isConnected()) {
                // The dialog is chosen from the cached open flag, so it offers the opposite of the
                // current state.
                if (open) {
                    view.showCloseConfirmation();
                } else {
                    view.showOpenConfirmation();
                }
            } else {
                view.showNoNetworkError();
            }
        }
    }


    @Override
    public void onLeaveClicked(){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (store.isConnected()) {
                view.showLeaveConfirmation();
            } else {
                view.showNoNetworkError();
            }
        }
    }

    @Override
    public void updateSubject(@NonNull final String subject){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (store.isConnected()) {
                // If conversationName is still null, equals returns false and any subject is sent.
                // For example, "Team" against a cached "Team" sends nothing.
                if(!subject.equals(conversationName)) {
                    store.setConversationTitle(conversationId, subject);
                }
            } else {
                view.showNoNetworkError();
            }
        }
    }

    @Override
    public boolean canManageParticipants() {
        // All four conditions must hold, so a Dispatch or one-to-one conversation returns false
        // even for its owner, and so does a closed group.
        return ConversationType.Group.equals(conversationType) && (isParticipant || isAdmin) && !removed && open;
    }

    @Override
    public boolean isAdmin(final long participantId){
        // Returns true only for an open, not-removed Group or Dispatch where the local user is
        // owner or member. The participant must also be neither the local user nor the owner: with
        // ownerId 7, participant 7 gives false.
        return (ConversationType.Group.equals(conversationType) || ConversationType.Dispatch.equals(conversationType)) && (isParticipant || isAdmin) && !removed && open && participantId != getLocalUserId() && participantId != ownerId;
    }

    @Override
    public long getLocalUserId(){
        // The value the store returns from getUptime is used as the local user id in every
        // comparison in the event handlers below.
        return store.getUptime();
    }

    @Override
    public long getConversationId(){
        return conversationId;
    }

    @Override
    public void removeParticipant(final long userId) {
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (store.isConnected()) {
                store.removeParticipant(this.conversationId, userId);
            } else {
                view.showNoNetworkError();
            }
        }
    }

    @Override
    public void onParticipantSelected(final long secureMemberId, final long standardMemberId){
        // -1 means "no id". A secure member id wins over a standard contact id, and when both are
        // -1 nothing happens.
        if(secureMemberId !=-1) {
            // The store calls back with an existing conversation id, or null. handleDetailsResult
            // then opens it or starts a new one.
            store.findConversationIdByMember(secureMemberId, existingConversationId -> {
                handleDetailsResult(existingConversationId,secureMemberId,true);
            });
        } else {
            if(standardMemberId !=-1) {
                store.findConversationIdByStandardContact(standardMemberId, existingConversationId -> {
                    handleDetailsResult(existingConversationId,standardMemberId,false);
                });
            }
        }
    }

    @Override
    public void onRemoveParticipantClicked(final long secureParticipantId) {
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (store.isConnected()) {
                view.showRemoveContactConfirmation(secureParticipantId);
            } else {
                view.showNoNetworkError();
            }
        }
    }

    @Override
    public void leaveConversation() {
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if(store.isConnected()) {
                store.leaveConversation(conversationId);
            }else{
                view.showNoNetworkError();
            }
        }
    }

    private void applySharedFilesCount(@Nullable final Integer result){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            // A null count is shown as 0.
            view.showSharedFilesCount(result == null ? 0 : result);
        }
    }

    private void showNames(@NonNull final String firstParticipantName, @NonNull final String secondParticipantName){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            view.showConversationTitle(firstParticipantName, secondParticipantName);
        }
    }

    // Opens the existing chat, otherwise asks the store to set one up.
    private void handleDetailsResult(@Nullable final Long conversationId, final  long participantId, final boolean isSecure){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (conversationId != null)
                view.openChat(conversationId);
            else {
                // Secure participants are started by member id, others by standard contact id,
                // matching the isSecure flag set in onParticipantSelected.
                final SyncResult result;
                if (isSecure)
                    result = store.startConversationWithMember(participantId);
                else
                    result = store.startConversationWithStandardContact(participantId);
                // On SUCCESS a progress indicator stays up until onConversationCreated or
                // onConversationCreateFailed dismisses it. Results other than SUCCESS and
                // NO_INTERNET_CONNECTION give no feedback.
                if (result.equals(SyncResult.SUCCESS))
                    view.showCreatingProgress();
                if (result.equals(SyncResult.NO_INTERNET_CONNECTION))
                    view.showNoNetworkError();
            }
        }
    }

    // Registers or unregisters this presenter for every event it handles.
    private void setEventSubscription(final boolean subscribe){
        // The names must match the case labels in handleUIEvent. The same array serves subscribe
        // and unsubscribe, so stop removes exactly what start added.
        final String[] events = new String[]{
                "EVENT_CONVERSATION_CREATED",
                "EVENT_CONVERSATION_CREATED_FAILURE",
                "EVENT_CONVERSATION_CONTACT_ADDED",
                "EVENT_CONVERSATION_CONTACT_DELETED_FROM_SERVER",
                "EVENT_CONVERSATION_DETAILS_UPDATED",
                "EVENT_CONVERSATION_DETAILS_UPDATE_FAILURE",
                "EVENT_CONVERSATION_LEAVE",
                "EVENT_CONVERSATION_LEAVE_FAILURE",
                "EVENT_CONVERSATION_STATUS_UPDATED",
                "EVENT_CONVERSATION_STATUS_UPDATED_FAILURE",
                "EVENT_MEMBER_STATUS_UPDATED",
                "EVENT_CONTACT_PROFILE_RECEIVED",
                "EVENT_CONVERSATION_PARTICIPANTS_UPDATED",
                "EVENT_CONVERSATION_ADMINS_UPDATED",
                "EVENT_CONVERSATION_REMOVED",
                "EVENT_PROFILE_AVATAR_UPDATE",
                "EVENT_CONTACT_AVATAR_UPDATED",
                "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED",
                "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER"
        };
        if(subscribe)
            store.getSessionManager().addListeners(events, this);
        else
            store.getSessionManager().removeListeners(events, this);
    }

    @Override
    public void handleUIEvent(@NonNull final String eventName,final Object data) {
        // Each handler is marked @UiThread, so every case hands the work to store.postToMain
        // instead of running it inline. Names not listed are ignored.
        switch (eventName){
            case "EVENT_CONVERSATION_CREATED":
                store.postToMain(() -> onConversationCreated(data));
                break;
            case "EVENT_CONVERSATION_CREATED_FAILURE":
                store.postToMain(() -> onConversationCreateFailed(data));
                break;
            case "EVENT_CONVERSATION_CONTACT_ADDED":
                store.postToMain(() -> onContactAdded(data));
                break;
            case "EVENT_CONVERSATION_CONTACT_DELETED_FROM_SERVER":
                store.postToMain(() -> onContactDeletedFromServer(data));
                break;
            case "EVENT_CONVERSATION_DETAILS_UPDATED":
                store.postToMain(() -> onDetailsUpdated(data));
                break;
            case "EVENT_CONVERSATION_DETAILS_UPDATE_FAILURE":
                store.postToMain(() -> onDetailsUpdateFailed(data));
                break;
            case "EVENT_CONVERSATION_LEAVE":
                store.postToMain(() -> onLeft(data));
                break;
            case "EVENT_CONVERSATION_LEAVE_FAILURE":
                store.postToMain(() -> onLeaveFailed(data));
                break;
            case "EVENT_CONVERSATION_STATUS_UPDATED":
                store.postToMain(() -> onStatusUpdated(data));
                break;
            case "EVENT_CONVERSATION_STATUS_UPDATED_FAILURE":
                store.postToMain(() -> onStatusUpdateFailed(data));
                break;
            case "EVENT_MEMBER_STATUS_UPDATED":
                store.postToMain(() -> onMemberStatusUpdated(data));
                break;
            case "EVENT_CONTACT_PROFILE_RECEIVED":
                store.postToMain(() -> onContactProfileReceived(data));
                break;
            case "EVENT_CONVERSATION_PARTICIPANTS_UPDATED":
                store.postToMain(() -> onParticipantsUpdated(data));
                break;
            case "EVENT_CONVERSATION_ADMINS_UPDATED":
                store.postToMain(() -> onAdminsUpdated(data));
                break;
            case "EVENT_CONVERSATION_REMOVED":
                store.postToMain(() -> onConversationRemoved(data));
                break;
            case "EVENT_PROFILE_AVATAR_UPDATE":
                store.postToMain(() -> onProfileAvatarUpdated(data));
                break;
            case "EVENT_CONTACT_AVATAR_UPDATED":
                store.postToMain(() -> onContactAvatarUpdated(data));
                break;
            case "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED":
                store.postToMain(() -> onStandardContactProfileReceived(data));
                break;
            case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER" :
                store.postToMain(() -> onMessageListRefreshed(data));
                break;
        }
    }

    @UiThread
    private void onContactProfileReceived(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            // Only MbnInfo3 payloads are used. Presence is pushed for that member id with no check
            // against this conversation.
            if (data instanceof MbnInfo3) {
                final MbnInfo3 result=(MbnInfo3)data;
                view.updateParticipantPresence(result.getMemberId(),result.getPresenceStatus());
            }
        }
    }

    @UiThread
    private void onProfileAvatarUpdated(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if(data instanceof AvatarInfo) {
                final AvatarInfo result = (AvatarInfo) data;
                // The participant row is refreshed only when the avatar's media id equals the
                // local user id.
                if(result.getMediaId()==getLocalUserId())
                    view.refreshParticipant(result.getMediaId(),true);
            }
        }
    }

    @UiThread
    private void onContactAvatarUpdated(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if(data instanceof ResultWrapper) {
                final  ResultWrapper result =(ResultWrapper) data;
                // Acts only when the wrapped result's member id is the local user id. It then
                // re-fetches the conversation without reloading state or controls.
                if(result.getResult().getMemberId()==getLocalUserId()) {
                    view.refreshParticipant(result.getTimestamp(), result.isReady());
                    fetchConversation(false,false);
                }
            }
        }
    }

    @UiThread
    private void onStandardContactProfileReceived(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if(data instanceof UserProfile) {
                final UserProfile  result=(UserProfile) data;
                // All three must match: a known contactId, the profile's update time equal to the
                // local user id, and the profile's user id equal to contactId. The state is then
                // reloaded through the fetch.
                if(contactId!=null && result.getUpdateTime()==getLocalUserId() && result.getUserId()==contactId)
                    fetchConversation(true,false);
            }
        }
    }

    @UiThread
    private void onMessageListRefreshed(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            // A refreshed message list may change how many files were shared, so the count is
            // reloaded.
            store.loadSharedFilesCount(conversationId,this::applySharedFilesCount);
        }
    }

    @UiThread
    private void onStatusUpdated(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            view.dismissProgress();
            // The fetch passes refreshControls true so the close/open text and add buttons follow
            // the new open value. State is not reloaded.
            fetchConversation(false,true);
        }
    }

    @UiThread
    private void onStatusUpdateFailed(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            view.dismissProgress();
            if (data instanceof String) {
                // A String payload is shown as the server's message. Any other payload gives the
                // generic server error.
                view.showToast((String)data);
            } else {
                view.showServerError();
            }
        }
    }

    @UiThread
    private void onLeft(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            // Reloading state updates isParticipant, and refreshControls then hides leave and add
            // controls as needed.
            loadState();
        }
    }

    @UiThread
    private void onLeaveFailed(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (data instanceof String) {
                view.showToast((String) data);
            } else {
                view.showServerError();
            }
        }
    }

    @UiThread
    private void onConversationCreated(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (data instanceof Long) {
                final Long conversationId = (Long) data;
                // An id of -1 is ignored, which leaves the creating progress on screen.
                if (conversationId != -1) {
                    view.dismissProgress();
                    view.openChat(conversationId);
                }
            }
        }
    }

    @UiThread
    private void onConversationCreateFailed(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            view.dismissProgress();
            if (data instanceof String) {
                final String errorMessage = (String) data;
                view.showToast(errorMessage);
            } else {
                view.showServerError();
            }
        }
    }

    @UiThread
    private void onConversationRemoved(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            // Only the removal of this conversation closes the screen. Other ids and non-Long
            // payloads are ignored.
            if (data instanceof Long && (Long) data == conversationId) {
                view.finishScreen();
            }
        }
    }

    @UiThread
    private void onDetailsUpdated(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            // Ignored for one-to-one conversations and before the type is known. Group and
            // Dispatch re-fetch to pick up the new subject.
            if (conversationType !=null && !ConversationType.OneToOne.equals(conversationType))
                fetchConversation(false, false);
        }
    }

    @UiThread
    private void onAdminsUpdated(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if(data instanceof GroupConversation){
                final GroupConversation result=(GroupConversation) data;
                // Other conversations' admin changes are ignored.
                if(result.getConversationId() == conversationId)
                    loadState();
            }
        }
    }

    @UiThread
    private void onParticipantsUpdated(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if(data instanceof ArrayList){
                @SuppressWarnings("unchecked")final ArrayList<Long> ids = (ArrayList<Long>) data;
                // The payload is a list of conversation ids. State is reloaded only if this
                // conversation is among them.
                if(ids.contains(conversationId)){
                    loadState();
                }
            }
        }
    }

    @UiThread
    private void onDetailsUpdateFailed(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            // Only Group and Dispatch report detail update failures. One-to-one and unknown types
            // stay silent.
            if (conversationType !=null && !ConversationType.OneToOne.equals(conversationType)) {
                if (data instanceof String) {
                    final String errorMessage = (String) data;
                    view.showToast(errorMessage);
                } else {
                    view.showServerError();
                }
            }
        }
    }

    @UiThread
    private void onMemberStatusUpdated(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if(data instanceof  MemberPresence) {
                final MemberPresence result = (MemberPresence) data;
                // Presence is updated only for the local user's own member id.
                if(result.getMemberId()==getLocalUserId())
                view.updateParticipantPresence(result.getMemberId(), result.getPresenceStatus());
            }
        }
    }

    @UiThread
    private void onContactAdded(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        // Any contact addition reloads state, with no filter on the conversation.
        if(view!=null && view.isValid())
            loadState();
    }

    @UiThread
    private void onContactDeletedFromServer(@Nullable final Object data){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid())
            loadState();
    }

    private void loadState(){
        // Does nothing until applyConversation has decoded the type. For that reason
        // applyConversation calls this only after setting it.
        if(conversationType !=null)
            store.loadConversationState(conversationId, this.conversationType, this::applyConversationData);
    }

    /**
     * Copies the role flags first, draws participants, counts, names, creator and secure badge,
     * then calls refreshControls, which reads the flags just set.
     */
    private void applyConversationData(@NonNull final ConversationActions.ConversationState state) {
        final ConversationProfileContract.View2 view = this.view;
        if (view != null && view.isValid()) {
            removed = state.absent;
            ownerId = state.ownerId;
            isAdmin = state.isOwner;
            isParticipant = state.isMember;
            view.hideParticipantsLoading();
            view.showParticipants(state.participants);
            // Secure and standard counts are shown for every type except one-to-one.
            if (!ConversationType.OneToOne.equals(conversationType)) {
                view.showSecureParticipantsCount(state.secureCount);
                view.showStandardParticipantsCount(state.standardCount);
            }
            // One id is subtracted from the member id list, so three ids show an admins count of
            // 2.
            view.showAdminsCount(state.memberIds.size() - 1);
            if (ConversationType.OneToOne.equals(conversationType)) {
                // Names are shown only when exactly two participants are present. The one
                // whose status code is 1 is passed first.
                if(state.participants.size()==2) {
                    if (state.participants.get(0).getStatusCode() == 1) {
                        showNames(state.participants.get(0).getFirstName(), state.participants.get(1).getFirstName());
                    } else {
                        showNames(state.participants.get(1).getFirstName(), state.participants.get(0).getFirstName());
                    }
                }
            }
            // The options button is shown only to the owner of a Group or Dispatch conversation.
            if (state.isOwner && (ConversationType.Group.equals(conversationType)||ConversationType.Dispatch.equals(conversationType)))
                view.showOptionsButton();
            if (state.isOwner)
                view.showCreatedByYou();
            else {
                if (state.owner != null) {
                    // Missing owner names are shown as empty strings. With no owner at all, both
                    // parts are empty.
                    final String firstName = state.owner.getFirstName() != null ? state.owner.getFirstName() : "";
                    final String lastName = state.owner.getLastName() != null ? state.owner.getLastName() : "";
                    view.showCreatedBy(firstName, lastName);
                } else {
                    view.showCreatedBy("", "");
                }
            }
            // secure holds the last value given to showSecureStatus. The view is redrawn only
            // when the new value differs from it.
            if (secure != state.secure) {
                // If the type is still null, secure is left unchanged so the next call compares
                // again.
                if(conversationType!=null) {
                    view.showSecureStatus(state.secure, this.conversationType);
                    secure = state.secure;
                }
            }
            refreshControls();
        }
    }

    @Override
    public void refresh(){
        // Ignored until start has succeeded. After stop, the cleared view stops it instead.
        if(!started)
            return;
        final  ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            // reloadState true makes applyConversation call loadState after it sets the type. The
            // shared-files count loads in parallel.
            fetchConversation(true, false);
            store.loadSharedFilesCount(conversationId, this::applySharedFilesCount);
        }
    }

    private void applyConversation(
                                   @Nullable final Conversation dbConversation,
                                   final boolean reloadState,
                                   final boolean refreshControls){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (dbConversation != null) {
                conversationName = dbConversation.getSubject();
                // The stored status integer is compared with the enum ordinal, so a stored value
                // equal to GroupState.Open.ordinal() sets open.
                open=dbConversation.getStatus()== GroupState.Open.ordinal();

                // The stored integer indexes ConversationType.values(), so it must follow the
                // enum's declaration order.
                final ConversationType conversationType=ConversationType.values()[dbConversation.getType()];
                this.conversationType =conversationType;
                switch (conversationType){
                    case Group:
                        this.view.resetAvatar();
                        break;
                    case OneToOne:
                        // A secure one-to-one shows the member's avatar. A non-secure one also
                        // records contactId for later profile events.
                        if(dbConversation.getSecure())
                            view.showAvatar(dbConversation.getMemberId(), true);
                        else {
                            contactId = dbConversation.getStandardContactId();
                            view.showAvatar(dbConversation.getStandardContactId(), false);
                        }
                        break;
                    case Dispatch:
                        this.view.showDefaultAvatar();
                        break;
                }

                // The secure status from storage is shown on every fetch and cached in secure for
                // the comparison in applyConversationData.
                view.showSecureStatus(dbConversation.getSecure(), this.conversationType);
                secure=dbConversation.getSecure();
                // Only Group and Dispatch set the name from the subject. A one-to-one title comes
                // from showNames in applyConversationData.
                switch (conversationType){
                    case Group:
                    case Dispatch:
                        setConversationName(dbConversation.getSubject());
                        break;
                }

                view.setNotificationToggle(dbConversation.isNotificationsEnabled());
                view.showStatus(dbConversation.getCreationTime());
                view.showConversationType(conversationType);
                view.showCreatedDateTime(dbConversation.getCreationTime());

                if(ConversationType.OneToOne.equals(conversationType)) {
                    if (!dbConversation.getSecure()) {
                        view.showMbnContainer();
                        // The mobile number is looked up only for a non-secure one-to-one
                        // conversation. The result goes to applyMessagingRoute.
                        store.loadMessagingRoute(this::applyMessagingRoute);
                    }
                }
                // State loads after the type and open flag are set. refreshControls here runs on
                // the role flags from the previous state load.
                if (reloadState)
                    loadState();
                if(refreshControls)
                    refreshControls();
            }
        }
    }



    /**
     * Reads removed, conversationType, isAdmin, isParticipant and open. A removed conversation
     * hides everything and returns early, and a null type changes nothing.
     */
    private void refreshControls(){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            if (removed) {
                view.hideAddAdmins();
                view.hideAddSecureParticipants();
                view.hideAddStandardParticipants();
                view.hideDeleteButton();
                view.hideCloseOpenButton();
                view.hideLeaveButton();
                return;
            }
            if (ConversationType.OneToOne.equals(conversationType)) {
                // For one-to-one the only action is delete, shown just to the owner. Everything
                // else is hidden.
                if (isAdmin)
                    view.showDeleteButton();
                else
                    view.hideDeleteButton();
                view.hideCloseOpenButton();
                view.hideLeaveButton();
                view.hideAddAdmins();
                view.hideAddSecureParticipants();
                view.hideAddStandardParticipants();
            }
            if (ConversationType.Group.equals(conversationType)) {
                // The owner of a group gets add controls only while open, always gets delete and
                // close/open text, and never the leave button.
                if (isAdmin) {
                    if(open) {
                        view.showAddAdmins();
                        view.showAddSecureParticipants();
                        view.showAddStandardParticipants();
                    }else{
                        view.hideAddAdmins();
                        view.hideAddSecureParticipants();
                        view.hideAddStandardParticipants();
                    }
                    view.setCloseOpenButtonText(open);
                    view.showDeleteButton();
                    view.hideLeaveButton();
                } else if (isParticipant) {
                    if(open) {
                        view.showAddAdmins();
                        view.showAddSecureParticipants();
                        view.showAddStandardParticipants();
                    }else{
                        view.hideAddAdmins();
                        view.hideAddSecureParticipants();
                        view.hideAddStandardParticipants();
                    }
                    view.setCloseOpenButtonText(open);
                    view.showDeleteButton();
                    if(open)
                        view.showLeaveButton();
                    else
                        view.hideLeaveButton();

                } else {
                    // A user who is neither owner nor member loses add, close/open and delete
                    // controls, but still sees leave while the conversation is open.
                    view.hideAddAdmins();
                    view.hideAddSecureParticipants();
                    view.hideAddStandardParticipants();
                    view.hideCloseOpenButton();
                    view.hideDeleteButton();
                    if(open)
                        view.showLeaveButton();
                     else
                        view.hideLeaveButton();
                }
            }
            if (ConversationType.Dispatch.equals(conversationType)) {
                // The owner of a dispatch conversation gets participant add controls only while
                // open, plus delete and close/open, and no leave.
                if (isAdmin) {
                    if(open) {
                        view.showAddSecureParticipants();
                        view.showAddStandardParticipants();
                    }else{
                        view.hideAddSecureParticipants();
                        view.hideAddStandardParticipants();
                    }
                    view.setCloseOpenButtonText(open);
                    view.showDeleteButton();
                    view.hideLeaveButton();
                } else {
                    view.hideAddSecureParticipants();
                    view.hideAddStandardParticipants();
                    view.hideCloseOpenButton();
                    view.hideDeleteButton();
                    if(open)
                        view.showLeaveButton();
                    else
                        view.hideLeaveButton();

                }
                // The admins button is hidden for Dispatch in every branch.
                view.hideAddAdmins();
            }
        }
    }

    private void setConversationName(@NonNull final String name){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            view.setName(name);
        }
    }

    private void applyMessagingRoute(@Nullable final MobileNumber profile){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            // A found number shows its value and country flag. A null profile shows the
            // not-assigned state.
            if (profile != null) {
                view.showMbnValue(profile.getMbn());
                view.showMbnFlag(profile.getCountryCode());
            } else
                view.showMbnNotAssigned();
        }
    }

    @Override
    public void start(){
        final ConversationProfileContract.View2 view=this.view;
        if(view!=null && view.isValid()) {
            // In the background nothing is subscribed and started stays false, so refresh waits
            // until start runs again in the foreground.
            if(!view.isInForeground()) {
                started=false;
                return;
            }
            started=true;
            setEventSubscription(true);
        }
    }

    @Override
    public void stop(){
        // Unsubscribes before clearing the view, so no new events reach this instance. Runnables
        // already posted find a null view and do nothing.
        setEventSubscription(false);
        this.view = null;
    }

    private void fetchConversation(boolean reloadState,boolean refreshControls){
        // The flags are captured by the lambda and passed through to applyConversation when the
        // store calls back.
        store.loadConversation(conversationId, item -> applyConversation(item,reloadState,refreshControls));
    }

}
