package com.dravenex.secureline.ui.view.dravenex.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cache.store.MemberStore;
import app.calls.sip.CallSession;
import app.common.util.AppPreferences;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.data.manager.ConversationManager;
import app.member.MemberAccount;
import backend.Backend;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.domain.CTAvailableActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.domain.CTDomainActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.CTNewMessageOrCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/** The dashboard, the main tab screen and the pull-down screens of a member signed in against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private CTDashboardActivity dashboard;

    @Before
    public void signIn() throws Exception {
        backend = new Backend().start(0);
        StartedApp.signedInAt(backend);
        dashboard = Robolectric.buildActivity(CTDashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartedApp.waitFor(() -> false);
    }

    @After
    public void endProcess() {
        backend.stop();
        FreshProcess.reset();
    }

    private static boolean shows(Activity screen, int text) {
        View found = StartedApp.findWithText(screen.getWindow().getDecorView(), screen.getString(text));
        return found != null && found.isShown();
    }

    /** The next start of the given screen (others started meanwhile are passed over), once the app's delayed posts have run. */
    private Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        StartedApp.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        assertNotNull(screen.getSimpleName() + " not started", found[0]);
        return found[0];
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
        Intent next = started(MainScreenTabHolderActivity.class);
        assertEquals(MainScreenTabHolderActivity.TabPosition.CT_MESSAGES.ordinal(), next.getIntExtra("tabToOpen", -1));

        // the quick links drop down under "+" and open the contacts tab
        dashboard.findViewById(R.id.buttonPlus).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.contactContainer).performClick();
        assertEquals(MainScreenTabHolderActivity.TabPosition.CT_CONTACTS.ordinal(), started(MainScreenTabHolderActivity.class).getIntExtra("tabToOpen", -1));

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
        assertTrue(shows(dashboard, R.string.update));
    }

    @Test
    public void theDashboardShowsTheAppVersion() {
        assertEquals(app.getString(R.string.dashboardAppVersion, "2.2.46BB"), ((TextView) dashboard.findViewById(R.id.appVersionTextView)).getText().toString());
    }

    @Test
    public void mainTabScreenSearchesWritesAMessageFromTheFabMenuAndSwitchesTheUser() throws Exception {
        dashboard.findViewById(R.id.messageBtnRight).performClick();
        MainScreenTabHolderActivity main = open(started(MainScreenTabHolderActivity.class));
        StartedApp.waitFor(() -> false);
        main.findViewById(R.id.searchButton).performClick();
        assertTrue(main.findViewById(R.id.toolbarSearch).isShown());

        main.findViewById(R.id.fab).performClick();
        CTFABSubMenu menu = open(started(CTFABSubMenu.class));
        View write = null;
        ViewGroup items = menu.findViewById(R.id.fab_submenu_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (menu.getString(R.string.fabWriteMessage).contentEquals(((TextView) item.findViewById(R.id.fab_submenu_description)).getText())) {
                write = item.findViewById(R.id.fab);
            }
        }
        assertNotNull(write);
        // writing a message opens the contact list to write to
        write.performClick();
        assertEquals(BaseContactsFragment.ContactTarget.MESSAGE.ordinal(), started(CTNewMessageOrCallActivity.class).getIntExtra("SCREEN_TARGET", -1));

        // Ann also belongs to a second organization, as the sign-in stores the members the server answers
        MemberAccount other = new MemberAccount();
        other.setMemberId(2002L);
        other.setOrganizationName("Other Org");
        MemberStore.getInstance().addOrUpdateMembers(new ArrayList<>(Collections.singletonList(other)));
        main.findViewById(R.id.domainTitle).performClick();
        CTDomainActivity domains = open(started(CTDomainActivity.class));
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(domains.getWindow().getDecorView(), "Other Org") != null));
        StartedApp.findWithText(domains.getWindow().getDecorView(), "Other Org").performClick();
        assertEquals(2002L, AppPreferences.getCachedTimestamp(app));
        assertTrue(StartedApp.waitFor(domains::isFinishing));
    }

    @Test
    public void pullDownScreensMoveTheMenuAndSetPresenceOnTheBackend() throws Exception {
        dashboard.findViewById(R.id.switchDomainButton).performClick();
        CTDomainActivity domains = open(started(CTDomainActivity.class));
        domains.findViewById(R.id.buttonLeftOrientation).performClick();
        StartedApp.waitFor(() -> false);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.icons_container_left).getVisibility());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.icons_container_right).getVisibility());

        dashboard.findViewById(R.id.presence_status).performClick();
        CTAvailableActivity presence = open(started(CTAvailableActivity.class));
        presence.findViewById(R.id.buttonBusy).performClick();
        TextView status = dashboard.findViewById(R.id.status_text);
        assertTrue(StartedApp.waitFor(() -> dashboard.getString(R.string.textBusy).contentEquals(status.getText())));
    }

    @Test
    public void theInCallBannerShowsWhileACallIsConnected() throws Exception {
        long me = AppPreferences.getCachedTimestamp(app);
        StartedVoice.forMember(me);
        VoiceCallListener.CallUserData data = new VoiceCallListener().new CallUserData();
        assertEquals(VoiceFacade.CallResult.VOICE_SUCCESS, VoiceCallUtils.placeCall(me, "15550001111", null, data));
        assertTrue(StartedApp.waitFor(() -> LinphoneManager.getCore().getCurrentCall() != null
                && LinphoneManager.getCore().getCurrentCall().getState() == Call.State.OutgoingRinging));
        // the far party answers
        Call call = LinphoneManager.getCore().getCurrentCall();
        call.farPartyAnswers();
        assertTrue(StartedApp.waitFor(() -> call.getState() == Call.State.StreamsRunning));

        dashboard = Robolectric.buildActivity(CTDashboardActivity.class, ScreenIntents.dashboardIntent(app)).setup().get();
        View banner = dashboard.findViewById(R.id.callInProgressBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        VoiceFacade.getInstance().hangup(CallSession.getActiveCall());
        assertTrue(StartedApp.waitFor(() -> banner.getVisibility() == View.GONE));
    }
}
