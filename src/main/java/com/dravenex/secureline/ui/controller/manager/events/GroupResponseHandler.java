/*
 * Turns server results for group requests into local group storage, follow-up requests and events.
 * A group list page goes through filterGroups, which drops deleted groups from the page list,
 * stores the rest and picks out groups whose assigned MBN changed. onRecordUpdated then asks for
 * the next page or records sync times. It also queues a member request for every group left on the
 * page and an MBN details request for every changed group. Member pages collect in the response's
 * page info until the last page, when syncContacts stores them; the other callbacks apply one
 * create, rename, member change or delete.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import androidx.annotation.NonNull;

import app.cache.util.CacheUtils;
import app.chat.request.AddContactsRequest;
import app.chat.request.AddContactsToGroupRequest;
import app.chat.request.ListGroupsRequest;
import app.chat.request.ListMembersRequest2;
import app.chat.request.BaseRequest;
import app.contacts.model2.ContactGroup;
import app.contacts.model2.LogSection;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo2;
import app.data.manager.ContactManager;
import app.data.manager.GroupRepository;
import app.data.manager.LastUpdateTracker;
import app.data.manager.SyncTimestampStore;
import app.error.codes.ServerErrorCode;
import app.events.EventBus;
import app.group.GroupInfo;
import app.group.GroupListResponse;
import app.group.GroupPage;
import app.group.GroupResponse;
import app.group.LongListResponse;
import app.group.PagedItemsResponse;
import app.group.TimestampResponse;
import app.listener.RecordCallback;
import app.log.Logger;
import app.messages.response.GroupAssignment;
import app.messaging.tasks.TaskDispatcher;
import app.vcard.Pair2;
import b.a.a.a.a.f.requests.MbnDetailsRequest;

import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles group list, group member and group change responses. It updates GroupRepository, queues
 * follow-up requests through TaskDispatcher and reports results on EventBus.
 */
public class GroupResponseHandler implements RecordCallback {
	private static final String TAG = "j";

	@NonNull
	private Pair2<Boolean, List<GroupInfo>> filterGroups(GroupListResponse response) {
        // first holds the addOrUpdateGroups result; second collects the groups whose assigned MBN
        // must be fetched.
        final Pair2<Boolean, List<GroupInfo>> pairUpdated =
                new Pair2<Boolean, List<GroupInfo>>(false, new ArrayList<GroupInfo>());

        List<GroupInfo> groupList = response.getGroups().getGroups();
        for (Iterator<GroupInfo> it = groupList.iterator(); it.hasNext(); ) {
            GroupInfo group = it.next();
            // Deleted groups are removed only when the request asked for deleted ones. it.remove()
            // edits the response's own list, so addOrUpdateGroups and the member requests in
            // onRecordUpdated never see them.
            if (Boolean.TRUE.equals(response.getMetadata().getIncludeDeleted()) && group.isDeleted()) {
                long groupId = group.getId();
                boolean isGroupDeleted = GroupRepository.getInstance().deleteGroup(groupId);
                if (isGroupDeleted) {
                    EventBus.getInstance().dispatchEvent("EVENT_GROUP_DELETED_FROM_SERVER", groupId);
                }
                it.remove();
            } else {
                long groupId = group.getId();
                long count = GroupRepository.getInstance().getGroupMbnId(groupId);
                long assignedMbnId = group.getAssignedMbnId();
                // count holds the locally stored MBN id. Example: stored 5 and server 7 queue the
                // group; server -1 means none is assigned, and such a group is never queued.
                if (count != assignedMbnId && assignedMbnId != -1) {
                    pairUpdated.second.add(group);
                }
            }
        }

        // Runs after the loop, so the stored groups match the filtered list.
        final boolean updated = GroupRepository.getInstance().addOrUpdateGroups(response);

        pairUpdated.first = updated;

        return pairUpdated;
    }

	/**
	 * Returns the repository's result as is; onIdsLoaded stops at the first false.
	 */
	private boolean removeContact(long groupId, long memberId) {
		return GroupRepository.getInstance().deleteContactFromGroup(groupId, memberId);
    }

