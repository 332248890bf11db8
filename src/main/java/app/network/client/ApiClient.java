/*
 * Sends account and device requests to the server through ServerConnector and turns the raw
 * response text into typed results. Each method reads the URL and JSON body from its request, logs
 * the request, posts it, parses a non-null reply with the matching parser and logs the outcome.
 * Instances hold no state; only the static last-seen push token is shared across calls.
 * registerDevice can also start a device-wipe follow-up.
 */
package app.network.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.AuthenticationResponseParser;
import app.api.parser.DeviceResponseParser;
import app.api.parser.ProfileParser;
import app.api.parser.SimpleResponseParser;
import app.chat.request.AuthenticateRequest;
import app.chat.request.CompleteDeviceActionRequest;
import app.chat.request.DevicePongRequest;
import app.chat.request.DeviceRegistrationRequest;
import app.chat.request.LogoutRequest;
import app.chat.request.PasswordRecoveryMailRequest;
import app.chat.request.RefreshAuthTokenRequest;
import app.chat.request.UpdatePushTokenRequest;
import app.cache.store.DomainStore;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.member.ApiResponse;
import app.member.AuthenticatedMember;
import app.member.LoginResponse;
import app.member.model.BaseResponse;
import app.messages.response.MessageHistoryStore;
import app.messaging.tasks.TaskDispatcher;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;

import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;

import org.json.JSONObject;

public class ApiClient {

    private static final String TAG = "b";
    private static ApiClient instance;

    private static final String deviceType = "MobilePhone";
    /**
     * Last push token passed to updatePushToken; the value NONE means no token has been seen yet,
     * which suppresses the change warning.
     */
    private static String pushToken = "NONE";

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Fetch pins.
     *
     * @param domainUrl domain to fetch the pins for.
     * @return the pins, or an empty string if the call failed.
     * @see ServerConnector#getPublicKeyPins(String)
     */
    @NonNull
    public String fetchIdpToken(final String domainUrl) {

        Logger.logDebug(TAG, LogSection.Network, "IDP is called");

        // An IllegalArgumentException from the connector is logged and mapped to an empty string,
        // which callers receive as the failure value instead of an exception.
        try {
            return ServerConnector.getInstance().getPublicKeyPins(domainUrl);
        } catch (IllegalArgumentException e) {
            Logger.logWarning(TAG, LogSection.Network, "IDP call error: " + e.toString());
            return "";
        }
    }

    public void onTokenReceived(final String pushToken) {
    }

