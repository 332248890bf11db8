// Stands in for the container SDK's GDUtility: mints a fresh single-use auth token for the caller.
package com.solmetro.gd.utility;

import java.util.UUID;

public class GDUtility {

    /** Answers on another thread, as the container does; callers may block while they wait. */
    public void getGDAuthToken(String challenge, String serverName, GDAuthTokenCallback callback) {
        new Thread(() -> callback.onGDAuthTokenSuccess(UUID.randomUUID().toString()), "GDAuthToken").start();
    }
}
