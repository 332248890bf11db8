/*
 * Runs one login attempt as a started, unbound Android service and reports its outcome as a single
 * EVENT_LOGIN_SERVICE_RESULT on the shared EventBus. onStartCommand reads the intent, loads URL
 * fragments from resources, subscribes to login-related events and then calls the subclass's
 * runLoginTask. Results arrive through handleUIEvent, which posts every event onto uiHandler so
 * each handler runs on the thread that created the service. Each handler except the one for a
 * token-update success with boConfigPending set ends by calling stopSelf, and listeners are
 * removed again in onDestroy and onTaskRemoved.
 */
package com.dravenex.secureline.executive.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.error.codes.ServerErrorCode;
import b.a.a.a.a.f.config.BackOfficeConfiguration;
import app.member.ApiResponse;
import app.member.LoginResponse;
import app.common.util.AppPreferences;
import app.messaging.tasks.TaskDispatcher;
import app.log.Logger;
import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

abstract class BaseLoginService extends Service implements UiEventListener {
    /**
     * Returning null means the service can only be started, not bound, so callers learn the
     * outcome only through the EVENT_LOGIN_SERVICE_RESULT event.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Filled by loadUrlConfig during onStartCommand before runLoginTask runs, so subclasses can
     * read these from the login task onward.
     */
    protected String urlPrefix;
    protected String urlSuffix;
    /**
     * Set by subclasses when they send the login request; LoginServiceGood builds it as the
     * pending auth URL followed by urlSuffix.
     */
    protected String serverUrl;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, which
     * is where posted event handlers then run.
     */
    private Handler uiHandler = new Handler();
    /**
     * Decides what a token-update success does: when true, the back-office configuration is
     * fetched first and the login finishes only when that fetch reports back; when false, the
     * login finishes at once.
     */
    protected boolean boConfigPending;

    abstract protected String getLogTag();

    private void loadUrlConfig() {
        urlPrefix = getResources().getString(R.string.dev_url_pre);
        urlSuffix = getResources().getString(R.string.dev_url_suff);
    }

    /**
     * A success result carries neither a failure reason nor a message, and stopSelf leads to
     * onDestroy, which removes the event listeners.
     */
    private void finishLoginSuccess() {

        EventBus.getInstance()
                .dispatchEvent("EVENT_LOGIN_SERVICE_RESULT",
                        new ResultInfo(true, null, null));
        stopSelf();
    }

    /**
     * Example: "SYS_1003" gives the invalid-password string, "SYS_WRONG_DOMAIN" gives
     * domainNotReachable, and "HTTP_404" first falls into the default branch and is then replaced
     * by domainNotFound.
     */
    private String mapLoginError(LoginResponse response) {
        // A null error code returns an empty string, which onLoginFailed replaces with
        // loginReturnedEmptyResponse.
        if (response.getErrorCode() == null) {
            return "";
        }

        String error = null;
        switch (response.getErrorCode()) {
            case "SYS_1003":
                error = getString(R.string.login_error_invalid_password);
                break;
            case "SYS_WRONG_DOMAIN":
                error = getString(R.string.domainNotReachable);
                break;
            default:
                // Any other code is passed on as it is.
                error = response.getErrorCode();
                break;
        }
        // Checked after the switch, so a HTTP_404 error code overrides whatever the switch picked.
        if (response.getErrorCode().equals(ServerErrorCode.HTTP_404.name())) {
            error = getString(R.string.domainNotFound);
        }
        return error;
    }

