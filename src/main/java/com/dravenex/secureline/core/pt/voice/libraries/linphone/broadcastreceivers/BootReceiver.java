/*
 * Broadcast receiver that accepts any intent delivered to it and does no work in response.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
