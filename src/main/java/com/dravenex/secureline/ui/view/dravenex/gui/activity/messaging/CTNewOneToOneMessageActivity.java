/*
 * Lets the user pick a recipient and then either send a one-to-one message or place a call, as the
 * screen state from the intent decides. Recipients come from three tabs: stored contacts, a paged
 * directory search, or device contacts loaded on a background task. Text watchers filter these as
 * the user types and also switch between secure and standard mode. EventBus callbacks enter
 * through handleUIEvent, become Handler messages keyed by ACTION_ codes, and run as Runnables on
 * the handler's looper. sendMessage reuses an existing conversation, or first creates a contact or
 * conversation and sends once the matching event returns.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.AddContactsRequest;
import app.chat.request.ContactSyncRequest;
import app.chat.request.CreateConversationRequest;
import app.chat.request.ListContactsRequest;
import app.chat.request.ListMembersRequest;
import app.chat.request.SendFileRequest;
import app.chat.request.SendMessageRequest;
import b.a.a.a.a.f.enums.ConversationType;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.data.DateUtils2;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.LastUpdateTracker;
import app.data.manager.MessageManager;
import app.data.manager.MessageRepository;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.ContactBean;
import app.log.Logger;
import app.contacts.model2.MessageType;
import app.member.model.MemberInfo;
import app.member.model.MembersResponse;
import app.file.SendFileResponse;
import app.messages.response.AttachedFile;
import app.messages.response.MessageSendResponseHandler;
import app.contacts.adapter.ContactListAdapter;
import app.contacts.adapter.MessageListAdapter2;
import app.events.EventBus;
import app.events.UiEventListener;
import app.chat.member.model.AttachmentDraft;
import app.chat.member.model.ConversationItem;
import app.chat.member.model.Conversation;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.ContactRecord;
import app.contacts.model3.ContactRecord.Channel;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;
import app.cache.bitmap.FileInfo;
import app.cache.bitmap.MediaFile;
import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;

import com.dravenex.enums.ContactsSortBy;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.component.DebouncedTextWatcher;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.AlertDialogHelper;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.AlertDialogConfig;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTLocalContactsDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTMessageOptionsDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ProgressDialog2;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.ProgressDialogBuilder;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.QuickResponseAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.AttachedMenuFragment;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ClipboardUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ContactUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.LoadCallback;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageLoader;
import com.dravenex.secureline.ui.view.dravenex.util.download.DownloadRequest;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloadCallback;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloader;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity used to search for information to apply the selected 1-1 or group message to.  Also,
 * handles the message composition events and the sending of all message types.
 */

