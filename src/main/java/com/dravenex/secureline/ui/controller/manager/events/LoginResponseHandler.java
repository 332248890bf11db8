/*
 * Turns the server's account callbacks (login, device registration, push token update, time zone
 * list, password recovery and certificate pins) into stored preferences, log entries and EventBus
 * events. A successful login saves the returned members, picks the member id and sends a device
 * registration request built by populateRegisterParams. A successful registration stores the
 * device id and sends the push token update, asking for a token first if none is registered. A
 * successful token update stores the registration state and schedules the midnight wipe job.
 * Failures clear the logged-in flag or dispatch EVENT_INITIATE_LOGOUT, and diagnostic text is
 * appended to the log-in system info kept by AppPreferences.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.error.codes.ServerErrorCode;
import app.listener.AccountCallback;
import app.chat.request.DeviceRegistrationRequest;
import app.chat.request.UpdatePushTokenRequest;
import app.member.ApiResponse;
import app.member.LoginResponse;
import app.contact.model.Contact;
import app.cache.store.MemberStore;
import app.cache.util.CacheUtils;
import app.common.util.AppPreferences;
import app.messaging.tasks.TaskDispatcher;
import device.identity.DeviceUtils;
import device.identity.SimInfo;
import app.net.http2.TrustStore;
import app.contacts.model2.AccountRecord;
import app.contacts.model2.DeviceRegistration;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.core.base.feature.data.manager.SyncManager;
import app.member.model.BaseResponse;
import app.member.model.ItemListResponse;
import app.messages.response.MessageDataFacade;
import app.messages.response.MessageSyncState;
import app.messages.response.ModelMapper;
import app.events.EventBus;
import com.dravenex.secureline.core.api.interfaces.SecureLineApi;
import com.dravenex.secureline.shim.android.system.gcm.registration.GcmRegistrationPrefs;
import com.dravenex.secureline.ui.controller.manager.WipeJobScheduler;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DeviceTypes;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.SecureLineFcmListenerService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginResponseHandler implements AccountCallback {

    private static final String TAG = "k";

    /**
     * The stored global id defaults to "" when absent. Both branches only log; the remote id is
     * then stored whether or not it matched.
     */
    private void handleUserSwitch(String remoteGlobalId) {
        String currentGlobalId = UserSettings.getGlobalId(CTAppExtension.getAppContext(), "");
        if (currentGlobalId != null && currentGlobalId.equals(remoteGlobalId)) {
            Logger.logDebug(TAG, LogSection.Network, "Previous user is logging in as same global id found: " + remoteGlobalId);
        } else {
            Logger.logDebug(TAG, LogSection.Network, "Different user is logging in as different global id found, wipe all data and settings");
        }
        UserSettings.setGlobalId(CTAppExtension.getAppContext(), remoteGlobalId);
    }

    /**
     * Moves the sync timestamp to the current sync count and resets the stored device id to 0.
     * Both onTokenUpdateFailure and onUserLoginFailure call it only for the SYS_1023 error code.
     */
    public static void clearSessionData() {
        MessageSyncState.getInstance().setTimestamp(MessageSyncState.getInstance().getCount());
        AppPreferences.setDeviceId(CTAppExtension.getAppContext(), 0);
    }

    /**
     * Builds multi-line log text from the first member's name, the domain name, the device id held
     * in preferences and the device key. It needs a non-empty member list and non-null domain
     * info.
     */
    private String describeLogin(LoginResponse response) {
        String domainName = response.getDomainInfo().getName();
        long selectedDeviceId = AppPreferences.getDeviceId(CTAppExtension.getAppContext());
        return "User: " + response.getMembers().get(0).getFirstName() + " " + response.getMembers().get(0).getLastName() + "\n"
                + "Domain: " + domainName + "\n"
                + "Device Id: " + selectedDeviceId + "\n"
                + "App Id: " + DeviceUtils.getDeviceKey(CTAppExtension.getAppContext());
    }

    /**
     * Derives the domain name from the profile URL prefix by cutting off fixed leading and
     * trailing parts, measured by the lengths of the dev_url_pre and dev_url_suff resources.
     */
    private String describeLoginFailure(LoginResponse response) {
        String devUrlFull = response.getProfile().getUrlPrefix();
        String devUrlPre = CTAppExtension.getAppContext().getResources().getString(R.string.dev_url_pre);
        String devUrlSuff = CTAppExtension.getAppContext().getResources().getString(R.string.dev_url_suff);
        // Drops as many leading characters as dev_url_pre has, plus the last character. For a
        // 30-character URL and an 8-character prefix resource, this keeps characters 8 to 28,
        // which is 21 characters. substring throws if the URL is shorter than the prefix.
        String devUrl = devUrlFull.substring(devUrlPre.length(), devUrlFull.length() - 1);
        // Keeps the length minus the suffix length plus one. For the 21 characters above and a
        // 10-character suffix resource, the first 12 characters are kept.
        String domainName = devUrl.substring(0, devUrl.length() - devUrlSuff.length() + 1);
        return "Username: " + response.getProfile().getEmail() + "\n" + "Domain: " + domainName + "\n" + "Error: " + response.getErrorMessage();
    }

    /**
     * Looks up a stored domain guid, keyed by the first member's lowercased email and the
     * signed-in domain URL, and maps it to a member id. It returns 0 when nothing is stored, and
     * onUserLoginSuccess treats 0 as "no selection".
     */
    private long findSelectedMemberId(Context context, LoginResponse responseData) {
        String loginId = responseData.getMembers().get(0).getEmail().toLowerCase();
        String userId = AppUtils.getSignedInDomainUrl(context);
        String selectedDomainGuid = MessageDataFacade.getInstance().readString(loginId, userId);
        Logger.logDebug(TAG, LogSection.Network, "Stored selected Domain Guid: " + selectedDomainGuid);
        long selectedMemberId = 0;
        if (selectedDomainGuid != null) {
            selectedMemberId = MemberStore.getInstance().getMemberIdByGlobalId(selectedDomainGuid);
        }
        return selectedMemberId;
    }

    //check if the user is added to selected domain or not
    private boolean isUserInDomain(long selectedMemberId, LoginResponse loginResponse) {
        boolean isInDomain = false;
        // Stops at the first member whose id matches. An empty member list gives false.
        for (int i = 0; i < loginResponse.getMembers().size(); i++) {
            if (selectedMemberId == loginResponse.getMembers().get(i).getMemberId()) {
                isInDomain = true;
                break;
            }
        }
        Logger.logDebug(TAG, LogSection.Network, "User still added to selected domain: " + isInDomain);
        return isInDomain;
    }

    /**
     * Builds a fresh registration request without the device info extra, only to log the device
     * snapshot after a failed login. Nothing is appended when toJson returns null.
     */
    private void logLoginInfo() {
        DeviceRegistrationRequest request = new DeviceRegistrationRequest();
        populateRegisterParams(CTAppExtension.getAppContext(), request);
        JSONObject registerParamJson = request.toJson(true);
        if (registerParamJson != null) {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("LOG IN INFO (AT ").append(CacheUtils.formatGmtIsoMillis(System.currentTimeMillis()))
                    .append(" GMT):\n");
            String msg = msgBuilder.toString();
            msg += registerParamJson.toString();
            AppPreferences.appendLogInSystemInfo(CTAppExtension.getAppContext(), msg);
        }
    }

    private void logRegisterDeviceError(ApiResponse response) {
        if (response != null) {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("REGISTER DEVICE INFO").append(" (AT ")
                    .append(CacheUtils.formatGmtIsoMillis(System.currentTimeMillis())).append(" GMT):\n")
                    .append("ERR MSG: ").append(response.getErrorMessage()).append("\n");
            // The response status is cast to the request type, so it is expected to carry the
            // registration request that was sent. Any other non-null type throws
            // ClassCastException.
            DeviceRegistrationRequest param = (DeviceRegistrationRequest) response.getStatus();
            if (param != null) {
                JSONObject registerParamJson = param.toJson(true);
                if (registerParamJson != null) {
                    msgBuilder.append("PAYLOAD: ").append(registerParamJson.toString()).append("\n");
                }
                msgBuilder.append("APP ID: ").append(param.getAppId()).append("\n")
                        .append("APP NAME: ").append(param.getAppName()).append("\n")
                        .append("APP NAME: ").append(param.getAppVersion()).append("\n");
            } else {
                msgBuilder.append("Error retrieving payload, RegisterDeviceParam is ").append("NULL").append("\n");
            }
            AppPreferences.appendLogInSystemInfo(CTAppExtension.getAppContext(), msgBuilder.toString());
        } else {
            // A null response still leaves a marker entry in the log-in system info.
            AppPreferences.appendLogInSystemInfo(CTAppExtension.getAppContext(), "NO INFO IN REGISTER DEVICE!!!");
        }
    }

    /**
     * Appends a timestamped entry holding the given payload text, or a fixed marker when it is
     * null.
     */
    private void logPushTokenUpdateFailure(String logPayload) {
        if (logPayload != null) {
            String dateTime = CacheUtils.formatGmtIsoMillis(System.currentTimeMillis());
            String info = "UPDATE TOKEN FAILURE (AT " + dateTime + " GMT):\n" +
                    "PAYLOAD: " + logPayload + "\n";
            AppPreferences.appendLogInSystemInfo(CTAppExtension.getAppContext(), info);
        } else {
            AppPreferences.appendLogInSystemInfo(CTAppExtension.getAppContext(), "NO UPDATE PUSH TOKEN DATA!!!");
        }
    }

    @Override
    public void onTimeZonesListed(ItemListResponse responseData) {
        // isSuccess() is the success flag here. Items are saved only when it is true. Otherwise
        // only a warning is logged.
        if (responseData != null && responseData.isSuccess()) {
            ContactManager.getInstance().saveTimeZones(responseData.getItems());
        } else if (responseData != null) {
            Logger.logWarning(TAG, LogSection.Network, "List Time Zones Failure: " + responseData.getErrorMessage());
        } else {
            Logger.logWarning(TAG, LogSection.Network, "List Time Zones Failure: Response Handler is NULL");
        }
    }

    /**
     * The order matters. The server-side flag is cleared and the sync state reset before the
     * logout and failure events go out, so listeners see a state that is already invalidated.
     */
    @Override
    public void onTokenUpdateFailure(ApiResponse responseData) {
        Logger.logWarning(TAG, LogSection.Network, "Failure: Update Push Token");
        String errMsg = (responseData != null) ? responseData.getErrorMessage() : "Unknown server error";
        Logger.logWarning(TAG, LogSection.Network, "Error caught in Update Push Token: " + errMsg);
        String logMsg = "User: " + AppUtils.getOwnDisplayName() + "\n"
                + "Push Token: " + GcmRegistrationPrefs.getPushToken(CTAppExtension.getAppContext());
        Logger.logToStore("PUSH TOKEN UPDATE_FAILED", logMsg);
        GcmRegistrationPrefs.setPushTokenUpdatedAtServer(CTAppExtension.getAppContext(), false);
        MessageSyncState.getInstance().clearState();
        // Only SYS_1023 also clears the session data, which resets the device id to 0. Other error
        // codes, or a null response, keep the device id.
        if (responseData != null && responseData.getErrorCode() != null && responseData.getErrorCode().equals(ServerErrorCode.SYS_1023.name())) {
            clearSessionData();
        }
        logPushTokenUpdateFailure(logMsg);
        // Logout is requested before EVENT_UPDATE_TOKEN_FAILED is dispatched.
        EventBus.getInstance().dispatchEvent("EVENT_INITIATE_LOGOUT", null);
        EventBus.getInstance().dispatchEvent("EVENT_UPDATE_TOKEN_FAILED", null);
    }

    /**
     * responseData must be non-null, because its device id is read straight away and stored both
     * in preferences and in an AccountRecord keyed by the own login email and domain URL.
     */
    @Override
    public void onDeviceRegistrationSuccess(ApiResponse responseData) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Device Registration");
        AppPreferences.setUserRegistered(CTAppExtension.getAppContext(), true);
        AppPreferences.setDeviceId(CTAppExtension.getAppContext(), responseData.getDeviceId());
        MessageDataFacade.getInstance().saveEntry(new AccountRecord(AppUtils.getOwnLoginEmail(),
                AppUtils.getSignedInDomainUrl(CTAppExtension.getAppContext()),
                responseData.getDeviceId(), ""));
        // When a push token is already registered, the update is sent straight away. Otherwise a
        // token is requested first: success sends the update, while cancel or error dispatches
        // logout and EVENT_GCM_REGISTRATION_FAILED.
        if (GcmRegistrationPrefs.isGcmRegistered(CTAppExtension.getAppContext())) {
            sendPushTokenUpdate();
        } else {
            SecureLineFcmListenerService.requestPushToken(CTAppExtension.getAppContext(), new SecureLineFcmListenerService.TokenCallback() {

                private void onPushTokenFailed() {
                    EventBus.getInstance().dispatchEvent("EVENT_INITIATE_LOGOUT", null);
                    EventBus.getInstance().dispatchEvent("EVENT_GCM_REGISTRATION_FAILED", null);
                }

                @Override
                public void onCanceled() {
                    Logger.logDebug(TAG, LogSection.Network, "Explicit get PUSH token(Listener): CANCELED ");
                    onPushTokenFailed();
                }

                @Override
                public void onError(Exception exception) {
                    Logger.logDebug(TAG, LogSection.Network, "Explicit get PUSH token(Listener): EXCEPTION ");
                    onPushTokenFailed();
                }

                @Override
                public void onSuccess(String token) {
                    Logger.logDebug(TAG, LogSection.Network, "Explicit get PUSH token(Listener): OK ");
                    // The token argument is not used here. sendPushTokenUpdate reads the token
                    // from GcmRegistrationPrefs.
                    sendPushTokenUpdate();
                }
            });
        }
    }

    /**
     * Fills the given request in place with status, device, network, OS and app details and
     * returns that same request. The organization id is fixed at 0, the location area code at "US"
     * and voice at true.
     */
    private DeviceRegistrationRequest populateRegisterParams(Context context, DeviceRegistrationRequest request) {
        DeviceRegistrationRequest.DeviceStatus deviceStatus = DeviceRegistrationRequest.DeviceStatus.Active;
        request.setStatus(deviceStatus.name());
        request.setOrganizationId(0);
        request.setDeviceType(DeviceUtils.getDeviceType(context));
        request.setLocationAreaCode("US");
        // Any failure reading the SIM leaves the SIM field unset instead of aborting the
        // registration.
        try {
            SimInfo simInfo = new SimInfo(CTAppExtension.getAppContext());
            request.setSim(simInfo.getPrimaryPhoneNumber());
        } catch (Exception ex) {
            // ignore
        }
        request.setDeviceName(DeviceUtils.getDeviceModelName());
        request.setPushEnabled(DeviceUtils.areNotificationsEnabled(context));
        request.setNetworkCountryCode(DeviceUtils.getNetworkCountryIso(context));
        request.setNetworkOperatorCode(DeviceUtils.getMncCode(context));
        request.setNetworkOperatorName(DeviceUtils.getNetworkOperatorName(context));
        request.setCountryId(DeviceUtils.getCountryId(context));
        request.setCarrierName(DeviceUtils.getNetworkOperatorName(context));
        request.setSubscriberId(DeviceUtils.getSubscriberId(context));
        request.setNetworkType(DeviceUtils.getNetworkTypeName(context));
        request.setDataActivity(DeviceUtils.getDataActivityName(context));
        request.setConnectionState(DeviceUtils.getNetworkConnectionState(context));
        request.setSimState(DeviceUtils.getSimStateName(context));
        request.setVoiceEnabled(true);
        request.setBuildVersion(DeviceUtils.getOsVersion());
        request.setBrand(DeviceUtils.getBrand());
        request.setManufacturer(DeviceUtils.getManufacturer());
        request.setHandsetModel(DeviceUtils.getModel());
        // On Android 10 (Q) and later, the IMEI field carries the Android id, because that
        // platform level restricts hardware device identifiers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.setImei(DeviceUtils.getOrCreateAndroidId(context));
        } else {
            request.setImei(DeviceUtils.getDeviceId(context));
        }
        request.setOs("ANDROID");
        request.setOsVersion(DeviceUtils.getOsVersion());
        // When phone-state permission is denied, a fixed placeholder takes the place of the serial
        // number.
        try {
            request.setSerialNumber(DeviceUtils.getSerial());
        } catch (SecurityException securityException) {
            Logger.warn(TAG, "Reading Serial Number is failed - read phone state permissions is denied. " + securityException.getMessage());
            request.setSerialNumber("SERIAL_NUMBER_UNAVAILABLE_PERMIS_DENIED");
        }
        request.setAppId(DeviceUtils.getDeviceKey(context));
        request.setAppVersion(DeviceUtils.getAppVersion(context));
        request.setAppName(DeviceUtils.getAppName(context));
        request.setAppType(DeviceTypes.getBlackBerryTypeId());
        request.setGoodTechnologyVersion(context.getResources().getString(R.string.gd_application_version));
        request.setGoodSdkVersion(context.getResources().getString(R.string.gd_sdk_version));
        return request;
    }

    /**
     * Sends whichever token is currently stored in GcmRegistrationPrefs through TaskDispatcher.
     * The outcome is not handled here.
     */
    private void sendPushTokenUpdate() {
        UpdatePushTokenRequest updatePushTokenParams = new UpdatePushTokenRequest();
        updatePushTokenParams.setPushToken(GcmRegistrationPrefs.getPushToken(CTAppExtension.getAppContext()));
        TaskDispatcher.getInstance().updatePushToken(CTAppExtension.getAppContext(), updatePushTokenParams);
    }

    /**
     * Records the device id and token as a registration marked true, sets the server-updated flag,
     * logs, and only then schedules the midnight wipe job and dispatches success.
     */
    @Override
    public void onTokenUpdateSuccess(ApiResponse responseData) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Update Push Token");
        long selectedDeviceId = AppPreferences.getDeviceId(CTAppExtension.getAppContext());
        DeviceRegistration tokenInfo = new DeviceRegistration(selectedDeviceId, GcmRegistrationPrefs.getPushToken(CTAppExtension.getAppContext()), true);
        MessageSyncState.getInstance().storeState(tokenInfo);
        GcmRegistrationPrefs.setPushTokenUpdatedAtServer(CTAppExtension.getAppContext(), true);
        long devId = AppPreferences.getDeviceId(CTAppExtension.getAppContext());
        String logMsg = "User: " + AppUtils.getOwnDisplayName() + "\n"
                + "Device Id: " + devId + "\n"
                + "Push Token: " + GcmRegistrationPrefs.getPushToken(CTAppExtension.getAppContext());
        Logger.logToStore("PUSH TOKEN REGISTRATION", logMsg);
        WipeJobScheduler.scheduleMidnightRun(CTAppExtension.getAppContext());
        EventBus.getInstance().dispatchEvent("EVENT_UPDATE_TOKEN_SUCCESS", null);
    }

    /**
     * Only logs. No state is changed.
     */
    @Override
    public void onLoginStatusChanged(LoginResponse responseData) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Login Status Changed");
    }

    /**
     * Marks the user logged out, then requests logout and passes the response with
     * EVENT_REGISTRATION_FAILED. logRegisterDeviceError also handles a null response.
     */
    @Override
    public void onDeviceRegistrationFailed(ApiResponse responseData) {
        Logger.logDebug(TAG, LogSection.Network, "Failure: Device Registration");
        AppPreferences.setUserLoggedIn(CTAppExtension.getAppContext(), false);
        EventBus.getInstance().dispatchEvent("EVENT_INITIATE_LOGOUT", null);
        EventBus.getInstance().dispatchEvent("EVENT_REGISTRATION_FAILED", responseData);
        logRegisterDeviceError(responseData);
    }

    /**
     * responseData must be non-null. The event is dispatched whether or not the request succeeded,
     * so listeners must check isSuccess themselves.
     */
    @Override
    public void onPasswordRecoveryMailSent(BaseResponse responseData) {
        if (responseData.isSuccess()) {
            Logger.logDebug(TAG, LogSection.Network, "Send Password Recovery Mail Success");
        } else {
            Logger.logWarning(TAG, LogSection.Network, "Send Password Recovery Mail Failure: " + responseData.getErrorMessage());
        }
        EventBus.getInstance().dispatchEvent("EVENT_SEND_PASSWORD_RECOVERY_MAIL", responseData);
    }

    /**
     * Saves members first, enables the feature and push flags, chooses the member id, then sends
     * device registration and logs the login summary.
     */
    @Override
    public void onUserLoginSuccess(LoginResponse responseData) {
        Context context = CTAppExtension.getAppContext();
        Logger.logDebug(TAG, LogSection.Network, "Success: Login Completed");
        //populate domains and users
        saveDomainsAndUsers(responseData);
        MainAppManager.setFeatureEnabled(true);
        MainAppManager.setPushEnabled(true);
        long selectedMemberId = findSelectedMemberId(context, responseData);
        Logger.logDebug(TAG, LogSection.Network, "Stored selected member id: " + selectedMemberId);
        // The stored selection is kept only when it is non-zero and still in the response. For
        // example, with a stored id of 42 and members [7, 42], 42 is chosen; with members [7, 9],
        // the first member, 7, is used.
        if (selectedMemberId != 0 && isUserInDomain(selectedMemberId, responseData)) {
            Logger.logDebug(TAG, LogSection.Network, "Setting the selected member id from database");
            AppPreferences.setMemberId(selectedMemberId, context);
        } else {
            Logger.logDebug(TAG, LogSection.Network, "Setting the Domain member id as selected member Id");
            AppPreferences.setMemberId(responseData.getMembers().get(0).getMemberId(), context);
        }
        // The profile email goes into the device info extra, which logLoginInfo's request does not
        // set.
        DeviceRegistrationRequest request = new DeviceRegistrationRequest();
        request.setDeviceInfoExtra(responseData.getProfile().getEmail());
        populateRegisterParams(CTAppExtension.getAppContext(), request);
        SecureLineApi.getInstance().registerDevice(CTAppExtension.getAppContext(), request);
        // describeLogin reads the device id from preferences, which onDeviceRegistrationSuccess
        // overwrites.
        String loginMsg = describeLogin(responseData);
        Logger.logToStore("LOGIN", loginMsg);
    }


    @Override
    public void onPasswordRecoveryMailFailed(BaseResponse responseData) {
        Logger.logWarning(TAG, LogSection.General, "Failure: Send password recovery");
        // Falls back to the unknown-error message when the response is null. An HTTP_4 code
        // replaces it with the domain-not-found string. getErrorCode() must be non-null when a
        // response exists.
        String sessionEndMsg = (responseData != null) ? responseData.getDisplayErrorMessage() :
                ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
        if (responseData != null && responseData.getErrorCode().equals(ServerErrorCode.HTTP_4.name())) {
            sessionEndMsg = CTAppExtension.getAppContext().getString(R.string.domainNotFound);
        }
        EventBus.getInstance().dispatchEvent("EVENT_SEND_PASSWORD_RECOVERY_MAIL_FAILED", sessionEndMsg);
    }

    /**
     * Maps the response members to Contact objects and hands them to SyncManager.
     */
    private void saveDomainsAndUsers(LoginResponse loginResponse) {
        ArrayList<Contact> contactArrayList = ModelMapper.toRemoteDocuments(loginResponse.getMembers());
        SyncManager.getInstance().updateMemberInfos(contactArrayList);
    }

    /**
     * A parse exception is only logged and leaves the list null, so it follows the same failure
     * path as an empty list.
     */
    @Override
    public void onCertPinsReceived(@NonNull String pinsetData) {
        List<String> pinsList = null;
        try {
            pinsList = TextFormatUtils.extractPinSha256(pinsetData);
        } catch (Exception e) {
            Logger.logDebug(TAG, LogSection.Network, "Error parsing IDP response");
        }
        if (pinsList != null && pinsList.size() > 0) {
            // A non-empty list replaces the TrustStore whitelist before EVENT_CERT_PINS_RECEIVED
            // goes out.
            TrustStore.getInstance().setWhitelist(CTAppExtension.getAppContext(), pinsList);
            Logger.logDebug(TAG, LogSection.Network, "Success: pins received. Count=" + pinsList.size());
            EventBus.getInstance().dispatchEvent("EVENT_CERT_PINS_RECEIVED", null);
        } else {
            Logger.logDebug(TAG, LogSection.Network, "Failure: pins received null or empty");
            EventBus.getInstance().dispatchEvent("EVENT_CERT_PINS_RECEIVED_FAILED", null);
        }
        // The dirty flag is cleared on both success and failure.
        TrustStore.getInstance().setDirty(false);
    }

    /**
     * responseData and its profile must be non-null, because describeLoginFailure reads them
     * before anything else.
     */
    @Override
    public void onUserLoginFailure(LoginResponse responseData) {
        Logger.logWarning(TAG, LogSection.Network, "Failure: Login");
        String logMsg = describeLoginFailure(responseData);
        Logger.logToStore("LOGIN FAILURE", logMsg);
        if (responseData.getErrorCode() != null && responseData.getErrorCode().equals(ServerErrorCode.SYS_1023.name())) {
            clearSessionData();
        }
        AppPreferences.setUserLoggedIn(CTAppExtension.getAppContext(), false);
        EventBus.getInstance().dispatchEvent("EVENT_LOGIN_FAILED", responseData);
        // Appends the current device registration details after the failure event has been
        // dispatched.
        logLoginInfo();
    }


}
