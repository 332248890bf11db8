/*
 * Presenter for a group profile screen that loads the group and its members through
 * GroupProfileModel and sends user actions to it, such as renaming, assigning a number, removing a
 * member, deleting the group and opening a conversation. Most network actions first check
 * interactor.isConnected and show a no-network error when it is false. start subscribes to session
 * events and stop unsubscribes and clears the view, and callbacks and posted handlers copy the
 * view field and return when it is null or invalid, so results arriving after stop do nothing.
 * Event handlers run through interactor.postToMain. groupName, assignedMbnId and contactCount are
 * filled by loads and read by later actions.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.contacts_group;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.vcard.Pair2;
import app.messaging.tasks.SyncResult;
import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactGroup;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.MbnInfo3;
import app.events.UiEventListener;
import app.contacts.model.ResultWrapper;
import b.a.a.d.e.f.responses.MessageResponse;

import java.util.ArrayList;

/**
 * Handles the screen's actions as GroupProfilePresenter and receives session events as
 * UiEventListener.
 */
public class GroupDetailsPresenter implements GroupProfileContract.GroupProfilePresenter, UiEventListener {

    /**
     * Fixed at construction and never -1, because the constructor rejects that value.
     */
    private long groupId;
    /**
     * Set to null by stop; methods copy it into a local before checking it, so one check covers
     * the rest of the method.
     */
    @Nullable
    private GroupProfileContract.GroupProfileView view;
    private GroupProfileModel interactor;
    /**
     * Null means no number is assigned; it is compared in onMbnSelected and sent unchanged when
     * the group is renamed.
     */
    private @Nullable
    Long assignedMbnId;
    /**
     * Null until showGroupDetails receives a group; onMbnSelected sends it back so that changing
     * the number keeps the current name.
     */
    private String groupName;
    /**
     * Set by start; reloadGroup returns without loading anything until it is true.
     */
    private boolean started;
    /**
     * Size of the last loaded member list or the last fetched count; onRemoveContactClicked uses
     * it to pick a confirmation dialog.
     */
    private int contactCount;

    public GroupDetailsPresenter(@NonNull GroupProfileContract.GroupProfileView view, long groupId) {
        this.view = view;
        this.interactor = new GroupProfileModel();
        // -1 stands for a missing group id, and construction fails with a RuntimeException before
        // groupId is stored.
        if (groupId == -1) {
            throw new RuntimeException("GROUP_ID extra must be provided");
        }
        this.groupId = groupId;
    }

