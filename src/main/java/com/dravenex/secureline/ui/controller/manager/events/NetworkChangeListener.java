/*
 * Debounces network loss and regain through one shared Handler. A loss schedules a connection
 * shutdown after 10 seconds. A regain cancels it and schedules re-enabling after 20 seconds, along
 * with a voice core restart and an optional warning tone. The static networkDisabled flag keeps
 * disable and enable from repeating, and pending callbacks are removed before each post, so only
 * the latest event's timers remain. Loss and regain are both ignored while no user is logged in.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;

import app.calls.sip.CallSession;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.contacts.model2.LogSection;
import app.events.EventBus;
import app.listener.TaskCallback;
import app.log.Logger;
import app.messaging.tasks.SyncManager;
import app.net.http.ServerConnector;
import app.tests.vcard.TaskExecutor;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper2;
import com.dravenex.sl2_bb.CTAppExtension;

import device.identity.DeviceUtils;

public class NetworkChangeListener implements TaskCallback {

	private static final String TAG = "NetChangeListenerImpl";

	protected transient static Handler handler;
	/**
	 * Set only by disableNetworkTask and cleared only by enableNetworkTask, so each does its work
	 * once per outage.
	 */
	static boolean networkDisabled;

	/**
	 * Stops server connections and has Linphone recheck reachability. If the network returns
	 * within 10 seconds, the regain handler removes this task before it runs.
	 */
	protected static Runnable disableNetworkTask = new Runnable() {
		@Override
		public void run() {
			if (!networkDisabled) {
				Logger.logDebug(TAG, LogSection.Network, "disableNetwork: Cancel/Pause all ongoing threads");
				ServerConnector.disableConnection();
				if (LinphoneManager.isInstanciated())
					LinphoneManager.getInstance().updateNetworkReachability();
				networkDisabled = true;
			}
		}
	};

	protected static Runnable enableNetworkTask = new Runnable() {
		@Override
		public void run() {
			if (networkDisabled) {
				Logger.logDebug(TAG, LogSection.Network, "enableNetwork: Re-enable all outgoing threads");
				// The flag is cleared before the connection is enabled, and the partial sync runs
				// on TaskExecutor rather than on the handler thread.
				networkDisabled = false;
				ServerConnector.enableConnection();
				TaskExecutor.getInstance().execute(() -> {
					SyncManager.getInstance().partialSync();
				});
			}
		}
	};

	protected static Runnable wifiEnableTask = new Runnable() {
		@Override
		public void run() {
			if (!VoiceFacade.getInstance().isNetworkAllowed()) {
				// Tones play only when the network is not allowed and calls exist. The four 2-second
				// sleeps block the handler thread for about 8 seconds.
				if (CallSession.countCalls() != 0) {
					ToneGenerator toneG = null;
					try {
						toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
						toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
						Thread.sleep(2000);
						toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
						Thread.sleep(2000);
						toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
						Thread.sleep(2000);
						toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
						Thread.sleep(2000);
						toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
					} catch (InterruptedException e) {
						Logger.logErrorWithException(TAG, LogSection.Voice, "wifiEnableNetwork: Task Exception: ", e);
					} catch (Exception e) {
						Logger.logErrorWithException(TAG, LogSection.Voice, "wifiEnableNetwork: Task Exception: ", e);
					} finally {
						// Release is posted 2 seconds later rather than run at once, giving the
						// last tone time to play before the generator is freed.
						if (toneG != null)
							handler.postDelayed(toneG::release, 2000);
					}
				}
			}
		}
	};

	protected static Runnable restartVoiceTask = new Runnable() {

		@Override
		public void run() {
			// The call count is checked when the task runs, 20 seconds after the regain, not when
			// it is posted.
			if (CallSession.countCalls() == 0) {
				Logger.logDebug(TAG, LogSection.Network, "restarter: Restarting Voice Core");
				ManagerHub.getInstance().getVoiceFacade().restartVoiceCore(CTAppExtension.getAppContext());
			} else {
				Logger.logDebug(TAG, LogSection.Network, "restarter: Not Restarting Voice Core. Call in Progress");
			}
		}
	};

	/**
	 * The first instance creates the shared handler, and later instances reuse it.
	 * DeviceUtils.prepareLooper runs first because a Handler built without a Looper argument needs
	 * a Looper on the current thread.
	 */
	public NetworkChangeListener() {
		if (handler == null) {
			DeviceUtils.prepareLooper();
			handler = new Handler();
		}
	}

	@Override
	public void onNetworkConnectionGained() {
		Logger.logDebug(TAG, LogSection.Network, "onConnectionGained");

		if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
			return;
		}

		if (LinphoneManager.isInstanciated())
			LinphoneManager.getInstance().updateNetworkReachability();

		// Each task is removed before it is reposted, so repeated regain events push the timers
		// back instead of queueing copies.
		handler.removeCallbacks(wifiEnableTask);
		handler.postDelayed(wifiEnableTask, 10000); // 10 secs

		handler.removeCallbacks(disableNetworkTask);
		handler.removeCallbacks(enableNetworkTask);
		// Re-enabling is scheduled only after an actual disable; a loss shorter than 10 seconds
		// has already had its pending disable removed above.
		if (networkDisabled) {
			handler.postDelayed(enableNetworkTask, 20000);	// 20 secs
		}

		handler.removeCallbacks(restartVoiceTask);
		handler.postDelayed(restartVoiceTask, 20000); // 20 secs

		// Dispatch Event
		EventBus.getInstance().dispatchEvent("EVENT_INTERNET_CONNECTION_CHANGED", null);

		/* Update the Notification */
		boolean gotInternet = NetworkUtil.isNetworkAvailable(CTAppExtension.getAppContext());
		NotificationHelper2.updateActiveNotification(CTAppExtension.getAppContext(), gotInternet);
	}

	@Override
	public void onNetworkConnectionChanged() {
		Logger.logDebug(TAG, LogSection.Network, "onConnectionChanged");

		if (LinphoneManager.isInstanciated())
			LinphoneManager.getInstance().updateNetworkReachability();
	}

	@Override
	public void onNetworkConnectionLost() {
		Logger.logDebug(TAG, LogSection.Network, "onConnectionLost");

		if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
			return;
		}

		handler.removeCallbacks(disableNetworkTask);
		handler.removeCallbacks(enableNetworkTask);

		// No disable is queued when the network is already disabled; a pending enable was removed
		// above, so it cannot undo this loss.
		if (!networkDisabled)
			handler.postDelayed(disableNetworkTask, 10000); // 10 secs
															// interval

		// Dispatch Event
		EventBus.getInstance().dispatchEvent("EVENT_INTERNET_CONNECTION_CHANGED", null);

		/* Update the Notification */
		boolean gotInternet = NetworkUtil.isNetworkAvailable(CTAppExtension.getAppContext());
		NotificationHelper2.updateActiveNotification(CTAppExtension.getAppContext(), gotInternet);
	}
}