	/**
	 * Stores the members with updatedTime, then asks the server, as hidden contacts, for those
	 * that are not favorites of selfId. Returns the addOrUpdateGroupsContacts result as is.
	 */
	private Pair2<Boolean, Boolean> syncContacts(ArrayList<ContactInfo> contactInfoList, long updatedTime, long selfId) {

		Pair2<Boolean, Boolean> entries = GroupRepository.getInstance().addOrUpdateGroupsContacts(contactInfoList, updatedTime);

		ArrayList<Long> individualContactList = new ArrayList<>();

		for (ContactInfo contactInfo : contactInfoList) {
			if (!ContactManager.getInstance().isFavorite(contactInfo.getMemberId(), selfId)) {
				individualContactList.add(contactInfo.getMemberId());
			}
		}

		if (individualContactList.size() > 0) {
			AddContactsRequest request = new AddContactsRequest();
			request.setHidden(true);
			request.setMemberIds(individualContactList);
			request.setMemberId(selfId);

			// Sent only when at least one member is not already a favorite of selfId.
			TaskDispatcher.getInstance().getAllContactsFromServer(CTAppExtension.getAppContext(), request);
		}

		return entries;
	}

	@Override
	public void onRecordAdded(PagedItemsResponse response) {
		Logger.logDebug(TAG, LogSection.Network, "Success: Group Contact List Received");

		// Do we need to get more list of group members from the server? if so let's do it
		int pageIndex = response.getPageIndex();
		int totalPages = response.getTotalPages();
		boolean isLastPage = response.isLastPage();
		// The members of every page collect in the shared page info until the last page.
		response.getPageInfo().addMembers(response.getItems());
		// Example: pageIndex 1 of totalPages 3 requests page 2 with the same page info. Once
		// pageIndex reaches totalPages, the collected members are stored.
		if (totalPages > pageIndex) {

			response.getPageInfo().setPageIndex(pageIndex + 1);
			TaskDispatcher.getInstance().getGroupMembersSynchronously(CTAppExtension.getAppContext(), response.getPageInfo());
		} else {
			// first carries the response's updated time. second stays false unless members were
			// stored and the repository reports an added entry.
			Pair2<Long, Boolean> entryData = new Pair2<Long, Boolean>(response.getUpdatedTime(), false);

			if (response.getPageInfo().getMembers().size() > 0) {
				Pair2<Boolean, Boolean> entries = syncContacts(response.getPageInfo().getMembers(), response.getUpdatedTime(), response.getPageInfo().getMemberId());
				Boolean isEntryAdded = entries.second;
				entryData.second = isEntryAdded;
			}
			// Emptied after syncing, so a reused page info starts its next listing without old
			// members.
			response.getPageInfo().clearMembers();

			EventBus.getInstance().dispatchEvent("EVENT_GROUP_CONTACT_LIST_RECEIVED", entryData);
		}
		// Sent for every page, including the pages that trigger a further request.
		EventBus.getInstance().dispatchEvent("EVENT_GROUP_ADDING_COMPLETED", response);
	}

	@Override
	public void onRecordNamed(String response) {
		Logger.logWarning(TAG, LogSection.Network, "Failure: Group Contact Added");
		EventBus.getInstance().dispatchEvent("EVENT_GROUP_CONTACT_ADDED_FAILURE", response);
	}

	@Override
	public void onRecordsLoaded(ArrayList<PagedItemsResponse> response) {
		Logger.logWarning(TAG, LogSection.Network, "Failure: Group Contact List Received");
	}

