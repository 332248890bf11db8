/*
 * Shows one contact group's profile: its name, avatar, creation date, member count and member
 * list, with actions to message the group, add or remove participants, rename it and delete it.
 * onCreate reads the group id from the launching intent, creates a GroupDetailsPresenter, starts
 * it, builds the participants list and then asks the presenter to reload, after which the
 * presenter fills the screen through the show and on callbacks. Button taps, popup menu items and
 * dialog results are passed to the presenter or open other screens. In onDestroy the presenter is
 * stopped, the adapter listener is detached and any progress dialog is dismissed.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.contacts_group;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.ContactListAdapter;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTChangeSubjectDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTProfileParticipantLongPressDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.MbnListSelectorBottomDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import b.a.a.a.a.f.enums.ConversationType;

import java.util.ArrayList;

public class GroupProfileActivity extends BaseAnimatedActivity
        implements GroupProfileContract.GroupProfileView, ContactListAdapter.ContactActionListener,
        RemoveAlertDialogFragment.RemoveAlertListener,
        CTChangeSubjectDialog.SubjectListener,
        CTProfileParticipantLongPressDialogFragment.ParticipantActionListener,
        MbnListSelectorBottomDialog.MbnSelectionListener {

    /**
     * Intent extra key under which the group id is passed as a long; getGroupIdExtra falls back to
     * -1 when it is absent.
     */
    public static final String GROUP_ID_EXTRA = "GROUP_ID_EXTRA";

    private View optionsButton/* optionsBtn */;

    private View closeButton/* closeBtn */;

    private ImageView avatarView/* avatar */;

    private SecureTextView nameView/* name */;

    private View createGroupMessageButton/* createGroupMessageBtn */;

    private View createDispMessageButton/* createDispMessageBtn */;

    private View addMembersContainer/* addMembersContainer */;

    private SecureTextView participantCountView/* participantCount */;

    private RecyclerView participantsList/* participantsList */;

    /**
     * Loading spinner for participants list
     * <p/>
     */
    private View participantsLoadingProgressBar/* participantsLoadingProgressBar */;

    private Button deleteGroupButton/* deleteGroupButton */;

    private SecureTextView groupCreatedDateView/* groupCreatedDate */;

    /**
     * Created in onCreate before anything else uses it, so every handler that calls it relies on
     * onCreate having run.
     */
    private GroupProfileContract.GroupProfilePresenter presenter;
    /**
     * Built once by setupParticipantsList with an empty list; showContacts, onContactsRemoved and
     * the contact change callbacks all update this one instance.
     */
    private ContactListAdapter contactListAdapter;
    /**
     * Non-null only while the options popup exists; it is cleared by the popup's dismiss listener
     * or by dismissPopupMenu.
     */
    @Nullable
    private PopupWindow popupWindow;
    /**
     * At most one dialog is kept here, because showProgressDialog hides any previous one before
     * creating a new one.
     */
    @Nullable
    private ProgressDialog progressDialog;

    /**
     * Inflates the options menu and first dismisses any popup still open, so only one popup is on
     * screen at a time, then shows it as a drop-down under the anchor. Each menu item runs its
     * action and then dismisses the popup, which fires the dismiss listener and nulls the field.
     */
    private void showGroupPopupMenu(View anchor) {
        final View view = getLayoutInflater().inflate(R.layout.profile_group_popup_menu, null);
        dismissPopupMenu();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background is set together with outside touchability so that a tap outside
        // the popup closes it while the popup itself stays visually unchanged.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Clearing the field on dismiss lets dismissPopupMenu and later calls see that no popup is
        // open.
        popupWindow.setOnDismissListener(() -> popupWindow = null);
        view.findViewById(R.id.edit_group_name).setOnClickListener(
                v -> {
                    showEditGroupNameDialog();
                    popupWindow.dismiss();
                });
        view.findViewById(R.id.add_group_participant).setOnClickListener(
                v -> {
                    openAddParticipantScreen();
                    popupWindow.dismiss();
                });
        view.findViewById(R.id.delete_group_participant).setOnClickListener(
                v -> {
                    openDeleteParticipantScreen();
                    popupWindow.dismiss();
                });
        view.findViewById(R.id.delete_group).setOnClickListener(
                v -> {
                    presenter.onDeleteGroupClicked();
                    popupWindow.dismiss();
                });
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Opens the contact selector in add-to-group mode for this group; the mode constant doubles as
     * the request code, so a result can be matched to the mode.
     */
    private void openAddParticipantScreen() {
        startActivityForResult(ScreenIntents.contactsSelectorForEntityIntent(
                this, ContactsSelectorActivity.ADD_CONTACTS_TO_GROUP, presenter.getGroupId()
        ), ContactsSelectorActivity.ADD_CONTACTS_TO_GROUP);
        // Slides the new screen in vertically and gives this screen no exit animation (0).
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Same as openAddParticipantScreen but in remove-participants mode, again using the mode
     * constant as the request code.
     */
    private void openDeleteParticipantScreen() {
        startActivityForResult(ScreenIntents.contactsSelectorForEntityIntent(
                this, ContactsSelectorActivity.REMOVE_PARTICIPANTS_FROM_GROUP, presenter.getGroupId()
        ), ContactsSelectorActivity.REMOVE_PARTICIPANTS_FROM_GROUP);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * Every one of these views sends its taps to onClick, which tells them apart by view id.
     */
    private void setClickListeners() {
        optionsButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        createGroupMessageButton.setOnClickListener(this);
        createDispMessageButton.setOnClickListener(this);
        deleteGroupButton.setOnClickListener(this);
        addMembersContainer.setOnClickListener(this);
    }

    /**
     * Opens the group selector for this group with the chosen conversation type, Group or
     * Dispatch, as picked in onClick.
     */
    private void openCreateConversation(ConversationType conversationType) {
        startActivity(ScreenIntents.newGroupSelectorIntent(this, presenter.getGroupId(), conversationType));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    private void initViews() {
        optionsButton/* optionsBtn */ = findViewById(R.id.optionsBtn);
        closeButton/* closeBtn */ = findViewById(R.id.closeBtn);
        avatarView/* avatar */ = findViewById(R.id.avatar);
        nameView/* name */ = findViewById(R.id.name);
        createGroupMessageButton/* createGroupMessageBtn */ = findViewById(R.id.createGroupMessageBtn);
        createDispMessageButton/* createDispMessageBtn */ = findViewById(R.id.createDispMessageBtn);
        addMembersContainer/* addMembersContainer */ = findViewById(R.id.addMembersContainer);
        participantCountView/* participantCount */ = findViewById(R.id.participantCount);
        participantsList/* participantsList */ = findViewById(R.id.participantsList);
        participantsLoadingProgressBar/* participantsLoadingProgressBar */ = findViewById(R.id.participantsLoadingProgressBar);
        deleteGroupButton/* deleteGroupButton */ = findViewById(R.id.deleteGroupButton);
        groupCreatedDateView/* groupCreatedDate */ = findViewById(R.id.groupCreatedDate);
    }

    /**
     * The listener is removed before dismissing so the dismiss callback does not run; the field is
     * set to null in every case, including when the popup was already hidden.
     */
    private void dismissPopupMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Pre-fills the dialog with the presenter's current group name; the entered text comes back
     * through onSubjectEntered.
     */
    private void showEditGroupNameDialog() {
        final CTChangeSubjectDialog dialog = CTChangeSubjectDialog.newInstance(presenter.getGroupName(), getString(R.string.editGroupName));
        CommonUtils.showDialogSafely(this, CTChangeSubjectDialog.TAG, dialog);
    }

    @Override
    public void showParticipantsLoading() {
        participantsLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressDialog() {
        // Any earlier dialog is closed first so repeated calls never stack dialogs, and nothing
        // new is shown once the activity is finishing.
        hideProgressDialog();
        if (isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it with back; only hideProgressDialog removes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.createNewChatProgress));
        progressDialog.show();
    }


    /**
     * Returns -1 when the intent carries no group id.
     */
    private long getGroupIdExtra() {
        return getIntent().getLongExtra(GROUP_ID_EXTRA, -1);
    }

    /**
     * Runs its body only while the adapter is still null, so calling it again keeps the existing
     * adapter. It needs the presenter already created, because the adapter is given
     * presenter.getCurrentUserId().
     */
    private void setupParticipantsList() {
        if (contactListAdapter == null) {
            final RecyclerView.LayoutManager layoutManager =
                    new LinearLayoutManagerSafe(this, RecyclerView.VERTICAL, false);
            participantsList.setLayoutManager(layoutManager);
            contactListAdapter = new ContactListAdapter(
                    this, this, 1, presenter.getCurrentUserId(), new ArrayList<>()
            );
            participantsList.setAdapter(contactListAdapter);
            participantsList.setNestedScrollingEnabled(false);
        }
    }

    @Override
    public void showRemoveGroupConfirmation() {
        // Confirmation for deleting the whole group; a confirm arrives in onRemoveConfirmed with
        // type GROUPS.
        final RemoveAlertDialogFragment dialog = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.GROUPS, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, dialog);
    }

    /**
     * Back goes through closeScreen so it uses the same exit animation as the close button.
     */
    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void onContactClick(ContactBean contact) {
        // Tapping a member opens a conversation with that member, using the member id and standard
        // id from the bean.
        AppUtils.startConversationActivity(this, contact.getMemberId(), contact.getStandardId(), false);
    }

    @Override
    public void onContactLongClick(ContactBean contact) {
        // Opens the per-participant action dialog with no conversation id and -1 as the standard
        // id; its choices come back through onDeleteParticipant and onMessageParticipant.
        final CTProfileParticipantLongPressDialogFragment dialog =
                CTProfileParticipantLongPressDialogFragment.newInstance(null, contact.getMemberId(), -1L, false, true);
        CommonUtils.showDialogSafely(this, CTProfileParticipantLongPressDialogFragment.TAG, dialog);
    }

    @Override
    public void onContactChanged(long memberId) {
        // Refreshes only the row of the given member id.
        contactListAdapter.notifyContactChanged(memberId, true);
    }

    @Override
    public void onContactPresenceChanged(long memberId, int presenceStatus) {
        contactListAdapter.updateContactPresence(memberId, presenceStatus);
    }

    @Override
    public void showLastContactRemoveConfirmation() {
        // Shown when removing a member would leave the group empty; confirming it deletes the
        // whole group in onRemoveConfirmed.
        final RemoveAlertDialogFragment dialog = RemoveAlertDialogFragment.newInstanceWithId(BaseRemoveAlertDialog.RemoveType.GROUP_LAST_CONTACT, null, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, dialog);
    }

    @Override
    public void showRemoveContactConfirmation(long memberId) {
        // The member id is stored in the dialog as its id, and onRemoveConfirmed receives it back
        // in the conversationId parameter.
        RemoveAlertDialogFragment dialog = RemoveAlertDialogFragment.newInstanceWithId(BaseRemoveAlertDialog.RemoveType.GROUP_CONTACT, memberId, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, dialog);
    }

    @Override
    public void showMembersCount(int memberCount) {
        // The count both picks the plural form and fills the placeholder, so 1 yields the singular
        // text and 5 the plural text with 5 in it.
        participantCountView.setText(
                getResources().getQuantityString(R.plurals.membersInGroupPluralParametrized, memberCount, memberCount));
    }

    @Override
    public void showContacts(@NonNull ArrayList<ContactBean> contactList) {
        contactListAdapter.replaceContacts(contactList);
    }

    @Override
    public void showGroupCreatedDate(long millisecondsSinceEpoch) {
        // The creation time in epoch milliseconds is formatted by DateTimeUtils.formatTime and
        // placed into the groupCreated string.
        groupCreatedDateView.setText(
                getString(R.string.groupCreated, DateTimeUtils.formatTime(this, millisecondsSinceEpoch, 5))
        );
    }

    @Override
    public void showGroupName(@NonNull String groupName) {
        nameView.setText(groupName);
    }

    @Override
    public void showNoNetworkError() {
        Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showOptionsButton() {
        // The options button is shown only when the presenter calls this; otherwise it keeps its
        // layout visibility.
        optionsButton/* optionsBtn */.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void closeScreen() {
        // Finishes with the vertical disappear animation and no enter animation for the screen
        // beneath.
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public boolean isActivityVisible() {
        // Reports the inherited resumed flag, letting the presenter tell whether the screen is in
        // the foreground.
        return resumed;
    }

    @Override
    public boolean isValid() {
        // Valid until finishing begins, so the presenter can skip updates meant for a closing
        // screen.
        return !isFinishing();
    }

    @Override
    public void showGroupNameExists(@NonNull String groupName) {
        Toast.makeText(this, getString(R.string.groupWithNameIsAlreadyExists, groupName), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showUnknownServerError() {
        Toast.makeText(this, getString(R.string.unknownServerErrorErrMsg), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showContactAvatar(long memberId, boolean evictCache) {
        // When asked, cached avatars of this id are dropped first so a changed picture is loaded
        // anew instead of coming from cache.
        if (evictCache) {
            AvatarManager.getInstance().evictMemberAvatars(memberId);
        }
        AvatarManager.getInstance().showGroupAvatar(avatarView, memberId, true, ImageSize.USER_PROFILE);
    }

    @Override
    public void hideProgressDialog() {
        // Can be called when no dialog exists; the field is cleared either way, so a later
        // showProgressDialog starts from an empty state.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void hideParticipantsLoading() {
        participantsLoadingProgressBar.setVisibility(View.GONE);

    }

    @Override
    public void onGroupDeleted() {
    }

    @Override
    public void onDeleteParticipant(@Nullable Long conversationId, long memberId, long standardId) {
        // Both participant dialog callbacks use only the member id and ignore the conversation id
        // and standard id.
        presenter.onRemoveContactClicked(memberId);
    }

    @Override
    public void onMessageParticipant(@Nullable Long conversationId, long memberId, long standardId) {
        presenter.openConversationWithContact(memberId);
    }

    @Override
    public void onRemoveConfirmed(BaseRemoveAlertDialog.RemoveType removeType, @Nullable Long conversationId) {
        // GROUPS and GROUP_LAST_CONTACT both lead to deleting the group. For GROUP_CONTACT the
        // conversationId argument holds the member id set by showRemoveContactConfirmation, so it
        // is passed to removeContact; a null id removes nothing.
        switch (removeType) {
            case GROUP_LAST_CONTACT:
            case GROUPS:
                presenter.deleteGroup();
                break;
            case GROUP_CONTACT:
                if (conversationId != null) {
                    presenter.removeContact(conversationId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType removeType) {

    }

    @Override
    public void onContactsRemoved(@NonNull ArrayList<Long> memberIds) {
        // Members are removed from the adapter one id at a time in list order.
        for (Long memberId : memberIds) {
            contactListAdapter.removeContactById(memberId);
        }
    }

    @Override
    public void openConversation(long conversationId) {
        startActivity(ScreenIntents.conversationIntent(this, conversationId, true, 0L));
    }

    @Override
    public void onSelect(@NonNull MobileNumber mbnRecord) {
        // The chosen number goes straight to the presenter; onUnassign below sends null to clear
        // the assignment.
        presenter.onMbnSelected(mbnRecord);
    }

    @Override
    public void onMbnChanged(@Nullable MobileNumber mbnRecord) {
    }

    @Override
    public void onUnassign() {
        presenter.onMbnSelected(null);
    }

    @Override
    public void onSubjectEntered(@NonNull String name) {
        // Only a name that differs from the current one is validated; the comparison is exact and
        // case-sensitive, so entering the same name does nothing while a change of letter case is
        // treated as new.
        if (!presenter.getGroupName().equals(name)) {
            presenter.validateGroupName(name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound before listeners are attached, the presenter exists
        // before setupParticipantsList needs its user id, and reloadGroup runs last so its
        // callbacks find the adapter ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
        initViews();
        setClickListeners();
        presenter = new GroupDetailsPresenter(this, getGroupIdExtra());
        presenter.start();
        setupParticipantsList();
        presenter.reloadGroup();
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped and the adapter listener detached before super.onDestroy, so no
        // late callback reaches a destroyed screen.
        if (presenter != null) {
            presenter.stop();
        }
        if (contactListAdapter != null) {
            contactListAdapter.detachListener();
        }
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is dismissed whenever the screen pauses, so it is not left showing while the
        // screen is away.
        dismissPopupMenu();
    }


    @Override
    public void onClick(View view) {
        // Routes taps by view id; ids not listed fall through to default and are ignored.
        switch (view.getId()) {
            case R.id.optionsBtn:
                showGroupPopupMenu(view);
                break;
            case R.id.closeBtn:
                closeScreen();
                break;
            case R.id.createGroupMessageBtn:
                openCreateConversation(ConversationType.Group);
                break;
            case R.id.createDispMessageBtn:
                openCreateConversation(ConversationType.Dispatch);
                break;
            case R.id.addMembersContainer:
                openAddParticipantScreen();
                break;
            case R.id.deleteGroupButton:
                presenter.onDeleteGroupClicked();
                break;
            case R.id.mbnContainer:
                // The number selector opens with the presenter's currently assigned id, which may
                // be null; the choice comes back through onSelect or onUnassign.
                final MbnListSelectorBottomDialog dialog = MbnListSelectorBottomDialog.newInstance(presenter.getAssignedMbnId());
                CommonUtils.showDialogSafely(this, MbnListSelectorBottomDialog.TAG, dialog);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String event, Object arg, Object extra) throws Exception {
    }

    @Override
    public void onCancel() {
    }
}
