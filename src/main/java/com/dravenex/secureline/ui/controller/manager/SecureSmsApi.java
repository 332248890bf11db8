/*
 * Static entry points that turn outside requests into in-app screens. The requests are placing a
 * secure call, opening the calls tab or voice settings, relaunching the launcher with a
 * not-registered prompt, opening or creating a conversation for a phone number, and sharing a
 * file. Most of them take the account id from the value returned by getCachedTimestamp, check it
 * with the voice facade or the contact and conversation managers, and start an activity. A failed
 * call falls back to the dashboard or the calls tab and shows an error.
 */
package com.dravenex.secureline.ui.controller.manager;

import android.content.Context;
import android.content.Intent;

import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.core.base.feature.data.manager.SyncManager;
import app.data.manager.ConversationManager;
import app.file.stream.FileHandle;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareDialogActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;

public class SecureSmsApi {
    private static String TAG = "SecureSMSApi";
    public static String EXTRA_API_KEY = "secure_sms_api_key";
    public static String EXTRA_NOT_REGISTERED_PROMPT = "secure_sms_api_not_registered_prompt";

    /**
     * Reorders its arguments for the intent factory, which takes the number and name before the
     * type; the body is the same as startConversationActivity.
     */
    private static void startContactActivity(Context ctx, long peerId, String action, String type, String registeredNumber, String name) {
        Intent intent = ScreenIntents.createGoodConversationIntent(ctx, peerId, action, registeredNumber, name, type);
        ctx.startActivity(intent);
    }

    private static void startConversationActivity(Context ctx, long peerId, String action,
                                                  String type, String registeredNumber, String name) {
        Intent intent = ScreenIntents.createGoodConversationIntent(ctx, peerId, action, registeredNumber, name, type);
        ctx.startActivity(intent);
    }

    public static void initiateSecureCall(String number) {
        Context ctx = CTAppExtension.getAppContext();
        long accountId = AppPreferences.getCachedTimestamp(ctx);
        VoiceFacade api = VoiceFacade.getInstance();

        // Starts as VOICE_ACCOUNT_INVALID, so the early exit below reports an invalid account.
        VoiceFacade.CallResult result = VoiceFacade.CallResult.VOICE_ACCOUNT_INVALID;
        // When the account cannot place calls, the user is sent to the dashboard with the error,
        // and the number is never resolved.
        if (!api.isCallable(accountId)) {
            Logger.warn(TAG, "initiateSecureCall: Voice Account Disabled");
            Intent intent = ScreenIntents.dashboardIntent(ctx);
            ctx.startActivity(intent);
            VoiceCallUtils.showVoiceCallError(ctx, result);
            return;
        }

        // number is replaced by its resolved display form before the call info is built; the
        // account's phone numbers from SyncManager go in with it.
        number = VoiceCallUtils.resolveDisplayNumber(accountId, number);
        result = VoiceCallUtils.callWithUserInfo(accountId,
                VoiceCallUtils.resolveCallInfo(accountId, number, true, SyncManager.getInstance().getPhoneNumbers(accountId)),
                null);

        // Any result other than VOICE_SUCCESS opens the calls tab, with id 0, and shows the
        // matching error.
        if (result != VoiceFacade.CallResult.VOICE_SUCCESS) {
            Intent intent = ScreenIntents.mainScreenIntent(ctx, MainScreenTabHolderActivity.TabPosition.CT_CALLS, 0l);
            ctx.startActivity(intent);
            VoiceCallUtils.showVoiceCallError(ctx, result);
        }
    }

    /**
     * Uses the same account check as initiateSecureCall, then only opens the calls tab. The passed
     * context starts the activities, while the application context is used for the account lookup
     * and the error display.
     */
    public static void openCallsTab(Context context) {
        Context ctx = CTAppExtension.getAppContext();
        long account = AppPreferences.getCachedTimestamp(ctx);
        VoiceFacade api = VoiceFacade.getInstance();

        VoiceFacade.CallResult result = VoiceFacade.CallResult.VOICE_ACCOUNT_INVALID;
        if (!api.isCallable(account)) {
            Logger.warn(TAG, "initiateSecureCall: Voice Account Disabled");
            Intent intent = ScreenIntents.dashboardIntent(context);
            context.startActivity(intent);
            VoiceCallUtils.showVoiceCallError(ctx, result);
            return;
        }

        Intent intent = ScreenIntents.mainScreenIntent(context, MainScreenTabHolderActivity.TabPosition.CT_CALLS, 0l);
        context.startActivity(intent);
    }

