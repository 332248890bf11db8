package app.message.manager;

import androidx.annotation.Nullable;

import app.network.http.HttpMethod;
import app.contacts.model2.LogSection;
import app.errors.ErrorCode;
import app.log.Logger;
import app.message.manager.parser.MessageDeleteResponseParser;
import app.files.json.MessageDetailsResponseParser;
import app.message.manager.parser.MessageListResponseParser;
import app.message.manager.parser.MessageSendResponseParser;
import app.message.manager.parser.MessageStatusResponseParser;
import app.message.manager.parser.SystemInfoResponseParser;
import app.model.SystemInfoResponse;
import app.model.message.DeleteMessageResponse;
import app.model.message.MessageDetailsResponse;
import app.model.message.MessageListResponse;
import app.model.message.MessageStatusResponse;
import app.model.message.SendMessageResponse;
import app.network.WebServiceClient;
import app.chat.request.DeleteMessageRequest;
import app.requests.MessageDetailsRequest;
import app.requests.MessageListRequest;
import app.chat.request.SendMessageRequest;
import app.chat.request.SystemInfoRequest;
import app.requests.UpdateMessageStatusRequest;

import org.json.JSONObject;

/**
 * Posts each request through WebServiceClient and parses the reply. Most methods return an empty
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

    public DeleteMessageResponse deleteMessage(DeleteMessageRequest request)
    {
        // The default is built before the call, so every failure path returns a response that
        // carries the request and the SYS_UNKNOWN description.
        DeleteMessageResponse defaultResponse = new DeleteMessageResponse();
        defaultResponse.setRequest(request);
        defaultResponse.setErrorDescription(ErrorCode.SYS_UNKNOWN.getDescription());
        String url = request.getUrl();
        JSONObject body = request.toJson();
        Logger.logRequest(TAG, LogSection.Message, "DeleteMessage", HttpMethod.POST, request);
        String result = WebServiceClient.getInstance().sendRequest(url, body, HttpMethod.POST.name());
        if (result != null) {
            DeleteMessageResponse response = new MessageDeleteResponseParser().parse(result);
            if (response != null) {
                // The request is attached to the parsed response too, so the success path and the
                // failure paths return the same shape.
                response.setRequest(request);
                Logger.logResponse(TAG, LogSection.Network, "DeleteMessage", request.getUrl(), response);
                return response;
            }
            Logger.logWarning(TAG, LogSection.Message, "MessageDeleteResponseParser return null");
            return defaultResponse;
        }
        Logger.logWarning(TAG, LogSection.Message, "Unable to get response from server");
        return defaultResponse;
    }

    public MessageDetailsResponse getMessageDetails(MessageDetailsRequest request)
    {
        String url = request.getUrl();
        Logger.logRequest(TAG, LogSection.Message, "GetMessageDetails", HttpMethod.POST, request);
        String result = WebServiceClient.getInstance().sendRequest(url, request.toJson(), HttpMethod.POST.name());
        if (result != null) {
            MessageDetailsResponse response = new MessageDetailsResponseParser().parse(result);
            if (response != null) {
                Logger.logResponse(TAG, LogSection.Network, "GetMessageDetails", request.getUrl(), response);
                return response;
            }
            Logger.logWarning(TAG, LogSection.Message, "getMessageDetails return null");
            // This never returns null. Callers decide success from the response fields.
            return new MessageDetailsResponse();
        }
        Logger.logWarning(TAG, LogSection.Message, "Unable to get response from server");
        return new MessageDetailsResponse();
    }

    @Nullable
    public MessageListResponse listMessages(MessageListRequest request)
    {
        String url = request.getUrl();
        Logger.logPagedRequest(TAG, LogSection.Message, "ListMessages", HttpMethod.POST, request, request.getPageIndex(), request.getPageSize());
        // Declared outside the try so the finally block can log whatever was parsed. That is null
        // if there was no reply or an exception was thrown.
        MessageListResponse response = null;
        try {
            String result = WebServiceClient.getInstance().sendRequest(url, request.toJson(), HttpMethod.POST.name());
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
            // Runs on every return path, so each call logs a response, even a null one.
            Logger.logResponse(TAG, LogSection.Network, "ListMessages", request.getUrl(), response);
        }
    }

    /**
     * Never returns null. An empty response stands for both a missing reply and a parse failure.
     */
    public SystemInfoResponse getSystemInfo(SystemInfoRequest request)
    {
        String url = request.getUrl();
        Logger.logRequest(TAG, LogSection.Message, "GetSystemInfo", HttpMethod.POST, request);
        String result = WebServiceClient.getInstance().sendRequest(url, request.toJson(), HttpMethod.POST.name());
        if (result != null) {
            SystemInfoResponse response = new SystemInfoResponseParser().parse(result);
            if (response != null) {
                Logger.logResponse(TAG, LogSection.Network, "GetSystemInfo", request.getUrl(), response);
                return response;
            }
            Logger.logWarning(TAG, LogSection.Message, "GetSystemInfo return null");
            return new SystemInfoResponse();
        }
        Logger.logWarning(TAG, LogSection.Message, "GetSystemInfo: Unable to get response from server");
        return new SystemInfoResponse();
    }

    public SendMessageResponse sendMessage(SendMessageRequest request)
    {
        String url = request.getUrl();
        JSONObject body = request.toJson();
        Logger.logRequest(TAG, LogSection.Message, "SendMessage", HttpMethod.POST, request);
        // A null body is rejected before any network call, after the request has already been
        // logged.
        if (body == null) {
            SendMessageResponse response = new SendMessageResponse();
            response.setErrorMessage("Invalid JSON Parsing");
            return response;
        }
        String result = WebServiceClient.getInstance().sendRequest(url, body, HttpMethod.POST.name());
        if (result != null) {
            SendMessageResponse response = new MessageSendResponseParser().parse(result);
            if (response != null) {
                Logger.logResponse(TAG, LogSection.Network, "SendMessage", request.getUrl(), response);
                return response;
            }
            Logger.logWarning(TAG, LogSection.Message, "MessageSendResponseParser return null");
            // An empty response rather than null, so MessageManager can still attach the request
            // identifiers.
            return new SendMessageResponse();
        }
        Logger.logWarning(TAG, LogSection.Message, "Unable to get response from server");
        return new SendMessageResponse();
    }

    @Nullable
    public MessageStatusResponse updateMessageStatus(UpdateMessageStatusRequest request)
    {
        String url = request.getUrl();
        JSONObject body = request.toJson();
        Logger.logRequest(TAG, LogSection.Message, "UpdateIpMessageStatus", HttpMethod.POST, request);
        String result = WebServiceClient.getInstance().sendRequest(url, body, HttpMethod.POST.name());
        // Stays null when there is no reply or the parser returns null, and is logged in either
        // case. MessageManager treats null as failure.
        MessageStatusResponse response;
        if (result != null) {
            response = new MessageStatusResponseParser().parse(result);
        } else {
            response = null;
        }
        Logger.logResponse(TAG, LogSection.Network, "UpdateIpMessageStatus", request.getUrl(), response);
        return response;
    }
}
