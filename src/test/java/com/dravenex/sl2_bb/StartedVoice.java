package com.dravenex.sl2_bb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.calls.sip.SipAccount;
import app.member.MemberAccount;
import app.voice.VoiceManager;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.executive.service.SecureSipService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Collections;

/** The voice service as the app runs it for a member, with the member's SIP account registered (the call permissions granted). */
public final class StartedVoice {
    private StartedVoice() {
    }

    /** The device is online; call before the main app starts, which reads the network state once. */
    public static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
    }

    /**
     * The voice service as the app starts it once the dashboard is up (the user allowed the call permissions before), with
     * the member's SIP account from the sign-in.
     */
    public static void fromSignIn(long memberId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        StartedApp.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            ProgramHost.startService(service);
        }
        ProgramHost.await(() -> SipAccount.findByMemberId(memberId) != null);
    }

    public static void forMember(long memberId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ProgramHost.CALL_PERMISSIONS);
        MemberAccount member = new MemberAccount();
        member.setMemberId(memberId);
        member.setGlobalId("member-" + memberId);
        member.setSipUrl("sip.test");
        member.setSipPort(5061);
        member.setSipProtocol("TLS");
        SecureSipService service = Robolectric.setupService(SecureSipService.class);
        VoiceFacade.getInstance().attachService(service, service);
        VoiceManager.getInstance().registerAccounts("secret", new ArrayList<>(Collections.singletonList(member)));
        ProgramHost.await(() -> SipAccount.findByMemberId(memberId) != null);
        VoiceFacade.getInstance().getRegistrationState(memberId);
        ProgramHost.await(() -> SipAccount.findByMemberId(memberId).isRegistrationPending());
    }
}
