/*
 * Places, answers, updates and ends Linphone calls on the core returned by
 * LinphoneManager.getCore(), choosing call parameters from the current connection and from a
 * BandwidthManager. Outgoing calls go from newOutgoingCall through the three-argument
 * inviteAddress into the private one, which fills in fresh CallParams before inviting. Video is
 * added later through addVideo and reinviteWithVideo, and both rely on the bandwidth profile to
 * turn video on. Conference, DTMF, camera and termination methods act on whatever call or
 * conference the core reports as current, and the BandwidthManager lives until destroy() is
 * called.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone;

import android.content.Context;

import app.voice.VoiceManager2;
import app.contacts.model2.LogSection;
import app.log.Logger;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;
import org.linphone.core.ProxyConfig;

public class CallManager {
    private static final String THIS_FILE = CallManager.class.getSimpleName();

    private final Context mContext;

    /**
     * Applies the bandwidth profile to call params before an invite or a video re-invite; it is
     * created with this object and released only through destroy().
     */
    private BandwidthManager mBandwidthManager;

    public CallManager(Context context) {
        mContext = context;
        mBandwidthManager = new BandwidthManager();
    }

    /**
     * Answers an incoming call with params the core derives for it, adding the low-bandwidth flag
     * when the connection is not high bandwidth. Returns false for a null call, or when the core
     * cannot build params, in which case the call is left unanswered; true means acceptWithParams
     * was issued.
     */
    public boolean acceptCall(Call call) {
        if (call == null)
            return false;

        CallParams params = LinphoneManager.getCore().createCallParams(call);
        boolean isLowBandwidthConnection = !LinphoneUtils.isHighBandwidthConnection(VoiceManager2.getService().getApplicationContext());

        if (params != null) {
            params.enableLowBandwidth(isLowBandwidthConnection);
            call.acceptWithParams(params);
        } else {
            Logger.logError(THIS_FILE, LogSection.Voice, "[Call Manager] Could not create call params for call");
            return false;
        }
        return true;
    }

    /**
     * Answers a pending update on the current call. With accept true, video is turned on in the
     * params and local capture and display are enabled first; with false, the update is still
     * answered but with params as the core builds them. Does nothing when there is no current
     * call.
     */
    public void acceptCallUpdate(boolean accept) {
        Core core = LinphoneManager.getCore();
        Call currentCall = core.getCurrentCall();
        if (currentCall == null) {
            return;
        }

        CallParams params = core.createCallParams(currentCall);
        if (accept) {
            params.enableVideo(true);
            core.enableVideoCapture(true);
            core.enableVideoDisplay(true);
        }
        currentCall.acceptUpdate(params);
    }

    public void addVideo() {
        Call call = LinphoneManager.getCore().getCurrentCall();
        // Video is requested only when the current call is neither ended nor released and does not
        // already carry video.
        if (call.getState() != Call.State.End
                && call.getState() != Call.State.Released
                && !call.getCurrentParams().videoEnabled()) {
            enableCamera(call, true);
            reinviteWithVideo();
        }
    }

    public void destroy() {
        mBandwidthManager.destroy();
    }

    private void enableCamera(Call call, boolean enable) {
    }

    /**
     * Always passes isSas as false, so calls placed here keep the encryption the params were
     * created with.
     */
    public void inviteAddress(Address address, boolean videoEnabled) {
        boolean lowBandwidth = !LinphoneUtils.isHighBandwidthConnection(VoiceManager2.getService().getApplicationContext());
        inviteAddress(address,  false, lowBandwidth, videoEnabled);
    }

    /**
     * Never requests video.
     */
    public void inviteAddress(Address address, boolean isSas, boolean lowBandwidth) {
        inviteAddress(address, isSas, lowBandwidth, false);
    }

    /**
     * Starts a new call from fresh params marked with the custom header, then lets the bandwidth
     * profile adjust them. Video ends up on only if the caller asked for it and the profile left
     * it enabled. isSas switches media encryption to ZRTP; otherwise the encryption stays as
     * created.
     */
    private void inviteAddress(Address address, boolean isSas, boolean lowBandwidth, boolean withVideo) {
        Core core = LinphoneManager.getCore();

        CallParams params = core.createCallParams(null);
        params.addCustomHeader("X-DRAVENEX-WEBRTC", "NO");
        mBandwidthManager.updateWithProfileSettings(params);

        if (withVideo && params.videoEnabled()) {
            params.enableVideo(true);
        } else {
            params.enableVideo(false);
        }

        if (lowBandwidth) {
            params.enableLowBandwidth(true);
            Logger.logDebug(THIS_FILE, LogSection.Voice, "Low bandwidth enabled in call params");
        }

        if (isSas) {
            params.setMediaEncryption(MediaEncryption.ZRTP);
        }
        core.inviteAddressWithParams(address, params);
    }

    public void newOutgoingCall(String numberOrSipAddress, String recipientName, String domain, ProxyConfig proxyConfig) {
        if (numberOrSipAddress == null) return;

        Core core = LinphoneManager.getCore();

        String sipUri = "sip:" + numberOrSipAddress + "@" + domain;

        Address address = core.interpretUrl(sipUri);
        if (address == null) {
            Logger.logError(THIS_FILE, LogSection.Voice, "newOutgoingCall: Couldn't convert to String to Address : " + numberOrSipAddress);
            return;
        }

        if (address.asStringUriOnly().equals(proxyConfig.getIdentityAddress().asStringUriOnly())) {
            Logger.logInfo(THIS_FILE, LogSection.Voice, "newOutgoingCall: Ignoring request, calling oneself " + sipUri);
            return;
        }

        address.setDisplayName(recipientName);
        address.setDomain(domain);

        // Low bandwidth is considered only once the voice service reports ready, so before that
        // the call goes out without the low-bandwidth flag.
        boolean isLowBandwidthConnection = VoiceManager2.isVoiceReady() && !LinphoneUtils.isHighBandwidthConnection(VoiceManager2.getService().getApplicationContext());

        if (core.isNetworkReachable()) {
            inviteAddress(address, false, isLowBandwidthConnection);
        } else {
            Logger.logError(THIS_FILE, LogSection.Voice, "newOutgoingCall: Error: Network is unreachable");
        }
    }

    /**
     * Pausing means leaving the conference locally with leaveConference; resumeConference below
     * undoes it with enterConference.
     */
    public void pauseConference() {
        Core core = LinphoneManager.getCore();
        if (core == null) return;
        if (core.isInConference()) {
            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Call Manager] Pausing conference");
            core.leaveConference();
        } else {
            Logger.logWarning(THIS_FILE, LogSection.Voice, "[Call Manager] Core isn't in a conference, can't pause it");
        }
    }

    public void playDtmf(char number) {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            int durationMs = 1;
            core.playDtmf(number, durationMs);
        }
    }

    /**
     * Package-private re-invite that adds video to the current call. It returns false without
     * sending anything when there is no call, when video is already on, or when the bandwidth
     * profile leaves video off; true means call.update was sent with video.
     */
    boolean reinviteWithVideo() {
        Core core = LinphoneManager.getCore();
        Call call = core.getCurrentCall();
        if (call == null) {
            Logger.logDebug(THIS_FILE, LogSection.Voice, "Trying to reinviteWithVideo while not in call: doing nothing");
            return false;
        }

        // Don't reinvite with video while the remote side uses low bandwidth
        if (call.getRemoteParams().lowBandwidthEnabled()) {
            return false;
        }

        CallParams params = core.createCallParams(call);
        if (params.videoEnabled()) return false;

        // This method never enables video itself; only the profile settings can turn it on, which
        // the check below relies on.
        mBandwidthManager.updateWithProfileSettings(params);

        if (params.videoEnabled()) {
            call.update(params);
            return true;
        }
        return false;
    }

    /**
     * Removes the call's remote participant from its conference and, once one participant or fewer
     * remains, leaves the conference as well. A null call, or one not in a conference, is ignored.
     */
    public void removeCallFromConference(Call call) {
        if (call == null || call.getConference() == null) {
            return;
        }
        call.getConference().removeParticipant(call.getRemoteAddress());
        if (call.getCore().getConferenceSize() <= 1) {
            call.getCore().leaveConference();
        }
    }

    /**
     * Re-invites the current call with video switched off.
     */
    public void removeVideo() {
        Core core = LinphoneManager.getCore();
        Call call = core.getCurrentCall();
        CallParams params = core.createCallParams(call);
        params.enableVideo(false);
        call.update(params);
    }

    public void resumeConference() {
        Core core = LinphoneManager.getCore();
        if (core == null) return;
        if (!core.isInConference()) {
            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Call Manager] Resuming conference");
            core.enterConference();
        } else {
            Logger.logWarning(THIS_FILE, LogSection.Voice, "[Call Manager] Core is already in a conference, can't resume it");
        }
    }

    /**
     * Counts how many devices precede the current one and picks another. With devices [A, B],
     * current B gives index 1 and picks A, and current A gives index 0 and picks B. With [A, B, C]
     * and current C the index is 2, so B is picked. A single device maps to itself, and an empty
     * list throws on devices[0], which the catch logs as no camera.
     */
    public void switchCamera() {
        Core core = LinphoneManager.getCore();
        try {
            String currentDevice = core.getVideoDevice();
            String[] devices = core.getVideoDevicesList();
            String newDevice = null;
            int index = 0;
            for (String device : devices) {
                if (!device.equals(currentDevice)) {
                    ++index;
                } else {
                    break;
                }
            }
            if (index == 1) {
                newDevice = devices[0];
            } else if (devices.length > 1) {
                newDevice = devices[1];
            } else {
                newDevice = devices[index];
            }

            // The device is set on the core before the call check, so the choice stays in place
            // even when no call is active; an update is sent only when a current call exists.
            core.setVideoDevice(newDevice);
            Call currentCall = core.getCurrentCall();
            if (currentCall == null) {
                Logger.logWarning(THIS_FILE, LogSection.Voice, "[Call Manager] Trying to switch camera while not in call");
                return;
            }
            currentCall.update(null);

        } catch (ArithmeticException | ArrayIndexOutOfBoundsException ae) {
            Logger.logError(THIS_FILE, LogSection.Voice, "[Call Manager] [Video] Cannot switch camera: no camera");
        }
    }

    /**
     * Ends, in order of preference, the current call, else the local conference, else every call
     * the core holds.
     */
    public void terminateCurrentCallOrConferenceOrAll() {
        Core core = LinphoneManager.getCore();
        Call call = core.getCurrentCall();

        if (call != null) {
            call.terminate();
        } else if (core.isInConference()) {
            core.terminateConference();
        } else {
            core.terminateAllCalls();
        }
    }
}