    public static void openVoiceSettings(Context context) {
        Intent intent = ScreenIntents.voiceSettingsIntent(context);
        // setFlags replaces any flags the factory set; CLEAR_TASK takes effect only together with
        // NEW_TASK, so the screen opens as the root of a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void openLauncherWithPrompt(Context context) {
        Intent intent = new Intent(context, Launcher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The key carries the prompt constant as its value, so a receiver has to compare the value
        // and not just test that the extra is present.
        intent.putExtra(EXTRA_API_KEY, EXTRA_NOT_REGISTERED_PROMPT);

        context.startActivity(intent);
    }

    /**
     * Finds or creates a conversation for a number. The formatted input is stripped and then
     * normalized for the account; if normalization gives null, the stripped form is used for the
     * secure-contact lookup. A secure contact opens its conversation or creates a secure one. With
     * no secure contact, a null normalized number shows the error screen. Otherwise a standard
     * contact is looked up: if missing, one is created; if present, its conversation opens or a
     * standard conversation is created.
     */
    public static void openConversationWith(Context context, String number) {
        long accountId = AppPreferences.getCachedTimestamp(context);
        String stripped = TextFormatUtils.stripPhoneChars(number);
        String normalized = VoiceCallUtils.getNormalizedNumber(accountId, stripped);
        String target = normalized != null ? normalized : stripped;

        Long contactGUID = ContactManager.getInstance().findLinkId(accountId, target, true);
        if (contactGUID == null) {
            if (normalized == null) {
                Intent intent = ScreenIntents.createGoodConversationIntent(context, 0L, "ACTION_CREATE_SHOW_ERROR", null, null, null);
                context.startActivity(intent);
                return;
            }

            ContactBean bean = ContactManager.getInstance().getContactByNumber(accountId, normalized, true);
            if (bean == null) {
                // The new standard contact gets the normalized number, and the original unstripped
                // input as its name.
                startContactActivity(context, 0l, "ACTION_CREATE_STD_CONTACT", "CONTACT_TYPE_STANDARD", normalized, number);
            } else {
                Long conversationId = ConversationManager.getInstance().findConversationIdForParticipant(accountId, bean.getStandardId());
                if (conversationId != null) {
                    Intent intent = ScreenIntents.conversationIntent(context, conversationId, false, 0l);
                    context.startActivity(intent);
                } else {
                    startConversationActivity(context, bean.getStandardId(), "ACTION_CREATE_CONVERSATION", "CONTACT_TYPE_STANDARD", null, null);
                }
            }
        } else {
            Long conversationId = ConversationManager.getInstance().findConversationIdByMember(accountId, contactGUID);
            if (conversationId != null) {
                Intent intent = ScreenIntents.conversationIntent(context, conversationId, false, 0l);
                context.startActivity(intent);
            } else {
                startConversationActivity(context, contactGUID, "ACTION_CREATE_CONVERSATION", "CONTACT_TYPE_SECURE", null, null);
            }
        }
    }

    public static void shareWithDialog(Context context, String[] faPaths) {
        // Only the first path is used. A null or empty array gives an empty path, which still goes
        // through checkFileAllowed.
        String path = faPaths != null && faPaths.length > 0 ? faPaths[0] : "";
        // If the file check fails, nothing is started and the caller gets no signal.
        if (AppUtils.checkFileAllowed(context, new FileHandle(path).file)) {
            CTShareDialogActivity.ShareParcel parcel = new CTShareDialogActivity.ShareParcel();
            CTShareDialogActivity.ShareItem item = new CTShareDialogActivity.ShareItem();
            // The single item is marked as a temporary file, with the path stored as its text.
            item.setFile(true);
            item.setTemporary(true);
            item.setText(path);
            parcel.addItem(item);

            Intent intent = ScreenIntents.shareDialogIntent(context, parcel);
            context.startActivity(intent);
        }
    }
}
