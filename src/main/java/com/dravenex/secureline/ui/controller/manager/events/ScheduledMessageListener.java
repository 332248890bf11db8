/*
 * Turns the results of scheduled-message requests into local storage changes and EventBus events.
 * Each failure callback only logs a warning and dispatches a failure event with its argument,
 * leaving ScheduledMessageRepository untouched. Success callbacks update the repository first and
 * dispatch afterwards, so subscribers can read the stored state. Listing is paged: onMediaStored
 * saves or deletes each item, then either asks the log manager for the next page with the same
 * request or, on the last page, records the response time and dispatches the list success once.
 * After an add or an update succeeds, full details are requested by id through TaskDispatcher.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import app.contacts.model2.LogSection;
import app.data.manager.LastUpdateTracker;
import app.data.manager.ScheduledMessageRepository;
import app.data.model.schedule.ScheduledMessage;
import app.events.EventBus;
import app.listener.MediaCallback;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;
import app.scheduledmessage.GetScheduledMessageDetails;
import app.scheduledmessage.ListScheduledMessages;
import app.scheduling.ScheduledCall;
import app.scheduling.ScheduledContact;
import app.scheduling.ScheduledMessageEntry;
import app.scheduling.ScheduledMessageInfo;
import app.scheduling.ScheduledMessageList;
import app.scheduling.ScheduledMessageReceipt;
import app.scheduling.ScheduledRecipient;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.sl2_bb.CTAppExtension;

/**
 * Define Scheduled Message callback and view update method
 */
public class ScheduledMessageListener implements MediaCallback
{
	private static final String TAG = "r";

	/**
	 * Post the failure of GetScheduledMessageDetails
	 */
	@Override
	public void onMediaAdded(ScheduledMessageInfo scheduledMessage)
	{
		// This reports the details request's failure; the info it receives is passed on unchanged
		// and nothing is stored.
		Logger.logWarning(TAG, LogSection.Network, "Failure: GetScheduledMessageDetails");

		EventBus.getInstance().dispatchEvent("EVENT_GET_SCHEDULED_MESSAGE_DETAILS_FAILURE", scheduledMessage);
	}

	/**
	 * update the ScheduledMessageList
	 */
	@Override
	public void onMediaStored(ScheduledMessageList scheduledMessageList)
	{
		// An empty page ends paging at once and is handled like a last page: the response time is
		// recorded and the success event is dispatched.
		if (scheduledMessageList.getItems().getItems().size() > 0)
		{
			int pageIndex;

			pageIndex = scheduledMessageList.getItems().getPageIndex();
			boolean isLastPage = scheduledMessageList.getItems().isLastPage();

			for (ScheduledMessage scheduledMessage : scheduledMessageList.getItems().getItems())
			{
				// Items the server marks deleted are removed locally by id and sender member id;
				// all others are saved with the flag false, as in the details path.
				if (scheduledMessage.isDeleted())
				{
					ScheduledMessageRepository.getInstance().deleteScheduledMessage(scheduledMessage.getId(),
							scheduledMessage.getSenderMemberId());
				}
				else
				{
					ScheduledMessageRepository.getInstance().saveScheduledMessage(scheduledMessage, false);
				}
			}

			// Intermediate pages dispatch nothing; the summary request is reused with its index
			// advanced, so page 0 leads to a request for page 1.
			if (!isLastPage)
			{
				ListScheduledMessages listScheduledMessages = scheduledMessageList.getSummary();
				listScheduledMessages.setPageIndex(++pageIndex);

				ManagerHub.getInstance().getLogManager().listScheduledMessages(CTAppExtension.getAppContext(),
						listScheduledMessages);
			}
			else
			{
				// The last update time moves only after the final page has been stored, so it does
				// not cover pages still to be fetched.
				LastUpdateTracker.getInstance().setLastUpdateTime(scheduledMessageList.getSummary().getMemberId(),
						LastUpdateTracker.ModuleName.ListScheduledMessages, scheduledMessageList.getResponseTime());

				EventBus.getInstance().dispatchEvent("EVENT_LIST_SCHEDULED_MESSAGES_SUCCESS", scheduledMessageList);
			}
		}
		else
		{
			LastUpdateTracker.getInstance().setLastUpdateTime(scheduledMessageList.getSummary().getMemberId(),
					LastUpdateTracker.ModuleName.ListScheduledMessages, scheduledMessageList.getResponseTime());

			EventBus.getInstance().dispatchEvent("EVENT_LIST_SCHEDULED_MESSAGES_SUCCESS", scheduledMessageList);
		}
	}

