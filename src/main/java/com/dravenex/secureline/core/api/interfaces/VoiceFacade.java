/*
 * Gives the rest of the app one object for voice calling, and each instance method ends in a call
 * on the VoiceManager singleton, mostly passing arguments and return values through unchanged. A
 * few methods add steps. placeCall logs and then places the call only when isRunning is true,
 * provisionSim goes through placeCall, and getVoiceServerJalraRex stamps a ListFilter with the
 * stored token and domain URL before passing it on. The three enums carry outcomes back from
 * VoiceManager for calls, account registration and configuration. attachService hands a service
 * and a CompletionListener to VoiceManager.initialize, while initialize and restartVoiceCore both
 * call createAccounts.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.store.DomainStore;
import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.search.filter.ListFilter;
import app.voice.VoiceManager;
import app.voice.config.VoiceConfig;

/**
 * Entry point for voice calls.
 */

public class VoiceFacade {
    private static final String TAG = "p";
    public static final String CALL_TYPE_CODE = "810";

    public static VoiceFacade instance;

    /**
     * Created on the first call while instance is null and returned unchanged after that.
     */
    public static VoiceFacade getInstance() {
        if (instance==null) {
            instance = new VoiceFacade();
        }
        return instance;
    }

    // outcome of a voice call operation
    public enum CallResult {
        VOICE_SUCCESS,
        VOICE_NOT_STARTED,
        VOICE_ACCOUNT_INVALID,
        VOICE_ACCOUNT_INACTIVE,
        VOICE_GSM_NOT_IDLE,
        VOICE_WIFI_ONLY_ENABLED,
        VOICE_EXTENSION_NOT_IDLE,
        VOICE_EXTENSION_INVALID,
        VOICE_EXTENSION_UNKNOWN,
        VOICE_NO_NET_CONNECTION,
        VOICE_NO_PERMISSIONS_GRANTED,
        VOICE_EXTENSION_RESTRICTED,
        VOICE_EXTENSION_SIM_PROVISIONING,
        VOICE_CONFERENCE_NOT_IDLE,
        VOICE_CONFERENCE_RESTRICTED,
        VOICE_CONFERENCE_CONVERSATION_INACTIVE,
    }

    /**
     * Returned by both registerAccount and unregisterAccount.
     */
    public enum RegistrationResult {
        VOICE_ACCOUNT_REGISTRATION_STARTED,
        VOICE_ACCOUNT_REGISTRATION_NOT_STARTED,
        VOICE_ACCOUNT_REGISTRATION_INVALID,
        VOICE_ACCOUNT_REGISTRATION_NO_NET_CONNECTION;
    }


    public enum ConfigResult {
        CONFIG_SUCCESS,
        CONFIG_FAILURE_CALL_IN_PROGRESS,
        CONFIG_FAILURE_LINPHONE_MANAGER_IS_NULL,
        CONFIG_FAILURE_LINPHONE_CORE_ERROR,
    }

    public void clearValidityCache() {
        VoiceManager.getInstance().clearValidityCache();
    }

    public void endAllCalls() {
        VoiceManager.getInstance().endAllCalls();
    }

    public boolean isCallable(long memberId) {
        return VoiceManager.getInstance().isCallable(memberId);
    }

    public void initialize(final Context context) {
        VoiceManager.getInstance().createAccounts(context);
    }

    /**
     * The config goes to VoiceManager.processCallRequest, whose ConfigResult is returned as is.
     */
    public ConfigResult configure(final VoiceConfig config) {
        return VoiceManager.getInstance().processCallRequest(config);
    }


    /**
     * Stamped the same way as the EventReporter2 requests: the cached token, and the domain URL as
     * the action. It is then handed to VoiceManager.fetchJalraRex.
     */
    public void getVoiceServerJalraRex(final Context context, ListFilter voicesettings) {

        String identityToken = AppPreferences.getToken(context);
        String action = DomainStore.getInstance().getDomainUrl(AppPreferences.getDomainName(context));
        voicesettings.setAuthenticationToken(identityToken);
        voicesettings.setAction(action);

        //dispatch
        VoiceManager.getInstance().fetchJalraRex(voicesettings);


    }

    /**
     * The argument is forwarded to VoiceManager.setDeviceToken, so this method and setDeviceToken
     * have the same effect.
     */
    public void setDisplayName(String deviceToken) {
        VoiceManager.getInstance().setDeviceToken(deviceToken);
    }

    public RegistrationResult registerAccount(long memberId) {
        return VoiceManager.getInstance().registerAccount(memberId);
    }

    public boolean isBluetoothRouteActive() {
        return VoiceManager.getInstance().isBluetoothRouteActive();
    }

