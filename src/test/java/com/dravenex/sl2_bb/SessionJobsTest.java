package com.dravenex.sl2_bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppPreferences;
import app.calls.sip.CallSession;
import app.calls.sip.SipAccount;
import app.contacts.model2.CallType;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.data.manager.MessageRepository;
import app.net.http2.TrustStore;
import app.cache.store.MemberAccountDao;
import app.settings.cache.ConfigCache;
import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;
import com.dravenex.secureline.core.timers.backoffice.PullContactsTimer;
import com.dravenex.secureline.core.timers.messaging.PullMessagesTimer;
import com.dravenex.secureline.shim.android.system.linkify.CTSecureSl2ConversationChooser;
import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.dravenex.secureline.shim.container.good.service.ICCServiceListener;
import com.dravenex.secureline.timer.ForegroundSyncTimer;
import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTIncomingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTOutgoingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTRecentCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTQuickMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.QuickResponseAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTCreateConversationPageForGood;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareDialogActivity;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** Jobs of a member signed in against the backend stand-in, while Bob, another member, uses it from his app. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String api;
    private long user;
    private long bob;

    /** The container's settings with a mail, a browser and a file app installed beside this one. */
    @BeforeClass
    public static void containerWithMailBrowserAndFileApps() throws Exception {
        StartedApp.containerWithApps(new String[]{"Mail", "com.solmetro.gfeservice.send-email"}, new String[]{"Browser", "com.solmetro.gdservice.open-url.http"},
                new String[]{"Files", "com.solmetro.gdservice.transfer-file"});
    }

    @AfterClass
    public static void defaultContainer() {
        System.clearProperty("gd.settings");
    }

    @Before
    public void signIn() throws Exception {
        backend = new Backend().start(0);
        bob = backend.addMember("bob@example.com", "Bob", "Ray");
        // the key pins an earlier sign-in stored
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        api = StartedApp.signedInAt(backend);
        user = AppPreferences.getCachedTimestamp(app);
    }

    @After
    public void stopBackend() {
        backend.stop();
        FreshProcess.reset();
    }

    @Test
    public void pushesFetchTheNewMessageAndTheChangedConfiguration() throws Exception {
        long[] sent = sendAsBob("Hello from Bob");
        push("ActionModuleType", "16", "NotificationValue", "2", "MemberId", String.valueOf(user),
                "ConversationId", String.valueOf(sent[0]), "RelatedEntityId", String.valueOf(sent[1]));
        StartedApp.waitFor(() -> MessageRepository.getInstance().getMessageWithSender(sent[1]) != null);
        assertEquals("Hello from Bob", MessageRepository.getInstance().getMessageWithSender(sent[1]).getBody());

        backend.setConfiguration("Messaging", new JSONObject("{\"Media\":{\"Basic\":{\"Size\":{\"Key\":\"Maximum media file size (bytes)\",\"Value\":\"5000\"}}}}"));
        push("ActionModuleType", "13", "NotificationValue", "2", "OrganizationId", "1");
        assertTrue(StartedApp.waitFor(() -> ConfigCache.getInstance().getMaxMediaFileSize(user) == 5000));
    }

    @Test
    public void aChangedConfigurationWithANullFieldStillArrives() throws Exception {
        backend.setConfiguration("Messaging", new JSONObject("{\"Media\":{\"Basic\":{\"Size\":{\"Key\":\"Maximum media file size (bytes)\",\"Note\":null,\"Value\":\"5000\"}}}}"));
        push("ActionModuleType", "13", "NotificationValue", "2", "OrganizationId", "1");
        assertTrue(StartedApp.waitFor(() -> ConfigCache.getInstance().getMaxMediaFileSize(user) == 5000));
    }

    @Test
    public void aSipPortTheServerChangesReachesTheVoiceAccountWithTheDashboardsSync() throws Exception {
        assertEquals(5061, MemberAccountDao.getInstance().getSipPort(user));
        backend.setSipPort(user, 5062);
        onTheDashboard();
        assertTrue(StartedApp.waitFor(() -> MemberAccountDao.getInstance().getSipPort(user) == 5062));
    }

    @Test
    public void aPushedMessageIsNotifiedAndItsActionsDismissMarkReadAndReply() throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // the user swipes the first message's notification away: the next message is notified anew
        StatusBarNotification first = pushed("Hello Ann", manager);
        manager.cancel(first.getId());
        first.getNotification().deleteIntent.send();
        Notification second = pushed("Are you there?", manager).getNotification();
        assertNotEquals(first.getId(), shown(manager, "Are you there?").getId());

        // Mark as read: the notification goes, Bob sees the message read
        long secondId = lastMessage().getLong("Id");
        NotificationCompat.getAction(second, 1).getActionIntent().send();
        assertTrue(StartedApp.waitFor(() -> shown(manager, "Are you there?") == null));
        assertTrue(StartedApp.waitFor(() -> readByUser(secondId)));

        // Reply typed into the notification: Bob receives the answer
        NotificationCompat.Action reply = NotificationCompat.getAction(pushed("Call me", manager).getNotification(), 0);
        Intent typed = new Intent();
        Bundle text = new Bundle();
        text.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "On my way");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        reply.getActionIntent().send(app, 0, typed);
        assertTrue(StartedApp.waitFor(() -> "On my way".equals(lastMessage().optString("Body"))));
    }

    @Test
    public void aMessageFromAMemberNotAmongTheContactsIsNotifiedUnderTheSendersName() throws Exception {
        Notification shown = pushed("Hi, Bob here", app.getSystemService(NotificationManager.class)).getNotification();
        assertEquals("Bob Ray", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void theSignInSchedulesThePullTimersWhichFetchNewMessagesAndContacts() throws Exception {
        Map<String, PendingIntent> timers = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            timers.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm.operation);
        }
        assertTrue(timers.toString(), timers.keySet().containsAll(List.of(PullMessagesTimer.class.getName(),
                PullContactsTimer.class.getName(), ForegroundSyncTimer.class.getName())));

        // no push reaches the app: the messages timer's next tick fetches Bob's message
        long[] sent = sendAsBob("Hello from Bob");
        timers.get(PullMessagesTimer.class.getName()).send();
        assertTrue(StartedApp.waitFor(() -> MessageRepository.getInstance().getMessageWithSender(sent[1]) != null));

        // the member adds Bob to the contacts on another device: the contacts timer's next tick fetches him
        post("AddContacts", new JSONObject().put("AuthenticationToken", token("ann@example.com")).put("MemberIds", new JSONArray().put(bob)));
        timers.get(PullContactsTimer.class.getName()).send();
        assertTrue(StartedApp.waitFor(() -> ContactManager.getInstance().hasMemberContact(bob)));
    }

    @Test
    public void afterALockAndUnlockThePullTimersAreSetAgainAndPullANewMessage() throws Exception {
        GDAndroid.executeRemoteLock();
        assertTrue(StartedApp.waitFor(() -> alarm(PullMessagesTimer.class) == null));
        // the member opens the app again: the container unlocks it and the dashboard reopens
        Robolectric.buildActivity(Launcher.class).setup();
        assertTrue(StartedApp.waitFor(() -> alarm(PullContactsTimer.class) != null && alarm(ForegroundSyncTimer.class) != null));
        long[] sent = sendAsBob("Still there?");
        alarm(PullMessagesTimer.class).send();
        assertTrue(StartedApp.waitFor(() -> MessageRepository.getInstance().getMessageWithSender(sent[1]) != null));
    }

    private PendingIntent alarm(Class<?> timer) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(timer.getName())) {
                return alarm.operation;
            }
        }
        return null;
    }

    @Test
    public void anotherAppOpensAConversationTheAppHasNotFetchedYet() throws Exception {
        long conversation = sendAsBob("Hi")[0];
        Intent open = new Intent("com.dravenex.sl2.intent.ACTION_OPEN_CONVERSATION").putExtra(CTSecureSl2ConversationChooser.extraConversationId, conversation);
        assertEquals(CTSecureSl2ConversationChooser.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        shadowOf(app).clearNextStartedActivities();
        CTSecureSl2ConversationChooser chooser = Robolectric.buildActivity(CTSecureSl2ConversationChooser.class, open).setup().get();

        Intent chat = nextScreen();
        assertEquals(CTConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(conversation, chat.getLongExtra("conversation_id_extra", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void containerAppsSendTextPlaceCallsAndTransferFilesThroughTheIccServices() throws Exception {
        HashMap<String, Object> bob = new HashMap<>();
        bob.put("addresses", new HashMap<>(Map.of("value", "+1 (555) 000-2222")));
        bob.put("displayName", "Bob");
        shadowOf(app).clearNextStartedActivities();
        // the member has no business number to address a phone number from: the new-conversation page opens with the error
        iccRequest("send-text-message", "sendTextMessage", bob, null);
        Intent text = nextScreen();
        assertEquals(CTCreateConversationPageForGood.class.getName(), text.getComponent().getClassName());
        assertEquals("ACTION_CREATE_SHOW_ERROR", text.getStringExtra("action"));

        // the member's voice account is on, but the voice service has not started: the call fails and the calls tab opens
        iccRequest("place-call", "placeCall", bob, null);
        assertEquals(MainScreenTabHolderActivity.class.getName(), nextScreen().getComponent().getClassName());

        // the container hands the file over in its secure storage
        try (OutputStream out = new com.solmetro.gd.file.FileOutputStream("/notes.txt")) {
            out.write("notes".getBytes(StandardCharsets.UTF_8));
        }
        iccRequest("transfer-file", "transferFile", null, new String[]{"/notes.txt"});
        assertEquals(CTShareDialogActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aPlaceCallRequestWithOnlyANameOpensTheCallsTab() throws Exception {
        HashMap<String, Object> named = new HashMap<>();
        named.put("displayName", "Bob");
        shadowOf(app).clearNextStartedActivities();
        iccRequest("place-call", "placeCall", named, null);
        assertEquals(MainScreenTabHolderActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** What another container app sends to the app's ICC service. */
    private static void iccRequest(String service, String method, Object params, String[] attachments) throws Exception {
        GDServiceClient.sendTo("com.other.app", "com.solmetro.gdservice." + service, "1.0.0.0", method, params, attachments,
                GDICCForegroundOptions.PreferPeerInForeground);
    }

    /** The next screen the app starts. */
    private Intent nextScreen() throws InterruptedException {
        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aMissedCallPushLandsInTheCallLog() throws Exception {
        StartedVoice.forMember(user);

        // Bob called while the app was away: the call service's push
        String call = new JSONObject().put("ID", 5).put("DURATION", 0).put("CALL_START", "2026-12-16T10:00:00").put("CALL_END", "2026-12-16T10:00:30")
                .put("CALLER_PROFILE", "p--1--1--" + bob + "--bob--Bob(space)Ray").put("CALLEE_PROFILE", "p--1--1--" + user + "--ann--Ann(space)Lee").toString();
        push("ActionModuleType", "19", "MemberId", String.valueOf(user), "call_state", "call_missed", "caller_id", String.valueOf(bob),
                "channel_id", "line-5", "time_stamp", "2026-12-16T10:00:00", "data", call);

        assertTrue(StartedApp.waitFor(() -> !CallRepository.getInstance().getCalls(user, null, false).isEmpty()));
        assertEquals(CallType.MISSED_CALL, CallRepository.getInstance().getCalls(user, null, false).get(0).getCallType());
        // recent calls names the caller
        ActivityController<CTRecentCallActivity> screen = Robolectric.buildActivity(CTRecentCallActivity.class).setup();
        Activity log = screen.get();
        RecyclerView list = log.findViewById(R.id.callsRecyclerView);
        assertTrue(StartedApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals("Bob Ray", ((TextView) list.getChildAt(0).findViewById(R.id.recentCallName)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void aPhoneLinkInAnotherAppGoesToTheSecureCall() throws Exception {
        onTheDashboard();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+1 (555) 000-1111"));
        assertEquals(SecureLinkifyActionChooser.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SecureLinkifyActionChooser.class, link).setup();

        // the member's voice account comes with the sign-in and the voice service runs, so the secure call is placed
        assertEquals(CTOutgoingCallActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void anIncomingCallPushRegistersTheVoiceAccountTheLastCallTookOffTheServer() throws Exception {
        // the voice service starts with the member's SIP account from the sign-in
        StartedVoice.attached();
        assertTrue(StartedApp.waitFor(() -> LinphoneManager.getCore().getProxyConfigList().length == 1));
        ProxyConfig server = LinphoneManager.getCore().getProxyConfigList()[0];
        VoiceFacade.getInstance().registerAccount(user);
        assertTrue(StartedApp.waitFor(() -> server.getState() == RegistrationState.Ok));

        // the last call ended: the app takes the account off the SIP server
        String call = new JSONObject().put("ID", 6).put("DURATION", 30).put("CALL_START", "2026-12-16T10:00:00").put("CALL_END", "2026-12-16T10:00:30")
                .put("CALLER_PROFILE", "p--1--1--" + bob + "--bob--Bob(space)Ray").put("CALLEE_PROFILE", "p--1--1--" + user + "--ann--Ann(space)Lee").toString();
        push("ActionModuleType", "19", "MemberId", String.valueOf(user), "call_state", "call_end", "caller_id", String.valueOf(bob),
                "channel_id", "line-6", "time_stamp", "2026-12-16T10:00:00", "data", call);
        assertTrue(StartedApp.waitFor(() -> server.getState() == RegistrationState.Cleared));

        // Bob calls again: the call service's push registers the account so the call can reach it
        push("ActionModuleType", "19", "MemberId", String.valueOf(user), "call_state", "call_incoming", "caller_id", String.valueOf(bob),
                "channel_id", "line-7", "time_stamp", "2026-12-16T11:00:00", "data", new JSONObject().put("CALLER_PROFILE", "p--1--1--" + bob + "--bob--Bob(space)Ray").toString());
        assertTrue(StartedApp.waitFor(() -> server.getState() == RegistrationState.Ok));
    }

    /** The user is on the dashboard, with the voice service the app starts with her SIP account from the sign-in. */
    private void onTheDashboard() throws Exception {
        shadowOf(app).grantPermissions(ProgramHost.CALL_PERMISSIONS);
        Robolectric.buildActivity(CTDashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        StartedVoice.fromSignIn(user);
    }

    /** The user is on the dashboard; the call service's push for Bob's call registers her account. */
    private void onTheDashboardCalledByBob() throws Exception {
        onTheDashboard();
        bobsCallIsPushed();
    }

    /** The call service's push for Bob's call, sent ahead of each call, registers the user's account. */
    private void bobsCallIsPushed() throws Exception {
        push("ActionModuleType", "19", "MemberId", String.valueOf(user), "call_state", "call_incoming", "caller_id", String.valueOf(bob),
                "channel_id", "line-8", "time_stamp", "2026-12-16T11:00:00", "data", new JSONObject().put("CALLER_PROFILE", "p--1--1--" + bob + "--bob--Bob(space)Ray").toString());
        assertTrue(StartedApp.waitFor(() -> LinphoneManager.getCore().getDefaultProxyConfig() != null
                && LinphoneManager.getCore().getDefaultProxyConfig().getState() == RegistrationState.Ok));
    }

    /** Bob's app calls the user with his profile; returns the ringing call and the incoming-call screen the app opens for it. */
    private Object[] bobCalls() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        CallParams params = LinphoneManager.getCore().createCallParams(null);
        String guid = UUID.nameUUIDFromBytes("bob@example.com".getBytes()).toString();
        params.addCustomHeader("X-DRAVENEX-CALLER_PROFILE", "p--1--1--" + bob + "--" + guid + "--Bob(space)Ray");
        Call call = LinphoneManager.getCore().farPartyCalls(Factory.instance().createAddress("sip:" + guid + "@127.0.0.1"), params);
        // the ringing notification's full-screen intent opens the incoming-call screen
        assertTrue(StartedApp.waitFor(() -> ringingNotification() != null));
        ringingNotification().fullScreenIntent.send();
        Intent screen = nextScreen();
        assertEquals(CTIncomingCallActivity.class.getName(), screen.getComponent().getClassName());
        return new Object[]{call, Robolectric.buildActivity(CTIncomingCallActivity.class, screen).setup().get()};
    }

    /** The notification whose full-screen intent opens the incoming-call screen, or null. */
    private Notification ringingNotification() {
        Notification ringing = null;
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (shown.fullScreenIntent != null) {
                ringing = shown;
            }
        }
        return ringing;
    }

    @Test
    public void bobsCallArrivingWhileRecentCallsAreOpenIsListedUnderHisName() throws Exception {
        onTheDashboardCalledByBob();
        Activity log = Robolectric.buildActivity(CTRecentCallActivity.class).setup().get();
        bobCalls();
        // Bob has no number and no contact row on the device: the row names him as his call does
        RecyclerView list = log.findViewById(R.id.callsRecyclerView);
        assertTrue(StartedApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals("Bob Ray", ((TextView) list.getChildAt(0).findViewById(R.id.recentCallName)).getText().toString());
    }

    @Test
    public void bobsFirstCallIsAnsweredAndHisSecondRejectedWithAQuickResponse() throws Exception {
        onTheDashboardCalledByBob();
        Object[] first = bobCalls();
        ((Activity) first[1]).findViewById(R.id.buttonAnswer).performClick();
        assertTrue(StartedApp.waitFor(() -> ((Call) first[0]).getState() == Call.State.StreamsRunning));
        // Bob hangs up, the app takes his call's notification down, and he calls again
        ((Call) first[0]).terminate();
        assertTrue(StartedApp.waitFor(() -> LinphoneManager.getCore().getCallsNb() == 0 && ringingNotification() == null));
        bobsCallIsPushed();
        Object[] ringing = bobCalls();
        ((Activity) ringing[1]).findViewById(R.id.buttonRejectMessage).performClick();
        Intent quick = nextScreen();
        assertEquals(CTQuickMessageActivity.class.getName(), quick.getComponent().getClassName());
        FragmentActivity responses = (FragmentActivity) Robolectric.buildActivity(CTQuickMessageActivity.class, quick).setup().get();
        assertTrue(StartedApp.waitFor(() -> ((Call) ringing[0]).getState() == Call.State.Released));

        // the user picks a quick response
        assertTrue(StartedApp.waitFor(() -> responses.getSupportFragmentManager().findFragmentByTag(QuickResponseAlertDialog.FRAGMENT_TAG) != null));
        View list = ((DialogFragment) responses.getSupportFragmentManager().findFragmentByTag(QuickResponseAlertDialog.FRAGMENT_TAG)).getDialog().getWindow().getDecorView();
        assertTrue(StartedApp.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            return StartedApp.findWithText(list, "I am in a meeting.") != null;
        }));
        View meeting = StartedApp.findWithText(list, "I am in a meeting.");
        while (!meeting.hasOnClickListeners()) {
            meeting = (View) meeting.getParent();
        }
        meeting.performClick();
        assertTrue(StartedApp.waitFor(() -> {
            try {
                return "I am in a meeting.".equals(lastMessage().optString("Body"));
            } catch (RuntimeException e) {
                return false;
            }
        }));
    }

    /** What the container's other apps are sent from now on, as service, method, params and attachments; the test puts back the app's listener. */
    private static List<Object[]> containerAppRequests() throws Exception {
        List<Object[]> received = new ArrayList<>();
        GDService.setServiceListener(new GDServiceListener() {
            @Override
            public void onReceiveMessage(String application, String service, String version, String method, Object params, String[] attachments, String requestId) {
                received.add(new Object[]{service, method, params, attachments});
            }

            @Override
            public void onMessageSent(String application, String requestId, String[] attachments) {
            }

            @Override
            public void onReceivingAttachmentFile(String application, String path, long size, String requestId) {
            }

            @Override
            public void onReceivingAttachments(String application, int count, String requestId) {
            }
        });
        return received;
    }

    @Test
    public void mailWebAndFileLinksGoToTheContainersMailBrowserAndFileApps() throws Exception {
        List<Object[]> received = containerAppRequests();
        try {
            // the chooser hands each link to the one container app offering its service
            Robolectric.buildActivity(SecureLinkifyActionChooser.class, link("mailto:bob@example.com")).setup();
            assertTrue(StartedApp.waitFor(() -> received.size() == 1));
            assertEquals(List.of("com.solmetro.gfeservice.send-email", "mailto", Map.of("url", "bob@example.com")), Arrays.asList(received.get(0)).subList(0, 3));

            Robolectric.buildActivity(SecureLinkifyActionChooser.class, link("myweburl_gen2:www.example.org")).setup();
            assertTrue(StartedApp.waitFor(() -> received.size() == 2));
            assertEquals(List.of("com.solmetro.gdservice.open-url.http", "open", Map.of("url", "http://www.example.org")), Arrays.asList(received.get(1)).subList(0, 3));

            // a file the app saved, as the conversation screen hands it to the container's file app
            Intent file = link("sendFiles:").putExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of("notes.txt")));
            Robolectric.buildActivity(SecureLinkifyActionChooser.class, file).setup();
            assertTrue(StartedApp.waitFor(() -> received.size() == 3));
            assertEquals("com.solmetro.gdservice.transfer-file", received.get(2)[0]);
            assertEquals("transferFile", received.get(2)[1]);
            assertEquals(List.of("/notes.txt"), List.of((String[]) received.get(2)[3]));
        } finally {
            GDService.setServiceListener(ICCServiceListener.getInstance());
        }
    }

    @Test
    public void aSendtoLinkWithoutExtrasGoesToTheContainersMailApp() throws Exception {
        List<Object[]> received = containerAppRequests();
        try {
            Robolectric.buildActivity(SecureLinkifyActionChooser.class, link("sendto:bob@example.com")).setup();
            assertTrue(StartedApp.waitFor(() -> received.size() == 1));
            assertEquals(List.of("com.solmetro.gfeservice.send-email", "sendEmail"), Arrays.asList(received.get(0)).subList(0, 2));
        } finally {
            GDService.setServiceListener(ICCServiceListener.getInstance());
        }
    }

    /** The link another app opens, which resolves to the app's chooser. */
    private Intent link(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        assertEquals(SecureLinkifyActionChooser.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return link;
    }

    /** Bob sends text; the push FCM hands the app announces it; returns the notification the app shows for it. */
    private StatusBarNotification pushed(String text, NotificationManager manager) throws Exception {
        long[] sent = sendAsBob(text);
        push("ActionModuleType", "16", "NotificationValue", "2", "MemberId", String.valueOf(user),
                "ConversationId", String.valueOf(sent[0]), "RelatedEntityId", String.valueOf(sent[1]));
        StartedApp.waitFor(() -> shown(manager, text) != null);
        assertNotNull(shown(manager, text));
        return shown(manager, text);
    }

    private static StatusBarNotification shown(NotificationManager manager, String text) {
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (text.equals(String.valueOf(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return shown;
            }
        }
        return null;
    }

    private void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("fcm");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onMessageReceived(message.build());
    }

    /** What Bob's app does on the backend: signs in, opens the one-to-one conversation with the user, sends text; returns the conversation and message ids. */
    private long[] sendAsBob(String text) throws Exception {
        String token = token("bob@example.com");
        JSONObject conversation = post("CreateConversation", new JSONObject().put("AuthenticationToken", token).put("Type", "OneToOne")
                .put("Participants", new JSONArray().put(new JSONObject().put("ParticipantType", "RegisteredMember").put("MemberId", user))));
        long conversationId = conversation.optLong("ConversationId", conversation.optLong("Id"));
        JSONObject message = post("SendMessage", new JSONObject().put("AuthenticationToken", token)
                .put("ConversationId", conversationId).put("Body", text).put("TrackingId", text));
        return new long[]{conversationId, message.getLong("MessageId")};
    }

    /** The newest message of the conversation as Bob's app lists it. */
    private JSONObject lastMessage() {
        try {
            JSONArray items = post("ListMessages", new JSONObject().put("AuthenticationToken", token("bob@example.com")))
                    .getJSONObject("Messages").getJSONArray("Items");
            return items.getJSONObject(items.length() - 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the message details Bob's app gets show the message read by the user. */
    private boolean readByUser(long message) {
        try {
            return !post("GetMessageDetails", new JSONObject().put("AuthenticationToken", token("bob@example.com")).put("MessageId", message))
                    .getJSONArray("MessageRecipients").getJSONObject(0).isNull("ReadTime");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String token(String email) throws Exception {
        return StartedApp.token(api, email);
    }

    private JSONObject post(String verb, JSONObject body) throws Exception {
        return StartedApp.post(api, verb, body);
    }
}
