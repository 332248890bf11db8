package com.dravenex.secureline.core.pt.voice.libraries.linphone.broadcastreceivers;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.contacts.model2.LogSection;
import app.log.Logger;

import com.dravenex.secureline.core.pt.voice.libraries.linphone.AndroidAudioManager;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;

/**
 * Hands Bluetooth headset connection, audio and SCO changes to the audio manager.
 */
public class BluetoothReceiver extends BroadcastReceiver {
    private static final String THIS_FILE = BluetoothReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LinphoneManager.isInstanciated()) return;
        AndroidAudioManager audio = LinphoneManager.getAudioManager();
        String action = intent.getAction();
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                audio.bluetoothHeadetConnectionChanged(true);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                audio.bluetoothHeadetConnectionChanged(false);
            }
        } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                audio.bluetoothHeadetAudioConnectionChanged(true);
            } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                audio.bluetoothHeadetAudioConnectionChanged(false);
            }
        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                audio.bluetoothHeadetScoConnectionChanged(true);
            } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                audio.bluetoothHeadetScoConnectionChanged(false);
            }
        } else {
            Logger.logDebug(THIS_FILE, LogSection.Voice, "[Bluetooth] Unhandled action " + action);
        }
    }
}
