// Stands in for the container SDK's internal manager of REACH result callbacks.
package com.solmetro.gd.callback;

import android.util.Log;

public class ReachCallbackManager {
    private static final ReachCallbackManager instance = new ReachCallbackManager();

    public static ReachCallbackManager getInstance() {
        return instance;
    }

    public void notifyReachResult(boolean reachable, String host, String port) {
        Log.i("ReachCallbackManager", "REACH " + host + ":" + port + (reachable ? " reachable" : " not reachable"));
    }
}
