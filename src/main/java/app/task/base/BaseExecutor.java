/*
 * Base class for task executors. Work is queued on the shared TaskExecutor, and results come back
 * on the main thread through a Handler bound to the main Looper. It also offers helpers for the
 * app context, the clock, network state and the EventBus.
 */
package app.task.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.events.EventBus;
import app.tests.vcard.TaskExecutor;

import com.dravenex.sl2_bb.CTAppExtension;

public abstract class BaseExecutor {
    private Handler mainHandler;
    private TaskExecutor taskExecutor;

    public BaseExecutor() {
        // Binding to the main Looper, not the caller's, means posts reach the UI thread even when
        // the executor is constructed on a background thread.
        mainHandler = new Handler(Looper.getMainLooper());
        taskExecutor = TaskExecutor.getInstance();
    }

    public void postCallback(@NonNull Callback callback, @Nullable Object result) {
        // onResult runs later on the main thread, not inside this call, and the result may be
        // null.
        mainHandler.post(() -> callback.onResult(result));
    }

    public void postToMain(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void executeBackground(@NonNull Runnable runnable) {
        taskExecutor.execute(runnable);
    }

    @NonNull
    public Context getContext() {
        return CTAppExtension.getAppContext();
    }

    /**
     * Despite the name, this returns the cached timestamp from AppPreferences, not the device
     * uptime.
     */
    public long getUptime() {
        return AppPreferences.getCachedTimestamp(getContext());
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    @NonNull
    public EventBus getSessionManager() {
        return EventBus.getInstance();
    }

    public boolean isConnected() {
        return NetworkUtil.isNetworkAvailable(getContext());
    }

    @FunctionalInterface
    public interface Callback {
        void onResult(Object result);
    }
}
