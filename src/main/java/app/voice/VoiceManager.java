/*
 * Fronts the voice stack. Each public method checks a number, a member or the call state, then
 * hands the work to VoiceManager2, LinphoneManager, SipAccount or CallSession, and returns
 * VoiceFacade result codes for refusals. placeCall screens an outgoing number in a fixed order
 * before anything is dialed. isCallable caches its per-member checks in validityCache until
 * clearValidityCache empties it. Account creation in initialize and createAccounts runs only when
 * the user is logged in and MessageSyncState is enabled, with the saved token used for every
 * member, and record lookups come back as VoiceEventNotifier events.
 */
package app.voice;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.store.MemberAccountDao;
import app.cache.store.MemberStore;
import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.MemberAccount;
import app.member.model.BaseResponse;
import app.messages.response.MessageSyncState;
import app.observer.VoiceEventNotifier;
import app.search.filter.ListFilter;
import app.voice.config.VoiceConfig;

import com.google.i18n.phonenumbers.ShortNumberInfo;

import com.dravenex.secureline.core.api.interfaces.DraveNexCoreVoiceService;
import com.dravenex.secureline.core.api.interfaces.CompletionListener;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Manages all phone calls with sip server
 */
public class VoiceManager {

    //region Class Members

    private static final String TAG = "d";

    /**
     * Fallback list, consulted only when ShortNumberInfo does not flag the number for the device's
     * region.
     */
    private static final List<String> EMERGENCY_NUMBERS = Arrays.asList("911", "112", "999");

    /**
     * Holds the result of isCallable per member id, false results included. Entries stay until
     * clearValidityCache runs, so later changes to SIP settings go unseen until then. Each get,
     * put and clear on the map is synchronized.
     */
    private Map<Long, Boolean> validityCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Exact-match list. placeCall strips "+" first, so "+14805555555" also matches.
     */
    private static final List<String> SPECIAL_NUMBERS = Arrays.asList("14805555555");

    public static VoiceManager instance = null;
    //endregion

    //region Constructor
    private VoiceManager() {
    }

