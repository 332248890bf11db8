/*
 * Keeps the app's policy in step with managed application restrictions. The first getInstance call
 * registers a receiver for ACTION_APPLICATION_RESTRICTIONS_CHANGED on the application context and
 * applies the restrictions once; each later broadcast applies them again. Static fields hold the
 * receiver and a flag, so it is registered at most once until unregisterReceiver clears the flag.
 */
package app.restrictions;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.auth.config.SecureAppConfigPolicy;
import app.auth.policy.SecurePolicyStateFactory;
import app.log.Logger;

import com.dravenex.sl2_bb.CTAppExtension;

public class RestrictionsListeners {

	private final static String TAG = "SecureStateRestrictionsListeners";
	static void onRestrictionsChanged() {
		applyRestrictions();
	}

	static private boolean registered;
	static private BroadcastReceiver receiver;
	private static RestrictionsListeners instance;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static synchronized RestrictionsListeners getInstance() {
		// instance is never reset in this class, so registration and the first apply run at most
		// once through here, even after unregisterReceiver.
		if(instance == null) {

			instance = new RestrictionsListeners();

			registerReceiver();
			applyRestrictions();
		}
		return instance;
	}

	static private void applyRestrictions() {
    	
    	Logger.info(TAG, "Process Application Restrictions");

			// Restrictions are loaded only when the current policy is a SecureAppConfigPolicy; any
			// other policy type is logged and skipped.
			if	(!(SecurePolicyStateFactory.getInstance().loadPolicy() instanceof SecureAppConfigPolicy)) {
    		Logger.error(TAG, "SecurePolicyStateFactory returned Non SecureAppConfigPolicy instance!");
    		return;
    	}
    	((SecureAppConfigPolicy)SecurePolicyStateFactory.getInstance().loadPolicy()).loadRestrictions();
	}

	private static void registerReceiver() {
		if (!registered) {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.info(TAG, "Application Restrictions Changed");
					onRestrictionsChanged();
				}
			};
			Logger.info(TAG, "Register Application Restrictions Receiver");
			CTAppExtension.getAppContext().registerReceiver(receiver, intentFilter);
			registered = true;
		} else {
			Logger.info(TAG, "Application Restrictions Receiver already registered, no need to register again");
		}
	}

	public static void unregisterReceiver() {
		Logger.info(TAG, "UnRegister Application Restrictions Receiver");
		if (receiver != null && registered) {
			try {
				CTAppExtension.getAppContext().unregisterReceiver(receiver);
			} catch (IllegalArgumentException ex) {
				Logger.warn(TAG, "Exception on unregistering receiver: " + ex.getMessage());
			} finally {
				// The flag is cleared in finally, so it resets even when the context reports that
				// the receiver was not registered (IllegalArgumentException).
				registered = false;
			}
		}
	}
}
