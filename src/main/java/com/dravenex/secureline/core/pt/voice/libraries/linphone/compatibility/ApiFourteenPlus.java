/*
 * Returns AudioManager's updated SCO audio state broadcast action, the variant offered from API
 * level 14.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone.compatibility;

import android.annotation.TargetApi;
import android.media.AudioManager;

@TargetApi(14) 
public class ApiFourteenPlus {

	public static String getAudioManagerEventForBluetoothConnectionStateChangedEvent() {
		return AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED;
	}
}
