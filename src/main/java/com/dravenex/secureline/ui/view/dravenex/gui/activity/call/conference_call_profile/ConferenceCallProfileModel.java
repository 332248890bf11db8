/*
 * Data access for the conference profile presenter: it builds one-to-one conversation requests,
 * looks up existing conversations, and loads conversation info, participants, the shared files
 * count and call data. Conversation info and participants are read on a background thread through
 * executeBackground and delivered with postToMain. The conversation lookups and the file count are
 * passed to asynchronous manager calls that take the callback directly. The two create methods
 * return the dispatcher's SyncResult at once; the presenter learns the final outcome from the
 * conversation-created events it registers for.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call.conference_call_profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;
import app.data.manager.CallRepository;
import app.data.manager.ConversationManager;
import app.data.manager.MessageManager;
import app.data.manager.ResultCallback;
import app.contacts.model2.CallRecord;
import app.contacts.model2.Conversation;
import app.contacts.model2.ContactBean;
import app.task.base.BaseExecutor;
import app.chat.request.CreateConversationRequest;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.PresenceStatus;
import app.calls.sip.CallSession;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;

import java.util.ArrayList;

public class ConferenceCallProfileModel extends BaseExecutor {
    private final String TAG = ConferenceCallProfileModel.class.getSimpleName();

    /**
     * Gets the creator's member id and name together with the subject and creation time; the
     * nullable values may be absent, and the presenter substitutes blanks or the current time for
     * them.
     */
    @FunctionalInterface
    public interface ConversationInfoCallback {
        void onConversationInfoLoaded(
                long creatorMemberId,
                @Nullable String subject,
                @Nullable Long createTime,
                @Nullable String creatorFirstName,
                @Nullable String creatorLastName
        );
    }

    @Override
    public long getUptime() {
        throw new RuntimeException("Use CallSession's MemberId instead of currentMemberId");
    }

    /**
     * Builds a OneToOne request with no subject, conversation id 0, the second argument as the
     * request's own member id, and the given member as the only added participant.
     */
    public SyncResult createOneToOneConversation(long memberId, long conversionId) {
        CreateConversationRequest request = new CreateConversationRequest();
        request.setMemberId(conversionId);
        request.setSubject(null);
        request.setConversationType(ConversationType.OneToOne);
        request.setConversationId(0);
        request.addMemberId(memberId);
        return TaskDispatcher.getInstance().startConversation(getContext(), request);
    }

    /**
     * Same request as createOneToOneConversation, except the participant is added by standard
     * contact id instead of member id.
     */
    public SyncResult createStandardContactConversation(long contactId, long conversionId) {
        CreateConversationRequest request = new CreateConversationRequest();
        request.setMemberId(conversionId);
        request.setSubject(null);
        request.setConversationType(ConversationType.OneToOne);
        request.setConversationId(0);
        request.addStandardContactId(contactId);
        return TaskDispatcher.getInstance().startConversation(getContext(), request);
    }

    /**
     * The argument order flips, so the manager receives conversionId first and contactId second.
     * The callback gets an existing conversation id, and the presenter creates a conversation when
     * that id is null.
     */
    public void loadMemberConversationId(long contactId, long conversionId, @NonNull ResultCallback<Long> callback) {
        ConversationManager.getInstance().findConversationIdByMemberAsync(
                conversionId,
                contactId,
                callback
        );
    }

    public void loadStandardContactConversationId(long contactId, long conversationId, @NonNull ResultCallback<Long> callback) {
        ConversationManager.getInstance().findConversationIdForParticipantAsync(
                conversationId,
                contactId,
                callback
        );
    }

    /**
     * Reads both records off the main thread. If either the Conversation or the owner ContactBean
     * is null, it only logs and returns, so the callback never fires and the view gets no subject,
     * creator or time.
     */
    public void loadConversationInfo(long conversationId, @NonNull ConversationInfoCallback callback) {
        executeBackground(() -> {
            Conversation conversation = ConversationManager.getInstance().getCurrentMember(conversationId);
            ContactBean owner = ConversationManager.getInstance().getConversation(conversationId, false);

            if (conversation == null) {
                Logger.debug(TAG, "Conversation bean is null");
                return;
            }

            if (owner == null) {
                Logger.debug(TAG, "Conversation owner is null");
                return;
            }

            postToMain(() -> callback.onConversationInfoLoaded(
                    owner.getMemberId(),
                    conversation.getSubject(),
                    conversation.getCreationTime(),
                    owner.getFirstName(),
                    owner.getLastName()
            ));
        });
    }

    /**
     * Sorts the members with CommonUtils.sortSortables and sets each member's presence code on the
     * background thread before posting the list. The member whose id equals memberId is always
     * Available, and the others are Available only while the live call lists their global id. With
     * call null, as when the screen is opened from the call log, every other member is Busy.
     */
    public void loadParticipants(long memberId, long conferenceId, @Nullable CallSession call, @NonNull ResultCallback<ArrayList<ContactBean>> callback) {
        executeBackground(() -> {
            ArrayList<ContactBean> participants = CommonUtils.sortSortables(
                    ConversationManager.getInstance().getAllConversations(
                            memberId,
                            conferenceId
                    )
            );

            for (ContactBean groupMember : participants) {
                if (memberId == groupMember.getMemberId()) {
                    groupMember.setPresenceStatusCode(PresenceStatus.Available.ordinal());
                    continue;
                }

                groupMember.setPresenceStatusCode(
                        call != null && call.hasParticipantByKey(groupMember.getGlobalId())
                        ? PresenceStatus.Available.ordinal()
                        : PresenceStatus.Busy.ordinal()
                );
            }

            postToMain(() -> callback.onResult(participants));
        });
    }

    /**
     * Unlike the two background loaders above, this method does not post to the main thread
     * itself.
     */
    public void loadSharedFilesCount(long conferenceId, @NonNull ResultCallback<Integer> callback) {
        MessageManager.getInstance().countMessagesAsync(conferenceId, callback);
    }

    /** The call's call-log row, with its conference id and member; null when there is none. */
    @Nullable
    public CallRecord getCallRecord(long rowId) {
        return CallRepository.getInstance().getCall(rowId);
    }

    /**
     * Narrows the id to int before the lookup, so only its low 32 bits are used; a null result is
     * what loadSipCall treats as no live call.
     */
    @Nullable
    public CallSession findCall(long callId) {
        return CallSession.findById((int) callId);
    }
}
