package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.store.MemberAccountDao;
import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import app.common.util.AppPreferences;
import app.contacts.model2.CallRecord;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.PhoneInfo;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.member.MemberAccount;
import app.voice.VoiceManager;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.executive.service.SecureSipService;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTOutgoingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTRecentCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTContactProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTCallManuallyInputHintsDialog;
import com.dravenex.secureline.ui.view.dravenex.util.ContactEntry;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CallTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return done.getAsBoolean();
    }

    /** A signed-in member whose account carries SIP settings, registered with the voice service. */
    private long signedInWithVoice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK, Manifest.permission.BLUETOOTH,
                Manifest.permission.VIBRATE, Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        MemberAccount member = new MemberAccount();
        member.setMemberId(me);
        member.setGlobalId("alice");
        member.setSipUrl("sip.test");
        member.setSipPort(5061);
        member.setSipProtocol("TLS");
        ArrayList<MemberAccount> accounts = new ArrayList<>(Collections.singletonList(member));
        MemberAccountDao.getInstance().addOrUpdate(accounts);
        SecureSipService service = Robolectric.setupService(SecureSipService.class);
        VoiceFacade.getInstance().attachService(service, service);
        VoiceManager.getInstance().registerAccounts("secret", accounts);
        assertTrue(await(() -> SipAccount.findByMemberId(me) != null));
        VoiceFacade.getInstance().getRegistrationState(me);
        assertTrue(await(() -> SipAccount.findByMemberId(me).isRegistrationPending()));
        return me;
    }

    /** The calls tab as the dashboard opens it; it puts the call log on top at once, which the user leaves. */
    private Activity openCallsTab() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(MainScreenTabHolderActivity.class,
                ScreenIntents.mainScreenIntent(app, MainScreenTabHolderActivity.TabPosition.CT_CALLS, 0L)).setup().get();
        await(() -> false);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return screen;
    }

    /** Ends the placed call, as the call screen would, so the line is idle for the next call. */
    private static void hangUp() throws InterruptedException {
        assertTrue(await(() -> CallSession.getActiveCall() != null));
        VoiceFacade.getInstance().hangup(CallSession.getActiveCall());
        assertTrue(await(() -> CallSession.getActiveCall() == null));
    }

    private static Object fragment(Activity screen, String tag) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void digitsTypedOnTheDialpadArePlacedAsACall() throws Exception {
        signedInWithVoice();
        Activity screen = openCallsTab();
        View keys = screen.findViewById(R.id.include_dial_pad);
        for (char digit : "15550001111".toCharArray()) {
            keys.findViewWithTag(String.valueOf(digit)).performClick();
        }
        screen.findViewById(R.id.call_btn).performClick();

        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CTOutgoingCallActivity.class.getName(), call.getComponent().getClassName());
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
        assertTrue(await(() -> recipient.getTag() instanceof ArrayList));
        recipient.performClick();
        await(() -> fragment(screen, CTCallManuallyInputHintsDialog.TAG) != null);
        ViewGroup hints = ((DialogFragment) fragment(screen, CTCallManuallyInputHintsDialog.TAG)).getView().findViewById(R.id.itemsContainer);
        for (int i = 0; i < hints.getChildCount(); i++) {
            View hint = hints.getChildAt(i).findViewById(R.id.clickableArea);
            if ("Ben".equals(((ContactEntry) hint.getTag()).getPrimaryValue())) {
                hint.performClick();
            }
        }
        // the pick reaches the dialpad over the event bus, which calls at once
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CTOutgoingCallActivity.class.getName(), call.getComponent().getClassName());
        hangUp();
    }

    @Test
    public void theCallLogIsListedAndItsInfoOpensTheCallersProfile() throws Exception {
        long me = signedInWithVoice();
        ContactInfo contact = new ContactInfo();
        contact.setId(9L);
        contact.setMemberId(42L);
        contact.setFirstName("Lyon");
        ContactManager.getInstance().saveContactsBatch(false, me, new ArrayList<>(Collections.singletonList(contact)));
        ContactBean caller = new ContactBean();
        caller.setMemberId(42L);
        caller.setStandardId(9L);
        caller.setFirstName("Lyon");
        caller.setPhoneNumber("15550001111");
        CallRecord call = new CallRecord();
        call.setLineId("line-1");
        call.setCallType(CallType.MISSED_CALL);
        call.setCallStatus(CallState.ENDED);
        call.setStartDate(System.currentTimeMillis() + 60000);
        call.setParticipants(new ArrayList<>(Collections.singletonList(caller)));
        CallRepository.getInstance().removeCallsFrom(me, Collections.singletonList(call));

        // the dialpad tab's recent-calls button opens the call log
        Activity tabs = openCallsTab();
        tabs.findViewById(R.id.recent_frame).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CTRecentCallActivity.class.getName(), open.getComponent().getClassName());
        Activity log = Robolectric.buildActivity(CTRecentCallActivity.class, open).setup().get();

        RecyclerView list = log.findViewById(R.id.callsRecyclerView);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // the newest call heads the log
        View row = list.getChildAt(0);
        assertEquals("Lyon", ((TextView) row.findViewById(R.id.recentCallName)).getText().toString());

        row.findViewById(R.id.infoButton).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(CTContactProfileActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(42L, details.getLongExtra("member_id_extra", 0));
    }
}
