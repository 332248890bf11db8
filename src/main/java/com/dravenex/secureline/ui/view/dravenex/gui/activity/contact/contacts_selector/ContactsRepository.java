/*
 * Wraps the data managers and the task dispatcher behind one object that the contacts-selector
 * presenter calls. Reader methods marked @WorkerThread query ContactManager, ConversationManager
 * or GroupRepository and may return null. Writer methods fill a request object and hand it to
 * TaskDispatcher; some return the dispatcher's SyncResult and others return nothing. Most calls
 * pass the inherited getUptime() value along with the ids. Dispatches use the inherited
 * getContext(), except removeMembersByIds, which uses CTAppExtension.getAppContext().
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.chat.request.AddContactsToGroupRequest;
import app.chat.request.AddGroupRequest;
import app.chat.request.CreateConversationRequest;
import app.chat.request.RemoveGroupRequest;
import app.chat.request.RemoveMembersFromGroupRequest;
import app.chat.request.UpdateConversationAdminsRequest;
import app.chat.request.UpdateParticipantsRequest;
import b.a.a.a.a.f.enums.ConversationType;
import app.contacts.model2.Conversation;
import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.GroupRepository;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;
import app.task.base.BaseExecutor;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareDialogActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets getUptime, getContext, executeBackground, postToMain, postCallback, isConnected and
 * getSessionManager from BaseExecutor, because none of them is declared here. The presenter calls
 * all of these on its instance.
 */
class ContactsRepository extends BaseExecutor {

    @WorkerThread
    @NonNull
    public ArrayList<ContactBean> sanitizeContacts(@Nullable ArrayList<ContactBean> contacts) {
        // A non-null list is returned in the order given by CommonUtils.sortSortables, and null
        // becomes a new empty list. Callers therefore always get a list they can iterate.
        if (contacts != null) return CommonUtils.sortSortables(contacts);
        return new ArrayList<>();
    }

    public void updateGroupAdmins(long conversationId, @Nullable List<Long> added, @Nullable List<Long> removed) {
        UpdateConversationAdminsRequest updateConversationAdminsRequest = new UpdateConversationAdminsRequest();
        // As in the other member-scoped requests here, the member id field takes the getUptime()
        // value, not a contact's id.
        updateConversationAdminsRequest.setMemberId(getUptime());
        updateConversationAdminsRequest.setConversationId(conversationId);
        // Either list may be null and is passed to the request as given. The presenter always
        // passes lists built by ListDifference.
        updateConversationAdminsRequest.setAddedAdminIds(added);
        updateConversationAdminsRequest.setRemovedAdminIds(removed);
        TaskDispatcher.getInstance().updateConversationAdmins(getContext(), updateConversationAdminsRequest);
    }

    public SyncResult addContactsToGroup(@NonNull ArrayList<ContactBean> selectedItems, boolean isPinned, long groupId) {
        UpdateParticipantsRequest request = new UpdateParticipantsRequest();
        request.setMemberId(getUptime());
        request.setConversationId(groupId);
        request.setParticipants(selectedItems);
        // isPinned selects ADD and false selects ADD_STANDARD. The presenter passes true only for
        // ADD_CONTACTS_TO_DISPATCH.
        if (isPinned)
            request.setAction(UpdateParticipantsRequest.ParticipantAction.ADD);
        else
            request.setAction(UpdateParticipantsRequest.ParticipantAction.ADD_STANDARD);
        return TaskDispatcher.getInstance().updateConversationContacts(getContext(), request);
    }

    public SyncResult createGroup(@NonNull ArrayList<ContactBean> selectedItems, @NonNull String subject, @Nullable MobileNumber mobileNumber) {
        ArrayList<Long> members = new ArrayList<>();
        // Only the member ids of the selected beans go into the request, and they keep the order
        // of the selection.
        for (ContactBean member : selectedItems)
            members.add(member.getMemberId());
        AddGroupRequest addGroupRequest = new AddGroupRequest();
        addGroupRequest.setTitle(subject);
        addGroupRequest.setDescription("");
        addGroupRequest.setMemberIds(members);
        // mobileNumber may be null. The presenter passes its current filter, which stays null
        // until a number has been chosen.
        addGroupRequest.setAssignedMbn(mobileNumber);
        return TaskDispatcher.getInstance().addGroup(getContext(), addGroupRequest);
    }

    public SyncResult addContactsById(@NonNull ArrayList<ContactBean> selectedItems, long groupId) {
        ArrayList<Long> uids = new ArrayList<>();
        // Duplicates in the selection are not removed, so a contact listed twice is sent twice.
        for (ContactBean contact : selectedItems) uids.add(contact.getMemberId());
        AddContactsToGroupRequest addContactsToGroupRequest = new AddContactsToGroupRequest();
        addContactsToGroupRequest.setMemberIds(uids);
        addContactsToGroupRequest.setGroupId(groupId);
        return TaskDispatcher.getInstance().addContactGroup(getContext(), addContactsToGroupRequest);
    }

