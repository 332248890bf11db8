package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.AddContactsRequest;
import app.common.util.AppPreferences;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.messaging.tasks.TaskDispatcher;
import app.net.http2.TrustStore;
import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation.ConversationProfileActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The group chat profile's pickers: Add participants and Admins, on a chat Ann made with Rafael, Signe and Dmitri. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
// real text sizes, so the profile is laid out as a phone shows it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupProfilePickersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String prefix;
    private long chat;
    private ConversationProfileActivity profile;
    private ContactsSelectorActivity picker;

    @Before
    public void groupChatOpenInItsProfile() throws Exception {
        backend = new Backend().start(0);
        List<Long> members = new ArrayList<>();
        for (String name : new String[]{"Rafael Cruz", "Signe Berg", "Dmitri Volk", "Priya Nair", "Omar Haddad"}) {
            String[] parts = name.split(" ");
            members.add(backend.addMember(parts[0].toLowerCase() + "@example.com", parts[0], parts[1]));
        }
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        prefix = StartedApp.signedInAt(backend);
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedTimestamp(app) > 1000));
        // all five are Ann's contacts, as the add-members screen makes them
        AddContactsRequest add = new AddContactsRequest();
        add.setMemberIds(new ArrayList<>(members));
        TaskDispatcher.getInstance().getAllContactsFromServer(app, add);
        assertTrue(StartedApp.waitFor(() -> members.stream().allMatch(ContactManager.getInstance()::hasMemberContact)));
        // Ann made the group chat with the first three on her other device; the message sync fetches it
        chat = StartedApp.servedConversation(prefix, "ann@example.com", "Quay 7 night shift", members.get(0), members.get(1), members.get(2));
        long me = AppPreferences.getCachedTimestamp(app);
        assertTrue(StartedApp.waitFor(() -> ConversationManager.getInstance().getAllConversations(me, chat).size() == 4));
        profile = Robolectric.buildActivity(ConversationProfileActivity.class, ScreenIntents.conversationProfileIntent(app, chat)).setup().get();
        StartedApp.shownRow(profile.findViewById(R.id.participantsList), "Dmitri", R.id.contactContainer);
    }

    @After
    public void tearDown() {
        backend.stop();
        FreshProcess.reset();
    }

    /** The profile's row with this id tapped: the picker it opens, its list loaded. */
    private RecyclerView pickerOpenedBy(int row) throws Exception {
        assertTrue(StartedApp.waitFor(() -> profile.findViewById(row).isShown()));
        shadowOf(app).clearNextStartedActivities();
        profile.findViewById(row).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsSelectorActivity.class.getName(), opened.getComponent().getClassName());
        picker = Robolectric.buildActivity(ContactsSelectorActivity.class, opened).setup().get();
        RecyclerView list = picker.findViewById(R.id.contactList);
        assertTrue(StartedApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        return list;
    }

    /** Ann's view of the chat at the backend: its participant whose name starts so, or an empty one. */
    private JSONObject served(String name) {
        try {
            JSONArray all = StartedApp.post(prefix, "GetConversationDetails", new JSONObject().put("AuthenticationToken",
                    StartedApp.token(prefix, "ann@example.com")).put("ConversationId", chat)).getJSONArray("Participants");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("DisplayName").startsWith(name)) return all.getJSONObject(i);
            }
            return new JSONObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void addParticipantsOffersOnlyContactsNotInTheChatAndTheAddedOneShowsInTheProfile() throws Exception {
        RecyclerView list = pickerOpenedBy(R.id.addSecureParticipantsContainer);

        assertEquals(2, list.getAdapter().getItemCount());
        StartedApp.shownRow(list, "Omar", R.id.contactContainer);
        StartedApp.shownRow(list, "Priya", R.id.contactContainer).performClick();
        picker.findViewById(R.id.buttonOk).performClick();

        assertTrue(StartedApp.waitFor(() -> served("Priya").has("Id")));
        StartedApp.shownRow(profile.findViewById(R.id.participantsList), "Priya", R.id.contactContainer);
    }

    @Test
    public void adminsListsTheMembersButTheOwnerAndTheTickedOneBecomesAdmin() throws Exception {
        RecyclerView list = pickerOpenedBy(R.id.addAdminsContainer);

        assertEquals(3, list.getAdapter().getItemCount());
        assertNull(StartedApp.findWithText(list, "Ann"));
        StartedApp.shownRow(list, "Signe", R.id.contactContainer).performClick();
        picker.findViewById(R.id.buttonOk).performClick();

        assertTrue(StartedApp.waitFor(() -> served("Signe").optBoolean("IsAdmin")));
        TextView admins = profile.findViewById(R.id.adminsCount);
        assertTrue(StartedApp.waitFor(() -> "1".contentEquals(admins.getText())));
        View row = StartedApp.shownRow(profile.findViewById(R.id.participantsList), "Signe", R.id.contactContainer);
        assertEquals(app.getString(R.string.admin), ((TextView) row.findViewById(R.id.initiator)).getText().toString());
    }
}
