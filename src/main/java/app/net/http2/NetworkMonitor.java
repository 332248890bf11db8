/*
 * Keeps a process-wide connected flag and turns Android connectivity callbacks into app events.
 * The single instance registers a NetworkCallback and then takes an initial reading. The callback
 * records available networks in NetworkIdTracker and feeds updateState. updateState sets connected
 * and posts EVENT_NET_CONN_CHANGED, _GAINED or _LOST through CoreEventNotifier, but only when the
 * secure launcher is authorized, a user is logged in and the main app is ready. updateState and
 * the event methods are synchronized on the instance, and connected is volatile, so isConnected
 * reads it without locking.
 */
package app.net.http2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.observer.CoreEventNotifier;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {
    private static final String TAG = NetworkMonitor.class.getSimpleName();
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Holds hash codes of networks reported available and not yet lost; a non-empty list keeps
     * connected true even when a single report says otherwise.
     */
    private NetworkIdTracker idTracker = new NetworkIdTracker();
    private volatile boolean connected;
    private static NetworkMonitor INSTANCE;

    private NetworkMonitor() {
        registerCallback();
        refreshState();
    }

    private synchronized void refreshState() {
        boolean nowConnected = NetworkUtil.isNetworkAvailable(CTAppExtension.getAppContext());
        // connected is assigned before updateState reads it, so wasConnected there equals
        // nowConnected. At startup with a network, only the CHANGED event fires; without one, LOST
        // fires unless the tracker already holds a network.
        updateState(connected = nowConnected, true);
    }

    /**
     * NetworkMonitor Singleton
     *
     * @return NetworkMonitor instance
     */
    public static NetworkMonitor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NetworkMonitor();
        }
        return INSTANCE;
    }

    private synchronized void onNetworkChanged() {
        Logger.logInfo(TAG, LogSection.Network, "netChanged: CHANGED NETWORK SERVICES");
        CoreEventNotifier.getInstance().onEvent("EVENT_NET_CONN_CHANGED", null, null, null);
    }

    private synchronized void onNetworkLost() {
        Logger.logInfo(TAG, LogSection.Network, "netTurnedOff: LOST NETWORK SERVICES");
        CoreEventNotifier.getInstance().onEvent("EVENT_NET_CONN_LOST", null, null, null);
    }

    private synchronized void onNetworkGained() {
        Logger.logInfo(TAG, LogSection.Network, "netTurnedOn: STARTING NETWORK SERVICES");
        CoreEventNotifier.getInstance().onEvent("EVENT_NET_CONN_GAINED", null, null, null);
    }

    private synchronized void updateState(boolean nowConnected, boolean changedState) {
        // True only when the previous state and this report are both connected.
        boolean wasConnected = this.connected && nowConnected;
        // Set before the checks below, so isConnected stays current even while events are
        // suppressed.
        this.connected = nowConnected || idTracker.hasNetworks();

        if (!SecureLauncherActivity.isAuthorized()) {
            return;
        }

        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return; // User is logged out
        }

        if (!MainAppManager.isMainAppReady()) {
            return; // App not ready
        }

        // Example: a second network appears while already connected. It has a new ID, so
        // changedState is true and wasConnected is true, and only CHANGED is posted. A repeat
        // report for the same network has changedState false and posts GAINED again.
        if (changedState) {
            onNetworkChanged(); // Changed network services
            if (wasConnected) {
                return;  // Was connected before and still is, nothing to turn on or off
            }
        }

        if (connected) {
            onNetworkGained(); // Turned on network services
        } else {
            onNetworkLost(); // Turned off network services
        }
    }

    private void registerCallback() {
        if (networkCallback == null) {
            networkCallback = new NetworkChangeCallback();
        }

        ConnectivityManager manager = (ConnectivityManager) CTAppExtension.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            manager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
            Logger.debug(TAG, "registered Network Callback");
        } else {
            Logger.error(TAG, "FAILED TO REGISTER NetworkMonitor");
        }
    }

    public boolean isConnected() {
        return this.connected;
    }

    private class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
        /**
         * Starts at -1, so the first onAvailable normally counts as a change.
         */
        private long lastNetworkId = -1;

        @Override
        public void onAvailable(Network network) {
            // Network.hashCode serves as the ID, widened from int to long to match the tracker.
            long networkId = network.hashCode();
            Logger.debug(TAG, "onAvailable:NetworkIdHash=" + networkId);
            boolean changedState = lastNetworkId != networkId;
            lastNetworkId = networkId;
            idTracker.addNetworkId(networkId);
            updateState(true, changedState);

            super.onAvailable(network);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            Logger.debug(TAG, "onLosing:NetworkIdHash=" + network.hashCode());
            Logger.debug(TAG, "onLosing:maxMsToLive=" + maxMsToLive);

            super.onLosing(network, maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            Logger.debug(TAG, "onLost:NetworkIdHash=" + network.hashCode());
            idTracker.removeNetworkId(network.hashCode());
            boolean anyConnected = idTracker.hasNetworks();
            // If other networks remain, this posts CHANGED and returns when connected was already
            // true. If none remain, changedState is false and connected becomes false, so LOST is
            // posted.
            updateState(anyConnected, anyConnected);

            super.onLost(network);
        }

        @Override
        public void onUnavailable() {
            Logger.debug(TAG, "Connection is unavailable");

            super.onUnavailable();
        }
    }

    private static class NetworkIdTracker {
        private List<Long> networkIds = new ArrayList<Long>();

        synchronized void addNetworkId(long networkId) {
            // Duplicates are skipped, so a single onLost removes a network even if it was reported
            // available several times.
            if (!networkIds.contains(networkId)) {
                networkIds.add(networkId);
            }
        }

        synchronized boolean hasNetworks() {
            return networkIds.size() > 0;
        }

        synchronized void removeNetworkId(long networkId) {
            // networkId is boxed to Long, so this calls remove(Object) and deletes by value, not
            // by index.
            networkIds.remove(networkId);
        }
    }
}
