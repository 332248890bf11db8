/*
 * Provides shared profile-screen behaviour for activities that list contacts or group members:
 * opening or creating one-to-one chats, showing member and contact popups, and reporting chat
 * creation results. A chat request goes through startOneToOneChat or startChatWithContact. Each
 * one either opens an existing conversation or asks TaskDispatcher to create one and shows the
 * progress dialog. The outcome arrives later as an EventBus event in handleUIEvent, which turns it
 * into a Message for CreateChatHandler. The handler then dismisses the dialog and opens the chat
 * or shows the error. onCreate must build the dialog before any start call, and the event
 * listeners are added in onStart and removed in onDestroy.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.chat.request.CreateConversationRequest;
import b.a.a.a.a.f.enums.ConversationType;
import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.contacts.model2.Conversation;
import app.contacts.adapter.GroupContactAdapter;
import app.data.manager.ConversationManager;
import app.calllog.data.BaseDao;
import app.events.EventBus;
import app.events.UiEventListener;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTGroupOrConversationParticipantPopupDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

@Deprecated
public abstract class BaseProfileActivity extends BaseAnimatedActivity  implements GroupContactAdapter.GroupContactListener,
        UiEventListener, CTGroupOrConversationParticipantPopupDialog.OnContactActionListener, CTGroupOrConversationParticipantPopupDialog.OnGroupMemberActionListener {

    /**
     * Codes carried in Message.arg1 between handleUIEvent and CreateChatHandler; 0 is left free to
     * mark an event this class does not handle, and such a message is never sent.
     */
    private static final int MESSAGE_CREATED = 1;
    private static final int MESSAGE_CREATE_FAILED = 2;
    /**
     * Created once in onCreate and shared by both chat-start paths, which show it, and by the
     * handler, which dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Built with Handler's no-argument constructor while the activity object is constructed, so it
     * binds to that thread's Looper and handleMessage runs there, whatever thread calls
     * handleUIEvent.
     */
    private CreateChatHandler handler = new CreateChatHandler();

    @Override
    public void onMemberLongClicked(ContactBean memberBean, boolean isOwner, boolean popUpForConversationParticipant, int sizeOfMember) {
        // For a conversation participant the row id is passed as null; for a group member the row
        // id is passed along with the member id, standard id and first name.
        CTGroupOrConversationParticipantPopupDialog participantPopupDialog = CTGroupOrConversationParticipantPopupDialog.newInstance(popUpForConversationParticipant ? null : memberBean.getRowId(),
                memberBean.getMemberId(), memberBean.getStandardId(), memberBean.getFirstName(), popUpForConversationParticipant, isOwner);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.DIALOG_TAG, participantPopupDialog);
    }

    @Override
    public void onMessageContact(long contactId) {
        startOneToOneChat(contactId);
    }

    @Override
    public void onMessageUsername(String username) {
        // Forwards to the onMessageText hook, which does nothing unless a subclass overrides it.
        onMessageText(username);
    }

    @Override
    public void onDeleteGroupMember(long rowId) {
    }

    @Override
    public void onDeleteContact(long contactId) {
        // Nothing is removed here; the contact is handed to a CONVERSATION_CONTACT confirmation
        // dialog shown under the shared dialog tag.
        RemoveAlertDialogFragment removeAlertDialog = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.CONVERSATION_CONTACT, contactId, false);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.DIALOG_TAG, removeAlertDialog);
    }

    /**
     * <P> The Handler class which will be used to update UI with conversation creation status</P>
     * <P> All the handler messages will be handled in the handleMessageMethod</P>
     *
     */
    public class CreateChatHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            Object _messageData = msg.obj;
            // Only the two codes posted by handleUIEvent are acted on; any other arg1 goes
            // straight to the base Handler.
            switch (msg.arg1) {
                case MESSAGE_CREATED:
                    if(_messageData instanceof Long) {
                        Long conversationId = (Long)_messageData;
                        // A created event whose data is -1 is ignored; only a real conversation id
                        // dismisses the dialog, shows the success toast and opens the chat.
                        if(conversationId != -1) {
                            progressDialog.dismiss();
                            Toast.makeText(BaseProfileActivity.this, R.string.chatCreatedSuccessfully, Toast.LENGTH_SHORT).show();
                            openConversation(conversationId);
                        }
                    }
                    break;
                case MESSAGE_CREATE_FAILED:
                    // The dialog is dismissed before the type check, so a failure whose data is
                    // not a String still clears the progress UI, just without a toast.
                    progressDialog.dismiss();
                    if(_messageData instanceof String) {
                        //Error Handling: show error message from the message data
                        String errorMessage = (String)_messageData;
                        Toast.makeText(BaseProfileActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void openConversation(long chatId) {
        Intent intent = ScreenIntents.conversationIntent(this, chatId, true, 0L);
        startActivity(intent);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it with back; in this class only
        // CreateChatHandler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.createNewChatProgress));
    }

    public void startOneToOneChat(final long memberId) {

        // The value from AppPreferences.getCachedTimestamp is used as the owner's id, both for the
        // lookup and as the request's member id.
        long   ownerId                    = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        Long   existingConversationId = ConversationManager
                .getInstance().findConversationIdForParticipant(ownerId, memberId);
        if (existingConversationId == null) { //start a new conversation only when no existing conversation Id is found
            // Builds a OneToOne request with the owner as member id and the other party as the one
            // added member; the result of creation returns later through handleUIEvent.
            CreateConversationRequest request = new CreateConversationRequest();
            request.setMemberId(ownerId);
            request.setConversationType(ConversationType.OneToOne);
            request.addMemberId(memberId);
            SyncResult result = TaskDispatcher.getInstance().startConversation(BaseProfileActivity.this, request);
            // The dialog is shown only when dispatch succeeded and the activity is not finishing,
            // so no window is attached to an activity that is going away; no-network gets a toast
            // and any other result is silently ignored.
            if (result.equals(SyncResult.SUCCESS) && !this.isFinishing()) {
                progressDialog.show();
            } else if(result.equals(SyncResult.NO_INTERNET_CONNECTION)) {
                Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
            }
        } else {
            Conversation _currentConversation = ConversationManager.getInstance().getCurrentMember(existingConversationId);
            // A locally found id may point to a conversation that is missing or marked deleted;
            // only a live one is opened, otherwise the user is told it must be reopened.
            if(_currentConversation != null && !_currentConversation.isDeleted()) {
                openConversation(existingConversationId);
            }else {
                Toast.makeText(this, R.string.conversationDeletedNeedReopen, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Move owner to very first in the given list
     *
     * @param contacts
     */
    protected void moveOwnerToFront(ArrayList<ContactBean> contacts) {
        // Defaults to 0, so when no contact matches, the first element is removed and re-inserted
        // at 0 and the order is unchanged.
        int ownerIndex = 0;

        for (ContactBean bean : contacts) {
            if (BaseDao.isPositive(bean.getStatusCode())) {
                ownerIndex = contacts.indexOf(bean);
                break;
            }
        }

        // Example: a match at index 3 in [a, b, c, owner, d] gives [owner, a, b, c, d]; the other
        // elements keep their relative order.
        ContactBean owner = contacts.remove(ownerIndex);
        contacts.add(0, owner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any chat start, since both start paths and the handler use
        // progressDialog without a null check.
        initProgressDialog();
    }

    /**
     * <P>Override this method in the derived activity to handle the text passed to onMessageUsername.<P/>
     * @param message the text to handle
     */
    public void onMessageText(String message){}

    /**
     * <P>Receives notification of an event, taps to the message data and updates the handler</P>
     *
     * @param event the name of the event.
     * @param data the additional data involved in this event.
     */
    @Override
    public void handleUIEvent(final String event, final Object data) {
        //Tap into the message event and update the handler with message data
        Message message = handler.obtainMessage();
        // Starts at 0 so that an unrecognised event name leaves arg1 at 0 and the message is
        // dropped instead of sent.
        message.arg1 = 0;
        switch (event) {
            case "EVENT_CONVERSATION_CREATED":
                message.arg1 = MESSAGE_CREATED;
                message.obj = data;
                break;
            case "EVENT_CONVERSATION_CREATED_FAILURE":
                message.arg1 = MESSAGE_CREATE_FAILED;
                message.obj = data;
                break;
        }

        if(message.arg1 > 0){
            handler.sendMessage(message);
        }
    }

    @Override
    public void onMessageRequested(long memberId) {
        startChatWithContact(memberId);
    }

    /**
     * Opens a 1:1 chat with the given member, creating the conversation when none exists yet.
     *
     * @param memberId - memberId
     */
    public void startChatWithContact(long memberId) {
        // A request to chat with one's own id is ignored entirely, with no toast or dialog.
        long selfId = AppPreferences.getCachedTimestamp(this);
        if (memberId != selfId) {
            // Unlike startOneToOneChat, this path looks the conversation up with
            // findConversationIdByMember, and when building the request it reads the owner id
            // again from the application context.
            Long conversationId = ConversationManager.getInstance().findConversationIdByMember(selfId, memberId);

            if (conversationId == null) {
                long ownerId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
                CreateConversationRequest request = new CreateConversationRequest();
                request.setMemberId(ownerId);
                request.setConversationType(ConversationType.OneToOne);
                request.addMemberId(memberId);
                SyncResult result = TaskDispatcher.getInstance().startConversation(this, request);
                // Same rule as in startOneToOneChat: the dialog is shown only on SUCCESS while the
                // activity is alive, and the result arrives later as an event.
                if (result.equals(SyncResult.SUCCESS) && !this.isFinishing()) {
                    progressDialog.show();
                } else if(result.equals(SyncResult.NO_INTERNET_CONNECTION)) {
                    Toast.makeText(BaseProfileActivity.this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
                }
            } else {
                Conversation _currentConversation = ConversationManager.getInstance().getCurrentMember(conversationId);
                if(_currentConversation != null && !_currentConversation.isDeleted()) {
                    openConversation(conversationId);
                }else {
                    Toast.makeText(this, R.string.conversationDeletedNeedReopen, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMemberClicked(ContactBean contact) {
        // Opens the conversation screen directly through AppUtils, without the
        // existing-conversation lookup used by the start methods.
        AppUtils.startConversationActivity(this, contact.getMemberId(), contact.getStandardId(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed only here, so events that arrive between onStop and onDestroy
        // still reach handleUIEvent.
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED",this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED_FAILURE",this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes to the two conversation-creation events that handleUIEvent translates into
        // handler messages.
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED",this);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED_FAILURE",this);
    }

    /**
     * Does nothing here; subclasses may override it.
     *
     * @param eventName
     * @param success
     * @param error
     * @throws Exception
     */
    @Override
    public void onResponse(String eventName, Object success, Object error) throws Exception {

    }
}