	@Override
	public void onRecordUpdated(GroupListResponse response) {
		Logger.logDebug(TAG, LogSection.Network, "Success: Group List Received");

		int pageIndex = response.getGroups().getPageIndex();
		boolean isLastPage = response.getGroups().isLastPage();

		// An empty page stamps the sync time and returns before any storage, member request or MBN
		// request.
		if(response.getGroups().getGroups().isEmpty()){
			SyncTimestampStore.getInstance().setLastSyncTime(response.getMetadataId(), SyncTimestampStore.SyncCategory.Groups, System.currentTimeMillis());
			if((response.getMetadata().isOnlyActive()))
				EventBus.getInstance().dispatchEvent("EVENT_GROUP_LIST_PULL_DOWN_SYNC_FINISHED", true);
			return;
		}

		// Read before the groups are set to null below, so the member loop still sees this page's
		// filtered list.
		GroupPage groupPage = response.getGroups();
		Pair2<Boolean,List<GroupInfo>> updated = filterGroups(response);

		// Both branches dispatch the list event. Only the last page records the response time as
		// the last ListGroups update and finishes a pull-down sync for only-active requests.
		if (!isLastPage) {
			// Dispatch the current page and request the next one
			EventBus.getInstance().dispatchEvent("EVENT_GROUP_LIST_RECEIVED", response);
            ListGroupsRequest request = response.getMetadata();
            // The groups are detached from the response before its request object is reused with
            // the next page index.
            response.setGroups(null);
            request.setPageIndex(pageIndex + 1);
            TaskDispatcher.getInstance().getListGroupsSynchronously(CTAppExtension.getAppContext(), request);
		}
        else {
			LastUpdateTracker.getInstance().setLastUpdateTime(response.getMetadataId(), LastUpdateTracker.ModuleName.ListGroups, response.getResponseTime());
			EventBus.getInstance().dispatchEvent("EVENT_GROUP_LIST_RECEIVED", response);
			SyncTimestampStore.getInstance().setLastSyncTime(response.getMetadataId(), SyncTimestampStore.SyncCategory.Groups, System.currentTimeMillis());
			if((response.getMetadata().isOnlyActive()))
				EventBus.getInstance().dispatchEvent("EVENT_GROUP_LIST_PULL_DOWN_SYNC_FINISHED", true);
 		}

		BaseRequest request = response.getMetadata();
		// Request the members of each received group
		List<GroupInfo> groupInfoList = groupPage.getGroups();
		// One member request per group on this page, on intermediate and last pages alike.
		for (GroupInfo groupInfo : groupInfoList) {
			ListMembersRequest2 params = new ListMembersRequest2();
			params.setMemberId(request.getMemberId());
			params.setGroupId(groupInfo.getId());
			TaskDispatcher.getInstance().getGroupMembersSynchronously(CTAppExtension.getAppContext(), params);
		}

		List<GroupInfo> _groupInfoList = updated.second;
		if (_groupInfoList != null) {
            // Each group picked out by filterGroups gets its MBN details fetched with the
            // response's metadata id, the MBN id and the group id.
            for (GroupInfo group : _groupInfoList) {
                TaskDispatcher.getInstance().getMbnDetailsSynchronously(CTAppExtension.getAppContext(),
                        new MbnDetailsRequest(response.getMetadataId(), group.getAssignedMbnId(), group.getId()));
            }
		}
	}

	@Override
	public void onRecordDeleted(LongListResponse response) {
		Logger.logDebug(TAG, LogSection.Network, "Success: Group Contact Added");
        ArrayList<Long> contactIds = response.getIds();
        // The event carries the ids on success and null when the repository reports failure, so
        // listeners must handle a null payload.
        boolean entry = GroupRepository.getInstance().addGroupContacts(response.getTotal(), contactIds);
        if(entry){
            EventBus.getInstance().dispatchEvent("EVENT_GROUP_CONTACT_ADDED", contactIds);
        }else{
            EventBus.getInstance().dispatchEvent("EVENT_GROUP_CONTACT_ADDED", null);
        }
	}

	@Override
	public void onSectionLoaded(GroupAssignment response) {
		Logger.logDebug(TAG, LogSection.Network, "Success: Group Details Update");

		ContactGroup group = response.getGroup();
		GroupRepository.getInstance().updateGroupName(group.getGroupId(), group.getName(), group.getLastUpdate(), group.getAssignedMbnId());

		// MBN details are fetched only for an assigned MBN that the contact store does not hold
		// yet.
		if (group.getAssignedMbnId() != -1L && !ContactManager.getInstance().isMbnExists(group.getAssignedMbnId())) {
			TaskDispatcher.getInstance().getMbnDetailsSynchronously(CTAppExtension.getAppContext(), new MbnDetailsRequest(response.getVersion(), group.getAssignedMbnId(), group.getGroupId()));
		}

		EventBus.getInstance().dispatchEvent("EVENT_GROUP_DETAILS_UPDATED", response.getGroup());
	}

	@Override
	public void onRecordRenamed(String response) {
		Logger.logWarning(TAG, LogSection.Network, "Failure: Group Details Update");

		Logger.logDebug(TAG, LogSection.Network, "Failure: groupDetailsUpdateFailure");
		EventBus.getInstance().dispatchEvent("EVENT_GROUP_DETAILS_UPDATED_FAILURE", response);
	}

	@Override
	public void onRecordCleared(long groupId) {
		Logger.logDebug(TAG, LogSection.Network, "Success: Group Removed");
        boolean isGroupDeleted = GroupRepository.getInstance().deleteGroup(groupId);
        if(isGroupDeleted){
            EventBus.getInstance().dispatchEvent("EVENT_GROUP_DELETED_FROM_SERVER", groupId);
        }
	}

