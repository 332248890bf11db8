/*
 * Login service variant that first waits for an auth token from AccountEventBus and then starts
 * the back-office login with values held in AppFlags. runLoginTask only schedules a container
 * task; the token outcome comes back through onResponse, which routes it through LoginHandler.
 * After a 50 ms delay on the handler's looper, either startBoLogin runs or a
 * GETTING_BB_TOKEN_FAILED result is dispatched and the service stops. Later steps (token update,
 * login failure) are handled by the base class, and boConfigPending is always cleared, so no
 * back-office configuration fetch follows a token update.
 */
package com.dravenex.secureline.executive.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import app.messaging.tasks.TaskDispatcher;
import app.log.Logger;
import app.events.EventBus;

import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.sl2_bb.R;

public class LoginServiceGood extends BaseLoginService implements ConversationCallback {

    private static final String TAG = LoginServiceGood.class.getSimpleName();
    private static final int MSG_TOKEN_RECEIVED = 1;
    private static final int MSG_TOKEN_FAILED = 2;
    /**
     * Created with the service, so it posts its delayed tasks to the looper of the thread that
     * constructed the service.
     */
    private LoginHandler loginHandler = new LoginHandler();

    /**
     * Passes this class's fully qualified name to the shared check in the base class.
     */
    public static boolean isServiceRunning(Context ctx) {
        String serviceName = LoginServiceGood.class.getName();
        return BaseLoginService.isServiceRunning(ctx, serviceName);
    }

    /**
     * The intent carries no extras, because readStartIntent here does not read any.
     */
    public static void start(@NonNull Context context) {
        final Intent intent = new Intent(context, LoginServiceGood.class);
        Logger.debug(TAG, "Starting Login Service");
        context.startService(intent);
    }

    /**
     * Clearing the flag makes a token-update success finish the login directly, without a
     * back-office configuration request.
     */
    @Override
    protected void readStartIntent(@NonNull Intent intent) {
        boConfigPending = false;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Maps the two token events to message codes; any other event leaves arg1 at 0 and is dropped.
     * Example: "EVENT_AUTH_TOKEN_RECEIVED" sets arg1 to 1, so a LoginStartTask is scheduled.
     */
    @Override
    public void onResponse(String event, Object results, Object data) throws Exception {

        Message message = new Message();
        message.arg1 = 0;

        switch (event) {
            case "EVENT_AUTH_TOKEN_RECEIVED":
                message.arg1 = MSG_TOKEN_RECEIVED;
                break;
            case "EVENT_AUTH_TOKEN_RECEIVED_FAILURE":
                message.arg1 = MSG_TOKEN_FAILED;
                break;
        }

        if (message.arg1 > 0) {
            // handleMessage is called directly on the thread that delivered the event; only the
            // delayed postDelayed tasks move the work onto the handler's looper.
            loginHandler.handleMessage(message);
        }
    }

    /**
     * The token listeners are added along with the base ones, before runLoginTask runs, so a fast
     * token reply is still received.
     */
    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        com.dravenex.secureline.ui.controller.manager.events.AccountEventBus.getInstance().addListener("EVENT_AUTH_TOKEN_RECEIVED", this);
        com.dravenex.secureline.ui.controller.manager.events.AccountEventBus.getInstance().addListener("EVENT_AUTH_TOKEN_RECEIVED_FAILURE", this);
    }

    /**
     * Starts the work that is expected to produce EVENT_AUTH_TOKEN_RECEIVED or
     * EVENT_AUTH_TOKEN_RECEIVED_FAILURE on AccountEventBus.
     */
    @Override
    protected void runLoginTask() {
        com.dravenex.sl2_bb.MainAppManager.scheduleContainerTask();
    }

    @Override
    protected void unregisterEventListeners() {
        super.unregisterEventListeners();
        com.dravenex.secureline.ui.controller.manager.events.AccountEventBus.getInstance().removeListener("EVENT_AUTH_TOKEN_RECEIVED", this);
        com.dravenex.secureline.ui.controller.manager.events.AccountEventBus.getInstance().removeListener("EVENT_AUTH_TOKEN_RECEIVED_FAILURE", this);
    }

    /**
     * The pending auth URL is passed both on its own and with urlSuffix appended as serverUrl;
     * urlSuffix has already been loaded because onStartCommand runs loadUrlConfig before
     * runLoginTask.
     */
    private void startBoLogin() {

        serverUrl = com.dravenex.secureline.ui.controller.manager.AppFlags.pendingAuthUrl + urlSuffix;

        TaskDispatcher.getInstance().loginWithDetails(getApplicationContext(),
                com.dravenex.secureline.ui.controller.manager.AppFlags.pendingAuthUrl,
                this.serverUrl,
                com.dravenex.secureline.ui.controller.manager.AppFlags.pendingUserId,
                com.dravenex.secureline.ui.controller.manager.AppFlags.pendingGdToken,
                com.dravenex.secureline.ui.controller.manager.AppFlags.pendingPolicyToken);
    }

    private class LoginStartTask implements Runnable {

        @Override
        public void run() {
            startBoLogin();
        }
    }

    /**
     * Reports the token failure with a fixed resource message and stops the service, which removes
     * both sets of listeners in onDestroy.
     */
    private class LoginFailureTask implements Runnable {

        @Override
        public void run() {
            EventBus.getInstance()
                    .dispatchEvent("EVENT_LOGIN_SERVICE_RESULT",
                            new ResultInfo(false,
                                    ResultInfo.FailureReason.GETTING_BB_TOKEN_FAILED,
                                    getString(R.string.bb_authToken_error_message))
                    );
            stopSelf();
        }
    }

    /**
     * Turns a token outcome into a task delayed by 50 ms; codes other than the two token codes
     * schedule nothing.
     */
    public class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.arg1;

            if (type == MSG_TOKEN_RECEIVED) {
                postDelayed(new LoginStartTask(), 50);
            } else if (type == MSG_TOKEN_FAILED) {
                postDelayed(new LoginFailureTask(), 50);
            }
            super.handleMessage(msg);
        }
    }
}
