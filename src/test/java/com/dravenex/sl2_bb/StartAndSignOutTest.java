package com.dravenex.sl2_bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.common.util.AppPreferences;
import backend.Backend;

import com.dravenex.secureline.ui.view.dravenex.gui.dialog.LogoutWarningDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The README start against the backend stand-in (port 8080; run under flock /tmp/port8080.lock), then signing out.
 * One test: signing out leaves process state (the sign-in screen's lock flag) that another start in this JVM would meet,
 * and the app opened again at once signs in again in the same process, five times in a row.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignOutTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        StartedVoice.online();
        backend = new Backend();
        // the member the container stand-in signs in (gd-settings.json)
        backend.addMember("user1@example.test", "User", "One");
        backend.start(8080);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theFirstStartSignsInToTheDashboardAndSigningOutReturnsToSignInWhichSignsInAgainFiveTimes() throws Exception {
        List<Activity> started = ProgramHost.startUntil("CTDashboardActivity", null);
        List<String> screens = names(started);
        assertEquals("Launcher", screens.get(0));
        assertTrue(screens.toString(), screens.contains("CTOnBoardingActivity") && screens.contains("CTGoodLoginActivity"));
        assertEquals("CTDashboardActivity", screens.get(screens.size() - 1));
        assertTrue(AppPreferences.isUserRegistered(RuntimeEnvironment.getApplication()));

        for (int signIn = 2; signIn <= 6; signIn++) {
            // sign out: the domain panel's log-out entry, then OK in the warning
            started.get(started.size() - 1).findViewById(R.id.switchDomainButton).performClick();
            FragmentActivity domains = (FragmentActivity) ProgramHost.runUntil(null, "CTDomainActivity", null).get(0);
            String logout = RuntimeEnvironment.getApplication().getString(R.string.textLogout);
            ProgramHost.await(() -> StartedApp.findWithText(domains.getWindow().getDecorView(), logout) != null);
            StartedApp.findWithText(domains.getWindow().getDecorView(), logout).performClick();
            ProgramHost.await(() -> domains.getSupportFragmentManager().findFragmentByTag(LogoutWarningDialog.TAG) != null);
            DialogFragment warning = (DialogFragment) domains.getSupportFragmentManager().findFragmentByTag(LogoutWarningDialog.TAG);
            warning.getDialog().findViewById(R.id.okButtonLogoutDialog).performClick();

            screens = names(ProgramHost.runUntil(null, "CTGoodLoginActivity", null));
            assertTrue(screens.toString(), screens.contains("CTLogoutActivity"));
            assertEquals("CTGoodLoginActivity", screens.get(screens.size() - 1));
            assertFalse(AppPreferences.isUserLoggedIn(RuntimeEnvironment.getApplication()));

            // the container opens the app again at once: the sign-in screen signs the member in again, once, to one dashboard
            started = ProgramHost.runUntil(null, "CTDashboardActivity", null);
            screens = names(started);
            assertEquals("CTDashboardActivity", screens.get(screens.size() - 1));
            TextView member = started.get(started.size() - 1).findViewById(R.id.userName);
            ProgramHost.await(() -> member.getText().toString().equals("User One"));
            List<String> received = new ArrayList<>(backend.received);
            assertEquals(signIn, Collections.frequency(received, "GoodAuthenticateV4"));
            assertEquals(signIn, Collections.frequency(received, "RegisterDevice"));
            assertEquals(1, Collections.frequency(names(ProgramHost.held()), "CTDashboardActivity"));
            // the sign-in's service stopped itself: the app no longer sees it running
            for (ActivityManager.RunningServiceInfo running : RuntimeEnvironment.getApplication()
                    .getSystemService(ActivityManager.class).getRunningServices(Integer.MAX_VALUE)) {
                assertFalse(running.service.getClassName().endsWith("LoginServiceGood"));
            }
        }
    }

    private static List<String> names(List<Activity> screens) {
        List<String> names = new ArrayList<>();
        for (Activity screen : screens) {
            names.add(screen.getClass().getSimpleName());
        }
        return names;
    }
}
