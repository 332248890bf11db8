package com.dravenex.secureline.shim.android.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.common.util.AppPreferences;
import app.messaging.tasks.TaskDispatcher;
import app.log.Logger;
import app.contacts.model2.LogSection;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.AndroidAudioManager;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;

/*
 * Releases the running voice session when the ringer volume changes.
 */
public class VolumeBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = VolumeBroadcastReceiver.class.getSimpleName();
    private AudioManager audioService;

    /**
     * Compares the ringer volume read in onReceive with a reading taken 500 ms later. Any
     * difference releases a running voice session.
     */
    private void checkRingerVolumeChanged(int previousRingerVolume) {
        TaskDispatcher.getInstance().submitNetworkTask(new Runnable() {
            @Override
            public void run() {

                // Wait before reading the current ringer volume.
                try {
                    // The sleep runs on a dispatcher thread, not on the broadcast thread.
                    Thread.sleep(500);
                    Logger.logDebug(TAG, LogSection.Voice,
                            "================ Volume Broadcast Receiver ================");
                    LinphoneManager.getAudioManager();
                    int currentRingerVolume = AndroidAudioManager.getCurrentRingerVolume();
                    if (previousRingerVolume != currentRingerVolume) {
                        VoiceFacade voiceFacade = VoiceFacade.getInstance();
                        if ((voiceFacade!=null) && voiceFacade.isRunning()) {
                            // terminate the call if one exists.
                            voiceFacade.stopRinging();
                        }
                    }
                }
                catch (Exception ex) {
                    // do nothing here.
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The volume is read only if the app is bootstrapped, a user is logged in, the main app is
        // ready and LinphoneManager is instantiated.
        if ((context != null) && (intent != null)) {
            if (!SecureLauncherActivity.isBootstrapped()) {
                 return; // app is not started
            }
            if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
                 return; // user is not logged in, no voice calls.
            }
            if (!MainAppManager.isMainAppReady()) {
                return;
            }
            if (!LinphoneManager.isInstanciated()) {
                return;      // Voice call not instantiated
            }
            try {
                audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The ringer volume at broadcast time is the baseline for the delayed comparison.
                int previousRingerVolume = audioService.getStreamVolume(AudioManager.STREAM_RING);
                checkRingerVolumeChanged(previousRingerVolume);
            } catch (Exception ignored) {
            }
        }
    }
}
