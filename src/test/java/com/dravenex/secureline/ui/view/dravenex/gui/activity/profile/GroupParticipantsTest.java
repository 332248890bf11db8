package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.calllog.data.ConversationDao;
import app.chat.request.ListStandardContactsRequest;
import app.common.util.AppPreferences;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;
import app.net.http2.TrustStore;
import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation.ConversationProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTProfileParticipantLongPressDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A group chat's participants changed from its profile: Ann's "Quay 7 night shift" with Rafael, Signe and Dmitri. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
// texts take the room they take on a phone, so the profile's list is as long as a phone lays it out
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupParticipantsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private long hanna;
    private long dmitri;

    @After
    public void tearDown() {
        backend.stop();
        FreshProcess.reset();
    }

    /** Ann signed in, with Hanna as her standard contact; the chat made on Ann's other device (Hanna in it too if asked) and fetched by the app's sync. */
    private long nightShift(boolean withHanna) throws Exception {
        backend = new Backend().start(0);
        long[] members = {backend.addMember("rafael@example.com", "Rafael", "Cruz"),
                backend.addMember("signe@example.com", "Signe", "Dahl"), backend.addMember("dmitri@example.com", "Dmitri", "Orlov")};
        dmitri = members[2];
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        String prefix = StartedApp.signedInAt(backend);
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedTimestamp(app) > 1000));
        long me = AppPreferences.getCachedTimestamp(app);
        String token = StartedApp.token(prefix, "ann@example.com");
        hanna = StartedApp.post(prefix, "AddStandardContact", new JSONObject().put("AuthenticationToken", token).put("StandardContacts",
                new JSONArray().put(new JSONObject().put("FirstName", "Hanna").put("LastName", "Berg").put("PhoneNumber", "+4790000001"))))
                .getJSONArray("StandardContacts").getJSONObject(0).getLong("Id");
        ListStandardContactsRequest list = new ListStandardContactsRequest();
        list.setMemberId(me);
        TaskDispatcher.getInstance().getStandardContactList(app, list);
        assertTrue(StartedApp.waitFor(() -> ContactManager.getInstance().hasStandardContact(hanna, me)));

        JSONArray participants = new JSONArray();
        for (long member : members) {
            participants.put(new JSONObject().put("ParticipantType", "RegisteredMember").put("MemberId", member));
        }
        if (withHanna) {
            participants.put(new JSONObject().put("ParticipantType", "StandardContact").put("StandardContactId", hanna));
        }
        long chat = StartedApp.post(prefix, "CreateConversation", new JSONObject().put("AuthenticationToken", token).put("Type", "Group")
                .put("Subject", "Quay 7 night shift").put("Participants", participants)).getLong("Id");
        SyncManager.getInstance().startMessageSync(me, false);
        // the chat, its participants and the members' contacts the sync fetches after them
        assertTrue(StartedApp.waitFor(() -> ConversationManager.getInstance().getCurrentMember(chat) != null
                && Arrays.stream(members).allMatch(m -> ContactManager.getInstance().getContactById(m) != null)));
        return chat;
    }

    private ConversationProfileActivity profile(long chat) {
        return Robolectric.buildActivity(ConversationProfileActivity.class, ScreenIntents.conversationProfileIntent(app, chat)).setup().get();
    }

    /** The profile's participants list shows a row with the name. */
    private static boolean lists(ConversationProfileActivity profile, String name) {
        return StartedApp.rowShowing(profile.findViewById(R.id.participantsList), name, R.id.contactContainer) != null;
    }

    /** The chat's stored participant rows: each one's member id, or its standard contact id as "s" + id. */
    private static List<String> stored(long chat) {
        List<String> ids = new ArrayList<>();
        for (ContentValues row : ConversationDao.getInstance().getParticipantsByConversationId(chat)) {
            long member = row.getAsLong("MEMBER_ID");
            ids.add(member > 0 ? String.valueOf(member) : "s" + row.getAsLong("STANDARD_CONTACT_ID"));
        }
        return ids;
    }

    @Test
    public void aStandardContactAddedFromTheProfileStaysListed() throws Exception {
        long chat = nightShift(false);
        ConversationProfileActivity profile = profile(chat);
        StartedApp.shownRow(profile.findViewById(R.id.participantsList), "Dmitri", R.id.contactContainer);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened before
        }
        assertTrue(profile.findViewById(R.id.addStandardParticipantsContainer).isShown());
        profile.findViewById(R.id.addStandardParticipantsContainer).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        Activity selector = Robolectric.buildActivity(ContactsSelectorActivity.class, pick).setup().get();
        StartedApp.shownRow(selector.findViewById(R.id.contactList), "Hanna", R.id.contactContainer).performClick();
        selector.findViewById(R.id.buttonOk).performClick();

        assertTrue(StartedApp.waitFor(() -> lists(profile, "Hanna")));
        assertTrue(stored(chat).contains("s" + hanna));
    }

    @Test
    public void aParticipantRemovedFromTheProfileLeavesItAndTheStoredParticipants() throws Exception {
        long chat = nightShift(true);
        ConversationProfileActivity profile = profile(chat);
        StartedApp.shownRow(profile.findViewById(R.id.participantsList), "Hanna", R.id.contactContainer);
        Set<String> left = new HashSet<>(stored(chat));
        assertEquals(5, left.size());
        left.remove(String.valueOf(dmitri));

        StartedApp.shownRow(profile.findViewById(R.id.participantsList), "Dmitri", R.id.contactContainer).performLongClick();
        dialog(profile, CTProfileParticipantLongPressDialogFragment.TAG).findViewById(R.id.itemsContainer).findViewWithTag(1 /* DELETE */).performClick();
        dialog(profile, RemoveAlertDialogFragment.TAG).findViewById(R.id.buttonFirst).performClick();

        assertTrue(StartedApp.waitFor(() -> !lists(profile, "Dmitri")));
        for (String stays : new String[]{"Ann", "Rafael", "Signe", "Hanna"}) {
            assertTrue(stays, lists(profile, stays));
        }
        assertEquals(left, new HashSet<>(stored(chat)));
        // and so after the next sync, whose conversation list still names him, as removed
        StartedApp.nextSync();
        assertEquals(left, new HashSet<>(stored(chat)));
    }

    private static View dialog(ConversationProfileActivity host, String tag) throws InterruptedException {
        assertTrue(StartedApp.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null));
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }
}