    public SyncResult createChat(@NonNull ArrayList<ContactBean> selectedItems, @Nullable String optionalTitle, @Nullable Boolean isDispatch, @Nullable String clientTag) {
        CreateConversationRequest request = new CreateConversationRequest();
        request.setMemberId(getUptime());
        request.setSubject(optionalTitle);
        // The type comes from the count. One contact gives OneToOne. More than one gives Dispatch
        // when isDispatch is null or true, and Group only when it is false; for example, three
        // contacts with isDispatch null give Dispatch. With an empty list no type is set.
        if (selectedItems.size() == 1) {
            request.setConversationType(ConversationType.OneToOne);
        } else if (selectedItems.size() > 1) {
            if (isDispatch == null || isDispatch) request.setConversationType(ConversationType.Dispatch);
            else request.setConversationType(ConversationType.Group);
        }
        request.setParticipants(selectedItems);
        // The presenter passes its groupName here, which may be null.
        request.setClientTag(clientTag);
        return TaskDispatcher.getInstance().startConversation(getContext(), request);
    }

    public void deleteConversation(long groupId) {
        RemoveGroupRequest removeGroupRequest = new RemoveGroupRequest();
        removeGroupRequest.setGroupId(groupId);
        // The whole group is removed by its id; no member list is sent.
        TaskDispatcher.getInstance().removeGroup(getContext(), removeGroupRequest);
    }

    @Nullable
    @WorkerThread
    public Long findConversationIdByMember(long memberId) {
        // Null means the member has no conversation. The presenter then starts a new chat instead
        // of opening an existing one.
        return ConversationManager.getInstance().findConversationIdByMember(getUptime(), memberId);
    }

    @Nullable
    @WorkerThread
    public Long findConversationIdByStandardId(long standardId) {
        // The presenter uses this lookup when the contact's member id is -1.
        return ConversationManager.getInstance().findConversationIdForParticipant(getUptime(), standardId);
    }

    @WorkerThread
    @Nullable
    public ArrayList<ContactBean> getAllContacts() {
        // This call and getVisibleContacts differ only in the third argument, false here and true
        // there.
        return ContactManager.getInstance().getContactList(getUptime(), false, false);
    }

    @WorkerThread
    @Nullable
    public ArrayList<ContactBean> getVisibleContacts() {
        return ContactManager.getInstance().getContactList(getUptime(), false, true);
    }

    @WorkerThread
    @Nullable
    public ArrayList<ContactBean> getGroupContacts(long groupId) {
        // This reads the primary conversations for the id, and getConversationContacts below reads
        // the secondary ones. The presenter uses this one for ADD_CONTACTS_TO_DISPATCH and
        // ADD_ADMINS_TO_GROUP.
        return ConversationManager.getInstance().getPrimaryConversations(getUptime(), groupId);
    }

    @WorkerThread
    @Nullable
    public ArrayList<ContactBean> getSelectableContacts() {
        return ContactManager.getInstance().getContactsForAccount(getUptime(), false);
    }

    @WorkerThread
    @Nullable
    public ArrayList<ContactBean> getConversationContacts(long groupId) {
        return ConversationManager.getInstance().getSecondaryConversations(getUptime(), groupId);
    }

    @Nullable
    @WorkerThread
    public ArrayList<ContactBean> getContactsByGroupId(long groupId) {
        // The second argument is null and the third is false. The presenter uses this list both to
        // load members for removal and to filter out existing members.
        return GroupRepository.getInstance().getContacts(groupId, null, false);
    }

    @Nullable
    @WorkerThread
    public Conversation getGroupInfo(long conversationId) {
        return ConversationManager.getInstance().getCurrentMember(conversationId);
    }

    public boolean hasGroupWithName(@NonNull String name) {
        // Unlike the readers above, this method carries no @WorkerThread mark. The presenter calls
        // it straight from onConfirm before it creates a group.
        return GroupRepository.getInstance().containsName(getUptime(), name);
    }

    public void removeMembersByIds(@NonNull long[] ids, long groupId) {
        // The primitive ids are boxed into a list sized to the input, so an empty array still
        // sends a request with no ids.
        final ArrayList<Long> membersList = new ArrayList<>(ids.length);
        for (long id : ids) membersList.add(id);
        RemoveMembersFromGroupRequest removeMembersFromGroupRequest = new RemoveMembersFromGroupRequest();
        removeMembersFromGroupRequest.setMemberId(getUptime());
        removeMembersFromGroupRequest.setMemberIds(membersList);
        removeMembersFromGroupRequest.setGroupId(groupId);
        TaskDispatcher.getInstance().removeGroupContact(CTAppExtension.getAppContext(), removeMembersFromGroupRequest);
    }

    public void shareWithContacts(@NonNull CTShareDialogActivity.ShareParcel shareTarget, BaseAnimatedActivity baseAnimatedActivity, long conversationId) {
        // The activity and the getUptime() value are passed with the parcel to
        // CTShareActivity.shareAll.
        CTShareActivity.shareAll(shareTarget,baseAnimatedActivity, conversationId, getUptime());
    }
}
