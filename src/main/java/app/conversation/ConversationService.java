/*
 * Sends conversation requests to the server and turns each JSON reply into a model object. Every
 * request method takes the endpoint from request.getAction(), builds the body with
 * toJsonDefault(), logs the request, posts it through the shared ServerConnector, hands the reply
 * text to a parser for that call, and logs what it got back. One lazily created instance is shared
 * through getInstance, and the class holds no other state. The methods differ in how they treat a
 * null body, a null reply and exceptions: most return null on failure, createConversation can
 * return an error-carrying model, and leaveConversation builds a failed response rather than
 * returning null for a bad reply.
 */
package app.conversation;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.api.parser.DeviceResponseParser;
import app.chat.request.CreateConversationRequest;
import app.chat.request.DeleteConversationRequest;
import app.chat.request.GetConversationDetailsRequest;
import app.chat.request.LeaveConversationRequest;
import app.chat.request.ListConversationsRequest;
import app.chat.request.UpdateConversationAdminsRequest;
import app.chat.request.UpdateConversationDetailsRequest;
import app.chat.request.UpdateConversationStatusRequest;
import app.chat.request.UpdateParticipantsRequest;
import app.contacts.model2.LogSection;
import app.conversation.json.ConversationDetailsParser;
import app.conversation.json.ConversationInfoParser;
import app.conversation.json.ConversationPageParser;
import app.conversation.json.ConversationParser;
import app.conversation.json.ConversationParticipantsParser;
import app.conversation.json.ConversationStatusParser;
import app.conversation.json.LeaveConversationParser;
import app.conversation2.ConversationCreateModel;
import app.conversation2.ConversationDetailsModel;
import app.conversation2.ConversationItemModel;
import app.conversation2.ConversationsListModel;
import app.conversation2.ConversationUpdateDetailsModel;
import app.conversation2.GroupConversation;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.member.ApiResponse;
import app.messages.response.ConversationLeaveResponse;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;

import org.json.JSONObject;

public class ConversationService
{
    /**
     * Log tag given to every Logger call below; ConversationDetailsParser uses the same value.
     */
    private static final String TAG = "b";

    /**
     * The one instance handed out by getInstance; it is created on the first call and kept in this
     * static field afterward.
     */
    private static ConversationService sharedInstance;

    public static ConversationService getInstance()
    {
        // The first call creates the instance; every later call returns that same object.
        if (sharedInstance == null)
        {
            sharedInstance = new ConversationService();
        }
        return sharedInstance;
    }

    /**
     * Send Create Conversation to API
     *
     * @param request Create Conversation request
     * @return Conversation Create Model
     */
    @Nullable
    public ConversationCreateModel createConversation(final CreateConversationRequest request)
    {
        final String url = request.getAction();
        final JSONObject jsonRequest = request.toJsonDefault();

        Logger.logRequest(TAG, LogSection.Message, "CreateConversation", HttpMethod.POST, request);

        // When toJsonDefault gives null, nothing is sent. Other methods return null in this case,
        // but this one returns a model holding request.getLastError(), so the caller still gets an
        // error message.
        if (jsonRequest == null)
        {
            ConversationCreateModel conversationCreateModel = new ConversationCreateModel();
            conversationCreateModel.setErrorMessage(request.getLastError());
            Logger.logResponse(TAG, LogSection.Network, "CreateConversation", request.getAction(), conversationCreateModel);
            return conversationCreateModel;
        }

        // The reply text goes to the parser without a null check; ConversationParser.parse catches
        // the exception a null string causes and returns null.
        String response = ServerConnector.getInstance().getResponseFromServer(url, jsonRequest, HttpMethod.POST.name());
        ConversationCreateModel conversation = new ConversationParser().parse(response);

        // The parser returns null when reading fails, so only a fully read model gets the two
        // fields below.
        if (conversation != null)
        {
            // The parser never reads these two values, so they are copied from the request: the
            // member id becomes the sequence and isSkipParticipants becomes the flagged value.
            conversation.setSequence(request.getMemberId());
            conversation.setFlagged(request.isSkipParticipants());
        }

        Logger.logResponse(TAG, LogSection.Network, "CreateConversation", request.getAction(), conversation);
        return conversation;
    }

