package com.dravenex.sl2_bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.data.manager.MessageRepository;
import app.settings.cache.ConfigCache;
import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;

import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** Jobs of a member signed in against the backend stand-in (port 8080; run under flock /tmp/port8080.lock). */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private long user;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        // the member the container stand-in signs in (gd-settings.json)
        user = backend.addMember("user1@example.test", "User", "One");
        backend.addMember("bob@example.com", "Bob", "Ray");
        backend.start(8080);
    }

    @After
    public void stopBackend() {
        backend.stop();
        FreshProcess.reset();
    }

    @Test
    public void pushesFetchTheNewMessageAndTheChangedConfiguration() throws Exception {
        signIn();
        long[] sent = sendAsBob("Hello from Bob");
        push("ActionModuleType", "16", "NotificationValue", "2", "MemberId", String.valueOf(user),
                "ConversationId", String.valueOf(sent[0]), "RelatedEntityId", String.valueOf(sent[1]));
        awaitLong(() -> MessageRepository.getInstance().getMessageWithSender(sent[1]) != null);
        assertEquals("Hello from Bob", MessageRepository.getInstance().getMessageWithSender(sent[1]).getBody());

        backend.setConfiguration("Messaging", new JSONObject("{\"Media\":{\"Basic\":{\"Size\":{\"Key\":\"Maximum media file size (bytes)\",\"Value\":\"5000\"}}}}"));
        push("ActionModuleType", "13", "NotificationValue", "2", "OrganizationId", "1");
        awaitLong(() -> ConfigCache.getInstance().getMaxMediaFileSize(user) == 5000);
    }

    @Test
    public void aPhoneLinkInAnotherAppGoesToTheSecureCall() throws Exception {
        signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+1 (555) 000-1111"));
        assertEquals(SecureLinkifyActionChooser.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SecureLinkifyActionChooser.class, link).setup();

        // the member's voice account is off (no SIP settings from the back office), so the secure call opens the dashboard with the error
        assertEquals(CTDashboardActivity.class.getName(), nextScreen().getComponent().getClassName());
        ProgramHost.await(() -> app.getString(R.string.accountInvalid).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen the app starts. */
    private Intent nextScreen() throws InterruptedException {
        ProgramHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A member who is not signed in on this device opens the app: the container's sign-in screen signs in against the backend. */
    private Activity signIn() throws Exception {
        StartedVoice.online();
        StartedApp.signedIn();
        // the user allowed them on the permissions screen
        shadowOf(app).grantPermissions(ProgramHost.CALL_PERMISSIONS);
        // As FCM does on a device, the push token reaches the app's listener service.
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("push-token");
        shadowOf(app).clearNextStartedActivities();
        List<Activity> screens = ProgramHost.runUntil(ScreenIntents.goodLoginIntent(app), "CTDashboardActivity", null);
        assertEquals("CTDashboardActivity", screens.get(screens.size() - 1).getClass().getSimpleName());
        return screens.get(screens.size() - 1);
    }
    /** The app's session requests wait for its key-pin fetch (about 6 s while the pin host is unreachable). */
    private static void awaitLong(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) {
            StartedApp.waitFor(condition);
            if (!condition.getAsBoolean()) Thread.sleep(3000);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("fcm");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onMessageReceived(message.build());
    }

    /** What Bob's app does on the backend: signs in, opens a one-to-one conversation with the user, sends text. */
    private long[] sendAsBob(String text) throws Exception {
        String token = token("bob@example.com");
        JSONObject conversation = post("CreateConversation", new JSONObject().put("AuthenticationToken", token).put("Type", "OneToOne")
                .put("Participants", new JSONArray().put(new JSONObject().put("ParticipantType", "RegisteredMember").put("MemberId", user))));
        long conversationId = conversation.optLong("ConversationId", conversation.optLong("Id"));
        JSONObject message = post("SendMessage", new JSONObject().put("AuthenticationToken", token)
                .put("ConversationId", conversationId).put("Body", text).put("TrackingId", "b1"));
        return new long[]{conversationId, message.getLong("MessageId")};
    }

    private static String token(String email) throws Exception {
        return post("GoodAuthenticate", new JSONObject().put("UserName", email).put("GDAuthToken", "t")).getString("AuthenticationToken");
    }

    private static JSONObject post(String verb, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8080/api/Mobile/" + verb).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