	@Override
	public void onIdsLoaded(long groupId, ArrayList<Long> memberIds) {
		Logger.logDebug(TAG, LogSection.Network, "Success: Group Contact Removed");

		// Starts true, so an empty memberIds list reports success with that empty list. Removal
		// stops at the first failure, and later ids are not attempted.
		boolean entryRemoved = true;
        for(long _memberId : memberIds){
            entryRemoved = removeContact(groupId, _memberId);
            if(!entryRemoved)
                break;
        }
		if(entryRemoved){
            EventBus.getInstance().dispatchEvent("EVENT_GROUP_CONTACT_DELETE_FROM_SERVER", memberIds);
        }else{
            EventBus.getInstance().dispatchEvent("EVENT_GROUP_CONTACT_DELETE_FROM_SERVER", null);
        }
	}

    @Override
    public void onIdsUpdated(long groupId, ArrayList<Long> memberIds) {
        Logger.logWarning(TAG, LogSection.Network, "Failure: Group Contact Removed");
    }

    @Override
	public void onRecordSelected(GroupResponse response) {
		Logger.logWarning(TAG, LogSection.Network, "Failure: Group Add");
        // Two fallbacks: the event gets the localized SYS_UNKNOWN message and the log gets a fixed
        // text. Both are replaced by the server message when a response is present.
        String errorResponse = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
        if (response != null) {
            errorResponse = response.getErrorMessage();
        }

        String errorText = "Unknown server error";
        if (response != null) {
            errorText = response.getErrorMessage();
        }

        Logger.logWarning(TAG, LogSection.Network, "Error caught in Group Add: " + errorText);
        EventBus.getInstance().dispatchEvent("EVENT_GROUP_ADDED_FAILURE", errorResponse);
	}

	/**
	 * response must not be null. The member add request goes out first. The group is then stamped
	 * with the current GMT time and given the owner's MBN id if there is one. It is passed to
	 * insertGroup before the route is added.
	 */
	@Override
	public void onRecordUnselected(GroupResponse response) {
		Logger.logDebug(TAG, LogSection.Network, "Success: Group Add");

        // Without an owner, no member add is sent and, below, no MBN is assigned or saved.
        if (response.getOwner() != null) {
	        AddContactsToGroupRequest addContactParams = new AddContactsToGroupRequest();
	        addContactParams.setMemberIds(response.getOwner().getMemberIds());
	        addContactParams.setGroupId(response.getGroup().getId());
	        TaskDispatcher.getInstance().addContactGroup(CTAppExtension.getAppContext(), addContactParams);
        } else {
	        String message = "GroupAddParam is null. Selected contacts will not be added to group.";
	        Logger.warn(TAG, message);
        }

        response.getGroup().setLastUpdateString(CacheUtils.formatGmtIsoMillisValue(System.currentTimeMillis()));

        // Computed once and reused, so the MBN id is set before insertGroup and its info is saved
        // after it.
        boolean hasAssignedMbn = response.getOwner() != null && response.getOwner().getAssignedMbn() != null;
        if (hasAssignedMbn) {
            response.getGroup().setAssignedMbnId(response.getOwner().getAssignedMbn().getMemberId());
        }

        GroupRepository.getInstance().insertGroup(response);
        if (hasAssignedMbn) {
            ContactManager.getInstance().saveMbnInfo(new MbnInfo2(response.getOwner().getAssignedMbn()));
        }
        EventBus.getInstance().dispatchEvent("EVENT_GROUP_ADDED", response.getGroup().getId());
	}

	@Override
	public void onRecordChanged(GroupListResponse errorResponse) {
		Logger.logWarning(TAG, LogSection.Network, "Failure: Group List Received");

        String errorText = "Unknown server error";
        if (errorResponse != null) {
            errorText = errorResponse.getErrorMessage();
        }

		Logger.logWarning("Error caught in getting Group List: ", LogSection.Network, errorText);
		// The pull-down finished event, with false, goes out when the request is unknown or was
		// only-active.
		if(errorResponse == null || errorResponse.getMetadata() == null || errorResponse.getMetadata().isOnlyActive())
			EventBus.getInstance().dispatchEvent("EVENT_GROUP_LIST_PULL_DOWN_SYNC_FINISHED", false);
	}

	@Override
	public void onRecordMoved(TimestampResponse errorResponse) {
		Logger.logWarning(TAG, LogSection.Network, "Failure: Group Removed");

        // Only error SYS_1044, matched case-insensitively, removes the group locally; the
        // response's timestamp value is read as the group id.
        if (errorResponse != null && ServerErrorCode.SYS_1044.name().equalsIgnoreCase(errorResponse.getErrorCode())) {
            long groupId = errorResponse.getTimestamp();
            boolean isGroupDeleted = GroupRepository.getInstance().deleteGroup(groupId);
            if (isGroupDeleted) {
                EventBus.getInstance().dispatchEvent("EVENT_GROUP_DELETED_FROM_SERVER", groupId);
            }
        }
    }
}
