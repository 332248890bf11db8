package com.dravenex.sl2_bb;

import backend.Backend;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The host for the README start command. Robolectric has created CTAppExtension from the manifest;
 * this starts the local backend stand-in with the given user and ProgramHost goes from Launcher
 * to the dashboard as the system and a user would. Each screen reached is printed and saved as a PNG.
 * Runs only when -Dsl2.domain is given.
 */
@RunWith(StartProgram.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    /** Hands the container stand-in its settings before the application is created. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
            if (System.getProperty("sl2.domain") != null) {
                System.setProperty("gd.userId", System.getProperty("sl2.user"));
                System.setProperty("gd.auth.url", "http://" + System.getProperty("sl2.domain"));
                System.setProperty("gd.authToken", System.getProperty("sl2.password"));
            }
        }
    }

    @Test
    public void run() throws Exception {
        String domain = System.getProperty("sl2.domain");
        Assume.assumeTrue("start with -Dsl2.domain=... -Dsl2.user=... -Dsl2.password=...", domain != null);
        String user = System.getProperty("sl2.user");
        String until = System.getProperty("sl2.until", "CTDashboardActivity");
        File shots = new File(System.getProperty("sl2.screens", "target/screens"));
        shots.mkdirs();

        Backend backend = new Backend();
        backend.addMember(user, user, "");
        // dev_url_suff names the port the app calls on the domain
        backend.start(8080);

        ProgramHost.startUntil(until, shots);
        backend.stop();
    }
}
