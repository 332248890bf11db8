/*
 * Forwards system info results to the EventBus without storing anything: the received VersionInfo
 * under EVENT_SYSTEM_INFO_RECEIVED, and on failure the token string under
 * EVENT_SYSTEM_INFO_RECEIVED_FAILURE.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import app.events.EventBus;
import app.listener.AuthCallback;
import app.member.model.VersionInfo;

public class SystemInfoListener implements AuthCallback
{
    private static final String TAG = "s";

    /**
     * post the system info failure
     */
    @Override
    public void onSystemInfoReceivedFailure(String token)
    {
        EventBus.getInstance().dispatchEvent("EVENT_SYSTEM_INFO_RECEIVED_FAILURE", token);
    }

    /**
     * update the system info details
     */
    @Override
    public void onSystemInfoReceived(VersionInfo versionInfo)
    {
        EventBus.getInstance().dispatchEvent("EVENT_SYSTEM_INFO_RECEIVED", versionInfo);
    }
}