@Deprecated
public class CTNewOneToOneMessageActivity extends BaseConversationActivity
        implements MessageListAdapter2.MessageActionListener,
        UiEventListener, View.OnClickListener, CTMessageOptionsDialog.MessageOptionsActions,
        CTLocalContactsDialog.ContactDialogActions, QuickResponseAlertDialog.QuickResponseListener {

    /**
     * Read from the SCREEN_STATE_KEY intent extra in onCreate. An absent extra yields 0, which
     * matches neither screen constant, so applyScreenState changes nothing and setupFocusListeners
     * attaches no focus listeners.
     */
    public static final int SCREEN_NEW_MESSAGE = 200;
    /**
     * On this screen, picking a contact starts a voice call instead of filling the recipient
     * field, and onItemSelected routes dialog picks to openContactByNumber.
     */
    public static final int SCREEN_CALL_CONTACT = 2;
    public static final String SCREEN_STATE_KEY = "SCREEN_STATE";
    /**
     * When this extra is present, onCreate prefills the recipient field with it, filters the
     * stored contacts by it and forces standard (non-secure) mode.
     */
    public static final String NUMBER_PROVIDED_KEY = "number_provided";

    public static final String TAG = CTNewOneToOneMessageActivity.class.getSimpleName();

    /**
     * Request code handed to PermissionHelper by onAttachmentPreviewRequested.
     * onRequestPermissionsResult matches it to retry the download held in pendingAttachment.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 8001;

    /**
     * Request code for reading device contacts; a granted result switches straight to the local
     * contacts tab.
     */
    private static final int REQUEST_CONTACTS_PERMISSION = 8002;

    /**
     * The three tab codes run 1, 2, 3, and highlightTab selects tabViews index code minus one.
     * They must stay in the order bindViews adds the tab views: secure, global directory, local.
     */
    private static final int CONTACTS_SECURE_TAB = 1;

    private static final int CONTACTS_GLOBAL_TAB = 2;

    private static final int CONTACTS_LOCAL_TAB = 3;

    /**
     * Static, so its value is shared by every instance of this activity; onCreate resets it to the
     * secure tab each time a screen is created. Both text watchers and switchContactTab read it to
     * decide how typed text is handled.
     */
    private static int currentTab = CONTACTS_SECURE_TAB;

    /**
     * Each ACTION_ code is written into Message.arg1 by handleUIEvent and switched on in
     * EventHandler. All codes must be distinct and above zero, because an arg1 of 0 marks an
     * unrecognised event that is never sent.
     */
    private static final int ACTION_URGENT = 1;

    private static final int ACTION_ATTACHMENT_CANCEL = 2;

    private static final int ACTION_ATTACHMENT_FILE = 3;

    private static final int ACTION_ATTACHMENT_PHOTO = 4;

    private static final int ACTION_ATTACHMENT_RESPOND_BY = 5;

    private static final int ACTION_ATTACHMENT_CAPTURE_VIDEO = 6;

    /**
     * Carries the send response for a text message; MessageSentRunnable stores the outcome.
     */
    private static final int ACTION_MESSAGE_SENT = 7;

    private static final int ACTION_ATTACHMENT_SENT_SUCCESSFUL = 8;

    private static final int ACTION_ATTACHMENT_SENT_FAILURE = 9;

    private static final int ACTION_CONVERSATION_LEAVE = 10;

    private static final int ACTION_CONVERSATION_CREATED = 11;

    private static final int ACTION_CONVERSATION_CREATED_FAILURE = 12;

    /**
     * Carries the directory search result; DirectoryListRunnable fills the search list from it.
     */
    private static final int ACTION_MEMBER_LIST = 13;

    /**
     * This code and the failure code below both run ContactListRunnable; handleUIEvent swaps the
     * payload for true or false so the runnable can tell them apart.
     */
    private static final int ACTION_ADD_MEMBER_CONTACT = 14;

    private static final int ACTION_ADD_MEMBER_CONTACT_FAILURE = 15;

    /**
     * This code and the failure code below both run DirectoryDataRunnable, with payload true on
     * update and false on failure.
     */
    private static final int ACTION_CONTACT_LIST_UPDATED = 16;

    private static final int ACTION_CONTACT_LIST_RECEIVED_FAILURE = 17;

    /**
     * This code and the already-exists code below both run ContactResultRunnable with the contact
     * info, so a contact that already exists continues the same flow as a newly added one.
     */
    private static final int ACTION_ADD_STANDARD_CONTACT = 18;

    private static final int ACTION_STANDARD_CONTACT_ALREADY_EXIST = 19;

    private static final int ACTION_ADD_STANDARD_CONTACT_FAILURE = 20;

    private static final int ACTION_SEND_MESSAGE_AVAILABLE_LAYOUT = 21;

    private static final int ACTION_SHARE_CONTACT_LIST_RECEIVED = 22;

    /**
     * PhoneErrorRunnable and InvalidPhoneToastRunnable compare failure text against this string,
     * ignoring case. Only an exact match is replaced by the short text "Invalid phone number"; any
     * other failure text is shown unchanged.
     */
    private static final String PHONE_NUMBER_REGEX_ERROR =
            "The field PhoneNumber must match the regular expression '^\\+?\\(?([0-9]{1,4})\\)?[-. ]?\\(?([0-9]{1,4})\\)?[-. ]?([0-9]{1,4})[-. ]?([0-9]{1,4})$'.";

    // address previously provided as standard contact
    private String providedNumber;
    // message edit field
    private SecureEditText messageField;
    // send message button
    private FrameLayout sendButton;
    // send message button text
    private SecureTextView sendButtonText;
    // field where typed mobile number or e-mail
    private SecureEditText recipientField;
    // menu open close button
    private FrameLayout openMenuButton;
    // main menu container
    private FrameLayout menuContainer;
    // message field container
    private FrameLayout messageFieldContainer;
    // searh server button
    private FrameLayout searchServerButton;
    // clean text search button
    private FrameLayout cleanSearchButton;
    // contacts not found view
    private FrameLayout contactsNotFoundView;
    // progress wheel
    private View progressWheel;
    // open menu button icon
    private ImageView menuIcon;
    // flag to know if the menu is open
    private boolean menuOpen = false;

    /**
     * Set by messageWatcher to the full character count of the message once the field wraps past
     * one line, then shown in smsLengthText.
     */
    private int smsSegmentCount = 0;

    /**
     * Character count of messageText, refreshed by messageWatcher on each edit while the field
     * spans more than one line.
     */
    private int messageLength;

    // main container
    private RelativeLayout mainContainer;
    // message
    private String messageBody;
    // receiver
    private String recipientAddress;
    // directory contact waiting for its data before calling
    private Long pendingCallMemberId;

    private int pendingCount = 0;

    /**
     * Created in the constructor, so it binds to the looper of the thread that builds the
     * activity; every event runnable runs on that looper.
     */
    private EventHandler eventHandler;
    // delay for actions
    private final int delayMillis = 50;
    // contact list
    private RecyclerView contactList;
    // progressDialog
    private ProgressDialog progressDialog;
    // contact progressDialog
    private ProgressDialog contactProgressDialog;
    // RecyclerView contacts Adapter
    private ContactListAdapter contactsAdapter;
    // RecyclerView search results Adapter
    private ContactListAdapter searchAdapter;
    // List of contacts on contacts
    private ArrayList<ContactBean> contactsList;
    // List of contacts on search
    private ArrayList<ContactBean> searchResults;
    // Screen state
    private int screenState;
    //Draft message
    private Conversation draftMessage;
    // selected contact record
    private ContactRecord selectedContact;
    // draft flag
    private boolean keepDraft = false;
    // contact selected
    private ContactBean selectedLocalContact = null;
    // urgent
    private Boolean urgentEnabled = false;
    // secure mode
    private boolean isSecureMode = true;
    // send blocked layout
    private LinearLayout sendBlockedLayout;
    // loading dialog
    private ProgressDialog2 loadingDialog;
    // Search text
    private String searchText = "";

    /**
     * Latest raw text of the message field, copied by messageWatcher on each change, before any
     * trimming.
     */
    private String messageText;

    /**
     * messageWatcher hides this view on every change, so it never becomes visible through the
     * watcher.
     */
    private SecureTextView smsCounterText;

    /**
     * Shown only while the message field spans more than one line, with the character count in
     * smsSegmentCount.
     */
    private SecureTextView smsLengthText;

    // conversation pending
    private boolean conversationPending = false;

    //conversation request pending
    private boolean conversationRequested = false;

    // contact sync request sequence counter
    private int requestSequence = 1;
    // is text empty flag
    private boolean isTextEmpty;
    // attachment current state
    private AttachmentDraft attachmentState;

    // pending attachment for later download
    private AttachedFile pendingAttachment;

    // set to cancel loading of device contacts
    private AtomicBoolean cancelContactLoad = new AtomicBoolean(false);
    //admin policy
    private SecurePolicy adminPolicy;
    // fragment manager
    public FragmentManager fragmentManager;
    // current conversation
    private app.contacts.model2.Conversation currentConversation;
    // recipient text view
    private SecureTextView titleText;
    // search tab
    private ArrayList<View> tabViews;

// ------------------------------------------------------------------------------------------------

    // listener for saving file to downloads or cache
    private FileDownloadCallback fileLoadListener = new FileDownloadCallback() {

        // The error toast appears only if the loading dialog is still showing, so a callback that
        // arrives after the dialog has closed stays silent.
        @Override
        public void onError(@Nullable String error) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Nulling the reference makes any later callback for the same download see no
                // dialog and skip its toast.
                loadingDialog = null;
                Toast.makeText(CTNewOneToOneMessageActivity.this, R.string.fileLoadingError,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        @TargetApi(29)
        public void onScopedSaved(FileInfo fileInfo, DownloadRequest request) {
            // DO nothing
        }

        @Override
        @TargetApi(29)
        public void onScopedReplaced(FileInfo fileInfo, DownloadRequest request) {
            // Do nothing
        }

        // The dialog is dismissed before the toast is chosen, so it closes even when file is null
        // and no toast follows.
        @Override
        public void onDownloaded(File file, DownloadRequest request, String filePath) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // With a URL on the request, showFileLoadedToast builds the message from the file and
            // URL; without one, only the file name is shown; a null file shows nothing.
            if (request.getFileUrl() != null && file != null) {
                showFileLoadedToast(file, request.getFileUrl());
            } else if (file != null) {
                Toast.makeText(CTNewOneToOneMessageActivity.this,
                                getString(R.string.fileLoadedWithName, file.getName()),
                                Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onSaved(File file, DownloadRequest request, String filePath) {
            throw new RuntimeException("CTNewOneToOneMessageActivity: This is old class and should not be used");
        }

        @Override
        @TargetApi(29)
        public void onSavedPath(String filePath, DownloadRequest request) {
            // Do nothing
        }

        // Forwards the downloader's progress to the determinate loading dialog; progress updates
        // are dropped once that dialog is gone.
        @Override
        public void onProgress(Integer linesRead) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.setProgress(linesRead);
            }
        }
    };

    // handler for cache operations
    private LoadCallback fileTransferListener = new LoadCallback() {
        // Used by NativeCacheManager.load in onMakeAvailableOffline and the cache overflow dialog;
        // like fileLoadListener, it toasts only while the loading dialog is still showing.
        @Override
        public void onSuccess(@Nullable String mediaFilePath) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
                Toast.makeText(CTNewOneToOneMessageActivity.this, R.string.fileLoaded,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
                Toast.makeText(CTNewOneToOneMessageActivity.this, R.string.fileLoadingError, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // watcher that starts the global directory search on typed text
    private DebouncedTextWatcher secureTextWatcher = new DebouncedTextWatcher() {
        // Acts only on the global directory tab. Non-empty text applies the secure style and
        // starts a directory search; empty text hides the progress wheel and clears any earlier
        // results.
        @Override
        public void onTextDelayed(String text) {
            if (currentTab == CONTACTS_GLOBAL_TAB) {
                if (text.length() > 0) {
                    recipientField.setTextColor(ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                            R.color.holo_blue_dark));
                    messageFieldContainer.setBackground(ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                            R.drawable.background_enter_message_secure_selected));
                    setSecureStyle();
                    messageField.setHint(R.string.textTypeSecure);
                }
                if (text.length() > 0) {
                    progressWheel.setVisibility(View.VISIBLE);
                    // startSearch reads the searchText field rather than text; searchWatcher,
                    // attached before this watcher in onCreate, keeps that field current.
                    startSearch();
                } else {
                    progressWheel.setVisibility(View.GONE);
                    if (searchAdapter != null) {
                        searchAdapter.clearAll();
                    }
                }
            }
        }
    };

    // text watcher to detect contact search insertion
    private TextWatcher searchWatcher = new TextWatcher() {
        // Runs on every edit to the recipient field, including setText calls made in code. It
        // keeps searchText and isTextEmpty in step (isTextEmpty gates switchContactTab) and
        // filters the stored or device contacts on every tab except the global one.
        @Override
        public void afterTextChanged(Editable editable) {
            searchText = editable.toString();
            if (searchText.length() > 0) {
                cleanSearchButton.setVisibility(View.VISIBLE);
                isTextEmpty = false;
            } else {
                cleanSearchButton.setVisibility(View.GONE);
                isTextEmpty = true;
            }
            if (currentTab != CONTACTS_GLOBAL_TAB) {
                if (editable.toString().length() > 0) {
                    contactsAdapter.applyFilter(editable.toString());
                    contactList.setAdapter(contactsAdapter);
                    if (TextFormatUtils.isValidEmail(editable.toString())
                            || contactsAdapter.getItemCount() == 0) {
                        isSecureMode = false;
                    }
                    if (!isSecureMode) {
                        recipientField.setTextColor(ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                                R.color.soft_grey));
                        messageFieldContainer.setBackground(ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                                R.drawable.background_enter_message_unsecure_selected));
                        setStandardStyle();
                        if (!urgentEnabled) {
                            messageField.setHint(R.string.textTypeStandard);
                        }
                    } else {
                        recipientField.setTextColor(ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                                R.color.holo_blue_dark));
                        messageFieldContainer.setBackground(ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                                R.drawable.background_enter_message_secure_selected));
                        setSecureStyle();
                        if (!urgentEnabled) {
                            messageField.setHint(R.string.textTypeSecure);
                        }
                    }
                    // Resets the red urgent look and the draft's compressed flag, but leaves
                    // urgentEnabled unchanged, so the next send can still carry the urgent flag.
                    setUrgentMode(false);
                } else {
                    contactList.setAdapter(contactsAdapter);
                    messageFieldContainer.setBackground(ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                            R.drawable.background_enter_message));
                    setDefaultStyle();
                    messageField.setHint(R.string.textTypeMessage);
                }
            }
            // Any edit clears the picked list contact. Code that fills the field from a click must
            // therefore assign selectedLocalContact after its setText calls, or the pick is lost.
            selectedLocalContact = null;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * The Constructor.
     */
    public CTNewOneToOneMessageActivity() {
        super();
        // Built here rather than in onCreate, so events can be queued as soon as the activity
        // object exists.
        eventHandler = new EventHandler();
    }

    /**
     * Handle events from listening to the event dispatcher.
     */
    public class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each case wraps its runnable in a new Thread, but no thread is started: the handler
            // calls Thread.run, which calls the wrapped runnable on this handler's looper. The 50
            // ms delay only defers the work to a later turn of the looper.
            switch (msg.arg1) {
                case ACTION_MESSAGE_SENT:
                    postDelayed(new Thread(new MessageSentRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_ATTACHMENT_PHOTO:
                    postDelayed(new Thread(new PhotoAttachmentRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_ATTACHMENT_RESPOND_BY:
                    postDelayed(new Thread(new IdleRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_CONVERSATION_CREATED:
                    postDelayed(new Thread(new ConversationCreatedRunnable(msg.obj, msg.arg2)), delayMillis);
                    break;
                case ACTION_ATTACHMENT_SENT_SUCCESSFUL:
                    postDelayed(new Thread(new AttachmentSuccessRunnable(msg.obj)), delayMillis);
                    break;
                // Picked files and captured videos share FileAttachmentRunnable, so both are sent
                // the same way.
                case ACTION_ATTACHMENT_FILE:
                    postDelayed(new Thread(new FileAttachmentRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_ATTACHMENT_CAPTURE_VIDEO:
                    postDelayed(new Thread(new FileAttachmentRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_URGENT:
                    postDelayed(new Thread(new UrgentRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_ATTACHMENT_CANCEL:
                    postDelayed(new Thread(new ResetIpRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_CONVERSATION_LEAVE:
                    postDelayed(new Thread(new BlockedLayoutRunnable(msg.obj)), delayMillis);
                    super.handleMessage(msg);
                    break;
                case ACTION_ATTACHMENT_SENT_FAILURE:
                    postDelayed(new Thread(new AttachmentFailureRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_CONVERSATION_CREATED_FAILURE:
                    postDelayed(new Thread(new PhoneErrorRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_MEMBER_LIST:
                    postDelayed(new Thread(new DirectoryListRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_ADD_MEMBER_CONTACT:
                    postDelayed(new Thread(new ContactListRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_ADD_MEMBER_CONTACT_FAILURE:
                    postDelayed(new Thread(new ContactListRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_ADD_STANDARD_CONTACT:
                    postDelayed(new Thread(new ContactResultRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_STANDARD_CONTACT_ALREADY_EXIST:
                    postDelayed(new Thread(new ContactResultRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_ADD_STANDARD_CONTACT_FAILURE:
                    postDelayed(new Thread(new InvalidPhoneToastRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_CONTACT_LIST_UPDATED:
                    postDelayed(new Thread(new DirectoryDataRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_CONTACT_LIST_RECEIVED_FAILURE:
                    postDelayed(new Thread(new DirectoryDataRunnable(msg.obj)), delayMillis);
                    break;
                case ACTION_SEND_MESSAGE_AVAILABLE_LAYOUT:
                    // Posts the runnable directly instead of wrapping it in a Thread; the effect
                    // on the looper is the same.
                    eventHandler.postDelayed(new SendMessageLayoutRunnable(msg.obj), delayMillis);
                    break;

                case ACTION_SHARE_CONTACT_LIST_RECEIVED:
                    // Shared text is applied on the next looper turn, without the 50 ms delay the
                    // other actions use.
                    post(new Thread(new SetTextRunnable(msg.obj)));
                    break;
            }
        }
    }

    /**
     * Updates the stored message state with the send result.
     */
    private class MessageSentRunnable implements Runnable {

        /**
         * The event payload; only a MessageSendResponseHandler is acted on, any other type is
         * ignored.
         */
        Object payload;

        /**
         * Instantiates a new message sent runnable.
         *
         * @param payload the payload
         */
        MessageSentRunnable(final Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // The response is saved whether or not sending failed; the repository records the
            // outcome. A toast appears only when a failure carries a non-empty reason.
            if (payload instanceof MessageSendResponseHandler) {
                MessageSendResponseHandler response = (MessageSendResponseHandler) payload;

                MessageRepository.getInstance().saveChatItem(response);
                if (response.isFailed() && !TextUtils.isEmpty(response.getFailureReason())) {
                    Toast.makeText(CTNewOneToOneMessageActivity.this, response.getFailureReason(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The Class ContactListRunnable.
     */
    class ContactListRunnable implements Runnable {

        /**
         * Boolean from handleUIEvent: true after a member contact was added, false after that
         * request failed.
         */
        Object payload;

        /**
         * Instantiates a new contact list runnable.
         *
         * @param payload the payload
         */
        ContactListRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (payload instanceof Boolean) {
                boolean allowed = (Boolean) payload;

                // A successful add triggers a full contact refresh. The request carries the member
                // id from getCachedTimestamp and the last ListContacts update time for that
                // member, so the server can limit what it returns.
                if (allowed) {
                    ListContactsRequest request = new ListContactsRequest();
                    request.setMemberId(AppPreferences.getCachedTimestamp(
                            CTNewOneToOneMessageActivity.this));
                    request.setLastUpdate(
                            LastUpdateTracker.getInstance().getLastUpdateTime(AppPreferences.getCachedTimestamp(
                                    CTNewOneToOneMessageActivity.this),
                                    LastUpdateTracker.ModuleName.ListContacts));
                    request.deriveIncludeDeleted();

                    // The call that waits for this contact is placed later, by
                    // DirectoryDataRunnable, once EVENT_CONTACT_LIST_UPDATED arrives.
                    TaskDispatcher.getInstance()
                            .refreshAllContacts(CTNewOneToOneMessageActivity.this, request);

                } else {
                    // Without a pending contact dialog the failure is dropped silently, so only
                    // the directory call flow started in setupSearchAdapter shows this toast.
                    if (contactProgressDialog != null) {
                        contactProgressDialog.dismiss();
                        Toast.makeText(CTNewOneToOneMessageActivity.this,
                                R.string.conversationErrorGettingDirectoryContactData, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The Class DirectoryDataRunnable.
     */
    class DirectoryDataRunnable implements Runnable {

        Object payload;

        /**
         * Instantiates a new directory data runnable.
         *
         * @param payload the payload
         */
        DirectoryDataRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // Handles both list-updated (true) and list-failure (false) events. Either way the
            // pending member id is cleared afterwards, so a later list update cannot repeat the
            // call.
            if (payload instanceof Boolean) {
                boolean allowed = (Boolean) payload;
                if (allowed) {
                    // pendingCallMemberId holds the member id of a directory result chosen on
                    // the call screen. It is set together with contactProgressDialog, so the
                    // dialog exists whenever the id does.
                    if (pendingCallMemberId != null) {
                        contactProgressDialog.dismiss();
                        ContactBean contactBean =
                                ContactManager.getInstance().getContactById(pendingCallMemberId);
                        long id = AppPreferences.getCachedTimestamp(CTNewOneToOneMessageActivity.this);
                        VoiceFacade.CallResult result =
                                VoiceCallUtils.callContactWithNumber(id, contactBean, null);
                        handleStartResult(result);
                    }
                } else {
                    if (contactProgressDialog != null) {
                        contactProgressDialog.dismiss();
                        Toast.makeText(CTNewOneToOneMessageActivity.this,
                                R.string.conversationErrorGettingDirectoryContactData, Toast.LENGTH_LONG).show();
                    }
                }
                pendingCallMemberId = null;
            }
        }
    }

    /**
     * Sets shared text into messageField
     */
    private class SetTextRunnable implements Runnable {

        /**
         * Text shared into the conversation, delivered with EVENT_SHARE_CONTACT_LIST_RECEIVED.
         */
        Object payload;

        SetTextRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            if (payload instanceof String) {
                String text = (String) payload;
                messageField.setText(text);
                // Setting the text fires messageWatcher, which restyles the composer;
                // resetComposer then closes the attachment menu.
                resetComposer();
            }
        }
    }

    /**
     * Handle the send message results.
     */
    private class SendMessageLayoutRunnable implements Runnable {

        Object payload;

        /**
         * Instantiates a new send message layout runnable.
         *
         * @param payload the payload
         */
        SendMessageLayoutRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // True hides the send-available layout. Any other payload, including false or null,
            // re-applies the current screen state, which shows or hides that layout according to
            // screenState.
            if (payload instanceof Boolean && ((Boolean) payload).booleanValue()) {
                hideProgressLayout();
            } else {
                applyScreenState(screenState);
            }
        }
    }

    /**
     * Handles the respond-by attachment event, which needs no action.
     */
    private class IdleRunnable implements Runnable {

        Object payload;

        IdleRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Handles a successfully sent attachment and opens the conversation.
     */
    private class AttachmentSuccessRunnable implements Runnable {

        Object payload;

        AttachmentSuccessRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // Runs first, so the attachment menu is closed even when the payload is not a
            // SendFileResponse.
            resetComposer();

            if (payload instanceof SendFileResponse) {
                SendFileResponse response = (SendFileResponse) payload;
                // The stored row takes the send result: updated on success, marked failed otherwise.
                MessageRepository.getInstance().saveMessageItem(response);

                // Closes the publishing dialog that sendFileAttachment opened; it is dismissed but
                // not nulled, so later isShowing checks see a closed dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response.isFailed() && !TextUtils.isEmpty(response.getFailureReason())) {
                    Toast.makeText(CTNewOneToOneMessageActivity.this, response.getFailureReason(), Toast.LENGTH_SHORT)
                            .show();
                }

                // openConversationScreen also finishes this activity, so after a file send the
                // user lands in the conversation whether or not the upload failed.
                openConversationScreen(((SendFileResponse) payload).getRequestId());
            }
        }
    }

    /**
     * Resets the attachment state to a plain IP message.
     */
    private class ResetIpRunnable implements Runnable {

        Object payload;

        ResetIpRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // Sets the media type back to IP before clearing, so a cancelled attachment leaves a
            // plain text draft.
            attachmentState.setMediaType(MessageType.IP);
            attachmentState.clear();
        }
    }

    /**
     * Applies the urgent flag.
     */
    private class UrgentRunnable implements Runnable {

        Object payload;

        UrgentRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // The payload must be a Boolean from EVENT_URGENT; it sets the flag sent with text
            // messages and, via setUrgentMode, the compressed flag stored on the message record.
            urgentEnabled = (Boolean) payload;
            setUrgentMode(urgentEnabled);
        }
    }

    /**
     * Sends a selected file or captured video as attachment.
     */
    private class FileAttachmentRunnable implements Runnable {

        Object payload;

        FileAttachmentRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // Closes the menu before checking anything, so a rejected file still closes it.
            resetComposer();

            // Without a network connection, or when the payload is not a MediaFile, the pick is
            // dropped without any message.
            if (payload instanceof MediaFile && NetworkUtil.isNetworkAvailable(
                    CTAppExtension.getAppContext())) {
                MediaFile response = (MediaFile) payload;

                // The file must exist and pass AppUtils.checkFileSizeAllowed for the current
                // member. Only then is the draft marked FILE and sent through sendMessage, which
                // reads the recipient from the screen as for text.
                if (response.exists() && AppUtils.checkFileSizeAllowed(
                        AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()),
                        CTNewOneToOneMessageActivity.this, response.getTimestamp())) {
                    attachmentState.setMediaType(MessageType.FILE);
                    attachmentState.setFile(response.getFile());
                    sendMessage();

                }
            }
        }
    }

    /**
     * Handle the blocked state results.
     */
    private class BlockedLayoutRunnable implements Runnable {

        Object payload;

        /**
         * Instantiates a new blocked layout runnable.
         *
         * @param payload the payload
         */
        BlockedLayoutRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // Hides the send layout and shows the blocked layout, so no further message can be
            // composed on this screen.
            progressLayout.setVisibility(View.GONE);
            sendBlockedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a failed attachment and opens the conversation.
     */
    private class AttachmentFailureRunnable implements Runnable {

        Object payload;

        AttachmentFailureRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            resetComposer();

            if (payload instanceof SendFileResponse) {
                SendFileResponse response = (SendFileResponse) payload;
                // The tracking id is the decimal text of the local row id given by
                // sendFileAttachment, so new Long parses it back; text that is not a number throws
                // NumberFormatException.
                MessageRepository.getInstance().setMessageFailed(new Long(response.getTrackingId()), true);

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // As on success, the user is taken to the conversation, where the failed row is
                // shown.
                openConversationScreen(((SendFileResponse) payload).getRequestId());

            }
        }
    }

    /**
     * Handle conversation created.
     */
    private class ConversationCreatedRunnable implements Runnable {

        /**
         * Conversation id as a Long; -1 means creation failed.
         */
        Object payload;
        /**
         * Filled from msg.arg2, an int, so it arrives boxed as an Integer and the instanceof check
         * below holds for every message.
         */
        Object secondPayload;

        ConversationCreatedRunnable(Object payload, Object secondPayload) {
            this.payload = payload;
            this.secondPayload = secondPayload;
        }

        @Override
        public void run() {
            // The payload must be a Long, or the cast throws. For example, a payload of 57 sends
            // the draft to conversation 57, while -1 closes the progress dialog and shows the
            // failure toast.
            if (((Long) payload) != -1L) {
                if (secondPayload instanceof Integer) {
                    Toast.makeText(CTNewOneToOneMessageActivity.this,
                            getString(R.string.chatCreatedSuccessfully), Toast.LENGTH_SHORT).show();
                    // A FILE draft goes to sendFileAttachment, which opens the conversation later,
                    // when the attachment success or failure event arrives. A text draft is sent
                    // and the conversation opened at once.
                    if (attachmentState.getMediaType().equals(MessageType.FILE)) {
                        sendFileAttachment(attachmentState.getFile(), (Long) payload);
                    } else {
                        sendTextToConversation((Long) payload);
                        openConversationScreen((Long) payload);

                    }
                }

            } else {
                progressDialog.dismiss();
                Toast.makeText(CTNewOneToOneMessageActivity.this, getString(R.string.groupWasntCreated),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The Class PhoneErrorRunnable.
     */
    class PhoneErrorRunnable implements Runnable {

        /**
         * The payload.
         */
        Object payload;

        /**
         * Instantiates a new phone error runnable.
         *
         * @param payload the payload
         */
        PhoneErrorRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // Assumes createProgressDialog has already run and that the payload is a String;
            // unlike InvalidPhoneToastRunnable, it checks neither.
            progressDialog.dismiss();
            String message = (String) payload;
            if (message.equalsIgnoreCase(PHONE_NUMBER_REGEX_ERROR)) {
                message = "Invalid phone number";
            }
            Toast.makeText(CTNewOneToOneMessageActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the search results with the directory members.
     */
    private class DirectoryListRunnable implements Runnable {
        /**
         * The payload.
         */
        Object payload;

        /**
         * Instantiates a new directory list runnable.
         *
         * @param payload the payload
         */
        DirectoryListRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // The payload must be a MembersResponse, or the cast throws.
            MembersResponse membersContainer = (MembersResponse) payload;

            // Remove current user from local user list
            AppUtils.removeOwnEntries(membersContainer.getMemberPage().getItems());

            if (membersContainer.getMemberPage().getItems() != null
                    && membersContainer.getMemberPage().getItems().size() > 0) {
                // A fresh list each time, so each response replaces earlier results instead of
                // appending the next page to them.
                searchResults = new ArrayList<>();
                addLocalContacts(membersContainer.getMemberPage().getItems());
                contactList.setVisibility(View.VISIBLE);
                contactsNotFoundView.setVisibility(View.GONE);
                setupSearchAdapter();

            } else {

                // With no members left after the own entry is removed, the not-found view is
                // shown. The adapter is rebuilt over the previous searchResults but stays hidden.
                contactsNotFoundView.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.GONE);
                // contact received failure
                setupSearchAdapter();
            }
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * The Class InvalidPhoneToastRunnable.
     */
    class InvalidPhoneToastRunnable implements Runnable {
        /**
         * The payload.
         */
        Object payload;

        /**
         * Instantiates a new invalid phone toast runnable.
         *
         * @param payload the payload
         */
        InvalidPhoneToastRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // Only String failure texts are shown; other payloads are ignored.
            if (payload instanceof String) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String message = (String) payload;
                if (message.equalsIgnoreCase(PHONE_NUMBER_REGEX_ERROR)) {
                    message = "Invalid phone number";
                }
                Toast.makeText(CTNewOneToOneMessageActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The Class ContactResultRunnable.
     */
    class ContactResultRunnable implements Runnable {
        /**
         * The payload.
         */
        Object payload;

        /**
         * Instantiates a new contact result runnable.
         *
         * @param payload the payload
         */
        ContactResultRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // The payload is the contact from an add or already-exists event. On the call screen
            // it is called at once. Otherwise a one-to-one conversation is requested for its id,
            // and the result comes back as EVENT_CONVERSATION_CREATED.
            if (payload instanceof ContactInfo) {
                if (screenState == SCREEN_CALL_CONTACT) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ContactInfo contactInfo = (ContactInfo) payload;
                    callStandardContact(contactInfo.getGroupId(), contactInfo.getId());
                } else {
                    createOneToOneConversation(((ContactInfo) payload).getId());
                }

            }
        }
    }

    /**
     * Show Popup for new message
     */
    private void showLoadingDialog() {

        // Determinate and not cancelable; fileLoadListener.onProgress moves its bar. Each call
        // replaces the loadingDialog reference that the load callbacks check and dismiss.
        ProgressDialogBuilder config =
                ProgressDialogBuilder.builder().setMessageRes(R.string.loadingProgressTitle)
                        .setCancelable(false)
                        .setIndeterminate(false)
                        .build();
        loadingDialog = new ProgressDialog2(this, config);
        loadingDialog.show();
    }

    /**
     * Show Popup for new file(resource) upload and transfer into cloud (not file sharing via share
     * intent)
     */
    private void showPublishingProgress() {
        // Indeterminate, because upload progress is not reported here. AttachmentSuccessRunnable
        // or AttachmentFailureRunnable dismisses it when the send result arrives.
        ProgressDialogBuilder config = ProgressDialogBuilder.builder()
                .setMessageRes(R.string.publishingFileProgressTitle)
                .setCancelable(false)
                .setIndeterminate(true)
                .build();

        loadingDialog = new ProgressDialog2(this, config);
        loadingDialog.show();
    }

    /**
     * Enables the event service to provide callbacks to the activity.
     */
    private void registerContactEvents() {

        // Registered just before each contact or standard-contact request rather than in onStart.
        // onDestroy removes these listeners, but onStop does not.
        EventBus.getInstance().addListener("EVENT_ADD_MEMBER_CONTACT", this);
        EventBus.getInstance().addListener("EVENT_ADD_MEMBER_CONTACT_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_CONTACT_LIST_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_CONTACT_LIST_RECEIVED_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT", this);
        EventBus.getInstance().addListener("EVENT_STANDARD_CONTACT_ALREADY_EXIST", this);
        EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);

    }

// Implementation of the message listener to track and apply event results

    @Override
    public void onMessageLongClick(Conversation message) {

        // Messages without a body, such as bare attachments, open no options dialog.
        if (message.getBody() != null) {
            showMessageOptions(message);
        }
    }

    @Override
    public void onDelete(Conversation message) {

        Toast.makeText(this, getString(R.string.popupOptionsMenuDelete), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onDetails(Conversation message) {

        Toast.makeText(this, getString(R.string.popupOptionsMenuFavourite), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onAddToContacts(Conversation message) {

        Toast.makeText(this, getString(R.string.popupOptionsMenuForward), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onShare(Conversation message) {
    }

    @Override
    public void onStatus(Conversation message) {

        Toast.makeText(this, getString(R.string.popupOptionsMenuStatus), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onCopy(Conversation message) {
        if (message.getBody() != null) {
            ClipboardUtils.copyText(this, message.getBody());
            Toast.makeText(this, getString(R.string.textCopiedToClipboard), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMakeAvailableOffline(Conversation message) {
        // Three outcomes: a saved and locked file is loaded into the cache with a progress dialog;
        // a saved but unlocked file opens the cache overflow dialog; anything else shows the size
        // toast.
        if (NativeCacheManager.getInstance().isSaved(message.getMessageId())) {

            if (NativeCacheManager.getInstance().isLocked(message.getMessageId())) {

                showLoadingDialog();
                NativeCacheManager.getInstance().load(this, message.getMessageId(), fileTransferListener, null);

            } else {
                showCacheOverflowDialog(message);
            }

        } else {
            Toast.makeText(this, getString(R.string.conversationBigFileToUploadCache,
                            10), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onDownload(Conversation message, CTMessageOptionsDialog.MessageOption option) {
    }

    @Override
    public void onAttachmentClick(Conversation message) {
        // Clears the shared image cache before the full-size viewer opens.
        ImageLoader.getInstance().clearCache();
        startActivity(ScreenIntents.originalFileIntent(this, new ConversationItem(this, message)));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    @Override
    public void onRemoveFromOffline(Conversation message) {
        // The toast reports the result of isDeleted for this message's file.
        if (NativeCacheManager.getInstance().isDeleted(message.getMessageId())) {
            Toast.makeText(this, getString(R.string.conversationFileRemoved), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.conversationFileWasntRemoved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResend(Conversation message) {
    }

    @Override
    public void onSendAgain(Conversation message) {
    }

    @Override
    public void onAddContact(ContactRecord contact, boolean macroView) {
    }

    @Override
    public void onMessageContact(ContactRecord contact) {
    }

    @Override
    public void onCallContact(ContactRecord contact) {
    }

    /**
     * Call the selected local contact or, if it doesn't exist, add it as a standard contact
     *
     * @param phone
     * @param id
     */
    private void openContactByNumber(long userId, String phone, long id) {

        // An empty or null number does nothing. Otherwise the number is stripped of formatting,
        // resolved, and looked up among the member's stored contacts.
        if (!TextUtils.isEmpty(phone)) {
            // trim unneeded information

            String formattedNumber =
                    VoiceCallUtils.resolveDisplayNumber(userId, TextFormatUtils.stripPhoneChars(phone));

            ContactBean contactBean = ContactManager.getInstance()
                    .getContactByNumber(userId, formattedNumber, false);
            if (contactBean != null) {
                // A known number is called straight away as a standard contact.
                callStandardContact(userId, contactBean.getStandardId());
            } else {
                // add local contact as a standard contact
                progressDialog.setMessage(getString(R.string.loadingDeviceContacts));
                // Skips showing the dialog while the activity is finishing.
                if (!isFinishing()) {
                    progressDialog.show();
                }
                // The new contact comes back as EVENT_ADD_STANDARD_CONTACT or
                // EVENT_STANDARD_CONTACT_ALREADY_EXIST. On the call screen, ContactResultRunnable
                // then calls it through callStandardContact.
                registerContactEvents();
                lookupLocalContact(id, VoiceCallUtils.resolveDisplayNumber(userId, formattedNumber),
                        Channel.Phone);
            }
        }
    }

    /**
     * Start a call to the given standard contact
     *
     * @param userId
     * @param standardContactId
     */
    private void callStandardContact(long userId, long standardContactId) {

        VoiceFacade.CallResult result = VoiceFacade.CallResult.VOICE_SUCCESS;
        String formattedNumber = null;

        // The standard contact is expected to exist locally, since its phone number is read
        // directly.
        ContactBean contactBean =
                ContactManager.getInstance().getContactByStandardId(standardContactId);
        VoiceCallListener mCallListener = new VoiceCallListener();
        VoiceCallListener.CallUserData userData = mCallListener.new CallUserData();
        // contactBean is dereferenced without a check, so a standard id with no local contact
        // throws here.
        userData.phoneNumber = contactBean.getPhoneNumber();
        userData.standardContactId = standardContactId;
        formattedNumber =
                VoiceCallUtils.resolveDisplayNumber(userId, contactBean.getPhoneNumber());
        result = VoiceCallUtils.callWithExtension(userId, null, formattedNumber, userData);

        // Unlike handleStartResult, a successful call also finishes this activity.
        if (result == VoiceFacade.CallResult.VOICE_SUCCESS) {
            overridePendingTransition(R.anim.screen_vertical_appear, 0);
            finish();
        } else {
            VoiceCallUtils.showVoiceCallError(this, result);
        }
    }

    /**
     * Load a local contact and if it has a valid address, it will be added as the standard contact by
     * number.
     *
     * @param contactId
     * @param channel
     */
    private void lookupLocalContact(final long contactId, @NonNull String recipientAddress,
                                    @NonNull final Channel channel) {

        // execute
        ContactUtils.loadContactAsync(this, contactId, false,
                new ContactUtils.ContactCallback<ContactBean>() {

                    // Runs when the device contact cannot be read; the progress dialog opened by
                    // the caller is closed here.
                    @Override
                    public void onFailure() {
                        progressDialog.dismiss();
                        // access denied
                        Toast.makeText(CTNewOneToOneMessageActivity.this,
                                R.string.permissionReadContactsRequired, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult(@Nullable ContactBean contactBean) {

                        if (contactBean != null) {
                            // register to additional events
                            registerContactEvents();

                            // For an e-mail pick, recipientAddress becomes the e-mail and the
                            // device contact's own number the phone. For a phone pick, the
                            // stripped recipientAddress becomes the phone and the contact's own
                            // e-mail is kept.
                            if (channel.equals(Channel.Email)) {
                                ContactSyncRequest addContactReq =
                                        new ContactSyncRequest(contactBean.getFirstName(), null,
                                                contactBean.getLastName(), null, contactBean.getCompany(),
                                                null, contactBean.getPhoneNumber(),
                                                -1, recipientAddress, true);
                                // The created contact returns as EVENT_ADD_STANDARD_CONTACT;
                                // ContactResultRunnable then calls it or opens a conversation with
                                // it.
                                TaskDispatcher.getInstance().addStandardContact(
                                        CTNewOneToOneMessageActivity.this, addContactReq);

                            } else if (channel.equals(Channel.Phone)) {
                                String phone = TextFormatUtils.stripPhoneChars(recipientAddress);
                                ContactSyncRequest addContactReq =
                                        new ContactSyncRequest(contactBean.getFirstName(), null,
                                                contactBean.getLastName(), null, contactBean.getCompany(),
                                                null, phone, -1, contactBean.getEmail(),
                                                true);
                                TaskDispatcher.getInstance().addStandardContact(
                                        CTNewOneToOneMessageActivity.this, addContactReq);

                            } else {
                                // cancel create back out if not email nor phone
                                Toast.makeText(CTNewOneToOneMessageActivity.this,
                                        R.string.chatSelectPhoneOrEmail, Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } else {
                            // A null result means the id no longer matches a device contact.
                            progressDialog.dismiss();
                            // selected contact can't be found in local contacts
                            Toast.makeText(CTNewOneToOneMessageActivity.this,
                                    R.string.cantFindContactAddrBook, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * This only stores the text as a draft of currentConversation, which must be set; it sends
     * nothing. It returns whether the draft was saved.
     */
    private boolean saveDraftMessage(String tbody, MessageType messageType, @Nullable String tfileType,
                                    @Nullable String tfilename, boolean tCompressed) {
        // userId comes from getCachedTimestamp, the member id this class uses throughout; the
        // draft is stored under it.
        long userId = AppPreferences.getCachedTimestamp(this);
        ChatMessage2 message = new ChatMessage2();

        message.setConversationId(currentConversation.getId());
        message.setType(messageType.ordinal());
        message.setBody(tbody);
        // The compressed flag from attachmentState is stored as the message's urgent flag, so a
        // draft saved in urgent mode reopens as urgent.
        message.setUrgent(tCompressed);
        message.setCurrentMemberId((int) userId);

        // one to one conversation
        if (currentConversation.getType() == 0) {
            // The loop leaves partnerId as the last listed member whose id differs from userId.
            // For members 7 and 12 with userId 7, partnerId is 12; if every member is the user, it
            // stays null.
            Long partnerId = null;
            ArrayList<ContactBean> contactBeans =
                    ConversationManager.getInstance().getFullConversationList(currentConversation.getId());

            for (ContactBean bean : contactBeans) {
                if (bean.getMemberId() != userId) {
                    partnerId = bean.getMemberId();
                }
            }

            message.setSenderParticipantId(partnerId);
        }

        return MessageRepository.getInstance().saveMessagePart(message);
    }

    /**
     * Inserts the outgoing row before any network call and returns its id. Callers turn that id
     * into the tracking id, so the send response can later update the same row.
     */
    private long sendMessageRecord(String tbody, MessageType messageType, long cid,
                                   boolean tCompressed) {
        long userId = AppPreferences.getCachedTimestamp(this);
        ChatMessage2 message = new ChatMessage2();

        message.setConversationId(cid);
        message.setType(messageType.ordinal());
        message.setBody(tbody);
        message.setUrgent(tCompressed);
        message.setSenderParticipantId(userId);

        return MessageRepository.getInstance().insertOutgoingMessage(message);
    }

    /**
     * Sets the urgent mode.  If urgent, text will turn red
     *
     * @param urgent the new urgent mode
     */
    private void setUrgentMode(boolean urgent) {
        // Urgent turns text and hint red and picks the urgent hint for the current mode. The
        // non-urgent branch restores the grey text and the secure or standard hint.
        if (urgent) {
            messageField.setTextColor(ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                    R.color.holo_red_dark));
            if (!isSecureMode) {
                messageField.setHint(R.string.textTypeUrgentStandard);
            } else {
                messageField.setHint(R.string.textTypeUrgent);
            }
            messageField.setHintTextColor(ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                    R.color.holo_red_dark));
        } else {
            messageField.setTextColor(ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                    R.color.soft_grey));
            if (!isSecureMode) {
                messageField.setHint(R.string.textTypeStandard);
            } else {
                messageField.setHint(R.string.textTypeSecure);
            }
            messageField.setHintTextColor(ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                    R.color.hintColorAttachedMenu));
        }
        // The compressed flag is what the send paths store as each message record's urgent flag.
        attachmentState.setCompressed(urgent);
    }

    /**
     * Receives the callbacks from the Event Service, and routes them to the main thread for handling.
     */
    @Override
    public void handleUIEvent(final String eventName, final Object payload) {
        // May be called from any thread; only the Message is built here, and all handling happens
        // on the eventHandler looper.
        Message newMessage = eventHandler.obtainMessage();
        // 0 marks an unknown event; the check at the end sends nothing for it.
        newMessage.arg1 = 0;
        switch (eventName) {
            case "EVENT_URGENT":
                newMessage.arg1 = ACTION_URGENT;
                newMessage.obj = payload;
                break;
            case "EVENT_ATTACHMENT_CANCEL":
                newMessage.arg1 = ACTION_ATTACHMENT_CANCEL;
                newMessage.obj = payload;
                break;
            case "EVENT_ATTACHMENT_FILE":
                newMessage.arg1 = ACTION_ATTACHMENT_FILE;
                newMessage.obj = payload;
                break;
            case "EVENT_ATTACHMENT_PHOTO":
                newMessage.arg1 = ACTION_ATTACHMENT_PHOTO;
                newMessage.obj = payload;
                break;
            case "EVENT_ATTACHMENT_RESPOND_BY":
                newMessage.arg1 = ACTION_ATTACHMENT_RESPOND_BY;
                newMessage.obj = payload;
                break;
            case "EVENT_ATTACHMENT_CAPTURE_VIDEO":
                newMessage.arg1 = ACTION_ATTACHMENT_CAPTURE_VIDEO;
                newMessage.obj = payload;
                break;
            // general message actions
            case "EVENT_MESSAGE_SENT":
                newMessage.arg1 = ACTION_MESSAGE_SENT;
                newMessage.obj = payload;
                break;
            case "EVENT_ATTACHMENT_SENT_SUCCESSFUL":
                newMessage.arg1 = ACTION_ATTACHMENT_SENT_SUCCESSFUL;
                newMessage.obj = payload;
                break;
            case "EVENT_ATTACHMENT_SENT_FAILURE":
                newMessage.arg1 = ACTION_ATTACHMENT_SENT_FAILURE;
                newMessage.obj = payload;
                break;
            case "EVENT_CONVERSATION_LEAVE":
                newMessage.arg1 = ACTION_CONVERSATION_LEAVE;
                newMessage.obj = payload;
                break;
            case "EVENT_CONVERSATION_CREATED":
                newMessage.arg1 = ACTION_CONVERSATION_CREATED;
                newMessage.obj = payload;
                break;
            case "EVENT_CONVERSATION_CREATED_FAILURE":
                newMessage.arg1 = ACTION_CONVERSATION_CREATED_FAILURE;
                newMessage.obj = payload;
                break;
            case "EVENT_MEMBER_LIST":
                newMessage.arg1 = ACTION_MEMBER_LIST;
                newMessage.obj = payload;
                break;
            case "EVENT_ADD_MEMBER_CONTACT":
                newMessage.arg1 = ACTION_ADD_MEMBER_CONTACT;
                // The two member-contact events carry a fixed true or false in place of their
                // payload, which ContactListRunnable reads as success or failure.
                newMessage.obj = true;
                break;
            case "EVENT_ADD_MEMBER_CONTACT_FAILURE":
                newMessage.arg1 = ACTION_ADD_MEMBER_CONTACT_FAILURE;
                newMessage.obj = false;
                break;
            case "EVENT_ADD_STANDARD_CONTACT":
                newMessage.arg1 = ACTION_ADD_STANDARD_CONTACT;
                newMessage.obj = payload;
                break;
            case "EVENT_STANDARD_CONTACT_ALREADY_EXIST":
                newMessage.arg1 = ACTION_STANDARD_CONTACT_ALREADY_EXIST;
                newMessage.obj = payload;
                break;
            case "EVENT_ADD_STANDARD_CONTACT_FAILURE":
                newMessage.arg1 = ACTION_ADD_STANDARD_CONTACT_FAILURE;
                newMessage.obj = payload;
                break;
            case "EVENT_CONTACT_LIST_UPDATED":
                newMessage.arg1 = ACTION_CONTACT_LIST_UPDATED;
                // The list events also carry fixed Booleans, so DirectoryDataRunnable only needs
                // to know whether the refresh worked.
                newMessage.obj = true;
                break;
            case "EVENT_CONTACT_LIST_RECEIVED_FAILURE":
                newMessage.arg1 = ACTION_CONTACT_LIST_RECEIVED_FAILURE;
                newMessage.obj = false;
                break;
            case "EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT":
                newMessage.arg1 = ACTION_SEND_MESSAGE_AVAILABLE_LAYOUT;
                newMessage.obj = payload;
                break;
            case "EVENT_SHARE_CONTACT_LIST_RECEIVED":
                newMessage.arg1 = ACTION_SHARE_CONTACT_LIST_RECEIVED;
                newMessage.obj = payload;
                break;
        }
        if (newMessage.arg1 > 0) {
            eventHandler.sendMessage(newMessage);
        }
    }

    /**
     * Shows cache overflow dialog
     *
     * @param message - item for download
     */
    private void showCacheOverflowDialog(Conversation message) {
        // The message template is filled with the cache directory from NativeCacheManager.
        String alertMessage = String.format(
                getResources().getString(R.string.documentCacheOverflowAlertMessage),
                NativeCacheManager.getInstance().getDirectory());

        AlertDialogConfig config = AlertDialogConfig.builder()
                .setMessage(alertMessage)
                .setPositiveRes(R.string.ok).setNegativeRes(R.string.cancel)
                .setNeutralRes(R.string.documentCacheOverflowAlertOptionSave).build();

        AlertDialogHelper alertDialog =
                new AlertDialogHelper(CTNewOneToOneMessageActivity.this, config, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Positive loads into the cache once the manager is ready. Neutral
                        // downloads the file instead. Negative, or any choice while offline, does
                        // nothing.
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                if (NetworkUtil.isNetworkAvailable(CTNewOneToOneMessageActivity.this)) {
                                    if (NativeCacheManager.getInstance().isReady()) {
                                        showLoadingDialog();
                                        NativeCacheManager.getInstance().load(CTNewOneToOneMessageActivity.this,
                                                message.getMessageId(), fileTransferListener, null);
                                    } else {
                                        Toast.makeText(CTNewOneToOneMessageActivity.this,
                                                R.string.conversationOldFileWasntRemoved, Toast.LENGTH_SHORT).show();

                                    }
                                }
                                break;

                            case DialogInterface.BUTTON_NEUTRAL:
                                if (NetworkUtil.isNetworkAvailable(CTNewOneToOneMessageActivity.this)) {
                                    AttachedFile attachedFile =
                                            MessageManager.getInstance().getFileForMessage(message.getMessageId());

                                    if (attachedFile != null) {
                                        // Starts the download to the device, which may first ask
                                        // for storage permission.
                                        onAttachmentPreviewRequested(attachedFile);
                                        Toast.makeText(CTNewOneToOneMessageActivity.this,
                                                R.string.conversationFileWillBeInDownloads, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;

                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Initiates the download of the selected asset.
     *
     * @param attachedFile the attached file asset to download
     */
    @Override
    public void onAttachmentPreviewRequested(AttachedFile attachedFile) {
        // Kept before the permission check, so onRequestPermissionsResult can retry with the same
        // file if a permission prompt interrupts.
        pendingAttachment = attachedFile;

        // Check File Permission
        if (PermissionHelper.requestStoragePermission(this, REQUEST_STORAGE_PERMISSION)) {

            // currentConversation must be set here, since its id is read without a check.
            DownloadRequest request = DownloadRequest.newBuilder()
                    .setConversationId(currentConversation.getId())
                    .setFileId(attachedFile.getFileId())
                    .setFileName(attachedFile.getFileName())
                    .setFileType(attachedFile.getFileTypeEnum())
                    .setFileUrl(attachedFile.getContentType())
                    .build();
            showLoadingDialog();
            FileDownloader.getInstance().downloadFile(this, request, fileLoadListener);
            // Cleared after the download starts, so a later permission result does not start the
            // same download again.
            pendingAttachment = null;
        }
    }

    /**
     * The user has granted or denied permission.
     *
     * @param requestCode  the request code
     * @param permissions  the permissions
     * @param grantResults the grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // bStorageGranted stays true only when no listed permission was denied.
        // It is also true for empty results.
        boolean bStorageGranted = true;

        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // Each listed permission is paired with the grant result at the same index; any
                // denial clears bStorageGranted.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(TAG, "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        bStorageGranted = false;
                        Logger.warn(TAG, "Permission Denied: " + permissions[i]);
                    }
                }

                hideProgressLayout();
                break;

            case REQUEST_CONTACTS_PERMISSION:
                // An empty result array counts as denied, as happens when the prompt is dismissed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switchContactTab(CONTACTS_LOCAL_TAB);
                } else {
                    // access denied
                    Toast.makeText(this, R.string.permissionReadContactsRequired, Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Runs after the first switch, so the progress layout is already hidden before the retry
        // or the denial toast.
        switch (requestCode) {

            case REQUEST_STORAGE_PERMISSION:

                if (bStorageGranted) {
                    // This retries with the attachment that onAttachmentPreviewRequested kept pending.
                    onAttachmentPreviewRequested(pendingAttachment);
                } else {
                    Toast.makeText(this, R.string.storagePermissionsDeniedToast, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onScrollToPosition(int count) {
    }

    /**
     * Handle the success listener.
     *
     * @param tag    the tag
     * @param obj1   the obj1
     * @param params the params
     */
    @Override
    public void onResponse(String tag, Object obj1, Object params) throws Exception {
    }

    /**
     * Applies the contact record chosen in the local contacts dialog.
     *
     * @param channel the channel
     */
    @Override
    public void onItemSelected(ContactRecord channel) {
        // Called by CTLocalContactsDialog with the chosen number or e-mail. The branch follows
        // screenState, not the dialog's state argument.
        switch (screenState) {
            case SCREEN_CALL_CONTACT:
                long userId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
                // On the call screen the chosen number is called, or added first as a standard
                // contact if it is unknown.
                openContactByNumber(userId, channel.getValue(), channel.getId());
                break;
            case SCREEN_NEW_MESSAGE:
                // show selected contact
                selectedContact = channel;
                recipientField.setText("");
                // Setting the text fires searchWatcher, which clears selectedLocalContact; a
                // dialog pick therefore leaves only selectedContact set, and sendMessage uses it
                // in standard mode.
                recipientField.setText(channel.getValue());
                // Removing the adapter hides the suggestion list once a value is chosen.
                contactList.setAdapter(null);
                break;
        }
    }

    /**
     * Handles the back press.
     */
    @Override
    public void onBackPressed() {
        // With the menu open, Back only closes it. Otherwise the typed text is kept as a draft
        // before the screen closes.
        if (menuOpen) {
            resetComposer();
            showProgressLayout();
        } else {
            saveDraft();
            finishWithAnimation(0, R.anim.screen_vertical_disappear);
        }
    }

    /**
     * The Class TransitionMessageSent.
     */
    private class TransitionMessageSent implements Runnable {

        Object payload;

        /**
         * Instantiates a new transition message sent.
         *
         * @param payload the payload
         */
        TransitionMessageSent(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Fill search results with directory members
     *
     * @param membersList
     */
    public void addLocalContacts(ArrayList<MemberInfo> membersList) {
        // Each directory member becomes a ContactBean with standardId -1, which fails the
        // standard-contact checks in the contact click handlers. Display names are built
        // first-last and last-first from the same format string.
        if (membersList.size() > 0) {
            for (final MemberInfo nextContact : membersList) {

                ContactBean contactBean = new ContactBean();
                contactBean.setStandardId(-1L);
                contactBean.setGlobalId(nextContact.getGlobalId());
                contactBean.setRelations(nextContact.getMbns());
                contactBean.setFirstName(nextContact.getFirstName());
                contactBean.setLastName(nextContact.getLastName());
                contactBean.setDisplayName(getString(R.string.textWithTwoStringArg, nextContact.getFirstName(),
                        nextContact.getLastName()));
                contactBean.setDisplayNameAlt(getString(R.string.textWithTwoStringArg, nextContact.getLastName(),
                        nextContact.getFirstName()));

                contactBean.setMemberId(nextContact.getMemberId());
                contactBean.setPresenceStatusCode(nextContact.getPresenceStatus());
                // searchResults must already be a list; DirectoryListRunnable creates a new one
                // before calling this.
                searchResults.add(contactBean);
            }
        }
        if (searchResults != null) {
            // Sorting returns a list that replaces searchResults.
            searchResults = CommonUtils.sortSortables(searchResults);
        }
    }

    /**
     * Set contacts list visibility
     *
     * @param size
     */
    private void setContactsVisibility(int size) {
        // Callers pass 1 to force the list visible before an async load, and the real count when
        // it is known.
        if (size > 0) {
            contactList.setVisibility(View.VISIBLE);
            contactsNotFoundView.setVisibility(View.GONE);
        } else {
            contactList.setVisibility(View.GONE);
            contactsNotFoundView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set proper style for secure contacts
     */
    private void setSecureStyle() {
        sendButton.setBackground(ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                R.drawable.background_blue_button_send_message));

        sendButtonText.setTextColor(ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                R.color.mainBlueColor));
    }

    /**
     * Set proper style for standard contacts
     */
    private void setStandardStyle() {
        sendButton.setBackground(ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                R.drawable.background_green_button_send_message));
        sendButtonText.setTextColor(ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                R.color.mainGreenColor));
    }

    /**
     * Set non-pressed style
     */
    private void setDefaultStyle() {
        sendButton.setBackground(ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                R.drawable.background_gray_button_send_message));
        sendButtonText.setTextColor(
                ContextCompat.getColor(CTNewOneToOneMessageActivity.this, R.color.buttonTextChatActivityColor));
    }

    /**
     * Start a directory search for the typed text
     */
    private void startSearch() {

        String terms = searchText;

        // Resets paging to the first page, so each new search starts over. sendSearchRequest then
        // advances the page counter.
        conversationPending = true;
        conversationRequested = true;
        requestSequence = 1;
        sendSearchRequest(terms);
        searchServerButton.setVisibility(View.GONE);
    }

    /**
     * View for selected saved conversation
     */
    private void openConversationScreen(long conversationId) {
        // Closes any progress dialog and finishes this screen before the conversation opens, so
        // Back from the conversation skips the composer.
        progressDialog.dismiss();
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
        startActivity(ScreenIntents.conversationIntent(CTNewOneToOneMessageActivity.this, conversationId, true, 0L));
    }

    /**
     * Create conversation with the given members
     *
     * @param members      - list of selected contacts
     * @param groupSubject
     */
    private void createOneToOneConversationWithMembers(@NonNull ArrayList<ContactBean> members,
                                         @Nullable final String groupSubject) {
        // This requests a OneToOne conversation with the given participants; sendMessage passes a
        // single member.
        long currentUserId =
                AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        // Requests a OneToOne conversation with the given participants. The result comes back as
        // EVENT_CONVERSATION_CREATED or its failure event, which ConversationCreatedRunnable or
        // PhoneErrorRunnable handles.
        CreateConversationRequest request = new CreateConversationRequest();
        request.setMemberId(currentUserId);
        request.setSubject(groupSubject);
        request.setConversationType(ConversationType.OneToOne);
        request.setParticipants(members);
        TaskDispatcher.getInstance().startConversation(CTNewOneToOneMessageActivity.this, request);
    }

    /**
     * Create 1-1 conversations
     *
     * @param standardId
     */
    private void createOneToOneConversation(long standardId) {
        long currentUserId =
                AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

        // Same request as above, but identifying the partner by standard contact id rather than by
        // participant beans.
        CreateConversationRequest request = new CreateConversationRequest();

        request.setMemberId(currentUserId);
        request.setConversationType(ConversationType.OneToOne);
        request.addStandardContactId(standardId);

        TaskDispatcher.getInstance().startConversation(CTNewOneToOneMessageActivity.this, request);
    }

    /**
     * The Class LoadContactsTask.
     */
    private class LoadContactsTask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        private Context context;

        public LoadContactsTask(Context c) {
            context = c;
        }

        /**
         * Runs on an AsyncTask worker thread; loadDeviceContacts replaces contactsList there, and
         * the returned string is not used.
         */
        @Override
        protected String doInBackground(String... strings) {
            loadDeviceContacts();
            return "Executed";
        }

        /**
         * Back on the UI thread, the adapter is rebuilt over the loaded list before the dialog
         * closes.
         */
        @Override
        protected void onPostExecute(String result) {
            refreshContacts();
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the load starts. Its cancel button sets
            // cancelContactLoad, which loadDeviceContacts checks and passes on to the contact
            // query.
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.loadingDeviceContacts));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            cancelContactLoad.set(true);
                        }
                    });
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Send message option handler.
     */
    private void sendMessage() {

        // Called from the send button, a quick response, or an accepted file or photo. The
        // recipient comes from the field text and the mode and pick fields at that moment.
        long currentUserId = AppPreferences.getCachedTimestamp(this);

        // phone or email
        if (!isSecureMode) {
            // In standard mode with a dialog pick, an e-mail is kept as typed, while a phone keeps
            // digits only. For example, "+1 (555) 010-2030" becomes "15550102030"; any other
            // channel stops with a toast.
            if (selectedContact != null) {
                if (selectedContact.getChannel().equals(Channel.Email)) {
                    recipientAddress = recipientField.getText().toString().trim();
                } else if (selectedContact.getChannel().equals(Channel.Phone)) {
                    recipientAddress = recipientField.getText().toString().trim();
                    recipientAddress = recipientAddress.replaceAll("[^0-9]", "");
                } else {
                    Toast.makeText(this, getString(R.string.chatSelectPhoneOrEmail),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                recipientAddress = recipientField.getText().toString().trim();
            }

        } else {
            recipientAddress = recipientField.getText().toString().trim();
        }

        messageBody = messageField.getText().toString().trim();

        // Checked before the dialog is shown, so the dismiss only closes a dialog left open from
        // an earlier step.
        if (recipientAddress.isEmpty()) {
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.chatContactEmptyToastText),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty body is allowed only when a FILE attachment is queued.
        if (messageBody.isEmpty() && !attachmentState.getMediaType().equals(MessageType.FILE)) {
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.chatMessagesEmptyToastText),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.setMessage(getString(R.string.createNewChatProgress));
        // The dialog is not shown on a finishing activity; the paths below dismiss it on failure
        // or when the conversation opens.
        if (!this.isFinishing()) {
            progressDialog.show();
        }

        // scenario - secure mode with selected contact
        if (selectedLocalContact != null && isSecureMode) {
            ContactBean contact = selectedLocalContact;

            Long contactId = ConversationManager.getInstance()
                    .findConversationIdByMember(currentUserId, selectedLocalContact.getMemberId());
            if (contactId == null) {
                ArrayList<ContactBean> standardContacts = new ArrayList<ContactBean>();
                standardContacts.add(contact);
                // create 1-1 conversation with the selected contact
                createOneToOneConversationWithMembers(standardContacts, null);
            } else {
                sendConversationMessage(contactId);
            }

        } else {
            // scenario - standard mode
            if (selectedLocalContact == null && isSecureMode == true) {
                progressDialog.dismiss();
                Toast.makeText(this, getString(R.string.contactsNotSelectedToastText),
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (selectedContact != null) {
                lookupLocalContact(selectedContact.getId(), recipientAddress,
                        selectedContact.getChannel());
                return;
            }

            // A typed address is tried first as a phone number, then as an e-mail. If neither
            // fits, the list pick is used, if any, and the dialog is closed.
            String cleanPhone = TextFormatUtils.stripPhoneChars(recipientAddress);
            int inputType = 0;
            ContactBean contact = null;
            if (TextFormatUtils.isValidPhoneLength(cleanPhone)) {
                contact = ContactManager.getInstance()
                        .getContactByNumber(currentUserId, cleanPhone, false);
                inputType = 1;
            } else if (TextFormatUtils.isValidEmail(recipientAddress)) {
                contact = ContactManager.getInstance().getContactByEmail(recipientAddress);
            } else {
                contact = selectedLocalContact;
                progressDialog.dismiss();
            }

            if (contact != null) {
                // A known contact reuses the conversation that has it as participant, or starts a
                // new one by its standard id.
                Long contactId = ConversationManager.getInstance()
                        .findConversationIdForParticipant(currentUserId, contact.getStandardId());
                if (contactId != null) {
                    sendConversationMessage(contactId);
                } else {
                    createOneToOneConversation(contact.getStandardId());
                }

            } else {
                // create standard contact
                registerContactEvents();
                ContactSyncRequest request = null;
                if (inputType != 0) {
                    request =
                            new ContactSyncRequest(recipientAddress, null, null, null, null, null,
                                    recipientAddress, -1, null, true);
                } else {
                    request = new ContactSyncRequest(recipientAddress, null, null, null, null, null, null,
                            -1, recipientAddress, true);
                }
                TaskDispatcher.getInstance().addStandardContact(this, request);
            }
        }
    }

    /**
     * Sends message to server
     *
     * @param conversationId
     */
    private void sendConversationMessage(Long conversationId) {
        // A missing or deleted conversation stops the send with a toast, and the draft stays in
        // the composer.
        app.contacts.model2.Conversation conversation =
                ConversationManager.getInstance().getCurrentMember(conversationId);
        if (conversation == null || conversation.isDeleted()) {
            Toast.makeText(this, R.string.conversationDeletedNeedReopen, Toast.LENGTH_SHORT).show();
        } else {

            // Files go through sendFileAttachment, which leaves opening the conversation to the
            // attachment result runnables. Text removes the stored draft for that conversation,
            // sends, and opens it at once.
            if (attachmentState.getMediaType().equals(MessageType.FILE)) {
                sendFileAttachment(attachmentState.getFile(), conversationId);
            } else {
                // remove draft on existing conversation
                MessageRepository.getInstance()
                        .deleteDraftMessage(conversationId, AppPreferences.getCachedTimestamp(this));
                sendTextToConversation(conversationId);
                openConversationScreen(conversationId);
            }
        }
    }

    /**
     * Save message body as draft
     */
    private void saveDraft() {

        // Only saved when a conversation was resolved, either by picking a secure contact that
        // already has one, or earlier. Empty text removes any existing draft instead, so an
        // emptied field does not leave a stale draft.
        messageBody = messageField.getText().toString().trim();
        if (currentConversation != null) {
            if (!TextUtils.isEmpty(messageBody)) {
                saveDraftMessage(messageBody, MessageType.IP, null, null,
                        attachmentState.isCompressed());
            } else {
                MessageRepository.getInstance()
                        .deleteDraftMessage(currentConversation.getId(),
                                AppPreferences.getCachedTimestamp(CTNewOneToOneMessageActivity.this));
            }
        }
    }

    /**
     * Method used to send a file attachment to the server for the conversation.
     *
     * @param file
     * @param tag
     */
    private void sendFileAttachment(File file, long tag) {

        // Offline, the result is reported through checkSyncResult and nothing is stored or sent.
        if (!NetworkUtil.isNetworkAvailable(CTNewOneToOneMessageActivity.this)) {
            checkSyncResult(SyncResult.NO_INTERNET_CONNECTION);
            return;
        }
        showPublishingProgress();

        long messageId = -1;
        // The local row's text is the "file was sent" string with the file name. Its id becomes
        // the tracking id that AttachmentFailureRunnable parses back to mark the row failed.
        if (attachmentState.getMediaType() == MessageType.FILE) {
            messageId = sendMessageRecord(getString(R.string.conversationFileWasSent, file.getName()),
                    MessageType.FILE, tag, attachmentState.isCompressed());
        }
        // The composer is cleared before the request is built. This is safe because the file
        // arrives as a parameter and does not depend on the state that clear() resets.
        messageField.setText("");
        attachmentState.clear();
        resetComposer();
        // Carries the new row id, or -1 when no row was inserted, so the message list can refresh.
        EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", messageId);

        long userId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

        SendFileRequest request = new SendFileRequest();
        request.setMemberId(userId);
        request.setFile(file);
        request.setConversationId(tag);
        request.setTrackingId(String.valueOf(messageId));
        request.setSentTime(DateUtils2.currentTimeMillis());
        request.setPending(false);

        SyncResult
                result = TaskDispatcher.getInstance().sendFile(CTNewOneToOneMessageActivity.this, request);
        checkSyncResult(result);

        // The urgent state lasts for one send only: it is reset here and the menu's urgent button
        // is told to reset too.
        if (urgentEnabled) {
            setUrgentMode(false);
            EventBus.getInstance().dispatchEvent("EVENT_RESET_URGENT_BUTTON", null);
        }
    }

    /**
     * Define messages filed and call send message tasks
     */
    private void sendTextToConversation(long conversationId) {
        // The body is read before the field is cleared; clearing fires messageWatcher, so the
        // order matters.
        long messageId = -1;
        messageBody = messageField.getText().toString().trim();
        if (!TextUtils.isEmpty(messageBody)) {
            messageId = sendMessageRecord(messageBody, MessageType.IP, conversationId,
                    attachmentState.isCompressed());
        }

        // When a body and a FILE state are both present, two rows are inserted, and the tracking
        // id below refers to the second one.
        if (attachmentState.getMediaType() == MessageType.FILE) {
            messageId = sendMessageRecord(attachmentState.getFileName(), MessageType.FILE,
                    conversationId, attachmentState.isCompressed());
        }
        messageField.setText("");
        attachmentState.clear();
        resetComposer();
        EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", messageId);

        SendMessageRequest request = new SendMessageRequest();
        request.setConversationId(conversationId);
        // Uses urgentEnabled, while the stored row took the compressed flag. Both are set together
        // by setUrgentMode and UrgentRunnable.
        request.setUrgent(urgentEnabled);
        // The tracking id is the local row id as text: row 42 becomes "42". MessageSentRunnable's
        // saveChatItem matches it against the row _id, so it must stay a plain decimal number.
        request.setTrackingId(String.valueOf(messageId));
        request.setBody(messageBody);
        request.setTimestamp(DateUtils2.currentTimeMillis());
        request.setMemberId(AppPreferences.getCachedTimestamp(this));
        TaskDispatcher.getInstance().sendMessage(CTNewOneToOneMessageActivity.this, request);

        if (urgentEnabled) {
            setUrgentMode(false);
            EventBus.getInstance().dispatchEvent("EVENT_RESET_URGENT_BUTTON", null);
        }
    }

    /**
     * Request the contacts of the given members from the server
     *
     * @param forwardedList
     */
    private void forwardContactList(ArrayList<MemberInfo> forwardedList) {

        // Collects the member ids of the given list into a single request for their contact data.
        AddContactsRequest request = new AddContactsRequest();
        ArrayList<Long> memberIds = new ArrayList<>();

        for (MemberInfo memberInfo : forwardedList) {
            memberIds.add(memberInfo.getMemberId());
        }

        request.setMemberIds(memberIds);

        TaskDispatcher.getInstance().getAllContactsFromServer(CTNewOneToOneMessageActivity.this, request);
    }

    /**
     * Request the directory members matching the query.
     *
     * @param terms
     */
    private void sendSearchRequest(String terms) {

        // remove spaces
        terms = terms.trim();
        // The search text is trimmed, and the current page index is sent before being advanced.
        // For example, the first call after startSearch asks for page 1 and leaves requestSequence
        // at 2.
        ListMembersRequest request = new ListMembersRequest();
        request.setName(terms);
        request.setMemberId(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()));
        request.setStatus(ListMembersRequest.ContactStatus.Active);
        request.setPageIndex(requestSequence);
        request.setSortByFromPreferences(this);
        TaskDispatcher.getInstance().getContactsFromServer(CTNewOneToOneMessageActivity.this, request);
        requestSequence++;
    }

    /**
     * Application state for new message or call contact
     *
     * @param state
     */
    private void applyScreenState(int state) {
        // The new message screen shows the send-available layout and the call screen hides it. Any
        // other state leaves the title and layout untouched.
        switch (state) {
            case SCREEN_NEW_MESSAGE:
                titleText.setText(R.string.newMessage);
                recipientField.setHint(R.string.search);
                showProgressLayout();
                break;
            case SCREEN_CALL_CONTACT:
                titleText.setText(R.string.callContact);
                recipientField.setHint(R.string.search);
                hideProgressLayout();
                break;
        }
    }

    /**
     * Reset composer view state
     */
    private void resetComposer() {
        // Closes the attachment menu and restores the plus icon; the menu fragment stays attached,
        // so showContactsFragment reuses it.
        menuOpen = false;
        menuIcon.setImageResource(R.drawable.ct_icon_plus);
        menuContainer.setVisibility(View.GONE);
    }

    /************
     * Contacts
     ************/

    /**
     * Setup option for directory search and setup search adapter
     */
    private void setupSearchAdapter() {
        // Rebuilt on every directory response, so the click handler always sees the current
        // screenState and searchResults.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        contactList.setLayoutManager(layoutManager);
        searchAdapter =
                new ContactListAdapter(this, searchResults, false, new ContactListAdapter.OnContactClickListener() {

                    @Override
                    public void onContactClicked(ContactBean selected) {
                        // On the call screen a stored member is called at once. An unknown member
                        // is fetched first, and DirectoryDataRunnable places the call once the
                        // contact list update arrives.
                        if (screenState == SCREEN_CALL_CONTACT) {
                            long userId = AppPreferences.getCachedTimestamp(
                                    CTAppExtension.getAppContext());
                            ContactBean contactBean =
                                    ContactManager.getInstance().getContactById(selected.getMemberId());
                            if (contactBean != null) {
                                handleStartResult(VoiceCallUtils.callContactWithNumber(
                                        userId, contactBean, null));
                            } else {
                                registerContactEvents();
                                contactProgressDialog =
                                        new ProgressDialog(CTNewOneToOneMessageActivity.this);
                                contactProgressDialog.setCancelable(false);
                                contactProgressDialog.setMessage(
                                        getString(R.string.loadingProgressRetrievingData));
                                contactProgressDialog.show();
                                // Set together with the dialog above, which DirectoryDataRunnable
                                // relies on when it dismisses the dialog without a null check.
                                pendingCallMemberId = selected.getMemberId();
                                sendConversationRequest(selected.getMemberId());
                            }
                        } else {
                            // Members without a first or last name show their display name. The
                            // field is disabled so further typing cannot change the pick, and
                            // selectedLocalContact is set after setText because the watcher clears
                            // it.
                            recipientField.setText("");
                            if (selected.getLastName() == null && selected.getFirstName() == null) {
                                recipientField.setText(selected.getDisplayName());
                            } else {
                                recipientField.setText(getString(R.string.textWithTwoStringArg,
                                        selected.getFirstName(), selected.getLastName()));
                            }
                            // make search field not active
                            recipientField.setEnabled(false);
                            selectedLocalContact = selected;
                            contactList.setAdapter(null);
                        }
                    }
                });

        // While a contact is picked the field is disabled and the new adapter is not attached, so
        // the hidden list stays hidden.
        if (recipientField.isEnabled()) {
            if (searchText != null && searchText.length() > 0) {
                searchAdapter.applyFilter(searchText);
            }
            contactList.setAdapter(searchAdapter);
        }
    }

    /**
     * Setup option for local search and setup adapter
     */
    private void setupContactsAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        contactList.setLayoutManager(layoutManager);
        // Rebuilt whenever contactsList changes, so the click handler and filter work on the
        // latest list.
        contactsAdapter =
                new ContactListAdapter(this, contactsList, false, new ContactListAdapter.OnContactClickListener() {

                    @Override
                    public void onContactClicked(ContactBean selected) {
                        // The clicked contact decides the mode before anything else, so every
                        // branch below sees it.
                        isSecureMode = selected.isSecure();

                        long userId = AppPreferences.getCachedTimestamp(
                                CTAppExtension.getAppContext());
                        if (screenState == SCREEN_CALL_CONTACT) {
                            if (isSecureMode) {
                                VoiceFacade.CallResult result = VoiceFacade.CallResult.VOICE_SUCCESS;
                                // In secure mode a member id of -1 means no member entry, so the
                                // call goes through callContact instead.
                                if (selected.getMemberId() != -1L) {
                                    result = VoiceCallUtils.callContactWithNumber(userId, selected, null);

                                } else {
                                    result = VoiceCallUtils.callContact(userId, selected);

                                }
                                handleStartResult(result);

                                // Standard mode
                            } else {
                                // A standard contact with a positive id is called directly.
                                // Otherwise the device contact's numbers decide: exactly one is
                                // called or added, several open a picker dialog, none shows a
                                // toast.
                                if (selected.getStandardId() > 0L) {
                                    VoiceFacade.CallResult result =
                                            VoiceCallUtils.callContact(userId, selected);
                                    handleStartResult(result);

                                } else {
                                    ArrayList<ContactRecord> records = selected.getContactNumbers();
                                    if (records.size() == 1) {
                                        openContactByNumber(userId, records.get(0).getValue(),
                                                records.get(0).getId());
                                    } else if (records.size() > 1) {
                                        // Show a list of numbers
                                        showLocalContactsDialog(selected, SCREEN_CALL_CONTACT);
                                    } else {
                                        Toast.makeText(CTNewOneToOneMessageActivity.this,
                                                R.string.noPhoneNumbersDeviceContactToast, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            // On the secure tab a click fills the recipient, restyles for the
                            // contact's mode and loads any saved draft. Other tabs open the
                            // channel picker dialog for the contact.
                            if (currentTab == CONTACTS_SECURE_TAB) {
                                recipientField.setText("");
                                if (selected.getLastName() == null && selected.getFirstName() == null) {
                                    recipientField.setText(selected.getDisplayName());
                                } else {
                                    String lastName = "";
                                    String firstName = "";
                                    if (selected.getLastName() != null) {
                                        lastName = selected.getLastName();
                                    }
                                    if (selected.getFirstName() != null) {
                                        firstName = selected.getFirstName();
                                    }
                                    recipientField.setText(
                                            getString(R.string.textWithTwoStringArg, firstName, lastName));
                                }
                                // make search field not active
                                recipientField.setEnabled(false);
                                if (!isSecureMode) {
                                    recipientField.setTextColor(ContextCompat.getColor(
                                            CTNewOneToOneMessageActivity.this, R.color.soft_grey));
                                    messageFieldContainer.setBackground(
                                            ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                                                    R.drawable.background_enter_message_unsecure_selected));

                                    setStandardStyle();
                                    if (!urgentEnabled) {
                                        messageField.setHint(R.string.textTypeStandard);
                                    }
                                } else {
                                    recipientField.setTextColor(ContextCompat.getColor(
                                            CTNewOneToOneMessageActivity.this, R.color.holo_blue_dark));
                                    messageFieldContainer.setBackground(
                                            ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                                                    R.drawable.background_enter_message_secure_selected));

                                    setSecureStyle();
                                    if (!urgentEnabled) {
                                        messageField.setHint(R.string.textTypeSecure);
                                    }
                                }
                                // Re-applies the current urgent flag, so switching recipients
                                // keeps the urgent look in step with urgentEnabled.
                                setUrgentMode(urgentEnabled);
                                // Assigned after setText, because searchWatcher clears the pick on
                                // every edit.
                                selectedLocalContact = selected;
                                contactList.setAdapter(null);
                                // When no conversation exists, currentConversation keeps whatever
                                // value it had before.
                                Long conversationId = ConversationManager.getInstance()
                                        .findConversationIdByMember(userId, selected.getMemberId());

                                if (conversationId != null) {
                                    currentConversation =
                                            ConversationManager.getInstance().getCurrentMember(conversationId);
                                }

                                // A stored draft for this partner refills the message field and
                                // restores its urgent look, compressed flag and urgentEnabled.
                                // showContactsFragment passes urgentEnabled to the menu only while
                                // a draft is loaded.
                                draftMessage = MessageRepository.getInstance()
                                        .getDraftByParticipant(userId, selected.getMemberId());
                                if (draftMessage != null) {
                                    messageField.setText(draftMessage.getBody());
                                    if (draftMessage.isUrgent()) {
                                        messageField.setTextColor(ContextCompat.getColor(
                                                CTNewOneToOneMessageActivity.this, R.color.holo_red_dark));
                                    } else {
                                        messageField.setTextColor(
                                                ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                                                        R.color.soft_grey));
                                    }
                                    attachmentState.setCompressed(draftMessage.isUrgent());
                                    urgentEnabled = draftMessage.isUrgent();
                                }
                            } else {
                                showLocalContactsDialog(selected, 1);
                            }
                        }
                    }
                });
        // Re-applies the current search text, so a rebuilt adapter keeps the filter the user
        // typed.
        if (searchText != null && searchText.length() > 0) {
            contactsAdapter.applyFilter(searchText);
        }
        contactList.setAdapter(contactsAdapter);
    }

    /**
     * Load device contacts list
     */
    public void loadDeviceContacts() {
        // Called on LoadContactsTask's worker thread. Without permission, or after a cancel,
        // contactsList stays the empty list set before the task started.
        ContactsSortBy sortBy = ContactsSortBy.loadSaved(this);
        if (PermissionHelper.requestContactsPermission(this, REQUEST_CONTACTS_PERMISSION)) {
            if (!cancelContactLoad.get()) {
                long userId = AppPreferences.getCachedTimestamp(this);
                // The same cancel flag is passed on to the query, so the cancel button can also
                // reach a query already running.
                contactsList = ContactUtils.queryContacts(this.getContentResolver(), sortBy, null, null,
                        cancelContactLoad, userId);
            }
        }
    }

    /**
     * Show dialog that displays contact`s with multiple phone numbers
     *
     * @param contactBean
     */
    public void showLocalContactsDialog(ContactBean contactBean, int state) {
        CTLocalContactsDialog localContactsDialog =
                new CTLocalContactsDialog(contactBean, state);
        CommonUtils.showDialogSafely(this, CTLocalContactsDialog.TAG, localContactsDialog);
    }

    /**
     * Apply contact data to UI thread
     */
    public void refreshContacts() {
        // contactsList must not be null here, since its size is read directly.
        setContactsVisibility(contactsList.size());
        setupContactsAdapter();
    }

    /**
     * Request the contact data of the given member
     *
     * @param contactInfo
     */
    private void sendConversationRequest(long contactInfo) {
        // Despite the parameter name, the value is a member id. The request is marked hidden, and
        // its result arrives as EVENT_ADD_MEMBER_CONTACT or its failure.
        AddContactsRequest request = new AddContactsRequest();
        ArrayList<Long> memberIds = new ArrayList<>();

        memberIds.add(contactInfo);
        request.setMemberIds(memberIds);
        request.setHidden(true);

        TaskDispatcher.getInstance().getAllContactsFromServer(CTNewOneToOneMessageActivity.this, request);
    }

    /**
     * Open dialog with all messages options ( Delete, Details, Favourite, Forward )
     */
    private void showMessageOptions(Conversation message) {
        CTMessageOptionsDialog optionsDialog =
                CTMessageOptionsDialog.newInstance(message, false, false);
        CommonUtils.showDialogSafely(this, CTMessageOptionsDialog.TAG, optionsDialog);
    }

    /**
     * Apply the result of a call start
     *
     * @param result
     */
    private void handleStartResult(VoiceFacade.CallResult result) {
        // Success only sets the transition and does not finish this screen; failures show the
        // voice error through the application context.
        if (result == VoiceFacade.CallResult.VOICE_SUCCESS) {
            overridePendingTransition(R.anim.screen_vertical_appear, 0);
        } else {
            VoiceCallUtils.showVoiceCallError(CTAppExtension.getAppContext(), result);
        }
    }

    /**
     * Object initialize
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews looks up any view.
        this.setContentView(R.layout.activity_new_one_to_one_message);

        // admin policies
        adminPolicy = SecurePolicyStateFactory.getInstance().loadPolicy();

        // fragment manager
        fragmentManager = getFragmentManager();

        // conversation model initialise
        attachmentState = new AttachmentDraft();

        // Current user id
        long currentUserId = AppPreferences.getCachedTimestamp(this);

        // keyboard must be closed at the beginning
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // set default standard contacts list
        ArrayList<ContactBean> contacts =
                ContactManager.getInstance().getContactsFiltered(currentUserId, false, false);

        // A null list from the manager is kept as is; sorting only runs on a non-null list.
        contactsList = contacts;
        if (contacts != null) {
            contactsList = CommonUtils.sortSortables(contacts);
        }

        searchResults = new ArrayList<>();

        // resolve views
        bindViews();

        // setup listener
        bindClickListeners();

        // set screen state
        screenState = getIntent().getIntExtra(SCREEN_STATE_KEY, 0);
        // Needs the views from bindViews; screenState must be set before this and before
        // setupFocusListeners, which both read it.
        applyScreenState(screenState);

        // set provided address
        providedNumber = getIntent().getStringExtra(NUMBER_PROVIDED_KEY);

        // init contacts adapter
        setupContactsAdapter();

        // If phone number or Email is provided, set "Standard Contact" as default
        if (providedNumber != null) {
            // The text watchers are attached only after this prefill, so this setText leaves
            // searchText empty and isTextEmpty true, and tab switching stays open.
            recipientField.setText(providedNumber);
            contactsAdapter.applyFilter(providedNumber);
            contactList.setAdapter(contactsAdapter);
            isSecureMode = false;
            recipientField.setTextColor(ContextCompat.getColor(CTNewOneToOneMessageActivity.this,
                    R.color.soft_grey));
            messageFieldContainer.setBackground(ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                    R.drawable.background_enter_message_unsecure_selected));
            setStandardStyle();
            if (!urgentEnabled) {
                messageField.setHint(R.string.textTypeStandard);
            }
            setUrgentMode(false);
        }

        // Set secure contact tab as first active
        currentTab = CONTACTS_SECURE_TAB;

        // first search field will be empty
        isTextEmpty = true;

        // add search and text watcher to recipient field
        recipientField.addTextChangedListener(searchWatcher);
        // Both watchers are removed, and the debounced one detached, in onDestroy.
        recipientField.addTextChangedListener(secureTextWatcher);

        // focus handling for message and recipient fields
        setupFocusListeners();

        // create progress dialog
        createProgressDialog();

        // change search tab color to selected state
        highlightTab(CONTACTS_SECURE_TAB);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Activity finish functionality
     */
    @Override
    protected void onDestroy() {
        // Removes the conversation, member-list, layout and share listeners added in onStart,
        // together with the contact listeners added by registerContactEvents.
        super.onDestroy();
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_LEAVE", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_MEMBER_LIST", this);
        EventBus.getInstance().removeListener("EVENT_ADD_MEMBER_CONTACT", this);
        EventBus.getInstance().removeListener("EVENT_ADD_MEMBER_CONTACT_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_RECEIVED_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT", this);
        EventBus.getInstance().removeListener("EVENT_STANDARD_CONTACT_ALREADY_EXIST", this);
        EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT", this);
        EventBus.getInstance().removeListener("EVENT_SHARE_CONTACT_LIST_RECEIVED", this);
        recipientField.removeTextChangedListener(searchWatcher);
        recipientField.removeTextChangedListener(secureTextWatcher);
        secureTextWatcher.detach();
    }

    /**
     * Class start functionality
     */
    @Override
    protected void onStart() {
        // Registers the composer, attachment, send-result, conversation, member-list, layout and
        // share events on every start. onStop removes only the first group, so the rest stay
        // registered until onDestroy.
        super.onStart();

        // urgent
        EventBus.getInstance().addListener("EVENT_URGENT", this);
        // attach cancel
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_CANCEL", this);
        // attach file
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_FILE", this);
        // photo attach
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_PHOTO", this);
        // video attach
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_CAPTURE_VIDEO", this);
        // respond by
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_RESPOND_BY", this);

        // message sent
        EventBus.getInstance().addListener("EVENT_MESSAGE_SENT", this);
        // attachment sent
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_SENT_SUCCESSFUL", this);
        // attachment failure
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_SENT_FAILURE", this);

        // conversation leave
        EventBus.getInstance().addListener("EVENT_CONVERSATION_LEAVE", this);
        // conversation created
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED", this);
        // conversation failure
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED_FAILURE", this);

        // member list
        EventBus.getInstance().addListener("EVENT_MEMBER_LIST", this);

        // send message layout
        EventBus.getInstance().addListener("EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT", this);

        // shared text
        EventBus.getInstance().addListener("EVENT_SHARE_CONTACT_LIST_RECEIVED", this);

    }

    /**
     * Class stop functionality
     */
    @Override
    protected void onStop() {
        // Drops urgent, attachment and send-result events while stopped; conversation and contact
        // events still arrive and are queued on eventHandler.
        super.onStop();

        // urgent
        EventBus.getInstance().removeListener("EVENT_URGENT", this);

        // attach file
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_FILE", this);
        // attach cancel
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_CANCEL", this);
        // photo attach
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_PHOTO", this);
        // video attach
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_CAPTURE_VIDEO", this);
        // respond by
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_RESPOND_BY", this);
        // message sent
        EventBus.getInstance().removeListener("EVENT_MESSAGE_SENT", this);
        // attachment sent success
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_SENT_SUCCESSFUL", this);
        // attachment sent failure
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_SENT_FAILURE", this);
    }

    /*
    * Resolve view references
    */
    private void bindViews() {
        // recipient text view
        titleText = findViewById(com.solmetro.gd.R.id.title);
        // recipient field
        recipientField = findViewById(R.id.enterUserIdentificationField);
        // list adapter
        contactList = findViewById(R.id.contactList);
        // main container
        mainContainer = findViewById(R.id.mainContainer);
        // open menu button
        openMenuButton = findViewById(R.id.buttonOpenMenu);
        // send message button
        sendButton = findViewById(R.id.buttonSendMessage);
        // menu icon
        menuIcon = findViewById(R.id.iconButtonOpenMenu);
        // message edit field
        messageField = findViewById(R.id.messageFromUser);
        // send message button text
        sendButtonText = findViewById(R.id.textButtonSend);
        // menu container
        menuContainer = findViewById(com.solmetro.gd.R.id.container);
        // message field container
        messageFieldContainer = findViewById(R.id.fieldEnterMessage);

        progressLayout = findViewById(R.id.sendMessageAvailableLayout);
        sendBlockedLayout = findViewById(R.id.sendMessageBlockedLayout);

        smsLengthText = findViewById(R.id.smsLength);
        smsCounterText = findViewById(R.id.smsCounter);

        // resolve reference
        tabViews = new ArrayList<View>();
        // The order must match the tab constants minus one, which is how highlightTab selects a
        // tab.
        tabViews.add(findViewById(R.id.secureContacts));
        tabViews.add(findViewById(R.id.globalDirectoryContacts));
        tabViews.add(findViewById(R.id.localContacts));
        // search global directory button
        searchServerButton = findViewById(R.id.buttonSearchServer);
        // clean text button
        cleanSearchButton = findViewById(R.id.buttonCleanSearch);
        // contacts not found
        contactsNotFoundView = findViewById(R.id.contactsNotFound);
        // progress wheel
        progressWheel = findViewById(R.id.progressWheel);
    }

    /*
    * Bind main click listener
    */
    private void bindClickListeners() {
        // open menu button
        openMenuButton.setOnClickListener(this);
        // send message button
        sendButton.setOnClickListener(this);
        // message text watcher
        messageField.addTextChangedListener(messageWatcher);
        // add menu tab listeners
        for (View v : tabViews) {
            // Every tab view routes to onClick, which switches on the view id.
            v.setOnClickListener(this);
        }
        // search global directory button
        searchServerButton.setOnClickListener(this);
        // clean search button
        cleanSearchButton.setOnClickListener(this);
    }

    /*
    * Close the menu when an input field gets focus, hide keyboard when it loses focus
    */
    private void setupFocusListeners() {
        // Gaining focus closes the attachment menu and shows the send layout; losing it hides the
        // keyboard.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    menuOpen = false;
                    menuIcon.setImageResource(R.drawable.ct_icon_plus);
                    resetComposer();
                    showProgressLayout();
                } else {
                    CommonUtils.hideKeyboard(CTNewOneToOneMessageActivity.this);
                }
            }
        };
        // Attached only on the new message screen, so the call screen keeps its hidden send layout
        // when a field gains focus.
        if (screenState == SCREEN_NEW_MESSAGE) {
            messageField.setOnFocusChangeListener(focusListener);
            recipientField.setOnFocusChangeListener(focusListener);
        }
    }

    /**
     * Listen to attachment and message numbers
     */
    TextWatcher messageWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reads the whole field on each change. Once the text wraps to a second line the
            // character count is shown; for example, "hello\nworld" shows 11.
            messageText = messageField.getText().toString();

            if (messageField.getLineCount() > 1) {

                smsLengthText.setVisibility(View.VISIBLE);
                smsCounterText.setVisibility(View.GONE);

                messageLength = messageText.length();
                smsSegmentCount = messageLength;

                smsLengthText.setText(getString(R.string.smsLength, smsSegmentCount));
            } else {
                smsLengthText.setVisibility(View.GONE);
                smsCounterText.setVisibility(View.GONE);
            }

            // Empty text returns to the neutral style; otherwise the style and hint follow
            // isSecureMode.
            if (TextUtils.isEmpty(messageText)) {
                messageFieldContainer.setBackground(ContextCompat.getDrawable(
                        CTNewOneToOneMessageActivity.this, R.drawable.background_enter_message));
                setDefaultStyle();
                messageField.setHint(R.string.textTypeMessage);
            } else {
                if (!isSecureMode) {
                    messageFieldContainer.setBackground(ContextCompat.getDrawable(
                            CTNewOneToOneMessageActivity.this, R.drawable.background_enter_message_unsecure_selected));
                    setStandardStyle();
                    messageField.setHint(R.string.textTypeStandard);
                } else {
                    messageFieldContainer.setBackground(ContextCompat.getDrawable(
                            CTNewOneToOneMessageActivity.this, R.drawable.background_enter_message_secure_selected));
                    setSecureStyle();
                    messageField.setHint(R.string.textTypeSecure);
                }
            }
        }
    };

    /*
    * Create Progress Dialog
    */
    private void createProgressDialog() {
        // One dialog serves every create and send step; each caller sets its own message before
        // showing it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    /**
     * On Click Listener
     *
     * @param object
     */
    @Override
    public void onClick(View object) {
        switch (object.getId()) {
            case R.id.buttonOpenMenu:
                toggleMenu();
                break;
            case R.id.buttonSendMessage:
                // Offline, a send tap does nothing and shows no message.
                if (NetworkUtil.isNetworkAvailable(CTNewOneToOneMessageActivity.this)) {
                    sendMessage();
                }
                break;
            case R.id.secureContacts:
                switchContactTab(CONTACTS_SECURE_TAB);
                break;
            case R.id.globalDirectoryContacts:
                switchContactTab(CONTACTS_GLOBAL_TAB);
                break;
            case R.id.localContacts:
                // The local contacts tab opens only when the admin policy's isFingerprintEnabled
                // returns true; otherwise a denial toast is shown.
                if (adminPolicy.isFingerprintEnabled()) {
                    switchContactTab(CONTACTS_LOCAL_TAB);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.accessDeniedByAdmin,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.buttonCleanSearch:
                // Clearing the text fires searchWatcher, which hides the clear button and sets
                // isTextEmpty. Re-enabling the field lets the user search again after a pick.
                searchText = "";
                recipientField.setText("");
                recipientField.setEnabled(true);
                // On the local tab the device contacts are reloaded in the background; on the
                // secure tab the stored list is refreshed. On the global tab only the text is
                // cleared.
                if (currentTab == CONTACTS_LOCAL_TAB) {
                    cancelContactLoad.set(false);
                    contactList.setAdapter(contactsAdapter);
                    searchServerButton.setVisibility(View.GONE);
                    contactsAdapter.applyFilter(searchText);
                    contactsList = new ArrayList<ContactBean>();
                    new LoadContactsTask(this).execute();
                    setContactsVisibility(1);
                    setupContactsAdapter();
                    isSecureMode = false;
                }
                if (currentTab == CONTACTS_SECURE_TAB) {
                    contactList.setAdapter(contactsAdapter);
                    searchServerButton.setVisibility(View.GONE);
                    // get contacts
                    long userId = AppPreferences.getCachedTimestamp(this);
                    ArrayList<ContactBean> contacts =
                            ContactManager.getInstance().getContactsFiltered(userId, false, false);
                    contactsList = contacts;
                    if (contacts != null) {
                        contactsList = CommonUtils.sortSortables(contacts);
                    }
                    setContactsVisibility(1);
                    setupContactsAdapter();

                    isSecureMode = true;
                }
                break;
        }
    }

    /**
     * On Quick Response Listener
     * Set quick response text into messageField
     *
     * @param text
     */
    @Override
    public void onQuickResponseSelected(String text) {
        // A quick response is sent at once, using the recipient and mode already on screen.
        messageField.setText(text);
        sendMessage();
        resetComposer();
    }

    /**
     * On Dismiss Listener
     */
    @Override
    public void onDismissed() {
        resetComposer();
    }

    protected void logCursorColumns(final String logKey, final Cursor cursor) {
        StringBuilder keyValues = new StringBuilder();

        // Builds one "column = value" line per column. Any exception from getString, including
        // reading a cursor not on a row, is logged as "Uncastable Type" instead.
        for (String column : cursor.getColumnNames()) {
            try {
                String value = cursor.getString(cursor.getColumnIndex(column));
                keyValues.append(column).append(" = ").append(value).append("\n");
            } catch (Exception ex) {
                keyValues.append(column).append(" = ").append("Uncastable Type").append("\n");
            }
        }
        Logger.debug(logKey, keyValues.toString());
    }

    /**
     * Set active tab and change colors for another
     *
     * @param tab
     */
    private void highlightTab(int tab) {
        // Tab codes start at 1, so for example tab 2 selects index 1 and deselects the rest.
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == tab - 1) {
                tabViews.get(i).setSelected(true);
            } else {
                tabViews.get(i).setSelected(false);
            }
        }
    }

    /**
     * Open menu button
     */
    private void toggleMenu() {
        if (menuOpen == true) {
            resetComposer();
        } else {
            // Moving focus to the main container takes it off the input fields before the menu
            // opens; the keyboard is then hidden if a view still holds focus.
            mainContainer.requestFocus();
            menuOpen = true;
            menuIcon.setImageResource(R.drawable.ct_cancel);
            menuContainer.setVisibility(View.VISIBLE);
            showContactsFragment();
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    /**
     * Apply selected menu tab
     *
     * @param tabSelected
     */
    private void switchContactTab(int tabSelected) {

        // Tab switches are ignored while the recipient field has text. For example, after typing
        // "ann", tapping another tab does nothing until the text is cleared.
        if (!isTextEmpty) {
            return;
        } else {
            currentTab = tabSelected;
            highlightTab(tabSelected);
            messageField.setHint(R.string.textTypeMessage);
            messageFieldContainer
                    .setBackground(ContextCompat.getDrawable(CTNewOneToOneMessageActivity.this,
                            R.drawable.background_enter_message));
            setDefaultStyle();
        }

        switch (tabSelected) {
            // The secure tab reloads and sorts the stored contacts, rebuilds the adapter and
            // returns to secure mode.
            case CONTACTS_SECURE_TAB:
                contactList.setAdapter(contactsAdapter);
                searchServerButton.setVisibility(View.GONE);
                // get contacts
                long userId = AppPreferences.getCachedTimestamp(this);
                ArrayList<ContactBean> contacts =
                        ContactManager.getInstance().getContactsFiltered(userId, false, false);
                contactsList = contacts;
                if (contacts != null) {
                    contactsList = CommonUtils.sortSortables(contacts);
                }
                setContactsVisibility(1);
                setupContactsAdapter();
                isSecureMode = true;
                break;

            // The search adapter is null before the first directory response, so the list stays
            // empty until a search completes.
            case CONTACTS_GLOBAL_TAB:
                contactList.setAdapter(null);
                contactList.setAdapter(searchAdapter);
                if (searchAdapter != null) {
                    setContactsVisibility(searchAdapter.getItemCount());
                }
                isSecureMode = true;
                break;

            // The local tab starts from an empty list and a fresh cancel flag. LoadContactsTask
            // fills the list and rebuilds the adapter when it finishes.
            case CONTACTS_LOCAL_TAB:
                cancelContactLoad.set(false);
                contactList.setAdapter(contactsAdapter);
                searchServerButton.setVisibility(View.GONE);
                contactsAdapter.applyFilter(searchText);
                contactsList = new ArrayList<ContactBean>();
                new LoadContactsTask(this).execute();
                setContactsVisibility(1);
                setupContactsAdapter();
                isSecureMode = false;
                break;
        }
    }

    /**
     * Show attachment menu fragment
     */
    private void showContactsFragment() {
        // Adds the menu fragment only if none with this tag is attached yet, so repeated opens
        // reuse it.
        if (fragmentManager.findFragmentByTag(AttachedMenuFragment.TAG) == null) {
            FragmentTransaction attachmentFragment = fragmentManager.beginTransaction();
            Fragment fragment = AttachedMenuFragment.newDraftInstance();
            // The urgent argument is passed only while a draft is loaded, so the menu opens with
            // the draft's urgent state.
            if (draftMessage != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("HAS_URGENT_DRAFT_ARGUMENT", urgentEnabled);
                fragment.setArguments(bundle);
            }

            attachmentFragment.replace(com.solmetro.gd.R.id.container, fragment, AttachedMenuFragment.TAG);
            attachmentFragment.commit();
        }
    }

    /**
     * The Class PhotoAttachmentRunnable.
     */
    class PhotoAttachmentRunnable implements Runnable {

        Object payload;

        /**
         * Instantiates a new photo attachment runnable.
         *
         * @param payload the payload
         */
        PhotoAttachmentRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // Unlike FileAttachmentRunnable, this leaves the menu state as it is; offline or with
            // a non-MediaFile payload, the photo is dropped without a message.
            if (payload instanceof MediaFile && NetworkUtil.isNetworkAvailable(
                    CTAppExtension.getAppContext())) {
                MediaFile response = (MediaFile) payload;

                // This works like FileAttachmentRunnable, but checks getFile() instead of
                // exists().
                if ((response.getFile() != null) && AppUtils.checkFileSizeAllowed(
                        AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()),
                        CTNewOneToOneMessageActivity.this, response.getTimestamp())) {
                    attachmentState.setMediaType(MessageType.FILE);
                    attachmentState.setFile(response.getFile());
                    sendMessage();
                }
            }
        }
    }
}
