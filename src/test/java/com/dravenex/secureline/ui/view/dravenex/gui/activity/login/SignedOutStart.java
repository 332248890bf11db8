package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.net.http2.TrustStore;
import backend.Backend;

import com.dravenex.secureline.executive.service.LoginServiceE;
import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.SecureLineFcmListenerService;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The signed-out start the sign-in tests begin from: Ann is a member of the local backend (its domain is 127.0.0.1, the configured port). */
abstract class SignedOutStart {
    final Application app = RuntimeEnvironment.getApplication();
    Backend backend;
    long ann;

    @Before
    public void startSignedOut() throws Exception {
        backend = new Backend();
        ann = backend.addMember("ann@example.com", "Ann", "Lee");
        backend.start(8080);
        StartedVoice.online();
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        Robolectric.buildActivity(Launcher.class).setup();
        StartedApp.waitFor(() -> MainAppManager.mainAppInitialized);
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("push-ann");
    }

    @After
    public void endProcess() {
        backend.stop();
        FreshProcess.reset();
    }

    /** Runs the login service the app started, then waits for the dashboard the sign-in starts. */
    boolean signsInToTheDashboard() throws InterruptedException {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LoginServiceE.class.getName(), service.getComponent().getClassName());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before the sign-in are not its result
        }
        Robolectric.buildService(LoginServiceE.class, service).create().startCommand(0, 1);
        boolean[] dashboard = new boolean[1];
        return StartedApp.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            dashboard[0] |= next != null && next.getComponent() != null && next.getComponent().getClassName().equals(CTDashboardActivity.class.getName());
            return dashboard[0];
        });
    }
}
