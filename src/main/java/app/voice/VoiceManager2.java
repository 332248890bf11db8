/*
 * Relays voice requests from the UI layer to the Linphone SIP library. All state is static, so
 * every caller shares one instance, one core service and one set of three core listeners. start
 * stores the service, creates or restarts the manager, attaches the listeners and clears calls and
 * accounts; destroy undoes this. Most methods queue their work with coreService.postTask, so start
 * must run first. placeCall either places a call directly or, for an inactive account in
 * MODE_DISABLED, records a pending call, registers the account and lets onAccountRegisterState or
 * continueCall finish or drop it. The notify methods turn numeric states into named events on
 * VoiceEventNotifier.
 */
package app.voice;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.calls.sip.CallSession;
import app.calls.sip.LinphoneAccount;
import app.calls.sip.LinphoneCall;
import app.calls.sip.SipAccount;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.MemberAccount;
import app.messaging.tasks.TaskDispatcher;
import app.net.http2.NetworkMonitor;
import app.observer.VoiceEventNotifier;
import app.voice.config.VoiceConfig;
import app.voice.sip.message.CallStateListener;
import app.voice.sip.message.RegistrationStateListener;
import app.voice.sip.message.SipMessageListener;

import com.dravenex.secureline.core.api.interfaces.DraveNexCoreVoiceService;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.CallManager;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.ConnectivityUtil;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;

import java.util.Iterator;

import org.linphone.core.Core;

/**
 * This class acts as a relay between the SL2 UI layer and the Linphone Voice Library
 */
public class VoiceManager2 {

    private static final String TAG = "e";

    /**
     * Static state shared by every caller. getInstance creates the three core listeners together
     * with instance, and destroy sets all of them back to null together.
     */
    public static VoiceManager2 instance = null;
    /**
     * Set by start and cleared by destroy. isVoiceReady reports false while it is null or not
     * running. Most methods here call postTask on it directly, so it must be set before they run.
     */
    public static DraveNexCoreVoiceService coreService = null;

    /**
     * start and restart remove each listener before adding it again, so repeated starts leave each
     * one attached to the core only once.
     */
    private static CallStateListener registrationListener = null;
    private static RegistrationStateListener callListener = null;
    private static SipMessageListener conferenceListener = null;

    /**
     * Static, so setWifiOnly affects every caller, and destroy does not reset it. isNetworkAllowed
     * reads it each time placeCall runs.
     */
    public static boolean wifiOnly = false;

    /**
     * The pending fields describe at most one call waiting for its account to register. An empty
     * extension and an id of -1 mean that no call is waiting. placeCall's push branch sets them,
     * and onAccountRegisterState, continueCall, declineCall and endCall clear them.
     */
    private String pendingExtension = "";
    private long pendingAccountId = -1;
    private Object pendingPayload = null;
    
    
    /**
     * Runs on the service queue and checks the state again there, because the call may have moved
     * out of CONNECTING between placeCall setting that state and this task running. The account
     * must be a LinphoneAccount or the cast throws.
     */
    private void initiateCall(final SipAccount account, final String extension, final CallSession call)
    {
        coreService.postTask(new Runnable()
        {
            @Override
            public void run() {
                // Only calls in the connecting state are placed
                if(call.state == CallSession.CallState.CONNECTING)
                {
                    Logger.debugLocalized(TAG, LogSection.Voice, "initiateCall: Initiating Call extension = " + extension);
                    LinphoneAccount acc = (LinphoneAccount)account;

                    acc.setAsDefaultProxy();

                    CallManager callManager = LinphoneManager.getCallManager();
                    // The extension is passed as both the first and the second argument, together
                    // with this account's server URL and proxy config.
                    callManager.newOutgoingCall(extension, extension, acc.getServerUrl(), acc.proxyConfig);
                }
            }
        });
    }

    /**
     *
     * @return Returns whether voice is ready or not
     */
    public static boolean isVoiceReady()
    {
        //Make sure voice manager is initialized
        if((coreService != null)  && coreService.isRunning())
        {
            return true;
        }
        return false;
    }

    /**
     * Runs on the caller's thread, unlike the SIM and call notifiers, which post to the queue.
     * Modes map as follows: 0 to NONE, 1 to CLEARED, 2 to PROGRESS, 3 to FAILED and 4 to OK. Any
     * other value only logs an error and raises no event.
     */
    private void notifyAccountListeners(SipAccount account)
    {

        if (account == null)
        {
            Logger.logError(TAG, LogSection.Voice, "notifyAccountListeners: account is null");
            return;
        }

        if(account.mode == 0)
        {
            VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_REGISTRATION_NONE", null, null, account);
        }
        else if(account.mode == 2)
        {
            VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_REGISTRATION_PROGRESS", null, null, account);
        }
        else if(account.mode == 4)
        {
            VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_REGISTRATION_OK", null, null, account);
        }
        else if(account.mode == 1)
        {
            VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_REGISTRATION_CLEARED", null, null, account);
        }
        else if(account.mode == 3)
        {
            VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_REGISTRATION_FAILED", null, null, account);
        }
        else
        {
            Logger.logError(TAG, LogSection.Voice, "notifyAccountListeners: Invalid Registration State");
        }
    }

