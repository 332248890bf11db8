/*
 * Manages Android audio for Linphone SIP calls: ringing and vibration, audio focus, audio mode,
 * routing between earpiece, speaker and Bluetooth SCO, and a CPU wake lock while media flows. The
 * constructor starts Bluetooth headset discovery and attaches a CoreListenerStub to the core from
 * LinphoneManager. That listener's onCallStateChanged drives the work as calls change state. It
 * calls startRinging, stopRinging, the routing helpers and the mode setters, and when the last
 * call ends it undoes focus, receivers, mode, wake lock and ringer mode. Bluetooth state lives in
 * two flags, headset connected and SCO connected; the profile listener and the public
 * bluetoothHeadet*Changed methods update them, and changeBluetoothSco polls them from a background
 * thread. destroy closes the headset proxy, unregisters the Bluetooth receiver and removes the
 * core listener.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import app.voice.VoiceManager2;
import app.contacts.model2.LogSection;
import app.log.Logger;

import com.dravenex.secureline.core.pt.voice.libraries.linphone.broadcastreceivers.BluetoothReceiver;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.broadcastreceivers.HeadsetReceiver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.PayloadType;

public class AndroidAudioManager {
    /**
     * Static, so shared by every instance; the manual routing methods set it when they move audio
     * off Bluetooth, and resetManualAudioChange and the constructor clear it.
     */
    private static boolean mManualAudioChange = false;

    /**
     * When false, startRinging plays nothing: it only routes to the speaker, marks the call as
     * ringing and samples the ring volume. Public and static, so one switch affects all instances.
     */
    public static boolean mUseDeviceRingtone = true;
    private AudioManager mAudioManager;
    /**
     * Ringer mode saved when a single call connects, then written back and zeroed when the last
     * call ends; only meaningful while ringerModeOverridden is true.
     */
    private static int mRingerMode;
    private Context mContext;
    private final Vibrator mVibrator;
    private MediaPlayer mRingerPlayer;
    private PowerManager mPowerManager;
    /**
     * The call that started ringing; a later state change on this same call, while mIsRinging is
     * set, stops the ringer.
     */
    private Call mRingingCall;
    /**
     * True from startRinging until stopRinging, including when the player failed to start, so a
     * ringing call is always followed by a stopRinging on its next state change.
     */
    private boolean mIsRinging;
    /**
     * Set only when a focus request is granted and cleared when the last call ends, so
     * requestAudioFocus asks the system at most once per focus period.
     */
    private boolean mAudioFocused;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Headset connected means a device is on the HEADSET profile; SCO connected means the voice
     * link is open. Routing choices read this flag, while isUsingBluetoothAudioRoute reports the
     * SCO one.
     */
    private boolean mIsBluetoothHeadsetConnected;
    private boolean mIsBluetoothHeadsetScoConnected;
    /**
     * Lets the end-of-call cleanup unregister the headset receiver only after
     * enableHeadsetReceiver registered it, because unregisterReceiver throws for a receiver that
     * is not registered.
     */
    private boolean mHeadsetReceiverRegistered;
    private HeadsetReceiver mHeadsetReceiver;
    private BluetoothReceiver mBluetoothReceiver;
    private boolean mEchoTesterIsRunning;
    /**
     * Partial wake lock, created lazily on the first StreamsRunning state and reused for every
     * later call.
     */
    private PowerManager.WakeLock mIncallWakeLock;
    private String basePath;
    /**
     * WAV in the app's private files directory, used when the default ringtone URI is not a
     * content URI or cannot be set as the data source.
     */
    private final String mRingSoundFile;
    private CoreListenerStub mListener;
    /**
     * Guards the restore at call end, so the ringer mode is written back only after this class
     * actually switched it to silent.
     */
    private static boolean ringerModeOverridden = false;
    private static final String THIS_FILE = "AndroidAudioManager";

    /**
     * STREAM_RING volume sampled at the end of each startRinging and exposed statically through
     * getCurrentRingerVolume; zero until the first ring.
     */
    private static int mRingerVolume;

    public static int getCurrentRingerVolume() {
        return mRingerVolume;
    }

    // 0 is STREAM_VOICE_CALL, the one used by linphone lib.
    private static final int LINPHONE_VOLUME_STREAM = AudioManager.STREAM_VOICE_CALL;

    /**
     * Order matters here: the services and the ring file path must exist before startBluetooth and
     * the listener use them. The listener is attached only if LinphoneManager already has a core;
     * otherwise this instance never sees call states.
     */
    public AndroidAudioManager(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mEchoTesterIsRunning = false;
        mHeadsetReceiverRegistered = false;
        basePath = mContext.getFilesDir().getAbsolutePath();
        mRingSoundFile = basePath + "/landline.wav";
        mManualAudioChange = false;

        startBluetooth();

        // One listener object is kept in a field so that destroy removes exactly the instance
        // added here.
        mListener =
                new CoreListenerStub() {
                    // Each state is tested in turn rather than in one switch, so a single callback
                    // can both stop ringing and run the Connected or End branch below.
                    @Override
                    public void onCallStateChanged(
                            Core core, final Call call, Call.State state, String message) {
                        Logger.logInfo(THIS_FILE, LogSection.Voice, "Call state [" + state + "]");

                        // This early return applies to every state except End and Error, so while
                        // GSM is not idle or the network is not allowed, the end-of-call cleanup of
                        // focus, receivers, mode, wake lock and ringer mode still runs.
                        if (state != Call.State.End && state != Call.State.Error
                                && (!LinphoneManager.getGsmIdle() ||
                                !VoiceManager2.getInstance().isNetworkAllowed())) {
                            Logger.logDebug(THIS_FILE, LogSection.Voice,
                                    "No ring per GSM Enabled or WifiState. GSM Idle: "
                                            + LinphoneManager.getGsmIdle() + " WifiState: "
                                            + VoiceManager2.getInstance().isNetworkAllowed());
                            return;
                        }

                        // Ringing needs core.getCallsNb() == 1, so the new call must be the only
                        // one. Example: with one call connected and another arriving, the count is
                        // 2 and only the log line runs.
                        if (state == Call.State.IncomingReceived
                                || state == Call.State.IncomingEarlyMedia) {
                            // Only one call ringing at a time is allowed
                            if (core.getCallsNb() == 1) {
                                requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                mRingingCall = call;
                                startRinging(call.getRemoteAddress());
                            } else {
                                Logger.logDebug(THIS_FILE, LogSection.Voice,
                                        "Not initiating ring, previous call exists: " + core.getCallsNb());
                            }
                        } else if (call == mRingingCall && mIsRinging) {
                            Logger.logDebug(THIS_FILE, LogSection.Voice, "Previous state was ringing. Stop ringing.:");
                            stopRinging();
                        }

                        // Connected handling runs only for a sole call. For incoming calls it
                        // switches to communication mode and requests focus. Without a Bluetooth
                        // headset it forces the earpiece, which also turns the speakerphone off
                        // after ringing.
                        if (state == Call.State.Connected) {
                            if (core.getCallsNb() == 1) {
                                if (call.getDir() == Call.Dir.Incoming) {
                                    AndroidAudioManager.this.setAudioManagerInCallMode();
                                    AndroidAudioManager.this.requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
                                }

                                if (!mIsBluetoothHeadsetConnected && call.getDir() == Call.Dir.Incoming) {
                                    routeAudioToEarPiece();
                                }

                                // Registered for each connected sole call and unregistered in the
                                // End/Error branch once no call remains.
                                enableHeadsetReceiver();

                                final PayloadType payloadType = call.getCurrentParams().getUsedAudioPayloadType();

                                if (payloadType != null) {
                                    Logger.debug(THIS_FILE, "Codec Used in call: " + payloadType.getDescription());
                                } else {
                                    Logger.debug(THIS_FILE, "Codec Used in call: PayloadType is NULL");
                                }

                                // Example: a device in RINGER_MODE_NORMAL (2) saves 2 here and
                                // goes silent (0). When the last call ends, the branch below
                                // writes 2 back and resets the saved value to 0.
                                try {
                                    // Changing the ringer mode may raise a SecurityException
                                    // without Do not disturb access
                                    mRingerMode = mAudioManager.getRingerMode();
                                    Logger.logDebug(THIS_FILE, LogSection.Voice, "Call is connected, save the device ringer volume: " + mRingerMode);
                                    Logger.logDebug(THIS_FILE, LogSection.Voice, "Override the device volume to Silent mode: " + AudioManager.RINGER_MODE_SILENT);
                                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                    ringerModeOverridden = true;
                                } catch (Exception e) {
                                    // Ignore
                                }
                            }
                        } else if ((state == Call.State.End || state == Call.State.Error)
                                && core.getCallsNb() == 0) {
                            if (mAudioFocused) {
                                // Passing null matches the null listener used in
                                // requestAudioFocus.
                                int res =
                                        mAudioManager.abandonAudioFocus(null);
                                Logger.logDebug(
                                        THIS_FILE,
                                        LogSection.Voice,
                                        "Audio focus released a bit later: "
                                                + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                                                ? "Granted"
                                                : "Denied"));
                                mAudioFocused = false;
                            }

                            if (mHeadsetReceiver != null && mHeadsetReceiverRegistered == true) {
                                Logger.logInfo(THIS_FILE, LogSection.Voice, "Unregistering headset receiver");
                                mContext.unregisterReceiver(mHeadsetReceiver);
                                mHeadsetReceiverRegistered = false;
                            }

                            // Revert to Normal mode only if no gsm call is active.
                            TelephonyManager tm =
                                    (TelephonyManager)
                                            mContext.getSystemService(Context.TELEPHONY_SERVICE);
                            if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                                Logger.logDebug(THIS_FILE, LogSection.Voice, "---AndroidAudioManager: back to MODE_NORMAL");
                                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                                Logger.logDebug(THIS_FILE, LogSection.Voice, "All call terminated, routing back to earpiece");
                                // Routing to the earpiece also stops SCO when it is up, so the
                                // next call starts from the earpiece route.
                                routeAudioToEarPiece();
                            }

                            // The isHeld check means release is called only on a lock that is
                            // held; releasing an unheld reference-counted wake lock throws.
                            if (mIncallWakeLock != null && mIncallWakeLock.isHeld()) {
                                mIncallWakeLock.release();
                                Logger.logInfo(THIS_FILE, LogSection.Voice, "Last call ended: releasing incall (CPU only) wake lock");
                            } else {
                                Logger.logInfo(THIS_FILE, LogSection.Voice, "Last call ended: no incall (CPU only) wake lock were held");
                            }

                            // mRingerMode and ringerModeOverridden are static, so they are shared
                            // by every instance of this class.
                            if (ringerModeOverridden) {
                                Logger.logDebug(THIS_FILE, LogSection.Voice,
                                        "Restoring to previous ringer volume: " + mRingerMode);
                                mAudioManager.setRingerMode(mRingerMode);
                                Logger.logDebug(THIS_FILE, LogSection.Voice,
                                        "Ringer mode after restoring: " + mAudioManager.getRingerMode());

                                mRingerMode = 0;
                                ringerModeOverridden = false;
                            }
                        }

                        // Outgoing calls get communication mode and focus as soon as they are
                        // created, before media flows; incoming calls get them only on Connected.
                        if (state == Call.State.OutgoingInit) {
                            setAudioManagerInCallMode();
                            requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
                            if (mIsBluetoothHeadsetConnected) {
                                // With a headset connected, a remote username of "810" keeps audio
                                // on the earpiece and every other remote goes to Bluetooth. The
                                // same test runs again on StreamsRunning, so the route is
                                // reapplied once media flows.
                                if (call.getRemoteAddress().getUsername().equals("810"))
                                    routeAudioToEarPiece();
                                else
                                    routeAudioToBluetooth();
                            }
                        }

                        if (state == Call.State.StreamsRunning) {
                            setAudioManagerInCallMode();
                            if (mIsBluetoothHeadsetConnected) {
                                if (call.getRemoteAddress().getUsername().equals("810"))
                                    routeAudioToEarPiece();
                                else
                                    routeAudioToBluetooth();
                            }

                            // The lock object is created once and reused, and acquire is skipped
                            // when it is already held, so the single release at call end frees it.
                            if (mIncallWakeLock == null) {
                                mIncallWakeLock =
                                        mPowerManager.newWakeLock(
                                                PowerManager.PARTIAL_WAKE_LOCK, "SL2::incall");
                            }
                            if (!mIncallWakeLock.isHeld()) {
                                Logger.logInfo(THIS_FILE, LogSection.Voice, "New call active : acquiring incall (CPU only) wake lock");
                                mIncallWakeLock.acquire();
                            } else {
                                Logger.logInfo(THIS_FILE, LogSection.Voice, "New call active while incall (CPU only) wake lock already active");
                            }
                        }
                    }

                    // Runs when the calibration started by startEcCalibration finishes, and puts
                    // back normal mode and gives up the focus that method took.
                    @Override
                    public void onEcCalibrationResult(
                            Core core, EcCalibratorStatus status, int delayMs) {
                        /* Restore default routing */
                        AndroidAudioManager.this.mAudioManager.setMode(AudioManager.MODE_NORMAL);
                        AndroidAudioManager.this.mAudioManager.abandonAudioFocus(null);
                        Logger.logInfo(THIS_FILE, LogSection.Voice, "Set audio mode on 'Normal'");
                    }
                };

        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.addListener(mListener);
        }
    }

    /**
     * Undoes the constructor's setup; after this, call states no longer reach this instance.
     */
    public void destroy() {
        if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] Closing HEADSET profile proxy");
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }

        Logger.logDebug(THIS_FILE, LogSection.Voice, "[Bluetooth] Unregistering bluetooth receiver");
        // The Bluetooth receiver is registered only inside onServiceConnected. If the proxy never
        // connected, unregisterReceiver throws, and the catch logs the error instead of failing
        // destroy.
        if (mBluetoothReceiver != null) {
            try {
                mContext.unregisterReceiver(mBluetoothReceiver);
            } catch (Exception exception) {
                Logger.logDebug(THIS_FILE, LogSection.Voice, "[Bluetooth] Unregistering bluetooth receiver failed. E=" + exception.getMessage());
            }
        }

        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.removeListener(mListener);
        }
    }

    /**
     * Only the sign of direction matters: each call moves the voice-call stream by one step and shows the
     * system volume UI.
     */
    private void adjustVolume(int direction) {
        mAudioManager.adjustStreamVolume(
                LINPHONE_VOLUME_STREAM, direction < 0 ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Returns at once when the SCO flag already matches the request. Otherwise it starts a
     * background thread and returns without waiting for the route to change.
     */
    private synchronized void changeBluetoothSco(final boolean enable) {
        if (enable && mIsBluetoothHeadsetScoConnected) {
            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] SCO already enabled, skipping");
            return;
        } else if (!enable && !mIsBluetoothHeadsetScoConnected) {
            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] SCO already disabled, skipping");
            return;
        }

        new Thread() {
            @Override
            public void run() {
                int maxNbTries = 15;
                int checkSleep = 200;
                int i = 0;
                // Each pass sleeps 200 ms, then repeats the start or stop request and checks the
                // flag, for at most 15 passes or about 3 s. The sleep sits outside the
                // synchronized block so the synchronized methods that update the SCO flag can run
                // between tries.
                do {
                    try {
                        Thread.sleep(checkSleep);
                    } catch (InterruptedException e) {
                        Logger.logErrorWithException(THIS_FILE, LogSection.Voice, "changeBlueToothSco Exception: ",
                                e);
                    }

                    synchronized (AndroidAudioManager.this) {
                        if (enable) {
                            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] Starting SCO: try number " + i);
                            mAudioManager.startBluetoothSco();
                        } else {
                            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] Stopping SCO: try number " + i);
                            mAudioManager.stopBluetoothSco();
                        }
                        // The flag changes only through bluetoothHeadetScoConnectionChanged or
                        // bluetoothHeadetAudioConnectionChanged, not through the request itself,
                        // so the loop ends early only once one of them reports the new state.
                        boolean isRequestFulfilled = (isUsingBluetoothAudioRoute() == enable);
                        if (isRequestFulfilled) {
                            // Setting i to 15 and then adding 1 gives 16, which ends the loop
                            // after this pass.
                            i = maxNbTries;
                        }
                    }
                    i = i + 1;
                } while (i < maxNbTries);
            }
        }.start();
    }

    /**
     * A new receiver is created on each connected call, and the same object is registered for both
     * filters, so the single unregisterReceiver in the end-of-call cleanup removes both
     * registrations.
     */
    private void enableHeadsetReceiver() {
        mHeadsetReceiver = new HeadsetReceiver();

        Logger.logInfo(THIS_FILE, LogSection.Voice, "Registering headset receiver");

        mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // Intent is only received when mContext receiver is explicitly
        // registered, ie can't be declared in manifest.
        mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        mHeadsetReceiverRegistered = true;
    }

    /**
     * The stream argument is passed through unchanged. A denied request leaves mAudioFocused
     * false, so the next call asks again.
     */
    private void requestAudioFocus(int stream) {
        if (!mAudioFocused) {
            int res =
                    mAudioManager.requestAudioFocus(
                            null, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
            Logger.logDebug(
                    THIS_FILE,
                    LogSection.Voice,
                    "Audio focus requested: "
                            + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                            ? "Granted"
                            : "Denied"));

            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) mAudioFocused = true;
        }
    }

    /**
     * Turns SCO off first when it is up, so the earpiece or speaker choice is not left behind a
     * Bluetooth route. The stop runs on its own thread, so setSpeakerphoneOn is applied before SCO
     * is confirmed off.
     */
    private void routeAudioToSpeakerHelper(boolean speakerOn) {
        Logger.logDebug(THIS_FILE, LogSection.Voice, "Routing audio to " + (speakerOn ? "speaker" : "earpiece"));

        if (mIsBluetoothHeadsetScoConnected) {
            Logger.logWarning(THIS_FILE, LogSection.Voice, "[Bluetooth] Disabling bluetooth audio route");
            changeBluetoothSco(false);
        }

        mAudioManager.setSpeakerphoneOn(speakerOn);
    }

    /**
     * Skips the set when the mode is already MODE_IN_COMMUNICATION, so the repeated state
     * callbacks do not reapply it.
     */
    private void setAudioManagerInCallMode() {
        if (mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            Logger.logWarning(THIS_FILE, LogSection.Voice, "already in MODE_IN_COMMUNICATION, skipping...");
            return;
        }
        Logger.logDebug(THIS_FILE, LogSection.Voice, "Mode: MODE_IN_COMMUNICATION");
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, leaving both Bluetooth flags
     * false. getProfileProxy is asynchronous, so the proxy, the receiver and the initial flags are
     * set in onServiceConnected, not before this method returns.
     */
    private void startBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return;
        mBluetoothReceiver = new BluetoothReceiver();
        mIsBluetoothHeadsetConnected = false;
        mIsBluetoothHeadsetScoConnected = false;

        BluetoothProfile.ServiceListener profileListener =
                new BluetoothProfile.ServiceListener() {
                    /**
                     * Update the status of the headset profile proxy and list all the
                     * connected devices
                     *
                     * @see
                     * android.bluetooth.BluetoothProfile.ServiceListener#onServiceConnected(int,
                     * android.bluetooth.BluetoothProfile)
                     */
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        if (profile == BluetoothProfile.HEADSET) {
                            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] HEADSET profile connected");
                            mBluetoothHeadset = (BluetoothHeadset) proxy;
                            List<BluetoothDevice> devices =
                                    mBluetoothHeadset.getConnectedDevices();
                            // Picks up a headset that was already connected, for which no
                            // connection broadcast will arrive.
                            if (devices.size() > 0) {
                                Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] A device is already connected");
                                bluetoothHeadetConnectionChanged(true);
                            }

                            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] Registering bluetooth receiver");
                            IntentFilter bluetoothIntentFilters = new IntentFilter();
                            bluetoothIntentFilters.addAction(
                                    BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
                            bluetoothIntentFilters.addAction(
                                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                            bluetoothIntentFilters.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                            bluetoothIntentFilters.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);

                            // registerReceiver returns the last sticky broadcast matching the
                            // filter, which gives the current SCO state without waiting for a
                            // change.
                            Intent currentAudioState =
                                    mContext.registerReceiver(mBluetoothReceiver, bluetoothIntentFilters);

                            // A null result falls back to 0, which equals
                            // SCO_AUDIO_STATE_DISCONNECTED, so having no sticky state is treated
                            // as SCO off.
                            int scoState = currentAudioState == null ? 0 :
                                    currentAudioState.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                            if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                                Logger.logInfo(THIS_FILE, LogSection.Voice,
                                        "[[Bluetooth] Bluetooth headset SCO connected");
                                bluetoothHeadetScoConnectionChanged(true);
                            } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                                Logger.logInfo(THIS_FILE, LogSection.Voice,
                                        "[Bluetooth] Bluetooth headset SCO disconnected");
                                bluetoothHeadetScoConnectionChanged(false);
                            } else if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                                Logger.logInfo(THIS_FILE, LogSection.Voice,
                                        "[Bluetooth] Bluetooth headset SCO connecting");
                            } else if (scoState == AudioManager.SCO_AUDIO_STATE_ERROR) {
                                Logger.logInfo(THIS_FILE, LogSection.Voice,
                                        "[Bluetooth] Bluetooth headset SCO connection error");
                            } else {
                                Logger.logWarning(THIS_FILE, LogSection.Voice,
                                        "[Bluetooth] Bluetooth headset unknown SCO state changed: " + scoState);
                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                        // Losing the profile proxy clears both headset flags and reports Bluetooth
                        // as off to VoiceManager2.
                        if (profile == BluetoothProfile.HEADSET) {
                            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] HEADSET profile disconnected");
                            mBluetoothHeadset = null;
                            mIsBluetoothHeadsetConnected = false;
                            mIsBluetoothHeadsetScoConnected = false;
                            VoiceManager2.getInstance().notifyBluetoothState(false);
                        }
                    }
                };

        mBluetoothAdapter.getProfileProxy(mContext, profileListener, BluetoothProfile.HEADSET);
    }

    /**
     * Variant of startBluetooth that first logs whether SCO is available off call, and sets up the
     * headset proxy and receiver only when the adapter is enabled.
     */
    private void startBluetooth_4_3() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return;
        Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] Adapter found");

        if (mAudioManager.isBluetoothScoAvailableOffCall()) {
            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] SCO available off call, continue");
        } else {
            Logger.logWarning(THIS_FILE, LogSection.Voice, "[Bluetooth] SCO not available off call !");
        }

        if (mBluetoothAdapter.isEnabled()) {
            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] Adapter enabled");

            mBluetoothReceiver = new BluetoothReceiver();
            mIsBluetoothHeadsetConnected = false;
            mIsBluetoothHeadsetScoConnected = false;

            BluetoothProfile.ServiceListener profileListener =
                    new BluetoothProfile.ServiceListener() {
                        /**
                         * Update the status of the headset profile proxy and list all the
                         * connected devices
                         *
                         * @see
                         * android.bluetooth.BluetoothProfile.ServiceListener#onServiceConnected(int,
                         * android.bluetooth.BluetoothProfile)
                         */
                        @Override
                        public void onServiceConnected(int profile, BluetoothProfile proxy) {
                            if (profile == BluetoothProfile.HEADSET) {
                                Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] HEADSET profile connected");
                                mBluetoothHeadset = (BluetoothHeadset) proxy;
                                List<BluetoothDevice> devices =
                                        mBluetoothHeadset.getConnectedDevices();
                                if (devices.size() > 0) {
                                    Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] A device is already connected");
                                    bluetoothHeadetConnectionChanged(true);
                                }

                                Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] Registering bluetooth receiver");
                                IntentFilter bluetoothIntentFilters = new IntentFilter();
                                bluetoothIntentFilters.addAction(
                                        BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
                                bluetoothIntentFilters.addAction(
                                        BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                                bluetoothIntentFilters.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                                bluetoothIntentFilters.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);

                                Intent currentAudioState =
                                        mContext.registerReceiver(mBluetoothReceiver, bluetoothIntentFilters);

                                int scoState =
                                        currentAudioState.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                                if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                                    Logger.logInfo(THIS_FILE, LogSection.Voice,
                                            "[[Bluetooth] Bluetooth headset SCO connected");
                                    bluetoothHeadetScoConnectionChanged(true);
                                } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                                    Logger.logInfo(THIS_FILE, LogSection.Voice,
                                            "[Bluetooth] Bluetooth headset SCO disconnected");
                                    bluetoothHeadetScoConnectionChanged(false);
                                } else if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                                    Logger.logInfo(THIS_FILE, LogSection.Voice,
                                            "[Bluetooth] Bluetooth headset SCO connecting");
                                } else if (scoState == AudioManager.SCO_AUDIO_STATE_ERROR) {
                                    Logger.logInfo(THIS_FILE, LogSection.Voice,
                                            "[Bluetooth] Bluetooth headset SCO connection error");
                                } else {
                                    Logger.logWarning(THIS_FILE, LogSection.Voice,
                                            "[Bluetooth] Bluetooth headset unknown SCO state changed: " + scoState);
                                }
                            }
                        }

                        @Override
                        public void onServiceDisconnected(int profile) {
                            if (profile == BluetoothProfile.HEADSET) {
                                Logger.logInfo(THIS_FILE, LogSection.Voice, "[Bluetooth] HEADSET profile disconnected");
                                mBluetoothHeadset = null;
                                mIsBluetoothHeadsetConnected = false;
                                mIsBluetoothHeadsetScoConnected = false;
                                VoiceManager2.getInstance().notifyBluetoothState(false);
                            }
                        }
                    };

            // Establish connection to the proxy.
            mBluetoothAdapter.getProfileProxy(mContext, profileListener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Synchronized with stopRinging, so creating and releasing the player cannot interleave.
     */
    private synchronized void startRinging(Address from) {
        Logger.logDebug(THIS_FILE, LogSection.Voice, "Start Ringing");
        if (!mUseDeviceRingtone) {
            routeAudioToSpeaker();
            mIsRinging = true;
            mRingerVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
            return;
        }

        boolean speakerOn = mAudioManager.isSpeakerphoneOn();
        Logger.logDebug(THIS_FILE, LogSection.Voice, "startRinging: Speaker: " + speakerOn);
        Logger.logDebug(THIS_FILE, LogSection.Voice, "startRinging: Checking if Bluetooh Headset Available");
        // With a headset, audio goes to Bluetooth, and then setAudioManagerInCallMode(true) sets
        // MODE_RINGTONE. Before that, routeAudioToBluetooth may already have set
        // MODE_IN_COMMUNICATION and started the SCO thread.
        if (isBluetoothHeadsetConnected()) {
            Logger.logDebug(THIS_FILE, LogSection.Voice, "startRinging: Bluetooth Headset Available");
            routeAudioToBluetooth();
            setAudioManagerInCallMode(true);
        } else {
            Logger.logDebug(THIS_FILE, LogSection.Voice, "startRinging: Bluetooth Headset Not Available");
            mAudioManager.setMode(AudioManager.MODE_RINGTONE);
        }

        try {
            // In vibrate mode the pattern {0, 1000, 1000} with repeat index 1 starts at once and
            // loops 1 s on, 1 s off until stopRinging cancels it. The ringtone player below still
            // starts after this.
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                long[] vibratePattern = {0, 1000, 1000};
                if (mVibrator != null) {
                    mVibrator.vibrate(vibratePattern, 1);
                }
            }
            // A non-null player means a ring is already in progress, so a repeated call does not
            // create a second player.
            if (mRingerPlayer == null) {
                Logger.logDebug(THIS_FILE, LogSection.Voice, "startRinging: Initiating MediaPlayer Ringing");
                requestAudioFocus(AudioManager.STREAM_RING);

                mRingerPlayer = new MediaPlayer();
                mRingerPlayer.setAudioStreamType(AudioManager.STREAM_RING);

                // The default ringtone setting URI is normally a content URI, so the player
                // resolves it through the context; otherwise the bundled WAV is opened.
                String ringtone = Settings.System.DEFAULT_RINGTONE_URI.toString();

                FileInputStream fis = null;
                try {
                    if (ringtone.startsWith("content://")) {
                        mRingerPlayer.setDataSource(mContext, Uri.parse(ringtone));
                    } else {
                        Logger.logDebug(THIS_FILE, LogSection.Voice, "startRinging: ringtone is " + mRingSoundFile);
                        fis = new FileInputStream(mRingSoundFile);
                        mRingerPlayer.setDataSource(fis.getFD());
                    }
                } catch (Exception e) {
                    if (e instanceof IOException) {
                        Logger.logErrorWithException(THIS_FILE, LogSection.Voice, "startRinging: Cannot set ringtone: ", e);
                    } else {
                        Logger.logErrorWithException(THIS_FILE, LogSection.Voice, "startRinging: Exception: ", e);
                    }

                    // Fall back to the bundled ringtone file
                    FileInputStream fallbackStream = null;
                    // Only FileNotFoundException is caught here. Any other exception from the
                    // fallback leaves through the outer catch, skipping prepare and start;
                    // mRingerPlayer stays non-null, so stopRinging still releases it.
                    try {
                        fallbackStream = new FileInputStream(mRingSoundFile);
                        mRingerPlayer.setDataSource(fallbackStream.getFD());
                    } catch (FileNotFoundException fnfe) {
                        Logger.logErrorWithException(THIS_FILE, LogSection.Voice, "startRinging: Cannot setDataSource default file " +
                                "mRingSoundFile: ", fnfe);
                    } finally {
                        if (fallbackStream != null) {
                            try {
                                fallbackStream.close();
                            } catch (IOException ioe) {
                                Logger.logWarning(THIS_FILE, LogSection.Voice, "startRinging: error closing stream" + ioe.getMessage());
                            }
                        }
                    }
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Logger.logWarning(THIS_FILE, LogSection.Voice, "startRinging: error closing stream" + e.getMessage());
                        }
                    }
                }

                // Looping keeps the ringtone repeating until stopRinging stops and releases the
                // player.
                mRingerPlayer.prepare();
                mRingerPlayer.setLooping(true);
                mRingerPlayer.start();
            } else {
                Logger.logDebug(THIS_FILE, LogSection.Voice, "Already ringing");
            }
        } catch (Exception e) {
            Logger.logErrorWithException(THIS_FILE, LogSection.Voice, " Cannot handle incoming call: ", e);
            Logger.logDebug(THIS_FILE, LogSection.Voice, "Changing: Device Ringtone => Voice Ringtome");
        }
        // Reached even when the player failed, so the call still counts as ringing and the next
        // state change on it calls stopRinging.
        mIsRinging = true;
        mRingerVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    /**
     * Unlike bluetoothHeadetScoConnectionChanged, this also calls setBluetoothScoOn with the same
     * value and does not notify VoiceManager2.
     */
    public synchronized void bluetoothHeadetAudioConnectionChanged(boolean connected) {
        mIsBluetoothHeadsetScoConnected = connected;
        mAudioManager.setBluetoothScoOn(connected);
    }

    /**
     * Besides the headset flag, this calls setBluetoothScoOn with the same value; it is also
     * called from onServiceConnected for a headset that is already connected.
     */
    public synchronized void bluetoothHeadetConnectionChanged(boolean connected) {
        mIsBluetoothHeadsetConnected = connected;
        mAudioManager.setBluetoothScoOn(connected);
    }

    /**
     * Only this SCO method forwards the state to VoiceManager2. It, like
     * bluetoothHeadetAudioConnectionChanged, lets the retry loop in changeBluetoothSco end once
     * the flag matches.
     */
    public synchronized void bluetoothHeadetScoConnectionChanged(boolean connected) {
        mIsBluetoothHeadsetScoConnected = connected;

        VoiceManager2.getInstance().notifyBluetoothState(connected);
    }

    public boolean getEchoTesterStatus() {
        return mEchoTesterIsRunning;
    }

    /**
     * An active SCO route outranks the speakerphone flag: with the speaker on and SCO up, both
     * this and isAudioRoutedToSpeaker return false.
     */
    public boolean isAudioRoutedToEarpiece() {
        return !mAudioManager.isSpeakerphoneOn() && !isUsingBluetoothAudioRoute();
    }

    public boolean isAudioRoutedToSpeaker() {
        return mAudioManager.isSpeakerphoneOn() && !isUsingBluetoothAudioRoute();
    }

    public synchronized boolean isBluetoothHeadsetConnected() {
        return mIsBluetoothHeadsetConnected;
    }

    public boolean isManualAudioChange() {
        return mManualAudioChange;
    }

    public synchronized boolean isUsingBluetoothAudioRoute() {
        return mIsBluetoothHeadsetScoConnected;
    }

    /**
     * Returns true only for volume up and down, telling the caller the key was consumed; both step
     * the voice-call stream by one.
     */
    public boolean onKeyVolumeAdjust(int keyCode) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(1);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(-1);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public void resetManualAudioChange() {
        mManualAudioChange = false;
    }

    /**
     * Does nothing without a connected headset. If the mode is not yet communication, it switches
     * the mode and requests voice-call focus before opening SCO.
     */
    public synchronized void routeAudioToBluetooth() {
        if (!isBluetoothHeadsetConnected()) {
            Logger.logWarning(THIS_FILE, LogSection.Voice, "[Bluetooth] No headset connected");
            return;
        }

        if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            Logger.logWarning(THIS_FILE, LogSection.Voice,
                    "[Bluetooth] Changing audio mode to MODE_IN_COMMUNICATION and requesting " +
                            "STREAM_VOICE_CALL focus");
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
        }

        changeBluetoothSco(true);
    }

    public void routeAudioToEarPiece() {
        routeAudioToSpeakerHelper(false);
    }

    /**
     * Sets the manual flag only when audio was on Bluetooth, so the flag marks leaving the
     * headset, not a switch between earpiece and speaker.
     */
    public void routeAudioToReceiverManual() {
        Logger.logDebug(THIS_FILE, LogSection.Voice, "routeAudioToReceiverManual... ");
        if (isUsingBluetoothAudioRoute()) {
            mManualAudioChange = true;
        }
        routeAudioToSpeakerHelper(false);
    }

    public void routeAudioToSpeaker() {
        routeAudioToSpeakerHelper(true);
    }

    public void routeAudioToSpeakerManual() {
        Logger.logDebug(THIS_FILE, LogSection.Voice, "routeAudioToSpeakerManual... ");
        if (isUsingBluetoothAudioRoute()) {
            mManualAudioChange = true;
        }
        routeAudioToSpeakerHelper(true);
    }

    public void setAudioManagerModeNormal() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Example: with volume 3 of max 7, the stream is set to 7, calibration starts, and 3 is
     * written back as soon as startEchoCancellerCalibration returns. onEcCalibrationResult later
     * undoes the mode and focus set here.
     */
    public void startEcCalibration() {
        Core core = LinphoneManager.getCore();
        if (core == null) {
            return;
        }

        routeAudioToSpeaker();
        setAudioManagerInCallMode();
        Logger.logInfo(THIS_FILE, LogSection.Voice, "Set audio mode on 'Voice Communication'");

        requestAudioFocus(AudioManager.STREAM_VOICE_CALL);

        int oldVolume = mAudioManager.getStreamVolume(LINPHONE_VOLUME_STREAM);
        int maxVolume = mAudioManager.getStreamMaxVolume(LINPHONE_VOLUME_STREAM);
        mAudioManager.setStreamVolume(LINPHONE_VOLUME_STREAM, maxVolume, 0);

        core.startEchoCancellerCalibration();
        mAudioManager.setStreamVolume(LINPHONE_VOLUME_STREAM, oldVolume, 0);
    }

    public void startEchoTester() {
        Core core = LinphoneManager.getCore();
        if (core == null) {
            return;
        }

        routeAudioToSpeaker();
        setAudioManagerInCallMode();
        Logger.logInfo(THIS_FILE, LogSection.Voice, "Set audio mode on 'Voice Communication'");
        requestAudioFocus(AudioManager.STREAM_VOICE_CALL);

        int maxVolume = mAudioManager.getStreamMaxVolume(LINPHONE_VOLUME_STREAM);
        mAudioManager.setStreamVolume(LINPHONE_VOLUME_STREAM, maxVolume, 0);

        // The property is a decimal string such as "48000", parsed into the sample rate handed to
        // the tester.
        String sampleRateProperty =
                mAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        core.startEchoTester(Integer.parseInt(sampleRateProperty));

        mEchoTesterIsRunning = true;
    }

    public void stopEchoTester() {
        Core core = LinphoneManager.getCore();
        if (core == null) {
            return;
        }
        // The running flag is cleared first, and then audio goes back to the earpiece with normal
        // mode.
        mEchoTesterIsRunning = false;
        core.stopEchoTester();
        routeAudioToEarPiece();
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        Logger.logInfo(THIS_FILE, LogSection.Voice, "Set audio mode on 'Normal'");
    }

    /**
     * With no player, only the vibration is cancelled and the flag cleared, so this can be called
     * whether or not a ring is in progress.
     */
    public synchronized void stopRinging() {
        if (mRingerPlayer != null) {
            mRingerPlayer.stop();
            mRingerPlayer.release();
            mRingerPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        mIsRinging = false;
    }

    /**
     * The flag picks the target mode: true targets MODE_RINGTONE and false MODE_IN_COMMUNICATION.
     * The set is skipped when the current mode already matches that target.
     */
    public void setAudioManagerInCallMode(boolean isRinging) {
        if (mAudioManager.getMode() == (isRinging ? AudioManager.MODE_RINGTONE : AudioManager.MODE_IN_COMMUNICATION)) {
            Logger.logDebug(THIS_FILE, LogSection.Voice, "[AudioManager] Mode Change Skipped: MODE_RINGTONE or " +
                    "MODE_IN_COMMUNICATION. isRinging = " + isRinging);
            return;
        }
        Logger.logDebug(THIS_FILE, LogSection.Voice, "[AudioManager] Mode Change: MODE_RINGTONE or " +
                "MODE_IN_COMMUNICATION. isRinging = " + isRinging);
        mAudioManager.setMode(isRinging ? AudioManager.MODE_RINGTONE : AudioManager.MODE_IN_COMMUNICATION);
    }
}
