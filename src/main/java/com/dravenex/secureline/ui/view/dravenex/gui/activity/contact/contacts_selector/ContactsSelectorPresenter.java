/*
 * Drives the contacts-selector screen for the purpose fixed at construction by actionType, such as
 * a new message or group, adding or removing members, choosing admins, or sharing. start registers
 * the event listeners when the view is valid. loadContacts then reads the list for that purpose in
 * the background and posts it, with any preselection, to the view. onConfirm turns the user's
 * selection into a repository request. Outcomes arrive as named events in handleUIEvent, which
 * posts each handled event to a UI-thread handler that finishes the screen or shows an error. stop
 * removes the listeners and drops the view.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.contacts.model2.Conversation;
import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;
import app.member.model.BaseResponse;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.messaging.tasks.SyncResult;
import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareDialogActivity;
import com.dravenex.secureline.ui.view.dravenex.util.ListDifference;

import java.util.ArrayList;
import java.util.List;

class ContactsSelectorPresenter implements ContactsSelectorContract.Presenter, UiEventListener {
    /**
     * This is the log tag used by handleGroupContactAdded.
     */
    private final String tag = ContactsSelectorPresenter.class.getName();
    private ContactsRepository repository;
    @Nullable
    private ContactsSelectorContract.View contactsSelectorView;
    /**
     * Holds one of the ContactsSelectorActivity purpose constants. It chooses the branch taken in
     * loadSelectedContacts, excludeExistingContacts, onConfirm and several result handlers.
     */
    private int actionType;
    /**
     * This is the target group or conversation id for member changes, admin updates and deletion.
     * It is also compared against the id in a group-deleted event.
     */
    private long groupId;
    /**
     * Returned by getConversationType. It is compared with ConversationType.Dispatch.ordinal() to
     * decide whether a new multi-contact chat is a Dispatch.
     */
    private int chatType;
    /**
     * Set to true only by start with a valid view. loadContacts returns early while it is false.
     */
    private boolean started;
    /**
     * Sent as the client tag of every createChat call. In SHARE_MESSAGE it is also the title
     * passed to showConversation.
     */
    private String groupName;
    /**
     * Used only after a conversation is created for SHARE_MESSAGE_TO_CONTACT; getShareParcel
     * returns it.
     */
    private CTShareDialogActivity.ShareParcel shareTarget;
    /**
     * Set by onMbnSelected and cleared by unassignMbn and clearSelection. It is passed to
     * createGroup, and onSwipeChanged checks whether it is null.
     */
    @Nullable
    private MobileNumber currentFilter;

    /**
     * The view is cleared in stop(), and every callback rereads it and checks isScreenActive(). An
     * event that arrives after stop therefore does nothing.
     */
    public ContactsSelectorPresenter(@NonNull ContactsSelectorContract.View contactsSelectorView, int actionType, long groupId, int chatType, @Nullable String groupName, @Nullable CTShareDialogActivity.ShareParcel shareTarget) {
        this.contactsSelectorView = contactsSelectorView;
        // Each presenter owns its own repository, which also provides the event session manager
        // and the thread hand-offs.
        repository = new ContactsRepository();
        this.actionType = actionType;
        this.groupId = groupId;
        this.chatType = chatType;
        this.groupName = groupName;
        this.shareTarget = shareTarget;
    }

    @UiThread
    private void handleConversationContactAdded(@Nullable Object result) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {

            // On success the result object is ignored and the screen closes.
            view.finishScreen();
        }
    }

    @UiThread
    private void handleConversationContactAddedFailure(@Nullable Object error) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {

            // Only a String error is shown as a message, but progress is dismissed for any error.
            if (error instanceof String)
                view.showError((String) error);
            view.dismissProgress();
        }
    }

    @UiThread
    private void handleConversationCreated(@Nullable Object result) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // Only a positive Long id counts as created. Null, a non-Long value or an id of 0 or
            // less falls to the else branch, which dismisses progress and shows the not-created
            // toast.
            if (result instanceof Long && (Long) result > 0) {
                // NEW_DISPATCH, NEW_GROUP_CONVERSATION and SHARE_MESSAGE fall through the switch
                // and show no toast.
                switch (actionType) {
                    case ContactsSelectorActivity.NEW_MESSAGE:
                        view.showChatCreatedToast();
                        break;
                    case ContactsSelectorActivity.NEW_GROUP:
                        view.showGroupCreatedToast();
                        break;
                    case ContactsSelectorActivity.SHARE_MESSAGE_TO_CONTACT:
                        view.showChatCreatedToast();
                        break;
                }

                // The screen is finished before navigating. The calls below keep using the local
                // view reference.
                view.finishScreen();
                if (actionType == ContactsSelectorActivity.SHARE_MESSAGE && groupName != null)
                    view.showConversation((Long) result, groupName);
                else
                    view.openConversationScreen((Long) result, true);
                // For SHARE_MESSAGE_TO_CONTACT the conversation has already been opened with true
                // above. The share payload is then sent into the new conversation, and the
                // conversation screen is opened again with false.
                if (actionType == ContactsSelectorActivity.SHARE_MESSAGE_TO_CONTACT && shareTarget != null) {
                    repository.shareWithContacts(shareTarget, view.getActivity(), (Long) result);
                    view.openConversationScreen((Long) result, false);
                }
            } else {
                view.dismissProgress();
                view.showGroupNotCreatedToast();
            }
        }
    }

    @UiThread
    private void handleConversationCreatedFailure(@Nullable Object error) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {

            if (error instanceof String)
                view.showError((String) error);
            view.dismissProgress();
        }
    }

    @UiThread
    private void handleGroupAdded(@Nullable Object result) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // Only a Long of 0 or less is treated as failure; a positive id or a non-Long result
            // does nothing here. In the NEW_GROUP flow the screen is finished by
            // handleGroupContactAdded.
            if (result instanceof Long && (Long) result <= 0) {
                view.dismissProgress();
                view.showAddGroupFailedToast();
            }
        }
    }

    @UiThread
    private void handleGroupAddedFailure(@Nullable Object error) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // Unlike the other failure handlers, this one dismisses progress only when the error
            // is a String, so any other error leaves progress showing.
            if (error instanceof String) {
                view.dismissProgress();
                view.showError((String) error);
            }
        }
    }

    @UiThread
    private void handleGroupContactAddedFailure(@Nullable Object error) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            if (error instanceof String)
                view.showError((String) error);
            view.dismissProgress();
        }
    }

    @UiThread
    private void handleGroupContactAdded(@Nullable Object result) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // Only an ArrayList result counts as bulk. Any other result, including null, shows the
            // not-added toast first, and the purpose switch below still runs.
            boolean isBulk = result instanceof ArrayList;
            if (!isBulk)
                view.showContactNotAddedToast();
            Logger.debug(tag, "Contact insert in group -> " + isBulk);
            switch (this.actionType) {
                case ContactsSelectorActivity.NEW_GROUP:
                    // For NEW_GROUP, the handler dispatches a completion event on the global
                    // EventBus, opens the groups tab with the repository's getUptime() value and
                    // then finishes the screen.
                    EventBus.getInstance().dispatchEvent("EVENT_GROUP_ADDING_COMPLETED", null);
                    view.openGroupsTab(repository.getUptime());
                    view.finishScreen();
                    break;
                case ContactsSelectorActivity.ADD_CONTACTS_TO_GROUP:
                case ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH:
                case ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH_TO_GROUP:
                    view.finishScreen();
                    break;
                case ContactsSelectorActivity.REMOVE_PARTICIPANTS_FROM_GROUP:
                    // handleUIEvent also routes EVENT_GROUP_CONTACT_DELETE_FROM_SERVER here. For a
                    // removal, the view's current selection is re-dispatched as a multiple-deleted
                    // event through the session manager.
                    repository.getSessionManager().dispatchEvent("EVENT_GROUP_MULTIPLE_CONTACT_DELETED", view.getSelectedContacts());
                    view.finishScreen();
                    break;
            }
        }
    }

    @UiThread
    private void handleGroupDeleted(@Nullable Object groupResponse) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // The screen closes only for add-to-group or remove-participants, and only when the
            // deleted id is this group. equals boxes groupId, so a result of 42L matches a groupId
            // of 42.
            if (groupResponse instanceof Long && (actionType == ContactsSelectorActivity.ADD_CONTACTS_TO_GROUP || actionType == ContactsSelectorActivity.REMOVE_PARTICIPANTS_FROM_GROUP) && groupResponse.equals(groupId)) {
                view.finishScreen();
            }
        }
    }

    @Override
    public int getScreenPurpose() {
        return actionType;
    }

    // Removes contacts that are already members, or returns the contacts to show preselected
    @Nullable
    private ArrayList<ContactBean> excludeExistingContacts(ArrayList<ContactBean> selectedContacts) {
        // The three add-members cases remove matching entries from selectedContacts in place and
        // return null. NEW_GROUP_CONVERSATION and ADD_ADMINS_TO_GROUP return a new preselection
        // list instead.
        switch (actionType) {
            case ContactsSelectorActivity.ADD_CONTACTS_TO_GROUP: {
                ArrayList<ContactBean> groupContacts = repository.getContactsByGroupId(groupId);
                if (groupContacts != null) {
                    // The loop walks a copy, so removing from selectedContacts does not disturb
                    // the iteration. Contacts are matched by member id.
                    ArrayList<ContactBean> finalSelectedContacts = new ArrayList<>(selectedContacts);
                    for (ContactBean contact : groupContacts)
                        for (ContactBean contactToCheck : finalSelectedContacts) {
                            if (contact.getMemberId() == contactToCheck.getMemberId()) {
                                selectedContacts.remove(contactToCheck);
                            }
                        }
                }
                break;
            }
            case ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH: {
                // Existing dispatch members come from getGroupContacts (primary conversations),
                // not from the group repository used above.
                ArrayList<ContactBean> groupContacts = repository.getGroupContacts(groupId);
                if (groupContacts != null) {
                    ArrayList<ContactBean> finalSelectedContacts = new ArrayList<>(selectedContacts);
                    for (ContactBean contact : groupContacts)
                        for (ContactBean contactToCheck : finalSelectedContacts) {
                            if (contact.getMemberId() == contactToCheck.getMemberId()) {
                                selectedContacts.remove(contactToCheck);
                            }
                        }
                }
                break;
            }
            case ContactsSelectorActivity.NEW_GROUP_CONVERSATION:
                // The result follows group-member order. A member also found in the loaded list is
                // added as that loaded bean marked pinned; otherwise the group's own bean is
                // added. For example, group {A, B} with loaded {A, C} gives [A pinned, B].
                ArrayList<ContactBean> groupContacts = repository.getContactsByGroupId(groupId);
                if (groupContacts != null) {
                    ArrayList<ContactBean> modifiedContacts = new ArrayList<>();
                    for (ContactBean contact : groupContacts) {
                        boolean isFound = false;
                        for (ContactBean contactToCheck : selectedContacts) {
                            if (contact.getMemberId() == contactToCheck.getMemberId()) {
                                contactToCheck.setPinned(true);
                                modifiedContacts.add(contactToCheck);
                                isFound = true;
                                break;
                            }
                        }
                        if (!isFound) modifiedContacts.add(contact);
                    }
                    return modifiedContacts;
                }
                break;
            case ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH_TO_GROUP:
                ArrayList<ContactBean> conversationContacts = repository.getConversationContacts(groupId);
                if (conversationContacts != null) {
                    ArrayList<ContactBean> finalSelectedContacts = new ArrayList<>(selectedContacts);
                    // This case matches by standard id instead of member id.
                    for (ContactBean contact : conversationContacts)
                        for (ContactBean contactToCheck : finalSelectedContacts)
                            if (contact.getStandardId() == contactToCheck.getStandardId())
                                selectedContacts.remove(contactToCheck);
                }
                break;
            case ContactsSelectorActivity.ADD_ADMINS_TO_GROUP: {
                if (selectedContacts != null) {
                    ArrayList<ContactBean> modifiesList = new ArrayList<>();
                    for (ContactBean obj : selectedContacts) {
                        // Only the first contact whose status code is 1 is dropped, and the break
                        // ends the loop right after the remove.
                        if (obj.getStatusCode() == 1) {
                            selectedContacts.remove(obj);
                            break;
                        }
                    }
                    // Members with presence set become the pinned preselection. syncGroupAdmins
                    // later reads this same flag to rebuild the old member set.
                    for (ContactBean member : selectedContacts) {
                        if (member.isPresenceSet()) {
                            member.setPinned(true);
                            modifiesList.add(member);
                        }
                    }
                    return modifiesList;
                }
                break;
            }
        }
        // Every other purpose, and any case whose source list was null, returns null. loadContacts
        // then leaves the selection unchanged.
        return null;
    }

    /**
     * start and stop both pass this same list, so stop unregisters exactly what start
     * registered.
     */
    public void setEventListening(boolean apply) {
        String[] eventList = new String[]{"EVENT_GROUP_ADDED", "EVENT_GROUP_ADDED_FAILURE", "EVENT_GROUP_CONTACT_ADDED", "EVENT_GROUP_CONTACT_ADDED_FAILURE", "EVENT_CONVERSATION_CREATED", "EVENT_CONVERSATION_CREATED_FAILURE",
                "EVENT_CONVERSATION_CONTACT_ADDED", "EVENT_CONVERSATION_CONTACT_ADDED_FAILURE",
                "EVENT_CONVERSATION_CONTACT_DELETE",
                "EVENT_GROUP_CONTACT_DELETE_FROM_SERVER", "EVENT_GROUP_DELETED_FROM_SERVER", "EVENT_CONVERSATION_ADMINS_UPDATED", "EVENT_CONVERSATION_ADMINS_UPDATED_FAILURE"};
        // true adds this presenter as listener for every name in the list, and false removes it.
        if (apply)
            repository.getSessionManager().addListeners(eventList, this);
        else
            repository.getSessionManager().removeListeners(eventList, this);
    }

    private void syncGroupAdmins(ArrayList<ContactBean> newMembers) {
        ContactsSelectorContract.View view = this.contactsSelectorView;

        if (view != null && view.isScreenActive()) {
            ListDifference<Long> listDifference = new ListDifference<>();


            // The old admin set is rebuilt from the view's full list using the presence flag that
            // excludeExistingContacts pinned on. Admins are compared by row id, not member id.
            List<Long> oldList = new ArrayList<>();
            for (ContactBean member : view.getAllContacts()) {
                if (member.isPresenceSet()) oldList.add(member.getRowId());
            }
            List<Long> newList = new ArrayList<>();
            for (ContactBean member : newMembers)
                newList.add(member.getRowId());
            List<Long> added = listDifference.secondMinusFirst(oldList, newList);
            List<Long> removed = listDifference.firstMinusSecond(oldList, newList);

            // When both differences are empty, no request is sent and the screen closes. Otherwise
            // the outcome arrives as EVENT_CONVERSATION_ADMINS_UPDATED or its failure event.
            if (added.isEmpty() && removed.isEmpty()) view.finishScreen();
            else repository.updateGroupAdmins(groupId, added, removed);
        }
    }

    private void resolveSingleContact(ArrayList<ContactBean> selectedItems) {
        // Only the first selected contact is used. The lookup runs in the background, and a member
        // id of -1 switches the lookup to the standard id.
        repository.executeBackground(() -> {
            long memId = selectedItems.get(0).getMemberId();
            long standardId = selectedItems.get(0).getStandardId();
            final Long conversationId;
            if (memId != -1)
                conversationId = repository.findConversationIdByMember(memId);
            else
                conversationId = repository.findConversationIdByStandardId(standardId);

            if (conversationId == null) {
                repository.postToMain(() -> {
                    ContactsSelectorContract.View view = this.contactsSelectorView;
                    if (view != null && view.isScreenActive()) {
                        // No conversation exists yet, so one is created with no title and a null
                        // dispatch flag. With a single contact, createChat makes it OneToOne.
                        view.showProgress(actionType);
                        submitContacts(selectedItems, null, null);
                    }
                });
            } else {
                // The conversation details are also read on the background thread before posting.
                // The UI step opens the conversation if it exists and is not deleted; otherwise it
                // shows a toast, and it finishes the screen in both cases.
                Conversation group = repository.getGroupInfo(conversationId);
                repository.postToMain(() -> {
                    ContactsSelectorContract.View view = this.contactsSelectorView;
                    if (view != null && view.isScreenActive()) {
                        if (group != null && !group.isDeleted()) {
                            if (actionType == ContactsSelectorActivity.SHARE_MESSAGE && groupName != null)
                                view.showConversation(conversationId, groupName);
                            else
                                view.openConversationScreen(conversationId, true);
                        } else view.showConversationDeletedToast();
                        view.finishScreen();
                    }
                });
            }

        });
    }

    @NonNull
    private ArrayList<ContactBean> loadSelectedContacts() {
        ArrayList<ContactBean> selectedContacts;
        // The source list depends on the purpose. The default, visible contacts, covers NEW_GROUP,
        // ADD_CONTACTS_TO_GROUP and ADD_CONTACTS_TO_DISPATCH. A null source becomes an empty list
        // in sanitizeContacts.
        switch (actionType) {
            case ContactsSelectorActivity.NEW_MESSAGE:
            case ContactsSelectorActivity.NEW_DISPATCH:
            case ContactsSelectorActivity.NEW_GROUP_CONVERSATION:
            case ContactsSelectorActivity.SHARE_MESSAGE_TO_CONTACT:
                selectedContacts = repository.getAllContacts();
                break;
            case ContactsSelectorActivity.REMOVE_PARTICIPANTS_FROM_GROUP:
                selectedContacts = repository.getContactsByGroupId(groupId);
                break;
            case ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH_TO_GROUP:
            case ContactsSelectorActivity.SHARE_MESSAGE:
                selectedContacts = repository.getSelectableContacts();
                break;
            case ContactsSelectorActivity.ADD_ADMINS_TO_GROUP:
                selectedContacts = repository.getGroupContacts(groupId);
                break;

            default:
                selectedContacts = repository.getVisibleContacts();
                break;
        }
        return repository.sanitizeContacts(selectedContacts);
    }

    @UiThread
    private void handleAdminsUpdated(@Nullable Object result) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            view.finishScreen();
        }
    }

    @UiThread
    private void handleAdminsUpdatedFailure(@Nullable Object error) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // The message is taken only from a BaseResponse; any other error shows an error with
            // a null message.
            if (error instanceof BaseResponse) {
                view.showError(((BaseResponse) error).getErrorMessage());
            } else {
                view.showError(null);
            }
            view.dismissProgress();
        }
    }

    private void submitContacts(ArrayList<ContactBean> selectedItems, @Nullable String optionalTitle, @Nullable Boolean isDispatch) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // groupName is sent as the client tag. Progress is dismissed at once unless the
            // dispatcher returns SUCCESS; on success the creation events decide what happens next.
            SyncResult result = repository.createChat(selectedItems, optionalTitle, isDispatch, groupName);
            if (!result.equals(SyncResult.SUCCESS)) view.dismissProgress();
        }
    }

    @Override
    public void unassignMbn() {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // Clearing the filter here and in clearSelection has the same effect: the view is told
            // that no number is set.
            this.currentFilter = null;
            view.onMbnChanged(null);
        }
    }

    @Override
    public void removeLastContact() {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // removeLastContact deletes the whole conversation. It is reached after the
            // last-contact dialog, and only when online.
            if (repository.isConnected()) {
                view.showProgress(actionType);
                repository.deleteConversation(groupId);
            } else view.showNoNetworkToast();
        }
    }

    @Override
    public void onConfirm() {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            if (repository.isConnected()) {
                // Each purpose below reads this same selection. A purpose not listed does nothing.
                ArrayList<ContactBean> selectedItems = view.getSelectedContacts();

                switch (this.actionType) {
                    case ContactsSelectorActivity.NEW_MESSAGE: {
                        // With one contact, an existing conversation is reused if found. With
                        // several, a non-empty title is required and a Group chat is created
                        // (dispatch flag false). An empty selection does nothing.
                        if (selectedItems.size() == 1) {
                            resolveSingleContact(selectedItems);
                        } else if (selectedItems.size() > 1) {
                            String optionalTitle = view.getMessageText();
                            if (!optionalTitle.isEmpty()) {
                                view.showProgress(actionType);
                                submitContacts(selectedItems, optionalTitle, false);
                            } else view.showSubjectEmptyToast();
                        }
                        break;
                    }
                    case ContactsSelectorActivity.NEW_GROUP:
                        String subject = view.getGroupName();
                        if (!subject.isEmpty()) {
                            // Duplicate names are rejected before any request is sent. Progress is
                            // shown only after the dispatcher returns SUCCESS, unlike the chat
                            // flows, which show it first.
                            if (repository.hasGroupWithName(subject)) {
                                view.showGroupExistsToast(subject);
                            } else {
                                SyncResult result = repository.createGroup(selectedItems, subject, currentFilter);
                                if (result.equals(SyncResult.SUCCESS)) view.showProgress(actionType);
                            }
                        } else view.showGroupNameEmptyToast();
                        break;
                    case ContactsSelectorActivity.NEW_DISPATCH: {
                        // A dispatch needs more than one contact and a non-empty title, and it is
                        // always created as Dispatch.
                        if (selectedItems.size() > 1) {
                            String optionalTitle = view.getMessageText();
                            if (!optionalTitle.isEmpty()) {
                                view.showProgress(actionType);
                                submitContacts(selectedItems, optionalTitle, true);
                            } else view.showSubjectEmptyToast();
                        }
                        break;
                    }
                    case ContactsSelectorActivity.ADD_CONTACTS_TO_GROUP: {
                        if (selectedItems.isEmpty())
                            view.showContactsNotSelectedToast();
                        else {
                            SyncResult status = repository.addContactsById(selectedItems, groupId);
                            if (status.equals(SyncResult.SUCCESS))
                                view.showProgress(actionType);
                        }
                        break;
                    }
                    case ContactsSelectorActivity.REMOVE_PARTICIPANTS_FROM_GROUP: {
                        if (selectedItems.isEmpty())
                            view.showContactsNotSelectedToast();
                        else {
                            ArrayList<Long> memberIds = new ArrayList<>();
                            for (ContactBean member : selectedItems)
                                memberIds.add(member.getMemberId());
                            // Selecting every listed member leads to the last-contact dialog,
                            // whose path deletes the conversation. A smaller selection goes to the
                            // remove dialog with the member ids.
                            if (memberIds.size() == view.getAllCount())
                                view.showRemoveLastContactDialog();
                            else
                                view.showRemoveContactsDialog(memberIds);
                        }
                        break;
                    }

                    case ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH:
                    case ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH_TO_GROUP: {
                        // Only ADD_CONTACTS_TO_DISPATCH passes pinned true. This branch has no
                        // empty-selection check.
                        SyncResult status = repository.addContactsToGroup(selectedItems, actionType == ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH, groupId);
                        if (status.equals(SyncResult.SUCCESS))
                            view.showProgress(actionType);
                        break;
                    }
                    case ContactsSelectorActivity.NEW_GROUP_CONVERSATION: {
                        if (selectedItems.size() > 1) {
                            String optionalTitle = view.getMessageText();
                            if (!optionalTitle.isEmpty()) {
                                view.showProgress(actionType);
                                // The chat becomes a Dispatch only when chatType equals Dispatch's
                                // ordinal; any other chatType gives a Group.
                                submitContacts(selectedItems, optionalTitle, chatType == ConversationType.Dispatch.ordinal());
                            } else view.showSubjectEmptyToast();
                        }
                        break;
                    }
                    case ContactsSelectorActivity.ADD_ADMINS_TO_GROUP:
                        // Progress shows before the diff is computed. If nothing changed,
                        // syncGroupAdmins just finishes the screen.
                        view.showProgress(actionType);
                        syncGroupAdmins(selectedItems);
                        break;
                    case ContactsSelectorActivity.SHARE_MESSAGE:
                        // SHARE_MESSAGE is the single-selection purpose, so only the chosen
                        // contact is resolved, and an empty selection does nothing.
                        if (!selectedItems.isEmpty())
                            resolveSingleContact(selectedItems);
                        break;
                    case ContactsSelectorActivity.SHARE_MESSAGE_TO_CONTACT: {
                        if (selectedItems.size() > 1) {
                            String optionalTitle = view.getMessageText();
                            if (!optionalTitle.isEmpty()) {
                                view.showProgress(actionType);
                                // Same rule as NEW_GROUP_CONVERSATION, read through
                                // getConversationType, which returns chatType.
                                submitContacts(selectedItems, optionalTitle, getConversationType() == ConversationType.Dispatch.ordinal());
                            } else view.showSubjectEmptyToast();
                        }
                        break;
                    }
                }
            } else view.showNoNetworkToast();
        }
    }

    @Override
    public void stop() {
        // Listeners are removed before the view is dropped. A callback already posted then sees a
        // null view and returns.
        setEventListening(false);
        this.contactsSelectorView = null;
    }

    public void onSwipeChanged(boolean swipe) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // The view is told to show no number only on a swipe while no filter is set; otherwise
            // nothing happens.
            if (currentFilter == null && swipe)
                view.onMbnChanged(null);
        }
    }

    @Override
    public void handleUIEvent(String event, final Object result) {
        // Each recognised event is posted with its result to the matching UI-thread handler.
        // EVENT_CONVERSATION_CONTACT_DELETE is registered but falls to default, and so does any
        // other event.
        switch (event) {
            case "EVENT_GROUP_ADDED":
                repository.postCallback(this::handleGroupAdded, result);
                break;
            case "EVENT_GROUP_ADDED_FAILURE":
                repository.postCallback(this::handleGroupAddedFailure, result);
                break;
            case "EVENT_GROUP_CONTACT_ADDED":
            case "EVENT_GROUP_CONTACT_DELETE_FROM_SERVER":
                repository.postCallback(this::handleGroupContactAdded, result);
                break;
            case "EVENT_GROUP_CONTACT_ADDED_FAILURE":
                repository.postCallback(this::handleGroupContactAddedFailure, result);
                break;
            case "EVENT_CONVERSATION_CREATED":
                repository.postCallback(this::handleConversationCreated, result);
                break;
            case "EVENT_CONVERSATION_CREATED_FAILURE":
                repository.postCallback(this::handleConversationCreatedFailure, result);
                break;
            case "EVENT_CONVERSATION_CONTACT_ADDED":
                repository.postCallback(this::handleConversationContactAdded, result);
                break;
            case "EVENT_CONVERSATION_CONTACT_ADDED_FAILURE":
                repository.postCallback(this::handleConversationContactAddedFailure, result);
                break;
            case "EVENT_GROUP_DELETED_FROM_SERVER":
                repository.postCallback(this::handleGroupDeleted, result);
                break;
            case "EVENT_CONVERSATION_ADMINS_UPDATED":
                repository.postCallback(this::handleAdminsUpdated, result);
                break;
            case "EVENT_CONVERSATION_ADMINS_UPDATED_FAILURE":
                repository.postCallback(this::handleAdminsUpdatedFailure, result);
                break;
            default:
                break;
        }
    }

    @Override
    public void start() {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            // An invalid view leaves started false and registers no listeners, so loadContacts
            // will not run.
            if (view.isValid()) {
                started = true;
                setEventListening(true);
            } else started = false;

        }
    }

    @Override
    public void clearSelection() {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            this.currentFilter = null;
            view.onMbnChanged(null);
        }
    }

    @Override
    public boolean isSingleSelection() {
        // Only SHARE_MESSAGE restricts the user to one contact, which matches onConfirm passing
        // its selection to resolveSingleContact.
        return actionType == ContactsSelectorActivity.SHARE_MESSAGE;
    }

    @Override
    public int getConversationType() {
        return chatType;
    }

    @Override
    public void onMbnSelected(@NonNull MobileNumber mbn) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            this.currentFilter = mbn;
            view.onMbnChanged(mbn);
        }
    }

    @Override
    public void loadContacts() {
        // Nothing loads before a successful start.
        if (!started) return;
        repository.executeBackground(() -> {
            // Both steps run in the background, and excludeExistingContacts may remove entries
            // from members before the list reaches the view.
            ArrayList<ContactBean> members = loadSelectedContacts();
            ArrayList<ContactBean> uids = excludeExistingContacts(members);
            repository.postToMain(() -> {
                ContactsSelectorContract.View view = this.contactsSelectorView;
                if (view != null && view.isScreenActive()) {
                    view.setupContactListFromSelection(members);
                    view.hideLoading();
                    // A null preselection leaves the view's selection untouched, and the full list
                    // is still shown.
                    if (uids != null)
                        view.updateSelectedContacts(uids);
                }
            });
        });
    }

    @Override
    public @Nullable
    CTShareDialogActivity.ShareParcel getShareParcel() {
        return shareTarget;
    }

    /**
     * A null array is ignored. Otherwise the ids go to removeMembersByIds, which sends a
     * remove-members request.
     */
    @Override
    public void removeContacts(@Nullable long[] uids) {
        ContactsSelectorContract.View view = this.contactsSelectorView;
        if (view != null && view.isScreenActive()) {
            if (uids == null)
                return;
            // Progress appears only when online. The outcome arrives through the group-contact
            // events handled above.
            if (repository.isConnected()) {
                view.showProgress(actionType);
                repository.removeMembersByIds(uids, groupId);
            } else view.showNoNetworkToast();
        }
    }
}
