/*
 * Runs the reject-with-message screen for an incoming call. onCreate reads the call id from the
 * launching intent, finds the CallSession, takes the local member id from its groupId, declines
 * the call and shows a QuickResponseAlertDialog. When a response is chosen,
 * onQuickResponseSelected sends it at once to an existing conversation, or keeps it in
 * pendingMessage and asks TaskDispatcher to add a standard contact and/or start a conversation.
 * EventBus results reach handleUIEvent, which turns each key into a Message for
 * MessageEventHandler; that handler posts a StandardContactAddedTask or ConversationCreatedTask,
 * and the conversation task finally sends pendingMessage and closes the screen. Events are
 * registered only after the unknown-caller check passes, and are removed in onDestroy.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.calls.sip.CallSession;
import app.chat.request.ContactSyncRequest;
import app.chat.request.CreateConversationRequest;
import app.chat.request.SendMessageRequest;
import b.a.a.a.a.f.enums.ConversationType;
import app.data.DateUtils2;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageRepository;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.model2.MessageType;
import app.events.EventBus;
import app.events.UiEventListener;
import app.contacts.model3.ContactInfo;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.QuickResponseAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

/**
 * Serves as the dialog's listener for a chosen response and for dismissal, and as the EventBus
 * listener for the five keys in registerEvents.
 */
public class CTQuickMessageActivity extends BaseAnimatedActivity implements QuickResponseAlertDialog.QuickResponseListener, UiEventListener {

    /**
     * Handler codes carried in Message.arg1; all five are positive, so handleUIEvent can use arg1
     * > 0 to tell a recognised event from the default 0.
     */
    private static final int MSG_CONVERSATION_CREATED = 1;
    private static final int MSG_CONVERSATION_CREATED_FAILURE = 2;
    private static final int MSG_STANDARD_CONTACT_ALREADY_EXIST = 3;
    private static final int MSG_STANDARD_CONTACT_ADDED = 4;
    private static final int MSG_STANDARD_CONTACT_ADD_FAILURE = 5;

    /**
     * Intent extra holding the int call id that loadSipCall passes to CallSession.findById.
     */
    public static final String callIdExtraKey = "CALL_ID_EXTRA";

    /**
     * Call id from the intent, or NO_CALL_ID when the extra is absent.
     */
    private int callId;

    // reset to null in onDestroy
    private CallSession sipCall;

    /**
     * Local member id copied from sipCall.groupId; it stays 0 when no call is found, and it is set
     * as the member id on every request this screen builds.
     */
    private long localUserId;
    /**
     * Response text chosen in the dialog, kept while a contact or conversation is created
     * asynchronously and sent once a conversation id is known, by ConversationCreatedTask or by
     * createConversationForNumber.
     */
    private String pendingMessage;
    /**
     * Built with the no-argument Handler constructor during field initialisation, so it is bound
     * to the looper of the thread that constructs the activity (the main thread on Android), and
     * the tasks it posts run there.
     */
    private MessageEventHandler eventHandler = new MessageEventHandler();

    private static final String TAG = CTQuickMessageActivity.class.getSimpleName();

    /**
     * Created by showProgressDialog and dismissed by whichever path ends the screen; it can still
     * be null when those paths check it.
     */
    private ProgressDialog progressDialog;
    /**
     * Sentinel for a missing extra: loadSipCall then skips the lookup, so sipCall stays null, and
     * onQuickResponseSelected can only show its failure toast.
     */
    private static final int NO_CALL_ID = -1;

    @Override
    public void onClick(View v) {
    }

    /**
     * Starts a one-to-one conversation between the local member and memberId, passing
     * conversationId on only when it is non-null. The method returns true in every case and does
     * not report the request's outcome; the conversation events registered in registerEvents carry
     * the follow-up.
     */
    private boolean createOneToOneConversation(@Nullable Long conversationId, long memberId) {
        CreateConversationRequest request = new CreateConversationRequest();

        if (conversationId != null) {
            request.setConversationId(conversationId);
        }

        request.setMemberId(localUserId);
        request.setConversationType(ConversationType.OneToOne);
        request.addMemberId(memberId);

        TaskDispatcher.getInstance().startConversation(this, request);
        return true;
    }

