/*
 * Turns conversation pushes into refreshes or observer events for member and conversation ids the
 * caller has already extracted. Subject, status and admin changes each request one conversation's
 * details, tagged with a string constant so the result can be told apart. Participant changes also
 * pull the message list from page 1, and a deletion is posted directly to
 * ConversationEventNotifier. Values other than "1", "2", "4", "5", "6" and "8" are ignored.
 */
package app.notification.dispatch;

import app.chat.request.GetConversationDetailsRequest;
import app.chat.request.ListConversationsRequest;
import app.chat.request.ListMessagesRequest;
import app.contacts.model2.LogSection;
import app.conversation2.ConversationCounters;
import app.data.manager.ConversationManager;
import app.data.manager.LastUpdateTracker;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;
import app.notification.payload.NotificationPayload;
import app.observer.ConversationEventNotifier;

import com.dravenex.secureline.core.api.interfaces.PolicyApi;
import com.dravenex.sl2_bb.CTAppExtension;

public class ConversationNotificationHandler {

	public static final String TAG = "d";
	/**
	 * Tags passed as the third argument of getSingleConversationDetailsForGcm, naming which push
	 * caused the details request.
	 */
	public static final String SUBJECT_UPDATE = "subject_update";
	public static final String STATUS_UPDATE = "status-update";
	public static final String ADMINS_UPDATE = "admins_update";
	public static final String PARTICIPANTS_UPDATE = "participants_update";
	public static final String PARTICIPANTS_LEFT = "participants_left";
	public static final String DETAILS_RECEIVED = "details_received";
	public static final String SYNC_CONV_ON_MSG_DELETED = "SYNC_CONV_ON_MSG_DELETED";
	public static final String UNKNOWN_CONV_ON_NEW_MSG_ARRIVE = "UNKNOWN_CONV_ON_NEW_MSG_ARRIVE";

	/**
	 * Same request as onSubjectUpdated and onStatusUpdated; only the ADMINS_UPDATE tag differs.
	 */
	private static void onAdminsUpdated(long memberId, long convId, NotificationPayload notification) {
		GetConversationDetailsRequest request = new GetConversationDetailsRequest();
		request.setMemberId(memberId);
		request.setConversationId(convId);
        TaskDispatcher.getInstance().getSingleConversationDetailsForGcm(CTAppExtension.getAppContext(), request, ADMINS_UPDATE);
    }

