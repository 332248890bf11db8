package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import app.net.http2.TrustStore;
import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default.LoginActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** The first start's screens before sign-in, and password recovery from the sign-in screen against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginMoreJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @After
    public void endProcess() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    /** The next screen the app starts of the given class (others started meanwhile are passed over), opened as the system would. */
    private <T extends Activity> T opened(Class<T> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        StartedApp.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        assertNotNull(screen.getSimpleName() + " not started", found[0]);
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    @Test
    public void firstStartShowsOnboardingThenTheLicenceThenAsksForCallPermissionsBeforeSignIn() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup();
        CTOnBoardingActivity onboarding = opened(CTOnBoardingActivity.class);
        onboarding.findViewById(R.id.buttonSkip).performClick();

        CTShortUla licence = opened(CTShortUla.class);
        assertEquals(app.getString(R.string.textPreEnrollmentEula), ((TextView) licence.findViewById(R.id.tvagreement)).getText().toString().trim());
        licence.findViewById(R.id.btnAccept).performClick();

        CTGoodPreLoginPermissionsActivity permissions = opened(CTGoodPreLoginPermissionsActivity.class);
        permissions.findViewById(R.id.btnAccept).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.RECORD_AUDIO));
        // the user allows them all
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertNotNull(opened(CTGoodLoginActivity.class));
    }

    @Test
    public void forgotPasswordSendsTheRecoveryMailRequest() throws Exception {
        backend = new Backend();
        backend.addMember("ann@example.com", "Ann", "Lee");
        backend.start(8080);
        StartedVoice.online();
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        Robolectric.buildActivity(Launcher.class).setup();
        StartedApp.waitFor(() -> MainAppManager.mainAppInitialized);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ScreenIntents.loginIntent(app)).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.domain)).setText("127.0.0.1");
        login.findViewById(R.id.forgotPasswordLink).performClick();
        CTForgotPasswordActivity screen = opened(CTForgotPasswordActivity.class);
        screen.findViewById(R.id.okButton).performClick();

        assertTrue(StartedApp.waitFor(() -> !backend.recoveryMails.isEmpty()));
        assertEquals(List.of("ann@example.com"), backend.recoveryMails);
    }
}
