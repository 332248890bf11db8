package com.dravenex.sl2_bb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.chat.request.AuthenticateRequest;
import app.chat.request.CreateConversationRequest;
import app.chat.request.SendFileRequest;
import app.common.util.AppPreferences;
import app.contacts.model2.DeviceRegistration;
import app.contacts.model3.ContactInfo;
import app.conversation.ConversationService;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.conversation2.ConversationParticipant;
import app.data.manager.ConversationManager;
import app.events.EventBus;
import app.events.UiEventListener;
import app.files.api.FileApi;
import app.messaging.tasks.SyncManager;
import app.messages.response.MessageSyncState;
import b.a.a.a.a.f.enums.ConversationType;
import backend.Backend;

import com.dravenex.secureline.core.api.interfaces.SecureLineApi;

import com.dravenex.secureline.ui.controller.manager.Launcher;

import com.solmetro.gd.GDAndroid;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part of the start for a test: a signed-in member opens the app, the container authorizes, Launcher starts the main app. */
public final class StartedApp {
    private StartedApp() {
    }

    public static void signedIn() throws InterruptedException {
        AppPreferences.setUserLoggedIn(RuntimeEnvironment.getApplication(), true);
        // the device registration the sign-in's push-token update stores
        MessageSyncState.getInstance().storeState(new DeviceRegistration(1L, "push-token", true));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(Launcher.class).setup();
        waitFor(() -> MainAppManager.mainAppInitialized);
    }

