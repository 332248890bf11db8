package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;

import app.net.http2.TrustStore;
import backend.Backend;

import com.dravenex.secureline.executive.service.LoginServiceE;
import com.dravenex.secureline.ui.account.AccountHelper;
import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default.LoginActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.SecureLineFcmListenerService;
import com.dravenex.sl2_bb.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.List;

/** Signing in against the local backend from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @After
    public void endProcess() {
        backend.stop();
        FreshProcess.reset();
    }

    @Test
    public void signInWithUserPasswordAndDomainReachesTheDashboard() throws Exception {
        backend = new Backend();
        backend.addMember("ann@example.com", "Ann", "Lee");
        backend.start(8080);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(Launcher.class).setup();
        StartedApp.waitFor(() -> MainAppManager.mainAppInitialized);
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("push-ann");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ScreenIntents.loginIntent(app)).setup().get();
        // the user allows the call permissions the screen asks for
        shadowOf(app).grantPermissions(shadowOf(login).getLastRequestedPermission().requestedPermissions);
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        ((EditText) login.findViewById(R.id.domain)).setText("127.0.0.1");
        login.findViewById(R.id.remember_me_switch).performClick();
        login.findViewById(R.id.sign_in_button).performClick();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LoginServiceE.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LoginServiceE.class, service).create().startCommand(0, 1);
        Intent[] dashboard = new Intent[1];
        for (int i = 0; i < 400 && dashboard[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(CTDashboardActivity.class.getName())) {
                dashboard[0] = next;
            }
        }
        assertTrue(dashboard[0] != null);
        assertEquals("ann@example.com", AccountHelper.getLastAccount(app).getEmail());
    }
}