    /**
     * Send delete  message to server
     *
     * @param request Delete Conversation request
     * @return Device response api
     */
    @Nullable
    public ApiResponse deleteConversation(final DeleteConversationRequest request)
    {
        final String url = request.getAction();
        final JSONObject jsonRequest = request.toJsonDefault();

        Logger.logRequest(TAG, LogSection.Message, "DeleteConversation", HttpMethod.POST, request);

        // With no body there is no network call and no response log; the error is logged and null
        // is returned.
        if (jsonRequest == null)
        {
            Logger.logError(TAG, LogSection.Network, "DeleteConversation: json param is null");
            return null;
        }

        String response = ServerConnector.getInstance().getResponseFromServer(url, jsonRequest, HttpMethod.POST.name());
        ApiResponse data = null;
        // A null reply skips parsing, so null is both logged and returned.
        if (response != null)
        {
            data = new DeviceResponseParser().parse(response);
        }

        Logger.logResponse(TAG, LogSection.Network, "DeleteConversation", request.getAction(), data);
        return data;
    }

    @Nullable
    public ConversationDetailsModel getConversationDetails(final GetConversationDetailsRequest request)
    {
        final String url = request.getAction();

        Logger.logRequest(TAG, LogSection.Message, "GetConversationDetails", HttpMethod.POST, request);
        ConversationDetailsModel data = null;
        // The body is not checked for null here; whatever toJsonDefault returns is posted. Any
        // exception thrown while posting or parsing is caught below, so the method returns null
        // instead of throwing.
        try
        {
            String response = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (response != null)
            {
                data = new ConversationDetailsParser().parse(response);
                if (data != null)
                {
                    // The current member id is set from the request after parsing. The response's
                    // ConversationId is stored separately by the parser.
                    data.setCurrentMemberId(request.getMemberId());
                }
            }
        }
        catch (Exception ex)
        {
            Logger.logErrorWithException(TAG, LogSection.Message, ex.toString(), ex);
        }
        finally
        {
            // This runs on both paths, so the response log is written even after an exception,
            // then with a null model.
            Logger.logResponse(TAG, LogSection.Network, "GetConversationDetails", request.getAction(), data);
        }
        return data;
    }

