/*
 * Lets the user pick contacts from one of two tabbed fragments and shares them as one formatted
 * text block. Each tab is a ShareContactsBaseFragment looked up by its ContactSource name as tag,
 * and tabs can only change while the search field is empty. Search text is broadcast on the event
 * bus, and the clear button also filters the current fragment directly. While started, the
 * activity listens for selection-change events and, through MessageHandler, updates the OK button
 * label and clickability with the selected count. Pressing OK gathers the current fragment's
 * selection and builds the text, then, by the screen code from the intent, either dispatches it as
 * an event and finishes or stores it as an outgoing message, sends it and opens that conversation.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import app.chat.request.SendMessageRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.messaging.tasks.TaskDispatcher;
import app.auth.policy.SecurePolicyStateFactory;
import app.data.DateUtils2;
import app.data.manager.MessageRepository;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.ContactBean;
import app.contacts.model2.MessageType;
import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.ShareContactsBaseFragment;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTShareContactsActivity extends BaseAnimatedActivity implements UiEventListener, View.OnClickListener {
    /**
     * Tabs shown on the screen.
     */
    public enum ContactSource {
        /**
         * The ordinal of each constant must match the order of tabViews in findViews, since
         * setTabSelected uses it as the index; name() serves as the fragment tag.
         */
        SL2_STANDARD_CONTACTS,
        DEVICE_CONTACTS
    }

    /**
     * Carries a selection count to the OK button; any payload that is not an Integer leaves
     * pendingCount at 0, which makes updateOkButtonCount show the plain label and disable the
     * button.
     */
    class UiUpdateRunnable implements Runnable {
        int pendingCount = 0;
        Object payload;

        UiUpdateRunnable(Object obj) {
            payload = obj;
            if (payload instanceof Integer) {
                pendingCount = (Integer) payload;
            }
        }

        @Override
        public void run() {
            updateOkButtonCount(pendingCount);
        }
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it is bound
     * to the looper of the thread constructing the activity. Messages reach it through direct
     * handleMessage calls from handleUIEvent, not through the message queue.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only messages flagged with DEFAULT_FLAG schedule an update. The count is applied 50 ms
            // later on the handler's looper thread, whichever thread delivered the event.
            if (msg.arg1 == DEFAULT_FLAG) {
                // Only the run method of the wrapped UiUpdateRunnable executes, on the looper
                // thread.
                this.postDelayed(new Thread(new UiUpdateRunnable(msg.obj)), 50);
            }
            super.handleMessage(msg);
        }
    }

    // This extra is passed as a code which defines which type of sharing should happen.
    public static final String EXTRA_SCREEN_CODE = "SCREEN_CODE";
    // This extra contains the conversation id where contacts should be sent.
    public static final String EXTRA_CONVERSATION_ID = "CONVERSATION_ID";

    /**
     * Values for EXTRA_SCREEN_CODE checked in shareSelectedContacts; any other value, including
     * the default 0, means OK formats the text and then does nothing with it.
     */
    public static final int SHARE_TO_CONVERSATION = 100;
    public static final int SHARE_TO_RESULT = 101;

    // Which fragment/tab is selected.
    private ContactSource selectedTab;
    // Check if we have any text to search in the fragments.
    private boolean isSearchEmpty;
    // Which conversation these contacts will be shared to.
    private long conversationId;
    // Which screen code should be followed.
    private int screenCode;
    // SL2 user id.
    private long userId;
    /**
     * Marks messages for MessageHandler; handleUIEvent only forwards messages whose arg1 is
     * positive.
     */
    private static final int DEFAULT_FLAG = 1;
    /**
     * Request codes
     */
    private static final int REQUEST_CODE_CONTACTS_PERMISSION = 8002;
    private FragmentManager fragmentManager;
    private ArrayList<View> tabViews;
    private SecureEditText searchField;
    private ImageView clearSearchButton;
    private RelativeLayout mainContainer;
    private FrameLayout okButtonContainer;
    private SecureTextView okButtonText;
    private ArrayList<ContactBean> selectedContacts;
    private MessageHandler handler = new MessageHandler();
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_contacts);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        fragmentManager = getFragmentManager();
        // The boolean field starts as false and showTab does nothing while it is false, so this
        // must be set before the first showTab or no tab would appear.
        isSearchEmpty = true;
        // The value from getCachedTimestamp is later used as both the sender participant id and
        // the request member id.
        userId = AppPreferences.getCachedTimestamp(this);
        // Views must be found before listeners, the hint and tab selection touch them.
        findViews();
        setClickListeners();
        readIntentExtras();
        searchField.setHint(R.string.search);
        showTab(ContactSource.SL2_STANDARD_CONTACTS);
        createProgressDialog();
        SecurePolicyStateFactory.getInstance().loadPolicy();
        searchField.addTextChangedListener(searchTextWatcher);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Selection changes are only received between onStart and onStop; changes made while
        // stopped do not update the OK button.
        EventBus.getInstance().addListeners(
                new String[]{
                        "EVENT_SELECTED_SHARED_CONTACT_LIST_ALTERED",
                }, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getInstance().removeListeners(
                new String[]{
                        "EVENT_SELECTED_SHARED_CONTACT_LIST_ALTERED",
                }, this);
    }

    @Override
    public void handleUIEvent(String name, Object eventData) {
        Message msg = new Message();
        msg.arg1 = 0;
        switch (name) {
            case "EVENT_SELECTED_SHARED_CONTACT_LIST_ALTERED":
                // Both branches give DEFAULT_FLAG, so this event is always forwarded whatever its
                // payload; the payload type only decides the count inside UiUpdateRunnable.
                msg.arg1 = ((eventData instanceof Integer)?DEFAULT_FLAG:DEFAULT_FLAG);
                msg.obj = eventData;
                break;
            default:
                break;
        }
        if (msg.arg1 > 0) {
            // Called directly rather than sent, so handleMessage runs on the thread that
            // dispatched the event, and only the delayed post moves the work to the looper.
            handler.handleMessage(msg);
        }
    }

    @Override
    public void onResponse(String what, Object success, Object failure) throws Exception {

    }

    /**
     * Does nothing when no ShareContactsBaseFragment is found under the current tab's tag.
     */
    private void filterContacts(String s) {
        Fragment fragment = fragmentManager.findFragmentByTag(selectedTab.name());
        if (fragment instanceof ShareContactsBaseFragment) {
            ShareContactsBaseFragment baseFragment = ((ShareContactsBaseFragment) fragment);
            baseFragment.filterContacts(s);
        }
    }

    /**
     * Does nothing while search text is present or when a fragment for this tab already exists, so
     * tapping the active tab again keeps its list. replace swaps out the other tab's fragment, and
     * because there is no back stack, returning to that tab builds a new one.
     */
    private void showTab(ContactSource clickedTab) {
        // To display a tab, first verify if the input is empty.
        if (isSearchEmpty) {
            selectedTab = clickedTab;
            // Check which tab was clicked and show the selected list in it.
            Fragment fragment = fragmentManager.findFragmentByTag(selectedTab.name());
            if (fragment == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.tabFragmentContainer, ShareContactsBaseFragment.newInstance(selectedTab), selectedTab.name());
                fragmentTransaction.commit();
                setTabSelected(selectedTab.ordinal());
            }
        }
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text shows the clear button and blocks tab switching in showTab; the
            // text, empty or not, is then broadcast for any listener of that event.
            String searchField = s.toString();
            if (searchField.length() > 0) {
                clearSearchButton.setVisibility(View.VISIBLE);
                isSearchEmpty = false;
            } else {
                clearSearchButton.setVisibility(View.GONE);
                isSearchEmpty = true;
            }
            EventBus.getInstance().dispatchEvent("EVENT_SHARE_CONTACT_INPUT_ALTERED", searchField);
        }
    };


    /**
     * Builds one contact's block: first, middle and last name and company each through a format
     * resource with the not-available fallback, then a phone line, then an email line and a
     * closing newline. For three numbers the phone line is the plural label, a space and the three
     * stripped numbers with two ", " separators; with zero numbers only the label and the space
     * remain. getPhoneNumbers must not return null.
     */
    private String formatContactCard(ContactBean contactBean) {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.shareContactFirstName, valueOrNotAvailable(contactBean.getFirstName())));
        builder.append(getString(R.string.shareContactMiddleName, valueOrNotAvailable(contactBean.getMiddleName())));
        builder.append(getString(R.string.shareContactLastName, valueOrNotAvailable(contactBean.getLastName())));
        builder.append(getString(R.string.shareContactCompany, valueOrNotAvailable(contactBean.getCompany())));
        // Phone numbers can be more than one so these are separated by ",".
        int phoneCount = contactBean.getPhoneNumbers().size();
        builder.append(getResources().getQuantityString(R.plurals.shareContactPhone, phoneCount));
        builder.append(" ");
        for (int index = 0; index < phoneCount; index++) {
            builder.append(TextFormatUtils.stripPhoneChars(contactBean.getPhoneNumbers().get(index).getValue()));
            if (index < (phoneCount - 1)) {
                builder.append(", ");
            }
        }
        builder.append("\n")
                // Email needs to go into another line.
                .append(getString(R.string.shareContactEmail, valueOrNotAvailable(contactBean.getEmail())))
                // This is to have a break line at the end.
                .append("\n");
        return builder.toString();
    }

    private String valueOrNotAvailable(String field) {
        // TextUtils.isEmpty is true for both null and "", so either gives the not-available text.
        return TextUtils.isEmpty(field) ? getString(R.string.shareContactNA) : field;
    }

    private void readIntentExtras() {
        // Missing extras default to 0; a screen code of 0 matches neither share mode.
        conversationId = getIntent().getLongExtra(EXTRA_CONVERSATION_ID, 0);
        screenCode = getIntent().getIntExtra(EXTRA_SCREEN_CODE, 0);
    }

    /**
     * Returns an empty list when no fragment is found, but passes on whatever the fragment
     * returns, which onClick still checks for null.
     */
    private ArrayList<ContactBean> getSelectedContacts() {
        ArrayList<ContactBean> contactBeans = new ArrayList<>();
        Fragment fragment = fragmentManager.findFragmentByTag(selectedTab.name());
        if (fragment instanceof ShareContactsBaseFragment) {
            contactBeans = ((ShareContactsBaseFragment) fragment).getSelectedContacts();
        }
        return contactBeans;
    }

    private void disableOkButton() {
        okButtonText.setText(getString(R.string.btn_next));
        setOkButtonEnabled(false);
    }

    /**
     * The progress dialog is dismissed first, then this screen finishes with its exit animation
     * and the conversation screen is started.
     */
    private void openConversation(long conversationId) {
        dismissProgress();
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
        Intent intent = ScreenIntents.conversationIntent(CTShareContactsActivity.this,
                conversationId,
                true,
                0);
        startActivity(intent);
    }

    /**
     * Hands the text to whoever listens for this event; nothing is returned through setResult.
     */
    private void sendResultAndFinish(String list) {
        EventBus.getInstance().dispatchEvent("EVENT_SHARE_CONTACT_LIST_RECEIVED", list);
        finish();
    }

    /**
     * Without network nothing happens, not even a message. Otherwise the text is first stored as
     * an outgoing message to get a tracking id, which both the refresh event and the request
     * carry, the request as a string. When the insert returns -1, no request is made and the
     * noNetworkConnection toast is shown instead. openConversation follows the dispatcher call
     * directly.
     */
    private void sendMessageToConversation(String list) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            long trackingId = sendMessage(list, MessageType.IP, conversationId, false);
            if (trackingId != -1) {
                EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", trackingId);
                showProgress();
                SendMessageRequest request = new SendMessageRequest();
                request.setConversationId(conversationId);
                request.setUrgent(false);
                request.setTrackingId(String.valueOf(trackingId));
                request.setBody(list);
                request.setTimestamp(DateUtils2.currentTimeMillis());
                request.setMemberId(userId);
                checkSyncResult(TaskDispatcher.getInstance().sendMessage(CTShareContactsActivity.this, request));
                openConversation(conversationId);
            } else {
                Toast.makeText(CTShareContactsActivity.this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the same vertical exit animation used after sharing to a conversation.
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secureContacts:
                showTab(ContactSource.SL2_STANDARD_CONTACTS);
                // The OK button is reset even when showTab skipped the switch because search text
                // is present.
                disableOkButton();
                break;

            case R.id.localContacts:
                // The device tab is shown only when requestContactsPermission returns true;
                // otherwise nothing changes here.
                if (PermissionHelper.requestContactsPermission(this, REQUEST_CODE_CONTACTS_PERMISSION)) {
                    showTab(ContactSource.DEVICE_CONTACTS);
                    disableOkButton();
                }
                break;

            case R.id.buttonOk:
                // Uses the selection of whichever tab is current; an empty or null selection is
                // ignored.
                selectedContacts = getSelectedContacts();
                if (selectedContacts != null) {
                    if (selectedContacts.size() > 0) {
                        shareSelectedContacts(selectedContacts);
                    }
                }
                break;

            case R.id.buttonCleanSearch:
                // Clearing the field runs afterTextChanged, which marks the search empty and
                // broadcasts an empty string, and the current fragment is then also filtered
                // directly with the empty string.
                searchField.setText("");
                filterContacts("");
                break;

            default:
                break;
        }
    }

    /**
     * Every tab view, the clear button and the OK container share this activity's onClick, which
     * tells them apart by view id.
     */
    private void setClickListeners() {
        for (View view : tabViews) {
            view.setOnClickListener(this);
        }
        clearSearchButton.setOnClickListener(this);
        okButtonContainer.setOnClickListener(this);
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // Back presses do not dismiss the dialog while it is shown.
        progressDialog.setCancelable(false);
    }

    /**
     * The message starts with a title whose plural form follows the contact count, so 1 contact
     * and 2 contacts can get different wording, followed by every contact's card in list order.
     */
    private void shareSelectedContacts(ArrayList<ContactBean> contactBeans) {
        StringBuilder builder = new StringBuilder();
        // If we have more than one contact here, change title to a plural form.
        builder.append(getResources().getQuantityString(R.plurals.contactsSharedMessageTitle, contactBeans.size()));
        for (ContactBean contactBean : contactBeans) {
            builder.append(formatContactCard(contactBean));
        }
        switch (screenCode) {
            // Send the result back through an event, it needs to be treated by the receiver.
            case SHARE_TO_RESULT:
                sendResultAndFinish(builder.toString());
                break;
            // Share contacts result to a conversation.
            case SHARE_TO_CONVERSATION:
                sendMessageToConversation(builder.toString());
                break;
            default:
                break;
        }
    }

    private void findViews() {
        tabViews = new ArrayList<>();
        tabViews.add(findViewById(R.id.secureContacts));
        tabViews.add(findViewById(R.id.localContacts));

        searchField = findViewById(R.id.enterUserIdentificationField);
        clearSearchButton = findViewById(R.id.buttonCleanSearch);
        mainContainer = findViewById(R.id.mainContainerForContactsShare);
        okButtonContainer = findViewById(R.id.buttonOk);
        okButtonText = findViewById(R.id.textInButtonOk);
    }

    /**
     * Exactly one tab view is selected afterwards when selectedIndex is in range; an out-of-range
     * index deselects all of them.
     */
    private void setTabSelected(int selectedIndex) {
        for (int index = 0; index < tabViews.size(); index++) {
            if (index == selectedIndex) {
                tabViews.get(index).setSelected(true);
            } else {
                tabViews.get(index).setSelected(false);
            }
        }
    }

    /**
     * Turning off clickability is what stops OK from reaching onClick; the dimmed colour only
     * shows it.
     */
    private void setOkButtonEnabled(boolean enabled) {
        okButtonContainer.setClickable(enabled);
        int color = enabled ?
                ResourcesCompat.getColor(getResources(), R.color.white, null) :
                ResourcesCompat.getColor(getResources(), R.color.white_transp_50, null);
        okButtonText.setTextColor(color);
    }

    /**
     * Any shown instance is dismissed before the message is reset, and show is skipped once the
     * activity is finishing.
     */
    public void showProgress() {
        dismissProgress();
        progressDialog.setMessage(getString(R.string.shareContactsProgress));
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * The null check covers calls made before createProgressDialog has run in onCreate.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * For a count of 3 the label is the textOkWithNumber string filled with 3 and the button is
     * clickable; 0 or a negative count restores the plain label and disables it.
     */
    private void updateOkButtonCount(int count) {
        boolean enabled = true;
        if (count > 0) {
            okButtonText.setText(getString(R.string.textOkWithNumber, count));
        } else {
            okButtonText.setText(getString(R.string.btn_next));
            enabled = false;
        }
        setOkButtonEnabled(enabled);
    }

    /**
     * Stores the message locally with the MessageType ordinal as its type and this user as sender,
     * and returns the repository's id for it, which sendMessageToConversation treats as a tracking
     * id with -1 as failure.
     */
    private long sendMessage(String text, MessageType messageType, long conversationId,
                             boolean urgent) {
        ChatMessage2 chatMessage2 = new ChatMessage2();
        chatMessage2.setConversationId(conversationId);
        chatMessage2.setType(messageType.ordinal());
        chatMessage2.setBody(text);
        chatMessage2.setUrgent(urgent);
        chatMessage2.setSenderParticipantId(userId);

        return MessageRepository.getInstance().insertOutgoingMessage(chatMessage2);
    }
}
