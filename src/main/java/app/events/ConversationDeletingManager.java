/*
 * Removes conversations from the local database and, for group and dispatch conversations, also
 * informs the server, picking the path from the conversation type and whether the current member
 * owns it. removeConversation drops one-to-one ones at once, closes owned group or dispatch ones,
 * and for the rest either removes locally or sends a leave request and waits. deleteConversation
 * instead sends a clear request for one-to-one ones unless already marked deleted, and closes and
 * clears group ones only for an owner or admin and dispatch ones only for the owner. Ids awaiting
 * a leave reply sit in pendingIds while the singleton listens on EventBus, and handleUIEvent
 * finishes the removal and unregisters once none remain.
 */
package app.events;

import app.chat.request.DeleteConversationRequest;
import app.chat.request.LeaveConversationRequest;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;
import app.chat.request.UpdateConversationStatusRequest;
import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.data.manager.ConversationManager;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.controller.manager.alert.ActiveNotifications;
import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Removes/Deletes(including close) the Conversation from the DB.
 * Group and Dispatch conversations are closed or left on the server as needed.
 */
public class ConversationDeletingManager implements UiEventListener {

    private static final String TAG = ConversationDeletingManager.class.getSimpleName();
    private static ConversationDeletingManager instance;
    /**
     * Ids of conversations whose leave request awaits a reply; created as a synchronized list on
     * the first addPending.
     */
    private List<Long> pendingIds;

    public static ConversationDeletingManager getInstance() {
        if (instance == null) instance = new ConversationDeletingManager();
        return instance;
    }

    private void addPending(long convId) {
        if (pendingIds == null) pendingIds = Collections.synchronizedList(new ArrayList<>());
        pendingIds.add(convId);
    }

    private boolean removePending(long convId) {
        // A long cannot narrow to int, so it is boxed to Long and the entry is removed by value,
        // not by index.
        return pendingIds.remove(convId);
    }

    private boolean isPending(long convId) {
        return pendingIds.contains(convId);
    }

    private boolean isPendingEmpty() {
        return pendingIds.isEmpty();
    }

    public void removeById(long convId) {
        // Ids with no current conversation are skipped silently, here and in the batch variants.
        Conversation currentMember = ConversationManager.getInstance().getCurrentMember(convId);
        if (currentMember != null) {
            removeConversation(currentMember);
        }
    }

    public void removeByIds(ArrayList<Long> convIds) {
        if (convIds == null || convIds.isEmpty()) return;
        for (Long convId: convIds) {
            Conversation currentMember = ConversationManager.getInstance().getCurrentMember(convId);
            if (currentMember != null) {
                removeConversation(currentMember);
            }
        }
    }


    public void removeConversation(Conversation convBean) {
        long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        boolean isOwner = false;
        ContactBean contact = ConversationManager.getInstance().getConversation(convBean.getConversationId(), false);
        // Ownership means the owner's (initiating participant's) member id equals the id returned
        // by getCachedTimestamp.
        if (contact != null && contact.getMemberId() == memberId) {
            isOwner = true;
        }
        // Types are compared by enum ordinal, so the stored integer must follow the enum order; a
        // type matching none of the three enum constants checked here does nothing.
        if (ConversationType.OneToOne.ordinal() == convBean.getType()) {
            removeFromDatabaseAndNotify(convBean.getConversationId(), true, "removeConversation(ConvBean)");
        }
        if (ConversationType.Group.ordinal() == convBean.getType() || ConversationType.Dispatch.ordinal() == convBean.getType()) {
            if (isOwner) {
                closeAndRemove(convBean.getConversationId(), memberId);
            } else {
                deleteAsParticipant(convBean, memberId);
            }
        }
    }

    /**
     * Close and Remove a group conversation for owner
     */
    private void closeAndRemove(long convId, long currentMember) {
        // The Closed status is sent and the conversation removed locally right away, without
        // waiting for the server reply.
        UpdateConversationStatusRequest statusRequest = new UpdateConversationStatusRequest();
        statusRequest.setMemberId(currentMember);
        statusRequest.setConversationId(convId);
        statusRequest.setStatus(GroupState.Closed);
        TaskDispatcher.getInstance().updateConversationsStatus(CTAppExtension.getAppContext(), statusRequest);
        removeFromDatabaseAndNotify(convId, true, "removeConversation(ConvBean)");
    }

