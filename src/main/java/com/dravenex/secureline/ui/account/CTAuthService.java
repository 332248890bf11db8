package com.dravenex.secureline.ui.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service used to bind the custom authenticator to android systems
 * @see ScheduledEventListener
 */

public class CTAuthService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is built on each bind, and its binder is handed to the system.
        ScheduledEventListener authenticator = new ScheduledEventListener(this);
        return authenticator.getIBinder();
    }
}
