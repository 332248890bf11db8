/*
 * Answers a device-suspended callback by building a pong request whose member id is the value
 * cached in AppPreferences, then handing it to TaskDispatcher; the response only triggers the
 * send.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import app.listener.FailureCallback;
import app.chat.request.DevicePongRequest;
import app.member.ApiResponse;
import app.common.util.AppPreferences;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.sl2_bb.CTAppExtension;

public class ConversationSyncHandler implements FailureCallback {

    @Override
    public void onDeviceSuspended(ApiResponse response) {
        DevicePongRequest devicePongRequest = new DevicePongRequest();
        devicePongRequest.setMemberId(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()));
        TaskDispatcher.getInstance().devicePong(CTAppExtension.getAppContext(), devicePongRequest);
    }
}