    /**
     * Remove a group conversation for members, not only for admin.
     */
    private void deleteAsParticipant(Conversation convBean, long memberId) {
        GroupState groupState = ConversationManager.getInstance().getConversationStatus(convBean.getConversationId());
        boolean isClosed = false;
        // A missing status counts as closed, so such a conversation is removed locally with no
        // request.
        if (null == groupState || GroupState.Closed == groupState) {
            isClosed = true;
        }
        // True means the member has already left, so there is nothing to tell the server.
        boolean isMember = ConversationManager.getInstance().hasLeftConversation(convBean.getConversationId(), memberId);
        if (convBean.isDeleted() || isMember || isClosed) {
            //no need to send request, just remove locally
            getInstance().removeFromDatabaseAndNotify(convBean.getConversationId(), true, "deleteAsParticipantOfGroupConversation");
        } else {
            //need to set pending ID for local deletion
            addPending(convBean.getConversationId());

            EventBus.getInstance().addListener("EVENT_CONVERSATION_LEAVE", this);
            EventBus.getInstance().addListener("EVENT_CONVERSATION_LEAVE_FAILURE_WITH_ID", this);
            LeaveConversationRequest request = new LeaveConversationRequest();
            request.setMemberId(memberId);
            request.setConversationId(convBean.getConversationId());
            TaskDispatcher.getInstance().deleteConversation(CTAppExtension.getAppContext(), request);
        }
    }

    /**
     * Asynchronously tries to RemoveAll(Leave and Remove)/Remove conversations
     */
    public void removeConversations(ArrayList<Conversation> convBeans) {
        for (Conversation item: convBeans) {
            removeConversation(item);
        }
    }

    public void deleteConversations(ArrayList<Conversation> convBeans) {
        for (Conversation item: convBeans) {
            deleteConversation(item);
        }
    }

    public void deleteById(long convId) {
        Conversation currentMember = ConversationManager.getInstance().getCurrentMember(convId);
        if (currentMember != null) {
            deleteConversation(currentMember);
        }
    }

    public void deleteByIds(ArrayList<Long> convIds) {
        if (convIds == null || convIds.isEmpty()) return;
        for (Long convId: convIds) {
            Conversation currentMember = ConversationManager.getInstance().getCurrentMember(convId);
            if (currentMember != null) {
                deleteConversation(currentMember);
            }
        }
    }

    public void deleteConversation(Conversation convBean) {
        long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        // Unlike removeConversation, a one-to-one conversation not yet marked deleted is only
        // cleared on the server here; its local row is left in place.
        if (convBean.getType() == ConversationType.OneToOne.ordinal()) {
            boolean isRemoved = ConversationManager.getInstance().isConversationMarkedDeleted(memberId, convBean.getConversationId());
            long convId = convBean.getConversationId();
            if (isRemoved) {
                removeFromDatabaseAndNotify(convId, true, "deleteConversation(ConvBean)");
            } else {
                sendRemoveRequest(memberId, convId);
            }
        } else {
            ContactBean contact = ConversationManager.getInstance().getConversation(convBean.getConversationId(), false);
            if (contact != null) {
                if (convBean.getType() == ConversationType.Group.ordinal()) {
                    if (contact.getMemberId() == memberId) {//If Owner, Leave and Delete.
                        leaveAndDelete(convBean.getConversationId(), memberId);
                    } else {
                        // A null answer is treated as not admin, so the delete is refused and only
                        // logged.
                        Boolean isAdmin = ConversationManager.getInstance().isMemberGroupConversationAdmin(convBean.getConversationId(), memberId);
                        if (isAdmin != null && isAdmin) {//If Admin, Leave and Delete.
                            leaveAndDelete(convBean.getConversationId(), memberId);
                        } else {
                            Logger.warn(TAG, "Member is not Owner/Admin to delete Group conversation" + "(currMember=" + memberId + ",convId=" + convBean.getConversationId());
                        }
                    }
                } else {
                    if (contact.getMemberId() == memberId) {//If Owner, Leave and Delete.
                        leaveAndDelete(convBean.getConversationId(), memberId);
                    } else {
                        Logger.warn(TAG, "Member is not Owner to delete Dispatch conversation" + "(currMember=" + memberId + ",convId=" + convBean.getConversationId());
                    }
                }
            }
        }
    }

