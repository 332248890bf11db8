/*
 * Firebase messaging service that filters incoming pushes, stores refreshed push tokens and can
 * fetch the token on request. onMessageReceived drops empty data, treats pushes before bootstrap
 * as action pushes only, and forwards the rest as a Bundle to PushHandler once the user is logged
 * in and MainAppManager reports the main app ready. onNewToken stores the token in
 * GcmRegistrationPrefs, marks it as not yet updated at the server, and sends it to the server only
 * when the launcher is bootstrapped and the main app is initialized. requestPushToken reaches the
 * same stored token through an explicit Firebase request.
 */
package com.dravenex.sl2_bb;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.chat.request.UpdatePushTokenRequest;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.messages.response.MessageSyncState;
import app.messaging.tasks.TaskDispatcher;
import app.push.PushHandler;

import com.dravenex.secureline.shim.android.system.gcm.registration.GcmRegistrationPrefs;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.AppCounter;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.SoftReference;
import java.util.Map;

public class SecureLineFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "SecureLineFcmLstnrSrvce";


    public interface TokenCallback {
        void onSuccess(String token);

        void onError(Exception exception);

        void onCanceled();
    }

    /**
     * Requests the current push token explicitly, stores it and reports the result
     * to the callback, which is only softly referenced.
     * @param context - context .
     */

    public static void requestPushToken(final Context context, final TokenCallback callback) {
        // The callback is held softly, so it may already be collected when Firebase answers; in
        // that case the result is logged and stored but not reported.
        final SoftReference<TokenCallback> reference = new SoftReference<>(callback);

        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    String token = instanceIdResult.getToken();
                    Logger.logInfo(TAG, LogSection.Network, "Explicit get PUSH token: " + token);

                    // An empty token is not stored, yet it is still passed to onSuccess below.
                    if (!token.isEmpty()) {
                        GcmRegistrationPrefs.setPushToken(token, context);
                        GcmRegistrationPrefs.setGcmRegistered(true, context);
                        Logger.logInfo(TAG, LogSection.Network, "Explicit get PUSH token success");
                    } else {
                        Logger.logWarning(TAG, LogSection.Network, "Explicit get PUSH token Failed. EMPTY.");
                    }

                    TokenCallback handler = reference.get();
                    if (handler != null) {
                        handler.onSuccess(token);
                    }
                })
                .addOnCanceledListener(() -> {
                    Logger.logInfo(TAG, LogSection.Network, "Explicit get PUSH token: CANCELED");

                    TokenCallback handler = reference.get();
                    if (handler != null) {
                        handler.onCanceled();
                    }
                })
                .addOnFailureListener(e -> {
                    Logger.logInfo(TAG, LogSection.Network, "Explicit get PUSH token: EXCEPTION " + e.getMessage());

                    TokenCallback handler = reference.get();
                    if (handler != null) {
                        handler.onError(e);
                    }
                });
    }

    private void handleActionPush(Map<String, String> data){
        try {
            String actionModuleType = data.get("ActionModuleType");
            String notificationValue = data.get("NotificationValue");
            if (actionModuleType != null){
                // Values are compared as strings: ActionModuleType "16" with NotificationValue "2"
                // records a launch, "19" records a lock, and any other value does nothing.
                if (actionModuleType.equals("16") && notificationValue != null && notificationValue.equals("2")){
                    AppCounter.getInstance().recordLaunch();
                }
            }
            if (actionModuleType != null){
                if (actionModuleType.equals("19")){
                    AppCounter.getInstance().recordLock();
                }
            }
        }catch (Exception e){

        }
    }



    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();

        Map<String, String> data = message.getData();
        // A message without data entries is ignored entirely.
        if (data.isEmpty()) {
            return;
        }

        // Before bootstrap only action pushes are looked at, and the message then goes no further.
        if (!SecureLauncherActivity.isBootstrapped()) {
            handleActionPush(data);
            return;
        }

        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return;
        }

        // False after logout, because performLogout clears the feature flag.
        if (!MainAppManager.isMainAppReady()) {
            return;
        }

        Logger.logInfo(TAG, LogSection.Network, "Push Received");

        try {
            Bundle bundle = new Bundle();
            // Every data entry is copied as a string extra so PushHandler receives it as a Bundle.
            for (Map.Entry<String, String> newPushEntry : data.entrySet()) {
                bundle.putString(newPushEntry.getKey(), newPushEntry.getValue());
            }
            PushHandler.handlePush(from, bundle);
        } catch (NullPointerException | NumberFormatException e) {
            Logger.logWarning(TAG, LogSection.Network, "Failure to precess PUSH: " + e.getMessage());
        }
    }




    @Override
    public void onNewToken(@NonNull String token) {
        // Reset before anything else, so a server update counts as pending whatever happens below.
        GcmRegistrationPrefs.setPushTokenUpdatedAtServer(this, false);

        try {

            String currentToken = MessageSyncState.getInstance().getToken();
            Logger.logInfo(TAG, LogSection.Network, "Application Push token is: " + currentToken);
            Logger.logInfo(TAG, LogSection.Network, "Google Push token is: " + token);

            // A null or empty stored token skips the comparison; both branches only log, or reset
            // the flag that was already cleared above.
            if (currentToken != null && !currentToken.equalsIgnoreCase("")) {
                if (currentToken.equals(token)) {
                    Logger.logInfo(TAG, LogSection.Network, "Application Push token is up to date with Google server");
                }else {
                    Logger.logInfo(TAG, LogSection.Network, "Application Push token has been changed by Google server");
                    GcmRegistrationPrefs.setPushTokenUpdatedAtServer(this, false);
                }
            }

            // Store the new push token locally
            GcmRegistrationPrefs.setPushToken(token, this);
            GcmRegistrationPrefs.setGcmRegistered(true, this);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "Failed to complete token refresh", e);
            // If anything above throws, the device is marked as not registered, and the token may
            // not have been stored.
            GcmRegistrationPrefs.setGcmRegistered(false, this);
        }


        // Without bootstrap and main app setup the token stays stored locally, with the server
        // flag still false.
        if (SecureLauncherActivity.isBootstrapped() && MainAppManager.mainAppInitialized) {

            UpdatePushTokenRequest request = new UpdatePushTokenRequest();
            // Reads back the stored token, which is the new one unless storing it failed above.
            request.setPushToken(GcmRegistrationPrefs.getPushToken(getApplicationContext()));
            Logger.logToStore("PUSH TOKEN UPDATE", "User: " + AppUtils.getOwnDisplayName() + "\n" +
                "Push Token: " + GcmRegistrationPrefs.getPushToken(getApplicationContext()));
            TaskDispatcher.getInstance().updatePushToken(SecureLineFcmListenerService.this.getApplicationContext(), request);
        } else {
            Logger.debug(TAG, "Push Token is received from FCM - but didn't updated on BO. Because GD is not authorized.");
        }
    }
}