    /**
     * Resolves a phone number to a conversation in up to three stages. A known standard contact
     * with a conversation gets pendingMessage at once. A known contact without a conversation gets
     * a conversation request. An unknown number first gets an add-standard-contact request, and
     * StandardContactAddedTask then builds the conversation request from the returned ContactInfo
     * id. Callers must set pendingMessage before calling.
     */
    private void createConversationForNumber(String contactNumber) {
        ContactBean scContact = ContactManager.getInstance().getContactByNumber(localUserId, contactNumber, true);

        if (scContact != null) {
            Logger.debug(TAG, "Standard contact exists, ID=" + scContact.getStandardId());

            Long conversationId = ConversationManager.getInstance().findConversationIdForParticipant(localUserId, scContact.getStandardId());
            if (null != conversationId) {
                Logger.debug(TAG, "Conversation exists, ID=" + conversationId);
                // This path sends without making any request whose event would run
                // ConversationCreatedTask, so it must dismiss the progress dialog and finish the
                // screen itself.
                sendMessageToConversation(conversationId, pendingMessage);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Toast.makeText(this, getString(R.string.rejectMessageWasSent), Toast.LENGTH_LONG).show();
                finishWithAnimation(0, 0);
            } else {
                Logger.debug(TAG, "Conversation not existed");

                CreateConversationRequest request = new CreateConversationRequest();

                request.setMemberId(localUserId);
                request.setConversationType(ConversationType.OneToOne);
                request.addStandardContactId(scContact.getStandardId());

                TaskDispatcher.getInstance().startConversation(this, request);
            }
        } else {
            Logger.debug(TAG, "Standard contact not existed");
            ContactSyncRequest standardContactRequest = new ContactSyncRequest(contactNumber, null, null, null, null, null,
                    contactNumber, -1, null, true);

            standardContactRequest.setMemberId(localUserId);
            // This branch only adds the contact; the conversation is requested later in
            // StandardContactAddedTask, once the add or already-exists event arrives.
            TaskDispatcher.getInstance().addStandardContact(this, standardContactRequest);
        }
    }

    /**
     * With NO_CALL_ID, or an id that findById does not match, sipCall stays null and localUserId
     * keeps its previous value.
     */
    private void loadSipCall() {
        if (callId != NO_CALL_ID) {
            sipCall = CallSession.findById(callId);
            if (sipCall != null) {
                localUserId = sipCall.groupId;
            }
        }
    }

    private void readCallIdExtra(Intent intent) {
        callId = intent.getIntExtra(callIdExtraKey, NO_CALL_ID);
    }

    /**
     * Only builds a non-cancelable dialog. Callers call show() themselves, and only while the
     * activity is not finishing, so no dialog window is added for an activity that is going away.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.createNewChatProgress));
    }

    /**
     * Returns false when there is no call. Otherwise it is true only for a memberId of
     * VoiceCallUtils.UNKNOWN_CALLER_ID.
     */
    private boolean isUnknownCaller() {
        if (sipCall == null) {
            return false;
        }

        // Assumes the call's data object is a VoiceCallListener.CallUserData; any other type makes
        // this cast throw.
        return ((VoiceCallListener.CallUserData) sipCall.getData()).memberId == VoiceCallUtils.UNKNOWN_CALLER_ID;
    }

    /**
     * Saves the message locally first, because the local id it returns both labels the
     * list-refresh event and becomes the request's tracking id; only then is the send request
     * handed to TaskDispatcher. Every message from this screen is an IP, non-urgent message.
     */
    private void sendMessageToConversation(long conversationId, String messageText) {
        MessageType messageType = MessageType.IP;
        boolean isUrgent = false;
        long localMessageId = saveOutgoingMessage(messageText, messageType, conversationId, isUrgent);

        // Notify conversation screen or any other classes that are listening
        EventBus.getInstance().dispatchEvent("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", localMessageId);

        SendMessageRequest request = new SendMessageRequest();

        request.setConversationId(conversationId);
        request.setUrgent(isUrgent);
        request.setTrackingId(String.valueOf(localMessageId));
        request.setBody(messageText);
        request.setTimestamp(DateUtils2.currentTimeMillis());
        request.setMemberId(localUserId);

        checkSyncResult(TaskDispatcher.getInstance().sendMessage(this, request));
    }

