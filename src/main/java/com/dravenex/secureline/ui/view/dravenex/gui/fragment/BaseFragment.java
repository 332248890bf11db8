package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.messaging.tasks.SyncResult;
import app.tests.vcard.TaskExecutor;
import app.log.Logger;
import app.task.base.BaseExecutor;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;

public class BaseFragment extends Fragment {

    /**
     * From API 23 the platform calls this overload, and its default implementation also calls
     * onAttach(Activity) when hosted by an activity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This guard stops onAttachContext from running a second time on API 23 and later, where
        // onAttach(Context) already called it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            /* Support pre-23 OS */
            onAttachContext(activity);
        }
    }

    /**
     * Passes the text through {@link TextFormatUtils#ellipsize(String)}
     *
     * @param value Text to pass on
     * @return The formatted text
     **/
    @Nullable
    protected String sanitizeText(@Nullable String value) {
        return TextFormatUtils.ellipsize(value);
    }

    /**
     * Hook for subclasses. It runs once per attach with the host context, on every API level.
     */
    protected void onAttachContext(Context context) {
    }

    /**
     * Starts the {@linkplain Launcher} activity unless the secure launcher is
     * bootstrapped and the main app is initialized
     *
     * @return {@code true} if no launch was needed
     */
    protected boolean ensureSecureLaunch() {
        if (SecureLauncherActivity.isBootstrapped() && MainAppManager.mainAppInitialized) {
            return true;
        }

        Intent launcher = new Intent(getActivity(), Launcher.class);
        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // startActivity only requests the launch, so false is returned before Launcher is shown.
        startActivity(launcher);
        return false;
    }

    /**
     * Dispatches a {@code callback}'s onResult to the main thread.
     * Will only be invoked if the fragment is
     * currently added to its activity; otherwise a warning is logged
     *
     * @param callback Execution callback
     * @param value    to pass to callback
     */
    public void dispatchCallbackToMainThread(@NonNull BaseExecutor.Callback callback, @Nullable Object value) {
        if (!isAdded()) {
            Logger.warn(this.getClass().getSimpleName(), "Fragment is not added to call dispatchToMainThread(x,x)");
            return;
        }

        // getActivity is non-null here because isAdded was checked just above.
        getActivity().runOnUiThread(() -> callback.onResult(value));
    }

    /**
     * Executes a {@code Runnable} on the main thread.
     * Does nothing but log a warning if the fragment is not currently added to its activity
     *
     * @param runnable Runnable to execute
     */
    protected void dispatchToMainThread(@NonNull Runnable runnable) {
        if (!isAdded()) {
            Logger.warn(this.getClass().getSimpleName(), "Fragment is not added to call dispatchToMainThread(x)");
            return;
        }
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Hands a Runnable to the shared {@link TaskExecutor}
     *
     * @param runnable Runnable to execute
     */
    protected void runInBackground(@NonNull Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * Passes the result object to {@link SyncResult#handleResult} with the app context
     *
     * @param syncResult App standard API call/service response object
     * @return the value returned by {@link SyncResult#handleResult}
     */
    protected boolean handleSyncResult(SyncResult syncResult) {
        return SyncResult.handleResult(CTAppExtension.getAppContext(), syncResult);
    }
}
