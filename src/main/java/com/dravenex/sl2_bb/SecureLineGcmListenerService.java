/*
 * IntentService whose onHandleIntent does nothing, so every intent it receives is accepted and
 * dropped on its worker thread.
 */
package com.dravenex.sl2_bb;

import android.app.IntentService;
import android.content.Intent;

@Deprecated
public class SecureLineGcmListenerService extends IntentService {

	private static final String TAG = "SecureLineGcmLstnrSrvce";

	public SecureLineGcmListenerService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
