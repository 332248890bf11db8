package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.cache.store.MemberStore;
import app.common.util.AppPreferences;
import app.messages.response.MessageDataFacade;
import app.net.http2.TrustStore;
import backend.Backend;

import com.dravenex.secureline.executive.service.LoginServiceE;
import com.dravenex.secureline.ui.account.AccountHelper;
import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.domain.CTDomainActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default.LoginActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.SecureLineFcmListenerService;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Signing in against the local backend (its domain is 127.0.0.1, the configured port), from the sign-in screen (the SAML deep link: SamlLoginJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private long ann;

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
    static boolean signsInToTheDashboard() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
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

    @Test
    public void signInWithUserPasswordAndDomainReachesTheDashboard() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ScreenIntents.loginIntent(app)).setup().get();
        // the user allows the call permissions the screen asks for
        shadowOf(app).grantPermissions(shadowOf(login).getLastRequestedPermission().requestedPermissions);
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        ((EditText) login.findViewById(R.id.domain)).setText("127.0.0.1");
        // the switch the user taps is labelled
        View remember = login.findViewById(R.id.remember_me_switch);
        assertNotNull(StartedApp.findWithText((View) remember.getParent(), "Remember me"));
        remember.performClick();
        login.findViewById(R.id.sign_in_button).performClick();

        assertTrue(signsInToTheDashboard());
        assertEquals("ann@example.com", AccountHelper.getLastAccount(app).getEmail());
        // the next sign-in with this e-mail and domain finds the device id this one registered
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedLong(app) != 0
                && AppPreferences.getCachedLong(app) == MessageDataFacade.getInstance().readLong("ann@example.com", "http://127.0.0.1:8080/api/Mobile/")));
        // and the account she picks on the switch-user panel
        long me = AppPreferences.getCachedTimestamp(app);
        ViewGroup accounts = Robolectric.buildActivity(CTDomainActivity.class, ScreenIntents.domainIntent(app)).setup().get().findViewById(R.id.containerForFirstRow);
        assertTrue(StartedApp.waitFor(() -> accounts.getChildCount() > 1));
        accounts.getChildAt(0).performClick();
        assertEquals(me, MemberStore.getInstance().getMemberIdByName(MessageDataFacade.getInstance().readString("ann@example.com", "http://127.0.0.1:8080/api/Mobile/")));
    }
}