    /**
     * List Conversations from api
     *
     * @param request request to list conversation
     * @return conversation list model
     */
    @Nullable
    public ConversationsListModel listConversations(final ListConversationsRequest request)
    {
        final String url = request.getAction();
        // The page index and page size are logged with the request.
        Logger.logPagedRequest(TAG, LogSection.Message, "ListConversations", HttpMethod.POST, request, request.getPageIndex(), request.getPageSize());
        ConversationsListModel data = null;
        try
        {
            // As in getConversationDetails, the body is not null-checked, and any exception ends
            // with a null list rather than propagating to the caller.
            String response = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());

            if (response != null)
            {
                data = new ConversationPageParser().parse(response);
            }
        }
        catch (Exception ex)
        {
            Logger.logErrorWithException(TAG, LogSection.Message, "getConversationList: ", ex);
        }
        finally
        {
            Logger.logResponse(TAG, LogSection.Network, "ListConversations", request.getAction(), data);
        }
        return data;
    }

    /**
     * Leave current Conversation
     * Should call from background thread
     *
     * @param request Leave Conversation request
     * @return Conversation Leave response
     */
    @WorkerThread
    @Nullable
    public ConversationLeaveResponse leaveConversation(final LeaveConversationRequest request)
    {
        final String url = request.getAction();
        final JSONObject jsonRequest = request.toJsonDefault();

        Logger.logRequest(TAG, LogSection.Message, "LeaveConversation", HttpMethod.POST, request);

        // A null body is the only case where this method returns null; every path after this check
        // returns a response object.
        if (jsonRequest == null)
        {
            Logger.logError(TAG, LogSection.Network, "LeaveConversation: json param is null");
            return null;
        }

        String jsonResponse = ServerConnector.getInstance().getResponseFromServer(url, jsonRequest, HttpMethod.POST.name());
        ConversationLeaveResponse response = null;
        if (jsonResponse != null)
        {
            response = new LeaveConversationParser().parse(jsonResponse);
        }

        // Covers both a null reply and a reply the parser could not read. The caller gets a failed
        // response with the localized SYS_UNKNOWN message and the request's conversation id,
        // instead of null.
        if (response == null)
        {
            response = new ConversationLeaveResponse();
            response.setSuccess(false);
            response.setDisplayErrorMessage(ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
            response.setConversationId(request.getConversationId());
        }

        // A parsed reply whose conversation id reads 0 is given the request's id. For example,
        // with request id 42 and reply "ConversationId": 0, the returned response carries 42.
        if (response.getConversationId() == 0)
        {
            response.setConversationId(request.getConversationId());
        }

        Logger.logResponse(TAG, LogSection.Network, "LeaveConversation", request.getAction(), response);
        return response;
    }

    /**
     * Make contact Conversation Admin
     *
     * @param request Update admin in conversation
     * @return Group Conversation
     */
    @Nullable
    public GroupConversation updateConversationAdmins(final UpdateConversationAdminsRequest request)
    {
        final String url = request.getAction();
        Logger.logRequest(TAG, LogSection.Message, "UpdateConversationAdmins", HttpMethod.POST, request);
        GroupConversation data = null;

        try
        {
            // Posts without checking the body for null. Exceptions from posting or parsing are
            // caught, logged with their text, and leave the result null.
            String response = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (response != null)
            {
                data = new ConversationParticipantsParser().parse(response);
                if (data != null)
                {
                    // The parsed model is given the whole request through setContact before it is
                    // returned.
                    data.setContact(request);
                }
            }
        }
        catch (Exception ex)
        {
            Logger.logErrorWithException(TAG, LogSection.Message, ex.toString(), ex);
        }
        finally
        {
            Logger.logResponse(TAG, LogSection.Network, "UpdateConversationAdmins", request.getAction(), data);
        }
        return data;
    }

    /**
     * Update conversation participant
     *
     * @param request Update participants of conversation
     * @return Conversation Details
     */
    @Nullable
    public ConversationDetailsModel updateConversationParticipants(final UpdateParticipantsRequest request)
    {
        final String url = request.getAction();
        final JSONObject jsonObject = request.toJsonDefault();

        Logger.logRequest(TAG, LogSection.Message, "UpdateConversationParticipants", HttpMethod.POST, request);

        // Neither the body nor the reply is checked for null. ConversationDetailsParser.parse
        // catches the exception from a null or unreadable reply and returns null, so null is the
        // failure result.
        String response = ServerConnector.getInstance().getResponseFromServer(url, jsonObject, HttpMethod.POST.name());
        // Unlike getConversationDetails, no current member id is set on the parsed model here.
        ConversationDetailsModel data = new ConversationDetailsParser().parse(response);

        Logger.logResponse(TAG, LogSection.Network, "UpdateConversationParticipants", request.getAction(), data);
        return data;
    }

    /**
     * Update conversation details
     *
     * @param request Update details of conversation
     * @return Conversation Update Details Model
     */
    @Nullable
    public ConversationUpdateDetailsModel updateConversationDetails(final UpdateConversationDetailsRequest request)
    {
        final String url = request.getAction();
        final JSONObject jsonRequest = request.toJsonDefault();

        Logger.logRequest(TAG, LogSection.Message, "UpdateConversationDetails", HttpMethod.POST, request);
        // A null body returns null before any network call is made.
        if (jsonRequest == null)
        {
            Logger.logError(TAG, LogSection.Network, "UpdateConversationDetails: json param is null");
            return null;
        }

        String response = ServerConnector.getInstance().getResponseFromServer(url, jsonRequest, HttpMethod.POST.name());
        // The reply, which may be null, goes straight to ConversationInfoParser without a check.
        ConversationUpdateDetailsModel data = new ConversationInfoParser().parse(response);

        Logger.logResponse(TAG, LogSection.Network, "UpdateConversationDetails", request.getAction(), data);
        return data;
    }

    /**
     * Change conversation status
     *
     * @param request Update Conversation status
     * @return Conversation item
     */
    @Nullable
    public ConversationItemModel updateConversationStatus(final UpdateConversationStatusRequest request)
    {
        final String url = request.getAction();
        final JSONObject jsonRequest = request.toJsonDefault();

        Logger.logRequest(TAG, LogSection.Message, "UpdateConversationStatus", HttpMethod.POST, request);
        // Follows the same null-body rule as updateConversationDetails: null is returned and
        // nothing is posted.
        if (jsonRequest == null)
        {
            Logger.logError(TAG, LogSection.Network, "UpdateConversationStatus: json param is null");
            return null;
        }

        String response = ServerConnector.getInstance().getResponseFromServer(url, jsonRequest, HttpMethod.POST.name());
        // As in updateConversationDetails, the raw reply goes to ConversationStatusParser
        // unchecked.
        ConversationItemModel data = new ConversationStatusParser().parse(response);

        Logger.logResponse(TAG, LogSection.Network, "UpdateConversationStatus", request.getAction(), data);
        return data;
    }

}
