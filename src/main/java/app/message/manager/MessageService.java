/*
 * Wraps each message endpoint in one blocking call. The request supplies its action URL and JSON
 * body, ServerConnector posts it, and a parser for that endpoint turns the reply text into a
 * response object. Each method logs the request first and the parsed response on success. It logs
 * a warning when the server returns nothing or the parser returns null. Like the manager, the
 * service is a lazily created singleton.
 */
package app.message.manager;

import androidx.annotation.Nullable;

import app.api.parser.SimpleResponseParser;
import app.chat.request.DeleteMessageRequest;
import app.chat.request.GetMessageDetailsRequest;
import app.chat.request.ListMessagesRequest;
import app.chat.request.SendMessageRequest;
import app.chat.request.SystemInfoRequest;
import app.chat.request.UpdateIpMessageStatusRequest;
import app.contacts.model2.LogSection;
import app.error.codes.ServerErrorCode;
import app.files.json.MessageDetailsResponseParser;
import app.files.json.StatusResponseParser;
import app.log.Logger;
import app.member.model.BaseResponse;
import app.member.model.VersionInfo;
import app.message.manager.parser.MessageListResponseParser;
import app.message.manager.parser.MessageRecipientsParser;
import app.message.manager.parser.MessageSendResponseParser;
import app.messages.response.ConversationMessagesResponse;
import app.messages.response.MessageListResponseHandler;
import app.messages.response.MessageSendResponseHandler;
import app.messages.response.ReceiptResponse;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;

import org.json.JSONObject;

/**
 * Posts each request through ServerConnector and parses the reply. Most methods return an empty
 * response on failure, but listMessages and updateMessageStatus can return null.
 */
public class MessageService
{
    private static final String TAG = "b";
    private static MessageService instance;

    public static MessageService getInstance()
    {
        if (instance == null) {
            instance = new MessageService();
        }
        return instance;
    }

