/*
 * Relays logout callbacks. Completion runs MainAppManager.logout with the server code, a failure
 * dispatches EVENT_LOGOUT_FAILURE with its message, and a forced logout dispatches
 * EVENT_INITIATE_LOGOUT unless LogoutService is already running.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.events.EventBus;
import app.error.codes.ServerErrorCode;
import app.listener.ReportCallback;
import app.member.ApiResponse;

import com.dravenex.secureline.executive.service.LogoutService;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;

public class LogoutResponseHandler implements ReportCallback {

    private static final String TAG = "l";

    @Override
    public void onLogoutCompleted(ServerErrorCode logMessage) {
        MainAppManager.logout(CTAppExtension.getAppContext(), logMessage);
    }


    @Override
    public void onLogoutFailure(String message) {
        EventBus.getInstance().dispatchEvent("EVENT_LOGOUT_FAILURE", message);
    }

    @Override
    public void onForceToLogout(String reportId, Object model, ApiResponse responseData) {
        //Some other task already acted on logging off
        if (!LogoutService.isServiceRunning(CTAppExtension.getAppContext())) {
            Logger.logDebug(TAG, LogSection.Network, "Success: Logout request received");
            // The server response travels with the event. reportId and model are not used.
            EventBus.getInstance().dispatchEvent("EVENT_INITIATE_LOGOUT", responseData);
        } else {
            Logger.logDebug(TAG, LogSection.Network, "Logout task is already in progress");
        }

    }
}
