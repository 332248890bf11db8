package com.solmetro.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetThemesScreen;
import com.dravenex.sl2_bb.FreshProcess;
import com.solmetro.launcher.launchpad.adapter.LaunchpadAppsAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import launcherserver.LauncherServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static LauncherServer server;

    /** The container's app store provider points at the stand-in server on this machine. */
    @BeforeClass
    public static void startAppStore() throws Exception {
        server = new LauncherServer().start(0);
        server.addApp("expenses", "Expenses", "https://expenses.example.test", null, PNG);
        File settings = File.createTempFile("gd-settings", ".json");
        String service = "com.garrobex.gdservice.appstore";
        Files.write(settings.toPath(), ("{\"applicationConfig\":{\"userId\":\"user1@example.test\"},\"serviceProviders\":[{"
                + "\"identifier\":\"" + service + "\",\"address\":\"" + service + "\",\"name\":\"App store\","
                + "\"services\":[{\"identifier\":\"" + service + "\",\"version\":\"1.0.0.0\",\"type\":\"server\"}],"
                + "\"servers\":[{\"server\":\"http://127.0.0.1\",\"port\":" + server.getPort() + ",\"priority\":1}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("gd.settings", settings.getPath());
    }

    @AfterClass
    public static void stopAppStore() {
        System.clearProperty("gd.settings");
        server.stop();
    }

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    @Test
    public void buttonOnWhitelistedScreenOpensLaunchPad() {
        shadowOf(Looper.getMainLooper()).idle();
        SetThemesScreen screen = Robolectric.buildActivity(SetThemesScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the container hands its click listener to the button inside it, which the user taps
        screen.getWindow().getDecorView().findViewById(R.id.launchpadButtonContainer).findViewById(R.id.launchpadButton).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LaunchPadActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void launchPadListsAppsFromTheAppStore() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        LaunchPadActivity pad = Robolectric.buildActivity(LaunchPadActivity.class).setup().get();
        RecyclerView apps = pad.findViewById(R.id.appsRecyclerView);
        for (int i = 0; i < 200 && apps.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Expenses", ((LaunchpadAppsAdapter) apps.getAdapter()).getItems().get(0).getApp().getTitle());
    }
}