    /**
     * The instance is created on the first call. The constructor is private, so this is the way to
     * reach the shared instance.
     */
    public static VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }
    //endregion

    //region Getters

    public SipAccount getCallAccount(long mCurrentMeberId){
        // The lookup may give null. placeCall, registerAccount and unregisterAccount treat null as
        // an invalid account.
        return SipAccount.findByMemberId(mCurrentMeberId);
    }


    /**
     * Check if the number provided is an emergency number
     * 000 : Always NOT an emergency number
     * Otherwise : an emergency number of the user's region, or one of the fallback emergency numbers
     * @param extension number to check
     * @return true / false
     */
    private static boolean isEmergencyNumber(String extension) {
        if (extension == null) {
            return false;
        }

        // "000" is refused before the library lookup, so no region can make it an emergency
        // number.
        if (extension.equals("000")) {
            return false;
        }

        // check for national emergency number based on phonenumber packets
        boolean isEmergencyNumber = ShortNumberInfo.getInstance().isEmergencyNumber(extension, Locale.getDefault().getCountry());
        if (!isEmergencyNumber) {
            isEmergencyNumber = EMERGENCY_NUMBERS.contains(extension);
        }
        return isEmergencyNumber;
    }

    /**
     * Returns true if phone number provided is one of the special numbers
     * @param extension number to check
     * @return true or false
     */
    private static boolean isSpecialNumber(String extension) {
        if (extension == null) {
            return false;
        }
        return SPECIAL_NUMBERS.contains(extension);
    }


    /**
     * The checks run in a fixed order and the first match returns: an existing session for the
     * number, then another non-DraveNex call, then an emergency number without the DraveNex
     * prefix, then a special number. Only when all four pass is the call placed. For example,
     * "+911" becomes "911" and, with no sessions active, returns VOICE_EXTENSION_RESTRICTED.
     */
    public VoiceFacade.CallResult placeCall(long currentMemberId, @Nullable String mbn, @Nullable String extension, Object securityToken) {
        SipAccount account = SipAccount.findByMemberId(currentMemberId);
        if (account != null) {
            // Stripping "+" before any lookup lets "+112" and "112" reach the same sessions and
            // list entries.
            if(extension!=null)
                extension = extension.replace("+", "");

            CallSession call = CallSession.findByNumber(extension);

            if (call != null) {
                // A busy session on "810" is reported as SIM provisioning instead of the generic
                // not-idle result.
                if(extension.compareTo("810") == 0) {
                    return VoiceFacade.CallResult.VOICE_EXTENSION_SIM_PROVISIONING;
                }
                return VoiceFacade.CallResult.VOICE_EXTENSION_NOT_IDLE;
            }
            else if (CallSession.hasNonDraveNexCall()) {
                return VoiceFacade.CallResult.VOICE_CONFERENCE_NOT_IDLE;
            }
            else if (extension != null && !CallSession.isDraveNexPrefix(extension) && isEmergencyNumber(extension)) {
                return VoiceFacade.CallResult.VOICE_EXTENSION_RESTRICTED;
            }
            else if (isSpecialNumber(extension)) {
                return VoiceFacade.CallResult.VOICE_EXTENSION_UNKNOWN;
            }
            else {
                // The stripped extension and the mbn are stored on the account before
                // VoiceManager2 places the call, so both are set whatever that call returns.
                account.setMbn(mbn);
                account.setExtension(extension);
                return VoiceManager2.getInstance().placeCall(account, extension, securityToken);
            }
        } else {
            Logger.logWarning(TAG, LogSection.Voice, "placeCall: Null account currentMemberId = " + currentMemberId);
            return VoiceFacade.CallResult.VOICE_ACCOUNT_INVALID;
        }
    }

    public void sendDtmf(String digits) {
        if (LinphoneManager.isInstanciated()) {
            // Only the first character of digits is played, so digits must be non-empty. Nothing
            // happens while LinphoneManager is not instantiated.
            LinphoneManager.getCallManager().playDtmf(digits.charAt(0));
        }
    }

    /**
     * Makes isCallable check each member again on its next call.
     */
    public void clearValidityCache(){
        validityCache.clear();
    }

    public void createAccounts(Context context){
        // The restart runs even when the login gate below fails, leaving VoiceManager2 restarted
        // with no accounts created.
        VoiceManager2.getInstance().restart();

        if (AppPreferences.isUserLoggedIn(context) && MessageSyncState.getInstance().isEnabled()) {
            Logger.logInfo(TAG, LogSection.Voice, "Voice Creating Accounts");
            ArrayList<MemberAccount> allMemberIds = MemberStore.getInstance().getAllMembers();
            // The saved token is passed as the user name for every member's account.
            registerAccounts(AppPreferences.getToken(context), allMemberIds);
        }
        else
            Logger.logError(TAG, LogSection.Voice, "start: Create Voice Accounts cancelled. isUserLoggedIn = " + AppPreferences.isUserLoggedIn(context) + " isRegistered = " + MessageSyncState.getInstance().isEnabled());
    }

    /**
     * Reads the current route from LinphoneManager's audio manager each time; no state is kept
     * here.
     */
    public boolean isSpeakerOn() {
        return LinphoneManager.getAudioManager().isAudioRoutedToSpeaker();
    }

    public boolean isBluetoothRouteActive(){
        return LinphoneManager.getAudioManager().isUsingBluetoothAudioRoute();
    }

    public boolean isBluetoothConnected() {
        return LinphoneManager.getAudioManager().isBluetoothHeadsetConnected();
    }

    /**
     * On a cache miss the root account (the first member) is checked first. If its caller settings
     * are invalid, every member is reported as not callable: root port 0 makes member 42 false
     * even when its own settings are complete. The answer is then cached.
     */
    public boolean isCallable(long memberId) {
        Boolean isCallable = validityCache.get(memberId);
        if (isCallable == null) {
            // Calling also needs valid caller settings on the root account.
            long rootAccount = MemberStore.getInstance().getFirstMemberId();
            if (!isCallerInfoValid(rootAccount)) {
                isCallable = false;
            } else {
                isCallable = isCallerInfoValid(memberId);
            }
            validityCache.put(memberId, isCallable);
        }
        return isCallable.booleanValue();
    }

    /**
     * Caller settings are valid only with a non-blank SIP URL, a port other than 0 or -1, and a
     * non-empty protocol. For example, a URL of " \t" becomes "" after whitespace removal and
     * fails.
     */
    private boolean isCallerInfoValid(long memberId) {
        String memberMBN = MemberAccountDao.getInstance().getSipUrl(memberId);
        int memberPort = MemberAccountDao.getInstance().getSipPort(memberId);
        String memberProtocol = MemberAccountDao.getInstance().getSipProtocol(memberId);

        if (memberMBN == null) {
            return false;
        }

        memberMBN = memberMBN.replaceAll("\\s+","");
        if (memberMBN.equals("")) {
            return false;
        }

        if ((memberPort == 0) || (memberPort == -1) || (memberProtocol == null) || (memberProtocol.equals(""))) {
            return false;
        }

        return true;
    }


    //endregion

    //region Setters

    public void routeAudioToReceiver() {
        LinphoneManager.getAudioManager().routeAudioToReceiverManual();
    }

    public void routeAudioToSpeaker() {
        LinphoneManager.getAudioManager().routeAudioToSpeakerManual();
    }

    public void routeAudioToBluetooth() {
        LinphoneManager.getAudioManager().routeAudioToBluetooth();
    }

    public void setSipDebug(boolean enable) {
        if (LinphoneManager.isInstanciated()) {
            LinphoneManager.getInstance().setSIPDebug(enable);
        } else {
            Logger.logWarning(TAG, LogSection.Voice, "VoiceManager not instanciated. Do nothing here.");
        }
    }

    /**
     * Hands the first member with a matching id to VoiceManager2.updateConfig, then stops. An
     * unknown id or a null member list does nothing.
     */
    public void removeAccount(long memberId) {
        ArrayList<MemberAccount> allMemberIds = MemberStore.getInstance().getAllMembers();
        if(allMemberIds == null)
            return;
        for (int index = 0; index < allMemberIds.size(); index++){
            if(allMemberIds.get(index).getMemberId() == memberId) {
                VoiceManager2.getInstance().updateConfig(allMemberIds.get(index));
                return;
            }
        }
    }

    public void setDeviceToken(@NonNull String token) {
        // Passes the token to VoiceManager2.setAllAccountsUserAgent unchecked.
        VoiceManager2.getInstance().setAllAccountsUserAgent(token);
    }


    public VoiceFacade.ConfigResult processCallRequest(VoiceConfig voiceConfig) {
        // Returns VoiceManager2's result unchanged.
        return VoiceManager2.getInstance().applyVoiceConfig(voiceConfig);
    }

    public VoiceFacade.RegistrationResult registerAccount(long currentMemberId) {
        SipAccount account = SipAccount.findByMemberId(currentMemberId);

        // An unknown member gets VOICE_ACCOUNT_REGISTRATION_INVALID without reaching
        // VoiceManager2. unregisterAccount follows the same rule.
        if (account != null) {
            return VoiceManager2.getInstance().registerAccount(account);
        } else {
            Logger.logWarning(TAG, LogSection.Voice, "accountRegister: Null account currentMemberId = " + currentMemberId);
            return VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_INVALID;
        }
    }

    public void initialize(DraveNexCoreVoiceService coreService, CompletionListener listener) {
        VoiceManager2.getInstance().start(coreService);
        // The listener is notified right after start, before the member accounts below are
        // created, so it cannot rely on them existing.
        listener.onComplete();

        if (AppPreferences.isUserLoggedIn(coreService.getApplicationContext()) && MessageSyncState.getInstance().isEnabled()) {
            Logger.logInfo(TAG, LogSection.Voice, "Voice Creating Accounts");

            ArrayList<MemberAccount> allMemberIds = MemberStore.getInstance().getAllMembers();

            registerAccounts(AppPreferences.getToken(coreService.getApplicationContext()), allMemberIds);
        } else {
            Logger.logError(TAG, LogSection.Voice, "start: Create Voice Accounts cancelled. isUserLoggedIn = " + AppPreferences.isUserLoggedIn(coreService.getApplicationContext()) + " isRegistered = " + MessageSyncState.getInstance().isEnabled());
        }
    }

    /**
     * Creates one account per member in list order, all with the same userName. A null list is a
     * no-op.
     */
    public void registerAccounts(String userName, ArrayList<MemberAccount> allMemberIds) {
        if (allMemberIds != null) {
            for (int i = 0; i < allMemberIds.size(); i++)
                VoiceManager2.getInstance().createAccount(userName, allMemberIds.get(i));
        }
    }


    public VoiceFacade.RegistrationResult unregisterAccount(long currentMemberId) {
        SipAccount account = SipAccount.findByMemberId(currentMemberId);

        if (account != null) {
            return VoiceManager2.getInstance().unregisterAccount(account);
        } else {
            Logger.logWarning(TAG, LogSection.Voice, "accountUnRegister: Null account currentMemberId = " + currentMemberId);
            return VoiceFacade.RegistrationResult.VOICE_ACCOUNT_REGISTRATION_INVALID;
        }
    }

    public void endCall(CallSession call) {
        VoiceManager2.getInstance().endCall(call);
    }

    public void terminateCall(CallSession call) {
        // Goes to VoiceManager2.declineCall, whereas endCall goes to VoiceManager2.endCall.
        VoiceManager2.getInstance().declineCall(call);
    }

    public void stopRinging() {
        // Ringing is stopped only while CallSession reports a secure call active; otherwise
        // nothing happens.
        if (CallSession.isSecureActive()) {
            LinphoneManager.getAudioManager().stopRinging();
        }
    }

    public void endAllCalls() {
        // Delegates to VoiceManager2.destroy rather than ending sessions one by one.
        VoiceManager2.getInstance().destroy();
    }

    public boolean isSipDebug() {
        return LinphoneManager.getSIPDebug();
    }


    public void fetchJalraRex(ListFilter filter) {
        // requestJalraRex never returns null, so isSuccess can be read directly. Listeners receive
        // the outcome only as an event, with the response as the last argument.
        BaseResponse baseResponse = JalraRexManager.getInstance().requestJalraRex(filter);

        // A failure keeps any existing error message unless getErrorMessage is null, in which
        // case a generic "Server Error" is set.
        if (baseResponse.isSuccess() == true) {
            VoiceEventNotifier.getInstance().onEvent("EVENT_LIST_RECORDED_CALLS_SUCCESS", null, null, baseResponse);
        } else {
            if (baseResponse.getErrorMessage() == null) {
                baseResponse.setErrorMessage("Server Error");
            }
            VoiceEventNotifier.getInstance().onEvent("EVENT_LIST_RECORDED_CALLS_FAILURE", null, null, baseResponse);
        }
    }

    public boolean isDeviceRingtoneEnabled() {
        return LinphoneManager.getUseDeviceRingtoneEnabled();
    }

    /**
     * Applies the given voice settings; null values are left unchanged
     */

    public void updateSettings(@Nullable Boolean network,
                               @Nullable Boolean wifiOnly,
                               @Nullable Boolean device_ringtone) {
        // A network value of true sets MODE_DISABLED and unregisters each account; false sets
        // MODE_ENABLED and registers them. The global mode is set before the loop, so it is
        // already in place when each account is handled.
        if(network != null) {
            if (network) {
                SipAccount.setGlobalMode(SipAccount.MODE_DISABLED);
            } else {
                SipAccount.setGlobalMode(SipAccount.MODE_ENABLED);
            }

            for (Iterator<SipAccount> iterator = SipAccount.iterateAccounts(); iterator.hasNext();) {
                SipAccount account = iterator.next();
                // Null entries from the iterator are skipped.
                if (account != null) {
                    if (!network) {
                        VoiceManager2.getInstance().registerAccount(account);
                        continue;
                    }
                    VoiceManager2.getInstance().unregisterAccount(account);
                }
            }
        }

        // wifiOnly and device_ringtone are applied independently of network, each only when
        // non-null.
        if(wifiOnly != null) {
            VoiceManager2.getInstance().setWifiOnly(wifiOnly.booleanValue());
            Logger.debug(TAG, "isWifiOnly=" + wifiOnly);
        }
        if(device_ringtone != null) {
            VoiceManager2.getInstance().setDeviceRingtone(device_ringtone.booleanValue());
        }
    }

    //endregion

    //region Boolean Checks

    public VoiceFacade.CallResult processHold(CallSession call) {
        // The call must be in the dialing state. If it is not held, it is put on hold. If it is
        // held and GSM is idle, resume is called. If it is held while GSM is busy, GSM_NOT_IDLE
        // is returned. A null call returns ACCOUNT_INVALID.
        if (call != null) {
            if (call.isDialingState() == false) {
                Logger.logDebug(TAG, LogSection.Voice, "Placing call on hold - failure. Call is not connected to receiver side.");
                return VoiceFacade.CallResult.VOICE_NOT_STARTED;
            }
            else if (call.isHeld() == false) {
                Logger.logDebug(TAG, LogSection.Voice, "Placing call on hold");
                call.pause();
                return VoiceFacade.CallResult.VOICE_SUCCESS;
            }
            else if (isGsmCallIdle()) {
                Logger.logDebug(TAG, LogSection.Voice, "Placing call on unhold");
                call.resume();
                return VoiceFacade.CallResult.VOICE_SUCCESS;
            }
            else {
                Logger.logDebug(TAG, LogSection.Voice, "Placing call on unhold - failure. GSM call in action.");
                return VoiceFacade.CallResult.VOICE_GSM_NOT_IDLE;
            }
        } else {
            Logger.logWarning(TAG, LogSection.Voice, "processHold: SipCall is null");
            return VoiceFacade.CallResult.VOICE_ACCOUNT_INVALID;
        }
    }

    public boolean isOnHold(long memberId) {
        SipAccount account = SipAccount.findByMemberId(memberId);
        if (account != null) {
            // The result is the account's registration-pending flag. An unknown member gives
            // false.
            return account.isRegistrationPending();
        }

        return false;
    }

    public boolean isTelephonyIdle() {
        return VoiceManager2.isVoiceReady();
    }

    public boolean isGsmCallIdle() {
        // Returns false without asking LinphoneManager when VoiceManager2.isVoiceReady is false.
        if (!isTelephonyIdle()) {
            return false;
        }

        return LinphoneManager.getGsmIdle();
    }

    public boolean isMicMuted() {
        // Muted means the core's microphone is disabled; setMicMuted inverts the flag the same
        // way.
        return !LinphoneManager.getCore().micEnabled();
    }

    public void setMicMuted(boolean mute) {
        LinphoneManager.getCore().enableMic(!mute);
    }

    public boolean isVoiceReady(){
        // Reports VoiceManager2.isNetworkAllowed, not the static isVoiceReady that isTelephonyIdle
        // uses.
        return VoiceManager2.getInstance().isNetworkAllowed();
    }
    public VoiceFacade.CallResult answerCall(CallSession call){
        // While a GSM call is active or voice is not ready, VOICE_GSM_NOT_IDLE is returned and
        // VoiceManager2 is not asked to answer.
        if (!isGsmCallIdle()) {
            return VoiceFacade.CallResult.VOICE_GSM_NOT_IDLE;
        }
        return VoiceManager2.getInstance().answerCall(call);
    }

    //endregion
}
