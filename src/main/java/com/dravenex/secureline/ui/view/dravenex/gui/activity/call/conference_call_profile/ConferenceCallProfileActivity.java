/*
 * Shows a conference call's profile screen: subject, avatar, creator, creation time, shared files
 * count and a participant list with presence. onCreate builds the views and passes the intent's
 * call id and call-log flag to ConferenceCallProfilePresenter. The presenter then calls back
 * through the View2 methods here with loaded data and event updates. Taps on the close, message,
 * shared-files and add-participants views go through onClick, which reads the conference id from
 * the presenter. Long-pressing a participant opens an action dialog. Its message action asks the
 * presenter to find or create a one-to-one conversation, and a progress dialog shows while the
 * conversation is created.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call.conference_call_profile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactBean;
import app.contacts.adapter.ParticipantStatusAdapter;
import b.a.a.a.a.f.enums.PresenceStatus;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.ContactListAdapter;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTProfileParticipantLongPressDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class ConferenceCallProfileActivity extends BaseAnimatedActivity
        implements ConferenceCallProfileContract.View2,
        ContactListAdapter.ContactActionListener,
        CTProfileParticipantLongPressDialogFragment.ParticipantActionListener {

    /**
     * Intent extra holding the call id as a long; when it is absent getCallIdExtra yields -1,
     * which the presenter's constructor rejects with a RuntimeException.
     */
    public static final String CALL_ID_EXTRA = "call_id_extra";
    /** Intent extra, true when the call id is a call-log row's id (recent calls) rather than a live call's. */
    public static final String FROM_CALL_LOG_EXTRA = "from_call_log_extra";
    private final String TAG = ConferenceCallProfileActivity.class.getSimpleName();
    private ImageView avatarView;
    private SecureTextView nameView;
    private SecureTextView participantCountView;
    private RecyclerView participantsList;
    private View participantsLoadingView;
    private View closeButton;
    private Button messageConferenceButton;
    private View addParticipantsContainer;
    private View participantCountLabel;
    private View plusIcon;
    private SecureTextView secureStatusText;
    private SecureTextView sharedFilesCountView;
    private View sharedFilesContainer;
    private SecureTextView createdByView;
    private SecureTextView createdTimeView;
    private SecureTextView conversationTypeView;
    /**
     * Non-null only between showProgressDialog and dismissProgressDialog; each show replaces any
     * earlier dialog, so at most one is held.
     */
    @Nullable
    private ProgressDialog progressDialog;
    /**
     * Created in initParticipantsList with an empty list; setParticipants replaces its rows and
     * updateParticipantStatus changes one row's presence by key.
     */
    private ParticipantStatusAdapter participantsAdapter;
    /**
     * Created in onCreate; the ids the click handlers read from it (getConversationId, getCallId)
     * are filled in by its start().
     */
    private ConferenceCallProfileContract.Presenter presenter;

    /**
     * Must run before initClickListeners and before the presenter starts, because the listeners
     * and every View2 callback dereference these fields.
     */
    private void initViews() {
        avatarView = findViewById(R.id.avatar);
        nameView = findViewById(R.id.name);
        participantCountView = findViewById(R.id.participantCount);
        participantsList = findViewById(R.id.participantsList);
        participantsLoadingView = findViewById(R.id.participantsLoadingProgressBar);
        closeButton = findViewById(R.id.closeBtn);
        messageConferenceButton = findViewById(R.id.messageConferenceBtn);
        addParticipantsContainer = findViewById(R.id.addParticipantsContainer);
        participantCountLabel = findViewById(R.id.participantCount);
        plusIcon = findViewById(R.id.plusIcon);
        secureStatusText = findViewById(R.id.secureStatusText);
        sharedFilesCountView = findViewById(R.id.sharedFilesCount);
        sharedFilesContainer = findViewById(R.id.sharedFilesContainer);
        createdByView = findViewById(R.id.createdByText);
        createdTimeView = findViewById(R.id.createdTimeText);
        conversationTypeView = findViewById(R.id.convTypeText);
    }

    /**
     * Returns -1 when the intent carries no CALL_ID_EXTRA; the presenter's constructor throws on
     * that value, so the screen cannot open without the extra.
     */
    private long getCallIdExtra() {
        return getIntent().getLongExtra(CALL_ID_EXTRA, -1);
    }

    /**
     * Passes presenter.getCallId() to the adapter, so it must run after presenter.start() has
     * resolved the call; before that, or when no call is found, the value is still 0. The list
     * starts empty and is filled when the presenter's participant load calls setParticipants.
     */
    private void initParticipantsList() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        participantsList.setLayoutManager(manager);
        participantsAdapter = new ParticipantStatusAdapter(
                this,
                this,
                0,
                presenter.getCallId(),
                new ArrayList<>()
        );
        participantsList.setAdapter(participantsAdapter);
        participantsList.setNestedScrollingEnabled(false);
    }

    /**
     * The add-participants container is not wired here; it gets its listener only in
     * showAddParticipants.
     */
    private void initClickListeners() {
        closeButton.setOnClickListener(this);
        messageConferenceButton.setOnClickListener(this);
        sharedFilesContainer.setOnClickListener(this);
    }

    @Override
    public void setSharedFilesCount(int count) {
        sharedFilesCountView.setText(String.valueOf(count));
    }

    /**
     * Formats the same timestamp twice with two DateTimeUtils format codes, one result used as the
     * date part and one as the time part, and fills both into the created-date string resource.
     */
    @Override
    public void setCreatedTime(long createdTime) {
        String date = DateTimeUtils.formatTime(this, createdTime, 5);
        String time = DateTimeUtils.formatTime(this, createdTime, 4);
        createdTimeView.setText(getString(R.string.conversationProfileCreatedDateTime, date, time));
    }

    /**
     * Called when the conference creator matches the current member; because the click listener is
     * attached only here, the container is tappable only after this call.
     */
    @Override
    public void showAddParticipants() {
        addParticipantsContainer.setVisibility(View.VISIBLE);
        addParticipantsContainer.setOnClickListener(this);
    }

    @Override
    public void hideAddParticipants() {
        addParticipantsContainer.setVisibility(View.GONE);
    }

    @Override
    public void showCreatedByYou() {
        createdByView.setText(R.string.conversationProfileCreatedByYou);
    }

    /**
     * presenceStatus is the conference event type forwarded by the presenter: 3 maps to Busy and
     * every other value to Available. For example, a type 2 event listing a participant marks that
     * row Available, and a type 3 event marks it Busy; the adapter finds the row by
     * participantKey.
     */
    @Override
    public void updateParticipantStatus(@NonNull String participantKey, int presenceStatus) {
        PresenceStatus status;
        if (presenceStatus == 3) {
            status = PresenceStatus.Busy;
        } else {
            status = PresenceStatus.Available;
        }
        participantsAdapter.updateStatusById(participantKey, status);
    }

    @Override
    public void setParticipantCount(int count) {
        participantCountView.setText(String.valueOf(count));
    }

    @Override
    public void loadAvatar(long conversationId) {
        AvatarManager.getInstance().showConversationAvatar(avatarView, conversationId, true, ImageSize.USER_PROFILE);
    }

    @Override
    public void setParticipants(@NonNull ArrayList<ContactBean> list) {
        participantsAdapter.replaceContacts(list);
    }

    @Override
    public void setCreatedBy(@NonNull String firstName, @NonNull String lastName) {
        createdByView.setText(getString(R.string.conversationProfileCreatedBy, firstName, lastName));
    }

    @Override
    public void onContactClick(ContactBean participant) {

    }

    /**
     * A long-press on the row whose member id equals presenter.getCallId(), the id the presenter
     * also treats as the current member, does nothing. Any other row opens the participant action
     * dialog, whose message action comes back through onMessageParticipant.
     */
    @Override
    public void onContactLongClick(ContactBean groupMember) {
        if (groupMember.getMemberId() == presenter.getCallId()) {
            return;
        }

        CTProfileParticipantLongPressDialogFragment fragment = CTProfileParticipantLongPressDialogFragment.newInstance(
                groupMember.getRowId(),
                groupMember.getMemberId(),
                groupMember.getStandardId(),
                false,
                false
        );
        CommonUtils.showDialogSafely(this, CTProfileParticipantLongPressDialogFragment.TAG, fragment);
    }

    @Override
    public void showGroupChatType() {
        conversationTypeView.setText(R.string.conversationProfileGroupChat);
    }

    @Override
    public void openSharedFiles(long conversationId) {
        startActivity(ScreenIntents.sharedFilesIntent(this, conversationId));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    /**
     * ADD_CONTACTS_TO_DISPATCH is used both as the selector's mode and as the request code.
     */
    @Override
    public void openAddParticipants(long conversationId) {
        startActivityForResult(ScreenIntents.contactsSelectorForEntityIntent(this, ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH, conversationId), ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    @Override
    public void showNoNetworkError() {
        Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void closeScreen() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    /**
     * Does nothing visible when no dialog exists or it is already hidden, but always clears the
     * field, so showProgressDialog and onDestroy can call it unconditionally.
     */
    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Stricter than isValid, which checks only isFinishing: this also returns false once the
     * activity is destroyed. The presenter's start() uses it to decide whether to mark itself
     * started.
     */
    @Override
    public boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public void openMessageScreen(long conversationId) {
        startActivity(ScreenIntents.conversationIntent(this, conversationId, true, 0L));
    }

    @Override
    public void showParticipantsLoading() {
        participantsLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideParticipantsLoading() {
        participantsLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(String s, Object o, Object o1) throws Exception {
    }

    @Override
    public void showServerError() {
        Toast.makeText(this, getString(R.string.unknownServerErrorErrMsg), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isValid() {
        return !isFinishing();
    }

    /**
     * Every branch except close reads presenter.getConversationId(), the conference id resolved in
     * start(). The add-participants case can fire only after showAddParticipants has attached its
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addParticipantsContainer:
                openAddParticipants(presenter.getConversationId());
                break;

            case R.id.closeBtn:
                closeScreen();
                break;

            case R.id.messageConferenceBtn:
                openMessageScreen(presenter.getConversationId());
                break;

            case R.id.sharedFilesContainer:
                openSharedFiles(presenter.getConversationId());
                break;
        }
    }

    /**
     * Order matters here. Views and listeners come first, then the presenter is built and started
     * so it resolves the call and its ids. The adapter is built next with presenter.getCallId(),
     * and loadContent runs last because its results go to that adapter. loadContent does nothing
     * if start() did not mark the presenter started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_profile_conference_call);
        // Pairs with the vertical-disappear animation that closeScreen passes to
        // finishWithAnimation.
        overridePendingTransition(R.anim.screen_vertical_appear, 0);

        initViews();
        initClickListeners();
        presenter = new ConferenceCallProfilePresenter(this, getCallIdExtra(), getIntent().getBooleanExtra(FROM_CALL_LOG_EXTRA, false));
        presenter.start();
        initParticipantsList();
        presenter.loadContent();
    }

    /**
     * Stops the presenter first so it unregisters its bus listeners and drops its view reference;
     * callbacks already queued then return early instead of touching this activity. The progress
     * dialog is dismissed so it does not stay attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Dismisses any earlier dialog first so only one is held. The dialog cannot be cancelled by
     * the user. It stays until the presenter's conversation-created or creation-failed handler, or
     * onDestroy, dismisses it.
     */
    @Override
    public void showProgressDialog() {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.createNewChatProgress));
        progressDialog.show();
    }

    @Override
    public void onDeleteParticipant(@Nullable Long participantId, long memberId, long standardContactId) {

    }

    @Override
    public void setSubject(@NonNull String subject) {
        nameView.setText(subject);
    }

    /**
     * The dialog's conversationId is not used; the presenter looks up an existing conversation by
     * memberId, or by standardContactId when memberId is -1.
     */
    @Override
    public void onMessageParticipant(@Nullable Long conversationId, long memberId, long standardContactId) {
        presenter.createOrOpenConversation(memberId, standardContactId);
    }

    @Override
    public void onNameUpdated(@NonNull String globalProfileId, boolean status) {}
}