    private long saveOutgoingMessage(String message, MessageType messageType, long conversationId, boolean isUrgent) {
        ChatMessage2 newMessage = new ChatMessage2();
        newMessage.setConversationId(conversationId);
        // The stored type is the enum ordinal, so reordering the MessageType constants changes how
        // already stored messages are read.
        newMessage.setType(messageType.ordinal());
        newMessage.setBody(message);
        newMessage.setUrgent(isUrgent);

        newMessage.setSenderParticipantId(localUserId);

        MessageRepository messageRepository = MessageRepository.getInstance();
        return messageRepository.insertOutgoingMessage(newMessage);
    }

    private void openConversation(long conversationId) {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
        startActivity(ScreenIntents.conversationIntent(this, conversationId, true, 0L));
    }

    /**
     * REJECT_WITH_MESSAGE dialog shown under FRAGMENT_TAG; its choice comes back through
     * onQuickResponseSelected and its dismissal through onDismissed.
     */
    private void showRejectDialog() {
        QuickResponseAlertDialog dialog =
                QuickResponseAlertDialog.newInstance(QuickResponseAlertDialog.QuickResponseType.REJECT_WITH_MESSAGE, localUserId);

        CommonUtils.showDialogSafely(this, QuickResponseAlertDialog.FRAGMENT_TAG, dialog);
    }

    /**
     * These five keys must match those in unregisterEvents and the cases in handleUIEvent; a key
     * added in only one place is either never handled or never removed.
     */
    private void registerEvents() {
        EventBus.getInstance().addListeners(
                new String[]{"EVENT_CONVERSATION_CREATED", "EVENT_CONVERSATION_CREATED_FAILURE",
                        "EVENT_STANDARD_CONTACT_ALREADY_EXIST", "EVENT_ADD_STANDARD_CONTACT",
                        "EVENT_ADD_STANDARD_CONTACT_FAILURE"}, this);
    }

    private void unregisterEvents() {
        EventBus.getInstance().removeListeners(
                new String[]{"EVENT_CONVERSATION_CREATED", "EVENT_CONVERSATION_CREATED_FAILURE",
                        "EVENT_STANDARD_CONTACT_ALREADY_EXIST", "EVENT_ADD_STANDARD_CONTACT",
                        "EVENT_ADD_STANDARD_CONTACT_FAILURE"}, this);
    }

    /**
     * Declines through the voice facade; with no call it only logs a warning.
     */
    protected void declineCall() {
        if (sipCall != null) {
            ManagerHub.getInstance().getVoiceFacade().decline(sipCall);
        } else {
            Logger.warn(TAG, "processDeclne: SipCall is null");
        }
    }

    protected void hangupCall() {
        if (sipCall != null) {
            ManagerHub.getInstance().getVoiceFacade().hangup(sipCall);
        } else {
            Logger.warn(TAG, "processHangup: SipCall is null");
        }
    }

    /**
     * Any dismissal of the reject dialog closes this screen.
     */
    @Override
    public void onDismissed() {
        finishWithAnimation(0, 0);
    }

