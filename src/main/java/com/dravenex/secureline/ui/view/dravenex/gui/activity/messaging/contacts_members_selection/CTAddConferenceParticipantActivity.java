/*
 * Lets the user pick one contact to add to an existing conversation and returns the chosen
 * Addressee as the activity result. Two tabs, secure contacts and directory, each host a
 * BaseContactsFragment. Typed text filters the directory tab through a debounced watcher and the
 * other tab through the single-thread ContactSearchManager. A fragment reports a pick through
 * onAddresseeUpdated, and the activity asks ConversationManager whether that addressee already
 * takes part: if so it finishes at once, otherwise a warning dialog calls back onAdd or onCancel.
 * onAdd sends an update-participants request in the background and waits for the contact-added
 * events on the EventBus. selectedAddressee blocks further picks until that flow ends or is
 * cleared.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.request.AddContactsRequest;
import app.chat.request.UpdateParticipantsRequest;
import app.contacts.model2.ContactBean;
import app.conversation2.ConversationDetailsModel;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.ResultCallback;
import app.events.EventBus;
import app.events.UiEventListener;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.view.dravenex.component.DebouncedTextWatcher;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.AddConferenceParticipantWarningDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CTAddConferenceParticipantActivity extends BaseAnimatedActivity implements AddParticipantView,
        UiEventListener, AddConferenceParticipantWarningDialogFragment.WarningListener {
    /**
     * Required long extra; getLongExtra falls back to -1, so a missing value makes
     * readIntentExtras throw.
     */
    public static final String CONVERSATION_ID_EXTRA_KEY = "CONVERSATION_ID_EXTRA";
    /**
     * Required as well; it is passed to every tab fragment and to each request as the acting
     * member.
     */
    public static final String RELATED_MEMBER_ID_EXTRA_KEY = "RELATED_MEMBER_ID_EXTRA";
    /**
     * Key under which the chosen Addressee is put in the RESULT_OK intent.
     */
    public static final String ADDRESSEE_RESULT_EXTRA_KEY = "ADDRESSEE_RESULT_EXTRA";

    private final String logTag = CTAddConferenceParticipantActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private ArrayList<View> tabViews;
    private SecureEditText searchField;
    private View searchProgressWheel;
    private ImageView clearSearchButton;

    /**
     * Compared with the ID in each contact-added event, so events for other conversations are
     * ignored.
     */
    private long conversationId;
    private long relatedMemberId;
    private ContactSearchManager searchManager;
    private ContactsTab selectedTab;
    /**
     * False while a non-empty search query is active, which makes selectTab ignore tab clicks. It
     * is written both on the main thread and on the search worker thread.
     */
    private boolean tabSwitchEnabled;

    @Nullable
    private ProgressDialog progressDialog;
    /**
     * Non-null from the moment a valid pick starts its participant query until the flow is
     * cancelled, fails or the request is not started; while set, onAddresseeUpdated ignores new
     * picks.
     */
    @Nullable
    private Addressee selectedAddressee;

    /**
     * Acts only on the directory tab. A non-empty query locks tab switching and shows the clear
     * button and progress wheel, which completeLoading later hides; an empty query hides both and
     * unlocks switching. Either way the query goes to the shown fragment.
     */
    private DebouncedTextWatcher searchTextListener = new DebouncedTextWatcher() {
        @Override
        public void onTextDelayed(String query) {
            if (selectedTab.equals(ContactsTab.DIRECTORY)) {
                if (query.length() > 0) {
                    tabSwitchEnabled = false;
                    clearSearchButton.setVisibility(View.VISIBLE);
                    searchProgressWheel.setVisibility(View.VISIBLE);
                } else {
                    searchProgressWheel.setVisibility(View.GONE);
                    clearSearchButton.setVisibility(View.GONE);
                    tabSwitchEnabled = true;
                }
                applySearchQuery(query);
            }
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Both watchers get every edit, and exactly one of them acts, chosen by selectedTab; this
        // one covers every tab but the directory and passes the text to the background search.
        @Override
        public void afterTextChanged(Editable s) {
            if (selectedTab.equals(ContactsTab.DIRECTORY))
                return;

            String query = s.toString();
            searchManager.search(query);
        }
    };

    private void bindViews() {
        tabViews = new ArrayList<>();
        tabViews.add(findViewById(R.id.secureContacts));
        tabViews.add(findViewById(R.id.globalDirectoryContacts));
        searchField = findViewById(R.id.enterUserIdentificationField);
        searchProgressWheel = findViewById(R.id.directorySearchProgressWheel);
        clearSearchButton = findViewById(R.id.buttonCleanSearch);
    }

    /**
     * The fragment is looked up by the tab's name, the same tag selectTab uses; if none is found,
     * or it is not a BaseContactsFragment, the query is dropped.
     */
    private void applySearchQuery(String query) {
        Fragment fragment = fragmentManager.findFragmentByTag(selectedTab.name());
        if (fragment instanceof BaseContactsFragment) {
            ((BaseContactsFragment) fragment).filterContacts(query);
        }
    }

    /**
     * Does nothing while tabSwitchEnabled is false. A fragment is created and the tab highlighted
     * only when no fragment carries the tab's name as tag, so clicking the tab already shown
     * changes nothing.
     */
    private void selectTab(ContactsTab tab) {
        if (tabSwitchEnabled) {
            selectedTab = tab;
            if (fragmentManager.findFragmentByTag(selectedTab.name()) == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.tabFragmentContainer, BaseContactsFragment.create(selectedTab, BaseContactsFragment.ContactTarget.ADD_CONFERENCE_PARTICIPANT, relatedMemberId), selectedTab.name());
                fragmentTransaction.commit();

                // Relies on the tab's ordinal matching its place in tabViews, where secure
                // contacts is added first and the directory second.
                highlightTab(selectedTab.ordinal());
            }
        }
    }

    private void finishWithAddressee(@NonNull Addressee addressee) {
        setResult(RESULT_OK, new Intent().putExtra(ADDRESSEE_RESULT_EXTRA_KEY, addressee));
        finish();
    }

    /**
     * Runs in onCreate before any fragment is made, because relatedMemberId is passed to each one;
     * a missing extra throws and ends the screen's creation.
     */
    private void readIntentExtras() {
        conversationId = getIntent().getLongExtra(CONVERSATION_ID_EXTRA_KEY, -1);
        if (conversationId == -1) {
            throw new RuntimeException("Conversation ID must be provided for Add Conference Participant screen");
        }

        relatedMemberId = getIntent().getLongExtra(RELATED_MEMBER_ID_EXTRA_KEY, -1);
        if (relatedMemberId == -1) {
            throw new RuntimeException("Related Member ID must be provided for Add Conference Participant screen");
        }
    }

    private void clearSelectedAddressee() {
        this.selectedAddressee = null;
    }

    /**
     * Ignores events once the activity is finishing or when the event's conversation ID differs.
     * On a match it finishes with the held selection; if none is held it only logs, and the
     * progress dialog is still dismissed.
     */
    private void onContactAdded(@Nullable Object result) {
        if (isFinishing()) {
            return;
        }

        if (result instanceof ConversationDetailsModel) {
            if (((ConversationDetailsModel) result).getConversationId() == conversationId) {
                hideLoading();
                if (selectedAddressee != null) {
                    finishWithAddressee(selectedAddressee);
                } else {
                    Logger.debug(logTag, "mSelectedAddressee is NULL unexpected in onConversationContactAdded");
                }
            }
        }
    }

    /**
     * Clears the selection so the user can pick again, and shows a toast only when the payload is
     * a String.
     */
    private void onContactAddFailed(@Nullable Object result) {
        if (isFinishing()) {
            return;
        }

        clearSelectedAddressee();
        hideLoading();
        if (result instanceof String)
            Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
    }

    private void bindListeners() {
        for (View tab : tabViews) {
            tab.setOnClickListener(this);
        }

        searchField.addTextChangedListener(searchTextListener);
        searchField.addTextChangedListener(searchTextWatcher);
        clearSearchButton.setOnClickListener(this);
    }

    /**
     * Performs Event Subscription and Unsubscribe using {@link EventBus}
     *
     * @param subscribe true if we need to subscribe, false if we need to unsubscribe
     */
    private void toggleEventSubscription(boolean subscribe) {
        // The same two event names are subscribed in onCreate and unsubscribed in onDestroy.
        String[] names = new String[]{"EVENT_CONVERSATION_CONTACT_ADDED", "EVENT_CONVERSATION_CONTACT_ADDED_FAILURE"};
        if (subscribe) {
            EventBus.getInstance().addListeners(names, this);
        } else {
            EventBus.getInstance().removeListeners(names, this);
        }
    }

    /**
     * Marks only the tab at tabIndex as selected; an index outside the list leaves every tab
     * unselected.
     */
    private void highlightTab(int tabIndex) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == tabIndex) {
                tabViews.get(i).setSelected(true);
            } else {
                tabViews.get(i).setSelected(false);
            }
        }
    }

    @Override
    public void onCancel() {
        clearSelectedAddressee();
    }

    /**
     * Called from the warning dialog once the user confirms. The progress dialog stays up until a
     * contact-added event arrives or the request is reported as not started.
     */
    @Override
    public void onAdd() {
        if (selectedAddressee == null) {
            Logger.debug(logTag, "mSelectedAddressee is unexpected NULL");
            return;
        }

        showLoading(R.string.addParticipantsProgress);
        executeInBackground(() -> {
            Addressee.AddresseeType addresseeType = selectedAddressee.type;

            // A domain member not yet a favorite of the related member is first requested as a
            // hidden contact before the participant update.
            if (addresseeType == Addressee.AddresseeType.SECURE_DOMAIN_MEMBER && !ContactManager.getInstance().isFavorite(selectedAddressee.memberId, relatedMemberId)) {
                ArrayList<Long> memberIds = new ArrayList<>();
                memberIds.add(selectedAddressee.memberId);
                AddContactsRequest request = new AddContactsRequest();
                request.setHidden(true);
                request.setMemberIds(memberIds);
                request.setMemberId(relatedMemberId);

                TaskDispatcher.getInstance().getAllContactsFromServer(CTAppExtension.getAppContext(), request);
            }

            ArrayList<ContactBean> participants = new ArrayList<>();
            ContactBean participant = new ContactBean();

            boolean isSecureParticipant;
            // Secure contacts and domain members are added by member ID with ADD; standard
            // contacts use standardContactId with ADD_STANDARD. Any other type sends an empty
            // ContactBean with ADD_STANDARD.
            if (selectedAddressee.type == Addressee.AddresseeType.SECURE_CONTACT || selectedAddressee.type == Addressee.AddresseeType.SECURE_DOMAIN_MEMBER) {
                isSecureParticipant = true;
                participant.setMemberId(selectedAddressee.memberId);
            } else if (selectedAddressee.type == Addressee.AddresseeType.STANDARD_CONTACT) {
                isSecureParticipant = false;
                participant.setMemberId(selectedAddressee.standardContactId);
            } else {
                isSecureParticipant = false;
            }

            participants.add(participant);
            UpdateParticipantsRequest request = new UpdateParticipantsRequest();
            request.setMemberId(relatedMemberId);
            request.setConversationId(conversationId);
            request.setParticipants(participants);

            if (isSecureParticipant) {
                request.setAction(UpdateParticipantsRequest.ParticipantAction.ADD);
            } else {
                request.setAction(UpdateParticipantsRequest.ParticipantAction.ADD_STANDARD);
            }

            // If the dispatcher reports the request is not in process, the selection and dialog
            // are cleared on the main thread; otherwise the EventBus handlers clear them.
            boolean isRquestInProcess = checkSyncResult(TaskDispatcher.getInstance().updateConversationContacts(this, request));
            if (!isRquestInProcess) {
                runOnMain(() -> {
                    clearSelectedAddressee();
                    hideLoading();
                });
            }
        });
    }

    @Override
    public void completeLoading() {
        searchProgressWheel.setVisibility(View.GONE);
    }

    /**
     * Dismisses only when a dialog exists, is showing and the activity is not finishing.
     */
    @Override
    public void hideLoading() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Null addressees are ignored, as are picks while another one is still being processed.
     */
    @Override
    public void onAddresseeUpdated(@Nullable Addressee addressee, boolean doSelect) {
        if (addressee == null) {
            return;
        }

        if (selectedAddressee != null) {
            return; // we've already selected some Addressee and we're waiting for a result of its processing
        }

        // A null result means the query failed and the selection is cleared. True means the
        // addressee already takes part, so it is returned at once without a request. False shows
        // the warning dialog, whose onAdd or onCancel continues the flow.
        ResultCallback<Boolean> queryCallback = result -> {
            if (isFinishing()) {
                return;
            }

            if (result == null) {
                clearSelectedAddressee();
                Logger.debug(logTag, "Error getting isParticipant value");
            } else {
                boolean isConversationParticipant = result;

                if (isConversationParticipant) {
                    finishWithAddressee(addressee);
                } else {
                    AddConferenceParticipantWarningDialogFragment dialog = AddConferenceParticipantWarningDialogFragment.newInstance(addressee.addresseeName);
                    CommonUtils.showDialogSafely(this, AddConferenceParticipantWarningDialogFragment.TAG, dialog);
                }
            }
        };
        // selectedAddressee is set before the async query starts, so a second pick during the
        // query is ignored. Secure types are queried by memberId, standard contacts by
        // standardContactId; other types are only logged and never selected.
        switch (addressee.type) {
            case SECURE_CONTACT:
            case SECURE_DOMAIN_MEMBER:
                selectedAddressee = addressee;
                ConversationManager.getInstance().queryFlagAsync(addressee.memberId, conversationId, queryCallback);

                break;
            case STANDARD_CONTACT:
                selectedAddressee = addressee;
                ConversationManager.getInstance().getFlagBySecondaryIdAsync(addressee.standardContactId, conversationId, queryCallback);

                break;
            default:
                Logger.debug(logTag, "Addressee can't be processed here - wrong type.");
        }
    }

    /**
     * One non-cancelable dialog is reused: a showing one is dismissed, its message replaced, and
     * it is shown again only if the activity is not finishing.
     */
    @Override
    public void showLoading(int messageResourceID) {
        hideLoading();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(getString(messageResourceID));

        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Back returns RESULT_CANCELED with an empty intent, so the caller gets no addressee.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secureContacts:
                selectTab(ContactsTab.SL2_CONTACTS);

                break;
            case R.id.globalDirectoryContacts:
                selectTab(ContactsTab.DIRECTORY);

                break;
            case R.id.buttonCleanSearch:
                searchField.setText("");
                // Resets the shown fragment at once instead of waiting for the watchers that
                // setText also triggers.
                applySearchQuery("");

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_conference_participant);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        fragmentManager = getFragmentManager();
        // Must be true before selectTab below, or the first tab's fragment is never created.
        tabSwitchEnabled = true;

        readIntentExtras();
        bindViews();
        bindListeners();
        selectTab(ContactsTab.SL2_CONTACTS);
        toggleEventSubscription(true);

        // Created last; the watchers already attached use it once text changes.
        searchManager = new ContactSearchManager();
    }

    /**
     * Undoes onCreate: detaches both watchers, dismisses the dialog, drops the EventBus
     * subscription and stops the search manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        searchField.removeTextChangedListener(searchTextListener);
        searchField.removeTextChangedListener(searchTextWatcher);
        hideLoading();
        toggleEventSubscription(false);
        searchManager.release();
    }

    /**
     * Each contact-added event's payload is handed to its handler through postResult; other event
     * names are ignored.
     */
    @Override
    public void handleUIEvent(String eventName, Object data) {
        switch (eventName) {
            case "EVENT_CONVERSATION_CONTACT_ADDED":
                postResult(this::onContactAdded, data);
                break;
            case "EVENT_CONVERSATION_CONTACT_ADDED_FAILURE":
                postResult(this::onContactAddFailed, data);
                break;
        }
    }

    @Override
    public void onResponse(String eventName, Object eventResult, Object uiCallback) throws Exception {

    }

    /**
     * Class that holds logic for performing user contacts search.
     */
    public class ContactSearchManager {
        /**
         * A single thread runs searches one at a time in the order they are submitted.
         */
        private ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * The no-argument Handler binds to the Looper of the thread that builds the manager, here
         * the main thread in onCreate, so posted UI work runs there.
         */
        private Handler handler = new Handler();
        private ArrayList<Future<String>> pendingSearches = new ArrayList<>();

        /**
         * shutdown stops new tasks, cancel interrupts running ones, and queued posts are dropped.
         * Afterwards getHandler returns null, so a task still running throws on post and its catch
         * only logs.
         */
        private void release() {
            executor.shutdown();
            cancelPendingSearches();
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        /**
         * Unfinished futures are cancelled with interruption, and the list is emptied, so it only
         * ever holds the latest search.
         */
        private void cancelPendingSearches() {
            for (Future<String> future : pendingSearches) {
                if (!future.isCancelled() && !future.isDone()) {
                    future.cancel(true);
                }
            }

            pendingSearches.clear();
        }

        @Nullable
        public Handler getHandler() {
            return handler;
        }

        /**
         * Older searches are cancelled before submitting, so only the newest query reaches the UI;
         * submitting with the query as result makes each Future yield that query.
         */
        public void search(String query) {
            cancelPendingSearches();
            pendingSearches.add(executor.submit(new ContactSearchTask(query), query));
        }
    }

    /**
     * Runs on the executor thread and touches views only through the handler; any exception is
     * logged and the search is dropped.
     */
    private class ContactSearchTask implements Runnable {
        private String query;

        public ContactSearchTask(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            try {
                String searchTerm = query;
                // An empty query unlocks tab switching and any other locks it; typing "a" sets
                // false, clearing back to "" sets true.
                tabSwitchEnabled = searchTerm.length() <= 0;

                searchManager.getHandler().post(() -> {
                    if (searchTerm.length() > 0) {
                        clearSearchButton.setVisibility(View.VISIBLE);
                    } else {
                        clearSearchButton.setVisibility(View.GONE);
                    }
                });

                searchManager.getHandler().post(() -> applySearchQuery(searchTerm));
            } catch (Exception e) {
                Logger.debug("SearchInContactsRunnable", "Exception -> " + e.getMessage());
            }
        }
    }
}
