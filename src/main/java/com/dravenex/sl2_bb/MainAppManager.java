/*
 * Static coordinator for the main app's lifecycle: one-time setup, the voice service start, logout
 * and clearing of stored data. initMainApp registers event handlers and starts background work
 * once per process behind mainAppInitialized. Voice start goes from startVoiceWhenReady through a
 * background check and a main-thread permission step into startVoiceService, which starts the
 * service after a delay and uses voiceStarted to avoid a second start. performLogout and
 * completeDeviceSetup set the three deletion flags in preferences, and clearState then reads them
 * to decide what to wipe. isMainAppReady needs both initMainApp and the feature flag.
 */
package com.dravenex.sl2_bb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.cache.store.MemberStore;
import app.chat.request.CompleteDeviceActionRequest;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.data.manager.BackgroundExecutor;
import app.database.access.DatabaseManager;
import app.error.codes.ServerErrorCode;
import app.events.EventBus;
import app.intents.SecureStateFactory;
import app.restrictions.RestrictionsListeners;
import app.sync.timers.TimerManager;
import app.log.Logger;
import app.member.ApiResponse;
import app.messages.response.MessageDataFacade;
import app.messages.response.MessageSyncState;
import app.messaging.tasks.TaskDispatcher;
import app.net.http2.NetworkMonitor;
import app.observer.ConfigurationObserverHub;
import app.observer.ContactObserverHub;
import app.observer.ConversationEventNotifier;
import app.observer.CoreEventNotifier;
import app.observer.FileEventNotifier;
import app.observer.GroupEventNotifier;
import app.observer.MbnEventNotifier;
import app.observer.MessageEventNotifier;
import app.observer.ProfileEventNotifier;
import app.observer.ScheduledMessagesEventNotifier;
import app.observer.VoiceEventNotifier;
import app.settings.cache.ConfigCache;
import app.tests.vcard.TaskExecutor;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.executive.service.ClearingPeriodicJobService;
import com.dravenex.secureline.executive.service.ExecutorManager;
import com.dravenex.secureline.executive.service.SecureSipService;
import com.dravenex.secureline.shim.android.system.gcm.registration.GcmLegacyMarker;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.ShortcutHelper;
import com.dravenex.secureline.ui.controller.manager.WipeJobScheduler;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper2;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.controller.manager.events.ConfigUpdateHandler;
import com.dravenex.secureline.ui.controller.manager.events.ContactResponseHandler;
import com.dravenex.secureline.ui.controller.manager.events.ConversationEventHandler;
import com.dravenex.secureline.ui.controller.manager.events.ConversationSyncHandler;
import com.dravenex.secureline.ui.controller.manager.events.SelectionStore;
import com.dravenex.secureline.ui.controller.manager.events.GroupResponseHandler;
import com.dravenex.secureline.ui.controller.manager.events.LoginResponseHandler;
import com.dravenex.secureline.ui.controller.manager.events.LogoutResponseHandler;
import com.dravenex.secureline.ui.controller.manager.events.MbnResponseHandler;
import com.dravenex.secureline.ui.controller.manager.events.MemberPresenceHandler;
import com.dravenex.secureline.ui.controller.manager.events.MessageEventListener;
import com.dravenex.secureline.ui.controller.manager.events.NetworkChangeListener;
import com.dravenex.secureline.ui.controller.manager.events.ProfileEventHandler;
import com.dravenex.secureline.ui.controller.manager.events.JalraRexListener;
import com.dravenex.secureline.ui.controller.manager.events.ScheduledMessageListener;
import com.dravenex.secureline.ui.controller.manager.events.SystemInfoListener;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainAppManager {
    private static final String TAG = "k";
    /**
     * Changed only through setAppContext, so getAppContext() returns null until that has been
     * called.
     */
    private static Context appContext;
    public static AccountEventBus eventBus;
    /**
     * Set once by initMainApp and never reset in this class, logout included; the push service
     * also reads it before sending a token update.
     */
    public static boolean mainAppInitialized;
    /**
     * Not assigned in this class; scheduleContainerTask calls it on a network task without a null
     * check, so it must be set before that runs.
     */
    public static SecureStateFactory containerState;

    /**
     * Set true inside the delayed start in startVoiceService and false in performLogout; it
     * decides which of several pending delayed starts actually launches the service.
     */
    public static AtomicBoolean voiceStarted = new AtomicBoolean(false);

    /**
     * Clears cached and stored user data, as far as the logout flags ask for it,
     * and resets the preferences.
     * @param context Context To Process
     */
    public static void clearState(@NonNull Context context) {
        // The cache release and wipe job cancel run every time; the deletion block below depends
        // on the stored flags.
        NativeCacheManager.getInstance().release();
        WipeJobScheduler.cancelWipeJobs(CTAppExtension.getAppContext());
        // Example: after completeDeviceSetup the flags are data=true, history=false,
        // account=false, so user settings and sync state survive while the database is still
        // emptied.
        if (AppPreferences.isDataToBeDeletedOnLogout(context)) {

            boolean isHistoryDataToBeDeleted = AppPreferences.isHistoryDataToBeDeletedOnLogout(context);
            boolean isAccountDataToBeDeleted = AppPreferences.isAccountDataToBeDeletedOnLogout(context);

            MessageDataFacade.getInstance().putTriple(AppUtils.getOwnLoginEmail(), AppUtils.getSignedInDomainUrl(CTAppExtension.getAppContext()), "");

            if (isAccountDataToBeDeleted) {
                UserSettings.clearAll(context);
            }

            // Runs whenever the data flag is set, whatever the history and account flags say; the
            // history flag only changes the executor clear and the sync state reset.
            DatabaseManager.getInstance().deleteAll();

            BackgroundExecutor.getInstance().clearAllData(context, isHistoryDataToBeDeleted);

            if (isHistoryDataToBeDeleted) {
                MessageSyncState.getInstance().clearState();
            }
        }

        // Preferences are cleared in every case, deletion flags included; the first-launch value
        // is written after the clear so it is not wiped by it.
        AppPreferences.clearPreferences(context);
        AppPreferences.setLaunchedFirst(context, false);
    }

    public static void scheduleContainerTask() {
        // The executor is resumed first because performLogout shuts it down.
        ExecutorManager.getInstance().resume();
        TaskDispatcher.getInstance().submitNetworkTask(new Runnable() {
            @Override
            public void run() {
                containerState.clearSession();
            }
        });
    }

    @Deprecated
    @Nullable
    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isSessionActive() {
        // Reads the flag written by setPushEnabled.
        return AppPreferences.isVoicePushEnabled(CTAppExtension.getAppContext());
    }

    private static void registerListeners() {
        // Called only from initMainApp behind the mainAppInitialized guard, so these handlers are
        // registered once per process; ContactObserverHub receives two of them.
        CoreEventNotifier.getInstance().onSuccess(new LoginResponseHandler());
        CoreEventNotifier.getInstance().onSuccess(new LogoutResponseHandler());
        CoreEventNotifier.getInstance().onSuccess(new NetworkChangeListener());
        CoreEventNotifier.getInstance().onSuccess(new SystemInfoListener());
        CoreEventNotifier.getInstance().onSuccess(new ConversationSyncHandler());
        ContactObserverHub.getInstance().onSuccess(new ContactResponseHandler());
        ConversationEventNotifier.getInstance().onSuccess(new ConversationEventHandler());
        MessageEventNotifier.getInstance().onSuccess(new MessageEventListener());
        ScheduledMessagesEventNotifier.getInstance().onSuccess(new ScheduledMessageListener());
        MbnEventNotifier.getInstance().onSuccess(new MbnResponseHandler());
        ContactObserverHub.getInstance().onSuccess(new MemberPresenceHandler());
        ProfileEventNotifier.getInstance().onSuccess(new ProfileEventHandler());
        GroupEventNotifier.getInstance().onSuccess(new GroupResponseHandler());
        FileEventNotifier.getInstance().onSuccess(new SelectionStore());
        ConfigurationObserverHub.getInstance().onSuccess(new ConfigUpdateHandler());
        VoiceEventNotifier.getInstance().onSuccess(new JalraRexListener());
    }

    /**
     * Sets up the native cache manager with the application context.
     */
    public static void resetUiState() {
        NativeCacheManager.getInstance().setup(CTAppExtension.getAppContext());
    }

    /**
     * Initializes the main application once: registers the event listeners
     * and starts the background initialization tasks.
     */
    public static void initMainApp() {
        // Logged before the guard, so a repeated call still writes this line before returning.
        Logger.info(TAG, "MainApp Initializing");
        if (mainAppInitialized) {
            return;
        }

        // Set before any registration, so a later call returns early even if a step below throws.
        mainAppInitialized = true;

        registerListeners();
        RestrictionsListeners.getInstance();
        SecureStateFactory.receiverRegistered = true;
        BadgeManager.updateBadgeInBackground();

        NetworkMonitor.getInstance();

        // Clear the logs in the background.
        TaskExecutor.getInstance().execute(() -> {
            Logger.debug(TAG, "BB: Clearing logs on App Init by LIMIT.");
            // The current time is passed as the reference point for the log clear, which runs on
            // the task executor, not the caller's thread.
            ClearingPeriodicJobService.canClearLogs(System.currentTimeMillis());
        });
        Logger.info(TAG, "MainApp Initializing FINISH");
    }

    /**
     * It checks if dbAccessible flag is true.
     * <p>
     * In case if main App is not initialized it will return False;
     *
     * @return - true if main application is initialized and the flag is set
     */
    public static boolean isMainAppReady() {
        // Example: after logout mainAppInitialized stays true, but setFeatureEnabled(false) makes
        // the preference false, so this returns false until the flag is set again.
        if (!mainAppInitialized) {
            return false;
        }
        return AppPreferences.isDbAccessible(CTAppExtension.getAppContext());
    }

    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service the system reports and matches on the fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;

    }

    @Deprecated
    public static void registerPushToken() {
        Logger.debug(TAG, "Register or update push token");
        startGcmRegistration();
    }

    public static void setAppContext(Context context) {
        // Compared by reference; passing the same context again sends no context-changed event.
        if (appContext != context) {
            appContext = context;
            AccountEventBus.notifyEvent("EVENT_ANDROID_CONTEXT_CHANGED",null,context);
        }
    }

    /**
     * Sets the flag read by {@link #isMainAppReady()}.
     *
     * @param value Boolean flag for activation or deactivation
     */
    public static void setFeatureEnabled(boolean value) {
        // Writes the preference that isMainAppReady checks; CTAppExtension sets it true for a
        // logged in user with sync enabled, and performLogout sets it false.
        AppPreferences.setDbAccessible(value, CTAppExtension.getAppContext());
    }

    /**
     * Stores the voice push flag.
     *
     * @param value Boolean flag for activation or deactivation
     */
    public static void setPushEnabled(boolean value) {
        AppPreferences.setVoicePushEnabled(CTAppExtension.getAppContext(), value);
    }

    /**
     * Logout with option to display a message
     *
     * @param context   The application's environment
     * @param errorCode Error whose message is shown, may be null
     */
    public static void logout(Context context, @Nullable ServerErrorCode errorCode) {
        // Always asks for the server notification when the error code requires the user to be
        // notified.
        performLogout(context, errorCode, true);
    }

    /**
     * Logout with option to display a message. Stops the voice service, clears stored data,
     * badges and notifications and opens the dashboard.
     *
     * @param context         The application's environment
     * @param errorCode       Error whose message is shown, may be null
     * @param markForRemoval if true, the server is notified of the completed device action
     */
    public static void performLogout(Context context, @Nullable ServerErrorCode errorCode, boolean markForRemoval) {
        // Only an error that notifies the user turns all three deletion flags on; otherwise
        // clearState uses the flags already stored.
        if ((errorCode != null) && errorCode.isNotifyUser()) {
            AppPreferences.setDataToBeDeletedOnLogout(true, context);
            AppPreferences.setHistoryDataToBeDeletedOnLogout(true, context);
            AppPreferences.setAccountDataToBeDeletedOnLogout(true, context);
            if (markForRemoval) {
                //Notify server to delete the data.
                CompleteDeviceActionRequest deviceAction = new CompleteDeviceActionRequest(context);
                // The response is returned directly to this thread, so the flag decision below
                // waits for the server reply.
                ApiResponse response = TaskDispatcher.getInstance().getDeviceInfo(deviceAction);
                if (response != null) {
                    Logger.logDebug(TAG, LogSection.Network, "CompleteDeviceAction: Success=" + response.isSuccess() + ", ErrorCode=" + response.getErrorCode() + ", ErrorMessage=" + response.getErrorMessage());
                }else {
                    Logger.logWarning(TAG, LogSection.Network, "CompleteDeviceAction response is null");
                }
                // Example: a null or unsuccessful response sets the history flag back to false, so
                // clearState empties the database but keeps the message sync state.
                if (response == null || !response.isSuccess()) {
                    //Reserve database if error happens.
                    AppPreferences.setHistoryDataToBeDeletedOnLogout(false, context);
                }
            }
        }
        // Stops the executor that scheduleContainerTask later resumes.
        ExecutorManager.getInstance().shutdown();

        // Stops the SIP service only when the voice facade reports voice as started.
        if (ManagerHub.getInstance().getVoiceFacade().isVoiceStarted()) {
            context.getApplicationContext().stopService(new Intent(context.getApplicationContext(),
                    SecureSipService.class));
        }

        Logger.debug(TAG, "User logged out successfully");
        Logger.logToStore("LOGOUT", AppUtils.getOwnDisplayName());

        //Clearing the configuration
        SecureStateFactory.getInstance().unregisterRestrictionsListener();
        TimerManager.getInstance().release(context);

        // Disable profile after voice service stopped
        setFeatureEnabled(false);

        //Set Voice Started to false. On Logout.
        voiceStarted.set(false);
        // Runs after the flags above are settled, so it sees any changes made after a failed
        // server notification.
        clearState(context);


        BadgeManager.resetBadgeCount(context);
        NotificationHelper2.cancelAllNotifications(context);

        EventBus.getInstance().dispatchEvent("EVENT_LOGOUT_COMPLETE", null);

        // Starting the dashboard activity
        Intent intent = new Intent(context, CTDashboardActivity.class);
        // NEW_TASK is needed because context may not be an Activity; CLEAR_TOP brings an existing
        // dashboard to the front with the activities above it closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        if (errorCode != null && errorCode.isStringResAvailable()) {
            // The error message is shown through ScreenActivity's delayed toast helper.
            ScreenActivity.showDelayedToast(context.getString(errorCode.getStringResId()), context);
        }

        CommonUtils.screenLocked = true;
        // If Logout is forced, release the secure state.
        if (errorCode != null && errorCode.isForceLogout()) {
            // clearing all the container states
            SecureStateFactory.getInstance().releaseSecureState();
        }
        // clearing all the container states
        SecureStateFactory.reset();
        //resetting all the config allocated
        ConfigCache.reset();

        // Shortcut clearing is posted to the main looper on API 26 and higher, so it runs on the
        // UI thread even when logout is called from a background thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.O)
                @Override
                public void run() {
                    ShortcutHelper.clearShortcuts(context);
                }
            });
        }

        // The dashboard is launched last, after all state has been cleared.
        context.startActivity(intent);

    }

    @UiThread
    public static void completeDeviceSetup(Context context) {

        //Marking for deletion of data to be true
        AppPreferences.setDataToBeDeletedOnLogout(true, context);
        //Marking History and Account data to not be removed.
        AppPreferences.setHistoryDataToBeDeletedOnLogout(false, context);
        // Data will be wiped by clearState below, but history and account data are kept.
        AppPreferences.setAccountDataToBeDeletedOnLogout(false, context);

        //Notifying the server of the completed device action in the background.
        final CompleteDeviceActionRequest request = new CompleteDeviceActionRequest(context);
        // The server call runs on its own thread so the UI thread is not blocked; clearState below
        // does not wait for it.
        Thread thread = new Thread(() -> {
            ApiResponse response = TaskDispatcher.getInstance().getDeviceInfo(request);
            if (response != null) {
                Logger.logDebug(TAG, LogSection.Network, "CompleteDeviceAction: Success=" + response.isSuccess() + ", ErrorCode=" + response.getErrorCode() + ", ErrorMessage=" + response.getErrorMessage());
            }else {
                Logger.logWarning(TAG, LogSection.Network, "CompleteDeviceAction response is null");
            }
        });
        thread.start();
        clearState(context);
    }

    /**
     * Start the main Application
     *
     * @param context Context To Process
     */
    @Deprecated
    public static void startMainApp(Context context) throws Exception {
        Logger.info(TAG, "MainApp Starting");
        // Returns silently unless the launcher is bootstrapped and initMainApp has run.
        if (!SecureLauncherActivity.isBootstrapped() || !mainAppInitialized) {
            return;
        }

        long memberId = MemberStore.getInstance().getFirstMemberId();

        // Voice starts only when the first member id is callable.
        if (VoiceFacade.getInstance().isCallable(memberId)) {

            // A non-Activity context cannot show a permission prompt, so the service starts only
            // when no call permission is missing; with an Activity it starts when
            // requestCallPermissions returns true.
            if (!(context instanceof Activity)) {
                if (PermissionHelper.missingCallPermissions(context).isEmpty()) {
                    startVoiceService(CTAppExtension.getAppContext());
                }
            } else {
                if (PermissionHelper.requestCallPermissions((Activity) context, 8000)) {
                    startVoiceService(CTAppExtension.getAppContext());
                }
            }
        }
    }


    /**
     * Starts the legacy GCM registration service.
     */
    @Deprecated
    private static void startGcmRegistration() {
        // Uses CTAppExtension's context, so it needs onCreate to have run.
        Intent intent = new Intent(CTAppExtension.getAppContext(), GcmLegacyMarker.class);
        CTAppExtension.getAppContext().startService(intent);
    }

    /**
     * Start the main Application
     */
    @UiThread
    public static void startVoiceWhenReady(@Nullable final Activity activity) {
        Logger.info(TAG, "MainApp Starting");
        // Checked on the calling thread before any background work is queued.
        if (!SecureLauncherActivity.isBootstrapped() || !mainAppInitialized) {
            return;
        }
        // A null activity selects the application context, which leads to the permission check
        // only, with no request.
        final Context context = (activity == null) ? CTAppExtension.getAppContext() : activity;
        TaskExecutor.getInstance().execute(() -> {
            Logger.info(TAG, "MainApp Starting 2");
            // Checked again on the background thread, because voice may have started after the
            // call was made.
            if (ManagerHub.getInstance().getVoiceFacade().isVoiceStarted()) {
                return;
            }

            long memberId = MemberStore.getInstance().getFirstMemberId();

            if (!VoiceFacade.getInstance().isCallable(memberId)) {
                return;
            }

            // Permission handling is posted back to the main looper since requesting permissions
            // needs the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (!(context instanceof Activity)) {
                        if (PermissionHelper.missingCallPermissions(context).isEmpty()) {
                            startVoiceService(CTAppExtension.getAppContext());
                        }
                    } else {
                        if (PermissionHelper.requestCallPermissions((Activity) context, 8000)) {
                            startVoiceService(CTAppExtension.getAppContext());
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the permission step or service start is logged at debug
                    // level only.
                    Logger.debug(TAG, "On starting voice server e= " + e.getMessage());
                }
            });
        });
    }

    /**
     * Starts the Voice Server Service
     *
     * @param context Application Context
     */
    private static void startVoiceService(final Context context) {

        // Example: two calls within the 5000 ms delay both pass this check, but the delayed blocks
        // run one after another on the main looper, so only the first sees voiceStarted false and
        // starts the service.
        if (ManagerHub.getInstance().getVoiceFacade().isVoiceStarted()) {
            Logger.logError(TAG, LogSection.Voice,
                    "Attempting to start voice when voice is already started");
            return;
        }

        Logger.debug(TAG, "is Container Authorized " + SecureStateFactory.getInstance().isLockActive());
        Logger.debug(TAG, "is Container Locked " + SecureStateFactory.getInstance().isAppLocked());
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            if (voiceStarted.get()) {
                Logger.debug(TAG, "startVoiceService: Voice Already started. Ignoring Request.");
                return;
            }

            //Set Voice Started to true. On Starting.
            voiceStarted.set(true);
            Intent serviceIntent = new Intent(context.getApplicationContext(), SecureSipService.class);

            // On API 26 and higher the service is started as a foreground service; older versions
            // use a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getApplicationContext().startForegroundService(serviceIntent);
            }else {
                context.getApplicationContext().startService(serviceIntent);
            }

        }, 5000);
    }


}
