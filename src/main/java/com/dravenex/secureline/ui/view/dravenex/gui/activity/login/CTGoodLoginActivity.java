/*
 * Startup screen that signs the user in. It initialises the databases, starts LoginServiceGood and
 * waits for the service's result on the EventBus. onCreate registers for the login-result and
 * logout events. It then shows a blocked-account state if CommonUtils.screenLocked was set, or
 * starts login when no phone-state or call permission is missing; otherwise nothing starts until
 * Retry obtains the permissions. Bus events are moved to the UI thread. A successful result opens
 * the dashboard and finishes; a failure shows the message with Retry and Report buttons.
 * loginInProgress drives the spinner, the status text, the Retry button and the back key.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.common.util.NetworkUtil;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.member.ApiResponse;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.core.api.interfaces.SecureLineApi;
import com.dravenex.secureline.executive.service.LoginServiceGood;
import com.dravenex.secureline.executive.service.LogoutService;
import com.dravenex.secureline.executive.service.ResultInfo;
import com.dravenex.secureline.shim.android.activity.SecureFragmentActivity;
import com.dravenex.secureline.ui.controller.manager.AppFlags;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.ShortcutHelper;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.PermissionsWarningDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public class CTGoodLoginActivity extends SecureFragmentActivity implements UiEventListener, View.OnClickListener {

    private static final String TAG = CTGoodLoginActivity.class.getSimpleName();

    /**
     * Matched in onRequestPermissionsResult to tell this screen's permission request apart from
     * others, which go to the superclass.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 9000;

    private SecureTextView statusText;
    private ProgressBar loadingSpinner;
    private Button reportProblemButton;
    private Button retryButton;

    /**
     * Set while a Retry-triggered permission request is pending. It is cleared when login starts
     * directly or when the permission result arrives.
     */
    private boolean retryRequested;
    private boolean loginInProgress;

    /**
     * The one place that keeps the flag and the controls in step. In progress disables Retry and
     * shows the spinner and the initialising text; idle re-enables Retry and hides both.
     */
    private void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;

        if (loginInProgress) {
            retryButton.setEnabled(false);

            if (!loadingSpinner.isShown()) {
                loadingSpinner.setVisibility(View.VISIBLE);
            }
            statusText.setText(R.string.sl2IsInitializing);
            statusText.setVisibility(View.VISIBLE);
        } else {
            retryButton.setEnabled(true);
            statusText.setVisibility(View.INVISIBLE);
            loadingSpinner.setVisibility(View.INVISIBLE);
        }
    }

    private void showInitFailure() {
        if (loadingSpinner.isShown()) {
            loadingSpinner.setVisibility(View.INVISIBLE);
        }

        // setLoginInProgress(false) hides the status text, so the failure text must be set and
        // made visible again afterwards.
        setLoginInProgress(false);
        statusText.setText(R.string.failedDbInitialization);
        statusText.setVisibility(View.VISIBLE);

        reportProblemButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void showPermissionsWarning(@StringRes int messageRes) {
        PermissionsWarningDialog dialog = PermissionsWarningDialog.newInstance(CTGoodLoginActivity.this, messageRes);

        CommonUtils.showDialogSafely(CTGoodLoginActivity.this, PermissionsWarningDialog.TAG, dialog);
    }

    /**
     * The spinner is hidden but loginInProgress is left as it is. Because onCreate cleared it just
     * before, back still works and no login is started.
     */
    private void showAccountBlocked() {
        loadingSpinner.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.accountBlocked);
        reportProblemButton.setVisibility(View.VISIBLE);
    }

    private void startLogin() {
        setLoginInProgress(true);

        // If database initialisation fails, the service is not started and the failure state with
        // Retry is shown. If the service is already running, no second start is made and its
        // result event is still awaited.
        if (SecureLineApi.getInstance().initializeDatabases()) {
            if (!LoginServiceGood.isServiceRunning(CTGoodLoginActivity.this)) {
                LoginServiceGood.start(getApplicationContext());
            }
        } else {
            showInitFailure();
        }
    }

    private void registerEvents(boolean register) {
        String[] events = {
            "EVENT_LOGIN_SERVICE_RESULT",
            "EVENT_INITIATE_LOGOUT"
        };

        if (register) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    @UiThread
    private void onLogoutEvent(@Nullable final Object eventArg) {
        if (!isFinishing()) {
            if (NetworkUtil.isConnected(CTGoodLoginActivity.this)) {
                // The error code from the ApiResponse is passed when event data is present, and
                // null otherwise. Without a connection the event is ignored.
                LogoutService.start(CTAppExtension.getAppContext(),
                        eventArg != null ? ((ApiResponse) eventArg).getErrorCode() : null);
            }
        }
    }

    @UiThread
    private void onLoginResult(@Nullable Object result) {
        if (!isFinishing()) {
            // A payload that is not a ResultInfo is only logged, and the spinner and state stay as
            // they were.
            if (result instanceof ResultInfo) {
                ResultInfo resultInfo = (ResultInfo) result;

                if (resultInfo.success) {
                    onLoginCompleted();
                } else {
                    // Clearing the flag first re-enables Retry and the back key before the failure
                    // details are shown.
                    setLoginInProgress(false);

                    switch (resultInfo.reason) {
                        case GETTING_BB_TOKEN_FAILED:
                            Logger.warn(TAG, "Getting BB Token from Container is failed");
                            break;
                        case LOGIN_API_FAILED:
                            Logger.warn(TAG, "Login Failed");
                            break;
                        case REGISTER_DEVICE_FAILED:
                            Logger.warn(TAG, "Device Registration Failed");
                            break;
                        case FCM_TOKEN_NOT_EXISTS:
                            Logger.warn(TAG, "Failed to get push token for FCM");
                            break;
                        case UPDATE_FCM_TOKEN_FAILED:
                            Logger.warn(TAG, "Failed to update push token on BO");
                            break;
                        default:
                    }

                    // resultInfo.message replaces the initialising text that setLoginInProgress
                    // just hid, so the text is made visible again here.
                    statusText.setText(resultInfo.message);
                    statusText.setVisibility(View.VISIBLE);
                    reportProblemButton.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                }
            } else {
                Logger.debug(TAG, "Login Result is not LoginServiceResult");
            }
        }
    }

    private void onLoginCompleted() {
        Logger.debug(TAG, "Login Completed");

        if (loadingSpinner.isShown()) {
            loadingSpinner.setVisibility(View.INVISIBLE);
        }

        startActivity(ScreenIntents.dashboardIntent(this));

        // Shortcuts are published only on Android O (API 26) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutHelper.publishShortcuts(CTAppExtension.getAppContext());
        }

        // Finishing removes the startup screen, so back from the dashboard does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a login is running, so the activity cannot be closed mid-login.
        if (!loginInProgress) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reportProblemButton:
                // The report screen receives the pending user id and auth URL held in AppFlags.
                startActivity(ScreenIntents.reportProblemIntent(
                        this,
                        AppFlags.pendingUserId,
                        AppFlags.pendingAuthUrl
                ));
                break;

            case R.id.retryButton:
                retryRequested = true;

                // A true return starts login at once. Otherwise the answer comes later in
                // onRequestPermissionsResult under REQUEST_PERMISSIONS_CODE.
                if (PermissionHelper.requestAllCallPermissions(this, REQUEST_PERMISSIONS_CODE)) {
                    retryRequested = false;
                    startLogin();
                }
                break;

            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_startup);

        retryRequested = false;

        statusText = findViewById(R.id.loading_text);
        loadingSpinner = findViewById(R.id.loading_spinner);

        reportProblemButton = findViewById(R.id.reportProblemButton);
        retryButton = findViewById(R.id.retryButton);

        reportProblemButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        registerEvents(true);
        loginInProgress = false;

        // The static flag is consumed: it is reset here, so the blocked state is shown only for
        // this creation.
        if (CommonUtils.screenLocked) {
            CommonUtils.screenLocked = false;
            showAccountBlocked();
        } else {
            // Login starts automatically only when both permission checks return empty lists;
            // otherwise the screen waits for Retry.
            if (PermissionHelper.missingPhoneStatePermission(this).isEmpty()
                    && PermissionHelper.missingCallPermissions(this).isEmpty()) {
                startLogin();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both listeners are removed before the superclass tears the activity down.
        registerEvents(false);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CODE:
                retryRequested = false;
                boolean allPermissionsGranted = true;

                // Results other than granted or denied leave the flag true, and empty arrays skip
                // the loop. Both cases count as all granted and start login.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(CTGoodLoginActivity.class.getSimpleName(), "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allPermissionsGranted = false;

                        Logger.warn(CTGoodLoginActivity.class.getSimpleName(), "Permission Denied: " + permissions[i]);
                    }
                }

                if (allPermissionsGranted) {
                    startLogin();
                } else {
                    // Any denial shows the warning dialog and returns the screen to idle, so Retry
                    // can be tapped again.
                    showPermissionsWarning(R.string.voiceLibraryPermissionsDeniedOnLoginToast);
                    setLoginInProgress(false);

                    if (!retryRequested) {
                        Toast.makeText(CTGoodLoginActivity.this,
                                R.string.phonePermissionsDeniedToast,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    @WorkerThread
    public void handleUIEvent(String eventName, Object eventData) {
        // Events arrive on a worker thread, so each handler is posted with runOnUiThread before it
        // touches views. Other event names are ignored.
        switch (eventName) {
            case "EVENT_LOGIN_SERVICE_RESULT":
                runOnUiThread(() -> onLoginResult(eventData));
                break;

            case "EVENT_INITIATE_LOGOUT":
                runOnUiThread(() -> onLogoutEvent(eventData));
                break;

            default:
        }
    }
}