    /**
     * Matches the given fully qualified class name against the services ActivityManager reports;
     * when the manager is unavailable the answer is false.
     */
    protected static boolean isServiceRunning(Context ctx, String serviceName) {
        final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningServiceInfo runningServInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceName.equals(runningServInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Logger.debug(getLogTag(), "Login Service: On Destroy");
        unregisterEventListeners();

        super.onDestroy();
    }

    /**
     * Both outcomes of the back-office configuration fetch finish the login as a success; the
     * success flag and data are only logged or ignored.
     */
    private void onBoConfigReceived(boolean success, @Nullable Object data) {
        Logger.debug(getLogTag(), "BOConfiguration success ="
                + success + ". Login Completed");
        finishLoginSuccess();
    }

    /**
     * Starts from the generic registration-failed text and replaces it with the response's display
     * message when an ApiResponse is supplied.
     */
    private void onRegistrationFailed(@Nullable Object data) {
        String errorString = getString(R.string.deviceRegistrationFailed);
        if (data != null) {
            ApiResponse apiResponse = (ApiResponse) data;
            errorString = apiResponse.getDisplayMessage();
        }

        EventBus.getInstance()
                .dispatchEvent("EVENT_LOGIN_SERVICE_RESULT",
                        new ResultInfo(false,
                                ResultInfo.FailureReason.REGISTER_DEVICE_FAILED,
                                errorString));
        stopSelf();
    }

    /**
     * Reports FCM_TOKEN_NOT_EXISTS with a fixed resource message; the event data is not read.
     */
    private void onFcmTokenFailed(@Nullable Object data) {
        Logger.warn(getLogTag(), "FCM registration failed. Push token is not obtained on device");
        EventBus.getInstance()
                .dispatchEvent("EVENT_LOGIN_SERVICE_RESULT",
                        new ResultInfo(false,
                                ResultInfo.FailureReason.FCM_TOKEN_NOT_EXISTS,
                                getString(R.string.failedToGetPushToken)));
        stopSelf();
    }

    /**
     * Stops without dispatching EVENT_LOGIN_SERVICE_RESULT, so a listener waiting for a login
     * result gets none from this service.
     */
    private void onLogoutRequested(@Nullable Object data) {
        Logger.warn(getLogTag(), "Initiate logout requested. Stopping login service.");
        stopSelf();
    }

    /**
     * Trace: null data keeps loginFailed; a response with code "SYS_1003" becomes the
     * invalid-password text; a response with a null code maps to "" and then becomes
     * loginReturnedEmptyResponse.
     */
    private void onLoginFailed(@Nullable Object data) {
        LoginResponse response = (LoginResponse) data;
        String errorString = getString(R.string.loginFailed);

        if (response != null) {
            errorString = mapLoginError(response);
        }

        if (errorString == null || errorString.isEmpty()) {
            errorString = getString(R.string.loginReturnedEmptyResponse);
        }

        Logger.warn(getLogTag(), "Login Failed");
        EventBus.getInstance()
                .dispatchEvent("EVENT_LOGIN_SERVICE_RESULT",
                        new ResultInfo(false,
                                ResultInfo.FailureReason.LOGIN_API_FAILED,
                                errorString));
        stopSelf();
    }

    /**
     * Reports UPDATE_FCM_TOKEN_FAILED with a fixed resource message; the event data is not read.
     */
    private void onUpdateTokenFailed(@Nullable Object data) {
        Logger.warn(getLogTag(), "Updated token on BO is failed");
        EventBus.getInstance()
                .dispatchEvent("EVENT_LOGIN_SERVICE_RESULT",
                        new ResultInfo(false,
                                ResultInfo.FailureReason.UPDATE_FCM_TOKEN_FAILED,
                                getString(R.string.failedUpdatePushToken)));
        stopSelf();
    }

    /**
     * With boConfigPending set, the request goes out with the cached timestamp, and the login
     * completes later when an EVENT_BO_CONFIGURATION_RECEIVED_* event reaches onBoConfigReceived;
     * the service stays running until then.
     */
    private void onUpdateTokenSuccess(@Nullable Object data) {
        if (boConfigPending) {
            Logger.debug(getLogTag(), "UpdateToken success: Getting BO Configuration");
            TaskDispatcher.getInstance().getBoConfiguration(CTAppExtension.getAppContext(),
                    new BackOfficeConfiguration(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext())));
        } else {
            Logger.debug(getLogTag(), "UpdateToken success: Login Completed");
            finishLoginSuccess();
        }
    }

    /**
     * The order matters: subclass state from the intent is read first, URLs are loaded before
     * runLoginTask needs them, and listeners are registered before the task starts so its result
     * events are not missed. START_NOT_STICKY keeps the system from recreating the service after
     * it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            readStartIntent(intent);
            loadUrlConfig();
            onLoginStarted();

            registerEventListeners();
            runLoginTask();
            return START_NOT_STICKY;
        } else {
            Logger.warn(getLogTag(), "Login Intent is NULL. Abort login operation");
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    /**
     * Hook for subclasses that runs after readStartIntent and loadUrlConfig but before listeners
     * are registered.
     */
    protected void onLoginStarted() {
        // Do nothing
    }

