/*
 * Reacts to server results about conversations by writing them through ConversationManager and
 * ContactManager and then announcing each outcome as a named EventBus event. The conversation list
 * arrives page by page: a stored, non-last page causes the next page index to be requested from
 * the device manager, so this handler drives the paging until a last page records the update time.
 * List pages, details pushed by a new message, details lists and participant updates share the
 * same participant handling, where flags are set in memory before updateParticipants stores the
 * list. Participants not yet known locally lead to hidden add-contacts requests or
 * standard-contact links and profile requests. Most failure callbacks log a warning and dispatch a
 * failure event carrying a message or id.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.error.codes.ServerErrorCode;
import app.listener.SyncCallback;
import app.chat.request.AddContactsRequest;
import app.chat.request.GetStandardContactProfileRequest;
import app.chat.request.ListConversationsRequest;
import b.a.a.a.a.f.enums.ContactType;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;
import app.cache.store.MemberStore;
import app.common.util.AppPreferences;
import app.calllog.data.BaseDao;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.LastUpdateTracker;
import app.contacts.model2.Conversation;
import app.contacts.model2.LogSection;
import app.member.model.BaseResponse;

import app.conversation2.ConversationCounters;
import app.conversation2.ConversationCreateModel;
import app.conversation2.ConversationDetailsModel;
import app.conversation2.ConversationItemModel;
import app.conversation2.ConversationPage;
import app.conversation2.ConversationParticipant;
import app.conversation2.ConversationUpdateDetailsModel;
import app.conversation2.ConversationsListModel;
import app.conversation2.GroupConversation;
import app.data.schema.DatabaseSchema.Conversations;
import app.contacts.model3.ContactInfo;
import app.events.ConversationDeletingManager;
import app.events.EventBus;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.ui.controller.manager.alert.ActiveNotifications;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.List;

public class ConversationEventHandler implements SyncCallback {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String LOG_TAG = "e";
    /**
     * Handles one page of the conversation list. A non-empty page that is not the last is stored
     * and announced, and the same request is sent again with pageIndex + 1. For example, page 2
     * that is not last leads to a request for page 3, and this handler runs again with that
     * result. A last non-empty page records the version and response time for ListConversations.
     * If its request had no fromLastUpdate value, the page also refreshes the badge.
     */
    @Override
    public void onConversationListReceived(ConversationsListModel listModel) {
        Logger.logDebug(LOG_TAG, LogSection.Message,"Success: Conversation List Recieved");
        int pageNo = listModel.getConversations().getPageIndex();
        // True means this is the last page, which ends the paging loop; the name says the
        // opposite.
        boolean isNoItems = listModel.getConversations().isLastPage();

        if(listModel.getConversations().getItems().size() > 0) {
            addOrUpdateConversations(listModel.getConversations());
            if(!isNoItems){
                EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_LIST_RECEIVED",listModel);

                ListConversationsRequest request = listModel.getConversationsMeta();
                // Once the page is stored and announced, the model's conversations are set to
                // null. The original request object is then reused for the next page, with only
                // its page index changed.
                listModel.setConversations(null);
                pageNo += 1;
                request.setPageIndex(pageNo);

                ManagerHub.getInstance().getDeviceManager().listConversations(CTAppExtension.getAppContext(), request);
            }else{
                LastUpdateTracker.getInstance().setLastUpdateTime(listModel.getVersion(),
                        LastUpdateTracker.ModuleName.ListConversations, listModel.getResponseTime());
                EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_LIST_RECEIVED",listModel);

                if(listModel.getConversationsMeta().getFromLastUpdate() == null ||
                        listModel.getConversationsMeta().getFromLastUpdate().isEmpty()) { //indicates full sync.. not just update
                    BadgeManager.updateBadgeCount(CTAppExtension.getAppContext());
                }
            }
        }else {
            // An empty page is announced without storing anything or recording the update time, so
            // it also ends paging even when it is not marked last.
            EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_LIST_RECEIVED",listModel);
        }
    }

    /**
     * Besides reporting the failure, this ends the pull-down sync with false and clears the
     * messages-synced flag, so a failed list fetch leaves messages marked unsynced.
     */
    @Override
    public void onConversationListReceivedFailure(ConversationsListModel listModel) {
        Logger.logWarning(LOG_TAG, LogSection.Message,"Failure: Conversation List Recieved");
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_LIST_FAILURE", listModel);
        EventBus.getInstance().dispatchEvent("EVENT_MESSAGES_PULL_DOWN_SYNC_COMPLETED", false);
        SyncManager.getInstance().setMessagesSynced(false);
    }

    /**
     * Returns the value AppPreferences caches for the app context. It is used as the member
     * removed in onConversationLeave and is compared with a model's member id in
     * onConversationDetailsUpdatedAfterMessageRemove.
     */
    private long currentMemberId(){
        return AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
    }

    /**
     * Only marks the conversation deleted in ConversationManager; the success paths go through
     * ConversationDeletingManager instead.
     */
    private void deleteConversation(long conversationId) {
        ConversationManager.getInstance().markConversationDeleted(conversationId);
    }

    /**
     * Stores the created conversation's participants as given; unlike the sync paths, no
     * participant flags are set first.
     */
    private void saveParticipants(ConversationCreateModel createModel) {
        ConversationManager.getInstance().updateParticipants(createModel.getConversationId(), createModel.getParticipants());
    }

    /**
     * Builds one conversation row from a create result. The owner column takes the sequence value,
     * which onConversationCreated may have replaced with a matching account member id. The last
     * message time starts at the creation time, unread is 0, the row is not deleted and
     * notifications are on.
     */
    private void insertConversation(ConversationCreateModel conversationCreateModel) {
        ContentValues conversationInsertValues = new ContentValues();
        conversationInsertValues.put(Conversations.CURRENT_MEMBER_ID.name(), conversationCreateModel.getSequence());
        conversationInsertValues.put(Conversations.CONVERSATION_ID.name(), conversationCreateModel.getConversationId());
        conversationInsertValues.put(Conversations.CREATE_TIME.name(), conversationCreateModel.getCreatedTimeMillis());
        conversationInsertValues.put(Conversations.LAST_MSG_TIME.name(), conversationCreateModel.getCreatedTimeMillis());
        conversationInsertValues.put(Conversations.TYPE.name(), conversationCreateModel.getType());
        conversationInsertValues.put(Conversations.IS_SECURE.name(), conversationCreateModel.isSecure());
        conversationInsertValues.put(Conversations.SUBJECT.name(), conversationCreateModel.getSubject());
        conversationInsertValues.put(Conversations.STATUS.name(), conversationCreateModel.getStatus());
        conversationInsertValues.put(Conversations.TOTAL_MESSAGES.name(),conversationCreateModel.getTotalMessages());
        conversationInsertValues.put(Conversations.UNREAD_MSGS.name(),0);
        conversationInsertValues.put(Conversations.IS_DELETED.name(), BaseDao.booleanToInt(false));
        conversationInsertValues.put(Conversations.IS_NOTIFICATION_ENABLED.name(), 1);

        // For one-to-one types, the peer is the first participant that has standard visibility or
        // an id other than the owner's; if none matches, it falls back to the first participant.
        // The list must therefore be non-null and non-empty, or get(0) throws.
        long myId=conversationCreateModel.getSequence();
        ConversationParticipant oneToOnePeer = null;
        if(conversationCreateModel.getType() == ConversationType.OneToOne.ordinal()) {
            oneToOnePeer = conversationCreateModel.getParticipants().get(0);
            for (ConversationParticipant conversationParticipant :conversationCreateModel.getParticipants()){
                if (conversationParticipant.getType()==ContactInfo.Visibility.Standard.ordinal() || conversationParticipant.getRecipientId()!=myId){
                    oneToOnePeer = conversationParticipant;
                    break;
                }
            }

            // A secure peer fills MEMBER_ID and sets STANDARD_CONTACT_ID to -1, and any other peer
            // type does the reverse, so exactly one of the two columns holds a real id. Non
            // one-to-one rows get neither column.
            if(oneToOnePeer.getType() == ContactInfo.Visibility.Secure.ordinal()) {
                conversationInsertValues.put(Conversations.MEMBER_ID.name(), oneToOnePeer.getRecipientId());
                conversationInsertValues.put(Conversations.STANDARD_CONTACT_ID.name(), -1);
            }else {
                conversationInsertValues.put(Conversations.MEMBER_ID.name(), -1);
                conversationInsertValues.put(Conversations.STANDARD_CONTACT_ID.name(), oneToOnePeer.getRecipientId());
            }
        }

        ConversationManager.getInstance().insertConversation(conversationInsertValues);
    }

    /**
     * Recomputes the secure flag of a stored non one-to-one conversation: it is secure only if no
     * participant is a standard contact, so a member plus one standard contact gives false. A null
     * participant list, an unknown conversation type or a one-to-one type leaves the flag
     * untouched.
     */
    private void updateStandardContactFlag(List<ConversationParticipant> conversationParticipants, long mId, long cId) {
        if (conversationParticipants==null) return;

        ConversationType conversationType = ConversationManager.getInstance().getConversationType(mId, cId);
        if (conversationType == null || conversationType.equals(ConversationType.OneToOne))return;

        boolean containsSecureParticipants =true;
        for (ConversationParticipant conversationParticipant:conversationParticipants){
            if (conversationParticipant.getType()== ContactType.StandardContact.ordinal()){
                containsSecureParticipants =false;
                break;
            }
        }

        ConversationManager.getInstance().setConversationSecure(mId, cId, containsSecureParticipants);
    }

    /**
     * Writes and announces the status only when a stored status exists and its ordinal differs
     * from the new value. An unknown conversation or an equal status does nothing, so no status
     * event fires for no-op updates.
     */
    private void updateConversationStatus(long conversationId, int status) {
        GroupState currentType  = ConversationManager.getInstance().getConversationStatus(conversationId);
        boolean shouldUpdate = currentType != null;

        if(!shouldUpdate || status == currentType.ordinal()) return;

        ConversationManager.getInstance().updateConversationStatus(conversationId, status);
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_STATUS_UPDATED", conversationId);
    }

    /**
     * Only the subject is written; other fields of the details model are ignored here.
     */
    private void updateConversationDetails(ConversationUpdateDetailsModel detailsModel) {
        ConversationManager.getInstance().updateSubject(detailsModel.getConversationId(), detailsModel.getSubject());
    }

    /**
     * An explicit status from the server wins. Otherwise the status flips: Open becomes Closed
     * and any other stored value becomes Open; for example, stored Closed with a null status
     * gives Open. Without a local record nothing is written.
     */
    private void toggleConversationStatus(ConversationItemModel conversationItemModel) {
        Conversation conversation = ConversationManager.getInstance().getCurrentMember(conversationItemModel.getConversationId());
        if (conversation == null) return;
        boolean conversationWasOpen = (conversation.getStatus() == GroupState.Open.ordinal());
        int newType=conversationItemModel.getStatus()!=null?conversationItemModel.getStatus():(conversationWasOpen?GroupState.Closed:GroupState.Open).ordinal();
        ConversationManager.getInstance().updateConversationStatus(conversationItemModel.getConversationId(), newType);
    }

    /**
     * For groups, marks as deleted every standard contact added by someone other than
     * CurrMemberId, besides those the server already marked removed. Callers run this before
     * updateParticipants, which drops the stored rows of deleted participants. For non-groups the
     * list is left untouched.
     */
    private void updateParticipantFlags(@NonNull List<ConversationParticipant> participantList, long CurrMemberId, boolean isGroup){
        if (!isGroup) return;
        for(ConversationParticipant conversationParticipant: participantList){
            // The deleted flag can only change from false to true here; a participant already
            // marked deleted stays deleted.
            conversationParticipant.setDeleted(conversationParticipant.isDeleted() || (conversationParticipant.getType() == ContactType.StandardContact.ordinal() && conversationParticipant.getAddedByMemberId()!=CurrMemberId));
        }
    }

    /**
     * Stores one page of conversations, using the page id as the account member for contact checks
     * and requests. The members are updated first with the ids from the feature SyncManager. Each
     * item is then removed if deleted, skipped if it has no participants, or otherwise has its
     * participants flagged and stored before unknown participants are fetched.
     */
    private void addOrUpdateConversations(ConversationPage conversationPage) {
        long currentMemberId = conversationPage.getId();

        // This is the fully qualified feature SyncManager, not the imported
        // app.messaging.tasks.SyncManager used in the list-failure handler.
        ArrayList<Long> contactIds=app.core.base.feature.data.manager.SyncManager.getInstance().getIds();
        ConversationManager.getInstance().updateMembers(conversationPage, contactIds);

        for(app.conversation2.Conversation conversation : conversationPage.getItems()) {
            // Deleted conversations are removed with notification, and none of their participants
            // are processed.
            if (conversation.isDeleted()) {
                ConversationDeletingManager.getInstance().removeFromDatabaseAndNotify(conversation.getId(), true, "addOrUpdateConversationsDB2");
                continue;
            }
            // Items without a participant list keep their stored participants unchanged.
            if (conversation.getParticipants()==null)continue;

            //update participants
            updateParticipantFlags(conversation.getParticipants(), conversation.getCurrentMemberId(),conversation.getType()==ConversationType.Group.ordinal());
            ConversationManager.getInstance().updateParticipants(conversation.getId(), conversation.getParticipants());

            //request or link participants that are not known yet
            ArrayList<ConversationParticipant> participants=conversation.getParticipants();
            ArrayList<Long> secureParticipants=new ArrayList<>();
            ArrayList<ConversationParticipant> normalParticipants= new ArrayList<>();
            // A standard participant that is not deleted and has no link for this member goes to
            // normalParticipants. Any other participant that is neither the account itself nor a
            // favorite goes to secureParticipants. Deleted standard participants are never
            // fetched.
            for (ConversationParticipant participant: participants){
                if (participant.getType()==ContactInfo.Visibility.Standard.ordinal()){
                    if (!participant.isDeleted() && !ContactManager.getInstance().hasStandardLink(participant.getRecipientId(),currentMemberId)){
                        normalParticipants.add(participant);
                    }
                }else{
                    if (participant.getRecipientId()!=currentMemberId && !ContactManager.getInstance().isFavorite(participant.getRecipientId(), currentMemberId)){
                        secureParticipants.add(participant.getRecipientId());
                    }
                }
            }

            // All unknown secure participants of one conversation go into a single hidden
            // add-contacts request on behalf of the page's member; for example, ids 5 and 9 give
            // one request with both ids.
            if(secureParticipants.size() > 0){
                AddContactsRequest request = new AddContactsRequest();
                request.setHidden(true);
                request.setMemberIds(secureParticipants);
                request.setMemberId(currentMemberId);
                TaskDispatcher.getInstance().getAllContactsFromServer(CTAppExtension.getAppContext(),request);
            }

            if (normalParticipants.size()>0){
                // Each unknown standard participant is linked first, and then one profile request
                // is sent for it, so the number of requests grows with the number of such
                // participants.
                for (ConversationParticipant normalParticipant:normalParticipants){
                    ContactManager.getInstance().addLink(currentMemberId,normalParticipant);
                    GetStandardContactProfileRequest contactProfileRequest=new GetStandardContactProfileRequest();
                    contactProfileRequest.setMemberId(currentMemberId);
                    contactProfileRequest.setStandardContactId(normalParticipant.getRecipientId());
                    TaskDispatcher.getInstance().refreshContactStandardProfileSynchronously(CTAppExtension.getAppContext(),contactProfileRequest);
                }
            }
        }
    }

    @Override
    public void onConversationDetailsReceivedFailure(ArrayList<ConversationDetailsModel> detailsArrayList) {
        Logger.logWarning(LOG_TAG, LogSection.Message,"Failure: Conversation Details Received");
    }

    @Override
    public void onConversationContactRemovedFailure(ConversationDetailsModel detailsModel) {
        Logger.logWarning(LOG_TAG, LogSection.Message,"Failure: Conversation Contact Removed");
    }

    /**
     * An unknown conversation type is treated as a group, so participant flags are still applied
     * when no local row exists. The flags, the stored participants and the secure flag are
     * updated, in that order, before the added event fires.
     */
    @Override
    public void onConversationContactAdded(ConversationDetailsModel detailsModel) {
        ConversationType conversationType= ConversationManager.getInstance().getConversationType(detailsModel.getCurrentMemberId(), detailsModel.getConversationId());
        boolean isGroup= conversationType == null || conversationType.equals(ConversationType.Group);
        updateParticipantFlags(detailsModel.getParticipants(), detailsModel.getCurrentMemberId(),isGroup);

        Logger.logDebug(LOG_TAG, LogSection.Message,"Success: Conversation Contact Added");
        ConversationManager.getInstance().updateParticipants(detailsModel.getConversationId(), detailsModel.getParticipants());
        updateStandardContactFlag(detailsModel.getParticipants(), detailsModel.getCurrentMemberId(),detailsModel.getConversationId());

        Logger.logDebug(LOG_TAG, LogSection.Message,"Fire conversation added refresh event");
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_CONTACT_ADDED", detailsModel);
    }

    /**
     * A null response or empty error text falls back to the localized unknown-system-error
     * message, so listeners get a message in either case.
     */
    @Override
    public void onConversationContactAddedFailure(BaseResponse response) {
        Logger.logWarning(LOG_TAG, LogSection.Message,"Failure: Conversation Contact Added");
        String message = response != null && !TextUtils.isEmpty(response.getErrorMessage()) ? response.getErrorMessage() : ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_CONTACT_ADDED_FAILURE", message);
    }

    /**
     * Follows the same order as onConversationContactAdded, but a null model is ignored after
     * logging, and the deleted-from-server event is fired instead.
     */
    @Override
    public void onConversationContactRemoved(ConversationDetailsModel detailsModel) {
        Logger.logDebug(LOG_TAG, LogSection.Message,"Success: Conversation Contact Removed");
        if (detailsModel==null) return;
        ConversationType conversationType= ConversationManager.getInstance().getConversationType(detailsModel.getCurrentMemberId(), detailsModel.getConversationId());
        boolean isGroup= conversationType == null || conversationType.equals(ConversationType.Group);
        updateParticipantFlags(detailsModel.getParticipants(), detailsModel.getCurrentMemberId(),isGroup);
        ConversationManager.getInstance().updateParticipants(detailsModel.getConversationId(), detailsModel.getParticipants());
        updateStandardContactFlag(detailsModel.getParticipants(), detailsModel.getCurrentMemberId(),detailsModel.getConversationId());

        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_CONTACT_DELETED_FROM_SERVER", detailsModel);
    }

    /**
     * Removes the participant whose id comes from currentMemberId(), then announces the leave with
     * the conversation id.
     */
    @Override
    public void onConversationLeave(long conversationId, long memberId) {
        Logger.logDebug(LOG_TAG, LogSection.Message,"Success: Conversation Leave");
        ConversationManager.getInstance().deleteParticipantFromConversation(conversationId,currentMemberId());
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_LEAVE",conversationId);
    }

    /**
     * Wraps one details model as a single-item page owned by its current member. It therefore goes
     * through the same removal, participant and contact-fetch steps as a list page, without paging
     * or recording an update time.
     */
    @Override
    public void onConversationDetailsReceivedByNewMessage(ConversationDetailsModel detailsModel) {
        ConversationPage conversationPage = new ConversationPage();
        ArrayList<app.conversation2.Conversation> conversations = new ArrayList<>();
        conversations.add(detailsModel.toConversationItem());
        conversationPage.setItems(conversations);
        conversationPage.setId(detailsModel.getCurrentMemberId());
        addOrUpdateConversations(conversationPage);
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_DETAILS_RECEIVED_TRIGGERED_BY_NEW_MSG", detailsModel);
    }

    /**
     * Two events are sent so listeners can react by message or by conversation id.
     */
    @Override
    public void onConversationLeaveFailure(long conversationId, String message) {
        Logger.logWarning(LOG_TAG, LogSection.Message,"Failure: Conversation Leave");
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_LEAVE_FAILURE",message);
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_LEAVE_FAILURE_WITH_ID",conversationId);
    }

    /**
     * Every model is processed, but once updateParticipants returns false, the short-circuit skips
     * that call for all later models and the final event is suppressed. For example, with three
     * models where the second store fails, the third's participants are not stored and no event
     * fires. Statuses and secure flags are still updated for all three.
     */
    @Override
    public void onConversationParticipantsUpdated(ArrayList<ConversationDetailsModel> detailsArrayList) {
        boolean addToCache = true;
        ArrayList<Long> idList = new ArrayList<>();
        for(ConversationDetailsModel detailsModel : detailsArrayList) {
            updateParticipantFlags(detailsModel.getParticipants(), detailsModel.getCurrentMemberId(),detailsModel.getType()==ConversationType.Group.ordinal());

            if(!addToCache || !ConversationManager.getInstance().updateParticipants(detailsModel.getConversationId(), detailsModel.getParticipants())) {
                addToCache = false;
            }
            updateConversationStatus(detailsModel.getConversationId(), detailsModel.getStatus());
            // The server's secure flag is written only for conversations that are not one-to-one.
            if (detailsModel.getType() != ConversationType.OneToOne.ordinal()){
                ConversationManager.getInstance().setConversationSecure(detailsModel.getCurrentMemberId(),detailsModel.getConversationId(),detailsModel.isSecure());
            }
            idList.add(detailsModel.getConversationId());
        }

        if(addToCache)
            EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_PARTICIPANTS_UPDATED", idList);
    }

    @Override
    public void onConversationDeleteStatusUpdated(ConversationCounters Counters) {
        Logger.logDebug(LOG_TAG, LogSection.Message,"Success: Conversation Delete Status Update");
        long messageCount = Counters.getMessageCount();
        long lastReadMessageId = Counters.getLastReadId();
        long conversationId = Counters.getLastSeenTime();
        // Removal uses the same ConversationDeletingManager path as onConversationRemoved and
        // deleted list items.
        ConversationDeletingManager.getInstance().removeFromDatabaseAndNotify(conversationId, true, "onConversationDeleteStatusUpdate");
    }

    @Override
    public void onConversationDeleteStatusUpdateFailure(ConversationCounters Counters) {
        Logger.logWarning(LOG_TAG, LogSection.Message,"Failure: Conversation Delete Status Update Failure");
    }

    /**
     * The local status is set or flipped, and the event fires even when no local conversation
     * exists and nothing was written.
     */
    @Override
    public void onConversationStatusUpdated(ConversationItemModel conversationItemModel) {
        Logger.logDebug(LOG_TAG, LogSection.Message,"Success: Conversation Status Update");

        toggleConversationStatus(conversationItemModel);
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_STATUS_UPDATED", conversationItemModel.getConversationId());
    }

    @Override
    public void onConversationStatusUpdateFailure(String message) {
        Logger.logWarning(LOG_TAG, LogSection.Message,"Failure: Conversation Status Update");
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_STATUS_UPDATED_FAILURE", message);
    }

    @Override
    public void onConversationDetailsUpdateFailure(String failureMessage) {
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_DETAILS_UPDATE_FAILURE", failureMessage);
    }

    /**
     * A response whose success flag is false goes to onConversationDetailsUpdateFailure with its
     * error message, so listeners see the same failure event either way.
     */
    @Override
    public void onConversationDetailsUpdated(ConversationUpdateDetailsModel detailsModel) {
        Logger.logDebug(LOG_TAG, LogSection.Message,"Success: Conversation Details Update");
        if (detailsModel.isSuccess()){
            updateConversationDetails(detailsModel);
            EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_DETAILS_UPDATED", detailsModel.getConversationId());
        }else {
            Logger.logWarning(LOG_TAG, LogSection.Message, "Failure: Conversation Details Update: " + detailsModel.getErrorMessage());
            onConversationDetailsUpdateFailure(detailsModel.getErrorMessage());
        }
    }

    /**
     * Uses the same per-model steps and the same short-circuit on a failed participant store as
     * onConversationParticipantsUpdated. The success event here carries null instead of a list of
     * ids.
     */
    @Override
    public void onConversationDetailsReceived(ArrayList<ConversationDetailsModel> detailsArrayList) {
        Logger.logDebug(LOG_TAG, LogSection.Message,"Success: Conversation Details Received");
        boolean addToCache = true;
        for(ConversationDetailsModel detailsModel : detailsArrayList) {
            updateParticipantFlags(detailsModel.getParticipants(), detailsModel.getCurrentMemberId(),detailsModel.getType()==ConversationType.Group.ordinal());

            if(!addToCache || !ConversationManager.getInstance().updateParticipants(detailsModel.getConversationId(), detailsModel.getParticipants())) {
                addToCache = false;
            }
            updateConversationStatus(detailsModel.getConversationId(), detailsModel.getStatus());
            if (detailsModel.getType() != ConversationType.OneToOne.ordinal()){
                ConversationManager.getInstance().setConversationSecure(detailsModel.getCurrentMemberId(),detailsModel.getConversationId(),detailsModel.isSecure());
            }
        }

        if(addToCache)
            EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_DETAILS_UPDATED", null);
    }

    @Override
    public void onConversationRemoved(long conversationId) {
        Logger.logDebug(LOG_TAG, LogSection.Message,"Success: Conversation Removed");
        ConversationDeletingManager.getInstance().removeFromDatabaseAndNotify(conversationId,true, "onConversationRemoved");
    }

    // CONVERSATION CREATED
    @Override
    public void onConversationCreated(ConversationCreateModel conversationCreateModel) {
        Logger.logDebug(LOG_TAG, LogSection.Message,"Success: Conversation Created");
        if(conversationCreateModel.isSuccess()) {
            if(conversationCreateModel.isFlagged()){
                // find the member ID of this account that takes part in the conversation
                boolean found=false;
                if (conversationCreateModel.getParticipants()!= null) {
                    for (Long memberId : MemberStore.getInstance().getAllMemberIds()) {
                        for (ConversationParticipant participant : conversationCreateModel.getParticipants()) {
                            // For example, account members 3 and 7 with participants 7 and 12 set
                            // the sequence to 7.
                            if (participant.getRecipientId() == memberId) {
                                conversationCreateModel.setSequence(memberId);
                                found = true;
                                break;
                            }
                        }
                        // The outer loop stops at the first account member that matches any
                        // participant.
                        if (found) {
                            break;
                        }
                    }
                }else {
                    Logger.warn(LOG_TAG, "Participants List is NULL!");
                }

                if (!found) {
                    Logger.warn(LOG_TAG, "Any of memberIDs related to this account are not participants at provided Conversation ID.");
                    conversationCreateModel.setErrorCode("SYS_1015");
                    onConversationCreatedFailure(conversationCreateModel);
                    return;
                }
            }

            // The row is inserted, then the participants are stored, then unknown participants are
            // requested, and the created event fires last.
            insertConversation(conversationCreateModel);
            saveParticipants(conversationCreateModel);

            //request participants that are not known yet as hidden contacts
            if (conversationCreateModel.isSecure() && conversationCreateModel.getParticipants()!=null){
                ArrayList<Long> secureIds=new ArrayList<>();
                for (ConversationParticipant participant: conversationCreateModel.getParticipants()){
                    // Only secure conversations fetch contacts. Every participant other than the
                    // sequence member that has no stored secure contact goes into one hidden
                    // request.
                    if (participant.getRecipientId()!=conversationCreateModel.getSequence() && !ContactManager.getInstance().isSecureContactExists(participant.getRecipientId())){
                        secureIds.add(participant.getRecipientId());
                    }
                }

                if(secureIds.size() > 0){
                    AddContactsRequest request =new AddContactsRequest();
                    request.setHidden(true);
                    request.setMemberIds(secureIds);
                    request.setMemberId(conversationCreateModel.getSequence());
                    TaskDispatcher.getInstance().getAllContactsFromServer(CTAppExtension.getAppContext(), request);
                }
            }

            EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_CREATED", conversationCreateModel.getConversationId());
        } else {
            onConversationCreatedFailure(conversationCreateModel);
        }
    }

    /**
     * A null model falls back to the localized unknown-error message; a non-null model passes its
     * own error message as it is.
     */
    @Override
    public void onConversationCreatedFailure(ConversationCreateModel conversationCreateModel) {
        Logger.logWarning(LOG_TAG, LogSection.Message,"Failure: Conversation Created");
        String message;

        if(conversationCreateModel != null) {
            message = conversationCreateModel.getErrorMessage();
        }else {
            message = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
        }

        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_CREATED_FAILURE", message);
    }

    /**
     * On this failure path the conversation is still marked deleted locally, and the same removed
     * event is dispatched.
     */
    @Override
    public void onConversationRemovedFailure(long conversationId) {
        Logger.logWarning(LOG_TAG, LogSection.Message,"Failure: Conversation Removed");
        deleteConversation(conversationId);
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_REMOVED",conversationId);
    }

    @Override
    public void onConversationAdminsUpdatedFailure(@Nullable GroupConversation groupConversation) {
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_ADMINS_UPDATED_FAILURE", groupConversation);
    }

    /**
     * Participants are stored without updateParticipantFlags, so standard contacts added by others
     * are not marked deleted on this path.
     */
    @Override
    public void onConversationAdminsUpdated(@NonNull GroupConversation groupConversation) {
        ConversationManager.getInstance().updateParticipants(groupConversation.getConversationId(), groupConversation.getParticipants());
        EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_ADMINS_UPDATED", groupConversation);
    }

    /**
     * Writes the unread count, last message and times first. It then picks one of two refresh
     * events by comparing the model's member with currentMemberId(), and finally updates any
     * tracked notification for the conversation.
     */
    @Override
    public void onConversationDetailsUpdatedAfterMessageRemove(ConversationDetailsModel conversationDetails) {
        //update the stored conversation state
        ConversationManager.getInstance().updateConversationState(conversationDetails.getConversationId(), conversationDetails.getUnreadMessagesCount(),
                conversationDetails.getLastMessage(), conversationDetails.getLastMessageTimeMillis(), conversationDetails.getLastUpdateMillis());

        //refresh message list, depending on whether the conversation belongs to the current member
        if (currentMemberId()==conversationDetails.getCurrentMemberId())
            EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", null);
        else
            EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_NOT_CURR_MEMBER",null);

        ActiveNotifications.getInstance().updateIfTrackedAsync(conversationDetails.getConversationId(),true,false);
    }

}
