package com.dravenex.secureline.ui.view.dravenex.gui.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import app.common.util.AppPreferences;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.data.manager.CallRepository;
import app.member.MemberAccount;
import app.voice.VoiceManager;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.executive.service.SecureSipService;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A call placed through the voice service opens the call screen and lands in the call log. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    @Test
    public void placedCallReachesCallScreenAndCallLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK, Manifest.permission.BLUETOOTH,
                Manifest.permission.VIBRATE, Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        AppPreferences.setUserLoggedIn(app, true);
        AppPreferences.hasValidTime(7L, app);
        MemberAccount member = new MemberAccount();
        member.setMemberId(7L);
        member.setGlobalId("alice");
        member.setSipUrl("sip.test");
        member.setSipPort(5061);
        member.setSipProtocol("TLS");

        SecureSipService service = Robolectric.setupService(SecureSipService.class);
        VoiceFacade.getInstance().attachService(service, service);
        VoiceManager.getInstance().registerAccounts("secret", new ArrayList<>(Collections.singletonList(member)));
        await(() -> SipAccount.findByMemberId(7L) != null);
        VoiceFacade.getInstance().getRegistrationState(7L);
        await(() -> SipAccount.findByMemberId(7L).isRegistrationPending());

        VoiceCallListener.CallUserData data = new VoiceCallListener().new CallUserData();
        assertEquals(VoiceFacade.CallResult.VOICE_SUCCESS, VoiceCallUtils.placeCall(7L, "15550001111", null, data));

        await(() -> shadowOf(app).peekNextStartedActivity() != null && data.callId != -1);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CTOutgoingCallActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(CallType.OUTGOING_CALL, CallRepository.getInstance().getCall(data.callId).getCallType());

        await(() -> CallSession.getActiveCall() != null && LinphoneManager.getCore().getCallsNb() == 1);
        VoiceFacade.getInstance().hangup(CallSession.getActiveCall());
        await(() -> CallRepository.getInstance().getCall(data.callId).getCallStatus() == CallState.ENDED);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }
}