    @Override
    public void onMbnSelected(@Nullable MobileNumber toMbnInfo) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // A null choice means clearing the number, so clearing when nothing is assigned sends
        // nothing.
        if (assignedMbnId == null && toMbnInfo == null) {
            return;
        }
        // Re-selecting the current number is also a no-op. For example, assignedMbnId 42 and a
        // chosen number with mbn id 42 sends no update.
        if (assignedMbnId != null && toMbnInfo != null && assignedMbnId.longValue() == toMbnInfo.getMbnId()) {
            return;
        }
        if (interactor.isConnected()) {
            // The current groupName is sent along so only the number changes.
            interactor.updateGroup(groupId, groupName, toMbnInfo);
        } else {
            view.showNoNetworkError();
        }
    }

    @Override
    public void validateGroupName(@NonNull String groupName) {
        // The name check completes asynchronously, so the view is re-read inside the callback and
        // a null answer is ignored.
        interactor.checkGroupNameExists(groupName, groupNameState -> {
            if (groupNameState == null)
                return;
            GroupProfileContract.GroupProfileView view = this.view;
            if (view == null || !view.isValid()) {
                return;
            }
            if (groupNameState) {
                view.showGroupNameExists(groupName);
            } else {
                if (interactor.isConnected()) {
                    // The rename keeps the assigned number by passing assignedMbnId, which may be
                    // null.
                    interactor.updateGroupWithAssignedMbn(groupId, groupName, assignedMbnId);
                } else {
                    view.showNoNetworkError();
                }
            }
        });
    }

    @Override
    public long getCurrentUserId() {
        // This value is also compared with member ids in onContactAvatarUpdated.
        return interactor.getUptime();
    }

    @Override
    public void reloadGroup() {
        if (!started)
            return;
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // The list is emptied before loading so old members are not shown while the new ones load.
        view.showContacts(new ArrayList<>());
        view.showContactAvatar(groupId, false);
        view.showParticipantsLoading();
        // Both loads run independently, and showGroupDetails and showContacts each handle their
        // own result in whatever order they arrive.
        interactor.loadGroup(groupId, this::showGroupDetails);
        interactor.loadGroupMembers(groupId, this::showContacts);
    }

    @Override
    public void removeContact(long memberId) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        if (!interactor.isConnected()) {
            view.showNoNetworkError();
            return;
        }
        // No confirmation is asked here; onRemoveContactClicked is the step that shows one.
        interactor.removeGroupMember(groupId, memberId);
    }

    @NonNull
    @Override
    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }

    @Override
    public void stop() {
        toggleEventSubscription(false);
        view = null;
    }

    @Override
    public void onRemoveContactClicked(long memberId) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        if (!interactor.isConnected()) {
            view.showNoNetworkError();
            return;
        }
        // With 2 members, removing one leaves just 1, so the last-contact confirmation is shown
        // without a member id; with 3 members the normal confirmation gets memberId.
        if (contactCount <= 2) {
            view.showLastContactRemoveConfirmation();
        } else {
            view.showRemoveContactConfirmation(memberId);
        }
    }

    @Override
    public void openConversationWithContact(long memberId) {
        // An existing conversation with the member is opened, otherwise a one-to-one one is started.
        interactor.findConversationIdByMember(memberId, conversationId -> {
            GroupProfileContract.GroupProfileView view = this.view;
            if (view == null || !view.isValid()) {
                return;
            }
            if (conversationId != null) {
                view.openConversation(conversationId);
            } else {
                // SUCCESS shows a progress dialog that onConversationCreated or
                // onConversationCreateFailed later hides, NO_INTERNET_CONNECTION shows an error,
                // and any other result shows nothing.
                SyncResult result = interactor.startOneToOneConversation(memberId);
                if (result.equals(SyncResult.SUCCESS)) {
                    view.showProgressDialog();
                }
                if (result.equals(SyncResult.NO_INTERNET_CONNECTION)) {
                    view.showNoNetworkError();
                }
            }
        });
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    @Override
    @Nullable
    public Long getAssignedMbnId() {
        return assignedMbnId;
    }

    /**
     * The payload is untyped, so each handler checks its type before using it, and event names
     * without a case are ignored.
     */
    @Override
    public void handleUIEvent(String event, Object data) {
        switch (event) {
            case "EVENT_CONVERSATION_CREATED":
                // Handlers touch the view, so they are posted through interactor.postToMain rather
                // than run on the calling thread.
                interactor.postToMain(() -> onConversationCreated(data));
                break;
            case "EVENT_CONVERSATION_CREATED_FAILURE":
                interactor.postToMain(() -> onConversationCreateFailed(data));
                break;
            case "EVENT_GROUP_DELETED_FROM_SERVER":
                interactor.postToMain(() -> onGroupDeletedFromServer(data));
                break;
            case "EVENT_GROUP_LIST_RECEIVED":
                interactor.postToMain(() -> onGroupListReceived(data));
                break;
            case "EVENT_GROUP_CONTACT_LIST_RECEIVED":
                interactor.postToMain(() -> onGroupContactListReceived(data));
                break;
            case "EVENT_GROUP_CONTACT_DELETE_FROM_SERVER":
                interactor.postToMain(() -> onContactDeletedFromServer(data));
                break;
            case "EVENT_GROUP_CONTACT_ADDED":
                interactor.postToMain(() -> onContactAdded(data));
                break;
            case "EVENT_GROUP_DETAILS_UPDATED":
                interactor.postToMain(() -> onGroupDetailsUpdated(data));
                break;
            case "EVENT_GROUP_DETAILS_UPDATED_FAILURE":
                interactor.postToMain(() -> onGroupDetailsUpdateFailed(data));
                break;
            case "EVENT_CONTACT_AVATAR_UPDATED":
                interactor.postToMain(() -> onContactAvatarUpdated(data));
                break;
            case "EVENT_CONTACT_PROFILE_RECEIVED":
                interactor.postToMain(() -> onContactProfileReceived(data));
                break;
            case "EVENT_GET_MBN_DETAILS_SUCCESS":
                interactor.postToMain(() -> onMbnDetailsReceived(data));
                break;
        }
    }

    @UiThread
    private void onGroupDeletedFromServer(@Nullable Object data) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // Only a Long payload equal to this group's id closes the screen; deletions of other
        // groups are ignored.
        if (!(data instanceof Long)) {
            return;
        }
        long id = (long) data;
        if (id != groupId) {
            return;
        }
        view.onGroupDeleted();
    }

    // This event is intentionally ignored.
    @UiThread
    private void onGroupListReceived(@Nullable Object data) {

    }

    @UiThread
    private void onGroupContactListReceived(@Nullable Object data) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // The payload is a Pair2 of group id and received flag, and members are reloaded only when
        // the id matches and the flag is true.
        if (!(data instanceof Pair2)) {
            return;
        }
        Pair2 pair = (Pair2) data;
        if (!(pair.first instanceof Long && groupId == (long) pair.first)) {
            return;
        }
        if (!(pair.second instanceof Boolean)) {
            return;
        }
        boolean received = (boolean) pair.second;
        if (!received) {
            return;
        }
        interactor.loadGroupMembers(groupId, this::showContacts);
        view.showContactAvatar(groupId, true);
    }

    @UiThread
    private void onContactDeletedFromServer(@Nullable Object data) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // The removed ids go straight to the view, and the member count is then fetched from the
        // model instead of being worked out from the list.
        if (!(data instanceof ArrayList)) {
            return;
        }
        view.onContactsRemoved((ArrayList<Long>) data);
        view.showContactAvatar(groupId, true);
        // The callback re-reads this.view into view1, because the view may have been cleared by
        // the time the count arrives.
        interactor.loadGroupMembersCount(groupId, contactCount -> {
            GroupProfileContract.GroupProfileView view1 = this.view;
            if (view1 == null || !view1.isValid()) {
                return;
            }
            if (contactCount == null)
                return;
            // Updating contactCount keeps the removal confirmation choice matching the new size.
            this.contactCount = contactCount;
            view1.showMembersCount(contactCount);
        });
    }

    @UiThread
    private void onContactAdded(@Nullable Object data) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // The payload is not read; the whole member list of this group is reloaded on every such
        // event.
        interactor.loadGroupMembers(groupId, this::showContacts);
        view.showContactAvatar(groupId, true);
    }

    @UiThread
    private void onGroupDetailsUpdated(@Nullable Object data) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // A ContactGroup payload reloads only when its id matches, and any other payload, null
        // included, reloads this group.
        if (data instanceof ContactGroup) {
            long id = ((ContactGroup) data).getGroupId();
            if (id == groupId) {
                interactor.loadGroup(id, this::showGroupDetails);
            }
        } else {
            interactor.loadGroup(groupId, this::showGroupDetails);
        }
    }

    private void showContacts(@Nullable ArrayList<ContactBean> contacts) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // Loading is hidden even when the list is null, so a failed load stops the indicator, but
        // contactCount keeps its old value.
        view.hideParticipantsLoading();
        if (contacts == null)
            return;
        view.showContacts(contacts);
        view.showMembersCount(contacts.size());
        contactCount = contacts.size();
    }

    private void showGroupDetails(@Nullable ContactGroup group) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        if (group == null) {
            return;
        }
        // Stored so onMbnSelected and getGroupName use the latest name.
        this.groupName = group.getName();
        view.showGroupName(groupName);
        view.showGroupCreatedDate(group.getCreatedTime());
        view.showOptionsButton();
    }

    @UiThread
    private void onGroupDetailsUpdateFailed(@Nullable Object data) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // A String payload is shown as the message; anything else gets the generic server error.
        if (data instanceof String) {
            view.showError((String) data);
        } else {
            view.showUnknownServerError();
        }
    }

    @UiThread
    private void onContactAvatarUpdated(@Nullable Object data) {
        if (!(data instanceof ResultWrapper)) {
            return;
        }
        ResultWrapper resultWrapper = (ResultWrapper) data;
        // Proceeds only when the result's member id equals interactor.getUptime() and the wrapper
        // is ready, and it does not check the view before the async membership lookup.
        if (resultWrapper.getResult().getMemberId() != interactor.getUptime() || !resultWrapper.isReady()) {
            return;
        }
        // The timestamp is passed as the id to check and later to onContactChanged, and the avatar
        // is refreshed only when the lookup returns true.
        interactor.checkGroupMember(groupId, resultWrapper.getTimestamp(), success -> {
            GroupProfileContract.GroupProfileView view = this.view;
            if (view == null || !view.isValid()) {
                return;
            }
            if (success == null || !success) {
                return;
            }
            view.showContactAvatar(groupId, true);
            view.onContactChanged(resultWrapper.getTimestamp());
        });
    }

    @UiThread
    private void onContactProfileReceived(@Nullable Object data) {
        if (!(data instanceof MbnInfo3)) {
            return;
        }
        MbnInfo3 mbnInfo = (MbnInfo3) data;
        // Presence is forwarded only for members of this group; profiles of other contacts are
        // dropped when the lookup returns null or false.
        interactor.checkGroupMember(groupId, mbnInfo.getMemberId(), success -> {
            GroupProfileContract.GroupProfileView view = this.view;
            if (view == null || !view.isValid()) {
                return;
            }
            if (success == null || !success) {
                return;
            }
            view.onContactPresenceChanged(mbnInfo.getMemberId(), mbnInfo.getPresenceStatus());
        });
    }

    @UiThread
    private void onConversationCreateFailed(@Nullable Object data) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // The dialog is hidden before the error is shown, whatever the payload.
        view.hideProgressDialog();
        if (data instanceof String)
            view.showError((String) data);
        else
            view.showUnknownServerError();
    }

    @UiThread
    private void onConversationCreated(@Nullable Object data) {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // With a non-Long payload or an id of -1 the progress dialog stays on screen.
        if (!(data instanceof Long))
            return;

        long id = (long) data;
        // -1 means no conversation was created
        if (id == -1L)
            return;
        view.hideProgressDialog();
        view.openConversation(id);
    }

    @UiThread
    private void onMbnDetailsReceived(@Nullable Object data) {
        // Only MessageResponse payloads are used; any other payload is ignored.
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        if (data instanceof MessageResponse) {
            // The received details replace the number the profile shows.
            view.onMbnChanged(new MobileNumber(((MessageResponse) data).getMessageBundle()));
        }
    }

    /**
     * An id of -1 means no number and is stored as null, so getAssignedMbnId returns null
     * rather than -1.
     */
    private void setAssignedMbn(GroupProfileContract.GroupProfileView view, long mbnId, @Nullable MobileNumber number) {
        if (mbnId != -1L) {
            this.assignedMbnId = mbnId;
            view.onMbnChanged(number);
        } else {
            this.assignedMbnId = null;
            view.onMbnChanged(null);
        }
    }

    @Override
    public void deleteGroup() {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        // Deletion needs a connection and shows no confirmation; onDeleteGroupClicked is the step
        // that asks.
        if (interactor.isConnected()) {
            interactor.deleteGroup(groupId);
        } else {
            view.showNoNetworkError();
        }
    }

    @Override
    public void start() {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        if(!view.isValid()) {
            started = false;
            return;
        }
        // started is set before subscribing, so reloadGroup works from here on; start has to run
        // before reloadGroup loads anything.
        this.started = true;
        toggleEventSubscription(true);
    }

    private void toggleEventSubscription(boolean on) {
        // The same array serves subscribe and unsubscribe, so stop removes exactly what start
        // added, and its twelve names match the cases in handleUIEvent.
        String[] events = {
                "EVENT_CONVERSATION_CREATED",
                "EVENT_CONVERSATION_CREATED_FAILURE",
                "EVENT_GROUP_DELETED_FROM_SERVER",
                "EVENT_GROUP_CONTACT_DELETE_FROM_SERVER",
                "EVENT_GROUP_CONTACT_ADDED",
                "EVENT_GROUP_DETAILS_UPDATED",
                "EVENT_GROUP_DETAILS_UPDATED_FAILURE",
                "EVENT_CONTACT_PROFILE_RECEIVED",
                "EVENT_CONTACT_AVATAR_UPDATED",
                "EVENT_GROUP_CONTACT_LIST_RECEIVED",
                "EVENT_GROUP_LIST_RECEIVED",
                "EVENT_GET_MBN_DETAILS_SUCCESS"
        };
        if (on) {
            interactor.getSessionManager().addListeners(events, this);
        } else {
            interactor.getSessionManager().removeListeners(events, this);
        }
    }

    @Override
    public void onDeleteGroupClicked() {
        GroupProfileContract.GroupProfileView view = this.view;
        if (view == null || !view.isValid()) {
            return;
        }
        if (!interactor.isConnected()) {
            view.showNoNetworkError();
            return;
        }
        // Only the confirmation is shown; the deletion itself goes through deleteGroup.
        view.showRemoveGroupConfirmation();
    }

}
