package com.dravenex.sl2_bb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import backend.Backend;

import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs of a member signed in against the backend stand-in (port 8080; run under flock /tmp/port8080.lock). */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        // the member the container stand-in signs in (gd-settings.json)
        backend.addMember("user1@example.test", "User", "One");
        backend.start(8080);
    }

    @After
    public void stopBackend() {
        backend.stop();
        FreshProcess.reset();
    }

    @Test
    public void aPhoneLinkInAnotherAppGoesToTheSecureCall() throws Exception {
        signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+1 (555) 000-1111"));
        assertEquals(SecureLinkifyActionChooser.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SecureLinkifyActionChooser.class, link).setup();

        // the member's voice account is off (no SIP settings from the back office), so the secure call opens the dashboard with the error
        assertEquals(CTDashboardActivity.class.getName(), nextScreen().getComponent().getClassName());
        ProgramHost.await(() -> app.getString(R.string.accountInvalid).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen the app starts. */
    private Intent nextScreen() throws InterruptedException {
        ProgramHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A member who is not signed in on this device opens the app: the container's sign-in screen signs in against the backend. */
    private Activity signIn() throws Exception {
        StartedVoice.online();
        StartedApp.signedIn();
        // the user allowed them on the permissions screen
        shadowOf(app).grantPermissions(ProgramHost.CALL_PERMISSIONS);
        // As FCM does on a device, the push token reaches the app's listener service.
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("push-token");
        shadowOf(app).clearNextStartedActivities();
        List<Activity> screens = ProgramHost.runUntil(ScreenIntents.goodLoginIntent(app), "CTDashboardActivity", null);
        assertEquals("CTDashboardActivity", screens.get(screens.size() - 1).getClass().getSimpleName());
        return screens.get(screens.size() - 1);
    }
}