	private static void onConversationDeleted(long ownerId, long conversationId,
			NotificationPayload notification) {
		// ConversationCounters is reused as a carrier: message count holds the payload's member
		// id, last-read id its related member id, and last-seen time the conversation id.
		// Listeners for EVENT_CONVERSATION_DELETE_STATUS_UPDATED must decode it in this mapping.
		// Both payload ids go through Long.parseLong and throw on non-numeric text.
		ConversationCounters eventWrapper = new ConversationCounters();
		eventWrapper.setMessageCount(Long.parseLong(notification
				.getMemberId()));
		eventWrapper.setLastReadId(Long.parseLong(notification
				.getRelatedMemberId()));
		eventWrapper.setLastSeenTime(conversationId);

		ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DELETE_STATUS_UPDATED", null, null,
				eventWrapper);
	}

	private static void onSubjectUpdated(long memberId, long convId, NotificationPayload notification) {
		GetConversationDetailsRequest request = new GetConversationDetailsRequest();
		request.setMemberId(memberId);
		request.setConversationId(convId);
        TaskDispatcher.getInstance().getSingleConversationDetailsForGcm(CTAppExtension.getAppContext(), request, SUBJECT_UPDATE);
    }

	/**
	 * Refreshes the conversation's details first. It then queues a message list through
	 * PolicyApi.fetchMessageList, starting at page 1 from the last ListMessages update.
	 */
	private static void onParticipantLeft(long ownerId, long convId, NotificationPayload notification) {
		GetConversationDetailsRequest request = new GetConversationDetailsRequest();
		request.setMemberId(ownerId);
		request.setConversationId(convId);
        TaskDispatcher.getInstance().getSingleConversationDetailsForGcm(CTAppExtension.getAppContext(), request, PARTICIPANTS_LEFT);

		ListMessagesRequest messagesRequest = new ListMessagesRequest();
		messagesRequest.setMemberId(ownerId);
		messagesRequest.setFromLastUpdate(LastUpdateTracker.getInstance()
				.getLastUpdateTime(ownerId, LastUpdateTracker.ModuleName.ListMessages));
		messagesRequest.setPageIndex(1);
		PolicyApi.getInstance().fetchMessageList(CTAppExtension.getAppContext(), messagesRequest);
	}

	private static void onParticipantsUpdated(long ownerId, long convId,
			NotificationPayload notification) {
		// When the conversation is not stored locally, the whole conversation list is requested
		// instead of one conversation's details. That list includes participants and deleted
		// entries, starting from the last ListConversations update.
		if (!ConversationManager.getInstance().isConversationExists(convId)) {
			ListConversationsRequest request = new ListConversationsRequest();
			request.setMemberId(ownerId);
			request.setIncludeParticipants(true);
			request.setIncludeDeleted(true);
			request.setFromLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(
							ownerId, LastUpdateTracker.ModuleName.ListConversations));
            TaskDispatcher.getInstance().getConversationList(CTAppExtension.getAppContext(), request);
        } else {
			GetConversationDetailsRequest request = new GetConversationDetailsRequest();
			request.setMemberId(ownerId);
			request.setConversationId(convId);
            TaskDispatcher.getInstance().getSingleConversationDetailsForGcm(CTAppExtension.getAppContext(), request, PARTICIPANTS_UPDATE);
        }
		// Runs after either branch: the message list is fetched from page 1, starting at the last
		// ListMessages update, through PolicyApi and not TaskDispatcher.
		ListMessagesRequest messagesRequest = new ListMessagesRequest();
		messagesRequest.setMemberId(ownerId);
		messagesRequest.setFromLastUpdate(LastUpdateTracker.getInstance()
				.getLastUpdateTime(ownerId, LastUpdateTracker.ModuleName.ListMessages));
		messagesRequest.setPageIndex(1);
		PolicyApi.getInstance().fetchMessageList(CTAppExtension.getAppContext(), messagesRequest);
	}

	private static void onStatusUpdated(long memberId, long convId, NotificationPayload notification) {
		GetConversationDetailsRequest request = new GetConversationDetailsRequest();
		request.setMemberId(memberId);
		request.setConversationId(convId);
        TaskDispatcher.getInstance().getSingleConversationDetailsForGcm(CTAppExtension.getAppContext(), request, STATUS_UPDATE);
    }

	private static void onUnusedEvent(long memberId, long conversationId, NotificationPayload notification){
	}

	public static void handleNotification(NotificationPayload notification, long memberId, long convId) {
		// memberId and convId are used as given. Only the notification value is read from the
		// payload here, and each handler reads any further ids it needs.
		switch (notification.getNotificationValue()) {
			case "1":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONVERSATION_DELETED");
				onConversationDeleted(memberId, convId, notification);
				break;
			case "2":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONV_DETAILS_UPDATED");
				onSubjectUpdated(memberId, convId, notification);
				break;
			case "4":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONV_STATUS_UPDATED");
				onStatusUpdated(memberId, convId, notification);
				break;
			case "5":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONV_PARTICIPANTS_UPDATED");
				onParticipantsUpdated(memberId, convId, notification);
				break;
			case "6":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONV_PARTICIPANT_LEFT");
				onParticipantLeft(memberId, convId, notification);
				break;
			case "8":
				Logger.logInfo(TAG, LogSection.Network, "NOTIFICATION_VALUE_CONV_ADMINS_UPDATED");
				onAdminsUpdated(memberId, convId, notification);
				break;
		}
	}
}
