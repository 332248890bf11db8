/*
 * Wraps conversation profile operations for callers on the main thread. Write operations build a
 * request carrying the member id from getUptime() and the target id, then hand it with the context
 * to the TaskDispatcher singleton; deleteConversation and setNotificationsEnabled instead call a
 * manager directly. Read operations mostly forward a ResultCallback straight to
 * ConversationManager, ContactManager or MessageManager. loadConversationState is the exception:
 * it builds a ConversationState on a background thread through executeBackground and delivers it
 * with postToMain. No state is kept between calls, and the getUptime() value is read at call time.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.request.CreateConversationRequest;
import app.chat.request.LeaveConversationRequest;
import app.chat.request.UpdateConversationDetailsRequest;
import app.chat.request.UpdateConversationStatusRequest;
import app.chat.request.UpdateParticipantsRequest;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.MobileNumber;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageManager;
import app.data.manager.ResultCallback;
import app.events.ConversationDeletingManager;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;
import app.task.base.BaseExecutor;

import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Conversation profile operations: builds chat requests for the task dispatcher and loads
 * conversation, participant and contact data through the data managers.
 */
public class ConversationActions extends BaseExecutor {

    /*
     * ***************************************************************************************************
     * Public Send Action
     * ***************************************************************************************************
     */

    public void updateConversationStatus(long cid, @NonNull GroupState state) {
        // Status changes go through the dispatcher and carry the getUptime() member id alongside
        // the conversation id.
        UpdateConversationStatusRequest request = new UpdateConversationStatusRequest();
        request.setMemberId(getUptime());
        request.setConversationId(cid);
        request.setStatus(state);
        TaskDispatcher.getInstance().updateConversationsStatus(getContext(), request);
    }

    /*
     * ***************************************************************************************************
     * Load/Refresh Data
     * ***************************************************************************************************
     */

    /**
     * Starts a one-to-one conversation with the given member.
     */
    public SyncResult startConversationWithMember(long cid) {
        // The returned SyncResult comes straight from the dispatcher, so the caller gets whatever
        // startConversation reports.
        CreateConversationRequest request = new CreateConversationRequest();
        request.setMemberId(getUptime());
        request.setConversationType(ConversationType.OneToOne);
        // The id is added as a member id, unlike startConversationWithStandardContact, which adds
        // it as a standard contact id.
        request.addMemberId(cid);
        return  TaskDispatcher.getInstance().startConversation(getContext(), request);
    }

    /**
     * Starts a one-to-one conversation with the given standard contact.
     */
    public SyncResult startConversationWithStandardContact(long cid) {
        CreateConversationRequest request = new CreateConversationRequest();
        request.setMemberId(getUptime());
        request.setConversationType(ConversationType.OneToOne);
        request.addStandardContactId(cid);
        return  TaskDispatcher.getInstance().startConversation(getContext(), request);
    }

    /**
     * Unlike leaveConversation, no request is built here; the id is passed to
     * ConversationDeletingManager as is.
     */
    public void deleteConversation(long cid) {
        ConversationDeletingManager.getInstance().deleteById(cid);
    }

    /**
     * Both lookups pass the getUptime() value and the other party's id. They differ only in which
     * ConversationManager query runs, mirroring the member versus standard contact split of the
     * two start methods.
     */
    public void findConversationIdByMember(long cid, @NonNull ResultCallback<Long> callback) {
        ConversationManager.getInstance().findConversationIdByMemberAsync(getUptime(), cid, callback);
    }

    public void findConversationIdByStandardContact(long cid, @NonNull ResultCallback<Long> callback) {
        ConversationManager.getInstance().findConversationIdForParticipantAsync(getUptime(), cid, callback);
    }