    /**
     * The null check runs inside the queued task, so a null account is logged on the service
     * thread rather than rejected at once. Types 2, 3, 5, 6, 7, 9 and 10 each raise their own
     * event. Type 4 raises nothing, and 8 or any other value logs an error.
     */
    private void notifyAccountSimListeners(final SipAccount account)
    {
        coreService.postTask(new Runnable()
        {
            @Override
            public void run() {

                if (account == null)
                {
                    Logger.logError(TAG, LogSection.Voice, "notifyAccountSIMListeners: account is null");
                    return;
                }

                if (account.messageType == 2)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_SIM_STATE_PROVISION_DELIVERED", null, null, account);
                }
                else if (account.messageType == 3)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_SIM_STATE_PROVISION_NOTDELIVERED", null, null, account);
                }
                else if (account.messageType == 4)
                {
                    // This state raises no event
                }
                else if (account.messageType == 5)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_SIM_STATE_PROVISION_CALL_OK", null, null, account);
                }
                else if (account.messageType == 6)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_SIM_STATE_PROVISION_CALL_COMPLETED", null, null, account);
                }
                else if (account.messageType == 7)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_SIM_STATE_PROVISION_CALL_FAILED", null, null, account);
                }
                else if (account.messageType == 9)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_SIM_STATE_PROFILE_DELIVERED", null, null, account);
                }
                else if (account.messageType == 10)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_ACCOUNT_SIM_STATE_PROFILE_NOTDELIVERED", null, null, account);
                }
                else
                {
                    Logger.logError(TAG, LogSection.Voice, "notifyAccountSIMListeners: Invalid SIM State");
                }
            }
        });
    }

    /**
     * Call states 1 to 7 map to events here. State 8, which endCall checks for, falls into the
     * error branch. The state is the one the call has when this method is called.
     */
    private void notifyCallListeners(final CallSession call)
    {
        // Example: placeCall notifies with OUTGOING, then sets CONNECTING and notifies again.
        // Because each task keeps its own copy of the state, the two tasks raise OUTGOING and then
        // CONNECTING, not CONNECTING twice. A null call gives state 0 here, and the task then logs
        // and returns.
        final int state = call == null ? 0 : call.state;
        coreService.postTask(new Runnable()
        {
            @Override
            public void run() {

                if (call == null)
                {
                    Logger.logError(TAG, LogSection.Voice, "notifyCallListeners: SipCall is null");
                    return;
                }

                if(state == CallSession.CallState.OUTGOING)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CALLSTATE_OUTGOING", null, null, call);
                }
                else if(state == CallSession.CallState.INCOMING)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CALLSTATE_INCOMING", null, null, call);
                }
                else if(state == CallSession.CallState.EARLY)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CALLSTATE_EARLY", null, null, call);
                }
                else if(state == CallSession.CallState.CONNECTING)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CALLSTATE_CONNECTING", null, null, call);
                }
                else if(state == CallSession.CallState.CONNECTED)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CALLSTATE_CONNECTED", null, null, call);
                }
                else if(state == CallSession.CallState.DISCONNECTED)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CALLSTATE_DISCONNECTED", null, null, call);
                }
                else if(state == CallSession.CallState.DECLINED)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CALLSTATE_DECLINED", null, null, call);
                }
                else
                {
                    Logger.logError(TAG, LogSection.Voice,"notifyCallListeners: Invalid Call State");
                }
            }
        });

    }

    /**
     * placeCall's push branch queues this after the registration task. It places the call only
     * while the account is on hold. In that case placeCall skips the push branch, finds the
     * OUTGOING call already created for this extension, and moves it to CONNECTING. It then clears
     * the hold flag and the pending fields, so onAccountRegisterState does not place the call a
     * second time.
     */
    private void continueCall(final SipAccount account, final String extension, final CallSession call)
    {
        coreService.postTask(new Runnable()
        {
            @Override
            public void run() {

                Logger.logDebug(TAG, LogSection.Voice, "continueCall: isRegisterCanceled = " + account.isOnHold());
                if (account.isOnHold() == true)
                {

                    //continue placing the call
                    placeCall(account, extension, call.getData());

                    //reset the onHold state to false;
                    account.setHold(false);
                    pendingExtension = "";
                    pendingAccountId = -1;
                    pendingPayload = null;
                }
            }
        });
    }

    /**
     * The listeners are created only when instance is null, which is on first use or after
     * destroy.
     */
    public static VoiceManager2 getInstance()
    {
        if (instance == null)
        {
            Logger.logInfo(TAG, LogSection.Voice, "Creating Instance");
            instance = new VoiceManager2();

            registrationListener = new CallStateListener();
            callListener = new RegistrationStateListener();
            conferenceListener = new SipMessageListener();
        }

        return instance;
    }

    /**
     *
     * @return the voice core service
     */
    public static Service getService()
    {
        // Returns the same object as coreService, typed as a plain Service. It is null before
        // start and after destroy.
        return coreService;
    }

    /**
     * @return returns the new set WIFI-Only flag
     */
    public boolean isWifiOnly()
    {
        // Reads the static flag, so every instance reports the same value.
        return wifiOnly;
    }

    /**
     * Unlike most notifiers, this one checks coreService first, so before start or after destroy
     * the Bluetooth change is dropped without an event.
     */
    public void notifyBluetoothState(final boolean connected)
    {
        if (coreService == null)
        {
            return;
        }

        coreService.postTask(new Runnable()
        {
            @Override
            public void run() {
                if(connected)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_BLUETOOTHSTATE_CONNECTED", null, null, null);

                }
                else
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_BLUETOOTHSTATE_DISCONNECTED", null, null, null);
                }
            }
        });
    }

    /**
     * State 1 raises ANSWERED and state 2 raises NOT_ANSWERED. Any other value, or a null call,
     * only logs an error, and that check happens inside the queued task.
     */
    public void notifyConferenceJoinerListeners(final int conferenceJoinerState, final CallSession call)
    {
        coreService.postTask(new Runnable()
        {
            @Override
            public void run() {

                if (call == null)
                {
                    Logger.logError(TAG, LogSection.Voice, "notifyConferenceJoinerListeners: SipCall is null");
                    return;
                }

                if(conferenceJoinerState == 1)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CONFERENCE_JOINER_ANSWERED", null, null, call);
                }
                else if(conferenceJoinerState == 2)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CONFERENCE_JOINER_NOT_ANSWERED", null, null, call);
                }
                else
                {
                    Logger.logError(TAG, LogSection.Voice,"notifyConferenceJoinerListeners: Invalid Conference Joiner State");
                }
            }
        });
    }

    /**
     * States 1 to 6 map in order to WELCOME, JOIN, LEFT, TALKING, MUTE and UNMUTE. Any other
     * value, or a null call, logs an error on the service thread.
     */
    public void notifyConferenceListeners(final int conferenceState, final CallSession call)
    {
        coreService.postTask(new Runnable()
        {
            @Override
            public void run() {

                if (call == null)
                {
                    Logger.logError(TAG, LogSection.Voice, "notifyConferenceListeners: SipCall is null");
                    return;
                }

                if(conferenceState == 1)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CONFERENCE_WELCOME", null, null, call);
                }
                else if(conferenceState == 2)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CONFERENCE_JOIN", null, null, call);
                }
                else if(conferenceState == 3)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CONFERENCE_LEFT", null, null, call);
                }
                else if(conferenceState == 4)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CONFERENCE_TALKING", null, null, call);
                }
                else if(conferenceState == 5)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CONFERENCE_MUTE", null, null, call);
                }
                else if(conferenceState == 6)
                {
                    VoiceEventNotifier.getInstance().onEvent("EVENT_CONFERENCE_UNMUTE", null, null, call);
                }
                else
                {
                    Logger.logError(TAG, LogSection.Voice,"notifyConferenceListeners: Invalid Conference State");
                }
            }
        });
    }

    /**
     * The checks run in a fixed order, and the first one that fails decides the result. Example:
     * with no network and a null account, the method returns VOICE_ACCOUNT_INVALID, because the
     * account check comes before the network check. Only calls that pass every check reach one of
     * the three branches below.
     */
    public VoiceFacade.CallResult placeCall(SipAccount account, String extension, Object data)
    {
        if(!isVoiceReady())
        {
            Logger.logDebug(TAG, LogSection.Voice, "placeCall: Voice not ready");
            return VoiceFacade.CallResult.VOICE_NOT_STARTED;
        }

        if (account == null)
        {
            Logger.logDebug(TAG, LogSection.Voice, "placeCall: Null account");
            return VoiceFacade.CallResult.VOICE_ACCOUNT_INVALID;
        }

        if(!NetworkMonitor.getInstance().isConnected())
        {
            Logger.logDebug(TAG, LogSection.Voice, "placeCall: No net connection");
            return VoiceFacade.CallResult.VOICE_NO_NET_CONNECTION;
        }



        if (extension == null || extension.equals(""))
        {
            Logger.warnLocalized(TAG, LogSection.Voice, "placeCall: Invalid Extension extension = " + extension);
            return VoiceFacade.CallResult.VOICE_EXTENSION_INVALID;
        }

        // A GSM call that is not idle blocks a VoIP call before any call object is created.
        if (!LinphoneManager.getGsmIdle())
        {
            Logger.logWarning(TAG, LogSection.Voice, "placeCall: GSM not idle");
            return VoiceFacade.CallResult.VOICE_GSM_NOT_IDLE;
        }

        // When Wi-Fi-only is set and Wi-Fi is not active, the call is refused here. When the flag
        // is clear, this check always passes.
        if (!isNetworkAllowed())
        {
            Logger.logWarning(TAG, LogSection.Voice, "placeCall: User set WIFI-only, and current is not connected to WIFI");
            return VoiceFacade.CallResult.VOICE_WIFI_ONLY_ENABLED;
        }

        //In push mode, an inactive account is registered first and the call continues afterwards
        if ((account.isRegistrationPending() == false)
                && (SipAccount.getGlobalMode() == SipAccount.MODE_DISABLED)
                && (account.isOnHold() == false))
        {
             
            Logger.logDebug(TAG, LogSection.Voice, "placeCall: Account Inactive and Push is Enabled ");
            
            // The push branch needs a LinphoneAccount, because it reads proxyConfig. Any other
            // SipAccount subclass fails the cast.
            LinphoneAccount acc = (LinphoneAccount)account;

            // The extension is validated before any pending state is written, so a rejected
            // extension leaves an earlier pending call untouched.
            if(!LinphoneManager.getInstance().validateOutgoingCall(extension, extension, account.getServerUrl(), acc.proxyConfig))
            {
                Logger.warnLocalized(TAG, LogSection.Voice, "placeCall: Invalid Extension via VoiceManager extension = " + extension);
                return VoiceFacade.CallResult.VOICE_EXTENSION_INVALID;
            }

            // Only one pending call is held. A second push-mode call made before registration
            // completes overwrites these three fields.
            pendingExtension = extension;
            pendingAccountId = account.memberId;
            pendingPayload = data;

            // The call is created in OUTGOING, so the later placeCall from continueCall or
            // onAccountRegisterState finds it by number and reuses it instead of creating a
            // duplicate.
            CallSession call = new LinphoneCall(
                            null,
                                account.memberId, account.getMbn(), extension, CallSession.CallState.OUTGOING);

            //Reset call params
            call.activate();
            call.setData(data);

            // Notify Call Listeners
            notifyCallListeners(call);

            Logger.logDebug(TAG, LogSection.Voice, "placeCall: Initiating Registration");

            //Register the account now
            registerAccount(account);

            //Continue Placing the call
            continueCall(account, extension, call);

            // SUCCESS here means only that registration was queued. The return value of
            // registerAccount is ignored, and the call is placed later, if at all, by continueCall
            // or by onAccountRegisterState on state 4.
            return VoiceFacade.CallResult.VOICE_SUCCESS;
        }
        else if ((account.isRegistrationPending() == false)
                &&  (SipAccount.getGlobalMode() == SipAccount.MODE_ENABLED))
        {
            // An account that is not pending registration while the global mode is MODE_ENABLED
            // cannot be registered on demand, so the call is refused.
            Logger.logWarning(TAG, LogSection.Voice, "placeCall: Account Inactive and Push is Disabled");
            return VoiceFacade.CallResult.VOICE_ACCOUNT_INACTIVE;
        }

        // An existing call with this number is reused only while it is still OUTGOING. A call with
        // the same number in any other state is ignored, and a new one is created.
        LinphoneCall call = null;
        //Search by Number for an existing call
        call = (LinphoneCall) CallSession.findByNumber(extension);

        if ((call == null) || (call.state != CallSession.CallState.OUTGOING))
        {
            Logger.logDebug(TAG, LogSection.Voice, "placeCall: Call not found, creating it");
            call = new LinphoneCall(
                            null,
                    account.memberId, account.getMbn(), extension, CallSession.CallState.OUTGOING);

            //Reset call params
            call.activate();
            call.setData(data);

            //notify call listeners
            notifyCallListeners(call);
        }
        else
        {
            Logger.logDebug(TAG, LogSection.Voice, "placeCall: Call found");
        }

        Logger.debugLocalized(TAG, LogSection.Voice, "placeCall: Placing Call extension = " + extension);

        // CONNECTING is the state that initiateCall's queued task requires before it creates the
        // Linphone call.
        call.state = CallSession.CallState.CONNECTING;
        call.retries = account.randomSeed;

        //Notify Call Listeners
        notifyCallListeners(call);

        // Queued after both notify tasks, so listeners see OUTGOING and CONNECTING before the
        // outgoing call is started.
        initiateCall(account, extension, call);

        return VoiceFacade.CallResult.VOICE_SUCCESS;
    }

    /**
     * Forwards to the service queue and needs start to have set coreService.
     */
    public void postTask(Runnable runnable)
    {
        coreService.postTask(runnable);
    }

    /**
     * Behaves like start without replacing coreService or creating the manager. If the manager was
     * never created, nothing is restarted. Listeners are still attached if a core exists, and all
     * calls and accounts are cleared, so accounts must be created again afterwards.
     */
    public void restart()
    {
        Logger.logInfo(TAG, LogSection.Voice, "restart");

        if(LinphoneManager.isInstanciated())
        {
            LinphoneManager.getInstance().restartCore();
        }

        // The core may be null, for example after the manager was destroyed. In that case no
        // listener is attached and only the clearing below happens.
        Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null)
        {
            lc.removeListener(registrationListener);
            lc.removeListener(callListener);
            lc.removeListener(conferenceListener);

            lc.addListener(registrationListener);
            lc.addListener(callListener);
            lc.addListener(conferenceListener);
        }

        CallSession.clearAll();
        SipAccount.clearAccounts();
    }

    /**
     * With no manager yet, the flag is written to the manager's static field instead of being
     * applied to a running instance.
     */
    public void setDeviceRingtone(boolean mUseDeviceRingtone)
    {
        if(LinphoneManager.isInstanciated())
        {
            LinphoneManager.getInstance().enableDeviceRingtone(mUseDeviceRingtone);
        }
        else
        {
            LinphoneManager.mUseDeviceRingtone = mUseDeviceRingtone;
        }
    }

    /**
     * The flag is stored first, so the reachability update and any later isNetworkAllowed call
     * both see the new value.
     */
    public void setWifiOnly(boolean enabled)
    {
        wifiOnly = enabled;

        if(LinphoneManager.isInstanciated())
        {
            LinphoneManager.getInstance().updateNetworkReachability();
        }
    }

    /**
     * The service is stored before the manager is created, because createAndStart takes its
     * application context from it and every later queued task posts to it.
     */
    public void start(DraveNexCoreVoiceService coreService)
    {
        Logger.logInfo(TAG, LogSection.Voice, "start");
        VoiceManager2.coreService = coreService;

        if(!LinphoneManager.isInstanciated())
        {
            LinphoneManager.createAndStart(coreService.getApplicationContext());
        }
        else
        {
            LinphoneManager.getInstance().restartCore();
        }

        Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null)
        {
            lc.removeListener(registrationListener);
            lc.removeListener(callListener);
            lc.removeListener(conferenceListener);

            lc.addListener(registrationListener);
            lc.addListener(callListener);
            lc.addListener(conferenceListener);
        }

        // Every call and account is dropped on each start, so createAccount must run again after
        // start.
        CallSession.clearAll();
        SipAccount.clearAccounts();
    }

    /**
     * The account lookup runs on the service queue. If no account matches the member id, the
     * update is only logged and the new config is not kept.
     */
    public void updateConfig(final MemberAccount memberAccount)
    {
        if (coreService == null)
        {
            return;
        }

        coreService.postTask(() -> {
            LinphoneAccount linaccount = (LinphoneAccount)SipAccount.findByMemberId(memberAccount.getMemberId());
            if (linaccount != null)
            {
                linaccount.updateConfig(memberAccount);
            }
            else
            {
                Logger.logWarning(TAG, LogSection.Voice, "updateConfig: Null account currentMemberId = " + memberAccount.getMemberId());
            }
        });
    }

    /**
     * Only LinphoneAccount instances are changed, each receiving the value through updatePassword.
     * Other SipAccount types are skipped. Before start, nothing happens.
     */
    public void setAllAccountsUserAgent(@NonNull final String userAgent)
    {
        if (coreService == null)
        {
            return;
        }

        coreService.postTask(() -> {
            Iterator<SipAccount> iterator = SipAccount.iterateAccounts();
            while (iterator.hasNext())
            {
                SipAccount account = iterator.next();
                if(account instanceof LinphoneAccount)
                {
                    ((LinphoneAccount)account).updatePassword(userAgent);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread rather than the queue. It refuses while any live call exists. An
     * exception from the manager is logged and reported like a false result, as
     * CONFIG_FAILURE_LINPHONE_CORE_ERROR.
     */
    public VoiceFacade.ConfigResult applyVoiceConfig(VoiceConfig config)
    {
        if (!CallSession.listLiveCalls().isEmpty())
        {
            return VoiceFacade.ConfigResult.CONFIG_FAILURE_CALL_IN_PROGRESS;
        }
        if (!LinphoneManager.isInstanciated())
        {
            return VoiceFacade.ConfigResult.CONFIG_FAILURE_LINPHONE_MANAGER_IS_NULL;
        }
        boolean result = false;
        try
        {
            result = LinphoneManager.getInstance().setVoiceConfig(config);
        }
        catch (Exception ex)
        {
            Logger.debug(TAG, "Exception on setting up voice config. Message=" + ex.getMessage());
        }
        return result ? VoiceFacade.ConfigResult.CONFIG_SUCCESS : VoiceFacade.ConfigResult.CONFIG_FAILURE_LINPHONE_CORE_ERROR;
    }

    /**
     * Checks the SIP URL, port and protocol synchronously and returns without a result on the
     * first failure. Only when all three pass is the account built on the service queue.
     */
    public void createAccount(final String accountKey, final MemberAccount memberAccount)
    {
        if (!isVoiceReady())
        {
            Logger.logError(TAG, LogSection.Voice, "accountCreate: Voice not ready");
            return;
        }

        MemberAccount acc = memberAccount;
        String url = acc.getSipUrl();
        int port = acc.getSipPort();
        String protocol = acc.getSipProtocol();

        if (url == null)
        {
            Logger.logError(TAG, LogSection.Voice, "accountCreate: NULL URL");
            return;
        }

        // All whitespace is removed before the empty check, so a URL made only of spaces is
        // rejected. The stripped copy serves only this check, and the account is built from
        // memberAccount.
        url = url.replaceAll("\\s+","");

        if (url.equals(""))
        {
            Logger.logError(TAG, LogSection.Voice, "accountCreate:Invalid URL");
            return;
        }

        // Only 0 and -1 are treated as missing ports here.
        if ((port == 0) || (port == -1))
        {
            Logger.logError(TAG, LogSection.Voice, "accountCreate:Invalid Port");
            return;
        }

        if ((protocol == null) || (protocol.equals("")))
        {
            Logger.logError(TAG, LogSection.Voice, "accountCreate:Invalid Protocol");
            return;
        }

        // The constructed LinphoneAccount is not stored by this method.
        coreService.postTask(new Runnable()
        {
            @Override
            public void run() {

                //Create Linphone Account
                new LinphoneAccount(accountKey, memberAccount);
            }
        });

    }

    /**
     * Runs on the caller's thread, because notifyAccountListeners does not post.
     */
    public void notifyAccountStateChanged(SipAccount account)
    {
        notifyAccountListeners(account);
    }

    /**
     * The three guards run on the caller's thread. The registration itself is queued, so
     * VOICE_ACCOUNT_REGISTRATION_STARTED means only that the task was posted. The account is
     * captured by the task, which needs it to be effectively final.
     */
    public VoiceFacade.RegistrationResult registerAccount(SipAccount account)
    {
        if (!isVoiceReady())
        {
            Logger.logDebug(TAG, LogSection.Voice, "accountRegister: Voice not ready ");
            return VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_NOT_STARTED;
        }

        if (account == null)
        {
            Logger.logDebug(TAG, LogSection.Voice, "accountRegister: Null account");
            return VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_INVALID;
        }

        if(!NetworkMonitor.getInstance().isConnected())
        {
            Logger.logDebug(TAG, LogSection.Voice, "accountRegister: No net connection");
            return VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_NO_NET_CONNECTION;
        }

        coreService.postTask(new Runnable() {
            @Override
            public void run() {
                // The network is marked reachable only for an account that is neither pending
                // registration nor on hold. onAccountRegisterState marks it unreachable again once
                // registrations clear in MODE_DISABLED.
                if ( !account.isRegistrationPending() && !account.isOnHold()) {
                    LinphoneManager.getInstance().setNetReachable(true);
                }

                // An account on hold is not registered here. continueCall clears the hold after
                // placing its pending call.
                if (!account.isOnHold()) {
                    account.register();
                }
            }
        });

        return VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_STARTED;
    }

    /**
     * synchronized covers only the guards and the posting. The state handling itself runs later on
     * the service queue, outside the lock.
     */
    public synchronized void onAccountRegisterState(final SipAccount account, final int registerState, final String errorMessage)
    {
        if (!isVoiceReady())
        {
            Logger.logDebug(TAG, LogSection.Voice, "accountRegisterState: Voice not ready ");
            return;
        }

        if (account == null)
        {
            Logger.logDebug(TAG, LogSection.Voice, "accountRegisterState: Null account");
            return;
        }

        coreService.postTask(new Runnable() {
            @Override
            public void run() {

                // The new state is applied to the account before notifyAccountListeners reads
                // account.mode, so listeners see the account as it is after onStateChange.
                LinphoneAccount acc = (LinphoneAccount)account;

                acc.onStateChange(registerState, errorMessage);


                // Notify Account Listeners
                notifyAccountListeners(account);

                //Check for unauthorized access
                boolean isUnauthorized = (registerState == 3) && "Unauthorized".equalsIgnoreCase(errorMessage);

                // Example: state 3 with the message "unauthorized", in any case, raises the FAILED
                // event first and then asks for a new auth token. The same state with any other
                // message skips the refresh.
                if (isUnauthorized)
                {
                    Logger.logWarning(TAG, LogSection.Voice, "accountRegisterState: Registration Failed - Unauthorized");

                    // Refresh Authentication Token
                    Logger.logWarning(TAG, LogSection.Voice, "accountRegisterState: Initiating Refresh Authentication Token");
                    TaskDispatcher.getInstance().refreshAuthToken(CTAppExtension.getAppContext(), null, null);
                }

                // The pending call is handled only in MODE_DISABLED, and only when this account is
                // the one that recorded it. Registration changes on other accounts leave the
                // pending fields alone.
                if ((SipAccount.getGlobalMode() == SipAccount.MODE_DISABLED) && (pendingAccountId != -1) && (pendingAccountId == account.memberId))
                {
                    if (registerState == 3)
                    {
                        Logger.logWarning(TAG, LogSection.Voice, "accountRegisterState: " +
                                "" + "Registration Failed via Push Enabled Mode ");

                        //Update SIM State
                        if (account.messageType == 4)
                        {
                            // Example: messageType 4 becomes 7, so the queued SIM notifier raises
                            // PROVISION_CALL_FAILED instead of raising nothing.
                            account.setMessageType(7);

                            // Notify Account SIM Listeners
                            notifyAccountSimListeners(account);
                        }

                        // If no call matches the pending extension, the pending fields are kept
                        // and nothing is destroyed or unregistered.
                        LinphoneCall call = (LinphoneCall) CallSession.findByNumber(pendingExtension);

                        if (call != null)
                        {
                            //Cleanup
                            pendingExtension = "";
                            pendingAccountId = -1;
                            pendingPayload = null;

                            Logger.logDebug(TAG, LogSection.Voice, "Registration Failure Destroying Call");

                            // The call is destroyed before listeners are notified, so the notifier
                            // captures its state after destroy.
                            call.destroy();

                            // Notify Call Listeners
                            notifyCallListeners(call);

                            //unregister the account which was registered for the pending call
                            unregisterAccount(account);
                        }
                    }
                    else if (registerState == 4)
                    {
                        Logger.logDebug(TAG, LogSection.Voice, "accountRegisterState: Registration Succeeded via Push Enabled Mode. Placing call on queue");
                        // placeCall runs from the service queue here. The pending fields are
                        // cleared after it returns, whatever result it gave.
                        placeCall(account, pendingExtension, pendingPayload);

                        //Cleanup
                        pendingExtension = "";
                        pendingAccountId = -1;
                        pendingPayload = null;
                    }
                }

                if (SipAccount.getGlobalMode() == SipAccount.MODE_DISABLED
                       && registerState == 1 && !SipAccount.isAnyRegistrationPending()
                        )
                {
                    // Once no account is pending registration and this one reports state 1 in
                    // MODE_DISABLED, the network is marked unreachable again, the reverse of
                    // registerAccount's step.
                    LinphoneManager.getInstance().setNetReachable(false);
                }
            }

        });

    }

    /**
     * Returns at once, because notifyAccountSimListeners posts its work to the queue.
     */
    public void notifyAccountSimState(SipAccount account)
    {
        notifyAccountSimListeners(account);
    }

    /**
     * Uses the same guards as registerAccount, so with no network the account is not unregistered
     * and VOICE_ACCOUNT_REGISTRATION_NO_NET_CONNECTION is returned.
     */
    public VoiceFacade.RegistrationResult unregisterAccount(SipAccount account)
    {
        if (!isVoiceReady())
        {
            Logger.logDebug(TAG, LogSection.Voice, "accountUnRegister: Voice not ready ");
            return VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_NOT_STARTED;
        }

        if (account == null)
        {
            Logger.logDebug(TAG, LogSection.Voice, "accountUnRegister: Null account");
            return VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_INVALID;
        }

        if(!NetworkMonitor.getInstance().isConnected())
        {
            Logger.logDebug(TAG, LogSection.Voice, "accountRegister: No net connection");
            return VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_NO_NET_CONNECTION;
        }

        coreService.postTask(new Runnable()
        {
            @Override
            public void run()
            {
                //Un-Register
                account.unregister();
            }
        });

        return VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_STARTED;
    }

    /**
     * Example: with wifiOnly false, the result is true. With wifiOnly true, the result is true
     * only if Wi-Fi is active, or if there is no application context to check with.
     */
    public boolean isNetworkAllowed()
    {
        if(!wifiOnly)
            return true;


        Context context = CTAppExtension.getAppContext();
        return context == null || ConnectivityUtil.isWifiActive(context);
    }

    /**
     * A call already marked ready returns VOICE_SUCCESS without queuing anything. Otherwise the
     * answer is queued, and VOICE_SUCCESS is returned before it runs.
     */
    public VoiceFacade.CallResult answerCall(final CallSession call)
    {
        if (!isVoiceReady())
        {
            return VoiceFacade.CallResult.VOICE_NOT_STARTED;
        }

        if (call == null)
        {
            return VoiceFacade.CallResult.VOICE_ACCOUNT_INVALID;
        }

        if(call.isReady())
        {
            //Already answered
            return VoiceFacade.CallResult.VOICE_SUCCESS;
        }

        coreService.postTask(() -> {
            Logger.logDebug(TAG, LogSection.Voice, "answerCall(" + call.callId + ")");

            if (call.draveNexNumber)
            {
                // The number, with its prefix stripped, must parse as a long. Otherwise
                // Long.parseLong throws NumberFormatException inside the task, before markReady
                // runs.
                long extension = Long.parseLong(CallSession.stripPrefix(call.getNumber()));
                call.markReady();
                VoiceCallUtils.placeExtensionCall(call.groupId, null, extension, true);

            }
            else
            {
                call.markReady();
            }

        });

        return VoiceFacade.CallResult.VOICE_SUCCESS;
    }

    public void notifyCallState(CallSession call)
    {
        notifyCallListeners(call);
    }

    /**
     * Posts the event without a null check on the call, and needs start to have run.
     */
    public void notifyCallRerouted(final CallSession call)
    {
        coreService.postTask(new Runnable()
        {
            @Override
            public void run()
            {
                VoiceEventNotifier.getInstance().onEvent(
                        "EVENT_CALL_REROUTED",
                        null,
                        null,
                        call);
            }
        });
    }

    /**
     * Silently ignores the request when voice is not ready or the call is null. Otherwise the call
     * is marked terminated on the queue and destroyed three seconds later unless already
     * destroyed.
     */
    public void declineCall(final CallSession call)
    {
        if (!isVoiceReady())
        {
            return;
        }

        if (call == null)
        {
            return;
        }

        coreService.postTask(new Runnable()
        {
            @Override
            public void run() {
                Logger.logDebug(TAG, LogSection.Voice, "declineCall(" + call.callId + ")");

                // The pending fields are cleared only when this is the OUTGOING push-mode call
                // whose number equals the pending extension, so a pending call for another number
                // survives.
                if (SipAccount.globalMode == SipAccount.MODE_DISABLED
                        && call.state == CallSession.CallState.OUTGOING &&
                        call.getNumber().equals(pendingExtension))
                {
                    //Cleanup
                    pendingExtension = "";
                    pendingAccountId = -1;
                    pendingPayload = null;
                }

                call.markTerminated();

                // new Handler() binds to the Looper of the thread running this task, so the
                // service queue thread must have one, or the constructor throws.
                new Handler().postDelayed(new DestroyCallTask(call), 3000);
            }
        });
    }

    /**
     * Listeners are removed while the core still exists, then the manager is destroyed. After that
     * every static is nulled and all calls and accounts are cleared. A later getInstance builds a
     * fresh instance and listeners, but start must run again.
     */
    public void destroy()
    {

        if (instance == null)
        {
            return;
        }

        Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null)
        {
            lc.removeListener(registrationListener);
            lc.removeListener(callListener);
            lc.removeListener(conferenceListener);
        }

        if(LinphoneManager.isInstanciated())
        {
            LinphoneManager.getInstance().destroy();
        }

        coreService = null;
        registrationListener = null;
        callListener = null;
        conferenceListener = null;
        instance = null;

        CallSession.clearAll();
        SipAccount.clearAccounts();
    }

    public void endCall(final CallSession call)
    {
        if (!isVoiceReady())
        {
            return;
        }

        if (call == null)
        {
            return;
        }

        coreService.postTask(new Runnable()
        {
            @Override
            public void run() {
                Logger.logDebug(TAG, LogSection.Voice, "endCall(" + call.callId + ")");

                // Covers the three states that a pending push-mode call can be in, and clears the
                // pending fields only when the number matches the pending extension.
                if (SipAccount.globalMode == SipAccount.MODE_DISABLED
                        && (call.state == CallSession.CallState.OUTGOING || call.state == CallSession.CallState.CONNECTING || call.state == CallSession.CallState.STATE_8) &&
                        call.getNumber().equals(pendingExtension))
                {
                    //Cleanup
                    pendingExtension = "";
                    pendingAccountId = -1;
                    pendingPayload = null;
                }

                call.markRejected();

                // The delay is chosen after markRejected, so the check below sees the state
                // markRejected left. Example: STATE_8 gives 10 ms, and every other state gives
                // 3000 ms.
                int delay = 3000;
                if (call.state == CallSession.CallState.STATE_8)
                {
                    delay = 10;
                }

                new Handler().postDelayed(new DestroyCallTask(call), delay);
            }
        });
    }

    /**
     * Inner class, so it uses this instance's notifyCallListeners. It runs on the Handler's thread
     * rather than through postTask.
     */
    class DestroyCallTask implements Runnable
    {
        @NonNull
        CallSession call = null;

        DestroyCallTask(@NonNull CallSession call)
        {
            this.call = call;
        }

        /**
         * Does nothing if the call was already destroyed, for example by onAccountRegisterState on
         * a failed registration.
         */
        @Override
        public void run()
        {
            //Clean-up
            if (!call.destroyed)
            {
                Logger.logDebug(TAG, LogSection.Voice,"Forcing call destroy");

                // The call is destroyed before listeners are told, and only then is the group
                // checked for remaining calls.
                call.destroy();

                // Notify Call Listeners
                notifyCallListeners(call);

                //If no call is left in push mode, unregister the account.
                if (SipAccount.globalMode == SipAccount.MODE_DISABLED && CallSession.listByGroup(call.groupId).isEmpty())
                {
                    // groupId is used as the member id for the lookup. account.unregister() is
                    // called directly, without unregisterAccount's readiness and network checks.
                    SipAccount account = SipAccount.findByMemberId(call.groupId);

                    if (account != null)
                    {
                        account.unregister();
                    }
                    else
                    {
                        Logger.logDebug(TAG, LogSection.Voice,"Forcing call destroy. Account not found trying to unregister for Push");
                    }
                }
            }
        }
    }
}
