// Stands in for the container SDK's internal network task and its callbacks.
package com.solmetro.gd.network;

public class NetworkTask {

    public interface Request {
        void onPrepared(boolean failed);
    }

    public interface Listener {
    }
}
