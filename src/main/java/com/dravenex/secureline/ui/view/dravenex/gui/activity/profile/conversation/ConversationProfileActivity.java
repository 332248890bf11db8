/*
 * Shows the profile screen of one conversation: its name, avatar, secure or standard status, MBN
 * number, participant counts and list, creator and creation time, and buttons to close or reopen,
 * leave or delete it. A ConversationPresenter drives the screen: onCreate binds the views, routes
 * clicks to onClick, builds the presenter from the conversation id in the intent and prepares the
 * participant list, and onResume calls start and then refresh. The presenter pushes state back
 * through the View2 methods below, which only set text, visibility, avatars or dialogs. Navigation
 * goes through ScreenIntents. Close, open, leave, delete and participant removal are confirmed in
 * a RemoveAlertDialogFragment, whose answer returns through onRemoveConfirmed. onDestroy stops the
 * presenter, detaches the adapter listener and dismisses any progress dialog.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.a.a.f.enums.ConversationType;
import app.contacts.model2.ContactBean;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ToggleButtonRelativeLayout;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.ContactListAdapter;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTChangeSubjectDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTProfileParticipantLongPressDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * View of the conversation profile screen.
 */
public class ConversationProfileActivity extends BaseAnimatedActivity
        implements ConversationProfileContract.View2,
        ContactListAdapter.ContactActionListener,
        CTChangeSubjectDialog.SubjectListener,
        RemoveAlertDialogFragment.RemoveAlertListener,
        CTProfileParticipantLongPressDialogFragment.ParticipantActionListener {
    /**
     * Intent extra key read by getConversationId; when the extra is missing the id becomes -1.
     */
    public static final String EXTRA_CONVERSATION_ID = "conversation_id_extra";
    /**
     * Created in onCreate; every action and every query about roles, subject or open state goes
     * through it.
     */
    private ConversationProfileContract.Presenter presenter;

    // views
    private View bottomOverlay;
    /**
     * Filled by showAvatar, showDefaultAvatar or resetAvatar, each going through AvatarManager.
     */
    private ImageView avatarView;
    private View optionsButton;
    private View closeButton;
    private SecureTextView nameView;
    private SecureTextView statusView;
    private ToggleButtonRelativeLayout notificationToggle;
    private View sharedFilesContainer;
    private SecureTextView sharedFilesCount;
    private SecureTextView secureStatusHeader;
    private SecureTextView secureStatusText;
    private ImageView secureStatusIcon;
    private View addAdminsContainer;
    private SecureTextView adminsCount;
    private View addSecureParticipantsContainer;
    private SecureTextView secureParticipantsCount;
    private View addStandardParticipantsContainer;
    private SecureTextView standardParticipantsCount;
    /**
     * Made visible by showMbnContainer; no method here hides it again.
     */
    private View mbnContainer;
    private ImageView mbnFlag;
    private SecureTextView mbnValue;
    private RecyclerView participantsList;
    private View participantsProgress;
    /**
     * Its label is chosen by setCloseOpenButtonText, which also makes it visible;
     * hideCloseOpenButton removes it.
     */
    private Button closeOpenButton;
    private View leaveButton;
    private View deleteButton;
    private SecureTextView conversationTypeText;
    private SecureTextView createdByText;
    private SecureTextView createdTimeText;

    // holders
    @Nullable
    private PopupWindow optionsPopup;
    /**
     * Created once in setupParticipantsList; showParticipants, updateParticipantPresence and
     * refreshParticipant call it without a null check, so they rely on onCreate having run.
     */
    private ContactListAdapter participantsAdapter;
    /**
     * Holds at most one progress dialog: each show method first calls dismissProgress, and the
     * field is null whenever no dialog is held.
     */
    @Nullable
    private ProgressDialog progressDialog;

    /**
     * Opens the contact selector for this conversation with startActivity, so unlike the
     * participant pickers no result is requested.
     */
    private void openAdminsScreen() {
        Intent intent = ScreenIntents.contactsSelectorForConversationIntent(ConversationProfileActivity.this, presenter.getConversationId());
        startActivity(intent);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Picker for secure participants; it slides in from the bottom like the other sub-screens.
     */
    private void openAddSecureParticipants() {
        // The same screen code goes into the selector intent and into startActivityForResult.
        Intent intent = ScreenIntents.contactsSelectorForEntityIntent(ConversationProfileActivity.this, ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH, presenter.getConversationId());
        startActivityForResult(intent, ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Same flow as openAddSecureParticipants, but with the screen code
     * ADD_CONTACTS_TO_DISPATCH_TO_GROUP for standard participants.
     */
    private void openAddStandardParticipants() {
        Intent intent = ScreenIntents.contactsSelectorForEntityIntent(ConversationProfileActivity.this, ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH_TO_GROUP, presenter.getConversationId());
        startActivityForResult(intent, ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH_TO_GROUP);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Builds a new popup on every call, anchored below the options button, with one item that
     * opens the subject editor.
     */
    private void showOptionsMenu(View anchor) {
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.profile_conversation_popup_menu, null);
        // Closes any popup still showing, so only one exists; its dismiss listener is removed
        // first so that old popup does not touch the field again.
        dismissOptionsMenu();
        optionsPopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        optionsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionsPopup.setOutsideTouchable(true);
        // Any dismissal by the user, whether an outside touch or the menu item, clears the field;
        // dismissOptionsMenu removes this listener before it dismisses.
        optionsPopup.setOnDismissListener(() -> {
            // dispose popup when dismissed
            optionsPopup = null;
        });

        contentView.findViewById(R.id.edit_chat_subject).setOnClickListener(v -> {
            onChangeSubjectClicked();
            // Reads the field at click time; it still holds this popup because the field is
            // cleared only when the popup is dismissed.
            optionsPopup.dismiss();
        });
        // show popup
        optionsPopup.showAsDropDown(anchor);
    }

    private void openSharedFiles() {
        startActivity(ScreenIntents.sharedFilesIntent(ConversationProfileActivity.this, presenter.getConversationId()));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Every listener is this activity, and onClick picks the action by view id, so each id used
     * there must belong to one of these views.
     */
    private void bindClickListeners() {
        optionsButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        notificationToggle.setOnClickListener(this);
        sharedFilesContainer.setOnClickListener(this);
        addAdminsContainer.setOnClickListener(this);
        addSecureParticipantsContainer.setOnClickListener(this);
        addStandardParticipantsContainer.setOnClickListener(this);
        closeOpenButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Must run after setContentView; each view is looked up once, and a cast throws
     * ClassCastException if the layout holds another widget type under that id.
     */
    private void bindViews() {
        bottomOverlay = findViewById(R.id.semiTranspSpaceBottom);
        avatarView = (ImageView) findViewById(R.id.avatar);
        optionsButton = findViewById(R.id.optionsBtn);
        closeButton = findViewById(R.id.closeBtn);
        nameView = (SecureTextView) findViewById(R.id.name);
        statusView = (SecureTextView) findViewById(R.id.status);
        notificationToggle = (ToggleButtonRelativeLayout) findViewById(R.id.notificationToggle);
        sharedFilesContainer = findViewById(R.id.sharedFilesContainer);
        sharedFilesCount = (SecureTextView) findViewById(R.id.sharedFilesCount);
        secureStatusHeader = (SecureTextView) findViewById(R.id.secureStatusHeader);
        secureStatusText = (SecureTextView) findViewById(R.id.secureStatusText);
        secureStatusIcon = (ImageView) findViewById(R.id.secureStatusIcon);
        addAdminsContainer = findViewById(R.id.addAdminsContainer);
        adminsCount = (SecureTextView) findViewById(R.id.adminsCount);
        addSecureParticipantsContainer = findViewById(R.id.addSecureParticipantsContainer);
        secureParticipantsCount = (SecureTextView) findViewById(R.id.secureParticipantsCount);
        addStandardParticipantsContainer = findViewById(R.id.addStandardParticipantsContainer);
        standardParticipantsCount = (SecureTextView) findViewById(R.id.standardParticipantsCount);
        mbnContainer = findViewById(R.id.mbnContainer);
        mbnFlag = (ImageView) findViewById(R.id.mbnFlag);
        mbnValue = (SecureTextView) findViewById(R.id.mbnValue);
        participantsList = (RecyclerView) findViewById(R.id.participantsList);
        participantsProgress = findViewById(R.id.participantsLoadingProgressBar);
        closeOpenButton = (Button) findViewById(R.id.closeOpenConvBtn);
        leaveButton = findViewById(R.id.leaveConvBtn);
        deleteButton = findViewById(R.id.deleteConvBtn);
        conversationTypeText = (SecureTextView) findViewById(R.id.convTypeText);
        createdByText = (SecureTextView) findViewById(R.id.createdByText);
        createdTimeText = (SecureTextView) findViewById(R.id.createdTimeText);
    }

    /**
     * Works when no popup exists or it is already hidden; the field is cleared in every case.
     * Called before a new popup is built and in onPause.
     */
    private void dismissOptionsMenu() {
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.setOnDismissListener(null);
            optionsPopup.dismiss();
        }
        optionsPopup = null;
    }

    /**
     * Editing is refused with a toast while the conversation is closed. Otherwise the dialog opens
     * filled with the current subject, and the entered text comes back through onSubjectEntered.
     */
    private void onChangeSubjectClicked() {
        if (!presenter.isOpen()) {
            showConversationClosed();
            return;
        }
        final CTChangeSubjectDialog dialog = CTChangeSubjectDialog.newInstance(presenter.getSubject(),
                getString(R.string.editChatSubject));
        CommonUtils.showDialogSafely(ConversationProfileActivity.this, CTChangeSubjectDialog.TAG, dialog);
    }

    /**
     * Returns -1 when the extra is absent; the value goes to the presenter unchecked.
     */
    private long getConversationId() {
        Intent intent = getIntent();
        return intent.getLongExtra(EXTRA_CONVERSATION_ID, -1);
    }

    /**
     * The null check makes this run only once. The adapter starts with an empty list, which
     * showParticipants later replaces.
     */
    private void setupParticipantsList() {
        if (participantsAdapter == null) {
            LinearLayoutManager llm = new LinearLayoutManagerSafe(this, LinearLayoutManager.VERTICAL, false);
            participantsList.setLayoutManager(llm);
            // This activity is both the context and the ContactActionListener that receives clicks
            // and long presses; the local user id is taken from the presenter, which must already
            // exist.
            participantsAdapter = new ContactListAdapter(this, this, 0, presenter.getLocalUserId(), new ArrayList<>());
            participantsList.setAdapter(participantsAdapter);
            participantsList.setNestedScrollingEnabled(false);
        }
    }

    @Override
    public void showSharedFilesCount(int count) {
        sharedFilesCount.setText(String.valueOf(count));
    }

    @Override
    public void showConversationTitle(@NonNull String title1, @NonNull String title2) {
        // Joins the two title parts through a formatted string resource.
        nameView.setText(getString(R.string.conversationProfileUserAndUser, title1, title2));
    }

    @Override
    public void showParticipants(@NonNull ArrayList<ContactBean> participants) {
        // Replaces the whole list; presence changes afterwards come one member at a time through
        // updateParticipantPresence.
        participantsAdapter.replaceContacts(participants);
    }

    @Override
    public void showDefaultAvatar() {
        AvatarManager.getInstance().showDispatchAvatar(avatarView, true);
    }

    @Override
    public void showCloseConfirmation() {
        // The answer returns to onRemoveConfirmed as CLOSE_CONVERSATION; a cancel goes to
        // onRemoveCancelled and does nothing.
        RemoveAlertDialogFragment fragment = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.CLOSE_CONVERSATION, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, fragment);
    }

    @Override
    public void showCreatedDateTime(long timestamp) {
        // Two calls on the same timestamp with different DateTimeUtils format codes give the two
        // parts that the string resource joins.
        String date = DateTimeUtils.formatTime(this, timestamp, 5);
        String time = DateTimeUtils.formatTime(this, timestamp, 4);
        createdTimeText.setText(getString(R.string.conversationProfileCreatedDateTime, date, time));
    }

    @Override
    public void hideLeaveButton() {
        leaveButton.setVisibility(View.GONE);
    }

    @Override
    public void showCreatedByYou() {
        createdByText.setText(R.string.conversationProfileCreatedByYou);
    }

    @Override
    public void setNotificationToggle(boolean isSet) {
        notificationToggle.setTurnedOn(isSet);
    }

    @Override
    public void showAvatar(long profileVersionId, boolean isGroup) {
        if (isGroup) {
            AvatarManager.getInstance().showContactAvatar(avatarView, profileVersionId, -1, true, ImageSize.USER_PROFILE);
        } else {
            AvatarManager.getInstance().showContactAvatar(avatarView, -1, profileVersionId, true, ImageSize.USER_PROFILE);
        }
    }

    @Override
    public void updateParticipantPresence(long memberId, int presenceStatus) {
        participantsAdapter.updateContactPresence(memberId, presenceStatus);
    }

    @Override
    public void showAddSecureParticipants() {
        addSecureParticipantsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRemoveContactConfirmation(long contactMemberId) {
        // The member id travels with the dialog and comes back as the extra argument of
        // onRemoveConfirmed with type CONVERSATION_CONTACT.
        RemoveAlertDialogFragment fragment = RemoveAlertDialogFragment.newInstanceWithId(BaseRemoveAlertDialog.RemoveType.CONVERSATION_CONTACT, contactMemberId, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, fragment);
    }

    @Override
    public void hideAddSecureParticipants() {
        addSecureParticipantsContainer.setVisibility(View.GONE);
    }

    @Override
    public void showStatus(long lastSeenTime) {
        // Shows the last-seen time as relative text from DateTimeUtils.timeAgo.
        statusView.setText(DateTimeUtils.timeAgo(lastSeenTime));
    }

    @Override
    public void showOpenConfirmation() {
        RemoveAlertDialogFragment fragment = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.OPEN_CONVERSATION, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, fragment);
    }

    @Override
    public void showMbnFlag(@NonNull String countryCode) {
        // The flag bitmap is looked up by country code through AvatarLoader; visibility is not
        // changed here.
        mbnFlag.setImageBitmap(AvatarLoader.loadAvatar(this, countryCode));
    }

    @Override
    public void showAddStandardParticipants() {
        addStandardParticipantsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCreatedBy(@NonNull String userName, @NonNull String userSurname) {
        createdByText.setText(getString(R.string.conversationProfileCreatedBy, userName, userSurname));
    }

    @Override
    public void showDeleteConfirmation() {
        RemoveAlertDialogFragment fragment = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.DELETE_CONVERSATION, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, fragment);
    }

    @Override
    public void showOptionsButton() {
        optionsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showConversationType(@NonNull ConversationType type) {
        // A type not listed in the switch leaves the previous text in place.
        switch (type) {
            case Group:
                conversationTypeText.setText(R.string.conversationProfileGroupChat);
                break;
            case Dispatch:
                conversationTypeText.setText(R.string.conversationProfileDispatch);
                break;
            case OneToOne:
                conversationTypeText.setText(R.string.conversationProfileOneToOne);
                break;
        }
    }

    @Override
    public void onContactClick(ContactBean contact) {
        // External standard contacts cannot be opened in a chat from here, so a message is shown
        // instead; any other contact opens a conversation keyed by its member id and standard id.
        if (contact.isExternalStandard()) {
            ScreenActivity.showMessage(getString(R.string.conversationForeignStandardContactAction), this);
        } else {
            AppUtils.startConversationActivity(this, contact.getMemberId(), contact.getStandardId(), false);
        }
    }

    @Override
    public void hideParticipantsLoading() {
        participantsProgress.setVisibility(View.GONE);
    }

    @Override
    public void showConversationClosed() {
        Toast.makeText(this, R.string.conversationIsClosed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onContactLongClick(ContactBean contact) {
        // Long presses on the local user's own row are ignored.
        if (contact.getMemberId() == presenter.getLocalUserId()) {
            return;
        }
        // For an external standard contact the action dialog appears only if the presenter allows
        // managing participants, and both trailing flags are passed as true. For any other contact
        // the dialog always appears, and the last flag is whether that member is an admin.
        if (contact.isExternalStandard()) {
            if (presenter.canManageParticipants()) {
                CTProfileParticipantLongPressDialogFragment fragment = CTProfileParticipantLongPressDialogFragment.newInstance(contact.getRowId(), contact.getMemberId(), contact.getStandardId(), true, true);
                CommonUtils.showDialogSafely(this, CTProfileParticipantLongPressDialogFragment.TAG, fragment);
            }
        } else {
            CTProfileParticipantLongPressDialogFragment
                    fragment = CTProfileParticipantLongPressDialogFragment.newInstance(contact.getRowId(), contact.getMemberId(), contact.getStandardId(), false, presenter.isAdmin(contact.getMemberId()));
            CommonUtils.showDialogSafely(this, CTProfileParticipantLongPressDialogFragment.TAG, fragment);
        }
    }

    @Override
    public void showAdminsCount(int count) {
        adminsCount.setText(String.valueOf(count));
    }

    @Override
    public void showLeaveButton() {
        leaveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMbnContainer() {
        mbnContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAddAdmins() {
        addAdminsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAddAdmins() {
        addAdminsContainer.setVisibility(View.GONE);
    }

    @Override
    public void showNoNetworkError() {
        Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refreshParticipant(long id, boolean isMemberId) {
        // The id is a member id or another kind of id, depending on isMemberId; the adapter
        // decides how to match it.
        participantsAdapter.notifyContactChanged(id, isMemberId);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishScreen() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void hideAddStandardParticipants() {
        addStandardParticipantsContainer.setVisibility(View.GONE);
    }

    @Override
    public void dismissProgress() {
        // Clears the field whether or not the dialog was still showing, so the next show method
        // starts fresh.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public boolean isInForeground() {
        // Reads the resumed field kept by the base activity.
        return resumed;
    }

    @Override
    public void hideCloseOpenButton() {
        closeOpenButton.setVisibility(View.GONE);
    }

    @Override
    public void openChat(long id) {
        startActivity(ScreenIntents.conversationIntent(this, id, true, 0));
    }

    @Override
    public void setCloseOpenButtonText(boolean open) {
        closeOpenButton.setVisibility(View.VISIBLE);
        closeOpenButton.setText(open ? R.string.closeConversation : R.string.openConversation);
    }

    @Override
    public void showServerError() {
        Toast.makeText(this, getString(R.string.unknownServerErrorErrMsg), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void resetAvatar() {
        AvatarManager.getInstance().showDefaultGroupAvatar(avatarView, true);
    }

    @Override
    public void showMbnValue(@NonNull String mbnValue) {
        this.mbnValue.setText(TextFormatUtils.formatPhoneNumber(mbnValue));
    }

    @Override
    public boolean isValid() {
        // Part of Checkable; false as soon as the activity is finishing.
        return !isFinishing();
    }

    @Override
    public void onBackPressed() {
        // Back uses the same animated exit as the close button.
        finishScreen();
    }

    @Override
    public void onClick(View v) {
        // The notification case reads isTurnedOn right after animateToggle and passes that value
        // to the presenter. The close/open, leave and delete buttons only notify the presenter, so
        // what happens next is up to it; the confirmation dialogs report back through
        // onRemoveConfirmed.
        switch (v.getId()) {
            case R.id.optionsBtn:
                showOptionsMenu(v);
                break;
            case R.id.closeBtn:
                finishScreen();
                break;
            case R.id.notificationToggle:
                notificationToggle.animateToggle(v);
                presenter.setNotificationsEnabled(notificationToggle.isTurnedOn());
                break;
            case R.id.sharedFilesContainer:
                openSharedFiles();
                break;
            case R.id.addAdminsContainer:
                openAdminsScreen();
                break;
            case R.id.addSecureParticipantsContainer:
                openAddSecureParticipants();
                break;
            case R.id.addStandardParticipantsContainer:
                openAddStandardParticipants();
                break;
            case R.id.closeOpenConvBtn:
                presenter.onCloseOpenClicked();
                break;
            case R.id.leaveConvBtn:
                presenter.onLeaveClicked();
                break;
            case R.id.deleteConvBtn:
                presenter.onDeleteClicked();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout is set before bindViews looks up views, and the presenter is
        // built before setupParticipantsList, which asks it for the local user id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_profile);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
        // binding
        bindViews();
        bindClickListeners();
        // holders
        presenter = new ConversationPresenter(this, getConversationId());
        setupParticipantsList();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the screen is reloaded each time the user comes back from a
        // sub-screen.
        super.onResume();
        // start() takes effect only in the foreground; refresh() is a no-op before it.
        presenter.start();
        presenter.refresh();
    }

    @Override
    protected void onDestroy() {
        // The null checks let cleanup run even if onCreate stopped before creating the presenter
        // or adapter. The progress dialog is dismissed here so it does not outlive the activity's
        // window.
        if (presenter != null) {
            presenter.stop();
        }
        if (participantsAdapter != null) {
            participantsAdapter.detachListener();
        }
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only the popup is closed on pause; the presenter is stopped only in onDestroy.
        super.onPause();
        dismissOptionsMenu();
    }

    @Override
    public void showCreatingProgress() {
        // Replaces any current dialog and is skipped while finishing. The dialog cannot be
        // cancelled by the user, so it stays until dismissProgress.
        dismissProgress();
        if (isFinishing())
            return;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.createNewChatProgress));
        progressDialog.show();
    }

    @Override
    public void hideDeleteButton() {
        deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void showMbnNotAssigned() {
        // showMbnFlag sets only the bitmap, not visibility, so after this call the flag stays
        // hidden.
        mbnValue.setText(getString(R.string.messagingMbnNotAssigned));
        mbnFlag.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDeleteParticipant(@Nullable Long profileVersionId, long memberId, long standardId) {
        // Removal needs the profile version id; a null id does nothing, and memberId and
        // standardId are not used here.
        if (profileVersionId != null) {
            presenter.onRemoveParticipantClicked(profileVersionId);
        }
    }

    @Override
    public void setName(@NonNull String name) {
        nameView.setText(name);
    }

    @Override
    public void onMessageParticipant(@Nullable Long profileVersionId, long memberId, long standardId) {
        // Only the member and standard ids are passed on; the profile version id is ignored.
        presenter.onParticipantSelected(memberId, standardId);
    }

    @Override
    public void showSecureStatus(boolean isSecure, @NonNull ConversationType conversationType) {
        // A secure conversation gets the blue theme, and Dispatch and Group share one text. A
        // standard conversation gets the green theme with a single text whatever its type.
        if (isSecure) {
            bottomOverlay.setBackground(ContextCompat.getDrawable(this, R.drawable.ct_blue_round0));
            secureStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lock_icon_blue));
            secureStatusHeader.setText(R.string.profSecureTitle);
            secureStatusHeader.setTextColor(ContextCompat.getColor(this, R.color.holo_blue_dark));
            switch (conversationType) {
                case Dispatch:
                case Group:
                    secureStatusText.setText(R.string.profileStatusSecureGroupDispatch);
                    break;
                case OneToOne:
                    secureStatusText.setText(R.string.profileStatusSecureOneToOne);
                    break;
            }
        } else {
            bottomOverlay.setBackground(ContextCompat.getDrawable(this, R.drawable.ct_green_round0));
            secureStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lock_icon_black));
            secureStatusHeader.setText(R.string.profStandardTitle);
            secureStatusHeader.setTextColor(ContextCompat.getColor(this, R.color.ct_light_green));
            secureStatusText.setText(R.string.profileStatusStandard);
        }
    }

    @Override
    public void showSecureParticipantsCount(int count) {
        secureParticipantsCount.setText(String.valueOf(count));
    }

    @Override
    public void showStandardParticipantsCount(int count) {
        standardParticipantsCount.setText(String.valueOf(count));
    }

    @Override
    public void showLeaveConfirmation() {
        RemoveAlertDialogFragment fragment = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.LEAVE_CONVERSATION, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, fragment);
    }

    @Override
    public void showUpdatingProgress() {
        // Same steps as showCreatingProgress, but with the update message.
        dismissProgress();
        if (isFinishing())
            return;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.updateChatStatusProgress));
        progressDialog.show();
    }

    @Override
    public void onRemoveConfirmed(BaseRemoveAlertDialog.RemoveType type, final @Nullable Long extra) {
        // Only CONVERSATION_CONTACT uses the extra, which is the member id given to
        // showRemoveContactConfirmation; if it is null, no removal happens.
        switch (type) {
            case CLOSE_CONVERSATION:
                presenter.closeConversation();
                break;
            case CONVERSATION_CONTACT:
                if (extra != null) {
                    presenter.removeParticipant(extra);
                }
                break;
            case DELETE_CONVERSATION:
                presenter.deleteConversation();
                break;
            case LEAVE_CONVERSATION:
                presenter.leaveConversation();
                break;
            case OPEN_CONVERSATION:
                presenter.openConversation();
                break;
        }
    }

    @Override
    public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType type) {
        // no action needed
    }

    @Override
    public void onResponse(String requestUid, Object result, Object result2) throws Exception {
        // nothing to handle here
    }

    @Override
    public void onSubjectEntered(@NonNull String subject) {
        // Called by CTChangeSubjectDialog; the subject is passed on unchanged.
        presenter.updateSubject(subject);
    }
}