    /**
     * Ann, a member of the backend stand-in, is online and signed in; her push token and the request
     * TaskDispatcher.loginWithDetails hands on once the container token is in reach the app. Returns the API prefix.
     */
    public static String signedInAt(Backend backend) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend.addMember("ann@example.com", "Ann", "Lee");
        StartedVoice.online();
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("push-ann");
        signedIn();
        String prefix = backend.getBaseUrl() + "api/Mobile/";
        AuthenticateRequest request = new AuthenticateRequest();
        request.setEmail("ann@example.com");
        request.setGdAuthToken("container-token");
        request.setAction(prefix);
        request.setDomainUrl(prefix);
        request.setVerificationToken("policy-token");
        request.updateVerificationHash();
        SecureLineApi.getInstance().login(app, request);
        return prefix;
    }

    /** A conversation of member me as the conversation-list sync stores it, with its participant and me as the details sync stores them. */
    public static void syncedConversation(long me, long id, ConversationType type, boolean secure, long recipient) {
        Conversation synced = new Conversation();
        synced.setId(id);
        synced.setType(type.ordinal());
        synced.setSecure(secure);
        synced.setSubject("team");
        synced.setCreatedTime(System.currentTimeMillis());
        ConversationPage page = new ConversationPage();
        page.setId(me);
        ConversationParticipant participant = new ConversationParticipant();
        participant.setId(id * 10);
        participant.setType((secure ? ContactInfo.Visibility.Secure : ContactInfo.Visibility.Standard).ordinal());
        participant.setRecipientId(recipient);
        if (type == ConversationType.OneToOne) {
            synced.setParticipants(new ArrayList<>(Collections.singletonList(participant)));
        }
        page.getItems().add(synced);
        if (!ConversationManager.getInstance().updateMembers(page, type == ConversationType.OneToOne ? new ArrayList<>() : null)) {
            throw new AssertionError("conversation " + id + " not stored");
        }
        ConversationParticipant own = new ConversationParticipant();
        own.setId(id * 10 + 1);
        own.setType(ContactInfo.Visibility.Secure.ordinal());
        own.setRecipientId(me);
        ConversationManager.getInstance().updateParticipants(id, new ArrayList<>(Arrays.asList(participant, own)));
    }

    /** A one-to-one conversation with the member, created at the backend stand-in at prefix through the app's conversation service; its id. */
    public static long createdConversation(String prefix, long member) throws Exception {
        CreateConversationRequest create = new CreateConversationRequest();
        create.setConversationType(ConversationType.OneToOne);
        create.addMemberId(member);
        create.setAuthenticationToken(AppPreferences.getToken(RuntimeEnvironment.getApplication()));
        create.setAction(prefix);
        return ConversationService.getInstance().createConversation(create).getConversationId();
    }

    /** What a member's app (its sign-in token) does to send a file into the conversation at the backend stand-in at api. */
    public static void fileSent(String api, String token, long conversation, File file) throws Exception {
        SendFileRequest send = new SendFileRequest();
        send.setConversationId(conversation);
        send.setFile(file);
        send.setAuthenticationToken(token);
        send.setAction(api);
        FileApi.getInstance().sendFile(send);
    }

    /** .vcf names get the type Android's MIME map gives them, which the JVM's map lacks. */
    public static void vcardMimeType() {
        FileNameMap jvm = URLConnection.getFileNameMap();
        URLConnection.setFileNameMap(name -> name.endsWith(".vcf") ? "text/x-vcard" : jvm.getContentTypeFor(name));
    }

    /** What another app of a member does on the backend stand-in at api: posts the verb's JSON; the reply. */
    public static JSONObject post(String api, String verb, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(api + verb).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A sign-in token of this member at the backend stand-in at api. */
    public static String token(String api, String email) throws Exception {
        return post(api, "GoodAuthenticate", new JSONObject().put("UserName", email).put("GDAuthToken", "t")).getString("AuthenticationToken");
    }

    /**
     * A group conversation "crew" of the signed-in Ann with this member, made on her other device at the backend stand-in at api
     * and fetched by the app's message sync; returns its id.
     */
    public static long servedConversation(String api, long member) throws Exception {
        return servedConversation(api, "ann@example.com", "crew", member);
    }

    /** A group conversation with this subject and these members, made by the member with this e-mail at the backend stand-in at api and fetched by the app's message sync; its id. */
    public static long servedConversation(String api, String email, String subject, long... members) throws Exception {
        JSONArray participants = new JSONArray();
        for (long member : members) {
            participants.put(new JSONObject().put("ParticipantType", "RegisteredMember").put("MemberId", member));
        }
        long id = post(api, "CreateConversation", new JSONObject().put("AuthenticationToken", token(api, email)).put("Type", "Group")
                .put("Subject", subject).put("Participants", participants)).getLong("Id");
        long me = AppPreferences.getCachedTimestamp(RuntimeEnvironment.getApplication());
        SyncManager.getInstance().startMessageSync(me, false);
        // the sync stores the conversation before its participants; her own row comes with them
        if (!waitFor(() -> ConversationManager.getInstance().getCurrentMember(id) != null && !ConversationManager.getInstance().hasLeftConversation(id, me))) {
            throw new AssertionError("conversation " + id + " not fetched");
        }
        return id;
    }

    /** Runs the app's next message sync and waits until its conversation list has come in. */
    public static void nextSync() throws InterruptedException {
        List<Object> synced = new ArrayList<>();
        UiEventListener listener = (event, payload) -> synced.add(payload);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_LIST_RECEIVED", listener);
        SyncManager.getInstance().startMessageSync(AppPreferences.getCachedTimestamp(RuntimeEnvironment.getApplication()), false);
        assertTrue("conversation list not received", waitFor(() -> !synced.isEmpty()));
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_LIST_RECEIVED", listener);
    }

    /** The first text view under root whose text contains text, or null. */
    public static View findWithText(View root, String text) {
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

    /** The first view under root, itself included, that takes a tap, or null. */
    public static View clickable(View root) {
        if (root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a row of the list shows the name; the view of that row with the given id, the part a user taps. */
    public static View shownRow(ViewGroup list, String name, int id) throws InterruptedException {
        View[] row = new View[1];
        assertTrue(waitFor(() -> (row[0] = rowShowing(list, name, id)) != null));
        return row[0];
    }

    /** The view with the given id of a row of the list that shows the name, or null when no row shows it. */
    public static View rowShowing(ViewGroup list, String name, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View shown = findWithText(list.getChildAt(i), name);
            View row = shown != null && shown.isShown() ? list.getChildAt(i).findViewById(id) : null;
            if (row != null) return row;
        }
        return null;
    }

    /**
     * The container stand-in's settings (its gd-settings.json) with these apps installed beside this one, each
     * {name, service it offers}, as gd.settings for the stand-in to read when it first reads its settings.
     */
    public static void containerWithApps(String[]... nameAndService) throws Exception {
        JSONObject settings;
        try (InputStream in = GDAndroid.class.getResourceAsStream("gd-settings.json")) {
            settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (String[] installed : nameAndService) {
            String address = "com.example." + installed[0].replace(" ", "").toLowerCase();
            settings.getJSONArray("serviceProviders").put(new JSONObject().put("identifier", address).put("address", address).put("name", installed[0])
                    .put("services", new JSONArray().put(new JSONObject().put("identifier", installed[1]).put("version", "1.0.0.0").put("type", "application"))));
        }
        File file = File.createTempFile("gd-settings", ".json");
        Files.write(file.toPath(), settings.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("gd.settings", file.getPath());
    }

    /** Lets the background threads and the main looper, delayed posts included, run until done holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.getAsBoolean();
    }
}
