/*
 * Shows and edits the voice calling settings: whether voice is running, registration state, server
 * and IP, and switches for push notifications, logging and Wi-Fi only. Clicks write each change
 * straight to MainAppManager, UserSettings or VoiceFacade. Registration is toggled from the logo
 * button with a progress dialog and a 40 s timeout. Account events (through onResponse) and voice
 * status events (through handleUIEvent) become Messages whose arg1 picks a runnable, posted 50 ms
 * later on messageHandler, that redraws the logo, shows a failure toast or reruns updateUi.
 * Listeners are added in onCreate and removed in onDestroy.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.log.Logger;
import app.contacts.model2.LogSection;
import app.events.EventBus;
import app.events.UiEventListener;
import app.common.util.AppPreferences;
import app.calls.sip.SipAccount;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.enums.SelectProtocol;
import com.dravenex.interfaces.SelectableEnumItem;
import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.view.dravenex.component.ToggleButtonRelativeLayout;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRadioButtonDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class SetVoiceScreen extends BaseAnimatedActivity implements ConversationCallback, CTRadioButtonDialog.ItemSelectionListener, UiEventListener {
    private static final String TAG = SetVoiceScreen.class.getSimpleName();

    /**
     * Values for Message.arg1; 0 means an unhandled event, so each code here must stay positive to
     * pass the arg1 > 0 checks.
     */
    private static final int MSG_REFRESH_LOGO = 1;
    private static final int MSG_ACCOUNT_FAILURE = 2;
    private static final int MSG_ACCOUNT_UNREGISTERED = 3;
    private static final int MSG_VOICE_STATUS_UPDATED = 4;

    private View backButton;
    private ImageView voiceActiveIndicator;

    private SecureTextView serverText;
    private SecureTextView ipAddressText;

    private ImageView registrationButton;

    private ToggleButtonRelativeLayout pushNotificationSwitch;
     private ToggleButtonRelativeLayout loggingSwitch;
    private ToggleButtonRelativeLayout wifiOnlySwitch;

    private SelectProtocol protocol;
    private ProgressDialog progressDialog;
    private View audioCodecView;

    /**
     * Carries only timeoutRunnable; it is separate from messageHandler, which carries the event
     * runnables.
     */
    Handler handler = new Handler();

    /**
     * Created as a field initializer, so its no-argument Handler constructor binds it to the
     * looper of the thread that builds the activity.
     */
    private VoiceEventHandler messageHandler = new VoiceEventHandler();

    /**
     * Called directly from onResponse and handleUIEvent, so the choice runs on the thread that
     * delivered the event; only the posted runnable runs on this handler's thread, 50 ms later.
     */
    public class VoiceEventHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.arg1 == MSG_REFRESH_LOGO)
            {
                postDelayed(refreshLogoRunnable, 50);
            }
            else if (msg.arg1 == MSG_ACCOUNT_FAILURE)
            {
                // The Thread is never started; postDelayed only calls its run() on the handler's
                // thread, so the toast is shown from there.
                Thread thread = new Thread(new FailureToastRunnable(msg.obj));
                postDelayed(thread, 50);
            }
            else if (msg.arg1 == MSG_ACCOUNT_UNREGISTERED)
            {
                postDelayed(refreshLogoRunnable, 50);
            }
            else if (msg.arg1 == MSG_VOICE_STATUS_UPDATED)
            {
                postDelayed(new Thread(new StatusRefreshRunnable()), 50);
            }
            else
            {
                Logger.debug(TAG, "Unknown message type in handler:  " + msg.arg1);
            }
        }
    }

    /**
     * Shared by the registered and unregistered events. Because it also dismisses the progress
     * dialog, a later timeoutRunnable finds wasShowing false and shows no toast.
     */
    final Runnable refreshLogoRunnable = new Runnable() {
        public void run() {
            long now = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
            // isCallHeld(now) is the flag that picks the coloured or grey logo; toggleRegistration
            // reads the same call as the registered state.
            boolean isLogoNeedUpdate = ManagerHub.getInstance().getVoiceFacade().isCallHeld(now);

            if (isLogoNeedUpdate)
                registrationButton.setImageResource(R.drawable.ct_logo);
            else
                registrationButton.setImageResource(R.drawable.ct_logo_grey);

            dismissProgressDialog();
        }
    };

    /**
     * Posted by toggleRegistration 40 s after a registration request. It toasts only if the dialog
     * was still open, meaning no account event dismissed it first.
     */
    Runnable timeoutRunnable = new Runnable() {
        public void run() {
            // Remember the state before the dialog gets dismissed
            boolean wasShowing = progressDialog != null && progressDialog.isShowing();

            dismissProgressDialog();

            if (wasShowing) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeOutFailure), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_voice_screen);

        // When this returns false, the views, listeners and progress dialog are never set up, but
        // onDestroy still calls unregisterListeners.
        if (!ensureLaunched()) {
            return;
        }

        initViews();
        registerListeners();

        // Update toggle controls
        final boolean pushActive = MainAppManager.isSessionActive();
        pushNotificationSwitch.setTurnedOn(pushActive);
        wifiOnlySwitch.setTurnedOn(UserSettings.getVoiceWifiOnly(this, false));

        // Created after registerListeners, so an early event that reaches dismissProgressDialog
        // may still see null; the null check there covers it.
        progressDialog = new ProgressDialog(this);

        updateUi();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterListeners();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Rebuilds the whole status from the facades on each call. It runs once from onCreate and
     * again for every voice status event.
     */
    private void updateUi()
    {
        // Check if running
        VoiceFacade mgr = VoiceFacade.getInstance();
        voiceActiveIndicator.setImageResource(mgr.isRunning() ? R.drawable.available : R.drawable.do_not_disturb);

        // The logging switch is not stored here. It always mirrors isSipDebug(), and the click
        // handler writes through setSipDebug.
        loggingSwitch.setTurnedOn(VoiceFacade.getInstance().isSipDebug());

        long now = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        boolean isLogoNeedUpdate = ManagerHub.getInstance().getVoiceFacade().isCallHeld(now);

        if (isLogoNeedUpdate) {
            registrationButton.setImageResource(R.drawable.ct_logo);
        }
        else {
            registrationButton.setImageResource(R.drawable.ct_logo_grey);
        }

        // show the account and server info
        SipAccount account = VoiceFacade.getInstance().getSipAccount(AppPreferences.getCachedTimestamp(this));

        // With no account, the server and IP texts keep whatever they showed before. Otherwise the
        // server reads, for example, transport TCP and server host as "TCP:host".
        if (account != null)
        {
            String transport = account.getTransport().toString();
            String server = account.getServerUrl();
            String ipAddress = account.getIp();
            serverText.setText(transport + ":" + server);
            ipAddressText.setText(ipAddress);
        }
    }

    private void initViews()
    {
        backButton = findViewById(R.id.backButton);
        serverText = (SecureTextView) findViewById(R.id.serverText);
        voiceActiveIndicator = (ImageView) findViewById(R.id.voiceActiveIndicator);

        ipAddressText = (SecureTextView) findViewById(R.id.ipAddressText);
        registrationButton = (ImageView) findViewById(R.id.voice_registration_button);

        pushNotificationSwitch = (ToggleButtonRelativeLayout) findViewById(R.id.voice_push_notification_switch);
         loggingSwitch = (ToggleButtonRelativeLayout) findViewById(R.id.enable_logging_switch);
        wifiOnlySwitch = (ToggleButtonRelativeLayout) findViewById(R.id.wifiOnlyToggle);
        audioCodecView = findViewById(R.id.audioCodec);

        // The activity is the click listener for all six views, and onClick dispatches on the view
        // id.
        backButton.setOnClickListener(this);
        registrationButton.setOnClickListener(this);

        pushNotificationSwitch.setOnClickListener(this);
        loggingSwitch.setOnClickListener(this);
        wifiOnlySwitch.setOnClickListener(this);
        audioCodecView.setOnClickListener(this);
    }

    /**
     * isDestroyed() stops a delayed runnable or timeout from cancelling the dialog after the
     * activity is gone.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && !isDestroyed()) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Reports the switch's displayed state, not a stored setting.
     */
    public boolean isPushNotificationOn()
    {
        return pushNotificationSwitch.isTurnedOn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            case R.id.enable_logging_switch:
                // handleClick flips the toggle first, so isTurnedOn() on the next line already
                // holds the new value. The same order is used for the push and Wi-Fi cases.
                loggingSwitch.handleClick(v);
                final boolean loggingEnabled = loggingSwitch.isTurnedOn();
                 VoiceFacade.getInstance().setSipDebug(loggingEnabled);

                break;
            case R.id.voice_push_notification_switch:
                pushNotificationSwitch.handleClick(v);
                final boolean pushEnabled = pushNotificationSwitch.isTurnedOn();
                // Push is stored in MainAppManager and then passed to the voice facade as the
                // first updateSettings argument; Wi-Fi goes in the second position, and the other
                // positions are null.
                MainAppManager.setPushEnabled(pushEnabled);

                // apply new setting to voice facade
                ManagerHub.getInstance().getVoiceFacade().updateSettings(pushEnabled, null, null);
                break;
            case R.id.voice_registration_button:
                toggleRegistration();
                break;

            case R.id.wifiOnlyToggle:
               wifiOnlySwitch.handleClick(v);
                final boolean wifiOnlyEnabled = wifiOnlySwitch.isTurnedOn();
                UserSettings.setVoiceWifiOnly(this, wifiOnlyEnabled);
                VoiceFacade.getInstance().updateSettings(null, wifiOnlyEnabled, null);

                break;

            case R.id.audioCodec:
                // The new screen slides in with screen_vertical_appear, which matches the
                // screen_vertical_disappear used when this screen closes.
                Intent intent = ScreenIntents.audioCodecSettingsIntent(this);
                startActivity(intent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
                break;
        }
    }

    /**
     * Handles only the three account events added in registerListeners. Their extra becomes
     * msg.obj, and any other reason keeps arg1 at 0 and is dropped.
     */
    @Override
    public void onResponse(String reason, Object data, Object extra) throws Exception
    {
        Message msg = new Message();
        msg.arg1 = 0; // unknown event

        switch (reason) {
            case "EVENT_ACCOUNT_REGISTERED":
                msg.arg1 = MSG_REFRESH_LOGO;
                msg.obj = extra;
                break;

            case "EVENT_ACCOUNT_FAILURE":
                msg.arg1 = MSG_ACCOUNT_FAILURE;
                msg.obj = extra;
                break;

            case "EVENT_ACCOUNT_UNREGISTERED":
                msg.arg1 = MSG_ACCOUNT_UNREGISTERED;
                msg.obj = extra;
                break;
        }

        if (msg.arg1 > 0) {
            messageHandler.handleMessage(msg);
        }
    }

    @Override
    public void onBackPressed()
    {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    /**
     * The failure text is the failureText string followed by the event's extra. The cast needs a
     * String or null, and null is appended as the text "null".
     */
    class FailureToastRunnable implements Runnable{

        Object detail;

        FailureToastRunnable(Object detail){
            this.detail = detail;
        }

        @Override
        public void run() {
            String errorMessage = (String)detail;

            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.failureText) + errorMessage, Toast.LENGTH_LONG).show();
        }
     }

    /**
     * Selections from the radio dialog are ignored here.
     */
    @Override
    public void onItemSelected(SelectableEnumItem item, int itemResId) {
    }

    /**
     * The dialog is shown through CommonUtils.showDialogSafely under CTRadioButtonDialog.TAG.
     */
    public void showRadioDialog(ArrayList<SelectableEnumItem> items, @Nullable SelectableEnumItem selectedItem, int dialogEventId)
    {
        CTRadioButtonDialog radioButtonDialog = CTRadioButtonDialog.newInstance(items, selectedItem, dialogEventId);
        CommonUtils.showDialogSafely(this, CTRadioButtonDialog.TAG, radioButtonDialog);
    }

    private void toggleRegistration() {
        // The initial value is always overwritten by one of the two branches below.
        VoiceFacade.RegistrationResult result = VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_NOT_STARTED;

        long now = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        VoiceFacade voice = ManagerHub.getInstance().getVoiceFacade();

        boolean isRegistered = voice.isCallHeld(now);
        // Not registered leads to registerAccount with the "registering" message; registered leads
        // to unregisterAccount with the "unregistering" message. Both use the same cached
        // timestamp that decided the state.
        if(!isRegistered) {
            progressDialog.setMessage( getResources().getString(R.string.registeringText));
            result = voice.registerAccount(now);

        } else {
            progressDialog.setMessage(getResources().getString(R.string.unregisteringText));
            result = voice.unregisterAccount(now);
        }

        // Only a STARTED result opens the dialog and arms the timeout; an account event or the
        // timeout closes it later.
        if (result == VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_STARTED) {
            // Wait for the registration result; the dialog is dismissed on timeout.
            progressDialog.show();
            // 40000 ms is 40 s. Any earlier pending timeout is removed before a new one is
            // posted; none is removed when the result arrives.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 40000);

        } else {
            // Any other result shows the registration error. If voice is not running, it also
            // tries to start it, and a failure there is only logged.
            VoiceCallUtils.showVoiceRegistrationError(CTAppExtension.getAppContext(), result);
            if (!voice.isRunning()) {
                Toast.makeText(this, CTAppExtension.getAppContext().getString(R.string.voiceNotStarted), Toast.LENGTH_SHORT).show();
                Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Voice Not Started");

                try
                {
                    MainAppManager.startVoiceWhenReady(this);
                }
                catch (Exception ex)
                {
                    Logger.logWarning(TAG, LogSection.Voice, "Voice not restarted. Exception= " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Refreshes the screen after a voice status update.
     */
    class StatusRefreshRunnable implements Runnable{

        @Override
        public void run() {
            updateUi();
        }
    }

    /**
     * Must name the same four events as registerListeners so that each subscription is removed.
     */
    public void unregisterListeners(){
        AccountEventBus.getInstance().removeListener("EVENT_ACCOUNT_REGISTERED", this);
        AccountEventBus.getInstance().removeListener("EVENT_ACCOUNT_FAILURE", this);
        AccountEventBus.getInstance().removeListener("EVENT_ACCOUNT_UNREGISTERED", this);
        EventBus.getInstance().removeListener("EVENT_CORE_VOICE_STATUS_UPDATED", this);
    }

    /**
     * The payload is ignored; the status event only schedules a full updateUi on messageHandler.
     */
    @Override
    public void handleUIEvent(String event, Object payload) {
        Message msg = new Message();
        msg.arg1 = 0;

        switch (event) {
            case "EVENT_CORE_VOICE_STATUS_UPDATED":
                msg.arg1 = MSG_VOICE_STATUS_UPDATED;
                break;
        }

        if (msg.arg1 > 0) {
            messageHandler.handleMessage(msg);
        }
    }

    public void registerListeners() {
        AccountEventBus.getInstance().addListener("EVENT_ACCOUNT_REGISTERED", this);
        AccountEventBus.getInstance().addListener("EVENT_ACCOUNT_FAILURE", this);
        AccountEventBus.getInstance().addListener("EVENT_ACCOUNT_UNREGISTERED", this);
        EventBus.getInstance().addListener("EVENT_CORE_VOICE_STATUS_UPDATED", this);
    }
}
