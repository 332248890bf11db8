/*
 * Android application class that sets up the secure container, launcher button, analytics and both
 * databases when the process starts, then starts the main app. onCreate runs the container SDK
 * setup first, opens the databases, stores the application context in the static field, calls
 * super.onCreate, publishes itself as the instance and finally calls initializeMainApp.
 * initializeMainApp continues only while SecureStateFactory reports the lock as active, then hands
 * over to MainAppManager. The static context and instance are read by MainAppManager and the push
 * service, and stay null until onCreate sets them.
 */
package com.dravenex.sl2_bb;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import app.calllog.data.SecureLineDatabase;
import app.common.util.AppPreferences;
import app.data.schema.DatabaseSchema;
import app.database.DatabaseHelper;
import app.database.access.CoreDatabaseAccess;
import app.database.migration.CoreSqliteOpenHelper;
import app.icons.ThemeManager;
import app.intents.SecureStateFactory;
import app.log.Logger;
import app.messages.response.MessageSyncState;
import device.identity.AnalyticsTracker;

import com.dravenex.secureline.shim.container.good.service.SecureStateManager;
import com.dravenex.secureline.ui.controller.manager.alert.BeepPlayer;
import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.solmetro.gd.GDAndroid;
import com.garrobex.analytics.analyticsengine.AnalyticsInitializer;
import com.solmetro.launcher.LauncherButtonManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the entry point of the application and container initialization is done here.
 */
public class CTAppExtension extends MultiDexApplication {

    private static final String TAG = CTAppExtension.class.getSimpleName();

    private static CTAppExtension instance;
    public static ThemeManager themeManager;
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static synchronized CTAppExtension getInstance() {
        return instance;
    }

    /**
     * Initializes the main app components when the container state allows it and,
     * for a logged in user, starts the voice service if it is not running yet.
     */
    private void initializeMainApp() {
        // Fetched again here although onCreate already did so just before this call, so the player
        // exists before any voice start below.
        BeepPlayer.getInstance(this);
        // When the lock is not active, nothing below runs: the main app, badge reset and voice
        // start are all skipped for this launch.
        if (SecureStateFactory.getInstance().isLockActive()) {
            Logger.debug("CTAppExtension Create", "CTAppExtension Initialize Main App");
            MainAppManager.initMainApp();

            sendBadgeCountReset();
            if (AppPreferences.isUserLoggedIn(getApplicationContext())) {
                // Voice is started only for a logged in user whose message sync state is enabled;
                // setting the feature flag first makes MainAppManager.isMainAppReady() return true
                // once initMainApp has run.
                if (MessageSyncState.getInstance().isEnabled()) {
                    MainAppManager.setFeatureEnabled(true);

                    if (!ManagerHub.getInstance().getVoiceFacade().isVoiceStarted()) {
                        try {
                            // A null activity makes startVoiceWhenReady fall back to the
                            // application context, so call permissions are only checked, not
                            // requested, and the service starts only if none are missing.
                            MainAppManager.startVoiceWhenReady(null);
                        } catch (Exception e) {
                            Logger.errorWithException(TAG, "startVoiceService:", e);
                            Toast.makeText(this, R.string.exception_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    private void initializeServices() {
        // Initialize both databases
        SecureLineDatabase.initialize(DatabaseHelper.getInstance(getApplicationContext()));
        CoreDatabaseAccess.initialize(CoreSqliteOpenHelper.getInstance(getApplicationContext()));
    }

    private void sendBadgeCountReset() {
        // Reads the one-shot badge flag through getAppContext(), which is why onCreate must assign
        // appContext before calling initializeMainApp.
        boolean needToResetLauncherCount = AppPreferences.isNeedToResetAppIconBadge(getAppContext());

        if (needToResetLauncherCount) {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", 0);
            intent.putExtra("badge_count_package_name", BuildConfig.APPLICATION_ID);
            intent.putExtra("badge_count_class_name", "com.dravenex.secureline.ui.controller.manager.Launcher");
            // The broadcast sets the launcher badge of this package to 0; clearing the flag
            // afterwards means later launches skip it until something sets the flag again.
            getApplicationContext().sendBroadcast(intent);

            AppPreferences.setNeedToResetAppIconBadge(getAppContext(), false);
        }
    }

    @Deprecated
    public void clearLegacyData() {
        // The flag is cleared after the delete attempt whether or not the file was actually
        // removed.
        if (AppPreferences.isNeedToRemoveDbAtFirstAppLaunch(this)) {
            deleteLegacyDatabase();

            AppPreferences.setNeedToRemoveDbAtFirstAppLaunch(this, false);
        }
    }

    @Deprecated
    public boolean deleteLegacyDatabase() {
        // The database file path is built from the enum constant's name; the method returns true
        // only when the file existed and was deleted.
        File file = getDatabasePath(DatabaseSchema.SECURE_LINE_DB.name());
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        // Start BB Initialization code
        GDAndroid.getInstance().applicationInit(this);
        SecureStateManager.getInstance();
        // Only ScreenActivity is placed in the list handed to the launcher button manager in
        // Inclusive filter mode.
        List<Class> whitelistedActivities = new ArrayList<>();
        whitelistedActivities.add(ScreenActivity.class);
        LauncherButtonManager.register(this, whitelistedActivities, LauncherButtonManager.ActivityFilterMode.Inclusive);

        AnalyticsTracker.initialize(this);
        AnalyticsInitializer.initialize(this);
        // End BB Initialization code

        initializeServices();

        // Set after initializeServices, which uses getApplicationContext() directly, but before
        // initializeMainApp, whose badge code reads it through getAppContext().
        appContext = getApplicationContext();

        super.onCreate();

        BeepPlayer.getInstance(this);
        AppPreferences.isUserLoggedIn(getApplicationContext());
        // getInstance() returns null until this point.
        instance = this;
        initializeMainApp();
    }
}