    private void leaveAndDelete(long convId, long currMemberId) {
        // Sends Closed status and then a clear request; no local removal happens in this path.
        UpdateConversationStatusRequest statusRequest = new UpdateConversationStatusRequest();
        statusRequest.setMemberId(currMemberId);
        statusRequest.setConversationId(convId);
        statusRequest.setStatus(GroupState.Closed);
        TaskDispatcher.getInstance().updateConversationsStatus(CTAppExtension.getAppContext(), statusRequest);
        DeleteConversationRequest request = new DeleteConversationRequest();
        request.setMemberId(currMemberId);
        request.setConversationId(convId);
        TaskDispatcher.getInstance().clearConversation(CTAppExtension.getAppContext(), request);
    }

    private void sendRemoveRequest(long currMemberId, long convId) {
        DeleteConversationRequest request = new DeleteConversationRequest();
        request.setMemberId(currMemberId);
        request.setConversationId(convId);
        TaskDispatcher.getInstance().clearConversation(CTAppExtension.getAppContext(), request);
    }

    private void deleteLocal(long convId) {
        // Called in the leave-success path before the row is deleted from the database.
        ConversationManager.getInstance().markConversationDeleted(convId);
    }

    /**
     * Deletes the conversation from DB without notifying listeners.
     */
    @Deprecated
    public boolean removeFromDatabase(long convId) {
        boolean success = ConversationManager.getInstance().deleteConversationWithRelatedData(convId);
        if (success) {
            Logger.debug(TAG, "onConversationRemoved: conversation was removed from DB ID=" + convId);
        } else {
            Logger.error(TAG, "onConversationRemoved: conversation wasn't removed from DB");
        }
        return success;
    }

    public boolean removeFromDatabaseAndNotify(long convId, boolean isRefreshRequired, String from) {
        // The notification is cancelled whether or not the database delete succeeded; with
        // isRefreshRequired false no EVENT_CONVERSATION_REMOVED is sent, and from only labels the
        // log lines.
        boolean success = ConversationManager.getInstance().deleteConversationWithRelatedData(convId);
        if (success) {
            Logger.debug(TAG, from + ": onConversationRemoved: conversation was removed from DB ID=" + convId);
            if (isRefreshRequired) {
                EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_REMOVED", convId);
            }
        } else {
            Logger.error(TAG, from + ": onConversationRemoved: conversation wasn't removed from DB");
        }
        ActiveNotifications.getInstance().cancelNotificationAsync(convId);
        return success;
    }

    @Override
    public void handleUIEvent(String event, Object payLoad) {
        switch (event) {
            case "EVENT_CONVERSATION_LEAVE":
                if (payLoad instanceof Long) {
                    long convId = (long) payLoad;
                    // The pending entry is finished without its own removed event, because this
                    // case dispatches REFRESHED and then EVENT_CONVERSATION_REMOVED with the
                    // payload itself, even for ids that were not pending.
                    if (isPending(convId)) {
                        removePending(convId);
                        deleteLocal(convId);
                        removeFromDatabaseAndNotify(convId, false, "ConvDeletingManager#handleUIEvent:EVENT_CONVERSATION_LEAVE");
                    }
                }
                EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_REFRESHED", null);
                // Listeners stay registered while any leave is still pending, so overlapping
                // leaves are all heard.
                if (isPendingEmpty()) unregisterLeaveListeners();
                EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_REMOVED", payLoad);
                break;
            case "EVENT_CONVERSATION_LEAVE_FAILURE_WITH_ID":
                Logger.debug(TAG, "Leave conversation is failed. Id=" + payLoad);
                if (payLoad instanceof Long) {
                    long convId = (long) payLoad;
                    // On failure the pending conversation is still removed locally, this time with
                    // the removed event.
                    if (isPending(convId)) {
                        removePending(convId);
                        removeFromDatabaseAndNotify(convId, true, "ConvDeletingManager#handleUIEvent:EVENT_CONVERSATION_LEAVE_FAILURE_WITH_ID");
                    }
                }
                if (isPendingEmpty()) unregisterLeaveListeners();
                break;
        }
    }

    private void unregisterLeaveListeners() {
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_LEAVE", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_LEAVE_FAILURE_WITH_ID", this);
        Logger.debug(TAG, "All Leave And Remove conversations are processed. Unregister EVENT_CONVERSATION_LEAVE and EVENT_CONVERSATION_LEAVE_FAILURE_WITH_ID receiver");
    }
}
