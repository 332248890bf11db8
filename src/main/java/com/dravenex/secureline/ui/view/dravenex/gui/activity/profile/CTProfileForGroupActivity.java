/*
 * Shows a contact group's profile screen (name, creation date, group avatar, and a sorted
 * participant list with its count) and lets the user rename the group, add or remove participants,
 * delete the group, or open a group or dispatch conversation. User actions go out as requests
 * through TaskDispatcher or as EventBus events. Results come back as EventBus events to
 * handleUIEvent, which maps each event name to a code in Message.arg1 and sends it to
 * eventHandler. EventHandler then posts one small Runnable per code, 50 ms later, that re-reads
 * GroupRepository or edits the shared participants list and participantAdapter. Listeners are
 * added in onStart and most are removed in onStop.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.CreateConversationRequest;
import app.chat.request.RemoveGroupRequest;
import app.chat.request.RemoveMembersFromGroupRequest;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.models.Group;
import b.a.a.a.a.f.models.GroupUpdateRequest;
import b.a.a.a.a.f.models.MemberAssignment;
import app.groups.api.GroupEvents.GroupStatus;
import app.groups.api.GroupEvents.GroupType;
import app.vcard.Pair2;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactGroup;
import app.data.manager.ConversationManager;
import app.data.manager.GroupRepository;
import app.data.manager.ResultCallback;
import app.member.model.AvatarInfo;
import app.contacts.model.ResultWrapper;
import app.contacts.adapter.GroupContactAdapter;
import app.events.EventBus;
import app.events.UiEventListener;
import app.contacts.model3.MbnInfo3;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.DebouncedClickListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTEditTextDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveMultiAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Profile screen for one group, identified by the EXTRA_GROUP_ID intent extra. It acts as the
 * click listener, the remove-dialog listener and the EventBus listener for its own views and
 * dialogs.
 */
@Deprecated
public class CTProfileForGroupActivity extends BaseProfileActivity implements View.OnClickListener, RemoveAlertDialogFragment.RemoveAlertListener, RemoveMultiAlertDialogFragment.RemoveMultiAlertListener, UiEventListener {
    /**
     * Intent key that onCreate reads the group id from. A missing extra yields id 0.
     */
    public static final String EXTRA_GROUP_ID = "group_id_extra";
    private static final String TAG = CTProfileForGroupActivity.class.getSimpleName();
    /**
     * Filled from AppPreferences.getCachedTimestamp in onCreate. It is used as the member id in
     * outgoing requests and compared with avatar and profile event payloads.
     */
    private long userId;
    private long groupId;
    private SecureTextView groupNameView;
    private SecureTextView createdDateView;
    private RecyclerView participantList;


    private View addPeopleLayout;
    private ImageButton exitButton;
    private ImageButton optionsButton;
    private Button deleteGroupButton;
    private LinearLayout groupMessageLayout;
    private LinearLayout dispatchMessageLayout;
    private ImageView groupAvatarView;
    private ProgressDialog progressDialog;
    private CTEditTextDialog editNameDialog;

    private SecureTextView participantCountView;
    private PopupWindow optionsPopup;

    /**
     * Stays null until onCreate or a refresh finds the group in GroupRepository. onEditNameResult
     * compares the edited text with it to detect an unchanged name.
     */
    private String groupName = null;

    /**
     * Created with the activity, so its Handler binds to the looper of the thread that constructs
     * the activity. Every posted Runnable below therefore runs on that thread.
     */
    private EventHandler eventHandler = new EventHandler();

    /**
     * Null until the first asynchronous load returns. It is replaced by a sorted copy on each
     * load, and the removal runnables shrink it in place.
     */
    private ArrayList<ContactBean> participants;
    private GroupContactAdapter participantAdapter;


    /**
     * Forwards a presence or role change to the adapter. It is ignored while no adapter exists
     * yet, for example before participants have loaded.
     */
    private void updateContactState(long contactId, int status) {
        if (participantAdapter != null) {
            participantAdapter.updateRole(contactId, status);
        }
    }

    /**
     * Codes carried in Message.arg1 rather than Message.what. All are positive because
     * handleUIEvent uses 0 to mean an unmapped event and then sends nothing.
     */
    private static final int MSG_GROUP_DELETE = 1;
    private static final int MSG_GROUP_DELETED_FROM_SERVER = 2;
    private static final int MSG_GROUP_CONTACT_DELETE = 3;
    private static final int MSG_GROUP_CONTACT_DELETE_FROM_SERVER = 4;
    private static final int MSG_GROUP_CONTACT_ADDED = 5;
    private static final int MSG_GROUP_DETAILS_UPDATED = 6;
    private static final int MSG_GROUP_DETAILS_UPDATED_FAILURE = 7;
    private static final int MSG_CONTACT_PROFILE_RECEIVED = 8;
    private static final int MSG_GROUP_MULTIPLE_CONTACT_DELETED = 9;
    private static final int MSG_GROUP_ADDING_COMPLETED = 10;
    private static final int MSG_PROFILE_AVATAR_UPDATE = 11;
    private static final int MSG_CONTACT_AVATAR_UPDATED = 12;
    private static final int MSG_CONVERSATION_CREATED = 13;
    private static final int MSG_CONVERSATION_CREATED_FAILURE = 14;
    private static final int MSG_GROUP_CONTACT_LIST_RECEIVED = 15;

