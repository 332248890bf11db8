// Stands in for the container SDK's internal listener of a connectivity check.
package com.solmetro.gd.connectivity;

public interface ConnectivityResultListener {
    void onResult(boolean reachable, String destination, String host, String port);
}
