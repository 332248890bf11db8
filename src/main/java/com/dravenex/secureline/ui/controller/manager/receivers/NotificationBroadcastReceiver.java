/*
 * Handles taps on call notification buttons and an app market page action. After the bootstrap
 * check, onReceive reads an operation string and an optional call id. When both are present, it
 * opens call screens, hangs up, answers, holds, hides the notification or opens the quick message
 * screen, resolving the CallSession by id and acting through VoiceFacade. The button actions other
 * than opening the call screens then close system dialogs. While the app is locked and the policy
 * debug check is off, END_CALL/REJECT and ANSWER open the incoming call screen instead of acting.
 * OPEN_APP_PAGE_MARKET is handled only when no call id is present.
 */
package com.dravenex.secureline.ui.controller.manager.receivers;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.auth.policy.SecurePolicyStateFactory;
import app.calls.sip.CallSession;
import app.contacts.model2.LogSection;
import app.intents.SecureStateFactory;
import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;

/**
 * Handles the actions of the call notifications and the app market page action.
 */

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = NotificationBroadcastReceiver.class.getName();
    public static final String OPEN_OUTGOING_CALL_SCREEN = "OPEN_OUTGOING_CALL_SCREEN";
    public static final String OPEN_INCOMING_CALL_SCREEN = "OPEN_INCOMING_CALL_SCREEN";
    public static final String END_CALL = "END_CALL";
    public static final String REJECT = "REJECT";
    public static final String REJECT_WITH_MESSAGE = "REJECT_WITH_MESSAGE";
    public static final String ANSWER = "ANSWER";
    public static final String HOLD = "HOLD";
    public static final String HIDE = "HIDE";
    public static final String OPEN_APP_PAGE_MARKET = "OPEN_APP_PAGE_MARKET";
    public static final String OPERATION_EXTRA_KEY = "OPERATION_EXTRA";
    public static final String CALL_ID_EXTRA = "CALL_ID_EXTRA";
    public static final String NOTIFICATION_ID_EXTRA = "NOTIFICATION_ID_EXTRA";

    private void sendCloseSystemDialogs(final Context context) {
        Intent closeNotificationsDialogIntent = new Intent( Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeNotificationsDialogIntent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!SecureLauncherActivity.isBootstrapped()) {
            return;
        }

        Bundle extras = intent.getExtras();
        String operation = extras.getString(OPERATION_EXTRA_KEY);
        // The call id is boxed so an absent extra becomes null and skips the call branch, rather
        // than reading as getInt's default 0.
        Integer callId = extras.containsKey(CALL_ID_EXTRA) ? extras.getInt(CALL_ID_EXTRA) : null;

        if (operation != null && callId != null) {
            CallSession callSession = null;
            VoiceFacade voiceFacade = null;

            switch (operation) {
                case OPEN_OUTGOING_CALL_SCREEN: {
                    callSession = CallSession.findById(callId);
                    if (callSession != null) {
                        // Only a session still found by id is activated and shown. A notification
                        // whose call no longer exists opens nothing.
                        callSession.activateExclusively();
                        context.startActivity(ScreenIntents.outgoingCallIntent(context, false));
                    }
                    break;
                }
                case OPEN_INCOMING_CALL_SCREEN: {
                    // The session is not looked up here; the call id only gates entry to this
                    // branch.
                    context.startActivity(ScreenIntents.incomingCallIntent(context));
                    break;
                }
                case END_CALL:
                case REJECT: {
                    Logger.logDebug(TAG, LogSection.Voice, "END_CALL/REJECT pressed");
                    callSession = CallSession.findById(callId);
                    // While locked without the debug check, no hangup happens from the
                    // notification and the incoming call screen opens instead. Dialogs are closed
                    // on both paths.
                    if (SecureStateFactory.getInstance().isAppLocked() &&
                            !SecurePolicyStateFactory.getInstance().loadPolicy().isDebugCheckEnabled()) {
                        context.startActivity(ScreenIntents.incomingCallIntent(context));
                    } else {
                        if (callSession != null) {
                            // Only the call is hung up here. A session that can no longer
                            // be found is skipped.
                            voiceFacade = ManagerHub.getInstance().getVoiceFacade();
                            voiceFacade.hangup(callSession);
                        }
                    }
                    sendCloseSystemDialogs(context);
                    break;
                }
                case ANSWER: {
                    Logger.logDebug(TAG, LogSection.Voice, "ANSWER pressed");
                    callSession = CallSession.findById(callId);
                    if (callSession != null) {
                        voiceFacade = ManagerHub.getInstance().getVoiceFacade();
                        // Same lock rule as END_CALL/REJECT. Otherwise the call is answered first,
                        // the incoming screen is told to close, and then the outgoing call screen
                        // opens.
                        if (SecureStateFactory.getInstance().isAppLocked() &&
                                !SecurePolicyStateFactory.getInstance().loadPolicy().isDebugCheckEnabled()) {
                            context.startActivity(ScreenIntents.incomingCallIntent(context));
                        } else {
                            // Answer the call
                            voiceFacade.answer(callSession);
                            AccountEventBus.dispatchEvent("EVENT_CALL_CLOSE_INCOMING_SCREEN", null, null);
                            context.startActivity(ScreenIntents.outgoingCallIntent(context, false));
                        }
                    }
                    sendCloseSystemDialogs(context);
                    break;
                }
                case REJECT_WITH_MESSAGE:{
                    Logger.logDebug(TAG, LogSection.Voice, "REJECT_WITH_MESSAGE pressed");
                    // Only opens the quick message screen with the call id; the call is not
                    // rejected in this receiver.
                    context.startActivity(ScreenIntents.quickMessageIntent(context, callId));
                    sendCloseSystemDialogs(context);
                    break;
                }
                case HOLD: {
                    Logger.logDebug(TAG, LogSection.Voice, "HOLD pressed");
                    callSession = CallSession.findById(callId);
                    // The hold result goes to showHoldError, which decides whether an error is
                    // shown to the user.
                    VoiceFacade.CallResult result = VoiceFacade.getInstance().processHold(callSession);
                    VoiceCallUtils.showHoldError(result);
                    sendCloseSystemDialogs(context);
                    break;
                }
                case HIDE: {
                    Logger.logDebug(TAG, LogSection.Voice, "HIDE pressed");
                    NotificationHelper notificationHelper = NotificationHelper.getInstance();
                    // The call id doubles as the notification id. Hiding cancels only the
                    // notification and leaves the call untouched.
                    notificationHelper.cancel(context, callId);
                    sendCloseSystemDialogs(context);
                }
            }
        } else if (operation != null && (operation.equals(OPEN_APP_PAGE_MARKET))){
            final String appPackageName = CTAppExtension.getAppContext().getPackageName();
            // The market intent is tried first. When no activity can handle it,
            // ActivityNotFoundException triggers the Play Store intent; both start from the
            // application context rather than the receiver's context.
            try {
                CTAppExtension.getAppContext().startActivity(ScreenIntents.marketIntent(appPackageName));
            } catch (android.content.ActivityNotFoundException anfe) {
                CTAppExtension.getAppContext().startActivity(ScreenIntents.playStoreIntent(appPackageName));
            }
        }
    }
}
