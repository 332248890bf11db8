/*
 * Turns each message operation into an event. A method asks MessageService for a result and adds
 * the request details that listeners need. It then posts the result on MessageEventNotifier, and
 * one sendMessage failure code also posts on ConversationEventNotifier. The manager and the
 * service are both lazily created singletons, so all callers share one instance of each. Every
 * method waits for the service result and posts its event before returning.
 */
package app.message.manager;

import android.content.Context;

import app.chat.request.DeleteMessageRequest;
import app.chat.request.GetMessageDetailsRequest;
import app.chat.request.ListMessagesRequest;
import app.chat.request.SendMessageRequest;
import app.chat.request.UpdateIpMessageStatusRequest;
import app.conversation2.ConversationCounters;
import app.error.codes.ServerErrorCode;
import app.member.model.BaseResponse;
import app.messages.response.ConversationMessagesResponse;
import app.messages.response.MessageListResponseHandler;
import app.messages.response.MessageSendResponseHandler;
import app.messages.response.ReceiptResponse;
import app.observer.ConversationEventNotifier;
import app.observer.MessageEventNotifier;

import com.dravenex.sl2_bb.R;

/**
 * Calls MessageService and publishes each outcome on MessageEventNotifier, using separate event
 * names for success and failure.
 */
public class MessageManager
{
    private static final String TAG = "a";
    private static final String PHONE_TYPE = "MobilePhone";
    private static MessageManager instance;
    public static final long MAX_ATTACHMENT_SIZE = 10485760L;
    public static final boolean IMAGE_ATTACHMENTS_ENABLED = true;
    public static final int MAX_SMS_LENGTH = 160;
    public static final boolean DOCUMENT_ATTACHMENTS_ENABLED = true;

    /**
     * Creates the manager on the first call and returns that same instance on every later call.
     */
    public static MessageManager getInstance()
    {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public void deleteMessage(DeleteMessageRequest request)
    {
        ReceiptResponse response = MessageService.getInstance().deleteMessage(request);
        if (response == null) {
            response = new ReceiptResponse();
            response.setSuccess(false);
        }
        // Attaching the request lets listeners tell which deletion this result belongs to. The
        // event name is the same for success and failure, so listeners must read the response's
        // success flag.
        response.setReceiptRecord(request);
        MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_DELETED", null, null, response);
    }

    public void fetchMessageDetails(GetMessageDetailsRequest request)
    {
        ConversationMessagesResponse response = MessageService.getInstance().getMessageDetails(request);
        // "1" marks a successful response
        String status;
        // The conversation id is copied from the request only on success. On failure the status
        // becomes the server's error message, or "0" when there is no response. For example, an
        // error message "Timeout" gives the status "Timeout", and the failure event fires.
        if (response != null && response.isSuccess()) {
            response.setConversationId(request.getConversationId());
            status = "1";
        } else {
            status = response != null ? response.getErrorMessage() : "0";
        }
        if ("1".equalsIgnoreCase(status)) {
            MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_DETAILS_RECEIVED", null, null, response);
        } else {
            MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_DETAILS_RECEIVED_FAILURE", null, null, response);
        }
    }

    public void fetchMessages(ListMessagesRequest request)
    {
        MessageListResponseHandler response = MessageService.getInstance().listMessages(request);
        // A success event carries the response with the request attached through setListener. A
        // null response is replaced by a new handler whose error message is "Unknown Server
        // Error", so failure listeners get a non-null payload.
        if (response != null && response.isSuccess()) {
            response.setListener(request);
            MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGES_LIST_RECEIVED", null, null, response);
        } else {
            if (response == null) {
                response = new MessageListResponseHandler();
                response.setErrorMessage("Unknown Server Error");
            }
            MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGES_LIST_RECEIVED_FAILURE", null, null, response);
        }
    }

    public void sendMessage(SendMessageRequest request)
    {
        MessageSendResponseHandler response = MessageService.getInstance().sendMessage(request);
        // "1" marks a successful response
        String status = response != null && response.isSuccess() ? "1" : response != null ? response.getErrorMessage() : "Unknown Error";
        // Request fields are copied onto the response for both outcomes, so listeners can match
        // the result to the sent message by its tracking id and conversation.
        if (response != null) {
            response.setSendResult(request);
            response.setSendId(request.getConversationId());
            response.setSent(request.isUrgent());
            response.setTrackingId(request.getTrackingId());
        }
        if ("1".equalsIgnoreCase(status)) {
            MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_SENT", null, null, response);
        } else {
            MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_SENT_FAILURE", null, null, response);
            // Only a failure whose error code equals the SYS_1212 constant's name also posts a
            // conversation event. Its payload is a ConversationCounters filled through these
            // setters with the conversation id, 0 and the member id.
            if (response != null && ServerErrorCode.SYS_1212.name().equals(response.getErrorCode())) {
                ConversationCounters deleteStatus = new ConversationCounters();
                deleteStatus.setLastSeenTime(request.getConversationId());
                deleteStatus.setLastReadId(0L);
                deleteStatus.setMessageCount(request.getMemberId());
                ConversationEventNotifier.getInstance().onEvent("EVENT_CONVERSATION_DELETE_STATUS_UPDATED", null, null, deleteStatus);
            }
        }
    }

    /**
     * Builds the same failure payload that sendMessage posts, but without calling the service. The
     * display message is the no-network text from the context's resources, so failure listeners
     * handle both paths alike.
     */
    public void sendMessageNoNetwork(Context context, SendMessageRequest request)
    {
        MessageSendResponseHandler response = new MessageSendResponseHandler();
        response.setSuccess(false);
        response.setDisplayErrorMessage(context.getString(R.string.noNetworkConnection));
        response.setSendResult(request);
        response.setSendId(request.getConversationId());
        response.setSent(request.isUrgent());
        response.setTrackingId(request.getTrackingId());
        MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_SENT_FAILURE", null, null, response);
    }

    public boolean updateMessageStatus(UpdateIpMessageStatusRequest request)
    {
        BaseResponse response = MessageService.getInstance().updateMessageStatus(request);
        if (response != null && response.isSuccess()) {
            // The success event carries the request rather than the response, and the failure
            // event carries no payload. The return value repeats the same success test.
            MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_STATUS_REFRESHED", null, null, request);
        } else {
            MessageEventNotifier.getInstance().onEvent("EVENT_MESSAGE_STATUS_REFRESHED_FAILURE", null, null, null);
        }
        return response != null && response.isSuccess();
    }

    public enum AttachmentType
    {
        Image,
        Document
    }

    private enum RequestMethod
    {
        POST,
        GET,
        DELETE
    }
}
