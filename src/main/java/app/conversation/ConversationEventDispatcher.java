/*
 * Turns conversation requests into notifications. Each handler calls ConversationService
 * synchronously, inspects the result, and posts a named event with a payload to the
 * ConversationEventNotifier singleton. Success is mostly judged by a non-null result whose
 * isSuccess() is true, and most handlers pair each success event with a failure event;
 * onConversationUpdated instead posts nothing when its lookup fails. Payloads differ by handler:
 * the raw response, the request's conversation id, a one-element list, a reduced copy of the
 * model, or an error string. The only state the dispatcher keeps is the lazily created instance.
 */
package app.conversation;

import app.chat.request.CreateConversationRequest;
import app.chat.request.DeleteConversationRequest;
import app.chat.request.GetConversationDetailsRequest;
import app.chat.request.LeaveConversationRequest;
import app.chat.request.ListConversationsRequest;
import app.chat.request.UpdateConversationAdminsRequest;
import app.chat.request.UpdateConversationDetailsRequest;
import app.chat.request.UpdateConversationStatusRequest;
import app.chat.request.UpdateParticipantsRequest;
import app.conversation2.ConversationDetailsModel;
import app.conversation2.ConversationItemModel;
import app.conversation2.ConversationPage;
import app.conversation2.ConversationUpdateDetailsModel;
import app.conversation2.ConversationsListModel;
import app.member.ApiResponse;
import app.member.model.BaseResponse;
import app.error.codes.ServerErrorCode;
import app.observer.ConversationEventNotifier;

import java.util.ArrayList;

/**
 * This class's responsibility is to dispatch the events to its targets.
 */
