/*
 * Sends scheduled-message requests to the server and turns each reply into a typed result object.
 * Every operation method logs the request, then POSTs request.toJsonDefault() to the URL from
 * request.getAction() through ServerConnector. It parses the reply with that operation's own
 * parser and logs the result in a finally block. A missing reply, a parser returning null, or any
 * Exception inside the try yields a freshly built empty result instead, so callers such as
 * ScheduledMessageEvents get an object rather than null.
 */
package app.schedule;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.messages.parse.ResultCodeParser;
import app.messages.parse.ResultResponseParser;
import app.messages.parse.ResultStatusParser;
import app.messages.parse.ScheduledMessageDetailParser;
import app.messages.parse.ScheduledMessageIdParser;
import app.messages.parse.ScheduledMessageListParser;
import app.messages.parse.ScheduledMessageResponseParser;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;
import app.scheduledmessage.AddScheduledMessage;
import app.scheduledmessage.DeleteScheduledMessage;
import app.scheduledmessage.DisableScheduledMessage;
import app.scheduledmessage.EnableScheduledMessage;
import app.scheduledmessage.GetScheduledMessageDetails;
import app.scheduledmessage.ListScheduledMessages;
import app.scheduledmessage.UpdateScheduledMessage;
import app.scheduling.ScheduledCall;
import app.scheduling.ScheduledContact;
import app.scheduling.ScheduledMessageEntry;
import app.scheduling.ScheduledMessageInfo;
import app.scheduling.ScheduledMessageList;
import app.scheduling.ScheduledMessageReceipt;
import app.scheduling.ScheduledRecipient;

/**
 *
 * Service class for scheduled messages
 *
 */
public class ScheduledMessageService
{
    /**
     * Tag passed to every Logger call in this class.
     */
    private final static String LOG_TAG = "b";
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static ScheduledMessageService instance;

    /**
     * Returns the same instance on every call after the first one creates it.
     */
    public  static ScheduledMessageService getInstance()
    {
        if(instance == null)
        {
            instance=new ScheduledMessageService();
        }
        return instance;
    }

