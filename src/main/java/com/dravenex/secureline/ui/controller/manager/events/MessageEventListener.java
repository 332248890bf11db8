/*
 * Reacts to the results of the chat layer's message requests, writes them into the local
 * repositories, then announces them on the EventBus. onConversationLoaded is the main path. It
 * takes one page of message list results, updates unread status and sends a receipt for the newest
 * message of each conversation. It then records per-conversation sync times and either finishes
 * the sync or requests the next page through the policy manager, using a SyncState carried as the
 * request payload to track paging across calls. The other callbacks handle send and delete
 * results, opened and delivered timings, per-recipient status lists and receipt updates, and most
 * of them write through MessageRepository or ConversationManager before dispatching their event.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import app.cache.util.CacheUtils;
import app.chat.request.BaseRequest;
import app.chat.request.GetConversationDetailsRequest;
import app.chat.request.ListMessagesRequest;
import app.chat.request.UpdateIpMessageStatusRequest;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.MessageStatus;
import app.common.util.AppPreferences;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.LogSection;
import app.data.manager.ConversationManager;
import app.data.manager.LastUpdateTracker;
import app.data.manager.LastUpdateTracker.ModuleName;
import app.data.manager.MessageRepository;
import app.data.manager.SyncTimestampStore;
import app.data.manager.SyncTimestampStore.SyncCategory;
import app.error.codes.ServerErrorCode;
import app.events.EventBus;
import app.listener.ConversationCallback;
import app.log.Logger;
import app.messages.response.ConversationMessagesResponse;
import app.messages.response.MessageList;
import app.messages.response.MessageListResponseHandler;
import app.messages.response.MessageRecipient;
import app.messages.response.MessageSendResponseHandler;
import app.messages.response.ReceiptResponse;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.ui.controller.manager.alert.ActiveNotifications;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Has no instance fields; every callback works through singletons, so one instance can serve any
 * number of requests.
 */
public class MessageEventListener implements ConversationCallback {

	private static final String TAG = "o";
	/**
	 * Page index divisor for syncs with no limit: when SyncState.limit is 0, a page index that is
	 * a multiple of 20 sets hasMore (for example 40 % 20 == 0), while 30 does not.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Chooses the two flags passed to MessageRepository.updateMessageStatus. In fallback mode both
	 * are false. Otherwise the defaults are notification = not a forced refresh and repository =
	 * true, and a SyncState payload replaces them with its inverted notify and refresh flags; a
	 * SyncState with refresh true gives updateRepository false even on a normal sync.
	 */
	private void updateUnreadStatus(MessageListResponseHandler response) {
		boolean updateNotification = !CommonUtils.fallbackEnabled && !response.getListener().getForceRefresh();
		boolean updateRepository = !CommonUtils.fallbackEnabled;
		if (!CommonUtils.fallbackEnabled) {
			Object payload = response.getListener().getPayload();
			if (payload instanceof SyncState) {
				SyncState syncState = (SyncState) payload;
				updateNotification = !syncState.notify;
				updateRepository = !syncState.refresh;
			}
		}

		BaseRequest listener = response.getListener();
		MessageRepository.getInstance().updateMessageStatus(response.getMessages(), listener.getMemberId(), updateNotification, updateRepository);
	}

