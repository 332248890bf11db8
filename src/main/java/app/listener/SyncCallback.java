/*
 * Declares twenty-five conversation callbacks, most of them in success and failure pairs whose
 * payload types can differ between the two halves. For example, onConversationContactAdded takes a
 * ConversationDetailsModel but its failure takes a BaseResponse. Likewise,
 * onConversationDetailsUpdated takes a ConversationUpdateDetailsModel while its failure gets only
 * a String.
 */
package app.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.conversation2.ConversationCounters;
import app.conversation2.ConversationCreateModel;
import app.conversation2.ConversationDetailsModel;
import app.conversation2.ConversationItemModel;
import app.conversation2.ConversationUpdateDetailsModel;
import app.conversation2.GroupConversation;
import app.conversation2.ConversationsListModel;
import app.member.model.BaseResponse;

import java.util.ArrayList;

/**
 * Paired names such as onConversationRemoved/onConversationRemovedFailure and
 * onConversationAdminsUpdated/onConversationAdminsUpdatedFailure are
 * separate calls, and nothing here enforces their order.
 */
public interface SyncCallback {
    /**
     * Removal success and removal failure both carry only the conversation's long id, so an
     * implementation tells them apart only by which method is called.
     */
    void onConversationRemoved(long event);
    void onConversationContactRemovedFailure(ConversationDetailsModel event);
    void onConversationContactAdded(ConversationDetailsModel event);
    void onConversationContactAddedFailure(BaseResponse event);
    void onConversationStatusUpdateFailure(String event);
    void onConversationContactRemoved(ConversationDetailsModel event);
    /**
     * This takes the conversation id and a leave time as primitive longs; the failure counterpart
     * replaces the time with an error message String.
     */
    void onConversationLeave(long conversationId, long leaveTime);
    void onConversationDetailsReceivedByNewMessage(ConversationDetailsModel event);
    void onConversationLeaveFailure(long conversationId, String errorMessage);
    void onConversationCreatedFailure(ConversationCreateModel event);
    void onConversationListReceived(ConversationsListModel event);
    /**
     * The failure still receives an ArrayList of details, the same type as the success callback.
     */
    void onConversationDetailsReceivedFailure(ArrayList<ConversationDetailsModel> event);
    void onConversationStatusUpdated(ConversationItemModel event);
    void onConversationDetailsUpdateFailure(String event);
    void onConversationDetailsUpdated(ConversationUpdateDetailsModel event);
    void onConversationAdminsUpdated(@NonNull GroupConversation event);
    void onConversationDetailsReceived(ArrayList<ConversationDetailsModel> event);
    void onConversationRemovedFailure(long event);
    void onConversationDeleteStatusUpdated(ConversationCounters event);
    /**
     * The list failure also gets a ConversationsListModel, the same type as
     * onConversationListReceived.
     */
    void onConversationListReceivedFailure(ConversationsListModel event);
    void onConversationParticipantsUpdated(ArrayList<ConversationDetailsModel> event);
    void onConversationDeleteStatusUpdateFailure(ConversationCounters event);
    void onConversationCreated(ConversationCreateModel event);
    void onConversationAdminsUpdatedFailure(@Nullable GroupConversation event);
    void onConversationDetailsUpdatedAfterMessageRemove(ConversationDetailsModel event);
}