    /**
     * Hook for subclasses that runs first in onStartCommand and only for a non-null intent; it is
     * the place to set fields such as boConfigPending.
     */
    protected void readStartIntent(@NonNull Intent intent) {
        // Do nothing
    }

    /**
     * Every event name added here must also be removed in unregisterEventListeners and handled in
     * the handleUIEvent switch; subclasses that override this must call super.
     */
    protected void registerEventListeners() {
        EventBus.getInstance().addListener("EVENT_UPDATE_TOKEN_SUCCESS", this);
        EventBus.getInstance().addListener("EVENT_LOGIN_FAILED", this);
        EventBus.getInstance().addListener("EVENT_INITIATE_LOGOUT", this);
        EventBus.getInstance().addListener("EVENT_GCM_REGISTRATION_FAILED", this);
        EventBus.getInstance().addListener("EVENT_UPDATE_TOKEN_FAILED", this);
        EventBus.getInstance().addListener("EVENT_REGISTRATION_FAILED", this);
        EventBus.getInstance().addListener("EVENT_BO_CONFIGURATION_RECEIVED_SUCCESS", this);
        EventBus.getInstance().addListener("EVENT_BO_CONFIGURATION_RECEIVED_FAILED", this);
    }

    /**
     * Posting hands the event to uiHandler's looper whatever thread the bus calls from, so
     * handlers run one at a time in arrival order; names not in the switch are ignored.
     */
    @Override
    public void handleUIEvent(String eventName, Object data) {
        uiHandler.post(() -> {

            switch (eventName) {
                case "EVENT_UPDATE_TOKEN_SUCCESS":
                    onUpdateTokenSuccess(data);
                    break;

                case "EVENT_UPDATE_TOKEN_FAILED":
                    onUpdateTokenFailed(data);
                    break;

                case "EVENT_LOGIN_FAILED":
                    onLoginFailed(data);
                    break;

                case "EVENT_INITIATE_LOGOUT":
                    onLogoutRequested(data);
                    break;

                case "EVENT_GCM_REGISTRATION_FAILED":
                    onFcmTokenFailed(data);
                    break;

                case "EVENT_REGISTRATION_FAILED":
                    onRegistrationFailed(data);
                    break;

                case "EVENT_BO_CONFIGURATION_RECEIVED_SUCCESS":
                    onBoConfigReceived(true, data);
                    break;

                case "EVENT_BO_CONFIGURATION_RECEIVED_FAILED":
                    onBoConfigReceived(false, data);
                    break;

            }
        });
    }

    /**
     * Mirrors registerEventListeners name for name; overriding subclasses call super so the base
     * subscriptions are also dropped.
     */
    protected void unregisterEventListeners() {
        EventBus.getInstance().removeListener("EVENT_UPDATE_TOKEN_SUCCESS", this);
        EventBus.getInstance().removeListener("EVENT_LOGIN_FAILED", this);
        EventBus.getInstance().removeListener("EVENT_INITIATE_LOGOUT", this);
        EventBus.getInstance().removeListener("EVENT_GCM_REGISTRATION_FAILED", this);
        EventBus.getInstance().removeListener("EVENT_UPDATE_TOKEN_FAILED", this);
        EventBus.getInstance().removeListener("EVENT_REGISTRATION_FAILED", this);
        EventBus.getInstance().removeListener("EVENT_BO_CONFIGURATION_RECEIVED_SUCCESS", this);
        EventBus.getInstance().removeListener("EVENT_BO_CONFIGURATION_RECEIVED_FAILED", this);
    }

    /**
     * Runs when the app's task is removed from recents; listeners are dropped here, but this code
     * does not stop the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.debug(getLogTag(), "Login Service: On Task Removed");
        unregisterEventListeners();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Called last in onStartCommand, after the listeners are in place; the work it starts must end
     * in one of the registered events for the service to report a result and stop.
     */
    protected abstract void runLoginTask();
}