    /**
     * Returns null when the connector gives no reply or throws IllegalArgumentException, a parsed
     * profile for a non-empty reply, and a failed LoginResponse carrying the domain-unreachable
     * error for an empty reply.
     */
    public LoginResponse login(final AuthenticateRequest request) {
        final String url = request.getAction();
        LoginResponse loginResponse = null;
        Logger.logRequest(TAG, LogSection.Network, "Login", HttpMethod.POST, request);

        String SLResponse;
        try {
            // request.toJsonDefault supplies the POST body, and HttpMethod.POST.name() passes the
            // method as the string POST.
            SLResponse = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());

            // The early return still runs the finally block, so a null reply is logged as a null
            // response.
            if (SLResponse == null) {
                return loginResponse;
            }

            // An empty body is treated as an unreachable domain rather than handed to the parser.
            if (!SLResponse.equalsIgnoreCase("")) {
                loginResponse = new ProfileParser().parse(SLResponse);
            } else {
                String errorCode = CTAppExtension.getAppContext().getString(R.string.domainWrongErrorCode);
                String errorMessage = CTAppExtension.getAppContext().getString(R.string.domainNotReachable);
                loginResponse = new LoginResponse(null, null, null, false, null, errorCode, errorMessage);
            }
        } catch (IllegalArgumentException e) {
            Logger.logWarning(TAG, LogSection.Network, "Login warn: "  + e.toString());
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "Login", request.getAction(), loginResponse);
        }
        return loginResponse;
    }

    /**
     * Unlike login, no exception is caught here; a null reply gives a null result, and anything
     * else goes to DeviceResponseParser.
     */
    public ApiResponse logout(final LogoutRequest request) {

        final String url = request.getAction();
        ApiResponse response = null;
        Logger.logRequest(TAG, LogSection.Network, "Logout", HttpMethod.POST, request);
        String SLResponse = ServerConnector.getInstance().getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());

        if (SLResponse != null) {
            response = new DeviceResponseParser().parse(SLResponse);
        }

        Logger.logResponse(TAG, LogSection.Network, "Logout", request.getAction(), response);
        return response;
    }

    public ApiResponse completeDeviceAction(final CompleteDeviceActionRequest request) {
        final String url = request.getAction();
        final JSONObject json = request.toJsonDefault();
        Logger.logRequest(TAG, LogSection.Network, "CompleteDeviceAction", HttpMethod.POST, request);

        @SuppressWarnings("UnusedAssignment")
        ApiResponse response = null;

        // A request that cannot be serialized returns null before any network call; the request is
        // already logged, but no response log is written.
        if(json == null) { return null; }

        String SLResponse = ServerConnector.getInstance().getResponseFromServer(url, json, HttpMethod.POST.name());

        if (SLResponse != null) {
            response = new DeviceResponseParser().parse(SLResponse);
        }

        Logger.logResponse(TAG, LogSection.Network, "CompleteDeviceAction", request.getAction(), response);

        return response;
    }

    @Nullable
    public ApiResponse devicePong(final DevicePongRequest request) {
        final String url = request.getAction();
        final JSONObject json = request.toJsonDefault();
        ApiResponse response;
        Logger.logRequest(TAG, LogSection.Network, "DevicePong", HttpMethod.POST, request);

        String SLResponse = ServerConnector.getInstance().getResponseFromServer(url, json, HttpMethod.POST.name());

        if (SLResponse != null) {
            response = new DeviceResponseParser().parse(SLResponse);
            Logger.logResponse(TAG, LogSection.Network, "DevicePong", request.getAction(), response);
            return response;
        }
        // Both branches log before returning, so every call produces one response log entry.
        Logger.logResponse(TAG, LogSection.Network, "DevicePong", request.getAction(), null);
        return null;
    }

    @Nullable
    public AuthenticatedMember refreshAuthenticationToken(final RefreshAuthTokenRequest request) {
        final String url = request.getAction();
        final JSONObject json = request.toJsonDefault();

        Logger.logRequest(TAG, LogSection.Network, "RefreshAuthenticationToken", HttpMethod.POST, request);

        // Uses the connector's non-blocking call and treats both a null and an empty reply as no
        // result, while logout and devicePong only check for null.
        String SLResponse = ServerConnector.getInstance().getResponseWithoutBlocking(url, json, HttpMethod.POST.name());
        @SuppressWarnings("UnusedAssignment")
        AuthenticatedMember callback = null;
        if (SLResponse != null && !SLResponse.isEmpty()) {
            callback = new AuthenticationResponseParser().parse(SLResponse);
        }
        Logger.logResponse(TAG, LogSection.Network, "RefreshAuthenticationToken", request.getAction(), callback);

        return callback;
    }

    @Nullable
    public ApiResponse registerDevice(final DeviceRegistrationRequest request) {
        // Starts with an empty response so the null-reply, parse-failure and exception paths have
        // an object to carry an error message; every path therefore returns a non-null object.
        ApiResponse mResponse = new ApiResponse();
        final String url = request.getAction();
        Logger.logRequest(TAG, LogSection.Network, "RegisterDevice", HttpMethod.POST, request);

        String SLResponse;
        JSONObject json = request.toJsonDefault();
        try {
            SLResponse = ServerConnector.getInstance().getResponseFromServer(url, json, HttpMethod.POST.name());

            if (SLResponse != null) {
                ApiResponse parsedResponse = new DeviceResponseParser().parse(SLResponse);

                if(parsedResponse != null) {
                    // Only a non-empty error code that maps to a known ServerErrorCode flagged
                    // isNotifyUser starts the wipe steps; unknown names give null and pass through
                    // as an ordinary failure.
                    if (!(parsedResponse.getErrorCode() == null || parsedResponse.getErrorCode().equals(""))) {
                        ServerErrorCode error = ServerErrorCode.fromNameOrNull(parsedResponse.getErrorCode());
                        if (error != null && error.isNotifyUser()) {
                            // The server requires a device wipe: report the action and mark local data for deletion.
                            long messageHistoryId = MessageHistoryStore.getInstance().getIdByUsernameAndUrl(request.getDeviceInfoExtra(), DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(CTAppExtension.getAppContext())));

                            // The follow-up request reuses the registration's token and member id,
                            // plus the message history id found for getDeviceInfoExtra and the
                            // stored domain's URL.
                            CompleteDeviceActionRequest completeDeviceActionRequest = new CompleteDeviceActionRequest(CTAppExtension.getAppContext(),
                                    request.getAuthenticationToken(), messageHistoryId, request.getMemberId());
                            // toJson(true) is built only for the debug log line; the request
                            // object itself is what goes to TaskDispatcher.
                            JSONObject bodyfinal = completeDeviceActionRequest.toJson(true);
                            Logger.debug("CTCompleteDeviceAction", "RegisterDevice FAILED: device required wipe - BODY=" + (bodyfinal != null ? bodyfinal.toString() : "NULL"));
                            TaskDispatcher.getInstance().getDeviceInfo(completeDeviceActionRequest);


                            // The three flags mark general, history and account data for deletion
                            // at the next logout, then MainAppManager.clearState runs; the parsed
                            // error is still returned to the caller.
                            AppPreferences.setDataToBeDeletedOnLogout(true, CTAppExtension.getAppContext());
                            AppPreferences.setHistoryDataToBeDeletedOnLogout(true, CTAppExtension.getAppContext());
                            AppPreferences.setAccountDataToBeDeletedOnLogout(true, CTAppExtension.getAppContext());

                            MainAppManager.clearState(CTAppExtension.getAppContext());
                        }
                    }
                    // Assigned after the wipe steps, so an exception thrown during them is
                    // recorded on the fresh response instead of the parsed one.
                    mResponse = parsedResponse;
                } else {
                    mResponse.setErrorMessage("Unable to parse JSON from Server");
                }
            } else {
                mResponse.setErrorMessage("Null Response from Server");
            }
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "updatePushToken: ", e);
            mResponse.setErrorMessage(e.toString());
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "RegisterDevice", request.getAction(), mResponse);
        }
        return mResponse;
    }

    @NonNull
    public BaseResponse sendPasswordRecoveryMail(PasswordRecoveryMailRequest mPasswordRecoveryMailRequest) {
        // Every path returns a non-null response: a null reply keeps this empty BaseResponse, and
        // a null parse result is replaced by a new one.
        BaseResponse mResponse = new BaseResponse();
        String mUrl = mPasswordRecoveryMailRequest.getUrl();
        String strongbox = "/SendPasswordRecoveryMail: " +  mUrl + "\n";
        // The body built with false is the one posted; the one built with true is only written to
        // the debug log.
        JSONObject mNotLoggedInBody = mPasswordRecoveryMailRequest.toJson(false);
        JSONObject mBody = mPasswordRecoveryMailRequest.toJson(true);
        Logger.logDebug(TAG, LogSection.Network,  strongbox + (mBody != null ? mBody.toString() : "BODY " + "IS " + "NULL"));
        String response;
        try {
            response = ServerConnector.getInstance().getResponseFromServer(mPasswordRecoveryMailRequest.getUrl(), mNotLoggedInBody, HttpMethod.POST.name());

            if(response != null) {
                SimpleResponseParser mSimpleResponseParser = new SimpleResponseParser();
                mResponse = mSimpleResponseParser.parse(response);
            }
            if(mResponse == null) {
                mResponse = new BaseResponse();
            }
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "Reset Password Error: ", e);
            mResponse.setErrorMessage(e.toString());
        }
        finally {
            Logger.logResponse(TAG, LogSection.Network, "SendPasswordRecoveryMail", mPasswordRecoveryMailRequest.getUrl(), mResponse);
        }
        return mResponse;
    }


    public ApiResponse updatePushToken(final UpdatePushTokenRequest request) {

        ApiResponse response = new ApiResponse();
        final String action = request.getAction();

        Logger.logRequest(TAG, LogSection.Network, "UpdatePushToken", HttpMethod.POST, request);

        // The warning fires only when a previous token is known and differs. For example, stored A
        // and requested B logs A and stores B; starting from the initial NONE, nothing is logged.
        if (ApiClient.pushToken.equals(request.getPushToken()) || ApiClient.pushToken.equals("NONE")) {
            // Token unchanged or not known yet.
        } else {
            Logger.logWarning(TAG, LogSection.Network, "UpdatePushToken: Push Token Changed. Previous token=" + ApiClient.pushToken);
        }
        // The new token is stored before the network call, so it is recorded even if the update
        // fails.
        ApiClient.pushToken = request.getPushToken();

        JSONObject body = request.toJsonDefault();
        String SLResponse;
        try {
            SLResponse = ServerConnector.getInstance().getResponseFromServer(action, body, HttpMethod.POST.name());

            // Null replies and unparseable replies each get a fresh response holding an error
            // message, so the method never returns null.
            if(SLResponse != null) {
                response = new DeviceResponseParser().parse(SLResponse);
                if(response == null) {
                    response = new ApiResponse();
                    response.setErrorMessage("Unable to parse JSON from Server");
                }
            } else {
                response = new ApiResponse();
                response.setErrorMessage("Null Response from Server");
            }
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "updatePushToken: ", e);
            response.setErrorMessage(e.toString());
        } finally {
            Logger.logResponse(TAG, LogSection.Network, "UpdatePushToken", request.getAction(), response);
        }
        return response;
    }
}
