/*
 * Runs a details or list fetch through MbnApiClient and reports the outcome to MbnEventNotifier.
 * The response object is the payload of a success or failure event named after the call. Before a
 * failure event is sent, a response with no error message is given "Server Error".
 */
package app.mbn.service;

import app.member.model.BaseResponse;
import b.a.a.d.e.f.responses.MessageResponse;
import b.a.a.a.a.f.requests.MbnDetailsRequest;
import b.a.a.a.a.f.requests.MbnListRequest;
import app.observer.MbnEventNotifier;

public class MbnRequestHandler {

    private static MbnRequestHandler instance;
    private final String TAG = MbnRequestHandler.class.getSimpleName();

    public MbnRequestHandler() {
    }

    public static MbnRequestHandler getInstance() {
        if(instance == null) {
            instance = new MbnRequestHandler();
        }
        return instance;
    }

    public void fetchMbnDetails(final MbnDetailsRequest mbnDetailsRequest) {
        MessageResponse getMbnDetailsResponse = null;
        // getMbnDetails builds a fallback instead of returning null, so setMessageContent needs no
        // null check. The request is attached whatever the outcome.
        getMbnDetailsResponse = MbnApiClient.getInstance().getMbnDetails(mbnDetailsRequest);
        getMbnDetailsResponse.setMessageContent(mbnDetailsRequest);
        // isSuccess() decides between the success and failure events.
        if(getMbnDetailsResponse.isSuccess()) {
            MbnEventNotifier.getInstance().onEvent("EVENT_GET_MBN_DETAILS_SUCCESS", null, null, getMbnDetailsResponse);
        } else {
            // "Server Error" is set only when getErrorMessage() is null; otherwise the error
            // message is left as it is.
            if(getMbnDetailsResponse.getErrorMessage() == null) {
                getMbnDetailsResponse.setErrorMessage("Server Error");
            }
            MbnEventNotifier.getInstance().onEvent("EVENT_GET_MBN_DETAILS_FAILURE", null, null, getMbnDetailsResponse);
        }
    }

    public void fetchMbnList(final MbnListRequest mbnListRequest) {
        // Only BaseResponse methods are used here. The object sent with the event is still the
        // MessageBundlesResponse from listMbns.
        BaseResponse messageBundlesResponse = null;
        messageBundlesResponse = MbnApiClient.getInstance().listMbns(mbnListRequest);
        if(messageBundlesResponse.isSuccess()) {
            MbnEventNotifier.getInstance().onEvent("EVENT_LIST_MBNS_SUCCESS", null, null, messageBundlesResponse);
        } else {
            if(messageBundlesResponse.getErrorMessage() == null) {
                messageBundlesResponse.setErrorMessage("Server Error");
            }
            MbnEventNotifier.getInstance().onEvent("EVENT_LIST_MBNS_FAILURE", null, null, messageBundlesResponse);
        }
    }


}