    /**
     * Requests a scheduled message to be added
     *
     */
    public ScheduledMessageEntry addScheduledMessage(AddScheduledMessage request)
    {
        // A new object is built on each call, and every failure path returns it. On the no-reply
        // and null-parse paths this method sets no error message on it; only the exception path
        // does.
        ScheduledMessageEntry emptyResponse=new ScheduledMessageEntry();
        // getAction() and the request log run outside the try, so a null request, or a failure in
        // either call, propagates to the caller instead of becoming an empty result.
        String requestUrl=request.getAction();
        Logger.logRequest(LOG_TAG, LogSection.Network, "AddScheduledMessage", HttpMethod.POST, request);
        // parsed server reply; the empty response is returned whenever there is none
        ScheduledMessageEntry result=null;
        try
        {
            // The body is the request's default JSON and the method string is "POST". A null reply
            // means the server gave none.
            String respFromServer = ServerConnector.getInstance().getResponseFromServer(requestUrl, request.toJsonDefault(), HttpMethod.POST.name());
            if (respFromServer == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "addScheduledMessage: No response from server");
                // result is assigned before returning so that the finally block logs the empty
                // response rather than null.
                result = emptyResponse;
                return result;
            }
            // A fresh parser is created per call, and a null from it is handled below exactly like
            // a missing reply.
            result = new ScheduledMessageIdParser().parse(respFromServer);
            if (result == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "addScheduledMessage: AddScheduledMessageResponseParser return null");
                result = emptyResponse;
                return result;
            }
        }
        catch (Exception e)
        {
            // Any Exception from the connection, the JSON building or the parser ends up here,
            // including unchecked ones.
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "addScheduledMessage" + e.toString(),e);
            result = emptyResponse;
            // result and emptyResponse are the same object, so setting the message after the
            // assignment still reaches the returned value.
            emptyResponse.setErrorMessage(e.toString());
        }
        finally
        {
            // Runs on every exit from the try, including the early returns above, and by then
            // result holds either the parsed object or the empty one.
            Logger.logResponse(LOG_TAG, LogSection.Network, "AddScheduledMessage", request.getAction(), result);
        }
        // Reached after a successful parse or after the catch block, and it never returns null on
        // either path.
        return result;
    }

    /**
     * Method to Delete a scheduled message
     *
     */
    public ScheduledCall deleteScheduledMessage(DeleteScheduledMessage request)
    {
        // Uses the same pattern as addScheduledMessage, with ResultResponseParser producing the
        // ScheduledCall.
        ScheduledCall emptyResponse=new ScheduledCall();
        String requestUrl=request.getAction();
        Logger.logRequest(LOG_TAG, LogSection.Network, "DeleteScheduledMessage", HttpMethod.POST, request);
        ScheduledCall result=null;
        try
        {
            String respFromServer = ServerConnector.getInstance().getResponseFromServer(requestUrl, request.toJsonDefault(), HttpMethod.POST.name());
            if (respFromServer == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "deleteScheduledMessage: No response from server");
                result = emptyResponse;
                return result;
            }
            // A parser result of null falls back to the empty ScheduledCall without an error
            // message, which ScheduledMessageEvents reports as "Server Error" unless isSuccess()
            // is true.
            result = new ResultResponseParser().parse(respFromServer);
            if (result == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "deleteScheduledMessage: DeleteScheduledMessageResponseParser return null");
                result = emptyResponse;
                return result;
            }
        }
        catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "deleteScheduledMessage" + e.toString(),e);
            result = emptyResponse;
            // For example, an I/O failure leaves the exception's toString() text here, and that
            // text becomes the failure status upstream.
            emptyResponse.setErrorMessage(e.toString());
        }
        finally {
            // Logs through the finally block even after the early returns, using
            // request.getAction() a second time.
            Logger.logResponse(LOG_TAG, LogSection.Network, "DeleteScheduledMessage", request.getAction(), result);
        }
        return result;

    }

    /**
     * Disables a scheduled message
     *
     */
    public ScheduledContact disableScheduledMessage(DisableScheduledMessage request)
    {
        // Follows the same request, parse and fallback sequence, with ResultStatusParser producing
        // the ScheduledContact.
        ScheduledContact emptyResponse=new ScheduledContact();
        String requestUrl=request.getAction();
        Logger.logRequest(LOG_TAG, LogSection.Network, "DisableScheduledMessage", HttpMethod.POST, request);
        ScheduledContact result=null;
        try
        {
            String respFromServer = ServerConnector.getInstance().getResponseFromServer(requestUrl, request.toJsonDefault(), HttpMethod.POST.name());
            if (respFromServer == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "disableScheduledMessage: No response from server");
                result = emptyResponse;
                return result;
            }
            // The parse outcome is assigned to result first, so a null return is caught by the
            // check below rather than returned.
            result = new ResultStatusParser().parse(respFromServer);
            if (result == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "disableScheduledMessage: DisableScheduledMessageResponseParser return null");
                result = emptyResponse;
                return result;
            }
        }
        catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "disableScheduledMessage" + e.toString(),e);
            result = emptyResponse;
            // Sets the message on the object already stored in result, so the disable failure
            // carries the exception text.
            emptyResponse.setErrorMessage(e.toString());
        }
        finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "DisableScheduledMessage", request.getAction(), result);
        }
        return result;
    }

    /**
     * Enables a scheduled message
     *
     */
    public ScheduledRecipient enableScheduledMessage(EnableScheduledMessage request)
    {
        // Follows the same sequence, with ResultCodeParser producing the ScheduledRecipient.
        ScheduledRecipient emptyResponse=new ScheduledRecipient();
        String requestUrl=request.getAction();
        Logger.logRequest(LOG_TAG, LogSection.Network, "EnableScheduledMessage", HttpMethod.POST, request);
        ScheduledRecipient result=null;
        try
        {
            String respFromServer = ServerConnector.getInstance().getResponseFromServer(requestUrl, request.toJsonDefault(), HttpMethod.POST.name());
            if (respFromServer == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "enableScheduledMessage: No response from server");
                result = emptyResponse;
                return result;
            }
            // Parsing happens inside the try, so a parser exception becomes an empty
            // ScheduledRecipient carrying the exception text instead of escaping.
            result = new ResultCodeParser().parse(respFromServer);
            if (result == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "enableScheduledMessage: EnableScheduledMessageResponseParser return null");
                result = emptyResponse;
                return result;
            }
        }
        catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "enableScheduledMessage" + e.toString(),e);
            result = emptyResponse;
            emptyResponse.setErrorMessage(e.toString());
        }
        finally {
            // Logs the enable outcome on every exit path, whether parsed or empty.
            Logger.logResponse(LOG_TAG, LogSection.Network, "EnableScheduledMessage", request.getAction(), result);
        }
        return result;
    }

    /**
     * Gets the details of a scheduled message
     *
     */
    public ScheduledMessageInfo getScheduledMessageDetails(GetScheduledMessageDetails request)
    {
        // The returned ScheduledMessageInfo is read by ScheduledMessageEvents only through its
        // BaseResponse methods.
        ScheduledMessageInfo emptyResponse=new ScheduledMessageInfo();
        String requestUrl=request.getAction();
        Logger.logRequest(LOG_TAG, LogSection.Network, "GetScheduledMessageDetails", HttpMethod.POST, request);
        ScheduledMessageInfo result=null;
        try
        {
            String respFromServer = ServerConnector.getInstance().getResponseFromServer(requestUrl, request.toJsonDefault(), HttpMethod.POST.name());
            if (respFromServer == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "getScheduledMessageDetails: No response from server");
                result = emptyResponse;
                return result;
            }
            // ScheduledMessageDetailParser turns the reply into the details object, and a null
            // from it falls back to the empty one.
            result = new ScheduledMessageDetailParser().parse(respFromServer);
            if (result == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "getScheduledMessageDetails: GetScheduledMessagesResponseParser return null");
                result = emptyResponse;
                return result;
            }
        }
        catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "getScheduledMessageDetails" + e.toString(),e);
            result = emptyResponse;
            // The exception text stored here is what makes the details failure event carry a
            // non-null error message.
            emptyResponse.setErrorMessage(e.toString());
        }
        finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "GetScheduledMessageDetails", request.getAction(), result);
        }
        return result;
    }

    /**
     * Gets one page of the list of scheduled messages
     *
     */
    public ScheduledMessageList listScheduledMessages(ListScheduledMessages request)
    {
        // Returns one page of scheduled messages, with the page chosen by the request's own
        // fields.
        ScheduledMessageList emptyResponse=new ScheduledMessageList();
        String requestUrl=request.getAction();
        // Unlike the other methods, this uses logPagedRequest, which also records the request's
        // page index and page size. The paging values are only logged here; what reaches the
        // server is whatever toJsonDefault() serializes.
        Logger.logPagedRequest(LOG_TAG, LogSection.Network, "ListScheduledMessages", HttpMethod.POST, request,request.getPageIndex(),request.getPageSize());
        ScheduledMessageList result=null;
        try
        {
            String respFromServer = ServerConnector.getInstance().getResponseFromServer(requestUrl, request.toJsonDefault(), HttpMethod.POST.name());
            if (respFromServer == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "listScheduledMessages: No response from server");
                result = emptyResponse;
                return result;
            }
            // A null from ScheduledMessageListParser is treated like a missing reply and yields
            // the empty list object.
            result = new ScheduledMessageListParser().parse(respFromServer);
            if (result == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "listScheduledMessages: ListScheduledMessagesResponseParser return null");
                result = emptyResponse;
                return result;
            }
        }
        catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "listScheduledMessages" + e.toString(),e);
            result = emptyResponse;
            emptyResponse.setErrorMessage(e.toString());
        }
        finally {
            // Logs the list result on every exit, including the early fallback returns.
            Logger.logResponse(LOG_TAG, LogSection.Network, "ListScheduledMessages", request.getAction(), result);
        }
        return result;
    }

    /**
     * Updates a scheduled message
     *
     */
    public ScheduledMessageReceipt updateScheduledMessage(UpdateScheduledMessage request)
    {
        // Follows the same sequence, with ScheduledMessageResponseParser producing the
        // ScheduledMessageReceipt.
        ScheduledMessageReceipt emptyResponse=new ScheduledMessageReceipt();
        String requestUrl=request.getAction();
        Logger.logRequest(LOG_TAG, LogSection.Network, "UpdateScheduledMessage", HttpMethod.POST, request);
        ScheduledMessageReceipt result=null;
        try
        {
            String respFromServer = ServerConnector.getInstance().getResponseFromServer(requestUrl, request.toJsonDefault(), HttpMethod.POST.name());
            if (respFromServer == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "updateScheduledMessage: No response from server");
                result = emptyResponse;
                return result;
            }
            // The parser is created fresh per call, so no parsing state carries over between
            // updates.
            result = new ScheduledMessageResponseParser().parse(respFromServer);
            if (result == null)
            {
                Logger.logError(LOG_TAG, LogSection.Network, "updateScheduledMessage: UpdateScheduledMessageResponseParser return null");
                result = emptyResponse;
                return result;
            }
        }
        catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "updateScheduledMessage" + e.toString(),e);
            result = emptyResponse;
            // Sets the message on the returned object itself, since result already refers to
            // emptyResponse.
            emptyResponse.setErrorMessage(e.toString());
        }
        finally {
            // Runs last on every path, logging whichever receipt is about to be returned.
            Logger.logResponse(LOG_TAG, LogSection.Network, "UpdateScheduledMessage", request.getAction(), result);
        }
        return result;
    }
}
