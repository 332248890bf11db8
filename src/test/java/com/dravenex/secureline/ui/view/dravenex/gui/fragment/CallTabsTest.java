package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.sip.CallSession;
import app.common.util.AppPreferences;
import app.contacts.model2.CallRecord;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.PhoneInfo;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import backend.Backend;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTOutgoingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTRecentCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTContactProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTAddStandardContactDialogForCalls;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTCallManuallyInputHintsDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRecentCallLongPressDialog;
import com.dravenex.secureline.ui.view.dravenex.util.ContactEntry;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.ProgramHost;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CallTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity log;
    private Backend backend;

    @After
    public void endProcess() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    /** A signed-in member whose account carries SIP settings, registered with the voice service. */
    private long signedInWithVoice() throws Exception {
        StartedVoice.online();
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        StartedVoice.forMember(me);
        return me;
    }

    /** The calls tab as the dashboard opens it; it puts the call log on top at once, which the user leaves. */
    private Activity openCallsTab() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(MainScreenTabHolderActivity.class,
                ScreenIntents.mainScreenIntent(app, MainScreenTabHolderActivity.TabPosition.CT_CALLS, 0L)).setup().get();
        StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return screen;
    }

    /** Ends the placed call, as the call screen would, so the line is idle for the next call. */
    private static void hangUp() throws InterruptedException {
        assertTrue(StartedApp.waitFor(() -> CallSession.getActiveCall() != null));
        VoiceFacade.getInstance().hangup(CallSession.getActiveCall());
        assertTrue(StartedApp.waitFor(() -> CallSession.getActiveCall() == null));
    }

    private static Object fragment(Activity screen, String tag) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void digitsTypedOnTheDialpadArePlacedAsACall() throws Exception {
        signedInWithVoice();
        dialled("15550001111");
        hangUp();
    }

    @Test
    public void pickingOneOfTheCallHintsCallsThatContact() throws Exception {
        long me = signedInWithVoice();
        // two contacts share an office line
        ArrayList<ContactInfo> synced = new ArrayList<>();
        for (String name : new String[]{"Bob", "Ben"}) {
            ContactInfo info = new ContactInfo();
            info.setMemberId(51 + synced.size());
            info.setFirstName(name);
            info.setPhoneNumber("15550002222");
            synced.add(info);
            PhoneInfo office = new PhoneInfo();
            office.setId(61 + synced.size());
            office.setMemberId(info.getMemberId());
            office.setPhoneNumber("15550002222");
            ContactManager.getInstance().addRoute(office);
        }
        ContactManager.getInstance().saveContactsBatch(false, me, synced);

        Activity screen = openCallsTab();
        View keys = screen.findViewById(R.id.include_dial_pad);
        for (char digit : "15550002222".toCharArray()) {
            keys.findViewWithTag(String.valueOf(digit)).performClick();
        }
        TextView recipient = screen.findViewById(R.id.call_recipient);
        assertTrue(StartedApp.waitFor(() -> recipient.getTag() instanceof ArrayList));
        recipient.performClick();
        StartedApp.waitFor(() -> fragment(screen, CTCallManuallyInputHintsDialog.TAG) != null);
        ViewGroup hints = ((DialogFragment) fragment(screen, CTCallManuallyInputHintsDialog.TAG)).getView().findViewById(R.id.itemsContainer);
        for (int i = 0; i < hints.getChildCount(); i++) {
            View hint = hints.getChildAt(i).findViewById(R.id.clickableArea);
            if ("Ben".equals(((ContactEntry) hint.getTag()).getDisplayName())) {
                hint.performClick();
            }
        }
        // the pick reaches the dialpad over the event bus, which calls at once
        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CTOutgoingCallActivity.class.getName(), call.getComponent().getClassName());
        hangUp();
    }

    /** Lyon's missed call in the log (a call from an unknown number without him), opened as the dialpad tab's recent-calls button opens it; returns its row. */
    private View callLogRow(boolean fromLyon) throws Exception {
        return callLogRow(fromLyon, false);
    }

    private View callLogRow(boolean fromLyon, boolean secure) throws Exception {
        long me;
        if (fromLyon) {
            me = signedInWithVoice();
        } else {
            backend = new Backend().start(0);
            StartedApp.signedInAt(backend);
            me = AppPreferences.getCachedTimestamp(app);
        }
        ContactInfo contact = new ContactInfo();
        contact.setId(9L);
        contact.setMemberId(42L);
        contact.setFirstName("Lyon");
        ContactManager.getInstance().saveContactsBatch(false, me, new ArrayList<>(Collections.singletonList(contact)));
        ContactBean caller = new ContactBean();
        if (fromLyon) {
            caller.setMemberId(42L);
            caller.setStandardId(9L);
            caller.setFirstName("Lyon");
        } else {
            caller.setHidden(true);
        }
        caller.setPhoneNumber("15550001111");
        CallRecord call = new CallRecord();
        call.setLineId("line-1");
        call.setCallType(CallType.MISSED_CALL);
        call.setCallStatus(CallState.ENDED);
        call.setStartDate(System.currentTimeMillis() + 60000);
        call.setSecure(secure);
        call.setParticipants(new ArrayList<>(Collections.singletonList(caller)));
        CallRepository.getInstance().addOrUpdateCallLogs(me, Collections.singletonList(call));

        Activity tabs = openCallsTab();
        tabs.findViewById(R.id.recent_frame).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CTRecentCallActivity.class.getName(), open.getComponent().getClassName());
        log = Robolectric.buildActivity(CTRecentCallActivity.class, open).setup().get();

        RecyclerView list = log.findViewById(R.id.callsRecyclerView);
        assertTrue(StartedApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    @Test
    public void theCallLogIsListedAndItsInfoOpensTheCallersProfile() throws Exception {
        View row = callLogRow(true);
        // the newest call heads the log
        assertEquals("Lyon", ((TextView) row.findViewById(R.id.recentCallName)).getText().toString());

        row.findViewById(R.id.infoButton).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(CTContactProfileActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(42L, details.getLongExtra("member_id_extra", 0));
    }

    /** Call, chosen from this call log row's long-press menu, opens the outgoing call screen; then hangs up. */
    private void callsBackFromTheLongPressMenu(View row) throws InterruptedException {
        row.findViewById(R.id.callItemArea).performLongClick();
        StartedApp.waitFor(() -> fragment(log, CTRecentCallLongPressDialog.TAG) != null);
        View menu = ((DialogFragment) fragment(log, CTRecentCallLongPressDialog.TAG)).getView();
        ((View) StartedApp.findWithText(menu, app.getString(R.string.call)).getParent()).performClick();

        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(CTOutgoingCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        hangUp();
    }

    @Test
    public void callFromTheCallLogsLongPressMenuCallsBack() throws Exception {
        callsBackFromTheLongPressMenu(callLogRow(true));
    }

    @Test
    public void aSecureCallBackWhoseLoggedNumberIsNotTheCallersGoesToHisVoiceNumber() throws Exception {
        View row = callLogRow(true, true);
        // Lyon's voice line, which the logged number is not
        MbnInfo2 line = new MbnInfo2();
        line.setId(71L);
        line.setMemberId(42L);
        line.setMbn("15550003333");
        line.setCreatedTime(System.currentTimeMillis());
        line.setOrganizationId("1");
        assertTrue(ContactManager.getInstance().saveMbnInfo(line));
        assertEquals("15550003333", ContactManager.getInstance().getPreferredNumber(42L, false));
        callsBackFromTheLongPressMenu(row);
    }

    @Test
    public void anUnknownCallerIsAddedAsAStandardContactFromTheCallLog() throws Exception {
        callLogRow(false).findViewById(R.id.callItemArea).performLongClick();
        StartedApp.waitFor(() -> fragment(log, CTRecentCallLongPressDialog.TAG) != null);
        View menu = ((DialogFragment) fragment(log, CTRecentCallLongPressDialog.TAG)).getView();
        ((View) StartedApp.findWithText(menu, app.getString(R.string.addContact)).getParent()).performClick();

        StartedApp.waitFor(() -> fragment(log, CTAddStandardContactDialogForCalls.TAG) != null);
        View add = ((DialogFragment) fragment(log, CTAddStandardContactDialogForCalls.TAG)).getDialog().getWindow().getDecorView();
        ((EditText) add.findViewById(R.id.first_name)).setText("Noor");
        ((EditText) add.findViewById(R.id.phone)).setText("15550001111");
        add.findViewById(R.id.done_btn).performClick();
        assertTrue(StartedApp.waitFor(() -> standardContacts().contains("Noor")));
    }

    /** The standard contacts the backend holds for Ann. */
    private String standardContacts() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.getBaseUrl() + "api/Mobile/ListStandardContacts").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(new org.json.JSONObject().put("AuthenticationToken", AppPreferences.getToken(app)).toString().getBytes());
            return new String(c.getInputStream().readAllBytes());
        } catch (Exception e) {
            return "";
        }
    }

    /** Ann signed in at the backend stand-in, whose sign-in reply carries her SIP account, on the dashboard with the voice service the app starts. */
    private Activity signedInForCalls() throws Exception {
        backend = new Backend().start(0);
        StartedApp.signedInAt(backend);
        shadowOf(app).grantPermissions(ProgramHost.CALL_PERMISSIONS);
        Activity dashboard = Robolectric.buildActivity(CTDashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartedVoice.fromSignIn(AppPreferences.getCachedTimestamp(app));
        return dashboard;
    }

    /** The number typed on the calls tab's dialpad and called: the in-call screen's intent, which the test checks is started. */
    private Intent dialled(String number) throws Exception {
        Activity tab = openCallsTab();
        View keys = tab.findViewById(R.id.include_dial_pad);
        for (char digit : number.toCharArray()) {
            keys.findViewWithTag(String.valueOf(digit)).performClick();
        }
        tab.findViewById(R.id.call_btn).performClick();
        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CTOutgoingCallActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    /** Bob's number typed on the dialpad and called: the in-call screen opens on the ringing call, which Bob answers. */
    private Activity callAnsweredByBob() throws Exception {
        backend.addMbn(backend.addMember("bob@example.com", "Bob", "Ray"), "15550003333");
        Intent open = dialled("15550003333");
        Activity screen = Robolectric.buildActivity(CTOutgoingCallActivity.class, open).setup().get();
        assertTrue(StartedApp.waitFor(() -> core().getCurrentCall() != null && core().getCurrentCall().getState() == Call.State.OutgoingRinging));
        Call call = core().getCurrentCall();
        call.farPartyAnswers();
        assertTrue(StartedApp.waitFor(() -> call.getState() == Call.State.StreamsRunning));
        return screen;
    }

    private static Core core() {
        return LinphoneManager.getCore();
    }

    @Test
    public void theSignInsSipAccountMakesTheDashboardsCallsLinkActive() throws Exception {
        Activity dashboard = signedInForCalls();
        assertTrue(StartedApp.waitFor(() -> dashboard.findViewById(R.id.phoneBtnLeft).hasOnClickListeners() || dashboard.findViewById(R.id.phoneBtnRight).hasOnClickListeners()));
    }

    @Test
    public void theInCallScreensButtonsMuteHoldSendDigitsRouteToTheSpeakerAndEndTheCall() throws Exception {
        signedInForCalls();
        Activity screen = callAnsweredByBob();
        Call call = core().getCurrentCall();
        screen.findViewById(R.id.buttonMute).performClick();
        assertTrue(StartedApp.waitFor(() -> !core().micEnabled()));
        screen.findViewById(R.id.buttonHold).performClick();
        assertTrue(StartedApp.waitFor(() -> call.getState() == Call.State.Paused));
        // the hold button takes a second tap two seconds on
        Thread.sleep(2100);
        screen.findViewById(R.id.buttonHold).performClick();
        assertTrue(StartedApp.waitFor(() -> call.getState() == Call.State.StreamsRunning));
        screen.findViewById(R.id.buttonKeypad).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.keypad_container).getVisibility());
        screen.findViewById(R.id.include_dial_pad).findViewWithTag("5").performClick();
        assertTrue(StartedApp.waitFor(() -> call.getDtmfSequence().contains("5")));
        screen.findViewById(R.id.buttonAudio).performClick();
        assertTrue(StartedApp.waitFor(() -> LinphoneManager.getAudioManager().isAudioRoutedToSpeaker()));
        screen.findViewById(R.id.buttonHangUp).performClick();
        assertTrue(StartedApp.waitFor(() -> call.getState() == Call.State.Released));
    }

    @Test
    public void theDialledCallIsListedInRecentCalls() throws Exception {
        signedInForCalls();
        Activity screen = callAnsweredByBob();
        screen.findViewById(R.id.buttonHangUp).performClick();
        assertTrue(StartedApp.waitFor(() -> CallSession.getActiveCall() == null));

        log = Robolectric.buildActivity(CTRecentCallActivity.class).setup().get();
        RecyclerView list = log.findViewById(R.id.callsRecyclerView);
        assertTrue(StartedApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Bob is no contact of the user: the row names the number dialled
        assertEquals("15550003333", ((TextView) list.getChildAt(0).findViewById(R.id.recentCallName)).getText().toString().replaceAll("\\D", ""));
    }
}
