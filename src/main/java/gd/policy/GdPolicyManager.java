/*
 * Copies container settings into the flags inherited from SecurePolicy. onGdInitialized reads the
 * config and policy maps from GDAndroid, applyAppConfig turns config booleans into inverted flags,
 * and applyPolicy reads the auth and feature sub-maps and then gives the auth URL and token to
 * AuthTokenManager. Flags and auth values stay in the singleton between calls.
 */
package gd.policy;

import app.auth.policy.SecurePolicy;
import app.log.Logger;

import com.dravenex.secureline.shim.container.good.service.AuthTokenManager;
import com.dravenex.secureline.ui.controller.manager.AppFlags;
import com.solmetro.gd.GDAndroid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GdPolicyManager extends SecurePolicy {

	private static final String TAG = "SecureGDPolicy";

	private String authUrl = null;
	private String authToken = null;

	AuthTokenManager policyClient = null;

	public static GdPolicyManager instance;

	public static synchronized GdPolicyManager getInstance() {
		if(instance == null) {
			instance = new GdPolicyManager();
		}
		
		return instance;
	}


	/**
	 * Any object other than a GDAndroid is ignored. Config is applied before policy, and the
	 * config's "userId" goes into AppFlags.pendingUserId first.
	 */
	public void onGdInitialized(Object gdObject) {
		if(gdObject instanceof GDAndroid) {
			GDAndroid gd = (GDAndroid)gdObject;
			Map<String, Object> appConfig = null;
			appConfig = gd.getApplicationConfig();
			Map<String, Object> appPolicy = null;
			appPolicy = gd.getApplicationPolicy();

			if (appConfig != null) {
				AppFlags.pendingUserId = (String)appConfig.get("userId");
				applyAppConfig(appConfig);
			}

			if (appPolicy != null) {
				applyPolicy(appPolicy);
			}
		}
	}

	public void applyPolicy(Map<String, Object> Policies) {
		if(Policies != null) {

			// Each sub-map is cast to HashMap, so a map of another type throws ClassCastException;
			// a missing key gives null and skips that block.
			HashMap<String, String> server = (HashMap<String, String>)Policies.get("auth");
			HashMap<String, Object> gdFeatures = (HashMap<String, Object>)Policies.get("gdDynamicsFeatures");
			HashMap<String, Object> features = (HashMap<String, Object>)Policies.get("sl2Policies");

			Logger.debug(TAG, "Good Dynamics Policy gdDynamicsFeatures: " + gdFeatures);
			Logger.debug(TAG, "Good Dynamics Policy sl2Policies: " + features);

			if (server != null) {
				authToken = server.get("token");
				authUrl = server.get("url");
				Logger.debug(TAG, "Good Dynamics Policy auth: " + formatMapForLog(server));
			}

			if (gdFeatures != null ) {
				setBypassUnlockAllowed((Boolean)gdFeatures.get("DraveNex_GD_SDK_Security_AllowBypassUnlock"));
			}


			// A missing key keeps the current value.
			if (features != null ) {
				// Pairing as written: storage access sets biometricEnabled, contacts access sets
				// fingerprintEnabled, taking photos sets offlineAccessEnabled, taking videos sets
				// sessionTimeoutEnabled and emojis set loggingEnabled.
				setBiometricEnabled((Boolean)features.getOrDefault("SL2_Policy_AllowDeviceStorageAccess", biometricEnabled));
				setFingerprintEnabled((Boolean)features.getOrDefault("SL2_Policy_AllowDeviceContactsAccess", fingerprintEnabled));
				setOfflineAccessEnabled((Boolean)features.getOrDefault("SL2_Policy_AllowTakingPhotos", offlineAccessEnabled));
				setSessionTimeoutEnabled((Boolean)features.getOrDefault("SL2_Policy_AllowTakingVideos", sessionTimeoutEnabled));
				setLoggingEnabled((Boolean)features.getOrDefault("SL2_Policy_AllowEmojis", loggingEnabled));
			}

			// Runs even without an "auth" sub-map, passing the stored URL and token, which start
			// as null.
			policyClient = AuthTokenManager.getInstance();
			policyClient.setAuthUrl(authUrl);
			policyClient.setPolicyToken(authToken);

		}

	}

	// A missing key (null) keeps the current value.
	private void setBypassUnlockAllowed(Boolean allow){
		if (allow != null) debugCheckEnabled = allow;
	}

	private void setAndroidDictationBlocked(Boolean allow) {
		if (allow != null) screenshotBlocked = !allow;
	}

	private void setScreenCaptureBlocked(Boolean allow) {
		if (allow != null) rootCheckEnabled = !allow;
	}
	private void setCopyPasteEnabled(Boolean allow) {
		if (allow != null) pinAllowed = !allow;
	}

	private void setPasteFromNonGdBlocked(Boolean allow){
		if (allow != null) autoLockEnabled = !allow;
	}
	public void applyAppConfig(Map<String, Object> AppConfig) {
		if(AppConfig != null) {
			Logger.debug(TAG, "Good Dynamics App settings : " + formatMapForLog(AppConfig));
			// Each value is inverted into a field: copyPasteOn sets pinAllowed,
			// preventPasteFromNonGDApps sets autoLockEnabled, preventAndroidDictation sets
			// screenshotBlocked and preventScreenCapture sets rootCheckEnabled. For example,
			// copyPasteOn = true sets pinAllowed to false.
			setCopyPasteEnabled((Boolean)AppConfig.get("copyPasteOn"));
			setPasteFromNonGdBlocked((Boolean)AppConfig.get("preventPasteFromNonGDApps"));
			setAndroidDictationBlocked((Boolean)AppConfig.get("preventAndroidDictation"));
			setScreenCaptureBlocked((Boolean)AppConfig.get("preventScreenCapture"));
		}
	}
	// Values of sensitive keys are masked in the output.
	public <T> String formatMapForLog(Map<String, T> map) {
		// Builds "key:value," for each entry in the map's iteration order, and token, userId or
		// upn in any case print as "key:... ,". For example, {url=u, token=t} gives
		// "url:u,token:... ,". An empty map gives "", and a null map throws NullPointerException.
		Set<Entry<String, T>> set = map.entrySet();
		Iterator<Entry<String, T>> iterator = set.iterator();
		String output = "";
		while(iterator.hasNext()) {
			Map.Entry<String, T> mentry = iterator.next();
			if(mentry.getKey().equalsIgnoreCase("token")||mentry.getKey().equalsIgnoreCase("userId")||mentry.getKey().equalsIgnoreCase("upn")) {
				output += mentry.getKey() + ":" + "... ,";
			} else {
				output += mentry.getKey() + ":" + mentry.getValue() + ",";
			}
		}
		return output;
	}

}
