/*
 * Carries out the group profile's data work for the presenter. Updates, chat creation and removals
 * build request objects and hand them to the TaskDispatcher singleton with the executor's context,
 * and the lookups delegate to GroupRepository or ConversationManager, handing results to a
 * ResultCallback. loadMbnAsync is the only method here that schedules its own threads, reading on
 * a background thread and delivering on the main thread.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.contacts_group;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.request.CreateConversationRequest;
import app.chat.request.RemoveGroupRequest;
import app.chat.request.RemoveMembersFromGroupRequest;
import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactGroup;
import app.contacts.model2.MobileNumber;
import app.data.manager.ConversationManager;
import app.data.manager.GroupRepository;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;
import app.task.base.BaseExecutor;
import app.data.manager.ResultCallback;

import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.models.Group;
import b.a.a.a.a.f.models.GroupUpdateRequest;

import java.util.ArrayList;

/**
 * Extends BaseExecutor, whose getContext, getUptime, executeBackground and postToMain are used by
 * the methods below.
 */
public class GroupProfileModel extends BaseExecutor {

    /**
     * Update group name and conversation identification MBN.
     */
    public void updateGroup(long groupId, @NonNull String groupName, @Nullable MobileNumber mbnRecord) {
        final Group.GroupBuilder groupBuilder = Group.newBuilder();
        groupBuilder.setGroupId(groupId);
        groupBuilder.setTitle(groupName);
        final GroupUpdateRequest groupUpdateRequest = new GroupUpdateRequest();
        groupUpdateRequest.setGroup(groupBuilder.build());
        // A null record sends a null assigned id; otherwise the record's getMbnId is boxed into a
        // Long.
        groupUpdateRequest.setAssignedMbnId(mbnRecord != null ? Long.valueOf(mbnRecord.getMbnId()) : null);
        TaskDispatcher.getInstance().updateConversationsStatusBatch(getContext(), groupUpdateRequest);
    }

    /**
     * Update group name and conversation identification MBN.
     */
    public void updateGroupWithAssignedMbn(long groupId, @NonNull String newGroupName, @Nullable Long mbnId) {
        // Builds the same request as updateGroup but takes the number id directly, passing a null
        // id through unchanged.
        final Group.GroupBuilder groupBuilder = Group.newBuilder();
        groupBuilder.setTitle(newGroupName);
        groupBuilder.setGroupId(groupId);
        final GroupUpdateRequest groupUpdateRequest = new GroupUpdateRequest();
        groupUpdateRequest.setGroup(groupBuilder.build());
        groupUpdateRequest.setAssignedMbnId(mbnId);
        TaskDispatcher.getInstance().updateConversationsStatusBatch(getContext(), groupUpdateRequest);
    }

    /**
     * Start a ONE-TO-ONE chat with a member.
     */
    public SyncResult startOneToOneConversation(long memberId) {
        final CreateConversationRequest createConversationRequest = new CreateConversationRequest();
        createConversationRequest.setMemberId(getUptime());
        // The request is marked OneToOne and gets exactly one member added; the dispatcher's
        // SyncResult is returned to the caller as is.
        createConversationRequest.setConversationType(ConversationType.OneToOne);
        createConversationRequest.addMemberId(memberId);
        return TaskDispatcher.getInstance().startConversation(getContext(), createConversationRequest);
    }

    /**
     * Remove a group.
     */
    public void deleteGroup(long groupId) {
        final RemoveGroupRequest removeGroupRequest = new RemoveGroupRequest();
        // Only the group id is set on the removal request.
        removeGroupRequest.setGroupId(groupId);
        TaskDispatcher.getInstance().removeGroup(getContext(), removeGroupRequest);
    }

    /**
     * Remove a member from the group.
     *
     * @param groupId  group id
     * @param memberId member id
     */
    public void removeGroupMember(long groupId, long memberId) {
        // The single member is wrapped in a list because the request takes a list of member ids.
        final ArrayList<Long> contacts = new ArrayList<>();
        contacts.add(memberId);
        final RemoveMembersFromGroupRequest removeMemberRequest = new RemoveMembersFromGroupRequest();
        removeMemberRequest.setMemberId(getUptime());
        removeMemberRequest.setMemberIds(contacts);
        removeMemberRequest.setGroupId(groupId);
        TaskDispatcher.getInstance().removeGroupContact(getContext(), removeMemberRequest);
    }

    public void findConversationIdByMember(long memberId, @NonNull ResultCallback<Long> callback) {
        // The conversation id for the member is looked up asynchronously and handed to the
        // callback.
        ConversationManager.getInstance().findConversationIdByMemberAsync(getUptime(), memberId, callback);
    }

    public void loadMbnAsync(long conversationId, @NonNull ResultCallback<MobileNumber> callback) {
        // The repository read runs off the main thread, and postToMain delivers the result on the
        // main thread so the callback may update views.
        executeBackground(() -> {
            final MobileNumber mbnRecord = GroupRepository.getInstance().getAssignedMbn(conversationId);
            postToMain(() -> callback.onResult(mbnRecord));
        });
    }

    public void loadGroup(long groupId, @NonNull ResultCallback<ContactGroup> callback) {
        GroupRepository.getInstance().getGroupAsync(groupId, callback);
    }

    public void loadGroupMembers(long groupId, @NonNull ResultCallback<ArrayList<ContactBean>> callback) {
        // Loads the group's members in sorted form through the repository's async call.
        GroupRepository.getInstance().getSortedContactsAsync(groupId, null, callback);
    }

    public void loadGroupMembersCount(long groupId, @NonNull ResultCallback<Integer> callback) {
        GroupRepository.getInstance().getParticipantsCountAsync(groupId, callback);
    }

    public void checkGroupNameExists(@NonNull String name, @NonNull ResultCallback<Boolean> callback) {
        // Checks asynchronously whether a group with this exact name already exists, with the
        // answer given to the callback as a Boolean.
        GroupRepository.getInstance().containsNameAsync(getUptime(), name, callback);
    }

    public void checkGroupMember(long groupId, long memberId, @NonNull ResultCallback<Boolean> callback) {
        // Checks asynchronously whether the member id belongs to the group, with the answer given
        // to the callback as a Boolean.
        GroupRepository.getInstance().containsIdAsync(groupId, memberId, callback);
    }
}
