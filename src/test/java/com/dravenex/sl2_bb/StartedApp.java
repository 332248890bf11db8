package com.dravenex.sl2_bb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.common.util.AppPreferences;
import app.contacts.model2.DeviceRegistration;
import app.messages.response.MessageSyncState;

import com.dravenex.secureline.ui.controller.manager.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part of the start for a test: a signed-in member opens the app, the container authorizes, Launcher starts the main app. */
public final class StartedApp {
    private StartedApp() {
    }

    public static void signedIn() throws InterruptedException {
        AppPreferences.setUserLoggedIn(RuntimeEnvironment.getApplication(), true);
        // the device registration the sign-in's push-token update stores
        MessageSyncState.getInstance().storeState(new DeviceRegistration(1L, "push-token", true));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(Launcher.class).setup();
        waitFor(() -> MainAppManager.mainAppInitialized);
    }

    /** Lets the background threads and the main looper, delayed posts included, run until done holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.getAsBoolean();
    }
}
