/*
 * Runs each account and device operation through ApiClient and turns the outcome into a named
 * event for the rest of the app. Most handlers call the client, check for a non-null successful
 * response and fire a success or failure event with the response as payload. They use
 * CoreEventNotifier, or ConfigurationObserverHub for token refresh. Login does the most: on
 * success it saves session settings, starts sync timers, wipes local data when a different user
 * signs in, and stores domain and member details before announcing the login.
 */
package app.network.client;

import android.content.Context;

import app.sync.timers.TimerManager;

import app.chat.request.AuthenticateRequest;
import app.chat.request.CompleteDeviceActionRequest;
import app.chat.request.DevicePongRequest;
import app.chat.request.DeviceRegistrationRequest;
import app.chat.request.LogoutRequest;
import app.chat.request.PasswordRecoveryMailRequest;
import app.chat.request.RefreshAuthTokenRequest;
import app.chat.request.SystemInfoRequest;
import app.chat.request.UpdatePushTokenRequest;
import app.cache.store.DomainStore;
import app.cache.store.MemberStore;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.member.ApiResponse;
import app.member.LoginResponse;
import app.member.model.BaseResponse;
import app.message.manager.MessageService;
import app.observer.ConfigurationObserverHub;
import app.observer.CoreEventNotifier;

import com.dravenex.secureline.core.api.interfaces.SecureLineApi;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.timer.ForegroundSyncManager;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public class ApiFacade {

    private static final String TAG = "a";
    private static ApiFacade instance;

    public static ApiFacade getInstance() {
        if (instance == null) {
            instance = new ApiFacade();
        }
        return instance;
    }

    public void onCertPinsReceived(final String domainUrl){
        // Forwards the value from fetchIdpToken as the event payload, including the empty string
        // it returns on failure.
        String token = ApiClient.getInstance().fetchIdpToken(domainUrl);
        CoreEventNotifier.getInstance().onEvent("EVENT_CERT_PINS_RECEIVED", null, null, token);

    }

    public void onLoginResponse(final Context context,
                                final AuthenticateRequest request) {

        LoginResponse response = ApiClient.getInstance().login(request);

        if(response != null && response.isSuccess()) { // SUCCESS.
            // Session setup runs before the user check below, so timers and foreground sync are
            // already started when a different user triggers the wipe.
            AppPreferences.setUserLoggedIn(CTAppExtension.getAppContext(), true);
            TimerManager.getInstance().startPullContactsTimer(false, context);
            TimerManager.getInstance().startPullMessagesTimer(false, context);
            ForegroundSyncManager.getInstance().startForegroundSync(false, context);
            LoginResponse loginResponse = response;
            loginResponse.setProfile(request);
            AppPreferences.setToken(loginResponse.getAuthenticationToken(), context);
            AppPreferences.setDomainName(loginResponse.getDomainInfo().getName(), context);
            // The domain URL is taken from the request's URL prefix rather than the server reply,
            // and the server name is the subdomain extracted from that same prefix.
            loginResponse.getDomainInfo().setDomainUrl(request.getUrlPrefix());
            AppPreferences.setServerName(TextFormatUtils.extractSubdomain(request.getUrlPrefix()), context);

            // The first member in the reply supplies the global id; an empty member list makes
            // get(0) throw IndexOutOfBoundsException here.
            String globalId = loginResponse.getMembers().get(0).getGlobalId();
            String StoredUserGlobalId = UserSettings.getGlobalId(CTAppExtension.getAppContext(), "");

            Logger.logDebug(TAG, LogSection.Network, "StoredUserGlobalId: "  + StoredUserGlobalId + "\n"+ "User GlobalId from server: : " + globalId);
            // A mismatch logs out, clears all user settings and re-creates the databases before
            // anything of the new user is stored.
            if (StoredUserGlobalId != null && StoredUserGlobalId.equals(globalId)) {
                Logger.logDebug(TAG, LogSection.Network, "Previous user is logging in as same global id found: " + globalId);
            } else {
                Logger.logDebug(TAG, LogSection.Network, "Different user is logging in as different global id found, wipe all data and settings" + globalId);
                SecureLineApi.getInstance().logout(CTAppExtension.getAppContext());
                UserSettings.clearAll(CTAppExtension.getAppContext());
                SecureLineApi.getInstance().initializeDatabases();
            }

            // Saved only after the comparison, so the next login compares against this user;
            // domain and members are stored after any reset above, so they are written after it.
            UserSettings.setGlobalId(CTAppExtension.getAppContext(), globalId);
            DomainStore.getInstance().saveDomainDetails(loginResponse.getDomainInfo());
            MemberStore.getInstance().addOrUpdateMembers(loginResponse.getMembers());

            VoiceFacade.getInstance().clearValidityCache();

            CoreEventNotifier.getInstance().onEvent("EVENT_USER_LOGIN_SUCCESS", null, null, loginResponse);
        } else {
            // A null client result, which login gives for no reply or an IllegalArgumentException,
            // becomes a failure with the domain-unreachable strings so listeners always get a
            // response.
            if (response == null) {
                response = new LoginResponse(null, null, null, false, null, context.getString(R.string.domainWrongErrorCode),
                        context.getString(R.string.domainNotReachable));
            }
            response.setProfile(request);
            // An HTTP_4 code from the server is relabelled with the domain-not-found resource
            // text; other codes pass through unchanged.
            if (response.getErrorCode().equals(ServerErrorCode.HTTP_4.name())) {
                response.setErrorCode(context.getString(R.string.domainNotFound));
            }
            CoreEventNotifier.getInstance().onEvent("EVENT_USER_LOGIN_FAILURE", null, null, response);
        }

    }

    /**
     * Returns the client's result unchanged, which is null when the server gives no reply.
     */
    public  ApiResponse onLogoutResponse(final LogoutRequest request) {
        return ApiClient.getInstance().logout(request);
    }

    /**
     * Also returns null when the request body cannot be built.
     */
    public  ApiResponse onCompleteDeviceActionResponse(CompleteDeviceActionRequest request) {
        return ApiClient.getInstance().completeDeviceAction(request);
    }

    public  void onDevicePongResponse(DevicePongRequest request){
        // The result is only logged.
        ApiResponse response = ApiClient.getInstance().devicePong(request);

        if (response != null) {
            if (response.isSuccess()) {
                Logger.debug(TAG, "Device Pong success");
            } else {
                Logger.warn(TAG, "Device Pong Failure: " + response.getErrorMessage());
            }
        } else {
            Logger.warn(TAG, "Device Pong returned null response");
        }

    }

    public  void onPushTokenNotified(final Long id, final String token) {
        ApiClient.getInstance().onTokenReceived(token);
    }

    public  void onSystemInfoResponse(final SystemInfoRequest request) {
        // The value 1 marks success; any failure overwrites it with a display message. For
        // example, a null answer gives SYS_UNKNOWN's localized text, which then goes out as the
        // failure payload.
        String healthResponseCode = "1";
        BaseResponse answer = MessageService.getInstance().getSystemInfo(request);

        if (answer == null || !answer.isSuccess()) {
            healthResponseCode = (answer != null) ? answer.getDisplayErrorMessage() : ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
        }
        // The success event carries the whole answer, while the failure event carries just the
        // message string.
        if (healthResponseCode.equalsIgnoreCase("1")) {
            CoreEventNotifier.getInstance().onEvent("EVENT_SYSTEM_INFO_RECEIVED", null, null, answer);
        } else {
            Logger.warn(TAG, "getSystemInfo failed: " + (answer != null ? answer.getErrorMessage() : "Unknown Server Error"));
            CoreEventNotifier.getInstance().onEvent("EVENT_SYSTEM_INFO_RECEIVED_FAILURE", null, null, healthResponseCode);
        }

    }

    public  void onRefreshAuthTokenResponse(RefreshAuthTokenRequest request) {
        BaseResponse response = ApiClient.getInstance().refreshAuthenticationToken(request);
        // Success returns early after its event; both a failed response and a null one fall
        // through to the failed event, whose payload may therefore be null.
        if (response != null) {
            if (response.isSuccess()) {
                Logger.debug(TAG, "Refresh Auth Token success");
                ConfigurationObserverHub.getInstance().onEvent("EVENT_REFRESH_AUTHENTICATION_TOKEN", null, null, response);
                return;
            } else {
                Logger.warn(TAG, "Refresh Auth Token Failure: " + response.getErrorMessage());
            }
        } else {
            Logger.warn(TAG, "Refresh Auth Token returned null response");
        }
        ConfigurationObserverHub.getInstance().onEvent("EVENT_REFRESH_AUTHENTICATION_TOKEN_FAILED", null, null,response);
    }

    public  void onRegisterDeviceResponse(DeviceRegistrationRequest request) {
        ApiResponse response = ApiClient.getInstance().registerDevice(request);
        // On success the response is stamped with the request via setStatus before the event; a
        // failure event carries the response as returned.
        if(response != null && response.isSuccess()) { // SUCCESS.
            response.setStatus(request);
            CoreEventNotifier.getInstance().onEvent("EVENT_DEVICE_REGISTRATION_SUCCESS", null, null, response);
        } else {
            CoreEventNotifier.getInstance().onEvent("EVENT_DEVICE_REGISTRATION_FAILED", null, null, response);
        }

    }

    public  void onSendPasswordRecoveryMailResponse(PasswordRecoveryMailRequest request) {

        BaseResponse response = ApiClient.getInstance().sendPasswordRecoveryMail(request);
        // No null check is needed, since sendPasswordRecoveryMail returns a response on every
        // path.
        if (response.isSuccess()) {
            CoreEventNotifier.getInstance().onEvent("EVENT_SEND_PASSWORD_RECOVERY_MAIL", null, null, response);
        } else {
            CoreEventNotifier.getInstance().onEvent("EVENT_SEND_PASSWORD_RECOVERY_MAIL_FAILED", null, null, response);
        }

    }

    public  void onUpdatePushTokenResponse(UpdatePushTokenRequest request) {

        ApiResponse response = ApiClient.getInstance().updatePushToken(request);

        // updatePushToken returns a non-null response on every path, so a failure event carries
        // the client's error message.
        if (response != null && response.isSuccess()) {
            CoreEventNotifier.getInstance().onEvent("EVENT_TOKEN_UPDATE_SUCCESS", null, null, response);
        } else {
            CoreEventNotifier.getInstance().onEvent("EVENT_TOKEN_UPDATE_FAILURE", null, null, response);
        }

    }

}
