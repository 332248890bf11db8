package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection;

import static com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.Addressee.AddresseeType.*;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;
import app.cache.bitmap.MediaFile;
import app.chat.request.AddContactsRequest;
import app.chat.request.ContactSyncRequest;
import app.chat.request.SendFileRequest;
import app.chat.request.SendMessageRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.ContactBean;
import app.contacts.model2.LogSection;
import app.contacts.model2.MessageType;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.ContactRecord;
import app.data.DateUtils2;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageRepository;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.member.model.StatusDetails;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.DebouncedTextWatcher;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.Addressee.AddresseeType;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTLocalContactsDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.QuickResponseAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.AttachedMenuFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment.ContactTarget;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ContactUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.CacheFileUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CTNewMessageOrCallActivity extends BaseAnimatedActivity
        implements View.OnClickListener,
        CTLocalContactsDialog.ContactDialogActions,
        UiEventListener,
        QuickResponseAlertDialog.QuickResponseListener,
        AddParticipantView,
        ContactSelectionListener {

    /**
     * Codes 8 to 20, carried in Message.arg1 from handleUIEvent to MessageDispatchHandler.
     * Together with codes 1 to 7 below they must stay distinct and above zero, because
     * handleUIEvent treats an arg1 of 0 as an unknown event and drops it.
     */
    private static final int MSG_URGENT = 8;
    private static final int MSG_ATTACH_FILE = 9;
    private static final int MSG_VOICE_MEMO = 10; // corresponds to EVENT_ATTACHMENT_VOICE_MEMO
    private static final int MSG_SHOW_SEND_LAYOUT = 11;
    private static final int MSG_ATTACH_SELECTED = 12;
    private static final int MSG_ATTACH_CANCEL = 13;
    private static final int MSG_SHARE_CONTACTS = 14;
    private static final int MSG_TAKE_PHOTO = 15;
    private static final int MSG_CAPTURE_VIDEO = 16;
    private static final int MSG_TAKE_PHOTO_SELECTED = 17;
    private static final int MSG_TAKE_VIDEO_SELECTED = 18;
    private static final int MSG_ATTACH_FILE_REMOVE = 19;
    private static final int MSG_ATTACH_SELECTED_REMOVE = 20;
    /**
     * Optional phone number; readIntentExtras stores it and openProvidedNumber preselects it as a
     * PHONE_NUMBER recipient.
     */
    public static final String EXTRA_NUMBER_PROVIDED = "number_provided";
    /**
     * Int extra holding a ContactTarget ordinal; when it is absent readIntentExtras passes 0 to
     * ContactTarget.fromOrdinal.
     */
    public static final String EXTRA_SCREEN_TARGET = "SCREEN_TARGET";

    /**
     * Request code passed to PermissionHelper.requestContactsPermission and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CONTACTS = 8002;

    /**
     * Codes 1 to 7 for the results of contact-adding and conversation-creating requests, routed
     * the same way as the codes above.
     */
    private static final int MSG_CONVERSATION_CREATED = 1;
    private static final int MSG_CONVERSATION_FAILURE = 2;
    private static final int MSG_MEMBER_ADDED = 3;
    private static final int MSG_MEMBER_ADD_FAILURE = 4;
    private static final int MSG_STANDARD_CONTACT_ADDED = 5;
    private static final int MSG_STANDARD_CONTACT_EXISTS = 6;
    private static final int MSG_STANDARD_CONTACT_FAILURE = 7;

    /**
     * Read from the intent before the views are built; it decides the title, whether the focus
     * listeners are installed, whether the directory tab is disabled, and whether a picked device
     * contact becomes a message recipient or a call.
     */
    private BaseContactsFragment.ContactTarget screenTarget;
    /**
     * Tab views in the order added by initTabs. selectTab highlights the view whose index equals
     * the tab's ordinal, so this order must match the declaration order of ContactsTab.
     */
    private ArrayList<View> tabViews;
    private ContactsTab currentTab;

    protected LinearLayout sendLayout;

    private FragmentManager fragmentManager;
    /**
     * While false, switchTab does nothing. onAddresseeUpdated clears it, and searchContacts sets
     * it back to true only when the query is empty.
     */
    private boolean tabSwitchAllowed;
    /**
     * Set to true in onCreate and passed along when the conversation screen is opened.
     */
    protected boolean secureMode;
    /**
     * Read in onCreate from AppPreferences.getCachedTimestamp and passed as the account or member
     * id to the contact, conversation, message and call lookups below.
     */
    private long accountId;
    private ProgressDialog progressDialog;
    private SecureEditText recipientField;
    private SecureEditText messageField;
    protected SecureTextView sendButtonText;
    protected FrameLayout sendButton;
    private ImageView cleanSearchButton;
    private FrameLayout messageFieldContainer;
    protected ArrayList<PendingMessage> pendingMessages;
    /**
     * The single message waiting for a conversation. The send button, quick responses and the
     * attachment runnables set it; ClearMessageRunnable clears it, and so does editing the field
     * while it shows an attachment placeholder.
     */
    @Nullable
    protected PendingMessage pendingMessage;
    /**
     * The recipient as currently resolved, or null when none is chosen. It is replaced through
     * onAddresseeUpdated, but MemberAddRunnable and StandardContactRunnable change its type and
     * ids in place before calling sendMessage again.
     */
    @Nullable
    private Addressee selectedRecipient;
    /**
     * Toggled by EVENT_URGENT. It changes the compose hint and colours and the urgency of outgoing
     * messages, and sendPendingMessage resets it to false after each message.
     */
    private boolean urgent = false;
    /**
     * Created while the activity object is constructed, so its no-argument constructor binds it to
     * the main looper and every runnable it posts touches views on the main thread.
     */
    private MessageDispatchHandler messageHandler = new MessageDispatchHandler();
    private FrameLayout menuButton;
    private ImageView menuIcon;
    private FrameLayout menuContainer;
    private RelativeLayout mainContainer;
    /**
     * Tracks whether the attach menu is shown, so toggleAttachMenu knows whether to open or close
     * it; the focus listener and hideAttachMenu reset it.
     */
    private boolean menuOpen = false;
    private View searchProgressWheel;

    /**
     * Debounced watcher that runs server-side filtering only on the directory tab. The local tabs
     * are filtered from searchContacts instead.
     */
    private DebouncedTextWatcher recipientListener = new DebouncedTextWatcher() {
        @Override
        public void onTextDelayed(String input) {
            // A recipient with blockInputField set has locked the field, so the text written into
            // it while selecting is not treated as a new query.
            if ((selectedRecipient == null || !selectedRecipient.blockInputField) && currentTab.equals(ContactsTab.DIRECTORY)) {
                // The wheel shown here is hidden by completeLoading when the fragment finishes, or
                // by notifyFragmentRecipient.
                if (input.length() > 0) {
                    searchProgressWheel.setVisibility(View.VISIBLE);
                } else {
                    searchProgressWheel.setVisibility(View.GONE);
                }
                filterContacts(input);
            }
        }
    };

    /**
     * Un-debounced watcher: every edit of the recipient field starts a new search in
     * SearchManager, which cancels any search still pending.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips the search while a locked recipient is set, so its name written into the field
            // does not replace the selection.
            if (selectedRecipient != null && selectedRecipient.blockInputField) {
                return;
            }
            String filterText = s.toString();
            searchManager.submitSearch(filterText);
        }
    };

    /**
     * Created at the end of onCreate and released in onDestroy.
     */
    private SearchManager searchManager;

    private SecureTextView smsLengthText;

    private SecureTextView smsCounterText;

    /**
     * Watches the message field to throw away a staged attachment when the user edits its
     * placeholder text, and to show either an SMS count or a character count.
     */
    private TextWatcher messageTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // When the field holds the attachment placeholder (tag true), any edit drops the
            // staged attachment and clears the field. The tag is reset before setText so the
            // nested change that setText causes does not enter this branch again.
            if (isMessageTagged()) {
                pendingMessage = null;
                messageField.setTag(false);
                messageField.setText("");
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String currentText = messageField.getText().toString();
            // The counters appear only once the text wraps past one line; a single-line message
            // shows neither.
            if (messageField.getLineCount() > 1) {
                // Recipients reached by SMS get a part count of length / 160 + 1: 159 characters
                // give 1, 160 give 2 and 330 give 3. Secure recipients, or no recipient, get the
                // raw character count instead.
                if (selectedRecipient != null && (selectedRecipient.type.equals(AddresseeType.STANDARD_CONTACT)
                        || selectedRecipient.type.equals(AddresseeType.PHONE_NUMBER)
                        || selectedRecipient.type.equals(AddresseeType.DEVICE_CONTACT))) {
                    // 160 characters per SMS
                    final int sms = currentText.length() / 160 + 1;
                    smsCounterText.setVisibility(View.VISIBLE);
                    smsLengthText.setVisibility(View.GONE);
                    smsCounterText.setText(getString(R.string.smsCount, sms));
                } else {
                    smsCounterText.setVisibility(View.GONE);
                    smsLengthText.setVisibility(View.VISIBLE);
                    smsLengthText.setText(getString(R.string.smsLength, currentText.length()));
                }
            } else {
                smsLengthText.setVisibility(View.GONE);
                smsCounterText.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Setup order matters: readIntentExtras must run before initViews, switchTab and
     * setupFocusListeners, because all three read screenTarget. The progress dialog is created
     * before openProvidedNumber can select a recipient.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message_or_call);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fragmentManager = getFragmentManager();
        tabSwitchAllowed = true;
        accountId = AppPreferences.getCachedTimestamp(this);
        secureMode = true;
        adminPolicy = SecurePolicyStateFactory.getInstance().loadPolicy();
        readIntentExtras();
        initViews();
        registerListeners();
        // The first tab opens while tabSwitchAllowed is still true, before any recipient can clear
        // it.
        switchTab(ContactsTab.SL2_CONTACTS);
        createProgressDialog();
        openProvidedNumber();
        setupFocusListeners();
        // Only the general attachment and layout events stay registered for the activity's
        // lifetime; the contact and conversation groups are added around each request.
        registerEvents(true);
        searchManager = new SearchManager();
        // Numbers loaded once for the account; searchContacts uses them as a fallback when a typed
        // number matches no linked contact.
        knownNumbers = ContactManager.getInstance().getPhoneNumbers(accountId, false);
    }

    private ArrayList<String> knownNumbers;

    /**
     * Wires focus and the keyboard's Done action on the compose fields.
     */
    private void setupFocusListeners() {
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focused) {
                if (focused) {
                    menuOpen = false;
                    menuIcon.setImageResource(R.drawable.ct_icon_plus);
                    hideAttachMenu();
                    showSendLayout();
                } else {
                    CommonUtils.toggleKeyboard(CTNewMessageOrCallActivity.this);
                }
            }
        };
        // Only in MESSAGE mode does focusing a field close the attach menu and show the send
        // layout; losing focus calls CommonUtils.toggleKeyboard.
        if (screenTarget.equals(ContactTarget.MESSAGE)) {
            messageField.setOnFocusChangeListener(focusChangeListener);
            recipientField.setOnFocusChangeListener(focusChangeListener);
        }

        // The Done action goes through sendButton.performClick, so it follows the same checks as
        // tapping Send.
        messageField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                if (action == EditorInfo.IME_ACTION_DONE) {
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Policy loaded in onCreate; onClick opens the device-contacts tab only when its
     * isFingerprintEnabled returns true.
     */
    SecurePolicy adminPolicy;

    /**
     * Undoes the registrations made in registerListeners and onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recipientField.removeTextChangedListener(recipientListener);
        recipientField.removeTextChangedListener(searchTextWatcher);
        messageField.removeTextChangedListener(messageTextWatcher);
        // Passing false also removes the contact and conversation listener groups, in case a
        // request was still pending when the screen closed.
        registerEvents(false);
        // Stops the search executor and drops the main-thread callbacks it had queued.
        searchManager.release();
    }

    /**
     * Handles the answer to the contacts permission request made from onClick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACTS:
                // Treated as granted only when there is at least one result and all are granted,
                // so an empty array from an interrupted request counts as a denial.
                boolean grantedResults = grantResults.length > 0;
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        grantedResults = false;
                        break;
                    }
                }
                if (grantedResults) {
                    switchTab(ContactsTab.DEVICE_CONTACTS);
                } else {
                    showToast(R.string.permissionReadContactsRequired);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A chosen quick response is sent at once as a text message when a recipient exists; otherwise
     * it only fills the message field for the user to finish.
     */
    @Override
    public void onQuickResponseSelected(String text) {
        if (selectedRecipient != null) {
            pendingMessage = new PendingMessage();
            pendingMessage.text = text;
            sendMessage();
        } else {
            messageField.setText(text);
        }

        hideAttachMenu();
    }

    @Override
    public void handleUIEvent(String event, Object data) {
        // Maps each event name to the MSG_ code in arg1 that the dispatch handler understands.
        // arg1 stays 0 for an event not listed here, and such a message is never sent.
        Message message = messageHandler.obtainMessage();
        message.arg1 = 0;
        if ("EVENT_CONVERSATION_CREATED".equals(event)) {
            message.arg1 = MSG_CONVERSATION_CREATED;
            message.obj = data;
        } else if ("EVENT_CONVERSATION_CREATED_FAILURE".equals(event)) {
            message.arg1 = MSG_CONVERSATION_FAILURE;
            message.obj = data;
        } else if ("EVENT_ADD_MEMBER_CONTACT".equals(event)) {
            message.arg1 = MSG_MEMBER_ADDED;
            message.obj = data;
        } else if ("EVENT_ADD_MEMBER_CONTACT_FAILURE".equals(event)) {
            message.arg1 = MSG_MEMBER_ADD_FAILURE;
            message.obj = data;
        } else if ("EVENT_ADD_STANDARD_CONTACT".equals(event)) {
            message.arg1 = MSG_STANDARD_CONTACT_ADDED;
            message.obj = data;
        } else if ("EVENT_STANDARD_CONTACT_ALREADY_EXIST".equals(event)) {
            message.arg1 = MSG_STANDARD_CONTACT_EXISTS;
            message.obj = data;
        } else if ("EVENT_ADD_STANDARD_CONTACT_FAILURE".equals(event)) {
            message.arg1 = MSG_STANDARD_CONTACT_FAILURE;
            message.obj = data;
        } else if ("EVENT_URGENT".equals(event)) {
            message.arg1 = MSG_URGENT;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_FILE".equals(event)) {
            message.arg1 = MSG_ATTACH_FILE;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_PHOTO".equals(event)) {
            // Photos share MSG_ATTACH_FILE with files, so a picked photo goes through
            // FileAttachmentRunnable and the same file size check.
            message.arg1 = MSG_ATTACH_FILE;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_FILE_REMOVE_AFTER_SENDING".equals(event)) {
            message.arg1 = MSG_ATTACH_FILE_REMOVE;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_CAPTURE_VIDEO".equals(event)) {
            message.arg1 = MSG_CAPTURE_VIDEO;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_TAKE_PHOTO".equals(event)) {
            message.arg1 = MSG_TAKE_PHOTO;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_PHOTO_REMOVE_AFTER_SENDING".equals(event)) {
            // Shares MSG_ATTACH_FILE_REMOVE with the file variant, so the attachment is deleted
            // after sending.
            message.arg1 = MSG_ATTACH_FILE_REMOVE;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_VOICE_MEMO".equals(event)) {
            message.arg1 = MSG_VOICE_MEMO;
            message.obj = data;
        } else if ("EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT".equals(event)) {
            message.arg1 = MSG_SHOW_SEND_LAYOUT;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_SELECTED".equals(event)) {
            message.arg1 = MSG_ATTACH_SELECTED;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_SELECTED_REMOVE_AFTER_SENDING".equals(event)) {
            message.arg1 = MSG_ATTACH_SELECTED_REMOVE;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_TAKE_PHOTO_SELECTED".equals(event)) {
            message.arg1 = MSG_TAKE_PHOTO_SELECTED;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_TAKE_VIDEO_SELECTED".equals(event)) {
            message.arg1 = MSG_TAKE_VIDEO_SELECTED;
            message.obj = data;
        } else if ("EVENT_ATTACHMENT_CANCEL".equals(event)) {
            message.arg1 = MSG_ATTACH_CANCEL;
            message.obj = data;
        } else if ("EVENT_SHARE_CONTACT_LIST_RECEIVED".equals(event)) {
            message.arg1 = MSG_SHARE_CONTACTS;
            message.obj = data;
        }

        if (message.arg1 > 0) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Receives the event codes that handleUIEvent puts in arg1 and turns each into a runnable on
     * the main thread, so event bus callbacks from any thread can safely touch views.
     */
    private class MessageDispatchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == MSG_CONVERSATION_CREATED) {
                // Each runnable is wrapped in a Thread but handed to post, which calls run on this
                // handler's thread; no new thread starts. Results and attachments wait 50 ms,
                // while layout, selection, cancel and share events run on the next loop pass.
                postDelayed(new Thread(new ConversationCreatedRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_CONVERSATION_FAILURE) {
                postDelayed(new Thread(new ConversationFailureRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_MEMBER_ADDED) {
                postDelayed(new Thread(new MemberAddRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_MEMBER_ADD_FAILURE) {
                postDelayed(new Thread(new MemberAddFailureRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_STANDARD_CONTACT_ADDED) {
                // Added and already-existing standard contacts take the same path, since either
                // way the result carries the contact to use.
                postDelayed(new Thread(new StandardContactRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_STANDARD_CONTACT_EXISTS) {
                postDelayed(new Thread(new StandardContactRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_STANDARD_CONTACT_FAILURE) {
                postDelayed(new Thread(new ContactAddFailureRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_URGENT) {
                postDelayed(new Thread(new UrgentToggleRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_ATTACH_FILE) {
                postDelayed(new Thread(new FileAttachmentRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_ATTACH_FILE_REMOVE) {
                postDelayed(new Thread(new FileAttachmentRunnable(msg.obj, true)), 50);
            } else if (msg.arg1 == MSG_CAPTURE_VIDEO) {
                postDelayed(new Thread(new CapturedVideoRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_TAKE_PHOTO) {
                postDelayed(new Thread(new CapturedPhotoRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_VOICE_MEMO) {
                // Voice memos arrive as a file path String, not a MediaFile, and so have their own
                // runnable.
                postDelayed(new Thread(new SharedFileRunnable(msg.obj)), 50);
            } else if (msg.arg1 == MSG_SHOW_SEND_LAYOUT) {
                // From here down the events only stage content or change the layout, so they are
                // posted without delay.
                post(new Thread(new LayoutToggleRunnable(msg.obj)));
            } else if (msg.arg1 == MSG_ATTACH_SELECTED) {
                post(new Thread(new SelectedAttachmentRunnable(msg.obj)));
            } else if (msg.arg1 == MSG_ATTACH_SELECTED_REMOVE) {
                post(new Thread(new SelectedAttachmentRunnable(msg.obj, true)));
            } else if (msg.arg1 == MSG_TAKE_PHOTO_SELECTED) {
                // Photo and video picks share SelectedMediaRunnable, which stages the file instead
                // of sending it.
                post(new Thread(new SelectedMediaRunnable(msg.obj)));
            } else if (msg.arg1 == MSG_TAKE_VIDEO_SELECTED) {
                post(new Thread(new SelectedMediaRunnable(msg.obj)));
            } else if (msg.arg1 == MSG_ATTACH_CANCEL) {
                post(new Thread(new ClearMessageRunnable()));
            } else if (msg.arg1 == MSG_SHARE_CONTACTS) {
                post(new Thread(new ShareTextRunnable(msg.obj)));
            }

        }
    }

    /**
     * Left empty; this screen reacts to events only through handleUIEvent.
     */
    @Override
    public void onResponse(String event, Object p1, Object p2) throws Exception {

    }

    /**
     * Runs contact searches one at a time on a single background thread, keeping only the newest
     * query. Its Handler is created on the constructing thread, the main thread, and
     * searchContacts uses it to post UI work back.
     */
    public class SearchManager {
        private ExecutorService executor;
        private ArrayList<Future<String>> pendingSearches;
        private Handler handler;

        /**
         * After release getHandler returns null; a search still running then fails on post, and
         * SearchRunnable catches and logs that exception.
         */
        private void release() {
            executor.shutdown();
            cancelPendingSearches();
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        public SearchManager() {
            executor = Executors.newSingleThreadExecutor();
            pendingSearches = new ArrayList<>();
            handler = new Handler();
        }

        /**
         * cancel(true) interrupts a running search, but searchContacts does not test for
         * interruption itself, so a search already in progress may still post its result.
         */
        private void cancelPendingSearches() {
            for (Future<String> pending : pendingSearches) {
                if (!pending.isCancelled() && !pending.isDone()) {
                    pending.cancel(true);
                }
            }
            pendingSearches.clear();
        }

        @Nullable
        public Handler getHandler() {
            return handler;
        }

        /**
         * Cancels whatever is still pending first, so a burst of keystrokes leaves at most the
         * latest query to finish.
         */
        public void submitSearch(String searchString) {
            cancelPendingSearches();
            // submit(Runnable, result) makes the Future's value the query string itself.
            Future<String> pendingSearch = executor.submit(new SearchRunnable(searchString), searchString);
            pendingSearches.add(pendingSearch);
        }
    }

    /**
     * Executor task for one query; it wraps searchContacts so a failing search is logged at debug
     * level and dropped.
     */
    private class SearchRunnable implements Runnable {
        private String query;

        public SearchRunnable(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            try {
                searchContacts(query);
            } catch (Exception e) {
                Logger.debug("SearchInContactsRunnable", "Exception -> " + e.getMessage());
            }
        }
    }

    /**
     * Looks up the views once; initTabs runs first and reads screenTarget, which readIntentExtras
     * has already set.
     */
    private void initViews() {

        initTabs();

        sendLayout = findViewById(R.id.sendMessageAvailableLayout);

        recipientField = findViewById(R.id.enterUserIdentificationField);

        searchProgressWheel = findViewById(R.id.directorySearchProgressWheel);
        cleanSearchButton = findViewById(R.id.buttonCleanSearch);
        sendButton = findViewById(R.id.buttonSendMessage);
        sendButtonText = findViewById(R.id.textButtonSend);
        messageField = findViewById(R.id.messageFromUser);
        messageFieldContainer = findViewById(R.id.fieldEnterMessage);
        smsLengthText = findViewById(R.id.smsLength);
        smsCounterText = findViewById(R.id.smsCounter);
        menuButton = findViewById(R.id.buttonOpenMenu);
        menuIcon = findViewById(R.id.iconButtonOpenMenu);
        // The attach menu container and the title come from a different resource package than the
        // other ids.
        menuContainer = findViewById(com.solmetro.gd.R.id.container);
        mainContainer = findViewById(R.id.mainContainer);
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user, so it stays up until hideLoading runs from a
        // result, failure or navigation path.
        progressDialog.setCancelable(false);
    }

    /**
     * Tab and button clicks all go to onClick; both recipient watchers are attached to the same
     * field.
     */
    private void registerListeners() {
        for (View tabView : tabViews) {
            tabView.setOnClickListener(this);
        }

        // Both watchers are removed again in onDestroy.
        recipientField.addTextChangedListener(recipientListener);
        recipientField.addTextChangedListener(searchTextWatcher);
        messageField.addTextChangedListener(messageTextWatcher);
        cleanSearchButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    /**
     * Listeners for the result of adding a directory member. sendMessage registers them for
     * SECURE_DOMAIN_MEMBER, and MemberAddRunnable or MemberAddFailureRunnable removes them.
     */
    private void registerContactEvents(boolean register) {
        String[] events = {"EVENT_ADD_MEMBER_CONTACT", "EVENT_ADD_MEMBER_CONTACT_FAILURE"};
        if (register) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    /**
     * Listeners for the result of addStandardContact. They are registered before each such request
     * and removed by StandardContactRunnable or ContactAddFailureRunnable.
     */
    private void registerStandardContactEvents(boolean register) {
        String[] events = {"EVENT_ADD_STANDARD_CONTACT", "EVENT_STANDARD_CONTACT_ALREADY_EXIST", "EVENT_ADD_STANDARD_CONTACT_FAILURE"};
        if (register) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    /**
     * Listeners for one-to-one conversation creation. They are registered before the
     * getOneToOneConversation calls and removed by the created or failure runnables.
     */
    private void registerConversationEvents(boolean register) {
        String[] events = {"EVENT_CONVERSATION_CREATED", "EVENT_CONVERSATION_CREATED_FAILURE"};
        if (register) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    /**
     * Registers or removes the events that last for the activity's lifetime; removal also clears
     * the three request-scoped groups.
     */
    private void registerEvents(boolean register) {
        String[] events = new String[]{
                "EVENT_URGENT",
                "EVENT_ATTACHMENT_FILE",
                "EVENT_ATTACHMENT_FILE_REMOVE_AFTER_SENDING",
                "EVENT_ATTACHMENT_VOICE_MEMO",
                "EVENT_ATTACHMENT_PHOTO",
                "EVENT_ATTACHMENT_PHOTO_REMOVE_AFTER_SENDING",
                "EVENT_ATTACHMENT_TAKE_PHOTO",
                "EVENT_ATTACHMENT_CAPTURE_VIDEO",
                "EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT",
                "EVENT_ATTACHMENT_SELECTED",
                "EVENT_ATTACHMENT_SELECTED_REMOVE_AFTER_SENDING",
                "EVENT_ATTACHMENT_TAKE_PHOTO_SELECTED",
                "EVENT_ATTACHMENT_TAKE_VIDEO_SELECTED",
                "EVENT_ATTACHMENT_CANCEL",
                "EVENT_SHARE_CONTACT_LIST_RECEIVED"
        };
        if (register) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
            registerStandardContactEvents(false);
            registerContactEvents(false);
            registerConversationEvents(false);
        }
    }

    /**
     * Builds the tab list; its order must follow ContactsTab ordinals, as selectTab relies on it.
     */
    private void initTabs() {
        tabViews = new ArrayList<>();
        tabViews.add(findViewById(R.id.secureContacts));
        tabViews.add(findViewById(R.id.globalDirectoryContacts));
        tabViews.add(findViewById(R.id.localContacts));
        // When sharing text to a standard contact, the directory tab is disabled and dimmed.
        if (ContactTarget.SHARE_TEXT_TO_STANDARD.equals(screenTarget)) {
            findViewById(R.id.globalDirectoryContacts).setEnabled(false);
            ((SecureTextView) findViewById(R.id.globalDirectoryContacts)).setTextColor(getColor(R.color.white_transp_25));

        }
    }

    /**
     * Marks exactly one tab view selected: the one at index code; an index outside the list leaves
     * all unselected.
     */
    private void selectTab(int code) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == code) {
                tabViews.get(i).setSelected(true);
            } else {
                tabViews.get(i).setSelected(false);
            }
        }
    }

    /**
     * Shows the fragment for a tab, tagged with the tab's name.
     */
    private void switchTab(ContactsTab code) {
        // Ignored while a recipient is selected or a search query is present.
        if (tabSwitchAllowed) {
            currentTab = code;
            // When a fragment with this tag is already attached, no transaction runs and the
            // highlight is left unchanged; currentTab has still been updated above.
            if (fragmentManager.findFragmentByTag(code.name()) == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.tabFragmentContainer,
                        BaseContactsFragment.create(currentTab, screenTarget, accountId), currentTab.name());
                transaction.commit();
                selectTab(currentTab.ordinal());
            }
        }
    }

    /**
     * Forwards a filter to the current tab's fragment; nothing happens when no fragment with that
     * tag is attached.
     */
    private void filterContacts(String filter) {
        Fragment fragment = fragmentManager.findFragmentByTag(currentTab.name());
        if (fragment instanceof BaseContactsFragment) {
            ((BaseContactsFragment) fragment).filterContacts(filter);
        }
    }

    /**
     * Called when a device contact is picked from a list. The record's key is used as the name and
     * its value as the phone number.
     */
    @Override
    public void onItemSelected(ContactRecord item) {
        switch (screenTarget) {
            // For messages, the pick becomes a DEVICE_CONTACT recipient and its name is written
            // into the field. The standard contact is only created later by sendMessage.
            case MESSAGE:
            case SHARE_TEXT_TO_STANDARD:
                Addressee addressee = new Addressee();
                addressee.type = AddresseeType.DEVICE_CONTACT;
                addressee.deviceContactId = item.getId();
                addressee.addresseeName = item.getKey();
                addressee.phoneNumber = item.getValue();
                onAddresseeUpdated(addressee, true);
                break;
            // For calls, the device contact is first added as a standard contact; the result event
            // reaches StandardContactRunnable, which places the call with the returned id and
            // number.
            case CALL:
                showLoading(R.string.loadingDeviceContacts);
                // The number is stripped of formatting and passed through resolveDisplayNumber
                // before it is looked up among the stored contacts.
                final String stripped = TextFormatUtils.stripPhoneChars(item.getValue());
                final String normalized = VoiceCallUtils.resolveDisplayNumber(accountId, stripped);
                ContactBean contact = ContactManager.getInstance().getContactByNumber(accountId, normalized, false);
                // The new contact copies the hidden flag of an already stored contact with this
                // number, and is hidden when none exists.
                final boolean hiddenContact = (contact != null) ? contact.isHidden() : true;
                // Loads the full device contact asynchronously; a failure points to the missing
                // contacts permission, and a null result means the contact data could not be read.
                ContactUtils.loadContactAsync(this, item.getId(), true, new ContactUtils.ContactCallback<ContactBean>() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(CTNewMessageOrCallActivity.this, R.string.permissionReadContactsRequired,
                                Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }

                    @Override
                    public void onResult(@Nullable ContactBean result) {
                        if (result != null) {
                            ContactUtils.applyDefaultName(result, normalized);
                            ContactSyncRequest request = new ContactSyncRequest(result.getFirstName(), result.getMiddleName(),
                                    result.getLastName(), result.getCompany(), result.getThumbnail(),
                                    null, normalized, -1, result.getEmail(), hiddenContact);
                            // Registered before the request is dispatched, so its result event
                            // cannot arrive unheard.
                            registerStandardContactEvents(true);
                            TaskDispatcher.getInstance().addStandardContact(CTNewMessageOrCallActivity.this, request);
                        } else {
                            hideLoading();
                            Toast.makeText(CTNewMessageOrCallActivity.this, R.string.conversationErrorGettingDeviceContactData,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        }
    }

    @Override
    public void onAddContact(ContactRecord contact, boolean withCallPurpose) {

    }

    @Override
    public void onMessageContact(ContactRecord record) {

    }

    @Override
    public void onCallContact(ContactRecord record) {

    }

    /**
     * Sets the title and send-layout visibility for MESSAGE and CALL; other targets leave both as
     * the layout defines them.
     */
    protected void configureTitle() {
        TextView textView = (SecureTextView) findViewById(com.solmetro.gd.R.id.title);
        switch (screenTarget) {
            case MESSAGE:
                textView.setText(R.string.newMessage);
                showSendLayout();
                break;
            case CALL:
                textView.setText(R.string.callContact);
                hideSendLayout();
                break;
        }
    }

    protected void hideSendLayout() {
        // sendLayout can still be null here, because configureTitle runs from readIntentExtras
        // before initViews looks it up.
        if (sendLayout != null) {
            sendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the contacts fragment when its search finishes, hiding the wheel that
     * recipientListener showed.
     */
    @Override
    public void completeLoading() {
        searchProgressWheel.setVisibility(View.GONE);
    }

    // Runs on the search executor; UI changes are posted to the main thread handler.
    @WorkerThread
    private void searchContacts(String query) throws NullPointerException {
        // An empty query makes tab switching possible again; this is how clearing the field,
        // through the clean-search button, re-enables the tabs after onAddresseeUpdated disabled
        // them.
        tabSwitchAllowed = query.length() <= 0;
        searchManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Posted because this method runs on the search thread and views may only change
                // on the main thread.
                if (query.length() > 0) {
                    cleanSearchButton.setVisibility(View.VISIBLE);
                } else {
                    cleanSearchButton.setVisibility(View.GONE);
                }
            }
        });
        // The local tabs are filtered here on every edit; the directory tab is filtered by the
        // debounced recipientListener instead.
        if (currentTab.equals(ContactsTab.SL2_CONTACTS) || currentTab.equals(ContactsTab.DEVICE_CONTACTS)) {
            searchManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    filterContacts(query);
                }
            });
        }
        // Only input whose stripped form has a valid phone length is resolved into an addressee;
        // anything else just filters.
        String input = TextFormatUtils.stripPhoneChars(query);
        if (TextFormatUtils.isValidPhoneLength(input)) {
            final Addressee addressee = new Addressee();
            // An exact link match makes the recipient a SECURE_CONTACT with that contact's member
            // id.
            Long contactLinkId = ContactManager.getInstance().findLinkId(accountId, input, false);
            ContactBean c = null;
            boolean disableAutoSelection = false;
            // Without an exact link, the first partial link gives a STANDARD_CONTACT carrying both
            // the member and the standard ids. For example, if findLinkId returns null and
            // findLinkIdFirst returns an id whose contact exists, that contact's ids and the typed
            // number are used.
            if (contactLinkId == null) {
                contactLinkId = ContactManager.getInstance().findLinkIdFirst(accountId, input, false);
                if (contactLinkId != null) {
                    c = ContactManager.getInstance().getContactById(contactLinkId);
                    if (c != null) {
                        addressee.type = AddresseeType.STANDARD_CONTACT;
                        addressee.memberId = c.getMemberId();
                        addressee.standardContactId = c.getStandardId();
                        addressee.phoneNumber = input;
                    }
                }
            } else {
                c = ContactManager.getInstance().getContactById(contactLinkId);
                if (c != null) {
                    addressee.memberId = c.getMemberId();
                    addressee.type = AddresseeType.SECURE_CONTACT;
                }
            }
            // When a stored contact was found, the name follows the saved ordering: getDisplayName
            // for FIRST_LAST, and getDisplayNameAltValue otherwise.
            if (contactLinkId != null && c != null) {
                if (ContactsNameFormat.loadSaved(getApplicationContext()).equals(ContactsNameFormat.FIRST_LAST)) {
                    addressee.addresseeName = c.getDisplayName();
                } else {
                    addressee.addresseeName = c.getDisplayNameAltValue();
                }
            } else {
                // Fallback when no linked contact was found, searching the numbers loaded in
                // onCreate.
                final ContactBean contact = VoiceCallUtils.findContactByNumber(input, accountId, knownNumbers);
                // A known standard contact that is not linked to the account becomes the recipient
                // and locks the field, so later typing cannot change it until it is cleared.
                if (contact != null && !ContactManager.getInstance().isLinked(contact.getStandardId(), accountId)) {
                    addressee.type = AddresseeType.STANDARD_CONTACT;
                    addressee.standardContactId = contact.getStandardId();
                    addressee.phoneNumber = input;
                    if (ContactsNameFormat.loadSaved(getApplicationContext()).equals(ContactsNameFormat.FIRST_LAST)) {
                        addressee.addresseeName = contact.getDisplayName();
                    } else {
                        addressee.addresseeName = contact.getDisplayNameAltValue();
                    }
                    // A locked recipient is also handed to the current fragment through
                    // notifyFragmentRecipient.
                    addressee.blockInputField = true;
                } else {
                    addressee.type = AddresseeType.PHONE_NUMBER;
                    addressee.phoneNumber = input;
                    addressee.blockInputField = false;
                }
                // For fallback matches the field keeps what the user typed; only stored-contact
                // matches have their name written over the input.
                disableAutoSelection = true;
            }
            // Passed to onAddresseeUpdated as applyAutoComplete.
            final boolean applyImmediately = !disableAutoSelection;
            searchManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onAddresseeUpdated(addressee, applyImmediately);
                }
            });
        } else {
            // Once the input is no longer a valid number, for example after deleting digits, a
            // recipient that was only a bare phone number is cleared; a named contact stays
            // selected.
            if (selectedRecipient != null && selectedRecipient.type.equals(AddresseeType.PHONE_NUMBER)) {
                searchManager.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onAddresseeUpdated(null, false);
                    }
                });
            }
        }
    }

    public void closeScreen() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }


    /**
     * Dismisses the progress dialog opened by showLoading.
     */
    @Override
    public void hideLoading() {
        // Skipped once the activity is finishing, and before the dialog has been created.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows or hides the send layout for EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT.
     */
    protected class LayoutToggleRunnable implements Runnable {
        private Boolean visible;

        /**
         * A payload that is not a Boolean leaves visible null, and run then changes nothing.
         */
        public LayoutToggleRunnable(Object data) {
            if (data instanceof Boolean) {
                visible = (Boolean) data;
            }
        }

        public LayoutToggleRunnable(boolean doShow) {
            this.visible = doShow;
        }

        @Override
        public void run() {
            if (visible != null) {
                if (visible) {
                    showSendLayout();
                } else {
                    hideSendLayout();
                }
            }
        }
    }

    /**
     * Sends a recorded voice memo, given as a file path, straight away.
     */
    class SharedFileRunnable implements Runnable {

        Object payload;

        SharedFileRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            showSendLayout();
            hideAttachMenu();
            // Offline, a missing file or a file rejected by checkFileAllowed is dropped without
            // any message to the user.
            if (payload instanceof String && NetworkUtil.isConnected(CTAppExtension.getAppContext())) {
                File file = new File((String) payload);
                if (file.exists() && AppUtils.checkFileAllowed(CTNewMessageOrCallActivity.this, file)) {
                    pendingMessage = new PendingMessage();
                    pendingMessage.type = MessageType.FILE;
                    pendingMessage.file = file;
                    // The recording file is flagged for removal once it has been sent.
                    pendingMessage.removeAfterSend = true;
                    sendMessage();
                }
            }
        }
    }

    /**
     * Sends a captured video right away.
     */
    class CapturedVideoRunnable implements Runnable {

        Object payload;

        CapturedVideoRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            showSendLayout();
            hideAttachMenu();
            if (payload instanceof MediaFile && NetworkUtil.isConnected(CTAppExtension.getAppContext())) {
                MediaFile media = (MediaFile) payload;
                // A MediaFile that is not ready carries its own error text, which is shown instead
                // of sending.
                if (!media.isReady()) {
                    Toast.makeText(CTNewMessageOrCallActivity.this, media.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Logger.logDebug(CTNewMessageOrCallActivity.class.getSimpleName(), LogSection.Message,
                        "Path to file = " + media.getName());
                // The size check is given the media's getTimestamp value along with the account.
                if (media.exists() && AppUtils.checkFileSizeAllowed(accountId, CTNewMessageOrCallActivity.this, media.getTimestamp())) {
                    pendingMessage = new PendingMessage();
                    pendingMessage.type = MessageType.FILE;
                    pendingMessage.file = media.getFile();
                    // The file's isSecure value becomes the message's own urgent flag, which
                    // sendPendingMessage passes as the request's pending flag.
                    pendingMessage.urgent = media.isSecure();
                    pendingMessage.removeAfterSend = true;
                    sendMessage();
                }
            }
        }

    }

    /**
     * Stages a picked photo or video without sending it. The message field shows the attachment
     * placeholder until the user taps Send or edits the field.
     */
    class SelectedMediaRunnable implements Runnable {

        Object payload;

        SelectedMediaRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            // Offline or rejected media is ignored, and the field keeps its current text.
            if (payload instanceof MediaFile && NetworkUtil.isConnected(CTAppExtension.getAppContext())) {
                MediaFile media = (MediaFile) payload;
                if (!media.isReady()) {
                    Toast.makeText(CTNewMessageOrCallActivity.this, media.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (media.exists() && AppUtils.checkFileSizeAllowed(accountId, CTNewMessageOrCallActivity.this, media.getTimestamp())) {
                    pendingMessage = new PendingMessage();
                    pendingMessage.type = MessageType.FILE;
                    pendingMessage.file = media.getFile();
                    pendingMessage.urgent = media.isSecure();
                    pendingMessage.removeAfterSend = true;
                    // The tag is cleared before setText so messageTextWatcher does not discard the
                    // pendingMessage just created.
                    messageField.setTag(false);
                    messageField.setText(getString(R.string.attachment));
                    // Tag true marks the placeholder: onClick then keeps pendingMessage instead of
                    // sending the placeholder as text, and the next edit drops the attachment.
                    messageField.setTag(true);
                }
            }
        }
    }

    /**
     * Sends a captured photo right away, checked with checkFileAllowed on the file rather than
     * with the size check the video path uses.
     */
    class CapturedPhotoRunnable implements Runnable {

        Object payload;

        CapturedPhotoRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            showSendLayout();
            hideAttachMenu();
            if (payload instanceof MediaFile && NetworkUtil.isConnected(CTAppExtension.getAppContext())) {
                MediaFile media = (MediaFile) payload;
                if (!media.isReady()) {
                    Toast.makeText(CTNewMessageOrCallActivity.this, media.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Logger.logDebug(CTNewMessageOrCallActivity.class.getSimpleName(), LogSection.Message,
                        "Path to file = " + media.getName());
                if (media.exists() && AppUtils.checkFileAllowed(CTNewMessageOrCallActivity.this, media.getFile())) {
                    pendingMessage = new PendingMessage();
                    pendingMessage.type = MessageType.FILE;
                    pendingMessage.file = media.getFile();
                    pendingMessage.removeAfterSend = true;
                    sendMessage();
                }
            }
        }

    }

    /**
     * Sends a chosen file or photo right away; EVENT_ATTACHMENT_FILE and EVENT_ATTACHMENT_PHOTO
     * both arrive here.
     */
    class FileAttachmentRunnable implements Runnable {

        Object payload;
        boolean remove = false;

        FileAttachmentRunnable(Object data) {
            payload = data;
        }

        /**
         * The REMOVE_AFTER_SENDING events use this constructor with true.
         */
        FileAttachmentRunnable(Object data, boolean removeAfterSending) {
            payload = data;
            remove = removeAfterSending;
        }

        @Override
        public void run() {
            showSendLayout();
            hideAttachMenu();
            if (payload instanceof MediaFile && NetworkUtil.isConnected(CTAppExtension.getAppContext())) {
                MediaFile media = (MediaFile) payload;
                if (!media.isReady()) {
                    Toast.makeText(CTNewMessageOrCallActivity.this, media.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Logger.logDebug(CTNewMessageOrCallActivity.class.getSimpleName(), LogSection.Message,
                        "Path to file = " + media.getName());
                if (media.exists() && AppUtils.checkFileSizeAllowed(accountId, CTNewMessageOrCallActivity.this, media.getTimestamp())) {
                    pendingMessage = new PendingMessage();
                    pendingMessage.type = MessageType.FILE;
                    pendingMessage.file = media.getFile();
                    pendingMessage.urgent = media.isSecure();
                    // Becomes the finished flag of the SendFileRequest built in
                    // sendPendingMessage.
                    pendingMessage.removeAfterSend = remove;
                    sendMessage();
                }
            }
        }

    }

    /**
     * Stages a chosen attachment in the message field, following the same placeholder and tag
     * steps as SelectedMediaRunnable.
     */
    class SelectedAttachmentRunnable implements Runnable {

        Object payload;
        boolean remove = false;

        SelectedAttachmentRunnable(Object data) {
            payload = data;
        }

        SelectedAttachmentRunnable(Object data, boolean removeAfterSending) {
            payload = data;
            remove = removeAfterSending;
        }

        @Override
        public void run() {
            if (payload instanceof MediaFile && NetworkUtil.isConnected(CTAppExtension.getAppContext())) {
                MediaFile media = (MediaFile) payload;
                if (!media.isReady()) {
                    Toast.makeText(CTNewMessageOrCallActivity.this, media.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (media.exists() && AppUtils.checkFileSizeAllowed(accountId, CTNewMessageOrCallActivity.this, media.getTimestamp())) {
                    pendingMessage = new PendingMessage();
                    pendingMessage.type = MessageType.FILE;
                    pendingMessage.file = media.getFile();
                    pendingMessage.urgent = media.isSecure();
                    pendingMessage.removeAfterSend = remove;
                    // Same tag order as in SelectedMediaRunnable, for the same reason.
                    messageField.setTag(false);
                    messageField.setText(getString(R.string.attachment));
                    messageField.setTag(true);
                }
            }
        }

    }

    /**
     * Cancels a staged attachment.
     */
    class ClearMessageRunnable implements Runnable {

        @Override
        public void run() {
            pendingMessage = null;
            // Cleared before setText so the watcher's discard branch is not entered again.
            messageField.setTag(false);
            messageField.setText("");
        }

    }

    /**
     * Puts received shared contact text into the message field.
     */
    private class ShareTextRunnable implements Runnable {

        Object payload;

        ShareTextRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            if (payload instanceof String) {
                String text = (String) payload;
                // The field is not tagged here, so the text is sent as typed text and stays
                // editable.
                messageField.setText(text);
                hideAttachMenu();
            }
        }

    }

    /**
     * Applies the urgent setting from EVENT_URGENT and restyles the compose area.
     */
    class UrgentToggleRunnable implements Runnable {

        Object payload;

        UrgentToggleRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            // The payload is cast to Boolean and unboxed directly.
            urgent = (Boolean) payload;
            updateComposeStyle();
        }

    }

    /**
     * Preselects the number passed in the intent, writing it into the recipient field since
     * applyAutoComplete is true.
     */
    private void openProvidedNumber() {
        if (providedNumber != null) {
            Addressee addressee = new Addressee();
            addressee.phoneNumber = providedNumber;
            addressee.type = AddresseeType.PHONE_NUMBER;
            onAddresseeUpdated(addressee, true);
        }
    }

    /**
     * Called first in onCreate, before the views exist.
     */
    private void readIntentExtras() {
        // A missing extra gives ordinal 0.
        screenTarget = ContactTarget.fromOrdinal(getIntent().getIntExtra(EXTRA_SCREEN_TARGET, 0));
        providedNumber = getIntent().getStringExtra(EXTRA_NUMBER_PROVIDED);
        configureTitle();
    }

    /**
     * Places a call to a standard contact and closes the screen on success.
     * StandardContactRunnable also calls it in CALL mode.
     */
    @Override
    public void onVoiceContactSelected(long id, String number) {
        VoiceFacade.CallResult result = VoiceCallUtils.callStandardContactById(accountId, id, number);
        // Any result other than VOICE_SUCCESS is reported by VoiceCallUtils.showVoiceCallError and
        // the screen stays open.
        if (result == VoiceFacade.CallResult.VOICE_SUCCESS) {
            closeScreen();
        } else {
            VoiceCallUtils.showVoiceCallError(this, result);
        }
    }

    /**
     * Same as onVoiceContactSelected, but for a secure contact; null is passed as the last
     * argument of callSecureContact.
     */
    @Override
    public void onSecureContactCallSelected(long id, @NonNull String number) {
        VoiceFacade.CallResult result = VoiceCallUtils.callSecureContact(accountId, id, number, null);
        if (result == VoiceFacade.CallResult.VOICE_SUCCESS) {
            closeScreen();
        } else {
            VoiceCallUtils.showVoiceCallError(this, result);
        }
    }

    /**
     * Adds one directory member as a contact. sendMessage also uses it, with removeFromMembersList
     * false, before messaging a SECURE_DOMAIN_MEMBER.
     */
    @Override
    public void addDirectoryMemberForCall(long itemId, boolean removeFromMembersList) {
        AddContactsRequest request = new AddContactsRequest();
        // The member is added as a hidden contact.
        request.setHidden(true);
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(itemId);
        request.setMemberIds(ids);
        // The caller's flag becomes the request's skip-duplicates setting.
        request.setSkipDuplicates(removeFromMembersList);
        Logger.debug(CTNewMessageOrCallActivity.class.getSimpleName(),
                "Adding directory member flag (ContactAddParam) for call purpose");
        // The result arrives as EVENT_ADD_MEMBER_CONTACT or its failure event, handled by
        // MemberAddRunnable and MemberAddFailureRunnable.
        TaskDispatcher.getInstance().getAllContactsFromServer(this, request);
    }

    private String providedNumber;

    /**
     * Continues a SECURE_CONTACT or standard-contact send once the requested conversation exists.
     */
    private class ConversationCreatedRunnable implements Runnable {

        Object payload;

        ConversationCreatedRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            if (payload instanceof Long) {
                // The conversation listeners are removed only when the payload is a Long; the
                // loading dialog is hidden in every case.
                registerConversationEvents(false);
                long id = (Long) payload;
                // An id of -1 means the conversation could not be created; any other id sends the
                // pending messages into it.
                if (id != -1) {
                    openConversation(id);
                } else {
                    Toast.makeText(CTNewMessageOrCallActivity.this, getString(R.string.failedToCreateChat), Toast.LENGTH_SHORT).show();
                }
            }
            hideLoading();
        }

    }

    /**
     * Removes the conversation listeners and shows the failure text from the payload, or a default
     * message when it is not a String.
     */
    private class ConversationFailureRunnable implements Runnable {

        Object payload;

        ConversationFailureRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            // Unregistered first, so a later request registers a fresh set of listeners.
            registerConversationEvents(false);
            if (payload instanceof String) {
                String text = (String) payload;
                Toast.makeText(CTNewMessageOrCallActivity.this, text, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CTNewMessageOrCallActivity.this, getString(R.string.failedToCreateChat), Toast.LENGTH_SHORT).show();
            }
            hideLoading();
        }
    }

    /**
     * Handles the result of adding a directory member before messaging them.
     */
    private class MemberAddRunnable implements Runnable {

        Object payload;

        MemberAddRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            registerContactEvents(false);
            hideLoading();
            // The payload is cast straight to StatusDetails.
            StatusDetails details = (StatusDetails) payload;
            ArrayList<Long> ids = details.getItemIds();
            // Exactly one returned id turns the recipient into a SECURE_CONTACT; for example, ids
            // [77] set memberId to 77, and sendMessage then finds or creates that conversation.
            // Zero or several ids stop the send.
            if (ids.size() == 1 && selectedRecipient != null) {
                selectedRecipient.memberId = ids.get(0);
                selectedRecipient.type = AddresseeType.SECURE_CONTACT;
                sendMessage();
            } else {
                hideLoading();
            }
        }

    }

    /**
     * Removes the member listeners, hides loading and shows the error text from the payload or a
     * default one.
     */
    private class MemberAddFailureRunnable implements Runnable {

        Object payload;

        MemberAddFailureRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            registerContactEvents(false);
            hideLoading();
            if (payload instanceof String) {
                String text = (String) payload;
                Toast.makeText(CTNewMessageOrCallActivity.this, text, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CTNewMessageOrCallActivity.this, getString(R.string.contactWasntAdded), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Resumes after a standard contact was added or already existed.
     */
    private class StandardContactRunnable implements Runnable {

        Object payload;

        StandardContactRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            registerStandardContactEvents(false);
            // In message modes, a DEVICE_CONTACT, PHONE_NUMBER or unsaved STANDARD_CONTACT
            // recipient is switched to STANDARD_CONTACT with the returned id, so the second
            // sendMessage pass goes to sendToStandardContact.
            if (screenTarget.equals(ContactTarget.MESSAGE) || screenTarget.equals(ContactTarget.SHARE_TEXT_TO_STANDARD)) {
                // A payload that is not a ContactInfo, or no recipient, ends the flow after hiding
                // the dialog.
                if (payload instanceof ContactInfo && selectedRecipient != null) {
                    selectedRecipient.standardContactId = ((ContactInfo) payload).getId();
                    selectedRecipient.type = AddresseeType.STANDARD_CONTACT;
                    sendMessage();
                } else {
                    hideLoading();
                }
            } else {
                // In CALL mode the added contact is called right away with its id and phone
                // number.
                hideLoading();
                if (payload instanceof ContactInfo) {
                    onVoiceContactSelected(((ContactInfo) payload).getId(), ((ContactInfo) payload).getPhoneNumber());
                }
            }
        }
    }

    /**
     * Removes the standard-contact listeners, hides loading and shows the error text from the
     * payload or a default one.
     */
    private class ContactAddFailureRunnable implements Runnable {

        Object payload;

        ContactAddFailureRunnable(Object data) {
            payload = data;
        }

        @Override
        public void run() {
            registerStandardContactEvents(false);
            hideLoading();
            if (payload instanceof String) {
                String error = (String) payload;
                Toast.makeText(CTNewMessageOrCallActivity.this, error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CTNewMessageOrCallActivity.this, getString(R.string.contactWasntAdded), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the non-cancelable progress dialog with the given text.
     */
    @Override
    public void showLoading(@StringRes int messageRes) {
        // Dismisses a dialog that is already showing before the message is changed.
        hideLoading();
        progressDialog.setMessage(getString(messageRes));
        // Not shown once the activity is finishing, which would otherwise fail.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Central setter for the recipient, called from the fragments, from searchContacts through the
     * search handler, and from the clean-search button with null.
     */
    @Override
    public void onAddresseeUpdated(@Nullable Addressee recipient, boolean applyAutoComplete) {
        selectedRecipient = recipient;
        // A locked recipient disables the recipient field, so it cannot be edited until the
        // selection is cleared.
        if (recipient != null && recipient.blockInputField) {
            recipientField.setEnabled(false);
        } else {
            recipientField.setEnabled(true);
        }
        updateComposeStyle();
        // With applyAutoComplete true the recipient's name or number replaces the field text,
        // which starts a new search through searchTextWatcher unless the recipient locks the
        // field.
        updateRecipientColor(applyAutoComplete);
        notifyFragmentRecipient(recipient);
        cleanSearchButton.setVisibility(View.VISIBLE);
        // Set even when the recipient is null; switching becomes possible again only after a
        // search with an empty query.
        tabSwitchAllowed = false;
    }

    /**
     * Passes a locked recipient to the current tab's fragment as its selected member and stops the
     * search wheel.
     */
    private void notifyFragmentRecipient(@Nullable Addressee addressee) {
        if (addressee != null && addressee.blockInputField) {
            Fragment fragment = fragmentManager.findFragmentByTag(currentTab.name());
            if (fragment instanceof BaseContactsFragment) {
                ((BaseContactsFragment) fragment).setSelectedMember(addressee);
                searchProgressWheel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the field's tag is Boolean true, meaning the field shows an attachment
     * placeholder rather than typed text; a null tag counts as false.
     */
    private boolean isMessageTagged() {
        Object tag = messageField.getTag();
        return tag instanceof Boolean && (boolean) tag;
    }

    /**
     * Colours the recipient field blue for secure recipients, green for the SMS-type ones and grey
     * when none is set. With autoComplete, it writes the recipient's name, or the number for
     * PHONE_NUMBER, into the field.
     */
    private void updateRecipientColor(boolean autoComplete) {
        if (selectedRecipient != null) {
            switch (selectedRecipient.type) {
                case SECURE_CONTACT:
                case SECURE_DOMAIN_MEMBER:
                    recipientField.setTextColor(ContextCompat.getColor(this, R.color.mainBlueColor));
                    if (autoComplete) recipientField.setText(selectedRecipient.addresseeName);
                    break;
                case STANDARD_CONTACT:
                    recipientField.setTextColor(ContextCompat.getColor(this, R.color.mainGreenColor));
                    if (autoComplete) recipientField.setText(selectedRecipient.addresseeName);
                    break;
                case DEVICE_CONTACT:
                    recipientField.setTextColor(ContextCompat.getColor(this, R.color.mainGreenColor));
                    if (autoComplete) recipientField.setText(selectedRecipient.addresseeName);
                    break;
                case PHONE_NUMBER:
                    if (selectedRecipient.phoneNumber.length() >= 8) {
                        recipientField.setTextColor(ContextCompat.getColor(this, R.color.mainGreenColor));
                        if (autoComplete)
                            recipientField.setText(selectedRecipient.phoneNumber);
                    } else {
                        recipientField.setTextColor(ContextCompat.getColor(this, R.color.mainGreenColor));
                        if (autoComplete) recipientField.setText(selectedRecipient.phoneNumber);
                    }
                default:
                    break;
            }
        } else {
            recipientField.setTextColor(ContextCompat.getColor(this, R.color.soft_grey));
        }
    }

    /**
     * Styles the send button, message box and hint by recipient kind (blue secure, green standard,
     * grey none), and picks the urgent or normal hint text.
     */
    private void updateComposeStyle() {
        if (selectedRecipient != null) {
            switch (selectedRecipient.type) {
                case SECURE_CONTACT:
                case SECURE_DOMAIN_MEMBER:
                    sendButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_blue_button_send_message));
                    sendButtonText.setTextColor(ContextCompat.getColor(this, R.color.mainBlueColor));
                    messageFieldContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.background_enter_message_secure_selected));
                    if (urgent) {
                        messageField.setHint(R.string.textTypeUrgent);
                    } else {
                        messageField.setHint(R.string.textTypeSecure);
                    }
                    break;
                case STANDARD_CONTACT:
                case DEVICE_CONTACT:
                case PHONE_NUMBER:
                    sendButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_green_button_send_message));
                    sendButtonText.setTextColor(ContextCompat.getColor(this, R.color.mainGreenColor));
                    messageFieldContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.background_enter_message_unsecure_selected));
                    if (urgent) {
                        messageField.setHint(R.string.textTypeUrgentStandard);
                    } else {
                        messageField.setHint(R.string.textTypeStandard);
                    }
                    break;
            }
        } else {
            sendButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_gray_button_send_message));
            sendButtonText.setTextColor(ContextCompat.getColor(this, R.color.buttonTextChatActivityColor));
            messageFieldContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.background_enter_message));
            messageField.setHint(R.string.textTypeMessage);
        }
        // Text and hint colours depend only on urgent, whatever the recipient is.
        if (urgent) {
            messageField.setTextColor(ContextCompat.getColor(this, R.color.holo_red_dark));
            messageField.setHintTextColor(ContextCompat.getColor(this, R.color.holo_red_dark));
        } else {
            messageField.setTextColor(ContextCompat.getColor(this, R.color.hintColorAttachedMenu));
            messageField.setHintTextColor(ContextCompat.getColor(this, R.color.soft_grey));
        }
    }

    /**
     * Leaves with the same exit animation as closeScreen; the default back handling is not called.
     */
    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    /**
     * Handles the tabs, the attach menu, clearing the recipient and sending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOpenMenu:
                toggleAttachMenu();
                break;
            case R.id.secureContacts:
                switchTab(ContactsTab.SL2_CONTACTS);
                break;
            case R.id.globalDirectoryContacts:
                switchTab(ContactsTab.DIRECTORY);
                break;
            case R.id.localContacts:
                // The device-contacts tab is blocked when the policy's isFingerprintEnabled
                // returns false.
                if (adminPolicy.isFingerprintEnabled()) {
                    // When the request helper returns true the tab opens at once; otherwise
                    // onRequestPermissionsResult opens it after the user grants access.
                    if (PermissionHelper.requestContactsPermission(this, PERMISSION_REQUEST_CONTACTS)) {
                        switchTab(ContactsTab.DEVICE_CONTACTS);
                    }
                    break;
                } else {
                    Toast.makeText(getApplicationContext(), R.string.accessDeniedByAdmin, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.buttonCleanSearch:
                // Clears the recipient, the field and the list filter; the empty text also
                // re-enables tab switching through searchContacts.
                onAddresseeUpdated(null, false);
                recipientField.setText("");
                filterContacts("");
                break;
            case R.id.buttonSendMessage:
                // Nothing is built or sent while offline.
                if (!NetworkUtil.isConnected(this)) {
                    Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
                    break;
                }

                // When the field shows an attachment placeholder, the staged attachment in
                // pendingMessage is kept as it is.
                if (!isMessageTagged()) {
                    String currentText = messageField.getText().toString();
                    // Blank or whitespace-only text clears pendingMessage, so sendMessage then
                    // reports that there is nothing to send.
                    if (!currentText.trim().isEmpty()) {
                        pendingMessage = new PendingMessage();
                        pendingMessage.text = currentText;
                    } else {
                        pendingMessage = null;
                    }
                }
                sendMessage();
                break;
            default:
                break;
        }
    }

    protected void showSendLayout() {
        if (sendLayout != null) {
            sendLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens or closes the attach menu.
     */
    private void toggleAttachMenu() {
        if (menuOpen) {
            hideAttachMenu();
        } else {
            // Moves focus off the text fields; when one of them gets focus again, the focus
            // listener closes the menu.
            mainContainer.requestFocus();
            menuOpen = true;
            menuIcon.setImageResource(R.drawable.ct_cancel);
            menuContainer.setVisibility(View.VISIBLE);
            showAttachFragment();

            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The flag value 1 is InputMethodManager.HIDE_IMPLICIT_ONLY.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 1);
            }
        }
    }

    /**
     * Only hides the container; the attach fragment stays attached.
     */
    private void hideAttachMenu() {
        menuOpen = false;
        menuIcon.setImageResource(R.drawable.ct_icon_plus);
        menuContainer.setVisibility(View.GONE);
    }

    /**
     * Attaches the attach-menu fragment the first time the menu opens.
     */
    private void showAttachFragment() {

        // Because the fragment is kept once added, the urgent argument reflects the value at the
        // first opening only.
        if (getFragmentManager().findFragmentByTag(AttachedMenuFragment.TAG) == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment fragment = AttachedMenuFragment.newDraftInstance();

            Bundle b = new Bundle();
            // Lets the menu know whether urgent is on when it is created.
            b.putBoolean("HAS_URGENT_DRAFT_ARGUMENT", urgent);
            fragment.setArguments(b);

            transaction.replace(com.solmetro.gd.R.id.container, fragment, AttachedMenuFragment.TAG);
            transaction.commit();
        }
    }

    /**
     * Sends pendingMessage, or the pendingMessages list, to selectedRecipient. Recipients not yet
     * usable are first turned into contacts asynchronously, and the result handlers call this
     * method again.
     */
    protected void sendMessage() {
        if (selectedRecipient == null) {
            Toast.makeText(this, R.string.chatSelectPhoneOrContact, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both a recipient and something to send are required; each missing one has its own toast.
        if (pendingMessage == null && pendingMessages == null) {
            Toast.makeText(this, R.string.chatMessagesEmptyToastText, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (selectedRecipient.type) {
            // A directory member is first added as a hidden contact; MemberAddRunnable then turns
            // the recipient into a SECURE_CONTACT and calls this method again.
            case SECURE_DOMAIN_MEMBER:
                showLoading(R.string.loadingProgressRetrievingData);
                registerContactEvents(true);
                addDirectoryMemberForCall(selectedRecipient.memberId, false);
                break;
            case SECURE_CONTACT:
                // An existing conversation gets the messages right away; otherwise one is
                // requested and ConversationCreatedRunnable sends them once it exists.
                Long conversationId = ConversationManager.getInstance().findConversationIdByMember(accountId, selectedRecipient.memberId);
                if (conversationId != null) {
                    openConversation(conversationId);
                } else {
                    registerConversationEvents(true);
                    showLoading(R.string.conversationsCreateProgressDialogMessage);
                    AppUtils.getOneToOneConversation(this, selectedRecipient.memberId);
                }
                break;
            // STANDARD_CONTACT recipients go through sendToStandardContact.
            case STANDARD_CONTACT:
                sendToStandardContact(selectedRecipient);
                break;
            // A device contact is loaded and added as a standard contact; StandardContactRunnable
            // then records its id and retries as STANDARD_CONTACT.
            case DEVICE_CONTACT:
                showLoading(R.string.conversationsCreateProgressDialogMessage);
                final String phoneNumber = TextFormatUtils.stripPhoneChars(selectedRecipient.phoneNumber);
                ContactBean contact = ContactManager.getInstance().getContactByNumber(accountId, phoneNumber, false);
                // The hidden flag is copied from a stored contact with the same number, and
                // defaults to hidden when there is none.
                final boolean hiddenContact = (contact != null) ? contact.isHidden() : true;
                ContactUtils.loadContactAsync(this, selectedRecipient.deviceContactId, true, new ContactUtils.ContactCallback<ContactBean>() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(CTNewMessageOrCallActivity.this, R.string.permissionReadContactsRequired,
                                Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }

                    @Override
                    public void onResult(@Nullable ContactBean result) {
                        if (result != null) {
                            ContactUtils.applyDefaultName(result, phoneNumber);
                            ContactSyncRequest request = new ContactSyncRequest(result.getFirstName(), result.getMiddleName(),
                                    result.getLastName(), result.getCompany(), result.getThumbnail(),
                                    null, phoneNumber, -1, result.getEmail(), hiddenContact);
                            registerStandardContactEvents(true);
                            TaskDispatcher.getInstance().addStandardContact(CTNewMessageOrCallActivity.this, request);
                        } else {
                            hideLoading();
                            Toast.makeText(CTNewMessageOrCallActivity.this, R.string.conversationErrorGettingDeviceContactData,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            // A typed number first looks for a stored contact with that number.
            case PHONE_NUMBER:
                ContactBean storedContact = ContactManager.getInstance().getContactByNumber(accountId, selectedRecipient.phoneNumber, true);
                if (storedContact != null) {
                    // The recipient keeps type PHONE_NUMBER but now carries a standard id, which
                    // is all sendToStandardContact needs.
                    selectedRecipient.standardContactId = storedContact.getStandardId();
                    sendToStandardContact(selectedRecipient);
                } else {
                    showLoading(R.string.conversationsCreateProgressDialogMessage);
                    registerStandardContactEvents(true);
                    String phone = TextFormatUtils.stripPhoneChars(selectedRecipient.phoneNumber);
                    // With no stored contact, a hidden standard contact is created whose name and
                    // number are both the stripped number.
                    ContactSyncRequest request = new ContactSyncRequest(phone, null, null, null, null, null, phone, -1, null, true);
                    TaskDispatcher.getInstance().addStandardContact(this, request);
                }
                break;
            default:
                break;
        }
        // Logged right after the send is started, even when it continues later through an event.
        Logger.debug(CTNewMessageOrCallActivity.class.getSimpleName(), selectedRecipient.toString());
    }

    /**
     * Sends to a recipient that has, or is about to get, a standard contact id.
     */
    private void sendToStandardContact(@NonNull Addressee addressee) {
        // -1 means the recipient has no standard contact yet.
        if (addressee.standardContactId != -1) {
            Long conversationId = ConversationManager.getInstance().findConversationIdForParticipant(accountId, addressee.standardContactId);
            if (conversationId != null) {
                openConversation(conversationId);
            } else {
                showLoading(R.string.conversationsCreateProgressDialogMessage);
                registerConversationEvents(true);
                AppUtils.getOneToOneConversationByPeer(this, addressee.standardContactId);
            }
        } else {
            // Creates the contact from the recipient's name and number; StandardContactRunnable
            // then fills in the id and calls sendMessage again, which comes back here with a real
            // id.
            ContactSyncRequest request = new ContactSyncRequest(addressee.addresseeName, null, null, null, null, null, addressee.phoneNumber, -1, null, true);
            registerStandardContactEvents(true);
            TaskDispatcher.getInstance().addStandardContact(this, request);
        }
    }

    /**
     * Stores one outgoing message locally, dispatches the network request for it, and opens the
     * conversation after the last one.
     */
    protected void sendPendingMessage(long conversationId, PendingMessage pending, boolean last) {
        if (pending == null) {
            return;
        }
        // -1 means nothing was stored, including a FILE message without a file, and the method
        // returns before any request is made or screen is opened.
        long result = -1;
        boolean purgeFile = false;
        if (pending.type.equals(MessageType.IP)) {
            result = createTextMessage(pending.text, MessageType.IP, conversationId, urgent);
        } else if (pending.type.equals(MessageType.FILE) && pending.file != null) {
            result = createFileMessage(pending.file, MessageType.FILE, conversationId, urgent);
            purgeFile = true;
        }
        // The stored row id is broadcast so any open message list refreshes.
        if (result != -1) {
            EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", result);
        } else {
            return;
        }
        if (purgeFile) {
            SendFileRequest request = new SendFileRequest();
            request.setMemberId(accountId);
            request.setFile(pending.file);
            request.setUrgent(urgent);
            request.setConversationId(conversationId);
            // The local row id, as a string, is the tracking id that ties the request to the
            // stored message.
            request.setTrackingId(String.valueOf(result));
            request.setSentTime(DateUtils2.currentTimeMillis());
            // The file request's finished flag comes from removeAfterSend.
            request.setFinished(pending.removeAfterSend);
            // The request's urgent flag is the activity's setting, while the pending flag takes
            // the message's own urgent value, which the media runnables copy from isSecure.
            request.setPending(pending.urgent);
            checkSyncResult(TaskDispatcher.getInstance().sendFile(this, request));
        } else {
            SendMessageRequest request = new SendMessageRequest();
            request.setConversationId(conversationId);
            request.setUrgent(urgent);
            request.setTrackingId(String.valueOf(result));
            request.setBody(pending.text);
            request.setTimestamp(DateUtils2.currentTimeMillis());
            request.setMemberId(accountId);
            this.checkSyncResult(TaskDispatcher.getInstance().sendMessage(this, request));
        }
        // Clearing the field also drops any attachment placeholder tag through messageTextWatcher.
        messageField.setText("");
        // Only the last message opens the conversation screen, which also closes this one.
        if (last) {
            openConversationScreen(conversationId);
        }
        // urgent is reset after each message, so in openConversation's loop only the first message
        // goes out with the urgent setting.
        urgent = false;
    }

    /**
     * Sends what is waiting into the given conversation.
     */
    private void openConversation(long conversationId) {
        // A non-empty list takes precedence over pendingMessage. For three entries, j = 0 and 1
        // pass last = false and j = 2 passes true, so the screen opens once.
        if (pendingMessages != null && pendingMessages.size() > 0) {
            for (int j = 0; j < pendingMessages.size(); j++) {
                sendPendingMessage(conversationId, pendingMessages.get(j), pendingMessages.size() - 1 == j);
            }
        } else {
            sendPendingMessage(conversationId, pendingMessage, true);
        }
    }

    /**
     * Hides loading, closes this screen with its exit animation and opens the conversation.
     */
    private void openConversationScreen(long conversationId) {
        hideLoading();
        // Finishing before startActivity keeps this screen from staying in the back stack.
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
        startActivity(ScreenIntents.conversationIntent(this, conversationId, secureMode, 0L));
    }

    /**
     * Stores a text message locally and returns its row id, or -1, for sendPendingMessage to
     * track.
     */
    private long createTextMessage(String text, MessageType type, long conversationId, boolean urgent) {
        ChatMessage2 message = new ChatMessage2();
        message.setConversationId(conversationId);
        message.setType(type.ordinal());
        message.setBody(text);
        message.setUrgent(urgent);
        message.setSenderParticipantId(accountId);
        // The stored type is the MessageType ordinal.
        return MessageRepository.getInstance().insertOutgoingMessage(message);
    }

    /**
     * Stores a file message locally; its body is the localised text announcing the file by name.
     */
    private long createFileMessage(File file, MessageType type, long conversationId, boolean urgent) {
        // The file name goes into the conversationFileWasSent string.
        String message = getString(R.string.conversationFileWasSent, file.getName());
        ChatMessage2 result = new ChatMessage2();
        result.setConversationId(conversationId);
        result.setType(type.ordinal());
        result.setBody(message);
        result.setUrgent(urgent);
        result.setSenderParticipantId(accountId);
        if (MessageType.FILE.equals(type)) {
            String thumbnail = null;
            // Only image files get a cached thumbnail path; when none can be made, the message is
            // stored without one.
            if (CacheFileUtils.isImageFile(file.getName())) {
                thumbnail = NativeCacheManager.getInstance().getPathFor(file);
                if (thumbnail == null) {
                    Logger.debug(CTNewMessageOrCallActivity.class.getName(), "Error generating thumbnail. This may be secure file shared from some BB app.");
                }
            }
            if (thumbnail != null) {
                result.setTempImageThumb(thumbnail);
            }
        }
        return MessageRepository.getInstance().insertOutgoingMessage(result);
    }

    /**
     * Holds a message waiting to be sent: text for {@link MessageType#IP}, a file for {@link MessageType#FILE}.
     */
    public static class PendingMessage {

        /**
         * Body for IP messages; sendPendingMessage ignores it for FILE messages.
         */
        @Nullable
        public String text;

        @Nullable
        public File file;

        /**
         * Set from a media file's isSecure and sent as the request's pending flag; the message's
         * urgency itself comes from the activity's urgent field.
         */
        @Nullable
        public boolean urgent;

        /**
         * Defaults to a text message, so callers that only set text need not set the type.
         */
        public MessageType type = MessageType.IP;
        /**
         * Passed as the file request's finished flag; attachment runnables set it for captured and
         * recorded files.
         */
        public boolean removeAfterSend = false;

    }

}