    /**
     * Both flags are fixed before the background work, so the lambda captures settled values.
     * Dispatch enables hiding status 0 participants from non-owners, and Group enables collecting
     * member ids; any other type does neither.
     */
    public void loadConversationState(long id, @NonNull ConversationType type, @NonNull ResultCallback<ConversationState> callback) {

        boolean hideNonActive;
        boolean verifyInGroup;

        hideNonActive = type.equals(ConversationType.Dispatch);
        verifyInGroup = type.equals(ConversationType.Group);

        executeBackground(() -> {
            // getUptime() is read once on the worker and reused for every comparison in the loop,
            // so all checks see the same value.
            final long uptime = getUptime();
            final ConversationState state = new ConversationState();
            // Participants are sorted before the loop, and the later removal keeps that order for
            // the survivors.
            state.participants = CommonUtils.sortSortables(ConversationManager.getInstance().getAllConversations(uptime, id));
            state.memberIds = new ArrayList<>();
            // Defaults are: no owner (-1), not a member, absent until a participant with the
            // caller's id is found, and both counts at zero.
            state.ownerId = -1L;
            state.isMember = false;
            state.absent = true;
            state.secureCount = 0;
            state.standardCount = 0;

            for (ContactBean bean : state.participants) {
                // A member id is recorded only in group conversations and only for participants
                // whose presence is set. isMember therefore stays false for other types even when
                // the caller is listed.
                if (verifyInGroup && bean.isPresenceSet()) {
                    if (bean.getMemberId() == uptime) {
                        state.isMember = true;
                    }
                    state.memberIds.add(bean.getMemberId());
                }
                // A status code of 1 marks the owner. If several participants have it, the last
                // one in sorted order wins.
                if (bean.getStatusCode() == 1) {
                    state.ownerId = bean.getMemberId();
                    state.owner = bean;
                }
                // absent is cleared whenever the caller appears among the participants, regardless
                // of presence or type.
                if (bean.getMemberId() == uptime) {
                    state.absent = false;
                }
                // A member id of -1 counts as standard and any other id as secure; both counts are
                // taken before the Dispatch filter below, so they still include participants
                // hidden from non-owners.
                if (bean.getMemberId() == -1L){
                    state.standardCount = state.standardCount + 1;
                }else{
                    state.secureCount = state.secureCount + 1;
                }
            }

            // If no owner was found, ownerId stays -1, so isOwner is true only if getUptime() also
            // returns -1.
            state.isOwner = (uptime == state.ownerId);

            // Owners can see missing dispatch members
            if (hideNonActive && !state.isOwner) {
                // The iterator's own remove is used so entries can be dropped during traversal
                // without a ConcurrentModificationException. For example, with Dispatch statuses
                // 1, 0, 2 and a non-owner viewer, only the status 0 entry goes, leaving two.
                Iterator<ContactBean> iterator = state.participants.iterator();
                while ( iterator.hasNext() ) {
                    if (iterator.next().getStatusCode() == 0) {
                        iterator.remove();
                    }
                }
            }
            Boolean isSecure = ConversationManager.getInstance().isConversationSecure(uptime, id);
            // A null secure state from the manager is treated as not secure.
            state.secure = isSecure != null && isSecure;

            // The callback runs through postToMain, and the worker does not touch the state again
            // after this point.
            postToMain(() -> callback.onResult(state));
        });
    }

    /**
     * Plain holder filled once by loadConversationState, with package-visible fields and no
     * setters. participants starts as an empty list but is replaced by the sorted list from the
     * loader.
     */
    static class ConversationState {
        @NonNull
        ArrayList<ContactBean> participants = new ArrayList<>();

        boolean isOwner;
        boolean isMember;
        @Nullable
        ContactBean owner;
        @NonNull
        ArrayList<Long> memberIds = new ArrayList<>();
        boolean secure;
        long ownerId;
        int secureCount;
        int standardCount;
        boolean absent;
    }

    public void loadConversation(long id, @NonNull ResultCallback<Conversation> callback) {
        // The id is forwarded directly to getCurrentMemberAsync; no getUptime() value is passed
        // here.
        ConversationManager.getInstance().getCurrentMemberAsync(id, callback);
    }

    public void loadMessagingRoute(ResultCallback<MobileNumber> callback) {
        // No conversation id is involved: the lookup is keyed only by the getUptime() value.
        ContactManager.getInstance().fetchMessagingRoute(getUptime(), callback);
    }

    public void loadSharedFilesCount(long cid, @NonNull ResultCallback<Integer> callback) {
        // The count comes from MessageManager.countMessagesAsync for this conversation id and is
        // delivered through the callback.
        MessageManager.getInstance().countMessagesAsync(cid, callback);
    }

    /*
     * ***************************************************************************************************
     * Delete
     * ***************************************************************************************************
     */

    public void leaveConversation(long cid) {
        // Leaving sends a LeaveConversationRequest through the dispatcher's deleteConversation.
        // This differs from this class's deleteConversation, which goes through
        // ConversationDeletingManager.
        LeaveConversationRequest conversationRequest = new LeaveConversationRequest();
        conversationRequest.setMemberId(getUptime());
        conversationRequest.setConversationId(cid);
        TaskDispatcher.getInstance().deleteConversation(getContext(), conversationRequest);
    }

    public void removeParticipant(long cid, long rid) {
        // Only the row id is set on a fresh ContactBean, so the participant to delete is
        // identified by that row id in a one-element list.
        ContactBean contact = new ContactBean();
        contact.setRowId(rid);
        ArrayList<ContactBean> deletes = new ArrayList<>();
        deletes.add(contact);
        UpdateParticipantsRequest updateParticipantsRequest = new UpdateParticipantsRequest();
        updateParticipantsRequest.setMemberId(getUptime());
        updateParticipantsRequest.setConversationId(cid);
        updateParticipantsRequest.setParticipants(deletes);
        updateParticipantsRequest.setAction(UpdateParticipantsRequest.ParticipantAction.DELETE);
        TaskDispatcher.getInstance().updateConversationContacts(getContext(), updateParticipantsRequest);
    }

    /*
     * ***************************************************************************************************
     * Update
     * ***************************************************************************************************
     */

    public void setNotificationsEnabled(long cid, boolean enable) {
        // The flag goes straight to ConversationManager, without a dispatcher request or a member
        // id.
        ConversationManager.getInstance().updateNotificationFlagAsync(cid, enable);
    }

    public void setConversationTitle(long cid, @NonNull String title) {
        // The title is sent as the request subject and dispatched through startConversationDirect
        // with the getUptime() member id.
        UpdateConversationDetailsRequest updateConversationDetailsRequest = new UpdateConversationDetailsRequest();
        updateConversationDetailsRequest.setMemberId(getUptime());
        updateConversationDetailsRequest.setConversationId(cid);
        updateConversationDetailsRequest.setSubject(title);
        TaskDispatcher.getInstance().startConversationDirect(getContext(), updateConversationDetailsRequest);
    }

}
