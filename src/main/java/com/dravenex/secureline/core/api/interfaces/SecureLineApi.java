/*
 * Session lifecycle calls: login, local logout, the logout request, database setup, device
 * registration, token refresh, push token, pong, system info, certificate pins, password recovery
 * and device actions. Requests reach ApiFacade in three forms. Most get a token and an action,
 * often with a member id. sendSystemInfo gets only an action. login, fetchCertPins,
 * sendPasswordRecoveryMail and completeDeviceAction pass their input exactly as given.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import androidx.annotation.Nullable;

import app.chat.request.AuthenticateRequest;
import app.chat.request.CompleteDeviceActionRequest;
import app.chat.request.DevicePongRequest;
import app.chat.request.DeviceRegistrationRequest;
import app.chat.request.LogoutRequest;
import app.chat.request.PasswordRecoveryMailRequest;
import app.chat.request.RefreshAuthTokenRequest;
import app.chat.request.SystemInfoRequest;
import app.chat.request.UpdatePushTokenRequest;
import app.database.access.DatabaseManager;
import app.member.ApiResponse;
import app.cache.store.DomainStore;
import app.cache.store.MemberStore;
import app.common.util.AppPreferences;
import app.network.client.ApiFacade;
import app.data.manager.BackgroundExecutor;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;

import com.solmetro.gd.error.GDNotAuthorizedError;

public class SecureLineApi {
    public static SecureLineApi INSTANCE = null;
    private static final String TAG = "e";

    public static SecureLineApi getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new SecureLineApi();
        }
        return INSTANCE;
    }

    public void login(Context context, AuthenticateRequest request) {
        // The login request is forwarded untouched, so whatever the caller set is what ApiFacade
        // sees.
        ApiFacade.getInstance().onLoginResponse(context, request);
    }

    /**
     * Tears down local state in order: NativeCacheManager.release, DatabaseManager.deleteAll, then
     * BackgroundExecutor.clearAllData with false. It sends nothing to the server; sendLogout is
     * the separate call that sends a LogoutRequest, reading the token and member id at call time.
     */
    public void logout(Context context) {
        NativeCacheManager.getInstance().release();
        DatabaseManager.getInstance().deleteAll();
        BackgroundExecutor.getInstance().clearAllData(context, false);
    }

    public void sendSystemInfo(Context context, SystemInfoRequest request) {
        // Only the action is set; this method adds no token to the system info request.
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAction(action);
        ApiFacade.getInstance().onSystemInfoResponse(request);
    }

    public void registerDevice(Context context, DeviceRegistrationRequest request) {
        String token = AppPreferences.getToken(context);
        // The member id comes from MemberStore.getFirstMemberId and the device id from
        // AppPreferences, both read at call time.
        long memberId = MemberStore.getInstance().getFirstMemberId();
        long deviceId = AppPreferences.getDeviceId(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setAuthenticationToken(token);
        request.setMemberId(memberId);
        request.setDeviceId(deviceId);
        request.setAction(action);
        ApiFacade.getInstance().onRegisterDeviceResponse(request);
    }

    /**
     * Returns true only when both initialize and initDatabase return true. initDatabase is skipped
     * if the first returns false. A GDNotAuthorizedError from either gives false, while other
     * exceptions reach the caller.
     */
    public boolean initializeDatabases() {
        try {
            if (!DatabaseManager.getInstance().initialize()) {
                return false;
            }
            if (!BackgroundExecutor.getInstance().initDatabase()) {
                return false;
            }
            return true;
        } catch (GDNotAuthorizedError e) {
        }
        return false;
    }

    public void refreshAuthToken(Context context, @Nullable Long memberId, @Nullable String token) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        RefreshAuthTokenRequest request = new RefreshAuthTokenRequest();
        request.setAction(action);
        // A null memberId falls back to getCachedTimestamp, and a null or empty token falls back
        // to the stored token. For example, refreshAuthToken(ctx, null, "") uses both stored
        // values, while refreshAuthToken(ctx, 42L, "abc") sends member 42 with token abc.
        if (memberId != null) {
            request.setMemberId(memberId);
        } else {
            request.setMemberId(AppPreferences.getCachedTimestamp(context));
        }
        if (token != null && !token.isEmpty()) {
            request.setAuthenticationToken(token);
        } else {
            request.setAuthenticationToken(AppPreferences.getToken(context));
        }
        ApiFacade.getInstance().onRefreshAuthTokenResponse(request);
    }

    public void fetchCertPins(String payload) {
        ApiFacade.getInstance().onCertPinsReceived(payload);
    }

    public void updatePushToken(Context context, UpdatePushTokenRequest request) {
        long memberId = MemberStore.getInstance().getFirstMemberId();
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        request.setMemberId(memberId);
        request.setAuthenticationToken(AppPreferences.getToken(context));
        request.setAction(action);
        ApiFacade.getInstance().onUpdatePushTokenResponse(request);
    }

    /**
     * No Context is taken here or in completeDeviceAction, so neither can stamp a token or action;
     * the request travels as the caller built it.
     */
    public void sendPasswordRecoveryMail(PasswordRecoveryMailRequest request) {
        ApiFacade.getInstance().onSendPasswordRecoveryMailResponse(request);
    }

    public void sendDevicePong(Context context, DevicePongRequest request) {
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        request.setAction(action);
        request.setAuthenticationToken(AppPreferences.getToken(context));
        ApiFacade.getInstance().onDevicePongResponse(request);
    }

    /**
     * Builds its own LogoutRequest, like refreshAuthToken, and returns ApiFacade's ApiResponse
     * directly.
     */
    public ApiResponse sendLogout(Context context) {
        String token = AppPreferences.getToken(context);
        long memberId = MemberStore.getInstance().getFirstMemberId();
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));

        LogoutRequest request = new LogoutRequest();
        request.setAuthenticationToken(token);
        request.setMemberId(memberId);
        request.setAction(action);
        return ApiFacade.getInstance().onLogoutResponse(request);
    }

    public ApiResponse completeDeviceAction(CompleteDeviceActionRequest request) {
        return ApiFacade.getInstance().onCompleteDeviceActionResponse(request);
    }
}
