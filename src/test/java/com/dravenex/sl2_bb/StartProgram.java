package com.dravenex.sl2_bb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.Launcher;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The host for the README start command. Robolectric has created CTAppExtension from the manifest;
 * this starts the local backend stand-in with the given user, launches Launcher and then does what the system and a user would: starts the
 * activities and services the app asks for, answers permission prompts with Allow and taps
 * Next/Accept until the dashboard. Each screen reached is printed and saved as a PNG.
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

    private static final String[] USER_TAPS = {"buttonNext", "btnAccept"};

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
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        // As FCM does on a device, the push token reaches the app's listener service.
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("host-" + user);

        Intent next = new Intent(app, Launcher.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = null;
        ShadowActivity.PermissionsRequest answered = null;
        int screens = 0;
        for (int step = 0; step < 400; step++) {
            if (next != null && next.getComponent() == null) {
                System.out.println("  (the system would handle " + next.getAction() + ")");
            } else if (next != null) {
                current = launch(next);
                screens++;
                System.out.println("Screen " + screens + ": " + current.getClass().getSimpleName());
                screenshot(current, new File(shots, screens + "-" + current.getClass().getSimpleName() + ".png"));
                if (current.getClass().getSimpleName().equals(until)) {
                    break;
                }
            }
            Intent service;
            while ((service = host.getNextStartedService()) != null) {
                startService(service);
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                System.out.println("  allow " + Arrays.toString(asked.requestedPermissions));
                host.grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            } else if (step % 4 == 3) {
                tap(current);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            next = host.getNextStartedActivity();
        }
        backend.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
            System.out.println("  service " + service.getSimpleName());
        } catch (Exception e) {
            System.out.println("  service " + intent.getComponent().getShortClassName() + " failed: " + e);
        }
    }

    /** Taps the first of the user's buttons the screen shows. */
    private static void tap(Activity screen) {
        for (String name : USER_TAPS) {
            int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
            View button = id == 0 ? null : screen.findViewById(id);
            if (button != null && button.isShown()) {
                System.out.println("  tap " + name);
                button.performClick();
                return;
            }
        }
    }

    private static void screenshot(Activity screen, File png) {
        View root = screen.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("  no screenshot: " + e);
        }
    }
}
