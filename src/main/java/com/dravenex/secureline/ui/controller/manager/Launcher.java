/*
 * Entry activity that decides which screen the user sees first. It subscribes to the authorized
 * and locked events on the shared event bus in onCreate and unsubscribes in onDestroy. When the
 * activity is bootstrapped, onResume loads preferences, settings, registration and sync state on a
 * background executor. It then returns to the UI thread to initialize the main app and route to
 * the dashboard, onboarding or the welcome login. An authorized event either does the first
 * authorization and routing, or restarts the timers and foreground sync for a logged-in user. A
 * locked event releases the timers.
 */
package com.dravenex.secureline.ui.controller.manager;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import app.common.util.AppPreferences;
import app.sync.timers.TimerManager;
import app.tests.vcard.TaskExecutor;
import app.log.Logger;
import app.messages.response.MessageSyncState;

import com.dravenex.secureline.shim.android.system.gcm.registration.GcmRegistrationPrefs;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.timer.ForegroundSyncManager;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;

public class Launcher extends SecureLauncherActivity implements ConversationCallback {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_launcher);
        // These registrations pair with the removals in onDestroy; without them the bus would keep
        // delivering events to a destroyed activity.
        AccountEventBus.getInstance().addListener("EVENT_APPLICATION_AUTHORIZED", this);
        AccountEventBus.getInstance().addListener("EVENT_APPLICATION_LOCKED", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountEventBus.getInstance().removeListener("EVENT_APPLICATION_AUTHORIZED", this);
        AccountEventBus.getInstance().removeListener("EVENT_APPLICATION_LOCKED", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is loaded or routed until isBootstrapped returns true; each later resume checks
        // again.
        if (isBootstrapped()) {
            final Context appContext = this.getApplicationContext();
            TaskExecutor.getInstance().execute(() -> {
                // Load settings and sync state in the background before routing
                AppPreferences.loadAll(CTAppExtension.getAppContext());
                com.dravenex.secureline.ui.view.dravenex.util.UserSettings.readAll(CTAppExtension.getAppContext());
                GcmRegistrationPrefs.loadState(CTAppExtension.getAppContext());
                MessageSyncState.getInstance().isEnabled();
                MessageSyncState.getInstance().getCount();
                MessageSyncState.getInstance().getToken();
                // Routing starts activities and calls finish, so it is posted back to the UI
                // thread, and only after the background loads have run, so routeToHome reads
                // loaded preferences.
                runOnUiThread(() -> {
                    MainAppManager.initMainApp();
                    // When the keyboard flag is set, no route is taken and this activity stays
                    // open; the log says another listener decides the flow.
                    if (!CommonUtils.keyboardVisible) {
                        routeToHome(appContext);
                    } else {
                        Logger.debug(Launcher.class.getSimpleName(), "GD Listener is active and will determine the app flow");
                    }
                });
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResponse(String eventName, Object sender, Object data) throws Exception {
        try {
            // compareTo returning 0 means equal strings; a null eventName throws
            // NullPointerException, which the catch below swallows.
            if (eventName.compareTo("EVENT_APPLICATION_AUTHORIZED") == 0) {
                // The flag is set before routing, so a repeated authorized event takes the else
                // branch instead of routing a second time.
                if (!AppFlags.isAppAuthorized()) {
                    AppFlags.setAppAuthorized(true);
                    MainAppManager.initMainApp();
                    MainAppManager.resetUiState();
                    routeToHome(this.getApplicationContext());
                } else if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
                    // Unlocked again: start the timers the lock released.
                    TimerManager.getInstance().startPullContactsTimer(false, CTAppExtension.getAppContext());
                    TimerManager.getInstance().startPullMessagesTimer(false, CTAppExtension.getAppContext());
                    ForegroundSyncManager.getInstance().startForegroundSync(false, CTAppExtension.getAppContext());
                }
            }
            // This is a separate check, not an else; the two event names differ, so at most one
            // branch acts per event.
            if (eventName.compareTo("EVENT_APPLICATION_LOCKED") == 0) {
                TimerManager.getInstance().release(this.getApplicationContext());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the next screen. If the user is logged in and sync is enabled, it goes to the
     * dashboard; otherwise it goes to onboarding on first launch, or else to the welcome login.
     * Every path finishes this activity. Example: logged in but sync disabled, not first launch,
     * ends in launchWelcome.
     */
    private void routeToHome(final Context appContext) {
        if (AppPreferences.isUserLoggedIn(appContext) && MessageSyncState.getInstance().isEnabled()) {
            // Logged in with sync enabled: go straight to the dashboard
            MainAppManager.setFeatureEnabled(true);
            WipeJobScheduler.rescheduleWipeJobs(this);
            appContext.startActivity(ScreenIntents.dashboardIntent(appContext));
            // Dynamic shortcuts need API 26 (O), which matches the RequiresApi on
            // publishShortcuts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutHelper.publishShortcuts(CTAppExtension.getAppContext());
            }
            finish();
        } else {
            if (AppPreferences.isLaunchedFirst(appContext)) {
                appContext.startActivity(ScreenIntents.onBoardingIntent(appContext));
                finish();
            } else {
                launchWelcome();
            }
        }
    }

    /**
     * Makes the same dashboard and onboarding decision as routeToHome, but the fallback picks SAML
     * login or plain login through isOnboardingNeeded, and finish runs once after all branches.
     */
    private void routeToScreen(final Context appContext) {
        if (AppPreferences.isUserLoggedIn(appContext) && MessageSyncState.getInstance().isEnabled()) {
            // Logged in with sync enabled: go straight to the dashboard
            MainAppManager.setFeatureEnabled(true);
            WipeJobScheduler.rescheduleWipeJobs(this);
            appContext.startActivity(ScreenIntents.dashboardIntent(appContext));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutHelper.publishShortcuts(CTAppExtension.getAppContext());
            }
        } else {
            if (AppPreferences.isLaunchedFirst(appContext)) {
                appContext.startActivity(ScreenIntents.onBoardingIntent(appContext));
            } else {
                if (isOnboardingNeeded()) {
                    appContext.startActivity(ScreenIntents.samlLoginIntent(appContext));
                } else {
                    appContext.startActivity(ScreenIntents.loginIntent(appContext));
                }
            }
        }
        finish();
    }

    public static boolean isOnboardingNeeded() {
        return false;
    }

    private void launchWelcome() {
        // Unlike the other routes, this starts the login from this activity's context rather than
        // the application context.
        startActivity(ScreenIntents.goodLoginIntent(this));
        finish();
    }
}
