package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppPreferences;
import app.data.manager.ConversationManager;
import app.net.http2.TrustStore;
import b.a.a.a.a.f.enums.GroupState;
import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation.ConversationProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTChatListLongPressDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.LongPressAction;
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

import java.util.List;

/** The group chat owner's jobs: Ann's own group "Quay 7 night shift" with three members, and "Dock B", which Rafael made with her. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GroupOwnerJobsTest {
    private static final String OWN = "Quay 7 night shift";
    private static final String JOINED = "Dock B";

    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String api;
    private long own;
    private long joined;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    /** Signed in, with both groups and their participants synced. */
    private void signedInWithGroups() throws Exception {
        backend = new Backend().start(0);
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        api = StartedApp.signedInAt(backend);
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedTimestamp(app) > 1000));
        long me = AppPreferences.getCachedTimestamp(app);
        long rafael = backend.addMember("rafael@example.com", "Rafael", "Ortiz");
        long signe = backend.addMember("signe@example.com", "Signe", "Berg");
        long dmitri = backend.addMember("dmitri@example.com", "Dmitri", "Volkov");
        own = StartedApp.servedConversation(api, "ann@example.com", OWN, rafael, signe, dmitri);
        joined = StartedApp.servedConversation(api, "rafael@example.com", JOINED, me, signe);
        assertTrue(StartedApp.waitFor(() -> ConversationManager.getInstance().getParticipants(own).size() == 4
                && ConversationManager.getInstance().getParticipants(joined).size() == 3));
    }

    /** Ann's own participant in the conversation as the backend holds it. */
    private JSONObject annAtBackend(long conversation) throws Exception {
        JSONObject held = StartedApp.post(api, "GetConversationDetails", new JSONObject()
                .put("AuthenticationToken", StartedApp.token(api, "ann@example.com")).put("ConversationId", conversation));
        JSONArray participants = held.getJSONArray("Participants");
        for (int i = 0; i < participants.length(); i++) {
            if (participants.getJSONObject(i).getLong("RecipientId") == AppPreferences.getCachedTimestamp(app)) {
                return participants.getJSONObject(i).put("ConversationStatus", held.optInt("Status"));
            }
        }
        throw new AssertionError("Ann is not in " + conversation);
    }

    /** The confirmation on the screen: its two buttons show words; its first one tapped. */
    private static void confirmed(FragmentActivity screen) throws InterruptedException {
        assertTrue(StartedApp.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(RemoveAlertDialogFragment.TAG) != null));
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(RemoveAlertDialogFragment.TAG)).getView();
        assertEquals(screen.getString(R.string.ok), ((TextView) dialog.findViewById(R.id.buttonFirst)).getText().toString());
        assertEquals(screen.getString(R.string.cancel), ((TextView) dialog.findViewById(R.id.buttonSecond)).getText().toString());
        dialog.findViewById(R.id.buttonFirst).performClick();
    }

    private FragmentActivity chatsList() {
        return Robolectric.buildActivity(MainScreenTabHolderActivity.class,
                ScreenIntents.mainScreenIntent(app, MainScreenTabHolderActivity.TabPosition.CT_MESSAGES, 0L)).setup().get();
    }

    /** The chats list's long-press menu on the row showing subject: its items. */
    private static ViewGroup longPressed(FragmentActivity screen, String subject) throws InterruptedException {
        StartedApp.shownRow(screen.findViewById(R.id.chatsList), subject, R.id.chatItemArea).performLongClick();
        assertTrue(StartedApp.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(CTChatListLongPressDialog.TAG) != null));
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CTChatListLongPressDialog.TAG))
                .getView().findViewById(R.id.itemsContainer);
    }

    /** The menu item offering the action, or null. */
    private static View action(ViewGroup items, String name) {
        for (int i = 0; i < items.getChildCount(); i++) {
            Object tag = items.getChildAt(i).getTag();
            if (tag instanceof LongPressAction && name.equals(((LongPressAction) tag).getAction())) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    /** The chats list's row for the subject shows the participants count. */
    private boolean countShown(RecyclerView list, String subject, int count) {
        View shown = StartedApp.rowShowing(list, subject, R.id.lastMessageText);
        return shown != null && shown.isShown()
                && ((TextView) shown).getText().toString().equals(app.getString(R.string.chatListParticipantsCount, count));
    }

    @Test
    public void deleteOnTheOwnersChatProfileDeletesTheChat() throws Exception {
        signedInWithGroups();
        ConversationProfileActivity profile = Robolectric.buildActivity(ConversationProfileActivity.class,
                ScreenIntents.conversationProfileIntent(app, own)).setup().get();
        View delete = profile.findViewById(R.id.deleteConvBtn);
        assertTrue(StartedApp.waitFor(delete::isShown));
        delete.performClick();
        confirmed(profile);

        assertTrue(StartedApp.waitFor(profile::isFinishing));
        assertTrue(StartedApp.waitFor(() -> {
            try {
                return annAtBackend(own).optBoolean("IsDeleted");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        RecyclerView list = chatsList().findViewById(R.id.chatsList);
        StartedApp.shownRow(list, JOINED, R.id.chatItemArea);
        assertNull(StartedApp.findWithText(list, OWN));
    }

    @Test
    public void chatsListOffersLeaveOnAJoinedGroupAndCloseOnTheOwnOne() throws Exception {
        signedInWithGroups();
        FragmentActivity screen = chatsList();

        ViewGroup onJoined = longPressed(screen, JOINED);
        assertNotNull(action(onJoined, CTChatListLongPressDialog.LEAVE_CONVERSATION));
        assertNull(action(onJoined, CTChatListLongPressDialog.CLOSE_CONVERSATION));
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CTChatListLongPressDialog.TAG)).dismiss();
        assertTrue(StartedApp.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(CTChatListLongPressDialog.TAG) == null));

        ViewGroup onOwn = longPressed(screen, OWN);
        assertNotNull(action(onOwn, CTChatListLongPressDialog.CLOSE_CONVERSATION));
        assertNull(action(onOwn, CTChatListLongPressDialog.LEAVE_CONVERSATION));
    }

    @Test
    public void aJoinedGroupLeftFromTheChatsListStaysLeftAfterTheNextSync() throws Exception {
        signedInWithGroups();
        long me = AppPreferences.getCachedTimestamp(app);
        FragmentActivity screen = chatsList();
        action(longPressed(screen, JOINED), CTChatListLongPressDialog.LEAVE_CONVERSATION).performClick();
        confirmed(screen);
        assertTrue(StartedApp.waitFor(() -> ConversationManager.getInstance().hasLeftConversation(joined, me)));

        // the next sync lists her at the backend as one who left
        StartedApp.nextSync();
        assertTrue(ConversationManager.getInstance().hasLeftConversation(joined, me));
        assertEquals(2, ConversationManager.getInstance().getParticipants(joined).size());
        // the chats list counts only the members still in a group: two in Dock B, still four in her own
        RecyclerView list = screen.findViewById(R.id.chatsList);
        assertTrue(StartedApp.waitFor(() -> countShown(list, JOINED, 2) && countShown(list, OWN, 4)));
        assertNull(action(longPressed(screen, JOINED), CTChatListLongPressDialog.LEAVE_CONVERSATION));
    }

    @Test
    public void removingTheOwnGroupFromTheChatsListClosesItAndDoesNotLeave() throws Exception {
        signedInWithGroups();
        FragmentActivity screen = chatsList();
        action(longPressed(screen, OWN), CTChatListLongPressDialog.REMOVE_CONVERSATION).performClick();
        assertTrue(StartedApp.waitFor(() -> screen.findViewById(R.id.toolbarEdit).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.editDeleteButton).performClick();
        confirmed(screen);

        assertTrue(StartedApp.waitFor(() -> ConversationManager.getInstance().getCurrentMember(own) == null));
        assertTrue(StartedApp.waitFor(() -> {
            try {
                return annAtBackend(own).getInt("ConversationStatus") == GroupState.Closed.ordinal();
            } catch (Exception e) {
                return false;
            }
        }));
        assertFalse(annAtBackend(own).optBoolean("HasLeft"));
    }

    @Test
    public void backFromTheOwnGroupChatWithAMessageClosesIt() throws Exception {
        signedInWithGroups();
        CTConversationActivity chat = Robolectric.buildActivity(CTConversationActivity.class,
                ScreenIntents.conversationIntent(app, own, true, 0L)).setup().get();
        ((EditText) chat.findViewById(R.id.messageFromUser)).setText("on my way");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        assertTrue(StartedApp.waitFor(() -> ConversationManager.getInstance().isConversationHaveAnyMessages(AppPreferences.getCachedTimestamp(app), own)));

        // only an empty chat of the owner asks whether to leave it
        chat.findViewById(R.id.backToChatButton).performClick();
        assertTrue(chat.isFinishing());
        assertNull(chat.getSupportFragmentManager().findFragmentByTag(RemoveAlertDialogFragment.TAG));
    }
}