    public ReceiptResponse deleteMessage(DeleteMessageRequest request)
    {
        // Built up front so each failure path returns a response that still holds the request and
        // shows the localized unknown-error message. A successfully parsed response gets the
        // request attached but no display message.
        ReceiptResponse defaultResponse = new ReceiptResponse();
        defaultResponse.setReceiptRecord(request);
        defaultResponse.setDisplayErrorMessage(ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
        String url = request.getAction();
        JSONObject body = request.toJsonDefault();
        Logger.logRequest(TAG, LogSection.Message, "DeleteMessage", HttpMethod.POST, request);
        String result = ServerConnector.getInstance().getResponseFromServer(url, body, HttpMethod.POST.name());
        if (result != null) {
            ReceiptResponse response = new StatusResponseParser().parse(result);
            if (response != null) {
                response.setReceiptRecord(request);
                Logger.logResponse(TAG, LogSection.Network, "DeleteMessage", request.getAction(), response);
                return response;
            }
            Logger.logWarning(TAG, LogSection.Message, "StatusResponseParser return null");
            return defaultResponse;
        }
        Logger.logWarning(TAG, LogSection.Message, "Unable to get response from server");
        return defaultResponse;
    }

    public ConversationMessagesResponse getMessageDetails(GetMessageDetailsRequest request)
    {
        String url = request.getAction();
        Logger.logRequest(TAG, LogSection.Message, "GetMessageDetails", HttpMethod.POST, request);
        String result = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
        if (result != null) {
            ConversationMessagesResponse response = new MessageRecipientsParser().parse(result);
            if (response != null) {
                Logger.logResponse(TAG, LogSection.Network, "GetMessageDetails", request.getAction(), response);
                return response;
            }
            Logger.logWarning(TAG, LogSection.Message, "getMessageDetails return null");
            // Both failure paths return a fresh response object instead of null, so MessageManager
            // always gets an object and decides success from its isSuccess flag.
            return new ConversationMessagesResponse();
        }
        Logger.logWarning(TAG, LogSection.Message, "Unable to get response from server");
        return new ConversationMessagesResponse();
    }

    @Nullable
    public MessageListResponseHandler listMessages(ListMessagesRequest request)
    {
        String url = request.getAction();
        // Also logs the page index and page size, so paged requests can be told apart in the log.
        Logger.logPagedRequest(TAG, LogSection.Message, "ListMessages", HttpMethod.POST, request, request.getPageIndex(), request.getPageSize());
        // Starts as null, so the early return and the catch block hand back null unless parsing
        // has already produced a response.
        MessageListResponseHandler response = null;
        try {
            String result = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (result == null) {
                Logger.logWarning(TAG, LogSection.Message, "Unable to get response from server");
                return response;
            }
            response = new MessageListResponseParser().parse(result);
            if (response == null) {
                Logger.logWarning(TAG, LogSection.Message, "MessageListResponseParser return null");
            }
            return response;
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Message, e.toString(), e);
            return response;
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "ListMessages", request.getAction(), response);
        }
    }

    public VersionInfo getSystemInfo(SystemInfoRequest request)
    {
        String url = request.getAction();
        Logger.logRequest(TAG, LogSection.Message, "GetSystemInfo", HttpMethod.POST, request);
        String result = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
        if (result != null) {
            // Version information is parsed with MessageDetailsResponseParser. On either failure
            // path a new VersionInfo is returned instead of null.
            VersionInfo response = new MessageDetailsResponseParser().parse(result);
            if (response != null) {
                Logger.logResponse(TAG, LogSection.Network, "GetSystemInfo", request.getAction(), response);
                return response;
            }
            Logger.logWarning(TAG, LogSection.Message, "GetSystemInfo return null");
            return new VersionInfo();
        }
        Logger.logWarning(TAG, LogSection.Message, "GetSystemInfo: Unable to get response from server");
        return new VersionInfo();
    }

    public MessageSendResponseHandler sendMessage(SendMessageRequest request)
    {
        String url = request.getAction();
        JSONObject body = request.toJsonDefault();
        Logger.logRequest(TAG, LogSection.Message, "SendMessage", HttpMethod.POST, request);
        // A null body stops the call before any network request. The returned handler carries the
        // error message "Invalid JSON Parsing", which MessageManager then takes as the failure
        // status. The request has already been logged above.
        if (body == null) {
            MessageSendResponseHandler response = new MessageSendResponseHandler();
            response.setErrorMessage("Invalid JSON Parsing");
            return response;
        }
        String result = ServerConnector.getInstance().getResponseFromServer(url, body, HttpMethod.POST.name());
        if (result != null) {
            MessageSendResponseHandler response = new MessageSendResponseParser().parse(result);
            if (response != null) {
                Logger.logResponse(TAG, LogSection.Network, "SendMessage", request.getAction(), response);
                return response;
            }
            Logger.logWarning(TAG, LogSection.Message, "MessageSendResponseParser return null");
            return new MessageSendResponseHandler();
        }
        Logger.logWarning(TAG, LogSection.Message, "Unable to get response from server");
        return new MessageSendResponseHandler();
    }

    @Nullable
    public BaseResponse updateMessageStatus(UpdateIpMessageStatusRequest request)
    {
        String url = request.getAction();
        JSONObject body = request.toJsonDefault();
        Logger.logRequest(TAG, LogSection.Message, "UpdateIpMessageStatus", HttpMethod.POST, request);
        String result = ServerConnector.getInstance().getResponseFromServer(url, body, HttpMethod.POST.name());
        // Unlike the other methods there is no fallback object. The result is null when the server
        // returns nothing, and whatever SimpleResponseParser returns otherwise; it is logged in
        // both cases.
        BaseResponse response;
        if (result != null) {
            response = new SimpleResponseParser().parse(result);
        } else {
            response = null;
        }
        Logger.logResponse(TAG, LogSection.Network, "UpdateIpMessageStatus", request.getAction(), response);
        return response;
    }
}
