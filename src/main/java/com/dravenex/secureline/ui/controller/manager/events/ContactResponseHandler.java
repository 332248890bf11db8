/*
 * Handles the results of contact-related network calls delivered through the ProtocolHandler
 * callbacks, turning each success or failure into database writes, avatar cache evictions,
 * follow-up requests and named EventBus events. Paged contact and standard-contact listings are
 * saved one page at a time, and each page not marked last triggers a request for the next page
 * index, so timestamps and completion events come from the final page. For full contact pages, an
 * avatar diff is built against stored values before the page is saved and applied afterwards as
 * avatar fetch requests or delete-status events. The avatar callbacks share one pattern: update
 * the stored row or default flag, evict the matching cached avatars, then announce the change.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.chat.request.AccountRequest;
import app.chat.request.ListContactsRequest;
import app.chat.request.ListStandardContactsRequest;
import app.chat.request.RemoveMembersRequest;
import app.chat.request.UpdateStandardContactAvatarRequest;
import app.common.util.AppPreferences;
import app.contacts.model.ContactPhoneModel;
import app.contacts.model.PagedList;
import app.contacts.model.ProfileModel;
import app.contacts.model.ResultWrapper;
import app.contacts.model.StandardContactsModel;
import app.contacts.model.SyncState;
import app.contacts.model2.LogSection;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo3;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.GroupRepository;
import app.data.manager.LastUpdateTracker;
import app.data.manager.SyncTimestampStore;
import app.data.schema.DatabaseSchema;
import app.events.EventBus;
import app.file.stream.FileHandle;
import app.listener.ProtocolHandler;
import app.log.Logger;
import app.member.model.AttachmentResponse;
import app.member.model.ContactDao;
import app.member.model.ContactListResponse;
import app.member.model.ExportResponse;
import app.member.model.MembersResponse;
import app.member.model.ProfileData;
import app.member.model.StandardContactsResponse;
import app.member.model.StatusDetails;
import app.member.model.TimeRangeInfo;
import app.member.model.UserProfile;
import app.messaging.tasks.TaskDispatcher;
import app.observer.ContactObserverHub;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.ui.controller.manager.alert.ActiveNotifications;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ContactUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactResponseHandler implements ProtocolHandler {

    private static final String LOG_TAG = "d";

    /**
     * One pending avatar action for a single contact; secure chooses whether contactId holds a
     * member id or a contact id, and avatarPath is null for deletions.
     */
    private static final class AvatarChange {
        boolean secure;
        long contactId;
        @Nullable
        String avatarPath;

        AvatarChange(boolean secure, long contactId, String avatarPath) {
            this.secure = secure;
            this.contactId = contactId;
            this.avatarPath = avatarPath;
        }
    }

    /**
     * Avatar actions gathered from one page: toUpdate entries carry the new thumbnail to fetch,
     * and toDelete entries carry no path and become delete-status events.
     */
    private static final class ContactDiff {
        ArrayList<AvatarChange> toUpdate = new ArrayList<>();
        ArrayList<AvatarChange> toDelete = new ArrayList<>();
    }

    /**
     * Saves a page's items in one batch, passing the stored add-new-contact preference and the
     * page creation time; the returned flag is what callers use to choose between success and
     * failure events.
     */
    private boolean persistContactList(PagedList pagedList) {
        return ContactManager.getInstance().saveContactsBatch(AppPreferences.isAddNewContact(CTAppExtension.getAppContext()), pagedList.getCreatedTime(), pagedList.getItems());
    }

    /**
     * Evicts cached member avatars for every group id GroupRepository lists for the given member;
     * an empty list evicts nothing.
     */
    private void removeCachedAvatars(long memberId) {
        List<Long> groupIds = GroupRepository.getInstance().getGroupIds(memberId);
        for (Long groupId : groupIds) {
            AvatarManager.getInstance().evictMemberAvatars(groupId);
        }
    }

    /**
     * Compares each item's thumbnail with the value stored for that contact; sendHeader calls it
     * before persistContactList, so the stored values compared are those held before this page is
     * written.
     */
    private ContactDiff buildContactDiff(PagedList pagedList, long currentMemberId) {
        ContactDiff diff = new ContactDiff();

        // Null or empty item lists yield an empty diff, and applyContactDiff then does nothing.
        if (pagedList.getItems() == null || pagedList.getItems().isEmpty()) {
            return diff;
        }

        for (ContactInfo contactInfo : pagedList.getItems()) {
            // An item counts as a member only when its type equals the Secure visibility ordinal;
            // every other type takes the contact-id path.
            boolean isMember = contactInfo.getType() == ContactInfo.Visibility.Secure.ordinal();
            String currentAvatar;

            // Members are looked up by member id and all others by contact id, and the returned
            // string is what the thumbnail is compared against.
            if (isMember) {
                currentAvatar = ContactManager.getInstance().getCustomName(currentMemberId, contactInfo.getMemberId());
            } else {
                currentAvatar = ContactManager.getInstance().getCustomDisplayName(currentMemberId, contactInfo.getId());
            }

            // Three cases: a non-empty thumbnail that differs from the stored value is queued for
            // update, a null or empty thumbnail with a non-empty stored value is queued for
            // deletion, and anything else is ignored. Example: thumbnail "a" with stored "b" gives
            // an update, null with stored "b" gives a delete, and "a" with stored "a" gives
            // nothing.
            if (contactInfo.getThumbnail() != null && !contactInfo.getThumbnail().isEmpty()) {
                if (!contactInfo.getThumbnail().equals(currentAvatar)) {
                    diff.toUpdate.add(new AvatarChange(isMember, isMember ? contactInfo.getMemberId() : contactInfo.getId(), contactInfo.getThumbnail()));
                }
            } else if (currentAvatar != null && !currentAvatar.isEmpty()) {
                diff.toDelete.add(new AvatarChange(isMember, isMember ? contactInfo.getMemberId() : contactInfo.getId(), null));
            }
        }

        return diff;
    }

    /**
     * Turns each queued update into an avatar fetch request and passes each queued deletion to the
     * observer hub as an EVENT_CONTACT_AVATAR_DELETE_STATUS_UPDATED event wrapped in a
     * ResultWrapper.
     */
    private void applyContactDiff(ContactDiff diff, long currentMemberId) {
        if (!diff.toUpdate.isEmpty()) {
            for (AvatarChange change : diff.toUpdate) {
                AccountRequest request = new AccountRequest();
                request.setMemberId(currentMemberId);
                request.setAccountId(change.contactId);
                // The new thumbnail value travels in the name field and the member flag in the
                // active field of the request.
                request.setName(change.avatarPath);
                request.setActive(change.secure);
                TaskDispatcher.getInstance().getContactAvatar(CTAppExtension.getAppContext(), request);
            }
        }

        if (!diff.toDelete.isEmpty()) {
            for (AvatarChange change : diff.toDelete) {
                ResultWrapper result = new ResultWrapper();
                AccountRequest request = new AccountRequest();
                request.setMemberId(currentMemberId);
                request.setAccountId(change.contactId);
                request.setActive(change.secure);
                // The request itself is wrapped as the result, so the observer receives the member
                // id, contact id and member flag but no avatar path.
                result.setResult(request);
                ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_AVATAR_DELETE_STATUS_UPDATED", null, null, result);
            }
        }
    }

    @Override
    public void sendTitle(String s) {
        // Forwards the given string unchanged as the payload of the add-standard-contact failure
        // event.
        EventBus.getInstance().dispatchEvent("EVENT_ADD_STANDARD_CONTACT_FAILURE", s);
    }

    @Override
    public void sendBody(ProfileData p) {
        // Only logs; the profile data is not read.
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Contact Details Received");
    }

    @Override
    public void sendHeader(ContactListResponse c) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Contact List Received");
        // The summary total serves as the member id for the diff, both timestamps and every event
        // sent below.
        long currentMemberId = c.getSummaryTotal();

        if (c.getContacts().getItems().size() > 0) {
            // save the paginated response
            int currentPage = c.getContacts().getPageIndex();
            boolean lastPage = c.getContacts().isLastPage();

            // The diff is built before the page is saved and applied after, so the comparison uses
            // previously stored values and the fetches are requested once the new rows are
            // written.
            ContactDiff diff = buildContactDiff(c.getContacts(), currentMemberId);
            boolean isSuccess = persistContactList(c.getContacts());
            applyContactDiff(diff, currentMemberId);

            if (!lastPage) {
                // there is more data waiting for us, request for next page
                ListContactsRequest request = c.getSummary();
                // Re-sends the response's own request object with the page index advanced by one;
                // completion events wait for the page marked last. Example: page 2 not marked last
                // requests page 3.
                request.setPageIndex(currentPage+1);

                // The next page goes through the session manager, while the refresh in readChannel
                // goes through the task dispatcher.
                ManagerHub.getInstance().getSessionManager().listContacts(CTAppExtension.getAppContext(), request);
            } else {
                // no more data from server, all pages received => update last update timestamp
                LastUpdateTracker.getInstance().setLastUpdateTime(c.getSummaryTotal(), LastUpdateTracker.ModuleName.ListContacts, c.getResponseTime());
                // EVENT_CONTACTS_REFRESHED fires on the last page whether or not the save
                // succeeded; only the success branch below also records the sync time and sets the
                // add-new-contact preference.
                EventBus.getInstance().dispatchEvent("EVENT_CONTACTS_REFRESHED", currentMemberId);

                // isSuccess reflects only this final page's save; each call computes it afresh.
                if (isSuccess) {
                    Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Contact Received");
                    // Setting this preference to true changes the flag that persistContactList
                    // passes to saveContactsBatch on later saves.
                    AppPreferences.setIsAddNewContact(CTAppExtension.getAppContext(), true);
                    // On success both the received and the updated events are sent with the member
                    // id.
                    EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_RECEIVED", currentMemberId);
                    EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", currentMemberId);
                    SyncTimestampStore.getInstance().setLastSyncTime(currentMemberId, SyncTimestampStore.SyncCategory.Contacts, System.currentTimeMillis());
                } else {
                    Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Contacts Received");
                    EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_RECEIVED_FAILURE", currentMemberId);
                }
            }
        } else {
            // An empty page still counts as a completed sync: the sync time is recorded and
            // received is reported, but the last-update time is left unchanged and no next page is
            // requested.
            SyncTimestampStore.getInstance().setLastSyncTime(c.getSummaryTotal(), SyncTimestampStore.SyncCategory.Contacts, System.currentTimeMillis());
            EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_RECEIVED", currentMemberId);
        }

        // Runs for every response, empty or not and whatever the page, so with include-all set
        // this event fires once per page received.
        if (c.getSummary().isIncludeAll())
            EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_RECEIVED_MEMBER_IS_ADDED_FOR_CALL", currentMemberId);

        // For active-only requests that named specific contact ids, each standard contact in this
        // page whose id was requested gets a profile event and, when a latest conversation is
        // found, a refresh of that conversation's tracked notification.
        if (c.getSummary().isOnlyActive() && c.getSummary().getContactIds() != null) {
            List<Long> standardContactIds = c.getSummary().getContactIds();

            for (ContactInfo contactInfo : c.getContacts().getItems()) {
                if (contactInfo.getType() == ContactInfo.Visibility.Standard.ordinal() && standardContactIds.contains(contactInfo.getId())) {
                    EventBus.getInstance().dispatchEvent("EVENT_BRAND_NEW_STANDARD_CONTACT_PROFILE_RECEIVED_FOR_CONVERSATION", contactInfo.getId());
                    Long conversationId = ConversationManager.getInstance().findLatestConversationId(c.getSummaryTotal(), contactInfo.getId());

                    if (conversationId != null)
                        ActiveNotifications.getInstance().updateIfTrackedAsync(conversationId, false, false);
                }
            }
        }

        // Reset to prevent memory bloating
        c.setContacts(null);
    }

    @Override
    public void sendIds(Long[] l) {
        Logger.debug(LOG_TAG, "Success: Standard Contact Removed");
        // l[0] is used as the removed contact id and l[1] as its group id, so the array must hold
        // at least two entries.
        long contactId = l[0];
        long groupId = l[1];
        // A contact still found in a conversation is hidden and has its routes cleared; otherwise
        // hasStandardContact is called with the contact and group ids.
        boolean hasConversation = ConversationManager.getInstance().findConversationIdForParticipant(null, contactId) != null;

        if (hasConversation) {
            ContactManager.getInstance().setStandardContactHidden(contactId, true);
            ContactManager.getInstance().clearRoutes(contactId);
        } else {
            ContactManager.getInstance().hasStandardContact(contactId, groupId);
        }

        // Tell the system that this contact has been removed
        EventBus.getInstance().dispatchEvent("EVENT_REMOVE_STANDARD_CONTACT", l);
        // Both events carry the original id array as their payload.
        EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", l);
    }

    @Override
    public void sendOptionsA(ResultWrapper result) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Contact Avatar Received");
        boolean type = result.isReady();
        Bitmap bitmap = result.getAvatar();
        // The bitmap is taken out of the wrapper, so the wrapper later sent with
        // EVENT_CONTACT_AVATAR_UPDATED no longer holds it.
        result.setAvatar(null);
        // Crop Square & Rotate
        Bitmap croppedBitmap = BitmapUtils.cropToSquare(bitmap);
        // getIndex is passed as the rotation input, applied after the square crop.
        Bitmap rotatedBitmap = BitmapUtils.applyExifRotation(croppedBitmap, result.getIndex());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            // PNG is lossless and ignores the quality argument, so 100 only fills the required
            // parameter.
            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "onContactAvatarReceived: ", e);
        }

        // If compress threw, the stream is empty and the zero-length array keeps the database
        // step below from running.
        byte[] avatar = stream.toByteArray();

        try {
            // Closing a ByteArrayOutputStream has no effect, but the IOException declared by close
            // must still be caught.
            stream.close();
        } catch (IOException e) {
            Logger.logError(LOG_TAG, LogSection.Network, ("onContactAvatarReceived stream.close() exception: " + e.getMessage()));
        }

        // The source and rotated bitmaps are recycled once encoded; from here on only the byte
        // array is used.
        if (bitmap != null)
            bitmap.recycle();

        if (rotatedBitmap != null)
            rotatedBitmap.recycle();

        // The timestamp field carries a member id when type is true and a standard contact id when
        // false. The database write and cache eviction happen only when checkRoute accepts that id
        // with the given route and the avatar bytes are not empty.
        if (avatar.length > 0 && ContactManager.getInstance().checkRoute(result.getTimestamp(), type, result.getMediaName())) {
            ContentValues values = new ContentValues();
            values.put(DatabaseSchema.Contacts.AVATAR_DATA.name(), avatar);
            ContactDao.getInstance().updateContact(values, result.getTimestamp(), type);

            // Standard contacts evict by contact id and drop the cached avatar keyed by media id
            // and contact id; members also evict the avatars for each group id listed for them
            // through removeCachedAvatars.
            if (!type) {
                AvatarManager.getInstance().evictAvatars(-1, result.getTimestamp(), false);
                AvatarManager.getInstance().removeCachedAvatar(result.getMediaId(), -1, result.getTimestamp(), false);
            } else {
                AvatarManager.getInstance().evictAvatars(result.getTimestamp(), -1, false);
                removeCachedAvatars(result.getTimestamp());
                AvatarManager.getInstance().removeCachedAvatar(result.getMediaId(), result.getTimestamp(), -1, true);
            }

            // The event carries the wrapper with its bitmap already cleared.
            EventBus.getInstance().dispatchEvent("EVENT_CONTACT_AVATAR_UPDATED", result);
        }
        else {
            // Reached when compression produced no bytes or checkRoute rejected the id and route;
            // nothing is stored or evicted and no event is sent.
            Logger.logWarning(LOG_TAG, LogSection.Network, "onContactAvatarReceived: Unable to Update Contact Avatar in database");
        }
    }

    @Override
    public void sendOptionsB(ResultWrapper result) {
        Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Contact Avatar Received Failure");
        // A null result logs a fixed fallback message; no event is dispatched for this failure.
        String error = result != null ? result.getErrorMessage() : "Unknown server error";
        Logger.logWarning(LOG_TAG, LogSection.Network, "Error caught in getting Contact Avatar: " + error);
    }

    @Override
    public void readName(String s) {
        // Passes the string on as the remove-standard-contact failure payload.
        EventBus.getInstance().dispatchEvent("EVENT_REMOVE_STANDARD_CONTACT_FAILURE", s);
    }

    @Override
    public void readRecord(StandardContactsModel s) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Standard Contact List Received");

        // A page with no items causes no save, no next-page request and no event.
        if (s.getContacts().getItems().size() > 0) {
            // save the paginated response
            int currentPage = s.getContacts().getPageIndex();
            boolean lastPage = s.getContacts().isLastPage();
            // getDataVersion is used as the member id for the last-update time and the events.
            long currentMemberId = s.getDataVersion();

            // Pages not marked last are saved without checking the result and cleared before the
            // next page is requested; only the final page's save result picks the success or
            // failure event.
            if (!lastPage) {
                // there is more data waiting for us, request for next page
                persistContactList(s.getContacts());
                // Reset to prevent memory bloating
                s.setContacts(null);

                ListStandardContactsRequest request = s.getContactsData();
                // Example: page index 0 not marked last requests index 1 with the same request
                // object.
                request.setPageIndex(currentPage+1);
                ManagerHub.getInstance().getSessionManager().listStandardContacts(CTAppExtension.getAppContext(), request);
            } else {
                // no more data from server, all pages received => update last update timestamp
                boolean isSuccess = persistContactList(s.getContacts());
                // Unlike sendHeader, this path records the last-update time but never the sync
                // time, and builds no avatar diff.
                LastUpdateTracker.getInstance().setLastUpdateTime(currentMemberId, LastUpdateTracker.ModuleName.ListStandardContacts, s.getResponseTime());
                // Reset to prevent memory bloating
                s.setContacts(null);

                if (isSuccess) {
                    Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Standard Contacts Received");
                    AppPreferences.setIsAddNewContact(CTAppExtension.getAppContext(), true);
                    EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_RECEIVED", currentMemberId);
                    EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", currentMemberId);
                } else {
                    Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Standard Contacts Received");
                    EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_RECEIVED_FAILURE", currentMemberId);
                }
            }
        }
    }

    @Override
    public void readBody(ProfileData p) {
        Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Contact Details Received");
        // A null profile logs the fallback text; no event is dispatched.
        String error = p != null ? p.getErrorMessage() : "Unknown server error";
        Logger.logWarning(LOG_TAG, LogSection.Network, "Error caught in getting Contact Details: " + error);
    }

    @Override
    public void readChannel(StatusDetails s) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Member Contact Added");

        // Only a successful response refreshes the contacts and dispatches the add event;
        // otherwise the method just logs.
        if (s.getResponse().isSuccess()) {
            // Refresh contact list...
            ListContactsRequest contactRequest = new ListContactsRequest();
            contactRequest.setMemberId(s.getId());
            // Reuses the last-update time stored for the ListContacts module, the same value
            // sendHeader writes after the final page.
            contactRequest.setLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(s.getId(), LastUpdateTracker.ModuleName.ListContacts));
            contactRequest.deriveIncludeDeleted();
            // isEnabled sets include-all, the flag sendHeader and readHeaderInfo check on a
            // response's summary before firing the added-for-call events.
            contactRequest.setIncludeAll(s.isEnabled());
            TaskDispatcher.getInstance().refreshAllContacts(CTAppExtension.getAppContext(), contactRequest);
            EventBus.getInstance().dispatchEvent("EVENT_ADD_MEMBER_CONTACT", s);
        }
    }

    @Override
    public void readPeer(MembersResponse m) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Member List");
        EventBus.getInstance().dispatchEvent("EVENT_MEMBER_LIST", m);
    }

    @Override
    public void readSession(SyncState s) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Contact Status Updated Received");
        // getEndTime is passed as the contact id and isComplete as the hidden flag.
        ContactManager.getInstance().setStandardContactHidden(s.getEndTime(), s.isComplete());
        EventBus.getInstance().dispatchEvent("EVENT_CONTACT_STATUS_UPDATED", s);
    }

    @Override
    public void readStatus(UserProfile u) {
        Logger.debug(LOG_TAG, "Failure: Standard Contact Profile Received failure: " + (u != null ? u.getErrorMessage() : "Null obj"));
        // A null profile is still dispatched as the event payload.
        EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_PROFILE_RECEIVED_FAILURE", u);
    }

    @Override
    public void readPeerInfo(MembersResponse m) {
        // Only the error code, not the message, goes into the failure event.
        Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Member List with error: " + m.getErrorMessage());
        String code = m.getErrorCode();
        EventBus.getInstance().dispatchEvent("EVENT_MEMBER_LIST_FAILURE", code);
    }

    @Override
    public void readLabel(String s) {
        Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Standard Contact Avatar wasn't Deleted");
        EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_AVATAR_DELETED_FAILURE", s);
    }

    @Override
    public void readKey(String s) {
        // Only logs; no event is dispatched for this failure.
        Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Contact Removed");
    }

    @Override
    public void readFrame(RemoveMembersRequest r) {
        // Marks every id in the request's member list as deleted for the requesting member, then
        // sends a list update with no payload.
        ContactManager.getInstance().setContactsDeleted(r.getMemberIds(), r.getMemberId(), true);
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Contact(s) Removed");
        EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", null);
    }

    @Override
    public void readDetail(ProfileModel p) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Contact Profile Received");
        MbnInfo3 mbnInfo = p.getProfileSettings();
        // The profile settings are stored against the profile id and also pushed to conversation
        // participants; the participant update runs whatever the contact update returns, and only
        // the event depends on that result.
        boolean success = ContactManager.getInstance().setLinkType(p.getProfileId(), p.getProfileSettings());
        ConversationManager.getInstance().updateParticipantInfo(p.getProfileSettings());

        if (success) {
            Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Contact Profile Received and updated");
            EventBus.getInstance().dispatchEvent("EVENT_CONTACT_PROFILE_RECEIVED", mbnInfo);
        } else {
            Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Contact Profile Received but not updated");
        }
    }

    @Override
    public void readAccount(ContactPhoneModel c) {
        // The phone is converted to its data model before being added; the event fires with the
        // standard contact id even when the add returns false.
        boolean success = ContactManager.getInstance().addRoute(c.getPhone().toDataModel());
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: StandardContactPhoneAdded, Updated in DB=" + success);
        EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_METADATA_PHONE_ADDED", c.getPhone().getStandardContactId());
    }

    @Override
    public void readHeaderInfo(ContactListResponse c) {
        Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Contact List Received");
        String error = c != null ? c.getErrorMessage() : "Unknown server error";
        Logger.logWarning(LOG_TAG, LogSection.Network, "Error caught in getting Contact List: " + error);
        // The list failure event fires even when c is null; the added-for-call failure event needs
        // a non-null response with include-all set on its summary.
        EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_RECEIVED_FAILURE", null);

        if (c != null && c.getSummary().isIncludeAll())
            EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_RECEIVED_MEMBER_IS_ADDED_FOR_CALL_FAILURE", c.getSummary().getMemberId());
    }

    @Override
    public void readRecordInfo(StandardContactsModel s) {
        Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Standard Contact List Received");
        String error = s != null ? s.getErrorMessage() : "Unknown server error";
        Logger.logWarning(LOG_TAG, LogSection.Network, "Error caught in getting Standard Contact List: " + error);
        // Sends the same failure event, with a null payload, as the contact list failure path.
        EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_RECEIVED_FAILURE", null);
    }

    @Override
    public void readValue(String s) {
        Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Standard Contact Avatar wasn't Updated");
        EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE", s);
    }

    @Override
    public void readStatusCode(UserProfile u) {
        Logger.debug(LOG_TAG, "Success: Standard Contact Profile Received");
        // Checked before updateContactInfo, so it reports whether the contact existed before this
        // response. New contacts trigger a list update; existing ones only lose their empty cached
        // avatar.
        boolean standardContact = ContactManager.getInstance().hasStandardLink(u.getUserId(), u.getUpdateTime());
        ContactManager.getInstance().updateContactInfo(u.toContact());
        EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_PROFILE_RECEIVED", u);

        if (!standardContact) {
            EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", u);
        } else {
            // Existing contact: evict its empty avatar
            AvatarManager.getInstance().evictEmptyAvatar(u.getUserId());
        }
    }

    @Override
    public void readCursor(StandardContactsResponse s) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Standard Contacts Added");

        // The valid and imported lists come from the same getter, so the valid count logged below
        // equals the number of contacts looped over.
        ArrayList<ContactInfo> validContacts = s.getStandardContacts();
        ArrayList<ContactInfo> invalidContacts = s.getInvalidContacts();
        // Stays empty here and is set as the duplicate list when the summary reports no
        // duplicates.
        ArrayList<ContactInfo> duplicateContacts = new ArrayList<>();
        ArrayList<ContactInfo> importedContacts = s.getStandardContacts();

        for (ContactInfo contactInfo : importedContacts) {
            // Prefers the normalized phone and falls back to the raw number when it is null or
            // empty; it names the call log entry for a new contact.
            String phoneNumber = contactInfo.getNormalizedPhone() != null && !contactInfo.getNormalizedPhone().isEmpty() ? contactInfo.getNormalizedPhone() : contactInfo.getPhoneNumber();
            // Each contact is stamped with the response's summary total as its group id before the
            // existence check that reads it.
            contactInfo.setGroupId(s.getSummaryTotal());
            boolean isExistingContact = ContactManager.getInstance().hasStandardLink(contactInfo.getId(), contactInfo.getGroupId());
            // Read before any add or update, so it reflects state before this response; it later
            // picks between the already-exists and add events.
            boolean hasConversation = ContactManager.getInstance().hasActiveContact(contactInfo.getId());

            // New links are added only when the response has a summary and no contact with this
            // standard id exists; existing links are updated and their cached avatars evicted.
            if (!isExistingContact) {
                if (s.getSummary() != null && ContactManager.getInstance().getContactByStandardId(contactInfo.getId()) == null) {
                    ContactManager.getInstance().addContactInfo(contactInfo);
                    // Update call log for the new standard contact
                    CallRepository.getInstance().updateCallName(contactInfo.getId(), phoneNumber);
                }
            } else {
                ContactManager.getInstance().updateContactInfo(contactInfo);
                AvatarManager.getInstance().evictAvatars(-1, contactInfo.getId(), false);
            }

            // Subject updates, avatar uploads and add events happen only for a successful
            // response. Null name parts become empty strings, so first name "Ann" with a null last
            // name gives the subject "Ann " with a trailing space.
            if (s.isSuccess()) {
                String firstName = "";
                String lastName = "";
                // Create Display Name
                if (contactInfo.getFirstName() != null)
                    firstName = contactInfo.getFirstName();

                if (contactInfo.getLastName() != null)
                    lastName = contactInfo.getLastName();

                Long conversationId = ConversationManager.getInstance().findConversationIdForParticipant(s.getSummary().getMemberId(), contactInfo.getId());

                // Update conversation display name for this standard contact
                if (conversationId != null)
                    ConversationManager.getInstance().updateSubject(conversationId, firstName + " " + lastName);

                if (!TextUtils.isEmpty(contactInfo.getThumbnail())) {
                    // The thumbnail is replaced with the cached copy's path; an empty result is
                    // logged below and no upload is sent.
                    String avatarPath = ContactUtils.cacheContactAvatar(CTAppExtension.getAppContext(), contactInfo.getThumbnail(), contactInfo.getId());
                    contactInfo.setThumbnail(avatarPath);
                    if (!TextUtils.isEmpty(contactInfo.getThumbnail())) {
                        // The cached path is parsed as a URI and its path component opened as a
                        // file; a missing file is logged and no upload is sent.
                        File avatarFile = new FileHandle(Uri.parse(contactInfo.getThumbnail()).getPath()).file;
                        if (avatarFile.exists()) {
                            UpdateStandardContactAvatarRequest updateRequest = new UpdateStandardContactAvatarRequest();
                            updateRequest.setStandardContactId(contactInfo.getId());
                            // readTimestamp deletes the uploaded file when the confirmed request
                            // is flagged temporary.
                            updateRequest.setTemporary(true);
                            updateRequest.setAvatarFile(avatarFile);
                            updateRequest.setAvatarUpdated(true);
                            // Imported batches upload through the session manager; all others go
                            // through the task dispatcher.
                            if (s.getSummary().isImported()) {
                                ManagerHub.getInstance().getSessionManager().updateStandardContactAvatar(CTAppExtension.getAppContext(), updateRequest);
                            } else {
                                TaskDispatcher.getInstance().updateStandardContactAvatar(CTAppExtension.getAppContext(), updateRequest);
                            }
                        } else {
                            Logger.logWarning(LOG_TAG, LogSection.Network, "Standard Contact added from device and has avatar, but can not retrieve this file to upload to server");
                        }
                    } else {
                        Logger.logWarning(LOG_TAG, LogSection.Network, "Standard Contact added from device and has avatar, but processing of avatar was failed.");
                    }
                }

                if (hasConversation) {
                    EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_ALREADY_EXIST", contactInfo);
                } else {
                    EventBus.getInstance().dispatchEvent("EVENT_ADD_STANDARD_CONTACT", contactInfo);
                }
            }
        }

        Logger.logWarning(LOG_TAG, LogSection.Network, "Number of Valid Standard Contact List: " + validContacts.size());
        Logger.logWarning(LOG_TAG, LogSection.Network, "Number of Invalid Standard Contact List: " + invalidContacts.size());
        Logger.logWarning(LOG_TAG, LogSection.Network, "Number of duplicate Standard Contacts: " + duplicateContacts.size());

        // Duplicates reported by the summary take precedence; otherwise the empty local list is
        // set.
        if (s.getSummary() != null && !s.getSummary().getDuplicateContacts().isEmpty())
            s.setDuplicateContacts(s.getSummary().getDuplicateContactModels());
        else
            s.setDuplicateContacts(duplicateContacts);

        // importedCount is the number of contacts in the summary's request, not the number
        // returned by the server.
        int importedCount = s.getSummary().getContacts().size();
        Logger.debug(LOG_TAG, "Number of standard contacts attempted by user for import: "+importedCount);

        // With invalid contacts, a single attempt sends the invalid-number string as a plain
        // failure, larger attempts send the bulk event, and zero sends neither. Example: 1
        // attempted with 1 invalid gives the failure text; 5 attempted with 2 invalid gives the
        // bulk event. Without invalid contacts the bulk event always fires.
        if (invalidContacts.size() > 0) {
            if (importedCount == 1)
                EventBus.getInstance().dispatchEvent("EVENT_ADD_STANDARD_CONTACT_FAILURE", CTAppExtension.getAppContext().getResources().getString(R.string.invalidNumber));
            else if (importedCount > 1)
                EventBus.getInstance().dispatchEvent("EVENT_ADD_BULK_STANDARD_CONTACT", s);
        } else {
            EventBus.getInstance().dispatchEvent("EVENT_ADD_BULK_STANDARD_CONTACT", s);
        }

        // The list update fires for every response, whatever the import outcome.
        EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", s);
    }
    /**
     * Failure path for adding a member contact: the contact list is still refreshed with the same
     * request readChannel builds, and then the failure message is dispatched.
     */
    @Override
    public void readChannelInfo(StatusDetails s) {
        // Refresh contact list...
        ListContactsRequest contactRequest = new ListContactsRequest();
        contactRequest.setMemberId(s.getId());
        contactRequest.setLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(s.getId(), LastUpdateTracker.ModuleName.ListContacts));
        contactRequest.deriveIncludeDeleted();
        contactRequest.setIncludeAll(s.isEnabled());
        TaskDispatcher.getInstance().refreshAllContacts(CTAppExtension.getAppContext(), contactRequest);
        // Only the display error message is sent, not the status object.
        EventBus.getInstance().dispatchEvent("EVENT_ADD_MEMBER_CONTACT_FAILURE", s.getResponse().getDisplayErrorMessage());
    }

    @Override
    public void readToken(String s) {
        EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_PROFILE_UPDATED_FAILURE", s);
    }

    @Override
    public void readOptions(ResultWrapper result) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Contact Avatar Delete Status Update Received");
        // The timestamp field holds a member id when isReady is true and a standard contact id
        // when false, the same branching as in sendOptionsA.
        long timestamp = result.getTimestamp();
        // The stored default flag is set to isReady before the caches are evicted and the event is
        // sent.
        ContactManager.getInstance().updateDefault(timestamp, result.isReady());

        if (!result.isReady()) {
            AvatarManager.getInstance().evictAvatars(-1, timestamp, false);
            AvatarManager.getInstance().removeCachedAvatar(result.getMediaId(), -1, timestamp, false);
        } else {
            AvatarManager.getInstance().evictAvatars(timestamp, -1, false);
            removeCachedAvatars(timestamp);
            AvatarManager.getInstance().removeCachedAvatar(result.getMediaId(), timestamp, -1, true);
        }

        EventBus.getInstance().dispatchEvent("EVENT_CONTACT_AVATAR_UPDATED", result);
    }

    @Override
    public void readResult(ExportResponse s) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Standard Contact Profile Updated");
        // The stored contact is overwritten from the response before the success check, so a
        // response with isSuccess false still updates the database but sends no events.
        ContactManager.getInstance().updateContactInfo(s.createContactInfo());

        if (s.isSuccess()) {
            EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_PROFILE_UPDATED", s);
            EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", s);
        }
    }

    @Override
    public void readMessage(String s) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Failure: StandardContactPhoneAdded: " + s);
    }

    @Override
    public void readItem(TimeRangeInfo timeRangeInfo) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Standard Contact Avatar Deleted");
        // getFromTime is used as the standard contact id, and getToTime fills the first
        // removeCachedAvatar argument.
        long contactId = timeRangeInfo.getFromTime();
        // The default flag is cleared for this contact once the deletion is confirmed.
        ContactManager.getInstance().updateDefault(contactId, false);
        AvatarManager.getInstance().evictAvatars(-1, contactId, false);
        AvatarManager.getInstance().removeCachedAvatar(timeRangeInfo.getToTime(), -1, timeRangeInfo.getFromTime(), false);
        EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_AVATAR_DELETED", timeRangeInfo);
    }

    @Override
    public void readDetailInfo(ProfileModel p) {
        Logger.logWarning(LOG_TAG, LogSection.Network, "Failure: Contact Profile Received");
        String error = p != null ? p.getErrorMessage() : "Unknown server error";
        // No event is dispatched for this failure.
        Logger.logDebug(LOG_TAG, LogSection.Network, ("Error caught in getting profile: " + error));
    }

    @Override
    public void readTimestamp(AttachmentResponse a) {
        Logger.logDebug(LOG_TAG, LogSection.Network, "Success: Standard Contact Avatar Updated");
        // After a confirmed upload the contact's default flag is cleared and its caches evicted,
        // and then the avatar is fetched again using the server's file name.
        long contactId = a.getFileContent().getStandardContactId();
        ContactManager.getInstance().updateDefault(contactId, false);
        AvatarManager.getInstance().evictAvatars(-1, contactId, false);
        AvatarManager.getInstance().removeCachedAvatar(a.getFileContent().getMemberId(), -1, contactId, false);

        // Only files flagged temporary are deleted; all others are left in place.
        if (a.getFileContent().isTemporary())
            a.getFileContent().deleteTemporaryFile();

        AccountRequest request = new AccountRequest();
        request.setMemberId(a.getFileContent().getMemberId());
        request.setAccountId(contactId);
        request.setName(a.getFileName());
        // Active false marks the fetch as a standard-contact avatar, the same field
        // applyContactDiff fills with the member flag.
        request.setActive(false);

        TaskDispatcher.getInstance().getContactAvatar(CTAppExtension.getAppContext(), request);
        // Two events fire: one for standard contacts and the general avatar-updated event also
        // sent by sendOptionsA and readOptions.
        EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACT_AVATAR_UPDATED", a);
        EventBus.getInstance().dispatchEvent("EVENT_CONTACT_AVATAR_UPDATED", a);
    }
}