    /**
     * Binds the view fields. It must run before setClickListeners and loadParticipants, which
     * dereference these fields.
     */
    private void initViews() {
        groupAvatarView = (ImageView) findViewById(R.id.profileGroupAvatar);
        groupNameView = (SecureTextView) findViewById(R.id.profile_group_name);
        createdDateView = (SecureTextView) findViewById(R.id.groupCreatedDate);
        exitButton = (ImageButton) findViewById(R.id.exit_page);
        optionsButton = (ImageButton) findViewById(R.id.options_menu);
        participantList = (RecyclerView) findViewById(R.id.groupContactList);
        addPeopleLayout = findViewById(R.id.add_people_layout);
        deleteGroupButton = (Button) findViewById(R.id.delete_group_button);
        groupMessageLayout = (LinearLayout) findViewById(R.id.profile_message_layout);
        dispatchMessageLayout = (LinearLayout) findViewById(R.id.profile_dispatch_message_layout);
        participantCountView = (SecureTextView) findViewById(R.id.participantCount);

    }


    /**
     * Boxes each id in order into a new list sized to the array. An empty array gives an empty
     * list. Used to turn the long[] from the multi-remove dialog into request member ids.
     */
    public static ArrayList<Long> toLongList(long[] ids) {
        ArrayList<Long> longValues = new ArrayList<>(ids.length);
        for (long id : ids) {
            longValues.add(id);
        }
        return longValues;
    }

    /**
     * Opens the group selector screen for this group with the chosen conversation type. It is
     * reached through the debounced listener, so rapid repeat taps do not start it twice.
     */
    private void openConversation(ConversationType conversationType) {

        Intent intent = ScreenIntents.newGroupSelectorIntent(CTProfileForGroupActivity.this, groupId, conversationType);
        startActivity(intent);
    }

    /**
     * Stops with a no-network message before showing any progress. A non-null subject is passed
     * through makeUniqueName against the existing subjects for the same text and userId, while a
     * null message stays null. The progress dialog stays up until GroupCreateResultRunnable or
     * ToastRunnable dismisses it.
     */
    private void sendMessageToGroup(ArrayList<ContactBean> contactBeans, @Nullable String message, boolean isDispatch) {
        if (!NetworkUtil.isNetworkConnected(CTProfileForGroupActivity.this)) {
            NetworkUtil.showNoNetworkMessage(CTProfileForGroupActivity.this);
            return;
        }
        showProgress();
        String newMessage = message;
        if (message != null)
            newMessage = TextFormatUtils.makeUniqueName(message, ConversationManager.getInstance().getSubjects(message, userId));
        CreateConversationRequest createConversationRequest = new CreateConversationRequest();
        createConversationRequest.setMemberId(userId);
        createConversationRequest.setSubject(newMessage);
        // The boolean chooses the conversation type: true sends a Dispatch conversation, false a
        // Group one.
        createConversationRequest.setConversationType(isDispatch ? ConversationType.Dispatch : ConversationType.Group);
        createConversationRequest.setParticipants(contactBeans);

        checkSyncResult(TaskDispatcher.getInstance().startConversation(CTProfileForGroupActivity.this,
                createConversationRequest));
    }


    private void startAddParticipant() {
        // The screen code is used both in the selector intent and as the request code.
        Intent intent = ScreenIntents.contactsSelectorForEntityIntent(this, ContactsSelectorActivity.ADD_CONTACTS_TO_GROUP, groupId);
        startActivityForResult(intent, ContactsSelectorActivity.ADD_CONTACTS_TO_GROUP);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Mirrors startAddParticipant: the remove-participants screen code serves both as the selector
     * mode and as the request code.
     */
    private void startRemoveParticipant() {
        Intent intent = ScreenIntents.contactsSelectorForEntityIntent(this, ContactsSelectorActivity.REMOVE_PARTICIPANTS_FROM_GROUP, groupId);
        startActivityForResult(intent, ContactsSelectorActivity.REMOVE_PARTICIPANTS_FROM_GROUP);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Closes the screen when the server reports a deletion. Only a Long payload equal to this
     * screen's groupId closes it, so deletions of other groups are ignored.
     */
    class FinishOnGroupDeleteRunnable implements Runnable {
        Object payload;

        FinishOnGroupDeleteRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            if (payload instanceof Long) {
                // groupId is boxed to a Long here, so equals compares the numeric values.
                if (payload.equals(groupId)) {
                    CTProfileForGroupActivity.this.finishWithAnimation(0, R.anim.screen_vertical_disappear);
                }
            }
        }

    }


    /**
     * Dismisses only the most recent dialog from showProgress. Before any progress was shown it
     * does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Handles a participant being added: reloads the list and clears the cached member avatars
     * before redrawing the group avatar, so the composite picture reflects the new membership.
     */
    class ReloadGroupRunnable implements Runnable {
        Object payload;

        ReloadGroupRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            loadParticipants();
            AvatarManager.getInstance().evictMemberAvatars(groupId);
            AvatarManager.getInstance().showGroupAvatar(groupAvatarView, groupId, true, ImageSize.USER_PROFILE);
        }
    }