	/**
	 * Deletes the draft keyed by the send id for the value AppPreferences.getCachedTimestamp
	 * returns; its one caller ignores the result.
	 */
	private boolean updateSentStatus(MessageSendResponseHandler response) {
		return MessageRepository.getInstance().deleteDraftMessage(response.getSendId(), AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()));
	}

	/**
	 * Does nothing and returns true unless the message exists. The result is the deleteMessage
	 * result, not the hasUnreadIncoming one.
	 */
	private boolean removeDeletedMessage(long memberId, long messageId, long convId, boolean dispatchEvent) {
		boolean result;
		if (MessageRepository.getInstance().isMessageExists(messageId)) {
			// Taken before deleteMessage runs, while the message still exists; a true value
			// triggers the conversation details refetch below.
			boolean status = MessageRepository.getInstance().hasUnreadIncoming(messageId);

			// Delete Cached entry for message ID - if any
			boolean deleted = NativeCacheManager.getInstance().isDeleted(messageId);

			result = MessageRepository.getInstance().deleteMessage(messageId, false);

			// Its one caller, the delete-result callback, passes true, so the conversation is
			// refreshed right after its message is removed.
			if (dispatchEvent)
				ConversationManager.getInstance().refreshConversation(convId);

			Logger.debug(TAG, "Message Deleted: Related cached file removed = " + deleted);

			if (status) {
				// Refresh conversation details
				GetConversationDetailsRequest detailsRequest = new GetConversationDetailsRequest();
				detailsRequest.setMemberId(memberId);
				detailsRequest.setConversationId(convId);
				TaskDispatcher.getInstance().getSingleConversationDetailsForGcm(CTAppExtension.getAppContext(), detailsRequest, "SYNC_CONV_ON_MSG_DELETED");
			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Returns the value stored under AppPreferences.getCachedTimestamp; callbacks compare it with
	 * request member ids to choose between the CURR_MEMBER and NOT_CURR_MEMBER events.
	 */
	private long getCurrentMemberId() {
		return AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
	}

	/**
	 * For every conversation key in the page, keeps the newest time (parsed from getFirstName) and
	 * the oldest time (parsed from getLastName) in ConversationManager. The newest only moves
	 * forward: with a saved value of 100, a page time of 120 is stored and 90 is ignored.
	 */
	private void saveMessageTimestamps(MessageListResponseHandler response, boolean updateRepository) {
		MessageList messages = response.getMessages();
		int pageIndex = messages.getPageIndex();

		for (Long key : messages.getItemIds()) {
			try {
				Long firstMessageTimestamp = CacheUtils.parseTimestampTruncated(messages.getFirstName(key));
				Long firstMessageSyncTime = ConversationManager.getInstance().getLastMessagesSyncTime(key);
				if (firstMessageSyncTime == null || firstMessageTimestamp > firstMessageSyncTime) {
					ConversationManager.getInstance().setLastMessagesSyncTime(key, firstMessageTimestamp);
				}

				Long minConversationTimestamp = CacheUtils.parseTimestampTruncated(messages.getLastName(key));
				Long savedConversationTimestamp = ConversationManager.getInstance().getSyncHistoryTime(key);
				// The oldest time only moves earlier, and the store still goes through
				// setSyncHistoryTimeIfUnset.
				if (savedConversationTimestamp == null || minConversationTimestamp < savedConversationTimestamp) {
					ConversationManager.getInstance().setSyncHistoryTimeIfUnset(key, minConversationTimestamp);
				}

				// Page index and completion are recorded only when the SyncState asked for a
				// refresh; otherwise only the two times change.
				if (updateRepository) {
					ConversationManager.getInstance().setSyncHistoryIndex(key, pageIndex);
					if (response.getMessages().isLastPage()) {
						ConversationManager.getInstance().setSyncHistoryComplete(key);
					}
				}
			} catch (ParseException e) {
				// A bad timestamp skips the remaining steps for this key only; later keys are
				// still processed.
				Logger.logErrorWithException(TAG, LogSection.Message, "onMessageListReceived", e);
			}
		}

	}

	private boolean saveSentMessage(MessageSendResponseHandler response) {
		return MessageRepository.getInstance().saveChatItem(response);
	}

	/**
	 * Refreshes tracked notifications for each conversation that lost messages; the map values are
	 * not read.
	 */
	private void refreshDeletedConversations(Map<Long, ?> messageIds) {
		for (Long convId : messageIds.keySet()) {
			ActiveNotifications.getInstance().updateIfTrackedAsync(convId, true, false);
		}
	}

	/**
	 * Forwards the response unchanged under the details failure event and changes no stored data.
	 */
	@Override
	public void onConversationOpened(ConversationMessagesResponse response) {
		EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_DETAILS_RECEIVED_FAILURE", response);
	}

	@Override
	public void onConversationLoaded(MessageListResponseHandler response) {

		Logger.logDebug(TAG, LogSection.Message, "Success: Message List Received");

		// Results that arrive before the main app is ready or after TaskDispatcher shutdown are
		// dropped without recording any sync state.
		if (!MainAppManager.isMainAppReady()) {
			return;
		}

		if (TaskDispatcher.shutdown) {
			return;
		}

		MessageListResponseHandler.MessageIds messageIds = response.getMessageIds();
		ArrayList<Long> messageAdditions = messageIds.ids;
		HashMap<Long, ArrayList<Long>> messageDeletions = messageIds.idsByKey;

		// An empty page ends the sync at once. Completion is signalled, a forced refresh clears
		// the synced flag and the sync time is stamped, but no unread, receipt or timestamp work
		// runs.
		if (messageAdditions.isEmpty() && messageDeletions.isEmpty()) {
			EventBus.getInstance().dispatchEvent("EVENT_MESSAGES_PULL_DOWN_SYNC_COMPLETED", true);

			if (response.getListener().getForceRefresh()) {
				SyncManager.getInstance().setMessagesSynced(false);
			}

			// Update sync status
			SyncTimestampStore.getInstance().setLastSyncTime(response.getListener().getMemberId(), SyncCategory.Messages, System.currentTimeMillis());

			return;
		}

		int pageIndex = response.getMessages().getPageIndex();

		// Runs before receipts and paging, so repository status already reflects this page when
		// any event is sent.
		updateUnreadStatus(response);

		if (!messageAdditions.isEmpty()) {

			// Send the lastMessageId to the server
			for (Map.Entry<Long, Long> recent : response.getMessages().getLastUpdatesById().entrySet()) {

				Long key = recent.getKey();
				Long lastMessageId = recent.getValue();

				// Sends one receipt per conversation, carrying the newest message id; ids of 0 or
				// below send nothing. The call is synchronous, so the receipts go out before
				// paging continues.
				if (lastMessageId > 0) {
					Logger.debug(TAG, "UpdateMessageStatus(RECEIPT): convId=" + key + ". msgId=" + lastMessageId);
					UpdateIpMessageStatusRequest request = new UpdateIpMessageStatusRequest().setLastMessageId(lastMessageId).setConversationId(key);
					final long memberId = response.getListener().getMemberId();
					request.setMemberId(memberId);

					TaskDispatcher.getInstance().updateMessageStatusSynchronously(CTAppExtension.getAppContext(), request);
				}

				// Conversations unknown locally are queued on the request, so each is fetched
				// through fetchUnknownConversation once the last page arrives; with
				// getIncludeHidden true they are not queued.
				if (!response.getListener().getIncludeHidden() && !ConversationManager.getInstance().isConversationExists(key)) {
					response.getListener().addConversationId(key);
				}
			}

		}

		ListMessagesRequest listener = response.getListener();
		// The payload must be null or a SyncState, or this cast throws ClassCastException. Null
		// means a plain sync that neither records page progress nor reports hasMore.
		SyncState state = (SyncState) listener.getPayload();

		boolean complete = response.getMessages().isLastPage();
		boolean updateRepository;
		boolean hasMore;
		if (state != null) {

			updateRepository = state.refresh;

			// Traced: pageIndex 5 with limit 3 gives hasMore false and forces complete; pageIndex
			// 40 with limit 0 gives hasMore true because 40 % 20 == 0; pageIndex 0 always gives
			// hasMore false. The results are written back into the shared SyncState, so the next
			// callback for the same request sees them.
			if (pageIndex > 0) {
				if (state.limit != 0) {
					hasMore = false;
					if (pageIndex >= state.limit) {
						complete = true;
					}
				} else {
					hasMore = pageIndex % PAGE_SIZE == 0;
				}
			} else {
				hasMore = false;
			}

			state.hasMore = hasMore;
			state.reachedEnd = complete;
		} else {
			updateRepository = false;
			hasMore = false;
		}

		// Must run before response.setMessages(null) in the incomplete branch, because it reads
		// the page through response.getMessages().
		saveMessageTimestamps(response, updateRepository);

		if (complete) {

			// The update time is stamped on every completed plain sync, but on a completed refresh
			// sync only when the request is still on page index 1.
			if (!updateRepository) {
				LastUpdateTracker.getInstance().setLastUpdateTime(listener.getMemberId(), ModuleName.ListMessages, response.getResponseTime());
			}
			else if (updateRepository && listener.getPageIndex() == 1) {
				LastUpdateTracker.getInstance().setLastUpdateTime(listener.getMemberId(), ModuleName.ListMessages, response.getResponseTime());
			}

			// Conversation ids queued on this request across all its pages are fetched only here,
			// after the last page.
			for (Long conversationId : listener.getConversationIds()) {
				SyncManager.getInstance().fetchUnknownConversation(listener.getMemberId(), conversationId);
			}

			// Dispatch event with all changes
			if (getCurrentMemberId() == listener.getMemberId()) {
				EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", messageAdditions);
			} else {
				EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_NOT_CURR_MEMBER", messageAdditions);
			}

			// Dispatch deletions
			if (!messageDeletions.isEmpty()) {
				EventBus.getInstance().dispatchEvent("EVENT_DELETED_MESSAGES_ARRIVED", messageDeletions);

				if (!CommonUtils.fallbackEnabled)
					refreshDeletedConversations(messageDeletions);
			}

			// Completion events go out in a fixed order: new message, conversation details
			// updated, then pull-down completed. A forced refresh clears the synced flag after
			// them.
			EventBus.getInstance().dispatchEvent("EVENT_NEW_MESSAGE_ARRIVED", response.getListener().getMemberId());

			SyncTimestampStore.getInstance().setLastSyncTime(listener.getMemberId(), SyncCategory.Messages, System.currentTimeMillis());
			EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_DETAILS_UPDATED", null);

			EventBus.getInstance().dispatchEvent("EVENT_MESSAGES_PULL_DOWN_SYNC_COMPLETED", true);

			if (response.getListener().getForceRefresh()) {
				SyncManager.getInstance().setMessagesSynced(false);
			}

		} else {	// if not complete

			// Dispatch event with all changes
			if (getCurrentMemberId() == listener.getMemberId()) {
				EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", messageAdditions);
			} else {
				EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_NOT_CURR_MEMBER", messageAdditions);
			}

			// Dispatch deletions
			if (!messageDeletions.isEmpty()) {
				EventBus.getInstance().dispatchEvent("EVENT_DELETED_MESSAGES_ARRIVED", messageDeletions);

				if (!CommonUtils.fallbackEnabled)
					refreshDeletedConversations(messageDeletions);
			}

			// A refresh sync stamps the update time while still on page index 1.
			if (updateRepository && listener.getPageIndex() == 1) {
				LastUpdateTracker.getInstance().setLastUpdateTime(listener.getMemberId(), ModuleName.ListMessages, response.getResponseTime());
			}

			// Drop the received page before requesting the next one
			response.setMessages(null);

			// When hasMore is false, the next page is requested at once with the same request
			// object, which carries its SyncState and queued conversation ids. When hasMore is
			// true, the page index still advances but no request is made here.
			if (!hasMore) {
				// Fetch next page of messages
				listener.setPageIndex(pageIndex + 1);
				ManagerHub.getInstance().getPolicyManager().fetchMessageList(CTAppExtension.getAppContext(), listener);
			} else {
				listener.setPageIndex(pageIndex + 1);
			}

		}
	}

	/**
	 * A receipt update (isMarkAsOpen false) records locally that the receipt was sent. Either kind
	 * announces the status change only for the member matching getCurrentMemberId.
	 */
	@Override
	public void onConversationClosed(UpdateIpMessageStatusRequest request) {

		final long memberId = request.getMemberId();
		boolean isOpened = request.isMarkAsOpen();

		if (!isOpened) {
			MessageRepository.getInstance().markReceiptSent(memberId, request.getConversationId(), request.getLastMessageId());
		}

		if (memberId == getCurrentMemberId())
			EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_STATUS_UPDATED", isOpened);

		Logger.logDebug(TAG, LogSection.Message, "Success: Unread messages count successfully refreshed for conversation. MemberId=" + memberId + ".MarkAsOpen=" + isOpened);
	}

	/**
	 * Error path for the message list: it signals pull-down completion with false and clears the
	 * synced flag. The response may be null, which leaves the default reason text.
	 */
	@Override
	public void onConversationUpdated(MessageListResponseHandler response) {

		Logger.logWarning(TAG, LogSection.Message, "Failure: Message List Received");

		String errorReason = "Unknown server error";
		if (response != null) {
			errorReason = response.getErrorMessage();
		}

		Logger.logWarning(TAG, LogSection.Message, "Error caught in getting Message List: " + errorReason);
		EventBus.getInstance().dispatchEvent("EVENT_MESSAGES_PULL_DOWN_SYNC_COMPLETED", false);

		// Reset message sync on failure
		SyncManager.getInstance().setMessagesSynced(false);
	}

	/**
	 * Derives aggregate receipt and opened flags for a sent message from its per-recipient
	 * statuses. For Dispatch conversations it also trims the recipient list, then dispatches the
	 * details event.
	 */
	@Override
	public void onConversationShown(ConversationMessagesResponse response) {

		ArrayList<MessageRecipient> recipients = response.getMessageRecipients();
		if (recipients != null && !recipients.isEmpty()) {

			int total = recipients.size();
			// An opened recipient also counts as received. With statuses Receipt, Opened, Opened
			// out of 3, receipt is 3 and opened is 2, so only the receipt flag is set, and only if
			// the stored status is not already Receipt.
			int opened = 0;
			int receipt = 0;

			final long messageId = response.getMessageId();
			final long originalMessageId = recipients.get(0).getMessageId();
			// A null stored status skips both flag updates, but the Dispatch trimming below still
			// runs.
			MessageStatus status = MessageRepository.getInstance().getMessageReceiptStatus(messageId, originalMessageId);
			if (status != null) {
				for (MessageRecipient recipient : recipients) {

					if (recipient.getStatus() == MessageStatus.Receipt.ordinal())
						receipt++;

					if (recipient.getStatus() == MessageStatus.Opened.ordinal()) {
						opened++;
						receipt++;
					}
				}

				if (receipt == total && !status.equals(MessageStatus.Receipt)) {
					MessageRepository.getInstance().updateRecipientFlags(response.getConversationId(), originalMessageId, true, null);
				}

				if (opened == total && !status.equals(MessageStatus.Opened)) {
					MessageRepository.getInstance().updateRecipientFlags(response.getConversationId(), originalMessageId, null, true);
				}
			}

			Conversation conv = ConversationManager.getInstance().getMemberByUserId(response.getConversationId(), messageId);
			if (conv != null && conv.getType() == ConversationType.Dispatch.ordinal()) {
				ArrayList<ContactBean> members = ConversationManager.getInstance().getAllConversations(messageId, response.getConversationId());
				// Set when some member has status code 1 and its member id equals the message id.
				boolean containsDispatch = false;
				for (ContactBean member : members) {
					if (member.getStatusCode() == 1 && member.getMemberId() == messageId) {
						containsDispatch = true;
						break;
					}
				}

				if (!containsDispatch) {
					// Holds the row id of the last member matching each role; a role with no match
					// keeps 0.
					long dispatchId = 0;
					long memberId = 0;
					for (ContactBean member : members) {
						if (member.getStatusCode() == 1)
							dispatchId = member.getRowId();

						if (member.getMemberId() == messageId)
							memberId = member.getRowId();
					}

					// Keep only the statuses of the dispatcher and the member
					Iterator<MessageRecipient> iter = recipients.iterator();
					// Removal goes through the iterator, because removing from the list directly
					// while iterating would throw ConcurrentModificationException.
					while (iter.hasNext()) {
						MessageRecipient recipient = iter.next();
						if (recipient.getReceiverDetails().getId() != dispatchId && recipient.getReceiverDetails().getId() != memberId) {
							iter.remove();
						}
					}
				}

			}

		}

		EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_DETAILS_RECEIVED", response);
	}

	/**
	 * For the member matching getCurrentMemberId, marks and collects every outgoing message that
	 * has an id and is not yet recipients-read; a null getEnabled counts as true and false
	 * collects none. It then updates repository flags for any member, zeroes the unread count and
	 * cancels the notification when the value is active, and sends the list refresh event.
	 */
	@Override
	public void onTimingRecorded(Timing value) {
		Logger.logDebug(TAG, LogSection.Message, "Success: Message Opened");

		ArrayList<ChatMessage2> recipients = new ArrayList<ChatMessage2>();
		if (getCurrentMemberId() == value.getStartTime()) {
			ArrayList<? extends ChatMessage2> messages = MessageRepository.getInstance().getMessagesByMemberAndConversation(value.getStartTime(), value.getEndTime(), CTConversationActivity.messageCount);
			for (ChatMessage2 chatMsg : messages) {
				if (!chatMsg.isRecipientsRead() && chatMsg.hasMessageId() && chatMsg.isOutgoing() && (value.getEnabled() != null ? value.getEnabled() : true)) {
					chatMsg.setRecipientsRead(true);
					recipients.add(chatMsg);
				}
			}
		}

		MessageRepository.getInstance().updateMessageFlags(value.getEndTime(), value.getElapsed(), value.getEnabled(), null, true);

		if (value.isActive()) {
			ConversationManager.getInstance().setUnreadCount(value.getEndTime(), 0);
			ActiveNotifications.getInstance().cancelNotificationAsync(value.getEndTime());
		}

		if (recipients.size() > 0) {
			EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_OPENED", recipients);
		}

		if (getCurrentMemberId() == value.getStartTime())
			EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", value);
		else
			EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_NOT_CURR_MEMBER", value);
	}

	/**
	 * Removes the message locally, with a conversation refresh, only on success; the deleted event
	 * is dispatched either way.
	 */
	@Override
	public void onConversationMuted(ReceiptResponse response) {

		if (response.isSuccess()) {
			long messageId = response.getReceiptRecord().getMessageId();
			long convId = response.getReceiptRecord().getConversationId();

			removeDeletedMessage(response.getReceiptRecord().getMemberId(), messageId, convId, true);
		}

		EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_DELETED", response);
	}

	/**
	 * Send failure path: the response is still saved and announced as sent. A SYS_1015 error code,
	 * compared without case, plus a send result triggers a conversation details refetch tagged
	 * participants_update, with the send id as the conversation id.
	 */
	@Override
	public void onConversationPinned(MessageSendResponseHandler response) {

		Logger.logWarning(TAG, LogSection.Message, "Failure: Message Sent");

		String errorReason = "Unknown server error";
		if (response != null) {
			errorReason = response.getErrorMessage();
		}

		Logger.logWarning(TAG, LogSection.Message, "Error caught in Message Sent: " + errorReason);

		// Save message before dispatching event
		saveSentMessage(response);
		EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_SENT", response);

		// Refresh conversation details when the participants were out of date
		if (response != null && ServerErrorCode.SYS_1015.name().equalsIgnoreCase(response.getErrorCode()) && response.getSendResult() != null) {
			GetConversationDetailsRequest detailsRequest = new GetConversationDetailsRequest();
			detailsRequest.setMemberId(response.getSendResult().getMemberId());
			detailsRequest.setConversationId(response.getSendId());
			TaskDispatcher.getInstance().getSingleConversationDetailsForGcm(CTAppExtension.getAppContext(), detailsRequest, "participants_update");
		}
	}

	/**
	 * Delivered flags are written for any member. The delivered event, listing outgoing messages
	 * that have an id, goes out only for the member matching getCurrentMemberId and only when at
	 * least one message qualifies.
	 */
	@Override
	public void onTimingUpdated(Timing value) {
		Logger.logDebug(TAG, LogSection.Message, "Success: Message Delivered");

		MessageRepository.getInstance().updateMessageFlags(value.getEndTime(), value.getElapsed(), null, true, null);

		if (getCurrentMemberId() == value.getStartTime()) {
			ArrayList<? extends ChatMessage2> messages = MessageRepository.getInstance().getMessagesByMemberAndConversation(value.getStartTime(), value.getEndTime(), CTConversationActivity.messageCount);
			ArrayList<ChatMessage2> recipients = new ArrayList<ChatMessage2>();
			for (ChatMessage2 chatMsg : messages) {
				if (chatMsg.hasMessageId() && chatMsg.isOutgoing()) {
					recipients.add(chatMsg);
				}
			}

			if (recipients.size() > 0) {
				EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_DELIVERED", recipients);
			}
		}
	}

	@Override
	public void onConversationReset() {
		Logger.logWarning(TAG, LogSection.Message, "Failure: Unread messages count refresh failed for conversation");
	}

	/**
	 * Success send path: saves the sent item, then removes its draft, and only then dispatches the
	 * event.
	 */
	@Override
	public void onConversationUnpinned(MessageSendResponseHandler response) {
		Logger.logDebug(TAG, LogSection.Message, "Success: Message Sent");

		// Save message before dispatching event
		saveSentMessage(response);
		updateSentStatus(response);

		EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_SENT", response);
	}

	/**
	 * Mutable paging state carried as the request payload across pages. limit caps the page index,
	 * with 0 meaning no cap, and onConversationLoaded writes hasMore and reachedEnd. When notify
	 * or refresh is true, updateUnreadStatus turns off the matching update, and refresh also turns
	 * on page-index and update-time records. As a non-static inner class it needs a
	 * MessageEventListener instance to be created.
	 */
	public class SyncState {
		public int limit = 0;

		public boolean hasMore = false;

		public boolean reachedEnd = false;

		public boolean notify = false;
		public boolean refresh = false;
	}
}
