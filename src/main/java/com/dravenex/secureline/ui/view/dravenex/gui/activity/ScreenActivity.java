/*
 * Base class for the app's screens. It bundles checks that show warning dialogs for notification
 * channel settings, background restrictions and denied permissions, and a start-up gate that sends
 * a screen to the Launcher until bootstrap finishes. It also offers helpers that post toasts and
 * callbacks to the main thread or run work in the background. onCreate registers the screen as
 * HostingApp's ready callback, so onReady can open the main screen once bootstrap, login and
 * main-app readiness all hold. onResume sets the shared resumed flag, re-sends the push token when
 * the server lacks it, and then checks background restrictions; onPause clears the flag.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.chat.request.UpdatePushTokenRequest;
import app.common.util.AppPreferences;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;
import app.messages.response.MessageSyncState;
import app.log.Logger;
import app.tests.vcard.TaskExecutor;
import app.task.base.BaseExecutor;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.shim.android.activity.SecureFragmentActivity;
import com.dravenex.secureline.shim.android.system.gcm.registration.GcmRegistrationPrefs;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationAlertSettings;
import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTLoginActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default.LoginActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BackgroundRestrictionsWarningDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.NotificationChannelIssuesWarningDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.PermissionsWarningDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.MainAppManager;
import com.solmetro.launcher.HostingApp;

import java.lang.reflect.Field;

public abstract class ScreenActivity extends SecureFragmentActivity implements ConversationCallback, View.OnClickListener, HostingApp.ReadyCallback {
    private static final String TAG = ScreenActivity.class.getSimpleName();
    protected boolean resumed;
    private boolean visible = true;
    private int pendingCode;
    /**
     * When false, a screen opened before start-up completes is not replaced by the Launcher.
     */
    private boolean startupCheckEnabled = true;
    /**
     * Uses the API 24 staleness check: returns false after showing the channel warning dialog,
     * true when no issue was found.
     */
    protected final boolean checkNotificationIssues() {
        final NotificationAlertSettings settings = CommonUtils.fetchIfStaleApi24(this);
        if (null != settings) {
            // We have found some notification channels with insufficient settings
            final NotificationChannelIssuesWarningDialog dialogFragment = NotificationChannelIssuesWarningDialog.newInstance(this, settings);
            CommonUtils.showDialogSafely(this, NotificationChannelIssuesWarningDialog.TAG, dialogFragment);
            return false;
        }
        return true;
    }
    /**
     * Called from onResume, so the restriction check repeats each time any subclass screen comes
     * back to the front; nothing is shown when the app is not restricted.
     */
    protected final void checkBackgroundRestrictions() {
        final boolean isBackgroundRestricted = CommonUtils.isBackgroundRestricted(this);
        // Display this alert if app is restricted
        if (isBackgroundRestricted) {
            final BackgroundRestrictionsWarningDialog dialogFragment = BackgroundRestrictionsWarningDialog.newInstance(this);
            CommonUtils.showDialogSafely(this, BackgroundRestrictionsWarningDialog.TAG, dialogFragment);
            return;
        }

    }

    /**
     * Same contract as checkNotificationIssues, but the settings come from the API 29 check; false
     * means the dialog was shown.
     */
    protected final boolean checkNotificationIssuesApi29() {
        final NotificationAlertSettings settings = CommonUtils.fetchIfStaleApi29(this);
        if (null != settings) {
            // We have found some notification channels with insufficient settings
            final NotificationChannelIssuesWarningDialog dialogFragment = NotificationChannelIssuesWarningDialog.newInstance(this, settings);
            CommonUtils.showDialogSafely(this, NotificationChannelIssuesWarningDialog.TAG, dialogFragment);
            return false;
        }
        return true;
    }

    /**
     * Same contract again, with the settings coming from the API 26 check.
     */
    protected final boolean checkNotificationIssuesApi26() {
        final NotificationAlertSettings settings = CommonUtils.fetchIfStaleApi26(this);
        if (null != settings) {
            // We have found some notification channels with insufficient settings
            final NotificationChannelIssuesWarningDialog dialogFragment = NotificationChannelIssuesWarningDialog.newInstance(this, settings);
            CommonUtils.showDialogSafely(this, NotificationChannelIssuesWarningDialog.TAG, dialogFragment);
            return false;
        }
        return true;
    }
    /**
     * Uses the API 26 unread-messages check instead; false again means the warning dialog was
     * shown.
     */
    protected final boolean checkNotificationIssuesApi26Variant() {
        final NotificationAlertSettings settings = CommonUtils.fetchUnreadMessagesIfStaleApi26(this);
        if (null != settings) {
            // We have found some notification channels with insufficient settings
            final NotificationChannelIssuesWarningDialog dialogFragment = NotificationChannelIssuesWarningDialog.newInstance(this, settings);
            CommonUtils.showDialogSafely(this, NotificationChannelIssuesWarningDialog.TAG, dialogFragment);
            return false;
        }
        return true;
    }
    /**
     * Only SUCCESS returns true. NO_INTERNET_CONNECTION shows a short toast with the
     * noNetworkConnection text and returns false. Any other value leaves errorResId at 0, so it
     * returns false with no toast.
     */
    protected static boolean handleSyncResult(final Context context, final SyncResult syncResult) {
        int errorResId = 0;
        switch (syncResult) {
            case NO_INTERNET_CONNECTION:
                errorResId = R.string.noNetworkConnection;
                break;
            case SUCCESS:
                return true;
        }

        if (0 != errorResId) {
            Toast.makeText(context, errorResId, Toast.LENGTH_SHORT).show();
        }

        return false;
    }
    /**
     * Returns true only when the launcher is bootstrapped and the main app is initialized.
     * Otherwise it returns false in both remaining cases: with the start-up check disabled the
     * screen stays open, and with it enabled the screen is replaced. For example, a screen
     * restored before bootstrap starts the Launcher and finishes itself, so the caller should stop
     * its own setup on false.
     */
    protected boolean ensureLaunched() {
        if (SecureLauncherActivity.isBootstrapped() && MainAppManager.mainAppInitialized) {
            return true;
        }
        if (!startupCheckEnabled) {
            return false;
        }

        // NEW_TASK lets the Launcher start from any state, and CLEAR_TOP removes activities above
        // an existing Launcher in its task instead of stacking a second one.
        final Intent intent = new Intent(this, Launcher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return false;
    }

    /**
     * Called before super.onCreate by screens that set their own start-up handling.
     */
    protected void setStartupCheckEnabled(boolean enabled) {
        startupCheckEnabled = enabled;
    }

    /**
     * Sets or clears FLAG_SECURE (no screenshots or recents preview) on this screen's window.
     */
    protected void setSecureFlag(boolean secure) {
        if (secure) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Shows the text as a toast on the main looper, so it may be called from any thread.
     */
    public static void showMessage(final String text, final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
    }
    /**
     * Resolves the string on the calling thread, then posts a long toast through showMessage.
     */
    protected void showToast(@StringRes int messageId) { showMessage(getString(messageId), this); }

    /**
     * Uri.parse does no validation. If no installed app handles ACTION_VIEW for the URI,
     * startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openUrl(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Unlike showMessage, the long toast appears only after a fixed 1000 ms delay on the main
     * looper.
     */
    public static void showDelayedToast(final String text, final Context context) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        }, 1000);
    }

    /**
     * Does nothing for a logged-out user. Otherwise it sends the token stored in
     * GcmRegistrationPrefs to TaskDispatcher with the application context, after writing a log
     * entry that names the user.
     */
    private void sendPushTokenUpdate(Context applicationContext) {
        if (AppPreferences.isUserLoggedIn(applicationContext)) {
            final UpdatePushTokenRequest message = new UpdatePushTokenRequest();
            message.setPushToken(GcmRegistrationPrefs.getPushToken(applicationContext));
            // The token value itself is kept out of the log
            Logger.logToStore("PUSH TOKEN UPDATE", "User: "+AppUtils.getOwnDisplayName()+"\n" +
                    "Push Token: [redacted]");
             TaskDispatcher.getInstance().updatePushToken(getApplicationContext(),message );
        }
    }

    /**
     * runOnUiThread runs the callback at once when already on the UI thread; from other threads it
     * is queued, so the result arrives after this method returns.
     */
    public void postResult(@NonNull BaseExecutor.Callback callback, @Nullable Object param) {
        runOnUiThread(() -> callback.onResult(param));
    }
    protected void runOnMain(@NonNull Runnable runnable)  {
        runOnUiThread(runnable);
    }
    /**
     * Hands the runnable to the shared TaskExecutor instance; it must not touch views directly,
     * and runOnMain or postResult can bring results back to the UI thread.
     */
    protected void executeInBackground(@NonNull Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }
    /**
     * Uses reflection to set ViewConfiguration's sHasPermanentMenuKey to false for this context.
     * If the field is missing or inaccessible, the exception is caught and the configuration is
     * left as it was.
     */
    @Deprecated
    protected void disablePermanentMenuKey() {
        // hack for disabling permanent menu key:
        try {
            final ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
        }
    }
    /**
     * The dialog is built for this activity with the given message and shown under the dialog's
     * own tag.
     */
    protected void showPermissionsWarning(@StringRes int messageId) {
        final PermissionsWarningDialog dialogFragment = PermissionsWarningDialog.newInstance(this, messageId);
        CommonUtils.showDialogSafely(this, PermissionsWarningDialog.TAG, dialogFragment);
    }
    /**
     * Instance shortcut for handleSyncResult that uses this activity as the toast context.
     */
    protected boolean checkSyncResult(SyncResult result) {
        return handleSyncResult(this, result);
    }
    @Nullable
    protected String ellipsizeText(@Nullable String text) {
        return TextFormatUtils.ellipsize(text);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, then this screen registers itself with HostingApp so onReady
        // below can be called for it.
        super.onCreate(savedInstanceState);
        HostingApp.getInstance().setReadyCallback(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared after super.onPause, so subclasses reading resumed see false once the screen
        // leaves the foreground.
        resumed = false;
    }

    /**
     * Only stores the flag; nothing in this class reads it back.
     */
    public void setScreenVisible(boolean visible) {
        this.visible = visible;
    }

    /** True from creation until the screen is destroyed. */
    public boolean isScreenActive() {
        return !isDestroyed();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Login screens skip this handling. Other screens pass the result to PermissionHelper and
        // show the voice library warning when it reports false.
        if (!(this instanceof CTLoginActivity || this instanceof LoginActivity)) {
            if (!PermissionHelper.handleWriteSettingsResult(this, requestCode, permissions, grantResults))
                showPermissionsWarning(R.string.voiceLibraryPermissionsDeniedToast);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set before the push token and restriction steps, so subclass code running later in
        // onResume sees the screen as resumed.
        resumed = true;
        final Context applicationContext = getApplicationContext();
        // All three must hold. For example, with sync enabled and GCM registered but the token not
        // yet marked as updated at the server, the token is sent; if any one fails, nothing is
        // sent.
        if (MessageSyncState.getInstance().isEnabled() && GcmRegistrationPrefs.isGcmRegistered(applicationContext)
                && !GcmRegistrationPrefs.isPushTokenUpdatedAtServer(applicationContext)) {
            Logger.debug(TAG, "Update the new push token at server");
            sendPushTokenUpdate(applicationContext);
        }
        // Runs on every resume, after the push token step.
        checkBackgroundRestrictions();
    }
    @Override
    public void onReady() {
        // The guards run in order (bootstrap, login, main-app readiness), and the first one that
        // fails returns silently. Only when all pass does it open the main screen on the
        // CT_OPTIONS tab, with a vertical appear animation and no exit animation.
        if (!SecureLauncherActivity.isBootstrapped()) {
            return;
        }
        if (!AppPreferences.isUserLoggedIn(this)) {
            return;
        }
        if (!MainAppManager.isMainAppReady()) {
            return;
        }
        startActivity(ScreenIntents.mainScreenIntent(this, MainScreenTabHolderActivity.TabPosition.CT_OPTIONS, 0L));
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

}
