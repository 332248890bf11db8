/*
 * Foreground voice service built on SipService that ties the voice stack to app state and UI
 * listeners. onStartCommand lets a start through only when the launcher is bootstrapped and the
 * main app is initialized; otherwise it stops that start. onCreate shows the active notification,
 * registers five voice listeners with VoiceEventNotifier and pushes the current voice settings.
 * onStart attaches the service to the voice facade on a TaskExecutor thread. onDestroy ends all
 * calls, removes the notification and listeners, then lets SipService shut its executor down.
 */
package com.dravenex.secureline.executive.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;

import app.observer.VoiceEventNotifier;
import app.tests.vcard.TaskExecutor;
import app.log.Logger;
import app.contacts.model2.LogSection;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.events.AccountRegistrationListener;
import com.dravenex.secureline.ui.controller.manager.events.SimProvisionListener;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.controller.manager.events.VoiceConferenceListener;
import com.dravenex.secureline.ui.controller.manager.events.VoiceStatusListener;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper2;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.MainAppManager;

public final class SecureSipService extends SipService {
	//module tag
	private static final String TAG = SecureSipService.class.getSimpleName();
	/**
	 * Not read or written in the shown code.
	 */
	private boolean isForeground;
	/**
	 * Points to the live service from the start of onCreate until onDestroy clears it.
	 */
	private static SecureSipService instance;
	
	//voice listener
	private VoiceCallListener callListener;
	private AccountRegistrationListener registrationListener;
	private SimProvisionListener simProvisionListener;
	private VoiceConferenceListener conferenceListener;
	private VoiceStatusListener voiceListener;
	private PendingIntent pendingIntent;

	/**
	 * Uses the shared active-notification id, so this notification is the one
	 * cancelActiveNotification later removes.
	 */
	private void startForegroundNotification() {
		int notificationId = NotificationHelper2.ACTIVE_NOTIFICATION_ID;
		Notification notification = NotificationHelper2.createActiveNotification(this, true);
		startForeground(notificationId, notification);
	}
	
	private void stopForegroundNotification() {
		stopForeground(true);
		NotificationHelper2.cancelActiveNotification(this);
		stopForeground(false);
	}
	
	//on execution
	@Override
	public void onComplete() {
		super.onComplete();
		voiceListener.onComplete();
	}

	@Override
	public void onCreate() {
		// The base onCreate creates the SipExecutorHandler, so the executor thread exists before
		// the listeners and settings below can lead to posted tasks.
		super.onCreate();
		Logger.logInfo(TAG, LogSection.Voice, "Sip service: BEGIN: onCreate");

		// Set before the foreground notification and listeners so anything they trigger can
		// already find the service.
		instance = this;
		startForegroundNotification();
		AppUtils.getDeviceInfo();
		AppUtils.getAppVersionInfo(this);

		// add listeners
		VoiceEventNotifier.getInstance().onSuccess(callListener = new VoiceCallListener());
		VoiceEventNotifier.getInstance().onSuccess(registrationListener = new AccountRegistrationListener());
		VoiceEventNotifier.getInstance().onSuccess(voiceListener = new VoiceStatusListener());
		VoiceEventNotifier.getInstance().onSuccess(conferenceListener = new VoiceConferenceListener());
		VoiceEventNotifier.getInstance().onSuccess(simProvisionListener = new SimProvisionListener());

		// Voice settings take the current session state and the wifi-only setting, which defaults
		// to false.
		ManagerHub.getInstance()
				.getVoiceFacade().updateSettings(MainAppManager.isSessionActive(),
				UserSettings.getVoiceWifiOnly(this, false), true );
		Logger.logInfo(TAG, LogSection.Voice, "Sip service: END: onCreate");

	}

	@Override
	public synchronized void onDestroy() {
		instance = null;
		ManagerHub.getInstance().getVoiceFacade().endAllCalls();
		stopForegroundNotification();
		voiceListener.onVoiceInactive();
		
		//unregister listeners
		VoiceEventNotifier.getInstance().onFailure(callListener);
		VoiceEventNotifier.getInstance().onFailure(registrationListener);
		VoiceEventNotifier.getInstance().onFailure(voiceListener);
		VoiceEventNotifier.getInstance().onFailure(conferenceListener);
		VoiceEventNotifier.getInstance().onFailure(simProvisionListener);

		super.onDestroy();
		Logger.logInfo(TAG, LogSection.Voice, "Sip Service onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logInfo(TAG, LogSection.Voice, "Sip Service onBind");
		return super.onBind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.logInfo(TAG, LogSection.Voice, "Sip Service onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.logInfo(TAG, LogSection.Voice, "Sip Service onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Logger.logInfo(TAG, LogSection.Voice, "Sip Service onStart");
		final VoiceFacade facade = ManagerHub.getInstance().getVoiceFacade();
		TaskExecutor.getInstance().execute(() -> facade.attachService(SecureSipService.this, SecureSipService.this));
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (SecureLauncherActivity.isBootstrapped() &&
				com.dravenex.sl2_bb.MainAppManager.mainAppInitialized) {
			return super.onStartCommand(intent, flags, startId);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
