package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.AuthenticateRequest;
import app.common.util.AppPreferences;
import app.contacts.model3.ContactInfo;
import app.conversation2.ConversationPage;
import app.conversation2.ConversationParticipant;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import b.a.a.a.a.f.enums.ConversationType;
import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation.ConversationProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.member_profile.MemberProfileActivity;
import com.dravenex.secureline.core.api.interfaces.SecureLineApi;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTSetAutomaticRepliesActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTSetPersonalSignatureActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.SecureLineFcmListenerService;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The profile screens' jobs, each from the signed-in start and the intent the app opens the screen with. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    /** Online and signed in to the local backend as Ann, as ScheduledMessagesTest does. */
    private void signInToBackend() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        backend = new Backend().start(8080);
        backend.addMember("ann@example.com", "Ann", "Lee");
        StartedApp.signedIn();
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("host-ann");
        String prefix = app.getString(R.string.dev_url_pre) + "127.0.0.1" + app.getString(R.string.dev_url_suff);
        AuthenticateRequest request = new AuthenticateRequest();
        request.setEmail("ann@example.com");
        request.setGdAuthToken("container-token");
        request.setAction(prefix);
        request.setDomainUrl(prefix);
        request.setVerificationToken("policy-token");
        request.updateVerificationHash();
        SecureLineApi.getInstance().registerListener(app, request);
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        return done.getAsBoolean();
    }

    static View findWithText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Ada King (member 42) as the contact sync stores her. */
    private long storeAda() {
        ContactInfo ada = new ContactInfo();
        ada.setMemberId(42);
        ada.setFirstName("Ada");
        ada.setLastName("King");
        long me = AppPreferences.getCachedTimestamp(app);
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, me, new ArrayList<>(Arrays.asList(ada))));
        return me;
    }

    private static ConversationParticipant participant(long id, long recipient) {
        ConversationParticipant p = new ConversationParticipant();
        p.setId(id);
        p.setType(ContactInfo.Visibility.Secure.ordinal());
        p.setRecipientId(recipient);
        return p;
    }

    @Test
    public void chatProfileButtonShowsTheParticipants() throws Exception {
        StartedApp.signedIn();
        long me = storeAda();
        app.conversation2.Conversation synced = new app.conversation2.Conversation();
        synced.setId(7L);
        synced.setType(ConversationType.Group.ordinal());
        synced.setSecure(true);
        synced.setSubject("team");
        synced.setCreatedTime(System.currentTimeMillis());
        ConversationPage page = new ConversationPage();
        page.setId(me);
        page.getItems().add(synced);
        assertTrue(ConversationManager.getInstance().updateMembers(page, null));
        ConversationManager.getInstance().updateParticipants(7L, new ArrayList<>(Arrays.asList(
                participant(1, me), participant(2, 42L))));
        CTConversationActivity chat = Robolectric.buildActivity(CTConversationActivity.class,
                ScreenIntents.conversationIntent(app, 7L, true, 0L)).setup().get();

        chat.findViewById(R.id.chatInfoButton).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        ConversationProfileActivity profile = Robolectric.buildActivity(ConversationProfileActivity.class, intent).setup().get();

        RecyclerView participants = profile.findViewById(R.id.participantsList);
        assertTrue(StartedApp.waitFor(() -> participants.getAdapter().getItemCount() == 2));
        participants.measure(0, 0);
        participants.layout(0, 0, 1000, 2000);
        assertNotNull(findWithText(participants, "Ada King"));
    }

    @Test
    public void memberProfileShowsTheMember() throws Exception {
        StartedApp.signedIn();
        storeAda();

        MemberProfileActivity profile = Robolectric.buildActivity(MemberProfileActivity.class,
                ScreenIntents.memberProfileIntent(app, 42L, true)).setup().get();

        assertTrue(StartedApp.waitFor(() -> findWithText(profile.getWindow().getDecorView(), "Ada King") != null));
    }

    @Test
    public void personalSignatureIsSentToTheServer() throws Exception {
        signInToBackend();
        CTSetPersonalSignatureActivity screen = Robolectric.buildActivity(CTSetPersonalSignatureActivity.class,
                ScreenIntents.personalSignatureIntent(app)).setup().get();

        ((EditText) screen.findViewById(R.id.personalSignatureInput)).setText("Ann Lee, Ops");
        screen.findViewById(R.id.updateSignatureButton).performClick();

        String saved = app.getString(R.string.personalSignatureUpdated);
        assertTrue(StartedApp.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void automaticRepliesAreSentToTheServer() throws Exception {
        signInToBackend();
        CTSetAutomaticRepliesActivity screen = Robolectric.buildActivity(CTSetAutomaticRepliesActivity.class,
                ScreenIntents.automaticRepliesIntent(app)).setup().get();
        assertTrue(StartedApp.waitFor(() -> screen.findViewById(R.id.settingsContainer).getVisibility() == View.VISIBLE));

        screen.findViewById(R.id.sendRepliesRadio).performClick();
        ((EditText) screen.findViewById(R.id.insideOrganizationText)).setText("Away until Monday");
        screen.findViewById(R.id.outsideOrganizationTab).performClick();
        ((EditText) screen.findViewById(R.id.outsideOrganizationText)).setText("Out of office");
        screen.findViewById(R.id.saveChanges).performClick();

        String saved = app.getString(R.string.sendAutoRepliesChangesSaved);
        assertTrue(StartedApp.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
    }
}
