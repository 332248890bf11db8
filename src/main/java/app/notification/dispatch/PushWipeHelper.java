/*
 * Ends the app session for a server error code: it acquires and then releases a wake lock, closes
 * the dashboard, and logs out with the given code.
 */
package app.notification.dispatch;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import app.error.codes.ServerErrorCode;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;

public abstract class PushWipeHelper
{
    private static String TAG = "n";

    protected static void wipeApp(@NonNull ServerErrorCode serverErrorCode)
    {
        Context context = CTAppExtension.getAppContext();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "PushForWipeApp");

        // Releasing straight after acquiring means the lock is held only between these two calls,
        // with no timeout to manage.
        wakeLock.acquire();
        wakeLock.release();

        CTDashboardActivity.closeDashboard();
        MainAppManager.logout(context, serverErrorCode);
    }
}
