/*
 * Shows a conversation's profile screen: subject or participant names, avatar, creator, creation
 * time, shared-file count, participant and admin counts, the notification switch, and the
 * open/close, leave and delete controls. onCreate reads the conversation id from the intent and
 * loads the cached conversation and its creator. loadParticipants then fetches participants
 * asynchronously, and its callback picks the one-to-one, group or dispatch layout and rebuilds the
 * list adapter. While started, the activity listens on EventBus; handleUIEvent turns each event
 * key into a MSG_ code for EventHandler, which reruns the matching refresh, mostly after 50 ms.
 * Leave, delete, open/close and member removal go through confirmation dialogs to
 * onRemoveConfirmed, which sends requests through TaskDispatcher.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.LeaveConversationRequest;
import app.chat.request.UpdateConversationDetailsRequest;
import app.chat.request.UpdateConversationStatusRequest;
import app.chat.request.UpdateParticipantsRequest;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;
import app.member.MemberPresence;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.member.model.AvatarInfo;
import app.member.model.UserProfile;
import app.contacts.model.ResultWrapper;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageManager;
import app.data.manager.ResultCallback;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.ConversationParticipant;
import app.contacts.model2.LogSection;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.MbnInfo3;
import app.contacts.adapter.GroupContactAdapter;
import app.events.ConversationDeletingManager;
import app.events.EventBus;
import app.events.UiEventListener;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ToggleButtonRelativeLayout;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTEditTextDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * Displays the profile for a conversation.
 * <p/>
 * If the conversation selected is a one-to-one conversation, then this screen displays its two participants.<BR>
 * If the conversation is a group or dispatch conversation, then this screen displays the conversation profile,
 * including the subject and list of participants in the conversation.
 */
