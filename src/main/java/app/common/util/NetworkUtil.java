package app.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.widget.Toast;

import com.dravenex.sl2_bb.R;

/**
 * Connectivity checks and the "no network" messages shown when an action needs the server.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** True when the active network has internet capability. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities capabilities = activeCapabilities(context);
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Connected and the network is validated as reaching the internet. */
    public static boolean isOnline(Context context) {
        NetworkCapabilities capabilities = activeCapabilities(context);
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /** Connected, and on a metered network the system's data saver does not block this app. */
    public static boolean isConnectionAllowed(Context context) {
        if (!isNetworkAvailable(context)) {
            return false;
        }
        ConnectivityManager manager = connectivity(context);
        return !manager.isActiveNetworkMetered()
                || manager.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static void showNoInternetDialog(Context context) {
        showDialog(context);
    }

    public static void showNoNetworkDialog(Context context) {
        showDialog(context);
    }

    public static void showNoConnectionAlert(Context context) {
        showDialog(context);
    }

    public static void showNetworkUnavailable(Context context) {
        showToast(context);
    }

    public static void showNetworkError(Context context) {
        showToast(context);
    }

    public static void showNoNetworkMessage(Context context) {
        showToast(context);
    }

    public static void showNoConnectionError(Context context) {
        showToast(context);
    }

    public static void showNoConnectionMessage(Context context) {
        showToast(context);
    }

    private static void showToast(Context context) {
        if (context != null) {
            Toast.makeText(context, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
        }
    }

    /** An alert over an activity; from any other context a toast. */
    private static void showDialog(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.noNetworkConnection)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            showToast(context);
        }
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkCapabilities activeCapabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = connectivity(context);
        if (manager == null) {
            return null;
        }
        Network network = manager.getActiveNetwork();
        return network == null ? null : manager.getNetworkCapabilities(network);
    }
}