    /**
     * requestWindowFeature has to run before the content view is set, and the call must be
     * resolved before isUnknownCaller. For an unknown caller the toast uses the application
     * context because the activity finishes at once, and events are never registered and the
     * dialog never shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        readCallIdExtra(getIntent());
        loadSipCall();

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.activity_quick_message);

        if (isUnknownCaller()) {
            Toast.makeText(CTAppExtension.getAppContext(), R.string.rejectWithMessageToUnknown, Toast.LENGTH_SHORT).show();
            declineCall();
            finish();
            return;
        }

        registerEvents();
        showRejectDialog();
        // These flags let the dialog appear over the lock screen and wake the display and keep it
        // on while the user picks a response. The call is declined only after the dialog is
        // requested, so the caller is rejected while the choice is still open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        declineCall();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering events to a destroyed activity; clearing
        // sipCall makes later decline, hangup or response calls take their null branches.
        super.onDestroy();
        unregisterEvents();
        sipCall = null;
    }

    /**
     * A memberId other than -1 marks a local contact, found by member id; -1 marks a standard
     * contact, found by a conversation named after the number as returned by
     * TextFormatUtils.stripPhoneChars. An existing conversation gets the text at once and the
     * screen finishes. Otherwise the text is parked, a progress dialog shows, and creation is
     * requested. Example: memberId 17 with no conversation leads to
     * createOneToOneConversation(null, 17); a later EVENT_CONVERSATION_CREATED with payload 42
     * then sends the token to conversation 42.
     */
    @Override
    public void onQuickResponseSelected(final String token) {
        if (sipCall != null) {
            VoiceCallListener.CallUserData data = (VoiceCallListener.CallUserData) sipCall.getData();

            // local contact
            if (data.memberId != -1) {
                long localContactId = data.memberId;
                Long conversationId = ConversationManager.getInstance().findConversationIdByMember(localUserId, localContactId);

                if (conversationId != null) {
                    sendMessageToConversation(conversationId, token);
                    Toast.makeText(this, getString(R.string.rejectMessageWasSent), Toast.LENGTH_LONG).show();
                    finishWithAnimation(0, 0);
                } else {
                    Long localeConversationId =
                            ConversationManager.getInstance().findConversationIdByMember(localUserId, localContactId);
                    showProgressDialog();
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                    // Must be set before the creation request, since the completion task reads
                    // pendingMessage when the event arrives.
                    pendingMessage = token;
                    if (localeConversationId != null) {
                        Toast.makeText(this, getString(R.string.conversationRemovedFailureSentRejectMessage), Toast.LENGTH_LONG).show();
                    } else {
                        createOneToOneConversation(null, localContactId);
                    }
                }
            } else { // standard contact
                String contactNumber = data.phoneNumber;
                final String normalizedNumber = TextFormatUtils.stripPhoneChars(contactNumber);

                Long conversationId = ConversationManager.getInstance().getConversationIdByName(
                        String.valueOf(normalizedNumber));

                if (conversationId == null) {
                    showProgressDialog();
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                    pendingMessage = token;

                    // Passes the number as received, not the stripped form;
                    // createConversationForNumber looks it up through ContactManager.
                    createConversationForNumber(contactNumber);
                } else {
                    Conversation members = ConversationManager.getInstance().getCurrentMember(conversationId);

                    // A conversation found by name but missing or deleted for the current member
                    // gets no message, and the method returns before finishWithAnimation is
                    // reached.
                    if (members == null || members.isDeleted()) {
                        Toast.makeText(this, getString(R.string.conversationRemovedFailureSentRejectMessage), Toast.LENGTH_LONG).show();
                        return;
                    }

                    sendMessageToConversation(conversationId, token);
                    Toast.makeText(this, getString(R.string.rejectMessageWasSent), Toast.LENGTH_LONG).show();
                    finishWithAnimation(0, 0);
                }
            }
        } else
            Toast.makeText(this, getString(R.string.couldntSendRejectMessage), Toast.LENGTH_LONG).show();
    }

    /**
     * On Standard contact created
     */
    class StandardContactAddedTask implements Runnable {
        /**
         * On success the payload is expected to be a ContactInfo; on failure it may be a String
         * with error detail. The handler uses success = true for both the added and the
         * already-exists events.
         */
        Object payload;
        boolean success;

        StandardContactAddedTask(Object payload, boolean success) {
            this.payload = payload;
            this.success = success;
        }

        @Override
        public void run() {
            // A success payload that is not a ContactInfo makes no request, leaves the progress
            // dialog showing and does not finish the screen.
            if (success) {
                if (payload instanceof ContactInfo) {
                    Logger.debug(TAG, "Standard contact added successfully");
                    ContactInfo contactInfo = (ContactInfo) payload;
                    CreateConversationRequest request = new CreateConversationRequest();

                    request.setMemberId(localUserId);
                    request.setConversationType(ConversationType.OneToOne);
                    request.addStandardContactId(contactInfo.getId());

                    TaskDispatcher.getInstance().startConversation(CTQuickMessageActivity.this, request);
                }
            } else {
                Logger.debug(TAG, "Standard contact not added");
                String errorMsg = getString(R.string.standardContactWasntCreated);

                // Example: a payload of "timeout" turns the toast into the
                // standardContactWasntCreated text followed by ": timeout"; any other payload type
                // leaves the bare text.
                if (payload instanceof String) {
                    errorMsg = errorMsg + ": " + (String) payload;
                }

                Toast.makeText(CTQuickMessageActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                finishWithAnimation(0, 0);
            }
        }
    }

    /**
     * On Conversation created
     */
    class ConversationCreatedTask implements Runnable {
        /**
         * On success the payload must be the new conversation id as a Long; the cast and unboxing
         * in run() throw for any other type or for null.
         */
        Object payload;
        boolean success;

        ConversationCreatedTask(Object payload, boolean success) {
            this.payload = payload;
            this.success = success;
        }