	/**
	 * update UI with ScheduledMessageEntry details
	 */
	@Override
	public void onMediaCleared(ScheduledMessageEntry scheduledMessageEntry)
	{
		// The id comes from the entry, and both the last-update and created times take the entry's response
		// created time.
		ScheduledMessage scheduledMessage = scheduledMessageEntry.getMessage().toScheduledMessage();
		scheduledMessage.setId(scheduledMessageEntry.getMessageId());
		scheduledMessage.setLastUpdate(scheduledMessageEntry.getResponseTime());
		scheduledMessage.setCreatedTime(scheduledMessageEntry.getResponseTime());

		// Saved with the flag true, unlike the list and details paths, and before the details
		// request is sent.
		ScheduledMessageRepository.getInstance().saveScheduledMessage(scheduledMessage, true);

		GetScheduledMessageDetails getScheduledMessageDetails = new GetScheduledMessageDetails();
		// The details request uses the entry's message id, the same id just given to the saved
		// message.
		getScheduledMessageDetails.setMemberId(scheduledMessageEntry.getMessage().getMemberId());
		getScheduledMessageDetails.setScheduledMessageId(scheduledMessageEntry.getMessageId());
		TaskDispatcher.getInstance().getScheduledMessageDetailsById(CTAppExtension.getAppContext(),
				getScheduledMessageDetails);

		EventBus.getInstance().dispatchEvent("EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS", scheduledMessageEntry);
	}

	/**
	 * Update the UI with ScheduledMessageInfo details
	 */
	@Override
	public void onMediaRemoved(ScheduledMessageInfo scheduledMessageInfo)
	{
		// The details body is written to the repository with the flag false before the success
		// event goes out.
		ScheduledMessageRepository.getInstance().saveScheduledMessage(scheduledMessageInfo.getBody(), false);

		EventBus.getInstance().dispatchEvent("EVENT_GET_SCHEDULED_MESSAGE_DETAILS_SUCCESS", scheduledMessageInfo);
	}

	/**
	 * Update the UI with ScheduledContact data
	 */
	@Override
	public void onMediaPlayed(ScheduledContact scheduledContact)
	{
		Logger.logWarning(TAG, LogSection.Network, "Success: DisableScheduledMessage");
		// On disable success the local status becomes InActive, keyed by the scheduled message id and
		// member id.
		ScheduledMessageRepository.getInstance().setScheduledStatus(scheduledContact.getContact().getScheduledMessageId(),
				scheduledContact.getContact().getMemberId(), ScheduledMessage.ScheduledMessageStatus.InActive);

		EventBus.getInstance().dispatchEvent("EVENT_DISABLE_SCHEDULED_MESSAGE_SUCCESS", scheduledContact);
	}

	/**
	 * Update the UI with ScheduledMessageReceipt data
	 */
	@Override
	public void onMediaPaused(ScheduledMessageReceipt receipt)
	{
		// Like the other failure callbacks, this only logs and forwards the receipt; the stored
		// message keeps its previous state.
		Logger.logWarning(TAG, LogSection.Network, "Failure: UpdateScheduledMessage");

		EventBus.getInstance().dispatchEvent("EVENT_UPDATE_SCHEDULED_MESSAGE_FAILURE", receipt);
	}

