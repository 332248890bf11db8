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

import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default.LoginActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

/** Password recovery from the sign-in screen, against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginMoreJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @After
    public void endProcess() {
        backend.stop();
        FreshProcess.reset();
    }

    @Test
    public void forgotPasswordSendsTheRecoveryMailRequest() throws Exception {
        backend = new Backend();
        backend.addMember("ann@example.com", "Ann", "Lee");
        backend.start(8080);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        Robolectric.buildActivity(Launcher.class).setup();
        StartedApp.waitFor(() -> MainAppManager.mainAppInitialized);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ScreenIntents.loginIntent(app)).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.domain)).setText("127.0.0.1");
        login.findViewById(R.id.forgotPasswordLink).performClick();
        Intent forgot = shadowOf(app).getNextStartedActivity();
        while (forgot != null && !forgot.getComponent().getClassName().equals(CTForgotPasswordActivity.class.getName())) {
            forgot = shadowOf(app).getNextStartedActivity();
        }
        CTForgotPasswordActivity screen = Robolectric.buildActivity(CTForgotPasswordActivity.class, forgot).setup().get();
        screen.findViewById(R.id.okButton).performClick();

        assertTrue(StartedApp.waitFor(() -> !backend.recoveryMails.isEmpty()));
        assertEquals(List.of("ann@example.com"), backend.recoveryMails);
    }
}
