package com.dravenex.sl2_bb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.cache.store.MemberAccountDao;
import app.calls.sip.SipAccount;
import app.member.MemberAccount;
import app.voice.VoiceManager;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.executive.service.SecureSipService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/** The voice service as the app runs it for a member, with the member's SIP account registered (the call permissions granted). */
public final class StartedVoice {
    private static ServiceController<SecureSipService> service;

    private StartedVoice() {
    }

    /** Ends the voice service, its SIP engine and accounts, as the end of the process does (FreshProcess.reset). */
    static void stop() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        if (LinphoneManager.isInstanciated()) {
            LinphoneManager.getInstance().destroy();
        }
        for (Iterator<SipAccount> accounts = SipAccount.iterateAccounts(); accounts.hasNext(); ) {
            accounts.next().reset();
        }
    }

    /**
     * The device is online, its network reaching the internet and validated as a connected phone reports it; call before the
     * main app starts, which reads the network state once.
     */
    public static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
    }

    /**
     * The voice service as the app starts it once the dashboard is up (the user allowed the call permissions before), with
     * the member's SIP account from the sign-in.
     */
    public static void fromSignIn(long memberId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        StartedApp.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent requested = shadowOf(app).getNextStartedService();
        if (!SecureSipService.class.getName().equals(requested.getComponent().getClassName())) {
            throw new AssertionError("the app started " + requested);
        }
        service = Robolectric.buildService(SecureSipService.class, requested).create().startCommand(0, 1);
        ProgramHost.await(() -> SipAccount.findByMemberId(memberId) != null);
    }

    /** The voice service started and attached with the call permissions granted; it creates the accounts the sign-in stored. */
    public static void attached() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ProgramHost.CALL_PERMISSIONS);
        service = Robolectric.buildService(SecureSipService.class).create();
        VoiceFacade.getInstance().attachService(service.get(), service.get());
    }

    /**
     * The voice service with the member's SIP account registered: the account the sign-in stored, or, where the test
     * started without a sign-in reply (StartedApp.signedIn), one set up by hand.
     */
    public static void forMember(long memberId) throws InterruptedException {
        attached();
        if (MemberAccountDao.getInstance().getSipUrl(memberId).isEmpty()) {
            MemberAccount member = new MemberAccount();
            member.setMemberId(memberId);
            member.setGlobalId("member-" + memberId);
            member.setSipUrl("sip.test");
            member.setSipPort(5061);
            member.setSipProtocol("TLS");
            VoiceManager.getInstance().registerAccounts("secret", new ArrayList<>(Collections.singletonList(member)));
        }
        ProgramHost.await(() -> SipAccount.findByMemberId(memberId) != null);
        VoiceFacade.getInstance().registerAccount(memberId);
        ProgramHost.await(() -> SipAccount.findByMemberId(memberId).isRegistrationPending());
    }
}