	/**
	 * Update the UI with ScheduledRecipient data
	 */
	@Override
	public void onMediaSeeked(ScheduledRecipient scheduledRecipient)
	{
		Logger.logWarning(TAG, LogSection.Network, "Success: EnableScheduledMessage");
		// Counterpart of the disable success: the status becomes Active for the scheduled message
		// id and member id taken from the recipient.
		ScheduledMessageRepository.getInstance().setScheduledStatus(scheduledRecipient.getRecipient().getScheduledMessageId(),
				scheduledRecipient.getRecipient().getMemberId(), ScheduledMessage.ScheduledMessageStatus.Active);

		EventBus.getInstance().dispatchEvent("EVENT_ENABLE_SCHEDULED_MESSAGE_SUCCESS", scheduledRecipient);
	}

	/**
	 * Update the UI with ScheduledCall data
	 */
	@Override
	public void onMediaStopped(ScheduledCall call)
	{
		Logger.logWarning(TAG, LogSection.Network, "Success: DeleteScheduledMessage");
		// On delete success the local message is removed by scheduled message id and member id.
		ScheduledMessageRepository.getInstance().deleteScheduledMessage(call.getCall().getScheduledMessageId(),
				call.getCall().getMemberId());

		EventBus.getInstance().dispatchEvent("EVENT_DELETE_SCHEDULED_MESSAGE_SUCCESS", call);
	}

	/**
	 * Update the UI with ScheduledContact data
	 */
	@Override
	public void onMediaResumed(ScheduledContact scheduledContact)
	{
		Logger.logWarning(TAG, LogSection.Network, "Failure: DisableScheduledMessage");

		EventBus.getInstance().dispatchEvent("EVENT_DISABLE_SCHEDULED_MESSAGE_FAILURE", scheduledContact);
	}

	/**
	 * Update UI with ScheduledMessageReceipt data
	 */
	@Override
	public void onMediaMuted(ScheduledMessageReceipt receipt)
	{
		// The receipt's recipients are applied locally first, then full details are requested
		// again, as after an add.
		ScheduledMessageRepository.getInstance().updateScheduledRecipient(receipt);

		GetScheduledMessageDetails getScheduledMessageDetails = new GetScheduledMessageDetails();
		getScheduledMessageDetails.setMemberId(receipt.getReceipt().getMemberId());
		getScheduledMessageDetails.setScheduledMessageId(receipt.getMessageId());
		TaskDispatcher.getInstance().getScheduledMessageDetailsById(CTAppExtension.getAppContext(),
				getScheduledMessageDetails);

		EventBus.getInstance().dispatchEvent("EVENT_UPDATE_SCHEDULED_MESSAGE_SUCCESS", receipt);
	}

	/**
	 * Update UI with ScheduledMessageList data
	 */
	@Override
	public void onMediaShared(ScheduledMessageList scheduledMessageList)
	{
		// A list failure dispatches the list as received and records no last update time, unlike
		// the empty-page and last-page paths.
		Logger.logWarning(TAG, LogSection.Network, "Failure: ListScheduledMessages");

		EventBus.getInstance().dispatchEvent("EVENT_LIST_SCHEDULED_MESSAGES_FAILURE", scheduledMessageList);
	}

	/**
	 * Update UI with ScheduledMessageEntry Data
	 */
	@Override
	public void onMediaUnshared(ScheduledMessageEntry scheduledMessageEntry)
	{
		Logger.logWarning(TAG, LogSection.Network, "Failure: AddScheduledMessage");
		EventBus.getInstance().dispatchEvent("EVENT_ADD_SCHEDULED_MESSAGE_FAILURE", scheduledMessageEntry);
	}

	/**
	 * Update UI with ScheduledCall Data
	 */
	@Override
	public void onMediaSaved(ScheduledCall call)
	{
		Logger.logWarning(TAG, LogSection.Network, "Failure: DeleteScheduledMessage");
		EventBus.getInstance().dispatchEvent("EVENT_DELETE_SCHEDULED_MESSAGE_FAILURE", call);
	}

	/**
	 * Update UI with ScheduledRecipient Data
	 */
	@Override
	public void onMediaRenamed(ScheduledRecipient scheduledRecipient)
	{
		Logger.logWarning(TAG, LogSection.Network, "Failure: EnableScheduledMessage");
		EventBus.getInstance().dispatchEvent("EVENT_ENABLE_SCHEDULED_MESSAGE_FAILURE", scheduledRecipient);
	}
}