        @Override
        public void run() {
            if (success) {
                // A success id of -1 sends nothing, yet the dialog is still dismissed and the
                // screen still finishes below.
                if ((Long) payload != -1) {
                    sendMessageToConversation((Long) payload, pendingMessage);

                    Toast.makeText(CTQuickMessageActivity.this, getString(R.string.rejectMessageWasSent), Toast.LENGTH_LONG).show();

                    Logger.debug(TAG, "Conversation created, message sent");
                }
            } else {
                Toast.makeText(CTQuickMessageActivity.this, getString(R.string.failedToCreateChat), Toast.LENGTH_SHORT).show();
                Logger.debug(TAG, "Conversation wasn't created");
            }

            // Runs on both success and failure, so every conversation result closes the progress
            // dialog and the screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finishWithAnimation(0, 0);
        }
    }

    /**
     * Hands each event to eventHandler, so the follow-up runs on the handler's looper whichever
     * thread raised the event. Example: key EVENT_CONVERSATION_CREATED with payload 42L gives
     * resultId 1, so arg1 = 1 and obj = 42L, and the message is sent; an unrecognised key leaves
     * resultId at -1 and arg1 at 0, so nothing is sent.
     */
    @Override
    public void handleUIEvent(String key, Object payload) {

        Message msg = eventHandler.obtainMessage();
        msg.arg1 = 0;

        int resultId = -1;

        switch (key) {
            case "EVENT_CONVERSATION_CREATED":
                resultId = MSG_CONVERSATION_CREATED;
                break;

            case "EVENT_CONVERSATION_CREATED_FAILURE":
                resultId = MSG_CONVERSATION_CREATED_FAILURE;
                break;

            case "EVENT_STANDARD_CONTACT_ALREADY_EXIST":
                resultId = MSG_STANDARD_CONTACT_ALREADY_EXIST;
                break;

            case "EVENT_ADD_STANDARD_CONTACT":
                resultId = MSG_STANDARD_CONTACT_ADDED;
                break;

            case "EVENT_ADD_STANDARD_CONTACT_FAILURE":
                resultId = MSG_STANDARD_CONTACT_ADD_FAILURE;
                break;
        }

        switch (resultId) {
            case MSG_CONVERSATION_CREATED:
                msg.arg1 = MSG_CONVERSATION_CREATED;
                msg.obj = payload;

                break;

            case MSG_CONVERSATION_CREATED_FAILURE:
                msg.arg1 = MSG_CONVERSATION_CREATED_FAILURE;
                msg.obj = payload;
                break;

            case MSG_STANDARD_CONTACT_ALREADY_EXIST:
                msg.arg1 = MSG_STANDARD_CONTACT_ALREADY_EXIST;
                msg.obj = payload;
                break;

            case MSG_STANDARD_CONTACT_ADDED:
                msg.arg1 = MSG_STANDARD_CONTACT_ADDED;
                msg.obj = payload;
                break;

            case MSG_STANDARD_CONTACT_ADD_FAILURE:
                msg.arg1 = MSG_STANDARD_CONTACT_ADD_FAILURE;
                msg.obj = payload;
                break;
        }

        if (msg.arg1 > 0) {
            eventHandler.sendMessage(msg);
        }
    }

    @Override
    public void onResponse(String requestId, Object context, Object data) throws Exception {
    }

    /**
     * Maps arg1 to a task, treating ALREADY_EXIST like ADDED. Each task is wrapped in a Thread but
     * only posted, never started, so its run() executes on this handler's looper after 50 ms and
     * no new thread is created.
     */
    public class MessageEventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case MSG_CONVERSATION_CREATED:
                    postDelayed(new Thread(new ConversationCreatedTask(msg.obj,true)),50);
                    break;
                case MSG_CONVERSATION_CREATED_FAILURE:
                    postDelayed(new Thread(new ConversationCreatedTask(msg.obj,false)),50);
                    break;
                case MSG_STANDARD_CONTACT_ADDED:
                    postDelayed(new Thread(new StandardContactAddedTask(msg.obj,true)),50);
                    break;
                case MSG_STANDARD_CONTACT_ALREADY_EXIST:
                    postDelayed(new Thread(new StandardContactAddedTask(msg.obj,true)),50);
                    break;
                case MSG_STANDARD_CONTACT_ADD_FAILURE:
                    postDelayed(new Thread(new StandardContactAddedTask(msg.obj,false)),50);
                    break;
            }
        }
    }
}
