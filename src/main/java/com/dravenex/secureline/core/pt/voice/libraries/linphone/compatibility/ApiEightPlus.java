/*
 * Returns the AudioManager broadcast action for Bluetooth SCO audio state changes, the API level 8
 * variant.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone.compatibility;

import android.annotation.TargetApi;
import android.media.AudioManager;

@TargetApi(8) 
public class ApiEightPlus {

	public static String getAudioManagerEventForBluetoothConnectionStateChangedEvent() {
		return AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED;
	}

}