    /**
     * Logs the request and places the call only when {@link #isRunning()} allows it.
     */
    public CallResult placeCall(long memberId, String extension, @Nullable String fromMbn, Object userData) {
        // The message is logged before the running check, so a call that ends in VOICE_NOT_STARTED
        // still leaves a log line with the extension and fromMbn; a null fromMbn prints as null.
        Logger.debugLocalized(TAG, LogSection.Voice, "Place Call: Extension=\"" + extension + "\", FromMBN=\"" + fromMbn + "\"");

        if (isRunning()) {
            // VoiceManager receives fromMbn before extension, which is the reverse of this method's
            // parameter order.
            return VoiceManager.getInstance().placeCall(memberId, fromMbn, extension, userData);
        }

        return CallResult.VOICE_NOT_STARTED;
    }

    public SipAccount getSipAccount(long memberId) {
        return VoiceManager.getInstance().getCallAccount(memberId);
    }

    public boolean isMicMuted() {
        return VoiceManager.getInstance().isMicMuted();
    }

    /**
     * isRunning, isVoiceStarted and isActive all return VoiceManager.isTelephonyIdle, so the gate
     * in placeCall is that value.
     */
    public boolean isRunning() {
        return VoiceManager.getInstance().isTelephonyIdle();
    }

    public void setSipDebug(boolean enable) {
        VoiceManager.getInstance().setSipDebug(enable);
    }

    public boolean isSpeakerOn() {
        return VoiceManager.getInstance().isSpeakerOn();
    }

    public CallResult processHold(CallSession call) {
        return VoiceManager.getInstance().processHold(call);
    }

    public boolean isSipDebug() {
        return VoiceManager.getInstance().isSipDebug();
    }

    public void setDeviceToken(@NonNull String token) {
        VoiceManager.getInstance().setDeviceToken(token);
    }

    public boolean isNetworkAllowed() {
        return VoiceManager.getInstance().isVoiceReady();
    }

    public void updateSettings(@Nullable Boolean network, @Nullable Boolean wifiOnly, @Nullable Boolean deviceRingtone) {
        VoiceManager.getInstance().updateSettings(network,wifiOnly, deviceRingtone);
    }

    public boolean isBluetoothConnected() {
        return VoiceManager.getInstance().isBluetoothConnected();

    }

    public boolean isGsmCallIdle() {

        return VoiceManager.getInstance().isGsmCallIdle();
    }

    public boolean isDeviceRingtoneEnabled() {

        return VoiceManager.getInstance().isDeviceRingtoneEnabled();
    }


    public boolean isCallHeld(long accountId) {
        return VoiceManager.getInstance().isOnHold(accountId);
    }


    /**
     * Routes audio to the speaker through the same VoiceManager call that routeAudioToSpeaker
     * makes.
     */
    public void resetVoice() {
        VoiceManager.getInstance().routeAudioToSpeaker();
    }

    public void setMicMuted(boolean mute) {
        VoiceManager.getInstance().setMicMuted(mute);
    }

    public void routeAudioToSpeaker(){
        VoiceManager.getInstance().routeAudioToSpeaker();
    }

    /**
     * Routes audio through routeAudioToBluetooth and does not check isBluetoothConnected first.
     */
    public void enableBluetooth() {
        VoiceManager.getInstance().routeAudioToBluetooth();
    }

    public void routeAudioToReceiver(){
        VoiceManager.getInstance().routeAudioToReceiver();
    }

    public void stopRinging() {
        VoiceManager.getInstance().stopRinging();
    }

    /**
     * Calls VoiceManager.removeAccount with the given id.
     */
    public void updateAccountConfig(long accountId) {
        VoiceManager.getInstance().removeAccount(accountId);
    }

    /**
     * True once the voice service is attached and running.
     */
    public boolean isVoiceStarted() {
        return VoiceManager.getInstance().isTelephonyIdle();
    }

    public boolean isActive() {
        return VoiceManager.getInstance().isTelephonyIdle();
    }

    public CallResult answer(CallSession call) {
        return VoiceManager.getInstance().answerCall(call);
    }

    /**
     * decline and hangup use different VoiceManager calls: decline goes to terminateCall, hangup
     * to endCall.
     */
    public void decline(CallSession call) {
        VoiceManager.getInstance().terminateCall(call);
    }

    public void hangup(CallSession call) {
        VoiceManager.getInstance().endCall(call);
    }

    /**
     * The SIM-provisioning call goes out as an ordinary call to the given extension.
     */
    public CallResult provisionSim(long accountId, String extension, String mbn, Object userData) {
        // The results therefore follow placeCall, including VOICE_NOT_STARTED when isRunning is
        // false, and the extension and mbn keep the same order as in placeCall.
        return placeCall(accountId, extension, mbn, userData);
    }

    public void sendDtmf(String digit) {
        VoiceManager.getInstance().sendDtmf(digit);
    }

    public void restartVoiceCore(Context context) {
        VoiceManager.getInstance().createAccounts(context);
    }

    public RegistrationResult unregisterAccount(long accountId) {
        return VoiceManager.getInstance().unregisterAccount(accountId);
    }

    /**
     * The service and listener are passed straight to VoiceManager.initialize.
     */
    public void attachService(DraveNexCoreVoiceService svc, CompletionListener completionListener) {
        VoiceManager.getInstance().initialize(svc, completionListener);
    }

}