public class ConversationEventDispatcher {
    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static ConversationEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ConversationEventDispatcher();
        }
        return instance;
    }

    /**
     * This static field is declared after getInstance, but it is still null before the first call,
     * so the lazy check above works.
     */
    private static ConversationEventDispatcher instance;
    private static final String TAG = ConversationEventDispatcher.class.getSimpleName();

    /**
     * On success the payload is the service response. On failure the payload is that same
     * response, which may be null.
     */
    public void onConversationCreated(CreateConversationRequest request) {
        BaseResponse response = ConversationService.getInstance().createConversation(request);
        if (response != null && response.isSuccess()) {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_CREATED", null, null, response);
        } else {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_CREATED_FAILURE", null, null, response);
        }
    }
    /**
     * Both outcomes carry the conversation id taken from the request, not from the response, so
     * the event names the conversation even when the service returned null.
     */
    public void onConversationRemoved(DeleteConversationRequest request) {
        ApiResponse response = ConversationService.getInstance().deleteConversation(request);
        if (response != null && response.isSuccess()) {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_REMOVED", null, null, request.getConversationId());
        } else {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_REMOVED_FAILURE", null, null, request.getConversationId());
        }
    }


    public void onConversationDetailsReceived(GetConversationDetailsRequest request) {
        ArrayList<ConversationDetailsModel> conversations = new ArrayList<>();
        ConversationDetailsModel conversation = ConversationService.getInstance().getConversationDetails(request);
        // true & x equals x, so status is true exactly when the service returned details.
        boolean status = true & (conversation != null);
        // The result is added even when it is null, so the failure event carries a one-element
        // list holding null.
        conversations.add(conversation);
        if (status) {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DETAILS_RECEIVED", null, null, conversations);
        } else {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DETAILS_RECEIVED_FAILURE", null, null, conversations);
        }
    }


    public void onConversationListReceived(ListConversationsRequest request) {
        // status stays false unless both the list and its page are present. A list without a page
        // is reported as a failure, with the list as payload.
        boolean status = false;
        ConversationsListModel conversationsList = ConversationService.getInstance().listConversations(request);
        if (conversationsList != null) {
            // The request member id is stamped on the list, the page id and each item's current
            // member id, in that order.
            conversationsList.setVersion(request.getMemberId());
            conversationsList.setConversationsMeta(request);
            ConversationPage page = conversationsList.getConversations();
            if (page != null) {
                page.setId(request.getMemberId());
                // Every item in the page gets the requesting member id.
                for (int i = 0; i < page.getItems().size(); i++) {
                    page.getItems().get(i).setCurrentMemberId(request.getMemberId());
                }
                status = true;
            }
        }
        // On failure the payload is conversationsList, which is null when the service returned
        // nothing.
        if (status) {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_LIST_RECEIVED", null, null, conversationsList);
        } else {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_LIST_RECEIVED_FAILURE", null, null, conversationsList);
        }
    }


    /**
     * Fetches fresh details and posts one event chosen by type. Nothing is posted when the details
     * are null or when type matches no case. Once details are found, type must be non-null,
     * because a switch on a null String throws NullPointerException.
     */
    public void onConversationUpdated(GetConversationDetailsRequest request, String type) {
        ConversationDetailsModel response = ConversationService.getInstance().getConversationDetails(request);
        boolean status = true & (response != null);

        if (status) {
            int action = -1;
            // Maps the type string to an action code. Matching is exact and case-sensitive, and an
            // unmatched type leaves action at -1, which the second switch ignores. Example:
            // "admins_update" gives 2, and 2, 3 and 4 share one branch below.
            switch (type) {
                case "status-update":
                    action = 1;
                    break;
                case "admins_update":
                    action = 2;
                    break;
                case "participants_update":
                    action = 3;
                    break;
                case "participants_left":
                    action = 4;
                    break;
                case "details_received":
                    action = 5;
                    break;
                case "subject_update":
                    action = 0;
                    break;
                case "SYNC_CONV_ON_MSG_DELETED":
                    action = 6;
                    break;
                case "UNKNOWN_CONV_ON_NEW_MSG_ARRIVE":
                    action = 7;
                    break;

            }
            switch (action) {
                case 0:
                    // A subject update sends a new model holding only the id and subject, marked
                    // as successful, rather than the full details.
                    ConversationUpdateDetailsModel response1 = new ConversationUpdateDetailsModel();
                    response1.setConversationId(response.getConversationId());
                    response1.setSubject(response.getSubject());
                    response1.setSuccess(true);
                    ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DETAILS_UPDATED", null, null, response1);
                    break;
                case 1:
                    // A status update likewise sends only the conversation id and its status.
                    ConversationItemModel model = new ConversationItemModel();
                    model.setConversationId(response.getConversationId());
                    model.setStatus(response.getStatus());
                    ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_STATUS_UPDATED", null, null, model);
                    break;
                // Admin changes, participant changes and participants leaving all post the same
                // PARTICIPANTS_UPDATED event with a one-element list.
                case 2:
                case 3:
                case 4:
                    ArrayList<ConversationDetailsModel> conversations = new ArrayList<>();
                    conversations.add(response);
                    ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_PARTICIPANTS_UPDATED", null, null, conversations);
                    break;
                case 5:
                    // Posts the same event name and list-shaped payload as a successful
                    // onConversationDetailsReceived.
                    ArrayList<ConversationDetailsModel> conversation = new ArrayList<>();
                    conversation.add(response);
                    ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DETAILS_RECEIVED", null, null, conversation);
                    break;
                case 6:
                    // Cases 6 and 7 pass the details model itself, not wrapped in a list.
                    ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DETAILS_UPDATED_AFTER_MSG_REMOVE", null, null, response);
                    break;
                case 7:
                    ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DETAILS_RECEIVED_TRIGGERED_BY_NEW_MSG", null, null, response);
                    break;
            }
        }
    }

    /**
     * Follows the same success and failure pattern as onConversationCreated, using the leave event
     * names.
     */
    public void onConversationLeft(LeaveConversationRequest request) {
        BaseResponse response = ConversationService.getInstance().leaveConversation(request);
        if (response != null && response.isSuccess()) {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_LEAVE", null, null, response);
        } else {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_LEAVE_FAILURE", null, null, response);
        }
    }

    /**
     * Follows the same pattern again: the response, possibly null, is the payload either way.
     */
    public void onAdminsUpdated(UpdateConversationAdminsRequest request) {
        BaseResponse response = ConversationService.getInstance().updateConversationAdmins(request);
        if (response != null && response.isSuccess()) {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_ADMINS_UPDATED", null, null, response);
        } else {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_ADMINS_UPDATED_FAILURE", null, null, response);
        }
    }


    /**
     * Calls the service once, reduces the outcome to a status string, then chooses the added or
     * removed events according to the request's participant action.
     */
    public void onContactChanged(UpdateParticipantsRequest request) {
        String status;
        ConversationDetailsModel response = ConversationService.getInstance().updateConversationParticipants(request);
        // "1" is the success marker tested below. On failure, status holds getErrorMessage() from the
        // response, or a fixed text when the response is null.
        if (response != null && response.isSuccess()) {
            status = "1";
            response.setCurrentMemberId(request.getMemberId());
        } else if (response != null) {
            status = response.getErrorMessage();
        } else {
            status = "Unknown server error";
        }
        // Only ADD and ADD_STANDARD count as additions; every other action goes to the removed
        // events.
        if (request.getParticipantAction().equals(UpdateParticipantsRequest.ParticipantAction.ADD) || request.getParticipantAction().equals(UpdateParticipantsRequest.ParticipantAction.ADD_STANDARD)) {
            if ("1".equalsIgnoreCase(status)) {
                ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_CONTACT_ADDED", null, null, response);
            } else {
                // The failure payload is a new ConversationDetailsModel carrying two messages.
                // errorMessage gets status, and displayErrorMessage gets the response's display
                // message, or the localized SYS_UNKNOWN text when the response is null. Example: a
                // null response yields errorMessage "Unknown server error" with the SYS_UNKNOWN
                // text for display.
                String error = response != null ? response.getDisplayErrorMessage() : ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
                BaseResponse baseResponse = new ConversationDetailsModel();
                baseResponse.setErrorMessage(status);
                baseResponse.setDisplayErrorMessage(error);
                ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_CONTACT_ADDED_FAILURE", null, null, baseResponse);
            }

        } else {
            if ("1".equalsIgnoreCase(status)) {
                ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_CONTACT_REMOVED", null, null, response);
            } else {
                // Builds the same failure payload as the add branch and posts it under the
                // removed-failure event.
                String error = response != null ? response.getDisplayErrorMessage() : ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
                BaseResponse baseResponse = new ConversationDetailsModel();
                baseResponse.setErrorMessage(status);
                baseResponse.setDisplayErrorMessage(error);
                ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_CONTACT_REMOVED_FAILURE", null, null, baseResponse);
            }
        }

    }


    /**
     * Failure events here carry a plain string rather than a response. The string is the
     * response's display message, or the localized SYS_UNKNOWN text when the service returned
     * null.
     */
    public void onStatusUpdated(UpdateConversationStatusRequest request) {
        BaseResponse response = ConversationService.getInstance().updateConversationStatus(request);
        if (response != null) {
            if (response.isSuccess()) {
                ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_STATUS_UPDATED", null, null, response);
            } else {
                ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_STATUS_UPDATE_FAILURE", null, null, response.getDisplayErrorMessage());
            }
        } else {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_STATUS_UPDATE_FAILURE", null, null, ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
        }
    }


    /**
     * Unlike onContactChanged, a failed status holds the display message, and that string is
     * itself the failure payload.
     */
    public void onDetailsUpdated(UpdateConversationDetailsRequest request) {
        String status;
        BaseResponse response = ConversationService.getInstance().updateConversationDetails(request);
        if (response != null && response.isSuccess()) {
            status = "1";
        } else if (response != null) {
            status = response.getDisplayErrorMessage();
        } else {
            status = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
        }
        // "1" is the success marker set above, and success posts the service response unchanged.
        if (status.equalsIgnoreCase("1")) {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DETAILS_UPDATED", null, null, response);
        } else {
            ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DETAILS_UPDATE_FAILURE", null, null, status);
        }

    }
}
