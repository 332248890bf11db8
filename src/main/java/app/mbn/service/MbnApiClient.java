/*
 * Sends message-bundle detail and list requests to the server as POST calls through
 * ServerConnector and parses the raw reply with MessageDetailsParser or MessageListParser. Both
 * methods log the request first and the outgoing response in a finally block. Neither returns
 * null: a missing reply, a null parse result or a thrown exception all end in a locally built
 * fallback, and only the exception path stores its text as the error message.
 */
package app.mbn.service;

import androidx.annotation.NonNull;

import app.contacts.model2.LogSection;
import app.log.Logger;
import b.a.a.d.e.f.responses.MessageBundlesResponse;
import b.a.a.d.e.f.responses.MessageResponse;
import app.message.parser.MessageDetailsParser;
import app.message.parser.MessageListParser;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;
import b.a.a.a.a.f.requests.MbnDetailsRequest;
import b.a.a.a.a.f.requests.MbnListRequest;

public class MbnApiClient {

    private static MbnApiClient instance;
    private final String TAG = MbnApiClient.class.getSimpleName();

    public MbnApiClient() {
    }

    /**
     * Creates the instance on the first call and returns it afterwards; the public constructor
     * still allows separate instances.
     */
    public static MbnApiClient getInstance() {
        if(instance == null) {
            instance = new MbnApiClient();
        }
        return instance;
    }

    @NonNull
    public MessageResponse getMbnDetails(MbnDetailsRequest mbnDetailsRequest) {

        MessageResponse getMbnDetailsResponse = new MessageResponse();
        String action = mbnDetailsRequest.getAction();
        String response = null;
        Logger.logRequest(TAG, LogSection.Network, "GetMbnDetails", HttpMethod.POST, mbnDetailsRequest);
        try {
            response = ServerConnector.getInstance().getResponseFromServer(action, mbnDetailsRequest.toJsonDefault(), HttpMethod.POST.name());
            if(response == null) {
                Logger.logError(TAG,LogSection.Network,"getMbnDetails: No response from server");
                return getMbnDetailsResponse;
            }
            MessageDetailsParser parser = new MessageDetailsParser();
            MessageResponse parsedResponse = parser.parse(response);
            if(parsedResponse == null) {
                // fall back to the empty response instead of returning null
                Logger.logError(TAG,LogSection.Network,"getMbnDetails: GetMbnDetailsResponseParser return null");
                return getMbnDetailsResponse;
            }
            getMbnDetailsResponse = parsedResponse;
        } catch (Exception e) {
            Logger.logErrorWithException(TAG,LogSection.Network,"getMbnDetails" + e.toString(),e);
            getMbnDetailsResponse.setErrorMessage(e.toString());
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "GetMbnDetails", mbnDetailsRequest.getAction(), getMbnDetailsResponse);
        }
        return getMbnDetailsResponse;
    }

    @NonNull
    public MessageBundlesResponse listMbns(MbnListRequest mbnListRequest) {

        MessageBundlesResponse messageBundlesResponse = new MessageBundlesResponse();
        String action = mbnListRequest.getAction();
        String response = null;
        MessageBundlesResponse parsedResponse = null;
        Logger.logRequest(TAG, LogSection.Network, "ListMbns", HttpMethod.POST, mbnListRequest);
        try {
            response = ServerConnector.getInstance().getResponseFromServer(action, mbnListRequest.toJsonDefault(), HttpMethod.POST.name());
            if(response == null) {
                Logger.logError(TAG,LogSection.Network,"listMbns: No response from server");
            } else {
                MessageListParser parser = new MessageListParser();
                MessageBundlesResponse listResponse = parser.parse(response);
                if(listResponse == null) {
                    Logger.logError(TAG,LogSection.Network,"listMbns: ListMbnsResponseParser return null");
                } else {
                    listResponse.setBundle(mbnListRequest);
                    parsedResponse = listResponse;
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithException(TAG,LogSection.Network,"listMbns" + e.toString(),e);
            messageBundlesResponse.setErrorMessage(e.toString());
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "ListMbns", mbnListRequest.getAction(),
                    parsedResponse != null ? parsedResponse : messageBundlesResponse);
        }
        if(parsedResponse != null) {
            return parsedResponse;
        }
        // the fallback response gets the request attached after it was logged
        messageBundlesResponse.setBundle(mbnListRequest);
        return messageBundlesResponse;
    }

}
