package com.dravenex.secureline.core.pt.voice.libraries.linphone.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.contacts.model2.LogSection;
import app.log.Logger;

import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;

/**
 * A wired headset plugged in or pulled out during a call takes the audio off the loudspeaker.
 */
public class HeadsetReceiver extends BroadcastReceiver {
    private static final String THIS_FILE = HeadsetReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast() || !LinphoneManager.isInstanciated()) return;
        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)
                || (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.getIntExtra("state", 0) == 1)) {
            Logger.logInfo(THIS_FILE, LogSection.Voice, "[Headset] " + action + ", routing audio to earpiece");
            LinphoneManager.getAudioManager().routeAudioToEarPiece();
        }
    }
}
