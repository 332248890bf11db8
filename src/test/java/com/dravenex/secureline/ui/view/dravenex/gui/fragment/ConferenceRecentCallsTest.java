package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.calls.sip.CallSession;
import app.common.util.AppPreferences;
import app.net.http2.TrustStore;
import backend.Backend;

import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTOutgoingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTRecentCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.conference_call_profile.ConferenceCallProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.ProgramHost;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.SecureLineFcmListenerService;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Factory;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** Recent calls after a group's conference call and the profile its row opens, from the signed-in start. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceRecentCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @After
    public void endProcess() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    /** The in-call screen the app opened for the user's call; the far party answers and the user ends the call there, which closes it. */
    private void answeredAndEnded() throws Exception {
        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CTOutgoingCallActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<CTOutgoingCallActivity> shown = Robolectric.buildActivity(CTOutgoingCallActivity.class, open).setup();
        Activity screen = shown.get();
        assertTrue(StartedApp.waitFor(() -> LinphoneManager.getCore().getCurrentCall() != null
                && LinphoneManager.getCore().getCurrentCall().getState() == Call.State.OutgoingRinging));
        Call call = LinphoneManager.getCore().getCurrentCall();
        call.farPartyAnswers();
        assertTrue(StartedApp.waitFor(() -> call.getState() == Call.State.StreamsRunning));
        screen.findViewById(R.id.buttonHangUp).performClick();
        assertTrue(StartedApp.waitFor(() -> CallSession.getActiveCall() == null && screen.isFinishing()));
        shown.pause().stop().destroy();
    }

    /** Recent calls as the user sees them on the All page: the screen opens on the given page, and the user turns to all calls. */
    private RecyclerView allCalls(Activity log, RecentCallsFragment.CallsTab opensOn) throws Exception {
        ViewPager pages = log.findViewById(R.id.callsViewPager);
        assertTrue(StartedApp.waitFor(() -> pages.getCurrentItem() == opensOn.ordinal()));
        log.findViewById(R.id.allCalls).performClick();
        // the All page slides in as the screen's frames are drawn
        assertTrue(StartedApp.waitFor(() -> {
            pages.computeScroll();
            return pages.getScrollX() == 0;
        }));
        return log.findViewById(R.id.callsRecyclerView);
    }

    /** Kofi calls the user, the call service's push first registering her account, and hangs up before she answers. */
    private void missedCallFrom(long me, long kofi) throws Exception {
        String profile = "p--1--1--" + kofi + "--" + UUID.nameUUIDFromBytes("kofi@example.com".getBytes()) + "--Kofi(space)Mensah";
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("fcm")
                .addData("ActionModuleType", "19").addData("MemberId", String.valueOf(me)).addData("call_state", "call_incoming")
                .addData("caller_id", String.valueOf(kofi)).addData("channel_id", "line-8").addData("time_stamp", "2026-12-16T11:00:00")
                .addData("data", new JSONObject().put("CALLER_PROFILE", profile).toString()).build());
        assertTrue(StartedApp.waitFor(() -> LinphoneManager.getCore().getDefaultProxyConfig() != null
                && LinphoneManager.getCore().getDefaultProxyConfig().getState() == RegistrationState.Ok));
        CallParams params = LinphoneManager.getCore().createCallParams(null);
        params.addCustomHeader("X-DRAVENEX-CALLER_PROFILE", profile);
        Call call = LinphoneManager.getCore().farPartyCalls(Factory.instance().createAddress("sip:" + profile.split("--")[4] + "@127.0.0.1"), params);
        assertTrue(StartedApp.waitFor(() -> CallSession.getActiveCall() != null));
        call.terminate();
        assertTrue(StartedApp.waitFor(() -> CallSession.getActiveCall() == null));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theEndedConferenceIsListedWithTheEarlierCallsAndItsInfoOpensTheGroupsProfile() throws Exception {
        backend = new Backend().start(0);
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        String api = StartedApp.signedInAt(backend);
        shadowOf(app).grantPermissions(ProgramHost.CALL_PERMISSIONS);
        Robolectric.buildActivity(CTDashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        long me = AppPreferences.getCachedTimestamp(app);
        StartedVoice.fromSignIn(me);
        // Ann's group chat with Tomas and Kofi, made on her other device and fetched by the message sync
        long tomas = backend.addMember("tomas@example.com", "Tomas", "Berg");
        long kofi = backend.addMember("kofi@example.com", "Kofi", "Mensah");
        long group = StartedApp.servedConversation(api, "ann@example.com", "Harbor night crew", tomas, kofi);

        // Kofi's missed call, which the user returns from recent calls, coming back to the list when it ends
        missedCallFrom(me, kofi);
        ActivityController<CTRecentCallActivity> recent = Robolectric.buildActivity(CTRecentCallActivity.class).setup();
        // it opens on the missed calls, Kofi's not yet seen
        RecyclerView back = allCalls(recent.get(), RecentCallsFragment.CallsTab.MISSED);
        shadowOf(app).clearNextStartedActivities();
        StartedApp.shownRow(back, "Kofi Mensah", R.id.callItemArea).performClick();
        recent.pause().stop();
        answeredAndEnded();
        recent.restart().resume();
        // the list takes in the new call once, however many call events it got
        assertTrue(StartedApp.waitFor(() -> back.getAdapter().getItemCount() == 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, back.getAdapter().getItemCount());
        recent.get().findViewById(R.id.closeBtn).performClick();

        // the group's conference dialled from the calls tab as C and its id
        Activity tab = Robolectric.buildActivity(MainScreenTabHolderActivity.class,
                ScreenIntents.mainScreenIntent(app, MainScreenTabHolderActivity.TabPosition.CT_CALLS, 0L)).setup().get();
        shadowOf(app).clearNextStartedActivities();
        ((EditText) tab.findViewById(R.id.dialpad_input_field)).setText("C" + group);
        tab.findViewById(R.id.call_btn).performClick();
        answeredAndEnded();

        Activity log = Robolectric.buildActivity(CTRecentCallActivity.class).setup().get();
        RecyclerView list = allCalls(log, RecentCallsFragment.CallsTab.ALL);
        View conference = StartedApp.shownRow(list, "Harbor night crew", R.id.infoButton);
        assertTrue(StartedApp.findWithText((View) conference.getParent(), app.getString(R.string.audioConferenceCall)).isShown());
        StartedApp.shownRow(list, "Kofi Mensah", R.id.infoButton);
        assertEquals(3, list.getAdapter().getItemCount());

        shadowOf(app).clearNextStartedActivities();
        conference.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ConferenceCallProfileActivity.class.getName(), open.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(ConferenceCallProfileActivity.class, open).setup().get();
        TextView name = profile.findViewById(R.id.name);
        assertTrue(StartedApp.waitFor(() -> "Harbor night crew".equals(name.getText().toString())));
        assertEquals(app.getString(R.string.conversationProfileCreatedByYou), ((TextView) profile.findViewById(R.id.createdByText)).getText().toString());
        RecyclerView participants = profile.findViewById(R.id.participantsList);
        StartedApp.shownRow(participants, "Tomas Berg", R.id.userName);
        StartedApp.shownRow(participants, "Kofi Mensah", R.id.userName);

        profile.findViewById(R.id.messageConferenceBtn).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(CTConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group, chat.getLongExtra(CTConversationActivity.EXTRA_CONVERSATION_ID, -1));
    }
}