@Deprecated
public class CTProfileForConversationActivity extends BaseProfileActivity implements View.OnClickListener,
        RemoveAlertDialogFragment.RemoveAlertListener, UiEventListener {

    /**
     * Intent extra holding the conversation id as a long. When it is absent, onCreate falls back
     * to 0 and uses that for every lookup.
     */
    public static final String CONVERSATION_ID_EXTRA = "conversation_id_extra";
    /**
     * Message codes carried in Message.arg1 from handleUIEvent to EventHandler. Each must stay
     * above zero, because handleUIEvent sends only messages whose arg1 is positive and uses 0 to
     * mean the key matched nothing.
     */
    private static final int MSG_CONVERSATION_CONTACT_DELETE = 1;
    private static final int MSG_CONVERSATION_CONTACT_DELETED_FROM_SERVER = 2;
    private static final int MSG_CONVERSATION_CONTACT_ADDED = 3;
    private static final int MSG_CONVERSATION_LEAVE = 5;
    private static final int MSG_CONVERSATION_LEAVE_FAILURE = 6;
    private static final int MSG_CONVERSATION_DETAILS_UPDATED = 7;
    private static final int MSG_CONVERSATION_PARTICIPANTS_UPDATED = 8;
    private static final int MSG_CONVERSATION_STATUS_UPDATED = 9;
    private static final int MSG_CONVERSATION_STATUS_UPDATED_FAILURE = 10;
    private static final int MSG_MEMBER_STATUS_UPDATED = 11;
    private static final int MSG_CONTACT_PROFILE_RECEIVED = 12;
    private static final int MSG_CONVERSATION_REMOVED = 13;
    private static final int MSG_PROFILE_AVATAR_UPDATE = 14;
    private static final int MSG_CONTACT_AVATAR_UPDATED = 15;
    private static final int MSG_STANDARD_CONTACT_PROFILE_RECEIVED = 16;
    private static final int MSG_MESSAGE_LIST_REFRESHED = 17;
    private static final int MSG_CONVERSATION_DETAILS_UPDATE_FAILURE = 18;
    private static final int MSG_CONVERSATION_ADMINS_UPDATED = 19;

    /**
     * Syncs the existing adapter with the list from the non-async getAllConversations, then
     * refreshes the counts. No new adapter is built here and the dispatch owner filter from
     * loadParticipants is not applied. This task runs when a participant was deleted on the
     * server.
     */
    final Runnable refreshParticipantsTask = new Runnable() {
        @Override
        public void run() {
            if (participantAdapter != null) {
                participantAdapter.syncMembers(ConversationManager.getInstance().getAllConversations(currentMemberId, conversationId));
            }
            updateCounts();
        }
    };
    /**
     * Reloads participants asynchronously. false marks a later load, so the type-specific layout
     * is redone only if the current member's admin flag changed.
     */
    final Runnable reloadOnContactAdded = new Runnable() {
        @Override
        public void run() {
            loadParticipants(false);
        }
    };
    /**
     * Same reload as reloadOnContactAdded, used when admins change. A changed admin flag makes the
     * callback re-apply the layout, and the new adapter gets the new flag.
     */
    final Runnable reloadOnAdminsUpdated = () -> loadParticipants(false);
    /**
     * Re-reads the subject after a details update. One-to-one conversations are skipped because
     * their title is built from participant names, and a null lookup leaves the old subject on
     * screen. conversationSubject is updated as well, so the rename dialog's unchanged-name check
     * compares against the new value.
     */
    final Runnable refreshSubjectTask = new Runnable() {
        @Override
        public void run() {
            if (conversationBean == null || conversationBean.getType() == ConversationType.OneToOne.ordinal()) {
                return;
            }
            Conversation bean = ConversationManager.getInstance().getCurrentMember(conversationId);
            if (bean != null) {
                conversationSubject = bean.getSubject();
                titleText.setText(conversationSubject);
            }
        }
    };
    /**
     * Reload after the participant set changes. loadParticipants' callback replaces both the
     * participants field and the adapter.
     */
    final Runnable reloadOnParticipantsUpdated = new Runnable() {
        @Override
        public void run() {
            loadParticipants(false);
        }
    };

    /**
     * Handles event bus notifications on the thread the activity was created on, delaying the work slightly.
     */
    public class EventHandler extends Handler {
        /**
         * Dispatches on msg.arg1, not msg.what. Most codes post a task 50 ms later on this same
         * handler; member status, contact profile and conversation removal act at once. Where a
         * task is wrapped in new Thread, that thread is never started: the handler calls its
         * run(), which runs the task here on the handler's own thread. The casts expect a
         * MemberPresence payload for member status and an MbnInfo3 payload for contact profile;
         * any other type throws ClassCastException.
         */
        @Override
        public void handleMessage(Message msg) {
            int msgCode = msg.arg1;
            switch (msgCode) {
                case MSG_CONVERSATION_CONTACT_DELETE:
                    // A null or non-Long payload, such as a null id passed on from the removal
                    // dialog, is dropped and nothing is deleted.
                    if (msg.obj instanceof Long) {
                        this.postDelayed(new DeleteContactTask((Long)msg.obj), 50);
                    }
                    break;
                case MSG_CONVERSATION_CONTACT_DELETED_FROM_SERVER:
                    this.postDelayed(refreshParticipantsTask, 50);
                    break;
                case MSG_CONVERSATION_CONTACT_ADDED:
                    this.postDelayed(reloadOnContactAdded, 50);
                    break;
                case MSG_CONVERSATION_DETAILS_UPDATED:
                    this.postDelayed(refreshSubjectTask, 50);
                    break;
                case MSG_CONVERSATION_PARTICIPANTS_UPDATED:
                    this.postDelayed(reloadOnParticipantsUpdated, 50);
                    break;
                case MSG_CONVERSATION_ADMINS_UPDATED:
                    this.postDelayed(new Thread(reloadOnAdminsUpdated), 50);
                    break;
                case MSG_CONVERSATION_LEAVE:
                    this.postDelayed(new Thread(new LeaveConversationTask(msg.obj)), 50);
                    break;
                case MSG_CONVERSATION_LEAVE_FAILURE:
                    this.postDelayed(new Thread(new ErrorToastTask(msg.obj)), 50);
                    break;
                // Success and failure both re-read the status. A close or open that
                // onRemoveConfirmed showed in advance is therefore replaced by whatever status
                // ConversationManager reports.
                case MSG_CONVERSATION_STATUS_UPDATED_FAILURE:
                    this.postDelayed(refreshStatusTask, 50);
                    break;
                case MSG_CONVERSATION_STATUS_UPDATED:
                    this.postDelayed(refreshStatusTask, 50);
                    break;
                case MSG_MEMBER_STATUS_UPDATED:
                    MemberPresence presence = (MemberPresence)msg.obj;
                    applyMemberStatus(presence.getMemberId(), presence.getPresenceStatus());
                    break;
                case MSG_CONTACT_PROFILE_RECEIVED:
                    MbnInfo3 profile = (MbnInfo3) msg.obj;
                    applyMemberStatus(profile.getMemberId(), profile.getPresenceStatus());
                    break;
                case MSG_CONVERSATION_REMOVED: {
                    // Closes the screen with the same exit animation as the back and exit buttons.
                    finishWithAnimation(0, R.anim.screen_vertical_disappear);
                    break;
                }
                case MSG_PROFILE_AVATAR_UPDATE: {
                    this.postDelayed(new Thread(new MemberStatusRefreshTask(msg.obj)), 50);
                    break;
                }
                case MSG_CONTACT_AVATAR_UPDATED: {
                    this.postDelayed(new Thread(new AvatarRefreshTask(msg.obj)), 50);
                    break;
                }
                case MSG_STANDARD_CONTACT_PROFILE_RECEIVED: {
                    this.postDelayed(new Thread(new MemberNameUpdateTask(msg.obj)), 50);
                    break;
                }
                case MSG_MESSAGE_LIST_REFRESHED: {
                    this.postDelayed(new Thread(new ParticipantCountRefreshTask()), 50);
                    break;
                }
                case MSG_CONVERSATION_DETAILS_UPDATE_FAILURE: {
                    this.postDelayed(new Thread(new ToastMessageTask(msg.obj)), 50);
                    break;
                }
            }
            // Handler's default handleMessage does nothing, so this call adds no behaviour to the
            // switch above.
            super.handleMessage(msg);
        }

    }

    /**
     * Replaced on every successful loadParticipants and null until the first load completes, so
     * each user of it checks for null first.
     */
    private GroupContactAdapter participantAdapter;
    private RecyclerView participantList;
    private Button closeOpenButton;
    private Button leaveButton;
    private Button deleteButton;
    private ImageView avatarView;
    private SecureTextView titleText;
    private SecureTextView activeText;
    /**
     * Last known subject. It fills the rename dialog and is used to reject a rename that changes
     * nothing.
     */
    private String conversationSubject = null;
    private SecureTextView chatTypeText;
    private SecureTextView createdByText;
    private SecureTextView createdTimeText;
    private SecureTextView sharedFilesCountText;
    private SecureTextView participantCountText;
    private SecureTextView adminsCountText;
    private ImageView secureIcon;
    private View closeOpenContainer;
    private View leaveContainer;
    private View deleteContainer;
    private ImageButton exitButton;
    private ImageButton optionsMenuButton;
    private View secureNoteBackground;
    private SecureTextView secureNoteTitle;
    private SecureTextView secureNoteText;
    private LinearLayout mbnContainer;
    private ImageView mbnFlag;
    private SecureTextView mbnNumberText;
    private View participantsLoader;
    private View addPeopleLayout;
    private View addAdminsLayout;
    private View sharedFilesView;
    private ToggleButtonRelativeLayout notificationSwitch;

    /**
     * Read once in onCreate and never reassigned. It is null when the id is unknown, and then
     * loadParticipants' callback only hides the loader.
     */
    @Nullable
    private Conversation conversationBean;
    /**
     * Whether the conversation is open. It is set from the cached bean in applyConversationType,
     * from a fresh read in refreshStatusTask, and in advance by onRemoveConfirmed. It gates adding
     * people, the admins screen and subject editing, and it chooses which confirmation the
     * open/close button shows.
     */
    private boolean isOpen;
    private boolean isSecure;
    private boolean isGroupType;
    /**
     * Id of the member using the screen, taken from AppPreferences.getCachedTimestamp. It is
     * compared against participant, owner and event payload ids throughout.
     */
    private long currentMemberId;
    /**
     * Member id of the contact returned by ConversationManager.getConversation; it stays 0 when
     * that lookup returns null. Owner checks against it decide the options menu, the delete button
     * and the dispatch filtering.
     */
    private long ownerMemberId;
    private long createdTime;
    /**
     * Recomputed from the full participant list on each group or dispatch load. A change after the
     * first load re-applies the layout.
     */
    private boolean isCurrentMemberAdmin;
    /**
     * Built while the activity is constructed, so the no-argument Handler binds to that thread's
     * looper, the main thread for an activity.
     */
    private EventHandler eventHandler = new EventHandler();
    private long conversationId;
    private String creatorName;
    private String creatorAlias;
    /**
     * List given to the adapter. For a dispatch conversation viewed by someone other than its
     * owner, it holds at most the owner's entry; otherwise it is the full fetched result.
     */
    private ArrayList<ContactBean> participants;
    /**
     * Kept so onStop can dismiss the options popup; it is reassigned each time showOptionsPopup
     * runs.
     */
    private PopupWindow subjectPopup;
    /**
     * Set by showSubjectEditDialog and read when the OK tag arrives, so the OK path expects that
     * dialog to have been shown first.
     */
    private CTEditTextDialog subjectDialog;

    /**
     * Order matters here. findViews must come before bindClickListeners and every view update.
     * ownerMemberId and the creator names are assigned before loadParticipants is called, so its
     * callback can use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_profile_conversation);

        boolean enabled = false;
        overridePendingTransition(R.anim.screen_vertical_appear, 0);

        // When ensureLaunched returns false, the method stops before any view lookup or listener
        // binding, and the view fields stay null.
        if (!ensureLaunched()) {
            return;
        }
        conversationId = getIntent().getLongExtra(CONVERSATION_ID_EXTRA, 0);
        // Load conversation bean
        conversationBean = ConversationManager.getInstance().getCurrentMember(conversationId);

        currentMemberId = AppPreferences.getCachedTimestamp(this);
        // Both flags are false when the bean is null. isGroupType tests the raw type codes 1 and 2
        // and is only passed on to the adapter.
        isSecure = conversationBean != null && conversationBean.getSecure();
        isGroupType = conversationBean != null && (conversationBean.getType() == 1
                || conversationBean.getType() == 2);

        findViews();
        bindClickListeners();

        if(conversationBean != null) {
            conversationSubject = conversationBean.getSubject();
            createdTime = conversationBean.getCreationTime();

            // update the UI
            titleText.setText(conversationSubject);
            setSecureNote(conversationBean.getSecure());
            // The avatar set here is provisional. updateAvatar runs after each participant load
            // and replaces the one-to-one default with the other participant's picture.
            if (conversationBean.getType() == ConversationType.Group.ordinal()) {
                AvatarManager.getInstance().showDefaultGroupAvatar(avatarView, true);
            } else if (conversationBean.getType() == ConversationType.Dispatch.ordinal()) {
                AvatarManager.getInstance().showDispatchAvatar(avatarView, true);
            } else {
                avatarView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.user_default_avatar));
            }
        } else {
            // With no cached bean the header stays empty. The log records the member and
            // conversation ids involved.
            Logger.logWarning(
                    CTProfileForConversationActivity.class.getSimpleName(),
                    LogSection.Message,
                    "mConversationBean is NULL. " +
                            "currMemberId="+currentMemberId +".conversationId="+conversationId
            );
        }

        // Creator details come from this contact. When the contact exists but has no last name,
        // creatorAlias is kept as an empty string rather than null, so the created-by text doesn't
        // print null for it.
        ContactBean conversator =
                ConversationManager.getInstance().getConversation(conversationId, false);
        if(conversator != null) {
            ownerMemberId = conversator.getMemberId();
            creatorName = conversator.getFirstName();
            creatorAlias = "";
            if(conversator.getLastName()!= null){
                creatorAlias = conversator.getLastName();
            }
        }

        // Any stored value above 0 counts as enabled; 0 or less leaves the switch off.
        boolean isEnabled = ConversationManager.getInstance().getNotificationEnabled(conversationId) > 0;
        if (isEnabled) {
            enabled = true;
        }
        notificationSwitch.setTurnedOn(enabled);
        // true marks the first load, which applies the type-specific layout and the active-since
        // text in addition to the list.
        loadParticipants(true);
    }

    /**
     * Group and dispatch conversations get shared default avatars. For one-to-one it picks the
     * other participant: [me, other] and [other, me] both show other, and a single entry is shown
     * even if it is the current member. Secure conversations look the avatar up by member id with
     * -1 as the standard id; standard ones pass -1 as the member id and use the standard id. The
     * stored type must be a valid ConversationType ordinal, or the values() index throws.
     */
    private void updateAvatar() {
        if (conversationBean == null) {
            Logger.logWarning(CTProfileForConversationActivity.class.getSimpleName(),
                    LogSection.Message,
                    "mConversationBean is NULL. Set Up Avatar. " +
                            "currMemberId="+currentMemberId +".conversationId="+conversationId
            );
            return;
        }
        ConversationType type = ConversationType.values()[conversationBean.getType()];
        switch (type) {
            case Group:
                AvatarManager.getInstance().showDefaultGroupAvatar(avatarView, true);
                break;
            case Dispatch:
                AvatarManager.getInstance().showDispatchAvatar(avatarView, true);
                break;
            case OneToOne:
                if(isSecure) {
                    if(participants != null && !participants.isEmpty()) {
                        ContactBean participant = participants.get(0).getMemberId() == currentMemberId &&
                                participants.size()>1?participants.get(1):participants.get(0);
                        AvatarManager.getInstance().showContactAvatar(avatarView, participant.getMemberId(), -1L,
                                true, ImageSize.USER_PROFILE);
                    } else {
                        avatarView.setImageDrawable(ContextCompat.getDrawable(this,
                                R.drawable.user_default_avatar));
                    }
                } else {
                    if(participants != null && !participants.isEmpty()) {
                        ContactBean participant = participants.get(0).getMemberId() == currentMemberId &&
                                participants.size()>1?participants.get(1):participants.get(0);
                        AvatarManager.getInstance().showContactAvatar(avatarView, -1L, participant.getStandardId(),
                                true, ImageSize.USER_PROFILE);
                    } else {
                        avatarView.setImageDrawable(ContextCompat.getDrawable(this,
                                R.drawable.user_default_avatar));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Participant count is the adapter's item count, so in a filtered dispatch view it is 0 or 1.
     * The admin count is written only for admins. It counts entries with isPresenceSet true other
     * than the current member: four participants with two flagged, one of them the caller, show 1.
     * Before the first load both texts keep their layout values.
     */
    private void updateCounts()
    {
        if(participantCountText != null && participantAdapter != null) {
            participantCountText.setText(String.valueOf(participantAdapter.getItemCount()));
        }
        if(isCurrentMemberAdmin && adminsCountText != null && participants != null) {
            int count = 0;
            for(ContactBean p : participants) {
                if(p.isPresenceSet() && p.getMemberId() != currentMemberId) {
                    count++;
                }
            }
            adminsCountText.setText(String.valueOf(count));
        }
    }

    /**
     * These two keys are not removed in onStop. Member status updates and message-list refreshes
     * therefore keep reaching the handler while the screen is stopped, and they stop only here.
     */
    @Override
    protected void onDestroy() {
        EventBus.getInstance().removeListener("EVENT_MEMBER_STATUS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", this);
        super.onDestroy();
    }

    /**
     * Subscribes on every start. onStop removes every key except member status and message-list
     * refresh, and onDestroy removes those two.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CONTACT_ADDED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CONTACT_DELETE", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CONTACT_DELETED_FROM_SERVER", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_DETAILS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_LEAVE", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_LEAVE_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_STATUS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_STATUS_UPDATED_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_MEMBER_STATUS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CONTACT_PROFILE_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_PARTICIPANTS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_REMOVED", this);
        EventBus.getInstance().addListener("EVENT_PROFILE_AVATAR_UPDATE", this);
        EventBus.getInstance().addListener("EVENT_CONTACT_AVATAR_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_STANDARD_CONTACT_PROFILE_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_DETAILS_UPDATE_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_ADMINS_UPDATED", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CONTACT_ADDED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CONTACT_DELETE", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CONTACT_DELETED_FROM_SERVER", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_DETAILS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_LEAVE", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_LEAVE_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_STATUS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_STATUS_UPDATED_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_PROFILE_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_PARTICIPANTS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_REMOVED", this);
        EventBus.getInstance().removeListener("EVENT_PROFILE_AVATAR_UPDATE", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_AVATAR_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_STANDARD_CONTACT_PROFILE_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_DETAILS_UPDATE_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_ADMINS_UPDATED", this);
        // The popup exists only after the options menu has been opened once, hence the null check.
        if(subjectPopup != null) {
            subjectPopup.dismiss();
        }
    }

    /**
     * Only maps the event key to a MSG_ code and attaches the event object where the handler needs
     * it. All view work happens later in EventHandler. For example, EVENT_CONVERSATION_LEAVE
     * becomes arg1 5 with the event object as msg.obj.
     */
    @Override
    public void handleUIEvent(String eventKey, Object obj) {
        super.handleUIEvent(eventKey, obj);
        Message msg = eventHandler.obtainMessage();
        // 0 marks "no match"; every MSG_ code is 1 or more.
        msg.arg1 = 0;
        switch (eventKey) {
            case "EVENT_CONVERSATION_CONTACT_DELETE":
                msg.arg1 = MSG_CONVERSATION_CONTACT_DELETE;
                msg.obj = obj;
                break;
            case "EVENT_CONVERSATION_CONTACT_DELETED_FROM_SERVER":
                msg.arg1 = MSG_CONVERSATION_CONTACT_DELETED_FROM_SERVER;
                break;
            case "EVENT_CONVERSATION_CONTACT_ADDED":
                msg.arg1 = MSG_CONVERSATION_CONTACT_ADDED;
                break;
            case "EVENT_CONVERSATION_DETAILS_UPDATED":
                msg.arg1 = MSG_CONVERSATION_DETAILS_UPDATED;
                break;
            case "EVENT_CONVERSATION_PARTICIPANTS_UPDATED":
                msg.arg1 = MSG_CONVERSATION_PARTICIPANTS_UPDATED;
                break;
            case "EVENT_CONVERSATION_LEAVE":
                msg.arg1 = MSG_CONVERSATION_LEAVE;
                msg.obj = obj;
                break;
            case "EVENT_CONVERSATION_LEAVE_FAILURE":
                msg.arg1 = MSG_CONVERSATION_LEAVE_FAILURE;
                msg.obj = obj;
                break;
            case "EVENT_CONVERSATION_STATUS_UPDATED":
                msg.arg1 = MSG_CONVERSATION_STATUS_UPDATED;
                msg.obj = obj;
                break;
            case "EVENT_CONVERSATION_STATUS_UPDATED_FAILURE":
                msg.arg1 = MSG_CONVERSATION_STATUS_UPDATED_FAILURE;
                msg.obj = obj;
                break;
            case "EVENT_MEMBER_STATUS_UPDATED":
                msg.arg1 = MSG_MEMBER_STATUS_UPDATED;
                msg.obj = obj;
                break;
            case "EVENT_CONTACT_PROFILE_RECEIVED":
                msg.arg1 = MSG_CONTACT_PROFILE_RECEIVED;
                msg.obj = obj;
                break;
            case "EVENT_CONVERSATION_REMOVED":
                msg.arg1 = MSG_CONVERSATION_REMOVED;
                msg.obj = obj;
                break;
            case "EVENT_PROFILE_AVATAR_UPDATE":
                msg.arg1 = MSG_PROFILE_AVATAR_UPDATE;
                msg.obj = obj;
                break;
            case "EVENT_CONTACT_AVATAR_UPDATED":
                msg.arg1 = MSG_CONTACT_AVATAR_UPDATED;
                msg.obj = obj;
                break;
            case "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED":
                msg.arg1 = MSG_STANDARD_CONTACT_PROFILE_RECEIVED;
                msg.obj = obj;
                break;
            case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER":
                msg.arg1 = MSG_MESSAGE_LIST_REFRESHED;
                msg.obj = obj;
                break;
            case "EVENT_CONVERSATION_DETAILS_UPDATE_FAILURE":
                msg.arg1 = MSG_CONVERSATION_DETAILS_UPDATE_FAILURE;
                msg.obj = obj;
                break;
            case "EVENT_CONVERSATION_ADMINS_UPDATED":
                msg.arg1 = MSG_CONVERSATION_ADMINS_UPDATED;
                msg.obj = obj;
                break;
            default:
                break;
        }

        if (msg.arg1 > 0) {
            eventHandler.sendMessage(msg);
        }
    }

    /**
     * Finishes with the vertical exit animation, matching the appear animation set in onCreate.
     */
    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    /**
     * One listener serves every bound view. okButton and cancelButton pass the clicked view's tag
     * on to handleSubjectDialogResult. The options menu opens only for the owner of a group or
     * dispatch conversation; for anyone else a click on it does nothing here, and setupGroupView
     * also removes its listener for plain members.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.okButton:
                handleSubjectDialogResult(view.getTag());
                break;
            case R.id.cancelButton:
                handleSubjectDialogResult(view.getTag());
                break;
            case R.id.exit_page:
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            case R.id.options_menu:
                if(ownerMemberId == currentMemberId && conversationBean != null &&
                        (conversationBean.getType() == ConversationType.Group.ordinal() ||
                        conversationBean.getType() == ConversationType.Dispatch.ordinal()))
                {
                    showOptionsPopup(R.layout.profile_conversation_popup_menu, optionsMenuButton);
                }
                break;
            case R.id.add_people_layout:
                openAddPeople();
                break;
            case R.id.add_admins_layout:
                openAdminsScreen();
                break;
            case R.id.close_open_conversation_button:
                onOpenCloseClicked();
                break;
            case R.id.leave_conversation_button:
                confirmLeaveConversation();
                break;
            case R.id.delete_conversation_button:
                confirmDeleteConversation();
                break;
            case R.id.shared_files:
                openSharedFiles();
                break;
            case R.id.notification_preview_switch:
                toggleNotificationPreview(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String eventKey, Object data, Object transactionId) throws Exception {
    }

    private void noOp()
    {
    }

    /**
     * Inflates the given menu layout into a wrap-content popup anchored below clickView. The
     * transparent background together with setOutsideTouchable lets a tap outside close it. The
     * edit-subject entry opens the rename dialog only while isOpen, otherwise shows the closed
     * toast, and dismisses the popup in both cases.
     */
    private void showOptionsPopup(int resourceId, View clickView) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(resourceId, null);
        subjectPopup = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        subjectPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        subjectPopup.setOutsideTouchable(true);
        SecureTextView subjectTextView = (SecureTextView) popupView.findViewById(R.id.edit_chat_subject);
        subjectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOpen) {
                    showSubjectEditDialog();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.conversationWasClosed, Toast.LENGTH_LONG).show();
                }
                subjectPopup.dismiss();
            }
        });

        subjectPopup.showAsDropDown(clickView);
    }

    /**
     * Fills the dialog with the current subject. Its buttons lead back to
     * handleSubjectDialogResult, which reads the text from this dialog.
     */
    private void showSubjectEditDialog() {
        subjectDialog = CTEditTextDialog.newInstance(conversationSubject,
                getString(R.string.editChatSubject));
        CommonUtils.showDialogSafely(this, CTEditTextDialog.TAG, subjectDialog);
    }

    /**
     * Opens the admins selector only while the conversation is open; otherwise a short toast says
     * it was closed.
     */
    private void openAdminsScreen() {
        if(isOpen) {
            startActivity(ScreenIntents.contactsSelectorForConversationIntent(this, conversationId));
            overridePendingTransition(R.anim.screen_vertical_appear, 0);
        } else {
            Toast.makeText(this,
                    R.string.conversationWasClosed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Non-String tags and the cancel tag do nothing. On OK the subject may be at most 25
     * characters: 26 characters are rejected with a toast, 25 pass. It must also differ from
     * conversationSubject under equals, so the same text in another letter case counts as changed.
     * Only then is renameConversation called. conversationSubject itself changes later, when
     * refreshSubjectTask runs.
     */
    private void handleSubjectDialogResult(Object tag) {
        if (tag instanceof String) {
            switch ((String) tag) {
                case "OK_BUTTON_TAG":
                    String title = subjectDialog.getText();
                    if(title.length() > 25) {
                        Toast.makeText(this,
                                R.string.nameToLong, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(title.equals(conversationSubject))
                    {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.subjectNameNotChanged), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    renameConversation(this.conversationId, title);
                    break;
                case "CANCEL_BUTTON_TAG":
                    break;
            }
        }
    }

    /**
     * Fetches the member's view of the conversation asynchronously. It then sets isOpen, the leave
     * controls and the open/close label from that fresh status instead of the cached bean from
     * onCreate.
     */
    final Runnable refreshStatusTask = new Runnable() {
        @Override
        public void run() {
            ConversationManager.getInstance().getCurrentMemberAsync(conversationId, current->{
                // The callback may arrive after the screen started closing, or with nothing found;
                // both cases leave the views untouched.
                if(isFinishing() || current == null) return;
                isOpen = current.getStatus() == GroupState.Open.ordinal();
                // The leave button shows only for a group or dispatch member who is not the owner
                // and has not left, and only while the conversation is open.
                if(isOpen && ownerMemberId != currentMemberId && conversationBean != null
                        && conversationBean.getType() != ConversationType.OneToOne.ordinal()
                        && !ConversationManager.getInstance().hasLeftConversation(conversationId, currentMemberId)
                        && !current.isDeleted()) {
                    leaveButton.setVisibility(View.VISIBLE);
                    leaveContainer.setVisibility(View.VISIBLE);
                } else {
                    leaveButton.setVisibility(View.GONE);
                    leaveContainer.setVisibility(View.GONE);
                }
                updateOpenCloseButton(current.getStatus());
            });
        }
    };

    /**
     * Passes one member's new status code to the adapter. Events that arrive before the first load
     * finds no adapter and are ignored.
     */
    private void applyMemberStatus(long memberId, int statusCode)
    {
        if(participantAdapter != null)
        {
            participantAdapter.updateRole(memberId, statusCode);
        }
    }

    /**
     * Any status other than open, closed included, gets the "open conversation" label.
     */
    private void updateOpenCloseButton(int status) {
        if(status == GroupState.Open.ordinal()) {
            closeOpenButton.setText(R.string.closeConversation);
        } else {
            closeOpenButton.setText(R.string.openConversation);
        }
    }

    /**
     * Changes only the open/close controls. Leave and delete visibility are set separately by
     * their callers.
     */
    private void setBottomButtonsVisible(boolean isVisible)
    {
        closeOpenContainer.setVisibility(isVisible?View.VISIBLE: View.GONE);
        closeOpenButton.setVisibility(isVisible?View.VISIBLE: View.GONE);
    }

    /**
     * Formats createdTime with format codes 5 and 4 and fills both results, in that order, into
     * the created-date string. createdTime is 0 when the bean was null.
     */
    private void updateCreatedTime() {
        String dateText = DateTimeUtils.formatTime(this,
                createdTime, 5);
        String timeText = DateTimeUtils.formatTime(this,
                createdTime, 4);
        createdTimeText.setText(getString(R.string.conversationProfileCreatedDateTime,
                dateText, timeText));
    }

    /**
     * Shows the current member's messaging route number and its country flag. With no route, the
     * "not assigned" text appears and the flag is made invisible but keeps its space.
     */
    private void showMbnInfo(ImageView mbnFlag, SecureTextView mbnNumberText) {
        MobileNumber mbn = ContactManager.getInstance().getMessagingRoute(currentMemberId);
        if(mbn != null) {
            mbnNumberText.setText(TextFormatUtils
                    .formatPhoneNumber(mbn.getMbn()));
            mbnFlag.setImageBitmap(AvatarLoader
                    .loadAvatar(this, mbn.getCountryCode()));
        } else {
            mbnNumberText.setText(getString(R.string.messagingMbnNotAssigned));
            mbnFlag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both the containers and the buttons inside them route to onClick. The container ids have no
     * case in onClick's switch and fall to default, so only the buttons and the other listed views
     * start an action.
     */
    private void bindClickListeners() {
        exitButton.setOnClickListener(this);
        optionsMenuButton.setOnClickListener(this);
        addPeopleLayout.setOnClickListener(this);
        addAdminsLayout.setOnClickListener(this);
        closeOpenContainer.setOnClickListener(this);
        leaveContainer.setOnClickListener(this);
        deleteContainer.setOnClickListener(this);
        closeOpenButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        sharedFilesView.setOnClickListener(this);
        notificationSwitch.setOnClickListener(this);
    }

    /**
     * Must run before any other view access. Most later code uses these fields without null
     * checks.
     */
    private void findViews() {
        avatarView = (ImageView) findViewById(R.id.profileGroupAvatar);
        titleText = (SecureTextView) findViewById(R.id.profile_group_name);
        activeText = (SecureTextView) findViewById(R.id.profile_active_text);
        exitButton = (ImageButton)findViewById(R.id.exit_page);
        optionsMenuButton = (ImageButton)findViewById(R.id.options_menu);
        participantList = (RecyclerView) findViewById(R.id.groupContactList);
        addPeopleLayout = findViewById(R.id.add_people_layout);
        closeOpenContainer = findViewById(R.id.close_open_converation_container);
        addAdminsLayout = findViewById(R.id.add_admins_layout);
        leaveContainer = findViewById(R.id.leave_conversation_container);
        deleteContainer = findViewById(R.id.delete_conversation_container);
        closeOpenButton = (Button) findViewById(R.id.close_open_conversation_button);
        leaveButton = (Button) findViewById(R.id.leave_conversation_button);
        deleteButton = (Button) findViewById(R.id.delete_conversation_button);
        notificationSwitch = findViewById(R.id.notification_preview_switch);
        sharedFilesView = findViewById(R.id.shared_files);
        chatTypeText = findViewById(R.id.chat_type);
        createdByText = findViewById(R.id.created_by);
        createdTimeText = findViewById(R.id.created_time);
        sharedFilesCountText = findViewById(R.id.shared_files_count);
        participantCountText = findViewById(R.id.participantCount);
        adminsCountText = findViewById(R.id.adminsCount);
        secureNoteBackground = findViewById(R.id.pageTopThree);
        secureNoteTitle = findViewById(R.id.secure_note_title);
        secureNoteText = findViewById(R.id.secure_note_text);
        secureIcon = findViewById(R.id.secure_icon);
        mbnContainer = findViewById(R.id.conversationMbnContainer);
        mbnFlag = findViewById(R.id.conversationMbnFlag);
        mbnNumberText = findViewById(R.id.conversationMbnNumber);
        participantsLoader = findViewById(R.id.participantsLoadingProgressBar);
    }

    /**
     * Starts the contact selector for this conversation with ADD_CONTACTS_TO_DISPATCH as both the
     * intent mode and the request code, whatever the conversation type. It does so only while
     * isOpen.
     */
    private void openAddPeople() {
        if(isOpen) {
            startActivityForResult(
                    ScreenIntents.contactsSelectorForEntityIntent(this,
                            ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH,
                            conversationId),
                    ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH);
            overridePendingTransition(R.anim.screen_vertical_appear, 0);
        } else {
            Toast.makeText(this,
                    R.string.conversationWasClosed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Requires a connection before asking. The confirmed choice comes back to onRemoveConfirmed as
     * DELETE_CONVERSATION, which checks the connection again.
     */
    private void confirmDeleteConversation() {
        if (NetworkUtil.isConnected(this)) {
            RemoveAlertDialogFragment removeAlertDialogFragment =
                    RemoveAlertDialogFragment.newInstance(
                            BaseRemoveAlertDialog.RemoveType.DELETE_CONVERSATION, false);
            CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG,
                    removeAlertDialogFragment);
        } else {
            NetworkUtil.showNoConnectionMessage(this);
        }
    }

    /**
     * When the result, participantList or the cached bean is null, nothing is drawn, but the
     * loader is hidden in every case. isFirstLoad decides whether the layout and active-since text
     * are applied unconditionally or only on an admin change.
     */
    private void loadParticipants(boolean isFirstLoad) {
        ConversationManager.getInstance().getAllConversationsAsync(currentMemberId,
                conversationId, new ResultCallback<ArrayList<ContactBean>>() {
                    @Override
                    public void onResult(ArrayList<ContactBean> result) {
                        if(result != null && participantList != null &&
                                conversationBean != null) {

                            ConversationType conversationType = ConversationType
                                    .values()[conversationBean.getType()];
                            participants = result;
                            // Members of someone else's dispatch conversation only see its owner
                            if (conversationType.equals(ConversationType.Dispatch) &&
                                    ownerMemberId != currentMemberId) {
                                ArrayList<ContactBean> displayedConv = new ArrayList<>();
                                // Keeps the first entry whose member id equals the owner and stops
                                // there, so duplicates of the owner collapse to one. Example: [A,
                                // owner, B] becomes [owner]. With no owner entry the list becomes
                                // empty and the participant count shows 0.
                                for (int i = 0; i < participants.size(); i++) {
                                    if (participants.get(i).getMemberId() == ownerMemberId) {
                                        displayedConv.add(participants.get(i));
                                        break;
                                    }
                                }
                                participants = displayedConv;
                            }

                            if(conversationType.equals(ConversationType.Group) ||
                                    conversationType.equals(ConversationType.Dispatch)) {
                                boolean wasAdmin = isCurrentMemberAdmin;
                                boolean found = false;
                                // Admin status is read from the full result, not the filtered
                                // list, so the caller's own entry is found even in another
                                // member's dispatch conversation.
                                for (ContactBean participant : result) {
                                    if (participant.getMemberId() == currentMemberId) {
                                        // A member counts as admin when isPresenceSet is true or
                                        // the status code is 1. If the caller is absent from the
                                        // list, the flag is cleared below.
                                        isCurrentMemberAdmin = participant.isPresenceSet() ||
                                                participant.getStatusCode() == 1;
                                        found = true;
                                        break;
                                    }
                                }
                                if(!found) {
                                    isCurrentMemberAdmin = false;
                                }
                                // The first load applies the layout below anyway, so only later
                                // loads re-apply it here, and only when the flag actually changed.
                                if(wasAdmin != isCurrentMemberAdmin && !isFirstLoad) {
                                    applyConversationType(conversationType);
                                }
                            }

                            if(isFirstLoad) {
                                applyConversationType(conversationType);
                                String activeDaysAgo = DateTimeUtils.timeAgo(createdTime);
                                activeText.setText(activeDaysAgo);
                            }

                            // Runs on every successful load. A fresh adapter is built from
                            // participants with the current flags, and the counts follow it.
                            updateAvatar();
                            setupParticipantList();
                            updateCounts();
                        }
                        participantsLoader.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * After the type-specific layout, isOpen and the open/close label come from the cached bean's
     * status. Since that bean is never reloaded, each call resets isOpen to the status read in
     * onCreate.
     */
    private void applyConversationType(ConversationType conversationType) {
        switch (conversationType) {
            case Group:
                setupGroupView(true);
                break;
            case Dispatch:
                setupDispatchView();
                break;
            case OneToOne:
                setupOneToOneView();
                break;
            default:
                break;
        }

        if(conversationBean != null) {
            isOpen = conversationBean.getStatus() == GroupState.Open.ordinal();
            updateOpenCloseButton(conversationBean.getStatus());
        }
    }

    /**
     * Only a standard conversation changes the note. For a secure one, the layout's own
     * background, icon and texts stay as they are.
     */
    private void setSecureNote(boolean isSecure) {
        if (!isSecure) {
            secureNoteBackground.setBackground(ContextCompat.getDrawable(this, R.drawable.ct_light_green_round0));
            secureNoteBackground.setAlpha(0.3f);
            secureIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lock_icon_black));
            secureNoteTitle.setText(R.string.profStandardTitle);
            secureNoteTitle.setTextColor(ContextCompat.getColor(this, R.color.ct_light_green));
            secureNoteText.setText(R.string.profileStatusStandard);
        }
    }

    /**
     * Reuses the group setup without the admins entry. setupGroupView sets the type label to group
     * chat, so this call must come after it to show dispatch.
     */
    private void setupDispatchView() {
        setupGroupView(false);
        chatTypeText.setText(R.string.conversationProfileDispatch);
    }

    /**
     * Owners and admins get add-people, delete and the open/close controls, with the admins entry
     * only when manageAdmins is true. Everyone else loses the options menu listener, both add
     * entries and the bottom buttons. An owner not flagged as admin keeps the leave controls as
     * they were, because they are set only inside the admin check. Null bean: logs and changes
     * nothing.
     */
    private void setupGroupView(boolean manageAdmins) {
        if (conversationBean == null) {
            Logger.logWarning(CTProfileForConversationActivity.class.getSimpleName(),
                    LogSection.Message,
                    "mConversationBean is NULL. " +
                            "currMemberId="+currentMemberId +".conversationId="+conversationId
            );
            return;
        }
        if (ownerMemberId == currentMemberId || isCurrentMemberAdmin) {
            if(ownerMemberId == currentMemberId) {
                createdByText.setText(R.string.conversationProfileCreatedByYou);
            } else {
                createdByText.setText(getString(R.string.conversationProfileCreatedBy,
                        creatorName, creatorAlias));
            }
            addPeopleLayout.setVisibility(View.VISIBLE);
            if(manageAdmins) {
                addAdminsLayout.setVisibility(View.VISIBLE);
            } else {
                addAdminsLayout.setVisibility(View.GONE);
            }
            if(isCurrentMemberAdmin) {
                // A non-owner admin may leave only when hasLeftConversation is false and the
                // conversation is neither deleted nor closed.
                if (ownerMemberId != currentMemberId &&
                        !ConversationManager.getInstance().hasLeftConversation(conversationId, currentMemberId)
                        && !conversationBean.isDeleted() &&
                        GroupState.Closed.ordinal() != conversationBean.getStatus()) {
                    leaveButton.setVisibility(View.VISIBLE);
                    leaveContainer.setVisibility(View.VISIBLE);
                } else {
                    leaveButton.setVisibility(View.GONE);
                    leaveContainer.setVisibility(View.GONE);
                }
            }
            deleteButton.setVisibility(View.VISIBLE);
            deleteContainer.setVisibility(View.VISIBLE);
            setBottomButtonsVisible(true);
        } else {
            optionsMenuButton.setVisibility(View.INVISIBLE);
            optionsMenuButton.setOnClickListener(null);
            addPeopleLayout.setVisibility(View.GONE);
            addAdminsLayout.setVisibility(View.GONE);
            setBottomButtonsVisible(false);
            // Plain members may leave unless hasLeftConversation is set or the conversation is deleted
            // or closed.
            if (ConversationManager.getInstance().hasLeftConversation(conversationId, currentMemberId)
                    || conversationBean.isDeleted() || GroupState.Closed.ordinal() ==
                    conversationBean.getStatus()) {
                leaveButton.setVisibility(View.GONE);
                leaveContainer.setVisibility(View.GONE);
            } else {
                leaveButton.setVisibility(View.VISIBLE);
                leaveContainer.setVisibility(View.VISIBLE);
            }
            deleteButton.setVisibility(View.GONE);
            deleteContainer.setVisibility(View.GONE);
            createdByText.setText(getString(R.string.conversationProfileCreatedBy,
                    creatorName, creatorAlias));
        }
        updateCreatedTime();
        // The shared-files count arrives asynchronously; a null result is shown as 0.
        MessageManager.getInstance().countMessagesAsync(conversationId, new ResultCallback<Integer>() {
            @Override
            public void onResult(@Nullable Integer result) {
                sharedFilesCountText.setText(String.valueOf(result!=null?result.intValue():0));
            }
        });
        // Also set for dispatch, where setupDispatchView replaces it right after. The secure note
        // text is set whatever isSecure is.
        chatTypeText.setText(R.string.conversationProfileGroupChat);
        secureNoteText.setText(R.string.profileStatusSecureGroupDispatch);
        updateCounts();
    }

    /**
     * Beyond hiding add-people, the options menu and the bottom buttons, it does nothing unless
     * there are exactly two participants. Title order follows the status code: with names A and B,
     * participant 0 coded 1 gives A then B, any other code gives B then A. Only the owner sees
     * delete, and leave stays hidden. The standard branch also shows the messaging number.
     */
    private void setupOneToOneView() {
        addPeopleLayout.setVisibility(View.GONE);
        optionsMenuButton.setVisibility(View.INVISIBLE);
        optionsMenuButton.setOnClickListener(null);
        setBottomButtonsVisible(false);
        if(participants.size() == 2) {
            if(isSecure) {
                String name1 = participants.get(0).getFirstName();
                String name2 = participants.get(1).getFirstName();
                if (participants.get(0).getStatusCode() == 1) {
                    titleText.setText(getString(R.string.conversationProfileUserAndUser,
                            name1, name2));
                } else {
                    titleText.setText(getString(R.string.conversationProfileUserAndUser,
                            name2, name1));
                }
                if (ownerMemberId == currentMemberId) {
                    leaveContainer.setVisibility(View.GONE);
                    deleteContainer.setVisibility(View.VISIBLE);
                    createdByText.setText(R.string.conversationProfileCreatedByYou);
                } else {
                    leaveContainer.setVisibility(View.GONE);
                    deleteContainer.setVisibility(View.GONE);
                    createdByText.setText(getString(R.string.conversationProfileCreatedBy,
                            creatorName, creatorAlias));
                }
                updateCreatedTime();
                MessageManager.getInstance().countMessagesAsync(conversationId,
                        new ResultCallback<Integer>() {
                            @Override
                            public void onResult(@Nullable Integer result) {
                                sharedFilesCountText.setText(String.valueOf(result!=null?result.intValue():0));
                            }
                        });
                chatTypeText.setText(R.string.conversationProfileOneToOne);
            } else {
                mbnContainer.setVisibility(View.VISIBLE);
                showMbnInfo(mbnFlag, mbnNumberText);
                String name1 = participants.get(0).getFirstName();
                String name2 = participants.get(1).getFirstName();
                if (participants.get(0).getStatusCode() == 1) {
                    titleText.setText(getString(R.string.conversationProfileUserAndUser,
                            name1, name2));
                } else {
                    titleText.setText(getString(R.string.conversationProfileUserAndUser,
                            name2, name1));
                }
                leaveContainer.setVisibility(View.GONE);
                if (ownerMemberId == currentMemberId) {
                    deleteContainer.setVisibility(View.VISIBLE);
                    createdByText.setText(R.string.conversationProfileCreatedByYou);
                } else {
                    deleteContainer.setVisibility(View.GONE);
                    createdByText.setText(getString(R.string.conversationProfileCreatedBy,
                            creatorName, creatorAlias));
                }
                updateCreatedTime();
                MessageManager.getInstance().countMessagesAsync(conversationId,
                        new ResultCallback<Integer>() {
                            @Override
                            public void onResult(@Nullable Integer result) {
                                sharedFilesCountText.setText(String.valueOf(result!=null?result.intValue():0));
                            }
                        });
                chatTypeText.setText(R.string.conversationProfileOneToOne);
            }
        }
    }

    /**
     * Builds a new vertical layout manager and adapter on each call, so the admin and type flags
     * current at that moment go into the adapter. Nested scrolling is turned off for the list.
     */
    private void setupParticipantList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        participantList.setLayoutManager(layoutManager);
        participantAdapter = new GroupContactAdapter(this,
                participants, isSecure, isGroupType, this, isCurrentMemberAdmin);
        participantList.setAdapter(participantAdapter);
        participantList.setNestedScrollingEnabled(false);
    }

    /**
     * Requires a connection before asking. The confirmed choice arrives in onRemoveConfirmed as
     * LEAVE_CONVERSATION.
     */
    private void confirmLeaveConversation() {
        if (NetworkUtil.isConnected(this)) {
            RemoveAlertDialogFragment removeAlertDialogFragment =
                    RemoveAlertDialogFragment.newInstance(
                            BaseRemoveAlertDialog.RemoveType.LEAVE_CONVERSATION, false);
            CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG,
                    removeAlertDialogFragment);
        } else {
            NetworkUtil.showNoConnectionMessage(this);
        }
    }

    /**
     * Shows the confirmation; OPEN_CONVERSATION in onRemoveConfirmed sends the status request.
     */
    public void confirmOpenConversation() {
        RemoveAlertDialogFragment removeAlertDialogFragment =
                RemoveAlertDialogFragment.newInstance(
                        BaseRemoveAlertDialog.RemoveType.OPEN_CONVERSATION, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG,
                removeAlertDialogFragment);
    }

    /**
     * Cancelling any of these dialogs changes nothing.
     */
    @Override
    public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType removeType) {
    }

    /**
     * Receives every confirmation from RemoveAlertDialogFragment. Close and open update isOpen and
     * the label before sending; the status-updated events, success and failure alike, later
     * re-read the status through refreshStatusTask. Member removal is dispatched again as
     * EVENT_CONVERSATION_CONTACT_DELETE, which this activity receives while started and turns into
     * a DeleteContactTask.
     */
    @Override
    public void onRemoveConfirmed(BaseRemoveAlertDialog.RemoveType removeType,
                                       @Nullable Long id) {
        switch (removeType) {
            case LEAVE_CONVERSATION:
                LeaveConversationRequest requestObject = new LeaveConversationRequest();
                requestObject.setMemberId(currentMemberId);
                requestObject.setConversationId(conversationId);

                // The dispatch result goes to checkSyncResult. This screen reacts to the outcome
                // through EVENT_CONVERSATION_LEAVE and EVENT_CONVERSATION_LEAVE_FAILURE.
                checkSyncResult(TaskDispatcher.getInstance().deleteConversation(this,
                        requestObject));
                break;

            case DELETE_CONVERSATION:
                if (NetworkUtil.isConnected(this)) {
                    // Deletion is handed to ConversationDeletingManager by id. This screen closes
                    // only when EVENT_CONVERSATION_REMOVED arrives.
                    ConversationDeletingManager.getInstance().deleteById(conversationId);
                } else {
                    NetworkUtil.showNoConnectionMessage(this);
                }
                break;
            case CLOSE_CONVERSATION:
                // With no cached bean the close is ignored entirely, with neither the button label
                // nor a request changed.
                if(conversationBean != null) {
                    isOpen = false;
                    updateOpenCloseButton(GroupState.Closed.ordinal());
                    UpdateConversationStatusRequest request = new UpdateConversationStatusRequest();
                    request.setMemberId(currentMemberId);
                    request.setConversationId(conversationId);
                    request.setStatus(GroupState.Closed);
                    TaskDispatcher.getInstance().updateConversationsStatus(this, request);
                }
                break;
            case OPEN_CONVERSATION:
                if(conversationBean != null) {
                    isOpen = true;
                    updateOpenCloseButton(GroupState.Open.ordinal());
                    UpdateConversationStatusRequest request = new UpdateConversationStatusRequest();
                    request.setMemberId(currentMemberId);
                    request.setConversationId(conversationId);
                    request.setStatus(GroupState.Open);
                    TaskDispatcher.getInstance().updateConversationsStatus(this, request);
                }
                break;
            case CONVERSATION_CONTACT:
                // id may be null; EventHandler then drops the message because a null payload is
                // not a Long.
                EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_CONTACT_DELETE", id);
                break;
        }
    }

    public void confirmCloseConversation() {
        RemoveAlertDialogFragment removeAlertDialogFragment =
                RemoveAlertDialogFragment.newInstance(
                        BaseRemoveAlertDialog.RemoveType.CLOSE_CONVERSATION, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG,
                removeAlertDialogFragment);
    }

    /**
     * The dialog chosen follows the local isOpen, which may hold the value set in advance by an
     * earlier confirmation.
     */
    public void onOpenCloseClicked() {
        if(isOpen) {
            confirmCloseConversation();
        } else {
            confirmOpenConversation();
        }
    }

    /**
     * Checks the connection with the application context and sends the new subject through
     * TaskDispatcher. This screen re-reads the subject on EVENT_CONVERSATION_DETAILS_UPDATED and
     * toasts a String payload on EVENT_CONVERSATION_DETAILS_UPDATE_FAILURE.
     */
    private void renameConversation(long conversationId, String text) {
        if (NetworkUtil.isConnected(CTAppExtension.getAppContext())) {
            UpdateConversationDetailsRequest request = new UpdateConversationDetailsRequest();
            request.setMemberId(currentMemberId);
            request.setConversationId(conversationId);
            request.setSubject(text);
            TaskDispatcher.getInstance().startConversationDirect(this, request);
        } else {
            NetworkUtil.showNoConnectionMessage(CTAppExtension.getAppContext());
        }
    }

    /**
     * The switch is toggled first and read afterwards, so the stored flag, 1 or 0, follows the
     * switch state after the click. onCreate treats any stored value above 0 as enabled.
     */
    private void toggleNotificationPreview(View view) {
        notificationSwitch.animateToggle(view);
        if (notificationSwitch.isTurnedOn()) {
            ConversationManager.getInstance().updateNotificationEnabled(conversationId, 1);
        } else {
            ConversationManager.getInstance().updateNotificationEnabled(conversationId, 0);
        }
    }

    /**
     * Opens shared files with the same vertical entry animation as the other sub-screens.
     */
    private void openSharedFiles() {
        startActivity(ScreenIntents.sharedFilesIntent(this, conversationId));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Stops with a no-connection message when offline. Otherwise it lets the base class run, then
     * asks for confirmation of removing this member. Confirming leads through onRemoveConfirmed
     * and EventHandler to DeleteContactTask, which checks the connection again.
     */
    @Override
    public void onDeleteGroupMember(final long memberProfileId) {

        if (!NetworkUtil.isConnected(CTAppExtension.getAppContext())) {
            NetworkUtil.showNoConnectionMessage(CTAppExtension.getAppContext());
            return;
        }
        super.onDeleteGroupMember(memberProfileId);

        RemoveAlertDialogFragment removeAlertDialogFragment =
                RemoveAlertDialogFragment.newInstanceForContact(
                        BaseRemoveAlertDialog.RemoveType.CONVERSATION_CONTACT, memberProfileId, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG,
                removeAlertDialogFragment);
    }

    /**
     * Maps the member to this conversation's participant record and sends a DELETE update carrying
     * a ContactBean whose only set field is that participant id as row id. A null id or an unknown
     * participant sends nothing. The list is not touched here; it refreshes when a
     * deleted-from-server or participants-updated event arrives.
     */
    private class DeleteContactTask implements Runnable {
        private Long memberProfileId;

        public DeleteContactTask(Long memberProfileId) {
            this.memberProfileId = memberProfileId;
        }

        @Override
        public void run() {
            if (!NetworkUtil.isConnected(CTAppExtension.getAppContext())) {
                NetworkUtil.showNoConnectionMessage(CTAppExtension.getAppContext());
                return;
            }
            if (memberProfileId != null) {
                ArrayList<ContactBean> toDelete = new ArrayList<ContactBean>();
                ContactBean dummyContact = new ContactBean();
                ConversationParticipant participant =
                        ConversationManager.getInstance()
                                .getParticipant(conversationId, memberProfileId);
                if(participant != null)
                {
                    dummyContact.setRowId(participant.getParticipantId());
                    toDelete.add(dummyContact);
                    UpdateParticipantsRequest request = new UpdateParticipantsRequest();
                    request.setMemberId(currentMemberId);
                    request.setConversationId(conversationId);
                    request.setParticipants(toDelete);
                    request.setAction(UpdateParticipantsRequest.ParticipantAction.DELETE);
                    TaskDispatcher.getInstance().updateConversationContacts(CTAppExtension.getAppContext(), request);
                }
             }
        }
    }

    /**
     * Refreshes only the shared-files count text from countMessagesAsync, showing 0 for a null
     * result. The participant count is left as it is.
     */
    class ParticipantCountRefreshTask implements Runnable {

        @Override
        public void run() {
            MessageManager.getInstance().countMessagesAsync(conversationId,
                    new ResultCallback<Integer>() {
                        @Override
                        public void onResult(@Nullable Integer result) {
                            sharedFilesCountText.setText(
                                    String.valueOf(result!=null?result.intValue():0));
                        }
                    });
        }
    }

    /**
     * Applies a changed profile name to the adapter and, when there are exactly two participants,
     * to the title. Payloads that are not a UserProfile, and profiles for other conversations, are
     * ignored.
     */
    class MemberNameUpdateTask implements Runnable {

        Object payload = null;

        MemberNameUpdateTask(Object payload){
            this.payload = payload;
        }

        @Override
        public void run() {

            if (payload instanceof UserProfile) {
                UserProfile obj = (UserProfile) payload;
                // Acts only when the profile's getUpdateTime() equals currentMemberId, and then
                // only when getUserId() maps to this conversation.
                if (obj.getUpdateTime() == currentMemberId) {
                    Long conversationId = ConversationManager.getInstance()
                            .findConversationIdForParticipant(currentMemberId, obj.getUserId());
                    // The local conversationId hides the activity field. It is compared with the
                    // cached bean's id, so nothing happens when the bean is null or no
                    // conversation was found.
                    if(conversationId != null && conversationBean != null &&
                            conversationId.longValue() == conversationBean.getConversationId() &&
                            participantAdapter != null) {
                        participantAdapter.updateMember(obj.getUserId(), obj.getFirstName(),
                                obj.getMiddleName(), obj.getLastName());
                        // With two participants, the title is rebuilt from both names, which
                        // updateMember has just changed on the shared beans. Participant 0's name
                        // comes first when its status code is 1, otherwise participant 1's name.
                        if(participants.size() == 2) {
                            String activeFirstName = participants.get(0).getFirstName();
                            String passiveFirstName = participants.get(1).getFirstName();
                            if (participants.get(0).getStatusCode() == 1) {
                                titleText.setText(getString(R.string.conversationProfileUserAndUser,
                                        activeFirstName, passiveFirstName));
                            } else {
                                titleText.setText(getString(R.string.conversationProfileUserAndUser,
                                        passiveFirstName, activeFirstName));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles profile avatar updates. When the AvatarInfo media id equals currentMemberId, it asks
     * the adapter to refresh that entry; other payloads are ignored.
     */
    class MemberStatusRefreshTask implements Runnable
    {
        Object payload = null;

        MemberStatusRefreshTask(Object payload){
            this.payload = payload;
        }

        @Override
        public void run() {

            if (payload instanceof AvatarInfo) {
                AvatarInfo obj = (AvatarInfo) payload;
                if (obj.getMediaId() == currentMemberId) {
                    if(participantAdapter != null) {
                        participantAdapter.refreshMember(obj.getMediaId(), true);
                    }
                }
            }
        }
    }

    /**
     * For a ResultWrapper whose result's member id equals currentMemberId, refreshes the adapter
     * entry keyed by the wrapper's timestamp and ready flag. The header avatar is redrawn only
     * when the adapter holds that entry. getResult() is dereferenced without a check, so the
     * wrapper must carry a result.
     */
    class AvatarRefreshTask implements Runnable
    {
        Object payload;

        AvatarRefreshTask(Object obj) {
            this.payload = obj;
        }

        @Override
        public void run() {

            if (payload instanceof ResultWrapper) {
                ResultWrapper obj = (ResultWrapper) payload;
                if (obj.getResult().getMemberId() == currentMemberId) {
                    if(participantAdapter != null) {
                        participantAdapter.refreshMember(obj.getTimestamp(), obj.isReady());
                        if(participantAdapter.containsMember(obj.getTimestamp(), obj.isReady())) {
                            updateAvatar();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after a successful leave. It reloads participants and hides the leave, delete and
     * open/close controls, then confirms with a toast. The reload is asynchronous and does not
     * bring these controls back unless the admin flag changes.
     */
    class LeaveConversationTask implements Runnable
    {

        Object payload;

        LeaveConversationTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {

            loadParticipants(false);
            leaveButton.setVisibility(View.GONE);
            leaveContainer.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            deleteContainer.setVisibility(View.GONE);
            setBottomButtonsVisible(false);
            Toast.makeText(CTProfileForConversationActivity.this,
                    R.string.youLeftConversationToast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a String payload as it is; any other payload, null included, gives the generic
     * try-again message.
     */
    class ErrorToastTask implements Runnable
    {
        Object payload;

        ErrorToastTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {

            if(payload instanceof String) {
                Toast.makeText(CTProfileForConversationActivity.this,
                        (String)payload, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CTProfileForConversationActivity.this,
                        R.string.errorOccurredTryAgain, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unlike ErrorToastTask, a non-String payload shows nothing at all. The toast uses the
     * application context.
     */
    class ToastMessageTask implements Runnable {

        Object payload = null;

        ToastMessageTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {

            if (payload instanceof String) {
                Toast.makeText(getApplicationContext(), (String) payload, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
