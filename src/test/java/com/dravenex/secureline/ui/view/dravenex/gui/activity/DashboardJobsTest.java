package com.dravenex.secureline.ui.view.dravenex.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.chat.request.AuthenticateRequest;
import app.common.util.AppPreferences;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.data.manager.ConversationManager;
import app.net.http2.TrustStore;
import backend.Backend;

import com.dravenex.secureline.core.api.interfaces.SecureLineApi;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.domain.CTAvailableActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.domain.CTDomainActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.SecureLineFcmListenerService;
import com.dravenex.sl2_bb.StartedApp;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.List;

/** The dashboard, the main tab screen and the pull-down screens of a member signed in against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private CTDashboardActivity dashboard;

    @Before
    public void signIn() throws Exception {
        backend = new Backend();
        backend.addMember("ann@example.com", "Ann", "Lee");
        backend.start(8080);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // FCM hands the app its push token; the key pins an earlier sign-in stored
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("push-ann");
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        // the request TaskDispatcher.loginWithDetails sends once the container token is in
        String prefix = app.getString(R.string.dev_url_pre) + "127.0.0.1" + app.getString(R.string.dev_url_suff);
        AuthenticateRequest request = new AuthenticateRequest();
        request.setEmail("ann@example.com");
        request.setGdAuthToken("container-token");
        request.setAction(prefix);
        request.setDomainUrl(prefix);
        request.setVerificationToken("policy-token");
        request.updateVerificationHash();
        SecureLineApi.getInstance().registerListener(app, request);
        StartedApp.signedIn();
        dashboard = Robolectric.buildActivity(CTDashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartedApp.waitFor(() -> false);
    }

    @After
    public void endProcess() {
        backend.stop();
        FreshProcess.reset();
    }

    /** Runs the background threads and the main looper, its clock moving with them, until done holds (at most four seconds). */
    private static boolean settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.getAsBoolean();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean shows(Activity screen, int text) {
        return shows(screen.getWindow().getDecorView(), screen.getString(text));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dashboardShowsUnreadBadgeOpensQuickLinksAndOffersTheUpdate() throws Exception {
        // a conversation with three unread messages, as a conversation-list sync stores it
        Conversation synced = new Conversation();
        synced.setId(7L);
        synced.setUnreadMessagesCount(3);
        ConversationPage page = new ConversationPage();
        page.setId(AppPreferences.getCachedTimestamp(app));
        page.getItems().add(synced);
        assertTrue(ConversationManager.getInstance().updateMembers(page, null));
        dashboard = Robolectric.buildActivity(CTDashboardActivity.class, ScreenIntents.dashboardIntent(app)).setup().get();
        TextView badge = dashboard.findViewById(R.id.messageBtnRight).findViewById(R.id.badgeText);
        assertTrue(StartedApp.waitFor(() -> "3".contentEquals(badge.getText())));

        dashboard.findViewById(R.id.messageBtnRight).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MainScreenTabHolderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainScreenTabHolderActivity.TabPosition.CT_MESSAGES.ordinal(), next.getIntExtra("tabToOpen", -1));

        // Play's in-app update: the library's fake store announces a flexible update
        Field field = CTDashboardActivity.class.getDeclaredField("appUpdateManager");
        field.setAccessible(true);
        app.update.AppUpdateManager updates = (app.update.AppUpdateManager) field.get(dashboard);
        FakeAppUpdateManager store = new FakeAppUpdateManager(app);
        Field inner = app.update.AppUpdateManager.class.getDeclaredField("updateManager");
        inner.setAccessible(true);
        inner.set(updates, store);
        store.setUpdateAvailable(2);
        updates.checkForFlexibleUpdate(dashboard);
        assertTrue(StartedApp.waitFor(() -> shows(dashboard, R.string.appUpdateAvailable)));
        assertTrue(shows(dashboard.getWindow().getDecorView(), dashboard.getString(R.string.update)));
    }

    @Test
    public void mainTabScreenSearchesAndItsFabOpensTheComposeMenu() throws Exception {
        dashboard.findViewById(R.id.messageBtnRight).performClick();
        MainScreenTabHolderActivity main = open(shadowOf(dashboard).getNextStartedActivity());
        StartedApp.waitFor(() -> false);
        main.findViewById(R.id.searchButton).performClick();
        assertTrue(main.findViewById(R.id.toolbarSearch).isShown());

        main.findViewById(R.id.fab).performClick();
        CTFABSubMenu menu = open(shadowOf(main).getNextStartedActivity());
        View write = null;
        ViewGroup items = menu.findViewById(R.id.fab_submenu_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (menu.getString(R.string.fabWriteMessage).contentEquals(((TextView) item.findViewById(R.id.fab_submenu_description)).getText())) {
                write = item.findViewById(R.id.fab);
            }
        }
        assertNotNull(write);
    }

    @Test
    public void pullDownScreensMoveTheMenuAndSetPresenceOnTheBackend() throws Exception {
        dashboard.findViewById(R.id.switchDomainButton).performClick();
        CTDomainActivity domains = open(shadowOf(dashboard).getNextStartedActivity());
        domains.findViewById(R.id.buttonLeftOrientation).performClick();
        StartedApp.waitFor(() -> false);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.icons_container_left).getVisibility());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.icons_container_right).getVisibility());

        dashboard.findViewById(R.id.presence_status).performClick();
        CTAvailableActivity presence = open(shadowOf(dashboard).getNextStartedActivity());
        presence.findViewById(R.id.buttonBusy).performClick();
        TextView status = dashboard.findViewById(R.id.status_text);
        assertTrue(settle(() -> dashboard.getString(R.string.textBusy).contentEquals(status.getText())));
    }
}
