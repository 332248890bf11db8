package com.solmetro.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravenex.secureline.shim.container.good.service.ICCServiceListener;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetThemesScreen;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.StartedApp;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.launcher.bis.security_screen.view.SecurityStatusActivity;
import com.solmetro.launcher.controller.LauncherController;
import com.solmetro.launcher.launchpad.adapter.LaunchpadAppsAdapter;
import com.solmetro.launcher.launchpad.model.SectionedItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import launcherserver.LauncherServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchPadJobsTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static LauncherServer server;
    private static SetThemesScreen screen;

    /** The container names the app store and presence servers (the stand-in here), a container app and the browser app, grants geo-analytics and holds a threat report. */
    @BeforeClass
    public static void startServers() throws Exception {
        server = new LauncherServer().start(0);
        server.addApp("expenses", "Expenses", "https://expenses.example.test", null, PNG);
        server.addApp("travel", "Travel", "https://travel.example.test", null, PNG);
        server.setPresence("user1@example.test", 6500, "in-a-meeting", "Planning");
        JSONArray providers = new JSONArray()
                .put(provider("com.garrobex.gdservice.appstore", "server"))
                .put(provider("com.solmetro.gdservice.enterprise.presence", "server"))
                .put(provider("com.solmetro.gdservice.open-url.http", "application").put("address", "com.solmetro.gdgma"))
                .put(provider("com.solmetro.gdservice.launch", "application").put("address", "com.example.notes").put("name", "Notes"));
        File settings = File.createTempFile("gd-settings", ".json");
        JSONObject report = new JSONObject().put("level", "MEDIUM").put("details", new JSONObject().put("behavioralRiskLevel", "MEDIUM").put("geozoneRiskLevel", "LOW"));
        Files.write(settings.toPath(), new JSONObject().put("applicationConfig", new JSONObject().put("userId", "user1@example.test"))
                .put("serviceProviders", providers).put("threatReport", report)
                .put("entitlements", new JSONObject().put("com.garrobex.entitlement.geoanalytics", new JSONArray().put("1.0.0.0")))
                .toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("gd.settings", settings.getPath());
    }

    private static JSONObject provider(String service, String type) throws Exception {
        return new JSONObject().put("identifier", service).put("address", service).put("name", service)
                .put("services", new JSONArray().put(new JSONObject().put("identifier", service).put("version", "1.0.0.0").put("type", type)))
                .put("servers", new JSONArray().put(new JSONObject().put("server", "http://127.0.0.1").put("port", server.getPort()).put("priority", 1)));
    }

    @AfterClass
    public static void stopServers() {
        System.clearProperty("gd.settings");
        server.stop();
    }

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    /** Signs in, opens a whitelisted screen and taps its launcher button; the LaunchPad opens once its apps arrived. */
    private static LaunchPadActivity openLaunchPad() throws Exception {
        StartedApp.signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen = Robolectric.buildActivity(SetThemesScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.getWindow().getDecorView().findViewById(R.id.launchpadButton).performClick();
        LaunchPadActivity pad = Robolectric.buildActivity(LaunchPadActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView apps = pad.findViewById(R.id.appsRecyclerView), favourites = pad.findViewById(R.id.favoritesRecyclerView);
        for (int i = 0; i < 200 && shown(apps) + shown(favourites) != 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return pad;
    }

    private static int shown(RecyclerView grid) {
        return grid.getChildCount() == grid.getAdapter().getItemCount() ? grid.getChildCount() : -1;
    }

    private static View appView(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.appName);
            if (name.getText().toString().equals(title)) return grid.getChildAt(i);
        }
        throw new AssertionError(title + " not shown");
    }

    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (SectionedItem item : ((LaunchpadAppsAdapter) grid.getAdapter()).getItems()) titles.add(item.getApp().getTitle());
        return titles;
    }

    private static void chooseFromOverflow(LaunchPadActivity pad, int item) {
        pad.findViewById(R.id.overflowButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private static float[] centre(View view, View in) {
        int[] a = new int[2], b = new int[2];
        view.getLocationInWindow(a);
        in.getLocationInWindow(b);
        return new float[] {a[0] - b[0] + view.getWidth() / 2f, a[1] - b[1] + view.getHeight() / 2f};
    }

    private static void touch(View target, int action, float[] at) {
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
    }

    @Test
    public void searchReorderAndFavouriteAnApp() throws Exception {
        LaunchPadActivity pad = openLaunchPad();
        RecyclerView apps = pad.findViewById(R.id.appsRecyclerView);
        pad.findViewById(R.id.searchButton).performClick();
        ((EditText) pad.findViewById(R.id.searchEditText)).setText("TRAV");
        RecyclerView results = pad.findViewById(R.id.searchResultsRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.getChildCount());
        assertEquals("Travel", ((TextView) results.getChildAt(1).findViewById(R.id.appText)).getText().toString());
        pad.findViewById(R.id.searchCloseButton).performClick();

        // drag the first app past the second
        chooseFromOverflow(pad, R.id.enableReordering);
        List<String> before = titles(apps);
        float[] from = centre(apps.getChildAt(0).findViewById(R.id.appName), apps);
        float[] to = centre(apps.getChildAt(1).findViewById(R.id.appName), apps);
        touch(apps, MotionEvent.ACTION_DOWN, from);
        touch(apps, MotionEvent.ACTION_MOVE, to);
        float[] past = {to[0] + (to[0] - from[0]) / 2, to[1] + (to[1] - from[1]) / 2};
        touch(apps, MotionEvent.ACTION_MOVE, past);
        touch(apps, MotionEvent.ACTION_UP, past);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pad.findViewById(R.id.finishDragModeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(before.get(1), before.get(0), before.get(2)), titles(apps));

        // drop Expenses on the favourites
        chooseFromOverflow(pad, R.id.enableEditFavorites);
        View expenses = appView(apps, "Expenses");
        touch(apps, MotionEvent.ACTION_DOWN, centre(expenses.findViewById(R.id.appName), apps));
        View favourites = pad.findViewById(R.id.favoritesContainer);
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            favourites.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(expenses).build());
        }
        pad.findViewById(R.id.finishDragModeButton).performClick();
        pad.finish();

        LaunchPadActivity again = openLaunchPad();
        assertEquals(List.of("Expenses"), titles(again.findViewById(R.id.favoritesRecyclerView)));
        assertFalse(titles(again.findViewById(R.id.appsRecyclerView)).contains("Expenses"));
    }

    /** The web apps are withdrawn, reported on the network thread, while an app is being dragged to a new place. */
    @Test
    public void webAppsWithdrawnDuringADragLeaveOnlyTheContainerApp() throws Exception {
        LaunchPadActivity pad = openLaunchPad();
        RecyclerView apps = pad.findViewById(R.id.appsRecyclerView);
        chooseFromOverflow(pad, R.id.enableReordering);
        float[] from = centre(apps.getChildAt(0).findViewById(R.id.appName), apps);
        float[] to = centre(apps.getChildAt(1).findViewById(R.id.appName), apps);
        touch(apps, MotionEvent.ACTION_DOWN, from);
        Thread network = new Thread(() -> LauncherController.peekInstance().onWebAppsLoaded(new ArrayList<>()));
        network.start();
        network.join();
        touch(apps, MotionEvent.ACTION_MOVE, to);
        float[] past = {to[0] + (to[0] - from[0]) / 2, to[1] + (to[1] - from[1]) / 2};
        touch(apps, MotionEvent.ACTION_MOVE, past);
        touch(apps, MotionEvent.ACTION_UP, past);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(List.of("Notes"), titles(apps));
        assertEquals(1, apps.getChildCount());
    }

    /** A search row tapped between a keystroke and the next layout is left alone; tapped again, it opens its app. */
    @Test
    public void searchRowTappedWhileTheResultsRefreshOpensOnTheNextTap() throws Exception {
        LaunchPadActivity pad = openLaunchPad();
        pad.findViewById(R.id.searchButton).performClick();
        EditText query = pad.findViewById(R.id.searchEditText);
        query.setText("TRA");
        RecyclerView results = pad.findViewById(R.id.searchResultsRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        query.append("V");
        results.getChildAt(1).findViewById(R.id.appSearchItemContent).performClick();
        assertFalse(pad.isFinishing());

        shadowOf(Looper.getMainLooper()).idle();
        results.getChildAt(1).findViewById(R.id.appSearchItemContent).performClick();
        assertTrue(pad.isFinishing());
    }

    @Test
    public void tappingAWebAppOpensItInTheBrowserAppThroughIcc() throws Exception {
        LaunchPadActivity pad = openLaunchPad();
        List<String> received = new ArrayList<>();
        GDService.setServiceListener(new GDServiceListener() {
            public void onReceiveMessage(String app, String service, String version, String method, Object params, String[] files, String id) {
                received.add(service + " " + method + " " + params);
            }
            public void onMessageSent(String app, String id, String[] files) { }
            public void onReceivingAttachmentFile(String app, String path, long size, String id) { }
            public void onReceivingAttachments(String app, int count, String id) { }
        });

        appView(pad.findViewById(R.id.appsRecyclerView), "Travel").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("com.solmetro.gdservice.open-url.http open https://travel.example.test"), received);
        assertTrue(pad.isFinishing());
    }

    /** The container still lists the browser app, but it does not answer: the user is told the web app failed to launch. */
    @Test
    public void tappingAWebAppWhoseBrowserAppDoesNotAnswerSaysSo() throws Exception {
        LaunchPadActivity pad = openLaunchPad();
        GDService.setServiceListener(null);
        try {
            appView(pad.findViewById(R.id.appsRecyclerView), "Travel").performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(pad.getString(R.string.launchpad_failed_to_launch) + "Travel.", ShadowToast.getTextOfLatestToast());
        } finally {
            GDService.setServiceListener(ICCServiceListener.getInstance());
        }
    }

    @Test
    public void tappingAContainerAppBringsItToTheFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, filter);
        LaunchPadActivity pad = openLaunchPad();

        appView(pad.findViewById(R.id.appsRecyclerView), "Notes").performClick();

        assertEquals(notes, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(pad.isFinishing());
    }

    @Test
    public void settingsTabReturnsToTheMainScreensOptions() throws Exception {
        MainAppManager.setFeatureEnabled(true); // as the Launcher does for a member whose device is registered
        LaunchPadActivity pad = openLaunchPad();

        pad.findViewById(R.id.launchpad_tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, shadowOf(pad).getResultCode());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainScreenTabHolderActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(MainScreenTabHolderActivity.TabPosition.CT_OPTIONS.ordinal(), main.getIntExtra("tabToOpen", -1));
    }

    @Test
    public void profileRowShowsThePresenceTheServerReports() throws Exception {
        LaunchPadActivity pad = openLaunchPad();
        ViewGroup row = (ViewGroup) pad.getSupportFragmentManager().findFragmentById(R.id.profile_row).getView();
        TextView presence = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(1);

        StartedApp.waitFor(() -> presence.getText().length() > 0);

        assertEquals("Planning", presence.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void shieldOpensTheSecurityScreenWithTheEnginesReport() throws Exception {
        LaunchPadActivity pad = openLaunchPad();
        View shield = pad.findViewById(R.id.shieldViewContainer);
        assertTrue(shield.isShown() && shield.getWidth() > 0 && shield.getHeight() > 0);
        assertEquals(pad.getString(R.string.accessibility_launcher_bis_status_shield_content_description, "MEDIUM"), shield.getContentDescription());

        shield.performClick();
        SecurityStatusActivity security = Robolectric.buildActivity(SecurityStatusActivity.class, shadowOf(pad).getNextStartedActivity()).setup().get();
        RecyclerView rows = security.findViewById(R.id.recyclerView);

        // the identity (behavioural) category ranks first at MEDIUM, geolocation at LOW, each collapsed, then the update time;
        // MEDIUM's shield and status dot are not the LOW green
        assertEquals(security.getString(R.string.bis_security_status_message_medium), ((TextView) security.findViewById(R.id.shapeTitleTV)).getText().toString());
        assertEquals(3, rows.getChildCount());
        assertEquals(List.of(security.getString(R.string.bis_security_risk_identity), security.getString(R.string.bis_security_risk_geolocation)),
                List.of(text(rows.getChildAt(0), R.id.titleTV), text(rows.getChildAt(1), R.id.titleTV)));
        Drawable dot = rows.getChildAt(0).findViewById(R.id.securityStatusIV).getBackground();
        assertEquals(R.drawable.ic_bis_yellow, shadowOf(dot).getCreatedFromResId());
        int green = ((ImageView) rows.getChildAt(1).findViewById(R.id.iconIV)).getBackgroundTintList().getDefaultColor();
        assertEquals(security.getColor(R.color.launcher_bis_security_status_low), green);
        assertFalse(List.of(colour(((ImageView) shield.findViewById(R.id.bisBadgeIV)).getDrawable()),
                colour(((ImageView) shield.findViewById(R.id.bisOvalIV)).getDrawable()), colour(dot)).contains(green));

        rows.getChildAt(1).findViewById(R.id.headerContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(security.getString(R.string.bis_security_geozone_location_message_low), text(rows.getChildAt(2), R.id.messageTV));
        rows.getChildAt(1).findViewById(R.id.headerContainer).performClick();
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    /** The container offers both Protect editions and entitles the member to both: each shows once. */
    @Test
    public void eachProtectEditionShowsOnce() throws Exception {
        String shared = System.getProperty("gd.settings");
        JSONObject settings = new JSONObject(new String(Files.readAllBytes(new File(shared).toPath()), StandardCharsets.UTF_8));
        for (String edition : new String[] {"com.garrobex.protect", "com.garrobex.protect.enterprise"}) {
            settings.getJSONArray("serviceProviders").put(provider("com.solmetro.gdservice.launch", "application").put("address", edition).put("name", "Protect"));
            settings.getJSONObject("entitlements").put(edition, new JSONArray().put("1.0.0.0"));
        }
        File both = File.createTempFile("gd-settings", ".json");
        Files.write(both.toPath(), settings.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("gd.settings", both.getPath());
        try {
            GDAndroid.getInstance().applicationInit(RuntimeEnvironment.getApplication());
            LaunchPadActivity pad = openLaunchPad();
            List<String> protect = new ArrayList<>();
            for (SectionedItem item : ((LaunchpadAppsAdapter) ((RecyclerView) pad.findViewById(R.id.appsRecyclerView)).getAdapter()).getItems()) {
                if (item.getApp().getTitle().equals("Protect")) protect.add(item.getApp().getPackageName());
            }
            protect.sort(null);
            assertEquals(List.of("com.garrobex.protect", "com.garrobex.protect.enterprise"), protect);
        } finally {
            System.setProperty("gd.settings", shared);
        }
    }

    private static int colour(Drawable shape) {
        return ((GradientDrawable) shape).getColor().getDefaultColor();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
