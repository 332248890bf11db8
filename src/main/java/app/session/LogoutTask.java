/*
 * Logs the user out in the background and reports the outcome on the main thread. doInBackground
 * reduces every case to one string: "1" for success, a ServerErrorCode name when a service error
 * caused the logout, or a message otherwise. onPostExecute reads that string back to choose
 * between EVENT_LOGOUT_COMPLETED and EVENT_LOGOUT_FAILURE. The static isLoggingOut flag is set
 * when the task is constructed and cleared at the end of onPostExecute.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.member.ApiResponse;
import app.messaging.tasks.TaskDispatcher;
import app.observer.CoreEventNotifier;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.account.AccountHelper;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Handles AsyncTask for logout
 *
 */
@Deprecated
public class LogoutTask extends AsyncTask<Void, Void, String> {
    private final static String LOG_TAG = LogoutTask.class.getSimpleName();
    private ApiResponse actionResult;
    private WeakReference<Activity> activityRef;
    /**
     * Shared by all instances, so creating a second task also sets it true. Any onPostExecute that
     * finishes sets it false.
     */
    public static boolean isLoggingOut = false;

    /**
     * Handle asyntask for the logout api
     *
     * @param actionResult Result of logout api
     */
    public LogoutTask(Activity activity, ApiResponse actionResult) {
        isLoggingOut = true;
        this.actionResult = actionResult;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // "1" marks a completed logout
        String result = "1";
        if (actionResult != null) { // Logout due to service error
            // A known code is returned as its name so that onPostExecute can parse it again. An
            // unknown or missing code gives an empty string.
            ServerErrorCode errorCode = ServerErrorCode.fromNameOrNull(actionResult.getErrorCode());
            result = errorCode != null ? errorCode.name() : "";
        } else {
            Context appContext = CTAppExtension.getAppContext();
            // This runs the logout request on the worker thread. A null response maps to the
            // generic error_logging_out text, and a success response leaves result as "1".
            ApiResponse response = fetchLogoutResult(appContext);
            if (response == null) {
                result = appContext.getResources().getString(R.string.error_logging_out);
            } else if (!response.isSuccess()) {
                if (!TextUtils.isEmpty(response.getErrorMessage())) {
                    // The display message is used only when the error message is non-empty.
                    // Otherwise the generic text is used, even if a display message exists.
                    result = response.getDisplayMessage() != null ? response.getDisplayMessage() : response.getErrorMessage();
                } else {
                    result = appContext.getResources().getString(R.string.error_logging_out);
                }
            }
        }
        return result;
    }

    /**
     * Clear user accounts from system account manager.
     */
    private void clearAccounts(@NonNull Context appContext) {
        // Accounts are removed only when the preference asks for data deletion and the permission
        // check returns an empty list. Otherwise an error is logged, and the logout is still
        // reported as completed.
        boolean clearAccounts = AppPreferences.isDataToBeDeletedOnLogout(appContext);
        if (clearAccounts) {
            List<String> missingPermissions = PermissionHelper.missingNoPermissions(appContext);
            if (missingPermissions.isEmpty()) {
                AccountHelper.removeAllAccounts(appContext);
            } else {
                Logger.error(LOG_TAG, "Accounts were not deleted on logout, because app needs permission GET_ACCOUNTS. This permission should be allowed to remove user account.");
            }
        }
    }

    /**
     * Log-out API service integration
     */
    private ApiResponse fetchLogoutResult(Context appContext) {
        return TaskDispatcher.getInstance().getAccountInfo(appContext);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Context appContext = CTAppExtension.getAppContext();
        ServerErrorCode serverErrorCode = ServerErrorCode.fromNameOrNull(result);
        // Both "1" and any string that parses as a ServerErrorCode count as a completed logout.
        // The parsed code goes with the event, and every other string is shown to the user as a
        // failure message.
        if (result.equals("1") || serverErrorCode != null) {
            clearAccounts(appContext);
            CoreEventNotifier.getInstance().onEvent("EVENT_LOGOUT_COMPLETED", null, null, serverErrorCode);
        } else {
            Logger.logDebug(LOG_TAG, LogSection.Network, "Error occurred in logout : " + result);
            ScreenActivity.showMessage(result, appContext);
            CoreEventNotifier.getInstance().onEvent("EVENT_LOGOUT_FAILURE", null, null, result);
        }
        isLoggingOut = false;
    }
}
