/*
 * Transient screen that shows a spinner while it creates a one-to-one conversation or a standard
 * contact, or only shows a not-found message, depending on the action extra. onCreate reads the
 * extras, registers this activity on the event bus for four result events, and then dispatches the
 * action. Results come back through handleUIEvent, which turns each event into a code for
 * MessageHandler. That handler posts a small task 50 ms later to update the status text or open
 * the conversation. Only a successful conversation result finishes the activity; every failure
 * leaves it showing an error text.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.chat.request.ContactSyncRequest;
import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactInfo;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ContactUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public class CTCreateConversationPageForGood extends BaseAnimatedActivity implements UiEventListener {

    private static final String LOG_TAG = CTCreateConversationPageForGood.class.getSimpleName();

    public static final String ACTION_CREATE_CONVERSATION_KEY = "ACTION_CREATE_CONVERSATION";
    public static final String ACTION_CREATE_STD_CONTACT_KEY = "ACTION_CREATE_STD_CONTACT";
    public static final String ACTION_CREATE_SHOW_ERROR_KEY = "ACTION_CREATE_SHOW_ERROR";
    public static final String CONTACT_TYPE_SECURE_KEY = "CONTACT_TYPE_SECURE";
    public static final String CONTACT_TYPE_STANDARD_KEY = "CONTACT_TYPE_STANDARD";
    public static final String MEMBER_ID_EXTRA = "member_id";
    public static final String CONTACT_TYPE_EXTRA = "contact_type";
    public static final String NUMBER_EXTRA = "number";
    public static final String ORIGINAL_NUMBER_EXTRA = "original_number";
    public static final String ACTION_EXTRA = "action";

    /**
     * Codes carried in Message.arg1 from handleUIEvent to MessageHandler. All are positive,
     * because handleUIEvent forwards only codes above 0.
     */
    private static final int MSG_CONVERSATION_CREATED = 1;
    private static final int MSG_STANDARD_CONTACT_CREATED = 2;
    private static final int MSG_STANDARD_CONTACT_FAILED = 3;
    private static final int MSG_CONVERSATION_FAILED = 4;

    private SecureTextView statusText;
    private ProgressBar spinner;
    private Button retryButton;
    private Button reportProblemButton;

    private String contactType;
    private long memberId;

    private String action;
    private String number;
    private String originalNumber;

    /**
     * Created only by showSearchProgress during a phone-number lookup and null otherwise, which
     * dismissProgressDialog tolerates.
     */
    ProgressDialog progressDialog;

    /**
     * Built with the no-argument Handler constructor while the activity is being constructed. Its
     * delayed tasks therefore run on that thread's looper, which for an activity is the main
     * thread.
     */
    private MessageHandler messageHandler = new MessageHandler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_startup);

        this.statusText = (SecureTextView) findViewById(R.id.loading_text);
        this.spinner = (ProgressBar) findViewById(R.id.loading_spinner);
        this.reportProblemButton = (Button) findViewById(R.id.reportProblemButton);
        this.retryButton = (Button) findViewById(R.id.retryButton);

        // The retry and report buttons of the shared startup layout are not used by this screen,
        // so they start hidden.
        reportProblemButton.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        // A missing member id reads as 0.
        memberId = getIntent().getLongExtra(MEMBER_ID_EXTRA, 0);
        action = getIntent().getStringExtra(ACTION_EXTRA);
        contactType = getIntent().getStringExtra(CONTACT_TYPE_EXTRA);
        number = getIntent().getStringExtra(NUMBER_EXTRA);
        originalNumber = getIntent().getStringExtra(ORIGINAL_NUMBER_EXTRA);

        // Listeners are registered before dispatchAction, so a result event raised during dispatch
        // is not missed.
        registerEventListeners();
        if (!spinner.isShown()) {
            spinner.setVisibility(View.VISIBLE);
        }

        statusText.setText(R.string.conversationsCreateProgressDialogMessage);

        // action must be set, and contactType too when creating a conversation, because both are
        // compared with equalsIgnoreCase called on the string itself.
        dispatchAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must list the same four events as registerEventListeners.
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED", this);
        EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);
    }

    @Override
    public void onResponse(String event, Object data1, Object data2) throws Exception {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void handleUIEvent(String event, Object data) {

        // A plain Message used only to carry the code and payload; it is never sent through a
        // queue.
        Message msg = new Message();
        msg.arg1 = 0;
        switch (event) {
            case "EVENT_CONVERSATION_CREATED":
                msg.arg1 = MSG_CONVERSATION_CREATED;
                msg.obj = data;
                break;
            case "EVENT_ADD_STANDARD_CONTACT":
                msg.arg1 = MSG_STANDARD_CONTACT_CREATED;
                msg.obj = data;
                break;
            case "EVENT_CONVERSATION_CREATED_FAILURE":
                msg.arg1 = MSG_STANDARD_CONTACT_FAILED;
                msg.obj = data;
                break;
            case "EVENT_ADD_STANDARD_CONTACT_FAILURE":
                msg.arg1 = MSG_CONVERSATION_FAILED;
                msg.obj = data;
                break;
            default:
                // Unknown events get -1 and are dropped by the check below.
                msg.arg1 = -1;
                break;
        }
        if (msg.arg1 > 0) {
            // handleMessage is called directly on the thread that delivered the event. The handler
            // then moves the real work onto its looper through postDelayed.
            messageHandler.handleMessage(msg);
        }
    }

    private void openConversationByContactType() {
        // Any other contactType matches neither branch, so nothing is requested and the spinner
        // keeps running.
        if ((contactType).equalsIgnoreCase(CONTACT_TYPE_SECURE_KEY)) {
            AppUtils.getOneToOneConversation(CTAppExtension.getAppContext(), memberId);
        } else if ((contactType).equalsIgnoreCase(CONTACT_TYPE_STANDARD_KEY)) {
            AppUtils.getOneToOneConversationByPeer(CTAppExtension.getAppContext(), memberId);
        }
    }

    private void createStandardContact() {
        // Fill the new standard contact with device contact details found for the original number, if any.
        if (!TextUtils.isEmpty(originalNumber)) {
            // A modal dialog covers the asynchronous lookup, and each callback path dismisses it
            // after queuing the contact.
            showSearchProgress();
            ContactUtils.loadContactByPhoneAsync(this, originalNumber, new ContactUtils.ContactCallback<ContactBean>() {
                @Override
                public void onFailure() {
                    // On failure the contact is created from the number alone, and the toast
                    // points to the read-contacts permission.
                    ContactSyncRequest request = new ContactSyncRequest(number, null, null, null, null, null, number,
                            -1, null, true);
                    Toast.makeText(CTCreateConversationPageForGood.this, R.string.permissionReadContactsRequired,
                            Toast.LENGTH_SHORT).show();

                    TaskDispatcher.getInstance().addStandardContact(CTCreateConversationPageForGood.this, request);
                    dismissProgressDialog();
                }

                @Override
                public void onResult(@Nullable ContactBean selectedContact) {
                    ContactSyncRequest request = new ContactSyncRequest(number, null, null, null, null, null, number,
                            -1, null, true);

                    // The request starts from the number only. When a device contact was found,
                    // its names, company and email are copied onto the request's first contact,
                    // and its display name only if it is not empty.
                    ContactSyncRequest.StandardContact firstContact = request.getFirstContact();
                    if (selectedContact != null && firstContact != null) {

                        if (!TextUtils.isEmpty(selectedContact.getDisplayName())) {
                            firstContact.setDisplayName(selectedContact.getDisplayName());
                        }

                        firstContact.setFirstName(selectedContact.getFirstName());
                        firstContact.setLastName(selectedContact.getLastName());
                        firstContact.setCompany(selectedContact.getCompany());
                        firstContact.setEmail(selectedContact.getEmail());
                    } else {
                        Logger.debug(LOG_TAG,
                                "Contact with this phone number wasn't found. Or wasn't found contact data by ID of this phone number.");
                    }

                    TaskDispatcher.getInstance().addStandardContact(CTCreateConversationPageForGood.this, request);
                    dismissProgressDialog();
                }
            });
        } else {
            // With no original number there is nothing to look up and no dialog was shown, so
            // progressDialog is still null and the dismiss below has no effect.
            ContactSyncRequest request = new ContactSyncRequest(number, null, null, null, null, null, number,
                    -1, null, true);
            TaskDispatcher.getInstance().addStandardContact(this, request);
            dismissProgressDialog();
        }

    }

    private void dismissProgressDialog() {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Finishing removes this progress screen from the back stack, so going back from the
     * conversation does not return here.
     */
    private void openConversationAndFinish(Long conversationId) {
        AppUtils.openConversation(this, conversationId);
        finish();
    }

    private void dispatchAction() {
        // An action matching none of the three keys leaves the screen on the progress text with
        // the spinner running.
        if (action.equalsIgnoreCase(ACTION_CREATE_CONVERSATION_KEY)) {
            openConversationByContactType();
        } else if (action.equalsIgnoreCase(ACTION_CREATE_STD_CONTACT_KEY)) {
            createStandardContact();
        } else if (action.equalsIgnoreCase(ACTION_CREATE_SHOW_ERROR_KEY)) {
            showMbnNotFound();
        }
    }

    private void registerEventListeners() {
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED", this);
        EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT", this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);
    }

    private void showMbnNotFound() {
        // Ends the flow without any request: the spinner stops and the message stays, with no
        // button to retry.
        spinner.setVisibility(View.INVISIBLE);
        statusText.setText(getString(R.string.messagingMbnNotFound));
    }

    private void showSearchProgress() {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the lookup is still running.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.searchContactsProgress));
        progressDialog.show();
    }

    /**
     * Each code becomes a task posted 50 ms later. The tasks are wrapped in Thread objects but are
     * only run as Runnables on this handler's looper, so no new thread starts and the tasks may
     * touch the views.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 == MSG_CONVERSATION_CREATED) {
                postDelayed(new Thread(new ConversationCreatedTask(msg.obj)), 50L);
            } else if (msg.arg1 == MSG_STANDARD_CONTACT_CREATED) {
                postDelayed(new Thread(new ContactCreatedTask(msg.obj)), 50L);
            } else if (msg.arg1 == MSG_STANDARD_CONTACT_FAILED) {
                postDelayed(new Thread(new StandardContactErrorTask(msg.obj)), 50L);
            } else if (msg.arg1 == MSG_CONVERSATION_FAILED) {
                postDelayed(new Thread(new ConversationErrorTask(msg.obj)), 50L);
            }
            // The base Handler implementation does nothing, so this call adds nothing beyond the
            // branches above.
            super.handleMessage(msg);
        }
    }

    class ContactCreatedTask implements Runnable {
        Object payload;

        ContactCreatedTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            // The payload must be a ContactInfo, and a member id of -1 means the contact was not
            // created. Otherwise the peer's conversation is requested, as in the standard branch
            // of openConversationByContactType.
            long memberId = ((ContactInfo) payload).getMemberId();
            if (memberId != -1) {
                AppUtils.getOneToOneConversationByPeer(CTAppExtension.getAppContext(), memberId);
            } else {
                spinner.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.standardContactWasntCreated));
            }

        }
    }

    class ConversationCreatedTask implements Runnable {
        Object payload;

        ConversationCreatedTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {

            if (spinner.isShown()) {
                spinner.setVisibility(View.INVISIBLE);
            }
            // The payload is unboxed as a conversation id, so it must be a non-null Long, and -1
            // signals failure. For example, 42 shows the success toast, opens conversation 42 and
            // finishes, while -1 leaves the error text on screen.
            if ((Long) payload != -1) {
                Toast.makeText(CTAppExtension.getAppContext(), getString(R.string.chatCreatedSuccessfully), Toast.LENGTH_SHORT).show();
                openConversationAndFinish((Long) payload);
            } else {
                spinner.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.conversationWasNotCreated));
            }

        }
    }

    class StandardContactErrorTask implements Runnable {
        Object payload;

        StandardContactErrorTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            spinner.setVisibility(View.INVISIBLE);
            // A String payload is shown as the error text unchanged. Anything else, including
            // null, falls back to the standard-contact message.
            if (payload instanceof String) {
                statusText.setText((String) payload);
            } else {
                statusText.setText(getString(R.string.standardContactWasntCreated));
            }

        }
    }

    class ConversationErrorTask implements Runnable {
        Object payload;

        ConversationErrorTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            spinner.setVisibility(View.INVISIBLE);
            // Same rule as StandardContactErrorTask, with the conversation message as the
            // fallback.
            if (payload instanceof String) {
                statusText.setText((String) payload);
            } else {
                statusText.setText(getString(R.string.conversationWasNotCreated));
            }
        }
    }
}
