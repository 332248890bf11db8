/*
 * Stores pages of voice-server call records as local call records and keeps paging until the last
 * page. onPresenceOffline passes each page's ListFilter, which carries the member id, page index,
 * sort settings and call halves still waiting for a partner, to buildCallLogResult. That method
 * converts the page through convertCallLogs and resolveCallLogPair and hands the records to
 * CallRepository. A non-last page dispatches the success event and synchronously requests the next
 * page with the same filter. The last page records the newest created time, drops the waiting
 * halves and raises count events. Every path of onPresenceOffline and onPresenceOnline dispatches
 * the same success event.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callhistory.CallRecordPage;
import app.callhistory.VoiceServerCallRecords;
import app.common.util.AppPreferences;
import app.contacts.model2.CallRecord;
import app.data.manager.CallRepository;
import app.data.manager.LastUpdateTracker;
import app.core.base.feature.data.manager.SyncManager;
import app.data.manager.SyncTimestampStore;
import app.events.EventBus;
import app.listener.PresenceCallback;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;
import app.search.filter.ListFilter;
import app.vcard.Pair2;
import app.contacts.model2.LogSection;

import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * Define CallLogListener callback, and it'll implement the respective view methods
 */
public class JalraRexListener implements PresenceCallback
{
	private static final String TAG = "t";

    /**
     * convert the page to call records and hand them to the call repository
     */
	private Pair2<Boolean, Integer> buildCallLogResult(long ownerId, CallRecordPage callRecordPage, ListFilter listFilter)
	{
		// onPresenceOffline reads the repository's pair as whether missed-call status changed
		// (first) and a voicemail message count (second).
		List<CallRecord> recordList = convertCallLogs(ownerId, callRecordPage, listFilter);
		return CallRepository.getInstance().addOrUpdateCallLogs(ownerId, recordList);
	}

    /**
     * convert the page's call log entries to call records
     */
	private List<CallRecord> convertCallLogs(long memberId, CallRecordPage callRecordPage, ListFilter callListFilter)
	{
		List<CallRecord> callRecords = new ArrayList<>();

		List<app.callhistory.CallRecord> callJsonList = callRecordPage.getItems();

		// Records are sorted into own side and other side by comparing their owner global id with
		// this guid, so without it nothing can be paired and an empty list goes to the repository.
		String myGuid = SyncManager.getInstance().getOwnerGuid(memberId);

		if (myGuid == null)
		{
			Logger.error(TAG, "Guid is null for call logs converter ");
			return callRecords;
		}

		for (app.callhistory.CallRecord callRecordJson : callJsonList)
		{
			// A null pair means this half was put in the filter to wait for its partner on a later
			// page.
			Pair2<app.callhistory.CallRecord, app.callhistory.CallRecord> pair = resolveCallLogPair(callRecordPage, callListFilter, myGuid, callRecordJson);
			if(pair == null){
				continue;
			}

			app.callhistory.CallRecord currGuidJson;
			app.callhistory.CallRecord otherGuidJson;

			if(null == pair.second){
				currGuidJson = pair.first;
				otherGuidJson = null;
			}else{
				currGuidJson = pair.first;
				otherGuidJson = pair.second;
			}

			// The first argument is the own-side record, or the only record of a one-sided call,
			// and the second is the partner or null; entries for which fromCallEntry returns null
			// are dropped.
			CallRecord callRecord = CallRecord.fromCallEntry(currGuidJson, otherGuidJson, memberId);

			if (null != callRecord)
			{
				callRecords.add(callRecord);
			}
		}

		return callRecords;
	}

	@Nullable
	private Pair2<app.callhistory.CallRecord, app.callhistory.CallRecord> resolveCallLogPair(CallRecordPage callRecordPage, ListFilter callListFilter, String myGuid, app.callhistory.CallRecord callRecordJson)
	{
		// Standard calls that are not between registered members have a single record, so they are
		// converted alone with no partner.
		if (callRecordJson.getCallSecurity() == app.callhistory.CallRecord.CallSecurity.STANDARD && !callRecordJson.isRegisteredMemberCall())
		{
			return new Pair2<>(callRecordJson, null);
		}

		// Member calls arrive as two records sharing one unique id; the partner is looked up first
		// in this page, then among halves held in the filter from earlier pages.
		app.callhistory.CallRecord otherGuidJson = callRecordPage.getRecordById(callRecordJson.getUniqueId());
		if (null == otherGuidJson)
		{
			otherGuidJson = callListFilter.getItem(callRecordJson.getUniqueId());
			if (null == otherGuidJson)
			{
				// No partner yet: hold this half under its unique id and skip it, so the pair can
				// be built when the other half arrives on a later page.
				callListFilter.putItem(callRecordJson.getUniqueId(), callRecordJson);
				return null;
			}
			else
			{
				// The held half is taken out once matched, so it is not paired a second time and
				// is not left in the filter until paging ends.
				callListFilter.removeItem(callRecordJson.getUniqueId());
			}
		}

		app.callhistory.CallRecord currGuidJson;
		// The half whose owner global id equals myGuid goes first; for example, if this record is
		// owned by the other party and its partner by me, the result is (partner, this).
		if (myGuid.equals(callRecordJson.getOwnerGlobalId()))
		{
			currGuidJson = callRecordJson;
		}
		else
		{
			currGuidJson = otherGuidJson;
			otherGuidJson = callRecordJson;
		}
		return new Pair2<>(currGuidJson, otherGuidJson);
	}

