package com.dravenex.sl2_bb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dravenex.secureline.ui.controller.manager.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the system and a user do for the start: hands FCM's push token to the app, launches Launcher, starts the activities and services
 * the app asks for, answers permission prompts with Allow and taps Next/Accept until the screen named until.
 */
public final class ProgramHost {
    private static final String[] USER_TAPS = {"buttonNext", "btnAccept"};
    /** What the user allows on the permissions screen before signing in. */
    public static final String[] CALL_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK,
            Manifest.permission.BLUETOOTH, Manifest.permission.VIBRATE};
    /** The services started and not yet stopped, one instance per class, as the system keeps them. */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    /** The started screens, the front one last: a screen started over one stops it, and one that finished is destroyed, as a phone does. */
    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();

    private ProgramHost() {
    }

    /** Returns the screens reached, in order; writes a PNG of each into shots unless null. */
    public static List<Activity> startUntil(String until, File shots) throws Exception {
        RUNNING.clear();
        SCREENS.clear();
        // the phone's network, as a connected phone reports it
        StartedVoice.online();
        // As FCM does on a device, the push token reaches the app's listener service.
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("host-push-token");
        return runUntil(new Intent(RuntimeEnvironment.getApplication(), Launcher.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), until, shots);
    }

    /** Goes on from next, or else from what the app has started, until the screen named until. */
    public static List<Activity> runUntil(Intent next, String until, File shots) throws Exception {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        next = next != null ? next : host.getNextStartedActivity();
        List<Activity> screens = new ArrayList<>();
        Activity current = null;
        ShadowActivity.PermissionsRequest answered = null;
        for (int step = 0; step < 400; step++) {
            boolean reached = false;
            if (next != null && next.getComponent() == null) {
                System.out.println("  (the system would handle " + next.getAction() + ")");
            } else if (next != null) {
                current = launch(next);
                screens.add(current);
                System.out.println("Screen " + screens.size() + ": " + current.getClass().getSimpleName());
                if (shots != null) {
                    screenshot(current, new File(shots, screens.size() + "-" + current.getClass().getSimpleName() + ".png"));
                }
                reached = current.getClass().getSimpleName().equals(until);
            }
            current = destroyFinished(current);
            Intent service;
            while ((service = host.getNextStoppedService()) != null) {
                stop(service.getComponent().getClassName());
            }
            for (String running : new ArrayList<>(RUNNING.keySet())) {
                if (shadowOf(RUNNING.get(running).get()).isStoppedBySelf()) {
                    stop(running);
                }
            }
            if (reached) {
                break;
            }
            while ((service = host.getNextStartedService()) != null) {
                startService(service);
            }
            ShadowActivity.PermissionsRequest asked = current == null ? null : shadowOf(current).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                System.out.println("  allow " + Arrays.toString(asked.requestedPermissions));
                host.grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            } else if (step % 4 == 3 && current != null) {
                tap(current);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            next = host.getNextStartedActivity();
        }
        return screens;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!SCREENS.isEmpty()) {
            SCREENS.get(SCREENS.size() - 1).pause().stop();
        }
        // CLEAR_TOP finishes the screens above a started one of the same class and, as the app's screens have the standard launch mode
        // and the app asks for no SINGLE_TOP, that one too: a new one takes its place.
        int cleared = SCREENS.size();
        for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < SCREENS.size(); i++) {
            cleared = SCREENS.get(i).get().getClass() == screen ? i : cleared;
        }
        for (ActivityController<? extends Activity> above : SCREENS.subList(cleared, SCREENS.size())) {
            above.get().finish();
        }
        destroyFinished(SCREENS.size());
        SCREENS.add(Robolectric.buildActivity(screen, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
        return SCREENS.get(SCREENS.size() - 1).get();
    }

    /**
     * Destroys the screens that finished beneath the front one, and the front one if it finished and started no other, bringing the one
     * beneath it to the front, as the system does. Returns the screen then in front.
     */
    private static Activity destroyFinished(Activity current) {
        destroyFinished(SCREENS.size() - 1);
        ActivityController<? extends Activity> front = SCREENS.isEmpty() ? null : SCREENS.get(SCREENS.size() - 1);
        boolean nextStarted = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        if (front != null && front.get().isFinishing() && !nextStarted) {
            front.pause().stop();
            destroyFinished(SCREENS.size());
            if (!SCREENS.isEmpty()) {
                current = SCREENS.get(SCREENS.size() - 1).restart().resume().get();
                System.out.println("  back to " + current.getClass().getSimpleName());
            }
        }
        return current;
    }

    /** Destroys the screens among the first count (all stopped) that finished. */
    private static void destroyFinished(int count) {
        for (ActivityController<? extends Activity> screen : new ArrayList<>(SCREENS.subList(0, Math.max(count, 0)))) {
            if (screen.get().isFinishing()) {
                SCREENS.remove(screen);
                screen.destroy();
            }
        }
    }

    /** The screens started and not yet destroyed, the one in front last. */
    public static List<Activity> held() {
        List<Activity> held = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : SCREENS) {
            held.add(screen.get());
        }
        return held;
    }

    /** Starts a service the app asked for, as the system would: a running one gets the request in its onStartCommand. */
    @SuppressWarnings("unchecked")
    public static void startService(Intent intent) {
        try {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> running = RUNNING.get(service.getName());
            if (running == null) {
                running = Robolectric.buildService(service, intent).create();
                RUNNING.put(service.getName(), running);
            }
            running.withIntent(intent).startCommand(0, 1);
            reportRunning();
            System.out.println("  service " + service.getSimpleName());
        } catch (Exception e) {
            System.out.println("  service " + intent.getComponent().getShortClassName() + " failed: " + e);
        }
    }

    /** Destroys a running service the app or the service itself stopped. */
    private static void stop(String service) {
        ServiceController<? extends Service> running = RUNNING.remove(service);
        if (running != null) {
            running.destroy();
            System.out.println("  stopped " + service.substring(service.lastIndexOf('.') + 1));
            reportRunning();
        }
    }

    /** What ActivityManager.getRunningServices tells the app: its own running services. */
    private static void reportRunning() {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String name : RUNNING.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
            services.add(info);
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(services);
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

    /** Lets the app's threads and timers run (the main looper's clock moves on) until condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }
}
