package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import app.common.util.AppPreferences;
import app.data.manager.ContactManager;
import app.messaging.tasks.SyncManager;
import app.net.http2.TrustStore;
import backend.Backend;

import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTConferenceCallProfile;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTOutgoingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.CTAddConferenceParticipantActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.AddConferenceParticipantProgressDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.AddConferenceParticipantWarningDialogFragment;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.ProgramHost;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

/** A group's conference call from the calls tab, with the bridge's messages on the participant strip, from the signed-in start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConferenceCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String api;
    private String token;
    private long group;
    private long lina;
    private String tomasId;
    private ActivityController<CTOutgoingCallActivity> shown;
    private Activity screen;
    private Call call;
    private RecyclerView strip;

    @After
    public void endProcess() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    private static Core core() {
        return LinphoneManager.getCore();
    }

    /** The bridge's SIP MESSAGE of this type about these channels, sent on the call to it. */
    private void bridgeSends(String type, JSONObject... channels) throws Exception {
        JSONObject message = new JSONObject().put("type", type).put("bridge", new JSONObject().put("name", call.getRemoteAddress().getUsername()))
                .put("channels", new JSONArray(channels));
        assertNotNull(core().farPartySends(call.getRemoteAddress(), message.toString()));
    }

    /** The bridge's channel of the member with this global id. */
    private static JSONObject channel(String globalId, boolean admin) throws Exception {
        return new JSONObject().put("caller", new JSONObject().put("number", globalId)).put("admin", admin);
    }

    /** The view with this id in the strip's shown row with this name, or null. */
    private View inRow(String name, int id) {
        return StartedApp.rowShowing(strip, name, id);
    }

    /**
     * Ann, signed in with the group chat "Harbor night crew" of her, Tomas and Kofi (and Lina among her contacts), dials the
     * group's conference on the calls tab; the bridge answers and welcomes her, its admin, with Tomas in the call.
     */
    private void inTheGroupsConference() throws Exception {
        backend = new Backend().start(0);
        long tomas = backend.addMember("tomas@example.com", "Tomas", "Vale");
        long kofi = backend.addMember("kofi@example.com", "Kofi", "Mensah");
        lina = backend.addMember("lina@example.com", "Lina", "Ortiz");
        // the key pins an earlier sign-in stored (else requests wait behind the pin fetch)
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        api = StartedApp.signedInAt(backend);
        shadowOf(app).grantPermissions(ProgramHost.CALL_PERMISSIONS);
        Robolectric.buildActivity(CTDashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        long me = AppPreferences.getCachedTimestamp(app);
        StartedVoice.fromSignIn(me);
        // on her other device Ann added the three to her contacts and made the group chat
        token = StartedApp.token(api, "ann@example.com");
        StartedApp.post(api, "AddContacts", new JSONObject().put("AuthenticationToken", token).put("MemberIds", new JSONArray().put(tomas).put(kofi).put(lina)));
        group = StartedApp.servedConversation(api, "ann@example.com", "Harbor night crew", tomas, kofi);
        SyncManager.getInstance().syncContacts(me);
        assertTrue(StartedApp.waitFor(() -> ContactManager.getInstance().hasMemberContact(lina) && ContactManager.getInstance().hasMemberContact(tomas)));

        Activity tab = Robolectric.buildActivity(MainScreenTabHolderActivity.class,
                ScreenIntents.mainScreenIntent(app, MainScreenTabHolderActivity.TabPosition.CT_CALLS, 0L)).setup().get();
        shadowOf(app).clearNextStartedActivities();
        ((EditText) tab.findViewById(R.id.dialpad_input_field)).setText("C" + group);
        tab.findViewById(R.id.call_btn).performClick();
        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CTOutgoingCallActivity.class.getName(), open.getComponent().getClassName());
        shown = Robolectric.buildActivity(CTOutgoingCallActivity.class, open).setup();
        screen = shown.get();
        assertTrue(StartedApp.waitFor(() -> core().getCurrentCall() != null && core().getCurrentCall().getState() == Call.State.OutgoingRinging));
        call = core().getCurrentCall();
        assertEquals("C" + group, call.getRemoteAddress().getUsername());
        call.farPartyAnswers();
        assertTrue(StartedApp.waitFor(() -> call.getState() == Call.State.StreamsRunning));

        tomasId = ContactManager.getInstance().getContactById(tomas).getGlobalId();
        bridgeSends("ConfbridgeWelcome", channel(SipAccount.findByMemberId(me).getGlobalId(), true), channel(tomasId, false));
        strip = screen.findViewById(R.id.conferenceParticipantsList);
        assertTrue(StartedApp.waitFor(() -> inRow("Ann Lee", R.id.userAvatar) != null && inRow("Tomas Vale", R.id.userAvatar) != null));
    }

    /** End call ends it; the finished screen goes, as it would on a phone. */
    private void endCall() throws InterruptedException {
        screen.findViewById(R.id.buttonHangUp).performClick();
        assertTrue(StartedApp.waitFor(() -> call.getState() == Call.State.Released && screen.isFinishing()));
        shown.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theBridgesTalkingMuteAndLeaveShowOnTheParticipantStrip() throws Exception {
        inTheGroupsConference();
        bridgeSends("ConfbridgeTalking", channel(tomasId, false).put("talking_status", "on"));
        assertTrue(StartedApp.waitFor(() -> inRow("Tomas Vale", R.id.userAvatarTalkingStatus) instanceof ImageView talking && talking.isShown()));
        bridgeSends("ConfbridgeMute", channel(tomasId, false));
        assertTrue(StartedApp.waitFor(() -> inRow("Tomas Vale", R.id.muteIcon) instanceof ImageView icon
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_baseline_mic_off_white_24));
        bridgeSends("ConfbridgeLeave", channel(tomasId, false));
        assertTrue(StartedApp.waitFor(() -> inRow("Tomas Vale", R.id.userAvatar) == null && inRow("Ann Lee", R.id.userAvatar) != null));
        endCall();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theConferencesProfileListsTheGroupsMembers() throws Exception {
        inTheGroupsConference();
        Intent open = new Intent(app, CTConferenceCallProfile.class)
                .putExtra(CTConferenceCallProfile.callIdExtraKey, (long) CallSession.listLiveCalls().get(0).callId);
        Activity profile = Robolectric.buildActivity(CTConferenceCallProfile.class, open).setup().get();
        RecyclerView members = profile.findViewById(R.id.participantsList);
        StartedApp.shownRow(members, "Tomas Vale", R.id.userName);
        StartedApp.shownRow(members, "Kofi Mensah", R.id.userName);
        endCall();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aParticipantAddedInTheCallJoinsTheGroupAndTheBridgeCallsThem() throws Exception {
        inTheGroupsConference();
        screen.findViewById(R.id.buttonAddParticipant).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        CTAddConferenceParticipantActivity picker = Robolectric.buildActivity(CTAddConferenceParticipantActivity.class, pick).setup().get();
        View lists = picker.findViewById(R.id.tabFragmentContainer);
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(lists, "Lina") != null));
        View row = StartedApp.findWithText(lists, "Lina");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        StartedApp.clickable(row).performClick();
        assertTrue(StartedApp.waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag(AddConferenceParticipantWarningDialogFragment.TAG) != null));
        ((DialogFragment) picker.getSupportFragmentManager().findFragmentByTag(AddConferenceParticipantWarningDialogFragment.TAG))
                .getView().findViewById(R.id.buttonFirst).performClick();
        assertTrue(StartedApp.waitFor(picker::isFinishing));
        assertTrue(StartedApp.post(api, "GetConversationDetails", new JSONObject().put("AuthenticationToken", token).put("ConversationId", group))
                .getJSONArray("Participants").toString().contains("\"MemberId\":" + lina));

        // the progress's waves repeat without end: frames come as the clock moves, as on a phone, or idling never ends
        ShadowChoreographer.setPaused(true);
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the bridge is asked for Lina by her member id
        assertTrue(StartedApp.waitFor(() -> call.getDtmfSequence().endsWith("2" + lina + "#")));
        // she answers: the bridge says so, the progress closes and her channel joins
        assertNotNull(core().farPartySends(call.getRemoteAddress(), new JSONObject().put("type", "ConferenceJoiner").put("status", 1)
                .put("extension", call.getRemoteAddress().getUsername()).toString()));
        assertTrue(StartedApp.waitFor(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(AddConferenceParticipantProgressDialogFragment.TAG) == null));
        bridgeSends("ConfbridgeJoin", channel(ContactManager.getInstance().getContactById(lina).getGlobalId(), false));
        assertTrue(StartedApp.waitFor(() -> inRow("Lina Ortiz", R.id.userAvatar) != null && inRow("Tomas Vale", R.id.userAvatar) != null));
        endCall();
    }
}
