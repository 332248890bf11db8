package com.dravenex.secureline.core.pt.voice.libraries.linphone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.voice.VoiceManager2;
import app.voice.config.VoiceConfig;
import app.voice.sip.message.LogListener;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.PayloadType;
import org.linphone.core.ProxyConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the linphone core: creates it, runs its iterate loop on the main thread, and holds the
 * call and audio managers that act on it.
 */
public class LinphoneManager {
    private static final String THIS_FILE = LinphoneManager.class.getSimpleName();
    private static final long ITERATE_PERIOD_MS = 20;

    private static LinphoneManager instance;
    private static boolean sExited;
    private static boolean mCallGsmON;
    private static boolean mSIPDebug;
    /** Kept here while no manager exists; the manager hands it to the audio manager. */
    public static boolean mUseDeviceRingtone = true;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Call> mCallsPausedByGsm = new ArrayList<>();
    private Core mCore;
    private CallManager mCallManager;
    private AndroidAudioManager mAudioManager;

    private final Runnable mIterate = new Runnable() {
        @Override
        public void run() {
            if (mCore != null) {
                mCore.iterate();
                mHandler.postDelayed(this, ITERATE_PERIOD_MS);
            }
        }
    };

    private LinphoneManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void createAndStart(Context context) {
        if (instance != null) {
            throw new RuntimeException("Linphone Manager is already initialized");
        }
        instance = new LinphoneManager(context);
        sExited = false;
        instance.startLibLinphone();
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized LinphoneManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Linphone Manager should be created before accessed");
        }
        return instance;
    }

    public static synchronized Core getCore() {
        return instance == null ? null : instance.mCore;
    }

    public static synchronized Core getLcIfManagerNotDestroyedOrNull() {
        if (sExited || instance == null) {
            return null;
        }
        return instance.mCore;
    }

    public static CallManager getCallManager() {
        return getInstance().mCallManager;
    }

    public static AndroidAudioManager getAudioManager() {
        return getInstance().mAudioManager;
    }

    /** False while a cellular call is off-hook. */
    public static boolean getGsmIdle() {
        return !mCallGsmON;
    }

    public static boolean getSIPDebug() {
        return mSIPDebug;
    }

    public static boolean getUseDeviceRingtoneEnabled() {
        return mUseDeviceRingtone;
    }

    private void startLibLinphone() {
        mCore = Factory.instance().createCore(null, null, mContext);
        mCallManager = new CallManager(mContext);
        // The audio manager adds its listener to the core, so it comes after the core.
        mAudioManager = new AndroidAudioManager(mContext);
        enableDeviceRingtone(mUseDeviceRingtone);
        setSIPDebug(mSIPDebug);
        mHandler.post(mIterate);
        updateNetworkReachability();
        Logger.logInfo(THIS_FILE, LogSection.Voice, "Linphone core started");
    }

    private void stopLibLinphone() {
        mHandler.removeCallbacks(mIterate);
        if (mAudioManager != null) mAudioManager.destroy();
        if (mCallManager != null) mCallManager.destroy();
        if (mCore != null) mCore.terminateAllCalls();
        mCallsPausedByGsm.clear();
        mCore = null;
    }

    /** A fresh core; listeners added to the old one must be added again. */
    public void restartCore() {
        Logger.logInfo(THIS_FILE, LogSection.Voice, "Restarting Linphone core");
        stopLibLinphone();
        startLibLinphone();
    }

    public void destroy() {
        synchronized (LinphoneManager.class) {
            sExited = true;
            stopLibLinphone();
            instance = null;
        }
    }

    /** Linphone's own log lines go to the app log only while SIP debug is on. */
    public void setSIPDebug(boolean enable) {
        mSIPDebug = enable;
        if (enable) {
            Factory.instance().getLoggingService().addListener(LogListener.getInstance());
        } else {
            Factory.instance().getLoggingService().removeListener(LogListener.getInstance());
        }
    }

    public void enableDeviceRingtone(boolean enable) {
        mUseDeviceRingtone = enable;
        AndroidAudioManager.mUseDeviceRingtone = enable;
    }

    /**
     * An off-hook cellular call pauses the app's running calls; back to idle resumes the ones it
     * paused.
     */
    public void setCallGsmON(boolean on) {
        mCallGsmON = on;
        if (mCore == null) return;
        if (on) {
            for (Call call : mCore.getCalls()) {
                if (call.getState() == Call.State.StreamsRunning || call.getState() == Call.State.Connected) {
                    call.pause();
                    mCallsPausedByGsm.add(call);
                }
            }
        } else {
            for (Call call : mCallsPausedByGsm) {
                call.resume();
            }
            mCallsPausedByGsm.clear();
        }
    }

    public void setNetReachable(boolean reachable) {
        if (mCore != null) {
            mCore.setNetworkReachable(reachable);
        }
    }

    /** Reachable when a network is connected and the wifi-only setting allows it. */
    public void updateNetworkReachability() {
        if (mCore == null) return;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean reachable = info != null && info.isConnected() && VoiceManager2.getInstance().isNetworkAllowed();
        Logger.logDebug(THIS_FILE, LogSection.Voice, "updateNetworkReachability: " + reachable);
        mCore.setNetworkReachable(reachable);
    }

    /** Enables exactly the core's codecs that the config uses. */
    public boolean setVoiceConfig(VoiceConfig config) {
        if (mCore == null) return false;
        for (PayloadType pt : mCore.getAudioPayloadTypes()) {
            pt.enable(config.isCodecInUse(pt.getMimeType(), pt.getClockRate()));
        }
        return true;
    }

    /**
     * The checks newOutgoingCall makes before inviting: the number forms a SIP address on the
     * domain and is not the account's own identity.
     */
    public boolean validateOutgoingCall(String numberOrSipAddress, String recipientName, String domain, ProxyConfig proxyConfig) {
        if (mCore == null || numberOrSipAddress == null || numberOrSipAddress.isEmpty()) return false;
        Address address = mCore.interpretUrl("sip:" + numberOrSipAddress + "@" + domain);
        if (address == null) return false;
        Address identity = proxyConfig == null ? null : proxyConfig.getIdentityAddress();
        return identity == null || !numberOrSipAddress.equals(identity.getUsername());
    }
}
