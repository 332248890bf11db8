package app.listener;

/**
 * These are three no-argument hooks, and nothing here enforces that onNetworkConnectionChanged follows onNetworkConnectionGained.
 */
public interface TaskCallback {
    void onNetworkConnectionGained();
    void onNetworkConnectionChanged();
    void onNetworkConnectionLost();
}
