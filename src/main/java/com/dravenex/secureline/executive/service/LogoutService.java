/*
 * Runs on IntentService's worker thread to carry out a logout and report its result through
 * CoreEventNotifier. When the starting intent carries an error code, logout is reported complete
 * with that code parsed; otherwise the account-info call's returned ApiResponse decides between
 * completion and failure. A failure also shows a long toast on the main thread, falling back to a
 * resource message when there is no error text.
 */
package com.dravenex.secureline.executive.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.error.codes.ServerErrorCode;
import app.observer.CoreEventNotifier;
import app.member.ApiResponse;
import app.messaging.tasks.TaskDispatcher;
import app.log.Logger;
import app.contacts.model2.LogSection;

import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public class LogoutService extends IntentService {
    private static final String TAG = LogoutService.class.getName();
    /**
     * Intent extra under which start stores the optional error code and readErrorCode reads it
     * back.
     */
    private static final String ERROR_CODE_EXTRA_KEY = "ERROR_CODE_EXTRA";
    @Nullable
    private String errorCode;

    public LogoutService() {
        super(LogoutService.class.getName());
    }

    public static boolean isServiceRunning(Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LogoutService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null errorCode is still stored as the extra; getStringExtra then returns null, and the
     * service takes the account-info path.
     */
    public static void start(Context context, @Nullable String errorCode) {
        final Intent intent = new Intent(context, LogoutService.class);
        intent.putExtra(ERROR_CODE_EXTRA_KEY, errorCode);
        Logger.debug(TAG, "Run Logout Service requested");
        context.startService(intent);
    }

    /**
     * A null intent returns early and leaves errorCode as it was, so a value from an earlier
     * intent on the same instance carries over.
     */
    private void readErrorCode(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        errorCode = intent.getStringExtra(ERROR_CODE_EXTRA_KEY);
    }

    /**
     * A null code marks a plain completion; a non-null code is the parsed code of the error that
     * prompted the logout.
     */
    private void reportCompletion(@Nullable ServerErrorCode errorCode) {
        CoreEventNotifier.getInstance().onEvent(
                "EVENT_LOGOUT_COMPLETED",
                null, null, errorCode);

    }

    /**
     * The raw message, null included, goes to EVENT_LOGUT_FAILURE listeners; only the toast
     * substitutes the resource text for a null or empty message.
     */
    private void reportFailure(@Nullable String message) {
        Logger.logDebug(TAG, LogSection.Network, "Error occurred in logout : " + message);

        // The toast is posted to the main looper because this runs on IntentService's worker
        // thread, which has no looper for showing a Toast.
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    String messageToShow = message;
                    if (message == null || message.isEmpty()) {
                        messageToShow = CTAppExtension
                                .getAppContext()
                                .getResources()
                                .getString(R.string.error_logging_out);
                    }

                    Toast.makeText(CTAppExtension.getAppContext(),
                            messageToShow,
                            Toast.LENGTH_LONG)
                            .show();
                });

        CoreEventNotifier.getInstance().onEvent(
                "EVENT_LOGOUT_FAILURE",
                null, null, message);
    }

    @Override
    @WorkerThread
    protected void onHandleIntent(@Nullable Intent intent) {
        Logger.debug(TAG, "LogoutService HandleIntent.");

        readErrorCode(intent);

        if (errorCode != null) {
            // fromNameOrNull turns a name that matches no ServerErrorCode into null, so such a
            // logout is reported as a plain completion.
            reportCompletion(ServerErrorCode.fromNameOrNull(this.errorCode));
        } else {
            // The response returned here decides the outcome on this worker thread: success
            // completes the logout, an error response reports its message, and a null response
            // reports failure without a message.
            ApiResponse apiResponse = TaskDispatcher.getInstance().getAccountInfo(CTAppExtension.getAppContext());
            if (apiResponse != null) {
                if (apiResponse.isSuccess()) {
                    reportCompletion(null);
                } else {
                    // .. respond with error
                    reportFailure(apiResponse.getErrorMessage());
                }
            } else {
                // .. failed
                reportFailure(null);
            }
        }
    }
}