    /**
     * Shows the payload as a String toast for a failed conversation creation and ends the progress
     * started by sendMessageToGroup.
     */
    class ToastRunnable implements Runnable {
        Object payload;

        ToastRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            Toast.makeText(CTProfileForGroupActivity.this, (String) payload, Toast.LENGTH_SHORT).show();
            dismissProgress();
        }
    }


    /**
     * Handles a conversation-created result whose payload is cast to a long id. An id of -1 shows
     * the not-created toast, and every result dismisses the progress dialog. extra holds
     * Message.arg2 from the handler.
     */
    class GroupCreateResultRunnable implements Runnable {
        Object payload;
        Object extra;

        GroupCreateResultRunnable(Object payload, Object extra) {
            this.payload = payload;
            this.extra = extra;
        }

        public void run() {
            long groupId = (long) payload;
            if (groupId == -1) {
                Toast.makeText(CTProfileForGroupActivity.this, getString(R.string.groupWasntCreated), Toast.LENGTH_SHORT).show();
            }
            dismissProgress();
        }
    }

    /**
     * Fetches the group's contacts asynchronously. A null result leaves the current list and
     * adapter untouched. Otherwise the list is replaced by its sorted form and the whole
     * RecyclerView is rebuilt.
     */
    private void loadParticipants() {
        GroupRepository.getInstance().getContactsAsync(groupId, null, new ResultCallback<ArrayList<ContactBean>>() {
            @Override
            public void onResult(ArrayList<ContactBean> result) {
                if (result != null) {
                    participants = result;
                    participants = CommonUtils.sortSortables(participants);
                    refreshParticipantList();
                }
            }
        });
    }


    /**
     * Builds a new layout manager and a new adapter on every call, so the adapter always wraps the
     * current participants list. Nothing happens until both the view and the list exist. The count
     * label uses the list size both as the plural quantity and as the format argument, so 3
     * participants picks the plural form for 3 and prints 3.
     */
    private void refreshParticipantList() {
        if (participantList != null && participants != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false);
            participantList.setLayoutManager(layoutManager);

            participantAdapter = new GroupContactAdapter(this,
                    participants, true, true, this, 1);
            participantList.setAdapter(participantAdapter);
            participantList.setNestedScrollingEnabled(false);
            participantCountView.setText(getResources().getQuantityString(R.plurals.membersInGroupPluralParametrized, participants.size(), participants.size()));
        }
    }

    /**
     * Keeps the dialog in a field because onEditNameResult later reads the typed text from this
     * same instance.
     */
    private void showEditNameDialog() {
        editNameDialog = CTEditTextDialog.newInstance(groupName,
                getString(R.string.editGroupName));
        CommonUtils.showDialogSafely(CTProfileForGroupActivity.this, CTEditTextDialog.TAG, editNameDialog);
    }

    /**
     * Inflates a new popup on every call and stores it, so onStop can dismiss whichever popup is
     * showing. The transparent background together with setOutsideTouchable(true) lets a touch
     * outside the popup close it.
     */
    private void showOptionsMenu(int popupMenuRes, View anchorView) {
        LayoutInflater layoutInflater = (LayoutInflater)
                getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(popupMenuRes, null);
        optionsPopup = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionsPopup.setOutsideTouchable(true);
        SecureTextView edit_group_name = (SecureTextView) popupView.findViewById(R.id.edit_group_name);
        SecureTextView add_group_participant = (SecureTextView) popupView.findViewById(R.id.add_group_participant);
        SecureTextView delete_group_participant = (SecureTextView) popupView.findViewById(R.id.delete_group_participant);
        SecureTextView delete_group = (SecureTextView) popupView.findViewById(R.id.delete_group);
        edit_group_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog();
                optionsPopup.dismiss();
            }
        });

        delete_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item dismisses the popup before its action, so the popup does not stay
                // over the dialog or the selector screen it opens.
                optionsPopup.dismiss();
                showDeleteGroupDialog();

            }
        });

        add_group_participant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPopup.dismiss();
                startAddParticipant();

            }
        });

        delete_group_participant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPopup.dismiss();
                startRemoveParticipant();

            }
        });


        optionsPopup.showAsDropDown(anchorView);
    }


    /**
     * Handles the rename dialog buttons, using the clicked view's tag as the choice. OK rejects
     * names longer than 25 characters (a 26-character name only toasts), then an unchanged name,
     * then a name this user already has for another group. Only a name that passes all three
     * checks is sent by updateGroupName. Cancel and any other tag do nothing.
     */
    private void onEditNameResult(Object payload) {
        if (payload instanceof String) {
            switch ((String) payload) {
                case "OK_BUTTON_TAG":
                    String text = editNameDialog.getText();
                    if (text.length() > 25) {
                        Toast.makeText(CTProfileForGroupActivity.this, R.string.nameToLong, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (text.equals(groupName)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.groupNameNotChanged), Toast.LENGTH_SHORT).show();
                    } else if (GroupRepository.getInstance().containsName(userId, text)) {
                        Toast.makeText(CTProfileForGroupActivity.this, getString(R.string.groupWithNameIsAlreadyExists, text), Toast.LENGTH_LONG).show();
                    } else {
                        updateGroupName(groupId, text);
                    }
                    break;
                case "CANCEL_BUTTON_TAG":
                    break;

                default:

            }
        }
    }

    /**
     * The two message rows use the debounced listener so repeated taps do not open several
     * selector screens. The other controls use this activity's onClick.
     */
    private void setClickListeners() {
        exitButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        addPeopleLayout.setOnClickListener(this);
        deleteGroupButton.setOnClickListener(this);
        groupMessageLayout.setOnClickListener(clickDebounceListener);
        dispatchMessageLayout.setOnClickListener(clickDebounceListener);
    }

    /**
     * Creates a new non-cancelable dialog each time and overwrites the field. The progress can
     * therefore only be ended by dismissProgress.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.createNewChatProgress));
        progressDialog.show();
    }

    /**
     * Sends the new title with fixed defaults (empty description, ContactGroups type, Active
     * status, organization 0) and an empty member assignment list. The name view does not change
     * here; refreshNameTask updates it when EVENT_GROUP_DETAILS_UPDATED arrives.
     */
    private void updateGroupName(long groupId, String groupName) {
        ArrayList<MemberAssignment> members = new ArrayList<>();

        Group.GroupBuilder groupBuilder = Group.newBuilder();
        groupBuilder.setTitle(groupName);
        groupBuilder.setGroupId(groupId);
        groupBuilder.setDescription("");
        groupBuilder.setGroupType(GroupType.ContactGroups);
        groupBuilder.setStatus(GroupStatus.Active);
        groupBuilder.setOrganizationId(0L);

        GroupUpdateRequest groupUpdateRequest = new GroupUpdateRequest();
        groupUpdateRequest.setGroup(groupBuilder.build());
        groupUpdateRequest.setMemberAssignments(members);
        TaskDispatcher.getInstance().updateConversationsStatusBatch(this, groupUpdateRequest);
    }

    @Override
    public void onResponse(String responseCode, Object requestExtra, Object responseExtra) throws Exception {

    }

    /**
     * Turns a confirmed dialog into an EventBus event that this activity itself listens to, so the
     * actual request is made later in the handler chain. Removing the last contact is treated like
     * deleting the whole group.
     */
    @Override
    public void onRemoveConfirmed(BaseRemoveAlertDialog.RemoveType removeType, @Nullable Long id) {
        switch (removeType) {
            case GROUPS:
                EventBus.getInstance().dispatchEvent("EVENT_GROUP_DELETE", null);
                break;
            case GROUP_CONTACT:
                // The single member id travels as a Long payload, which RemoveMembersRunnable
                // turns into a one-element request.
                EventBus.getInstance().dispatchEvent("EVENT_GROUP_CONTACT_DELETE", id);
                break;
            case GROUP_LAST_CONTACT:
                EventBus.getInstance().dispatchEvent("EVENT_GROUP_DELETE", null);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as onRemoveConfirmed, except that the contact ids go out as a long[], which
     * RemoveMembersRunnable converts with toLongList.
     */
    @Override
    public void onRemoveMultiConfirmed(BaseRemoveAlertDialog.RemoveType removeType, @Nullable long[] contactIds) {
        switch (removeType) {
            case GROUPS:
                EventBus.getInstance().dispatchEvent("EVENT_GROUP_DELETE", null);
                break;
            case GROUP_CONTACT:
                EventBus.getInstance().dispatchEvent("EVENT_GROUP_CONTACT_DELETE", contactIds);
                break;
            case GROUP_LAST_CONTACT:
                EventBus.getInstance().dispatchEvent("EVENT_GROUP_DELETE", null);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the network before asking, so no confirmation dialog appears while offline. A
     * confirmation comes back through onRemoveConfirmed with type GROUPS.
     */
    public void showDeleteGroupDialog() {
        if (!NetworkUtil.isNetworkConnected(CTAppExtension.getAppContext())) {
            NetworkUtil.showNoNetworkMessage(CTAppExtension.getAppContext());
            return;
        }
        final RemoveAlertDialogFragment removeDialog = RemoveAlertDialogFragment.createInstance(BaseRemoveAlertDialog.RemoveType.GROUPS, false);
        CommonUtils.showDialogSafely(CTProfileForGroupActivity.this, RemoveAlertDialogFragment.TAG, removeDialog);
    }

    /**
     * Sends the delete request for this screen's groupId, ignoring the payload (onRemoveConfirmed
     * sends null). The network is checked again because time can pass between the confirmation and
     * this run.
     */
    class DeleteGroupRequestRunnable implements Runnable {
        Object payload;

        DeleteGroupRequestRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            if (!NetworkUtil.isNetworkConnected(CTAppExtension.getAppContext())) {
                NetworkUtil.showNoNetworkMessage(CTAppExtension.getAppContext());
                return;
            }
            RemoveGroupRequest removeGroupRequest = new RemoveGroupRequest();
            removeGroupRequest.setGroupId(groupId);
            TaskDispatcher.getInstance().removeGroup(CTAppExtension.getAppContext(), removeGroupRequest);
        }

    }

    /**
     * Builds a remove-members request from either a single Long or a long[] payload. Any other
     * payload type sends nothing. userId is the requesting member and groupId the target group.
     */
    class RemoveMembersRunnable implements Runnable {
        Object payload;

        RemoveMembersRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            if (!NetworkUtil.isNetworkConnected(CTAppExtension.getAppContext())) {
                NetworkUtil.showNoNetworkMessage(CTAppExtension.getAppContext());
                return;
            }

            //check arg type and convert to arrayList of long values
            if (payload instanceof Long) {
                long singleMember = (long) payload;
                ArrayList<Long> values = new ArrayList<>();
                values.add(singleMember);
                RemoveMembersFromGroupRequest removeGroupMemberRequestBuilder = new RemoveMembersFromGroupRequest();
                removeGroupMemberRequestBuilder.setMemberId(userId);
                removeGroupMemberRequestBuilder.setMemberIds(values);
                removeGroupMemberRequestBuilder.setGroupId(groupId);
                TaskDispatcher.getInstance().removeGroupContact(CTAppExtension.getAppContext(), removeGroupMemberRequestBuilder);
            }
            if (payload instanceof long[]) {
                ArrayList<Long> values = toLongList((long[]) payload);
                RemoveMembersFromGroupRequest removeGroupMemberRequestBuilder = new RemoveMembersFromGroupRequest();
                removeGroupMemberRequestBuilder.setMemberId(userId);
                removeGroupMemberRequestBuilder.setMemberIds(values);
                removeGroupMemberRequestBuilder.setGroupId(groupId);
                TaskDispatcher.getInstance().removeGroupContact(CTAppExtension.getAppContext(), removeGroupMemberRequestBuilder);
            }
        }

    }

    /**
     * Applies a server-confirmed removal of a list of ids. Each id is removed from the adapter and
     * from the first matching participant, and the loop breaks right after removing, because
     * continuing a for-each over a list just changed would throw ConcurrentModificationException.
     * The count label is updated even when the payload is not a list.
     */
    class RemoveContactIdsRunnable implements Runnable {
        Object payload;

        RemoveContactIdsRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            if (payload instanceof ArrayList) {
                ArrayList<Long> values = (ArrayList<Long>) payload;
                Iterator<Long> iterator = values.iterator();
                while (iterator.hasNext()) {
                    Long contactId = iterator.next();
                    participantAdapter.removeMember(contactId);
                    ArrayList<ContactBean> contactBeans = participants;
                    for (ContactBean contactBean : contactBeans) {
                        if (contactBean.getMemberId() == contactId) {
                            participants.remove(contactBean);
                            break;
                        }
                    }
                }

                // Cached member avatars are cleared before redrawing so the group avatar is
                // rebuilt from the remaining members.
                AvatarManager.getInstance().evictMemberAvatars(groupId);
                AvatarManager.getInstance().showGroupAvatar(groupAvatarView, groupId, true, ImageSize.USER_PROFILE);

            }
            participantCountView.setText(getResources().getQuantityString(R.plurals.membersInGroupPluralParametrized, participants.size(), participants.size()));
        }

    }

    /**
     * Removes every participant whose member id matches an entry in the payload list of
     * ContactBeans. Matches are gathered first and removed in a second loop so the list is never
     * changed while it is being iterated. The list is then rebuilt, and the avatar and count are
     * refreshed.
     */
    class RemoveContactsRunnable implements Runnable {
        Object payload;

        RemoveContactsRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            ArrayList<ContactBean> values = new ArrayList<>();
            ArrayList<ContactBean> newValues = participants;
            for (ContactBean contactBean : newValues) {
                for (ContactBean contactId : (ArrayList<ContactBean>) payload) {
                    if (contactBean.getMemberId() == contactId.getMemberId()) {
                        values.add(contactBean);
                    }
                }
            }
            for (ContactBean contactId : values) {
                participants.remove(contactId);
            }
            participantAdapter.notifyDataSetChanged();
            refreshParticipantList();
            AvatarManager.getInstance().evictMemberAvatars(groupId);
            AvatarManager.getInstance().showGroupAvatar(groupAvatarView, groupId, true, ImageSize.USER_PROFILE);
            participantCountView.setText(getResources().getQuantityString(R.plurals.membersInGroupPluralParametrized, participants.size(), participants.size()));
        }

    }

    /**
     * Reloads participants and the avatar only when the payload is a Pair2 whose first value is
     * this groupId as a Long and whose second value is Boolean true. Any other shape or group is
     * ignored.
     */
    class ContactListReceivedRunnable implements Runnable {
        Object payload;

        ContactListReceivedRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            if (payload instanceof Pair2) {
                Pair2 pair = (Pair2) payload;
                if (pair.first instanceof Long) {
                    if (groupId == (long) pair.first) {
                        if (pair.second instanceof Boolean) {
                            if ((boolean) pair.second) {
                                loadParticipants();
                                AvatarManager.getInstance().evictMemberAvatars(groupId);
                                AvatarManager.getInstance().showGroupAvatar(groupAvatarView, groupId, true, ImageSize.USER_PROFILE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Toasts the failure text for a group details update. Non-String payloads are dropped
     * silently.
     */
    class ShowErrorRunnable implements Runnable {
        Object payload;

        ShowErrorRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            if (payload instanceof String) {
                Toast.makeText(CTProfileForGroupActivity.this, (String) payload, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Re-reads the group from GroupRepository after adding completes and updates the stored name
     * and the title. It does the same as refreshNameTask and ignores its payload.
     */
    class RefreshGroupNameRunnable implements Runnable {
        Object payload;

        RefreshGroupNameRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            ContactGroup group = GroupRepository.getInstance().getGroup(groupId);
            if (group != null) {
                groupName = group.getName();
                groupNameView.setText(groupName);
            }
        }

    }

    /**
     * Acts only when the wrapped result's member id equals userId and the adapter exists. It
     * refreshes that entry, and it also redraws the group avatar when the adapter reports the
     * member as present.
     */
    class ContactAvatarRunnable implements Runnable {
        Object payload;

        ContactAvatarRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            if (payload instanceof ResultWrapper) {
                ResultWrapper wrapper = (ResultWrapper) payload;
                if (wrapper.getResult().getMemberId() == userId) {
                    if (participantAdapter != null) {
                        participantAdapter.refreshMember(wrapper.getTimestamp(), wrapper.isReady());
                        if (participantAdapter.containsMember(wrapper.getTimestamp(), wrapper.isReady())) {
                            AvatarManager.getInstance().showGroupAvatar(groupAvatarView, groupId, true, ImageSize.USER_PROFILE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the adapter entry when the avatar's media id matches the screen's userId. The
     * local variable shadows the field, which is why the comparison names the outer instance
     * explicitly.
     */
    class ProfileAvatarUpdateRunnable implements Runnable {
        Object payload = null;

        ProfileAvatarUpdateRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
            if (payload instanceof AvatarInfo) {
                AvatarInfo info = (AvatarInfo) payload;
                long userId = info.getMediaId();
                if (CTProfileForGroupActivity.this.userId == userId) {
                    if (participantAdapter != null) {
                        participantAdapter.refreshMember(info.getMediaId(), true);
                    }
                }
            }

        }
    }


    /**
     * Asks for confirmation before removing a member, after checking the network. When the adapter
     * holds exactly two items, removing one is treated as removing the last contact: the dialog
     * gets type GROUP_LAST_CONTACT with no id, and confirming it deletes the whole group.
     */
    @Override
    public void onDeleteGroupMember(long memberId) {
        if (!NetworkUtil.isNetworkConnected(CTAppExtension.getAppContext())) {
            NetworkUtil.showNoNetworkMessage(CTAppExtension.getAppContext());
            return;
        }
        super.onDeleteGroupMember(memberId);
        RemoveAlertDialogFragment dialog = null;
        if (participantAdapter.getItemCount() == 2) {
            dialog = RemoveAlertDialogFragment.createInstance(
                    BaseRemoveAlertDialog.RemoveType.GROUP_LAST_CONTACT, null, false);
        } else {
            dialog = RemoveAlertDialogFragment.createInstance(
                    BaseRemoveAlertDialog.RemoveType.GROUP_CONTACT, memberId, false);
        }
        CommonUtils.showDialogSafely(CTProfileForGroupActivity.this, RemoveAlertDialogFragment.TAG, dialog);
    }

    @Override
    public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType removeType) {

    }

    /**
     * Interval passed to DebouncedClickListener for the message rows.
     */
    private static final long DOUBLE_CLICK_TIME_DELTA = 5000;

    /**
     * Routes debounced taps on the two message rows to openConversation with the matching type.
     * Other ids are ignored.
     */
    private DebouncedClickListener clickDebounceListener =
            new DebouncedClickListener(DOUBLE_CLICK_TIME_DELTA) {
                @Override
                public void onDebouncedClick(View v) {

                    switch (v.getId()) {
                        case R.id.profile_dispatch_message_layout:
                            openConversation(ConversationType.Dispatch);
                            break;
                        case R.id.profile_message_layout:
                            openConversation(ConversationType.Group);
                            break;
                        default:
                            break;
                    }
                }
            };


    /**
     * Closes with the same vertical exit animation as the exit button instead of the default back
     * transition.
     */
    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    /**
     * Dispatches clicks from this screen's buttons and from the rename dialog's OK and Cancel
     * buttons. For the dialog buttons, the view's tag tells onEditNameResult which one was
     * pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_group_button:
                showDeleteGroupDialog();
                break;
            case R.id.add_people_layout:
                startAddParticipant();
                break;
            case R.id.exit_page:
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            case R.id.options_menu:
                showOptionsMenu(R.layout.profile_group_popup_menu, optionsButton);
                break;
            case R.id.okButton:
                onEditNameResult(v.getTag());
                break;
            case R.id.cancelButton:
                onEditNameResult(v.getTag());
                break;
            default:
                break;

        }
    }


    /**
     * Sets up the screen in a required order: layout, then the launch check, then the ids, then
     * views, listeners and the asynchronous participant load. When ensureLaunched fails it returns
     * before any view field is bound. The title and creation date are filled only when
     * GroupRepository already has the group.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_profile_group);

        overridePendingTransition(R.anim.screen_vertical_appear, 0);

        if (!ensureLaunched())
            return;
        // A missing extra falls back to 0, so every later lookup targets group id 0.
        groupId = getIntent().getLongExtra(EXTRA_GROUP_ID, 0);
        userId = AppPreferences.getCachedTimestamp(CTProfileForGroupActivity.this);
        initViews();
        setClickListeners();
        loadParticipants();

        ContactGroup group = GroupRepository.getInstance().getGroup(groupId);
        if (group != null) {
            groupName = group.getName();
            String created = getString(R.string.groupCreated,
                    DateTimeUtils.formatTime(CTProfileForGroupActivity.this,
                            group.getCreatedTime(), 5));
            groupNameView.setText(groupName);
            createdDateView.setText(created);
        }
        AvatarManager.getInstance().showGroupAvatar(groupAvatarView, groupId, true, ImageSize.USER_PROFILE);

    }



    /**
     * Removes the conversation-created listener, which onStop leaves registered, and closes any
     * progress dialog still showing so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED", this);
        dismissProgress();
    }

    /**
     * Resets the debounce timer so the message rows respond at once when the user returns from a
     * screen they opened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (clickDebounceListener != null)
            clickDebounceListener.resetClickTime();
    }

    /**
     * Registers for every event handleUIEvent maps, except the conversation-created failure event,
     * so results arriving while the screen is visible reach the handler.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getInstance().addListener("EVENT_GROUP_DELETE", this);
        EventBus.getInstance().addListener("EVENT_GROUP_DELETED_FROM_SERVER", this);
        EventBus.getInstance().addListener("EVENT_GROUP_CONTACT_DELETE", this);
        EventBus.getInstance().addListener("EVENT_GROUP_MULTIPLE_CONTACT_DELETED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_CONTACT_DELETE_FROM_SERVER", this);
        EventBus.getInstance().addListener("EVENT_GROUP_CONTACT_ADDED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_DETAILS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_DETAILS_UPDATED_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_CONTACT_PROFILE_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_ADDING_COMPLETED", this);
        EventBus.getInstance().addListener("EVENT_PROFILE_AVATAR_UPDATE", this);
        EventBus.getInstance().addListener("EVENT_CONTACT_AVATAR_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_CONTACT_LIST_RECEIVED", this);
    }

    /**
     * Unregisters the listeners added in onStart except EVENT_CONVERSATION_CREATED, and closes an
     * open options popup.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getInstance().removeListener("EVENT_GROUP_DELETE", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_DELETED_FROM_SERVER", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_CONTACT_DELETE", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_MULTIPLE_CONTACT_DELETED", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_CONTACT_DELETE_FROM_SERVER", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_CONTACT_ADDED", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_DETAILS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_DETAILS_UPDATED_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_PROFILE_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_ADDING_COMPLETED", this);
        EventBus.getInstance().removeListener("EVENT_PROFILE_AVATAR_UPDATE", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_AVATAR_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_CONTACT_LIST_RECEIVED", this);
        if (optionsPopup != null)
            optionsPopup.dismiss();

    }

    /**
     * Runs the base handling first, then translates the event name into a message code in arg1 and
     * the payload into obj. The details-updated event carries no payload because refreshNameTask
     * reads the group again. Unmapped events leave arg1 at 0 and are not sent, and the obtained
     * Message is simply not used.
     */
    @Override
    public void handleUIEvent(String event, @Nullable Object payload) {
        super.handleUIEvent(event, payload);

        Message msg = eventHandler.obtainMessage();
        msg.arg1 = 0;
        switch (event) {
            case "EVENT_GROUP_DELETE":
                msg.arg1 = MSG_GROUP_DELETE;
                msg.obj = payload;
                break;
            case "EVENT_GROUP_DELETED_FROM_SERVER":
                msg.arg1 = MSG_GROUP_DELETED_FROM_SERVER;
                msg.obj = payload;
                break;
            case "EVENT_GROUP_CONTACT_DELETE":
                msg.arg1 = MSG_GROUP_CONTACT_DELETE;
                msg.obj = payload;
                break;
            case "EVENT_GROUP_MULTIPLE_CONTACT_DELETED":
                msg.arg1 = MSG_GROUP_MULTIPLE_CONTACT_DELETED;
                msg.obj = payload;
                break;
            case "EVENT_GROUP_CONTACT_DELETE_FROM_SERVER":
                msg.arg1 = MSG_GROUP_CONTACT_DELETE_FROM_SERVER;
                msg.obj = payload;
                break;
            case "EVENT_GROUP_CONTACT_ADDED":
                msg.arg1 = MSG_GROUP_CONTACT_ADDED;
                msg.obj = payload;
                break;
            case "EVENT_GROUP_DETAILS_UPDATED":
                msg.arg1 = MSG_GROUP_DETAILS_UPDATED;
                break;
            case "EVENT_GROUP_DETAILS_UPDATED_FAILURE":
                msg.arg1 = MSG_GROUP_DETAILS_UPDATED_FAILURE;
                msg.obj = payload;
                break;
            case "EVENT_CONTACT_PROFILE_RECEIVED":
                msg.arg1 = MSG_CONTACT_PROFILE_RECEIVED;
                msg.obj = payload;
                break;
            case "EVENT_GROUP_ADDING_COMPLETED":
                msg.arg1 = MSG_GROUP_ADDING_COMPLETED;
                msg.obj = payload;
                break;
            case "EVENT_PROFILE_AVATAR_UPDATE":
                msg.arg1 = MSG_PROFILE_AVATAR_UPDATE;
                msg.obj = payload;
                break;
            case "EVENT_CONTACT_AVATAR_UPDATED":
                msg.arg1 = MSG_CONTACT_AVATAR_UPDATED;
                msg.obj = payload;
                break;
            case "EVENT_CONVERSATION_CREATED":
                msg.arg1 = MSG_CONVERSATION_CREATED;
                msg.obj = payload;
                break;
            case "EVENT_CONVERSATION_CREATED_FAILURE":
                msg.arg1 = MSG_CONVERSATION_CREATED_FAILURE;
                msg.obj = payload;
                break;

            case "EVENT_GROUP_CONTACT_LIST_RECEIVED":
                msg.arg1 = MSG_GROUP_CONTACT_LIST_RECEIVED;
                msg.obj = payload;
                break;
        }
        if (msg.arg1 > 0) {
            eventHandler.sendMessage(msg);
        }

    }

    /**
     * Runs each code on the handler's looper. Most codes post their Runnable 50 ms later wrapped
     * in a Thread. Posting a Thread only calls its run(), which calls the wrapped Runnable on this
     * same looper, so no new thread is started. Contact profile updates are applied at once rather
     * than delayed.
     */
    public class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case MSG_GROUP_DELETE:
                    postDelayed(new Thread(new DeleteGroupRequestRunnable(msg.obj)), 50);
                    break;
                case MSG_GROUP_DELETED_FROM_SERVER:
                    postDelayed(new Thread(new FinishOnGroupDeleteRunnable(msg.obj)), 50);
                    break;
                case MSG_GROUP_CONTACT_DELETE:
                    postDelayed(new Thread(new RemoveMembersRunnable(msg.obj)), 50);
                    break;
                case MSG_GROUP_CONTACT_DELETE_FROM_SERVER:
                    postDelayed(new Thread(new RemoveContactIdsRunnable(msg.obj)), 50);
                    break;
                case MSG_GROUP_MULTIPLE_CONTACT_DELETED:
                    postDelayed(new Thread(new RemoveContactsRunnable(msg.obj)), 50);
                    break;
                case MSG_GROUP_CONTACT_ADDED:
                    postDelayed(new Thread(new ReloadGroupRunnable(msg.obj)), 50);
                    break;
                case MSG_GROUP_DETAILS_UPDATED:
                    postDelayed(refreshNameTask, 50);
                    break;
                case MSG_GROUP_DETAILS_UPDATED_FAILURE:
                    postDelayed(new Thread(new ShowErrorRunnable(msg.obj)), 50);
                    break;
                case MSG_CONTACT_PROFILE_RECEIVED:
                    // The payload must be an MbnInfo3 for this cast. Its member id and presence
                    // status go straight to the adapter.
                    MbnInfo3 contactBean = (MbnInfo3) msg.obj;
                    updateContactState(contactBean.getMemberId(), contactBean.getPresenceStatus());
                    break;
                case MSG_GROUP_ADDING_COMPLETED:
                    postDelayed(new Thread(new RefreshGroupNameRunnable(msg.obj)), 50);
                    break;
                case MSG_PROFILE_AVATAR_UPDATE:
                    postDelayed(new Thread(new ProfileAvatarUpdateRunnable(msg.obj)), 50);
                    break;
                case MSG_CONTACT_AVATAR_UPDATED:
                    postDelayed(new Thread(new ContactAvatarRunnable(msg.obj)), 50);
                    break;
                case MSG_CONVERSATION_CREATED:
                    // arg2 is never set in handleUIEvent, so the extra carries that field's
                    // default value.
                    postDelayed(new Thread(new GroupCreateResultRunnable(msg.obj, msg.arg2)), 50);
                    break;
                case MSG_CONVERSATION_CREATED_FAILURE:
                    postDelayed(new Thread(new ToastRunnable(msg.obj)), 50);
                    break;
                case MSG_GROUP_CONTACT_LIST_RECEIVED:
                    postDelayed(new Thread(new ContactListReceivedRunnable(msg.obj)), 50);
                    break;
            }
            super.handleMessage(msg);

        }

    }

    /**
     * Shared single instance used for details-updated events. It reloads the group by groupId and
     * updates the stored name and the title, and it does nothing if the group is no longer in the
     * repository.
     */
    final Runnable refreshNameTask = new Runnable() {
        @Override
        public void run() {
            ContactGroup group = GroupRepository.getInstance().getGroup(groupId);
            if (group != null) {
                groupName = group.getName();
                groupNameView.setText(groupName);
            }
        }
    };

}
