package app.intents;

import android.app.Activity;

import com.dravenex.secureline.shim.container.good.service.AuthTokenManager;
import com.dravenex.secureline.shim.container.good.service.SecureStateManager;
import com.dravenex.sl2_bb.MainAppManager;

import app.restrictions.RestrictionsListeners;

/**
 * Singleton that fronts SecureStateManager and registers itself as MainAppManager.containerState.
 */
public class SecureStateFactory {
	private static final String TAG = "SecureStateFactory";
	public static boolean receiverRegistered = false;
	static private boolean firstRun = true;

	/**
	 * Factory instance
	 */
	static private SecureStateFactory instance;
	static private SecureStateManager policyManager;

	/**
	 * Returns instance of factory and creates it if needed
	 * @return SecureStateFactory Secure factory instance
	 */
	public static synchronized SecureStateFactory getInstance() {

		if(instance == null) {
			instance = new SecureStateFactory();
			// A new instance starts unregistered, so unregisterRestrictionsListener does nothing
			// until the flag is set elsewhere.
			receiverRegistered = false;
			MainAppManager.containerState = instance;
			policyManager = SecureStateManager.getInstance();
		}

		return instance;
	}

	/**
	 * Reset singleton, allowing it to be created again.
	 */
	public static void reset() {
		// Clears the instance and containerState only. policyManager is fetched again on the next
		// getInstance, and firstRun keeps its value.
		instance = null;
		MainAppManager.containerState = null;
	}

	/**
	 * Hands the activity to the secure state manager.
	 * @param activity - activity to attach.
	 */
	public void attachActivity(Activity activity) {
		// policyManager is assigned only in getInstance; instance methods rely on that having run.
		policyManager.initActivity(activity);
	}

	public void releaseSecureState() {
		policyManager.lockRemotely();
	}

	public void clearSession() {
		AuthTokenManager.getInstance().requestAuthToken();
	}

	public boolean isLockActive() {
		return policyManager.authorized;
	}

	public boolean isFirstRun() {
		return firstRun;
	}

	public boolean isAppLocked() {
		return policyManager.locked;
	}

	public void markFirstRunDone() {
		firstRun = false;
	}

	public void unregisterRestrictionsListener(){
		if (receiverRegistered) {
			RestrictionsListeners.unregisterReceiver();
		}
	}
}