    /**
     * Update UI with respective VoiceServerCallRecords data
     */
	@Override
	public void onPresenceOnline(@NonNull VoiceServerCallRecords voiceServerCallRecords)
	{
		Logger.logDebug(TAG, LogSection.Network, "Success: GetVoiceServerJalraRex");
		EventBus.getInstance().dispatchEvent("EVENT_GET_VOICE_SERVICE_RECORDED_CALLS_SUCCESS",
				voiceServerCallRecords);
	}

	/**
	 * Update the CallList
	 */
	@Override
	public void onPresenceOffline(@NonNull VoiceServerCallRecords voiceServerCallRecords)
	{
		Logger.logDebug(TAG, LogSection.Network, "Success: GetVoiceServerJalraRex");

		CallRecordPage callRecordPage = voiceServerCallRecords.getJalraRex();

		// A total page count of zero means there is nothing to store, so only the success event
		// goes out.
		if (callRecordPage.getTotalPages() != 0)
		{
			int pageIndex;
			ListFilter callListFilter = voiceServerCallRecords.getMetadata();

			Pair2<Boolean, Integer> callListResult = buildCallLogResult(callListFilter.getMemberId(), callRecordPage,
					callListFilter);

			boolean isMissedCallStatusChanged = callListResult.first;
			int messageCount = callListResult.second;

			boolean isLastPage = voiceServerCallRecords.getJalraRex().isLastPage();

			// Paging is driven from here: a page with index 2 that is not last dispatches success,
			// sets the filter to 3 and synchronously requests page 3 with the same filter, waiting
			// halves included.
			if (!isLastPage)
			{
				pageIndex = voiceServerCallRecords.getJalraRex().getPageIndex();
				EventBus.getInstance().dispatchEvent("EVENT_GET_VOICE_SERVICE_RECORDED_CALLS_SUCCESS",
						voiceServerCallRecords);
				callListFilter.setPageIndex(++pageIndex);
				TaskDispatcher.getInstance()
						.getVoiceServerJalraRexSynchronously(CTAppExtension.getAppContext(), callListFilter);
			}
			else
			{
                // The newest created time is taken from the page's final item, which is the newest
                // only when sorting is by created time ascending; any other sort setting skips the
                // update and logs an error.
                if (callListFilter.getSortColumn().equals(ListFilter.SortColumn.CreatedTime)
                        && callListFilter.getSortOrder().equals(ListFilter.SortOrder.Ascending))
                {
                    int pageItemsSize = callListFilter.getItemCount();
                    Logger.debug(TAG, "VoiceJalraRex Cached PageItems Size = " + pageItemsSize);

                    List<app.callhistory.CallRecord> callRecordJsons = callRecordPage.getItems();
                    int callRecordJsonSize = callRecordJsons.size();
                    String createdTime = callRecordJsons.get(callRecordJsonSize - 1).getCreatedTime();

                    LastUpdateTracker.getInstance().updateLastUpdateTime(callListFilter.getMemberId(),
                                    LastUpdateTracker.ModuleName.GetVoiceServerRecodedCalls, createdTime);

                    // A run that includes deleted records turns the by-last-record call log
                    // preference off once its last page is stored.
                    if (callListFilter.isIncludeDeleted())
                    {
						AppPreferences.setGetCallLogsByLastRecord(CTAppExtension.getAppContext(), false);
                    }
                }
                else
                {
                    Logger.error(TAG, "Param values (Order Column/Type) are incorrect to record last CreatedTime to local DB for future request filtering");
                }

				// Halves still without a partner after the last page are discarded here.
				callListFilter.clearItems();

				if (isMissedCallStatusChanged)
				{
					EventBus.getInstance().dispatchEvent("EVENT_MISSED_CALLS_COUNT_UPDATED", null);
				}

				// A positive message count raises the stored unlistened voicemail count; the badge
				// is refreshed only for runs that exclude deleted records.
				if (messageCount > 0)
				{
					CallRepository.getInstance().incrementUnlistenedVoicemailCount(callListFilter.getMemberId(), messageCount);
					EventBus.getInstance().dispatchEvent("EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED", null);
					if (!callListFilter.isIncludeDeleted())
					{
						BadgeManager.refreshBadgeCount();
					}
				}

				EventBus.getInstance().dispatchEvent("EVENT_GET_VOICE_SERVICE_RECORDED_CALLS_SUCCESS",
						voiceServerCallRecords);
			}
		}
		else
		{
			EventBus
					.getInstance().dispatchEvent("EVENT_GET_VOICE_SERVICE_RECORDED_CALLS_SUCCESS",
							voiceServerCallRecords);
		}
		// The call log sync time is stamped on every path, the zero-page one included.
		SyncTimestampStore.getInstance().setLastSyncTime(
				voiceServerCallRecords.getMetadata().getMemberId(),
				SyncTimestampStore.SyncCategory.CallLogs,
				System.currentTimeMillis());
	}
}
