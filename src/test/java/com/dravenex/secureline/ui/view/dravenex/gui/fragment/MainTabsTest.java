package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.ListContactsRequest;
import app.chat.request.ListGroupsRequest;
import app.common.util.AppPreferences;
import app.contacts.model3.ContactInfo;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.GroupRepository;
import app.events.EventBus;
import app.group.GroupInfo;
import app.group.GroupListResponse;
import app.group.GroupPage;
import app.member.model.ContactListResponse;
import app.observer.ContactObserverHub;
import b.a.a.a.a.f.enums.ConversationType;
import b.a.a.a.a.f.enums.GroupState;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTAddStandardContactActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.SetAccountScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTChatListLongPressDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.LongPressAction;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    private Activity open(MainScreenTabHolderActivity.TabPosition tab) {
        return Robolectric.buildActivity(MainScreenTabHolderActivity.class,
                ScreenIntents.mainScreenIntent(app, tab, 0L)).setup().get();
    }

    /** Stores the groups "team", "family" (2 unread) and "tennis" and opens the chats tab showing them. */
    private Activity chatsTabWithThreeGroups(long me, GroupState state) throws Exception {
        ConversationPage page = new ConversationPage();
        page.setId(me);
        for (String subject : new String[]{"team", "family", "tennis"}) {
            Conversation c = new Conversation();
            c.setId(page.getItems().size() + 1);
            c.setType(ConversationType.Group.ordinal());
            c.setStatus(state.ordinal());
            c.setSubject(subject);
            c.setUnreadMessagesCount(subject.equals("family") ? 2 : 0);
            page.getItems().add(c);
        }
        assertTrue(ConversationManager.getInstance().updateMembers(page, null));

        Activity screen = open(MainScreenTabHolderActivity.TabPosition.CT_MESSAGES);
        RecyclerView list = screen.findViewById(R.id.chatsList);
        assertTrue(StartedApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        return screen;
    }

    @Test
    public void conversationsAreListedSearchedAndDeleted() throws Exception {
        StartedVoice.online();
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        Activity screen = chatsTabWithThreeGroups(me, GroupState.Closed);
        RecyclerView list = screen.findViewById(R.id.chatsList);

        screen.findViewById(R.id.searchButton).performClick();
        ((EditText) screen.findViewById(R.id.searchField)).setText("te");
        assertTrue(StartedApp.waitFor(() -> list.getAdapter().getItemCount() == 2));
        screen.findViewById(R.id.searchCloseButton).performClick();
        assertTrue(StartedApp.waitFor(() -> list.getAdapter().getItemCount() == 3));

        // long-press "team", choose removal: edit mode starts with it selected; delete and confirm
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chatItemArea).performLongClick();
        StartedApp.waitFor(() -> fragment(screen, CTChatListLongPressDialog.TAG) != null);
        DialogFragment menu = (DialogFragment) fragment(screen, CTChatListLongPressDialog.TAG);
        ViewGroup items = menu.getView().findViewById(R.id.itemsContainer);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getTag() instanceof LongPressAction
                    && CTChatListLongPressDialog.REMOVE_CONVERSATION.equals(((LongPressAction) items.getChildAt(i).getTag()).getAction())) {
                items.getChildAt(i).performClick();
            }
        }
        assertTrue(StartedApp.waitFor(() -> screen.findViewById(R.id.toolbarEdit).getVisibility() == View.VISIBLE));
        // the row's check, once it shows the selection, takes it off and puts it back
        CheckBox[] box = new CheckBox[1];
        assertTrue(StartedApp.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            box[0] = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox);
            return box[0] != null && box[0].isChecked();
        }));
        ((View) box[0].getParent()).performClick();
        assertFalse(box[0].isChecked());
        ((View) box[0].getParent()).performClick();
        assertTrue(box[0].isChecked());
        screen.findViewById(R.id.editDeleteButton).performClick();
        StartedApp.waitFor(() -> fragment(screen, RemoveAlertDialogFragment.TAG) != null);
        ((DialogFragment) fragment(screen, RemoveAlertDialogFragment.TAG)).getView().findViewById(R.id.buttonFirst).performClick();
        assertTrue(StartedApp.waitFor(() -> ConversationManager.getInstance().getMemberStates(me).size() == 2));
        assertTrue(StartedApp.waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void allAfterUnreadBringsBackTheSearchedConversations() throws Exception {
        StartedVoice.online();
        StartedApp.signedIn();
        Activity screen = chatsTabWithThreeGroups(AppPreferences.getCachedTimestamp(app), GroupState.Open);
        RecyclerView list = screen.findViewById(R.id.chatsList);

        screen.findViewById(R.id.searchButton).performClick();
        ((EditText) screen.findViewById(R.id.searchField)).setText("a");
        assertTrue(StartedApp.waitFor(() -> list.getAdapter().getItemCount() == 2));
        screen.findViewById(R.id.buttonFilter).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.unreadContainer).performClick();
        assertTrue(StartedApp.waitFor(() -> list.getAdapter().getItemCount() == 1));
        screen.findViewById(R.id.buttonFilter).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.allContainer).performClick();
        assertTrue(StartedApp.waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void contactsAreListedSearchedAndAddOpensTheAddContactScreen() throws Exception {
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        ArrayList<ContactInfo> synced = new ArrayList<>();
        for (String name : new String[]{"Ada", "Adam", "Grace"}) {
            ContactInfo info = new ContactInfo();
            info.setMemberId(100 + synced.size());
            info.setFirstName(name);
            info.setLastName("Lee");
            synced.add(info);
        }
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, me, synced));

        Activity screen = open(MainScreenTabHolderActivity.TabPosition.CT_CONTACTS);
        RecyclerView list = screen.findViewById(R.id.contactsList);
        assertTrue(StartedApp.waitFor(() -> shown(list).contains("Grace")));

        screen.findViewById(R.id.searchButton).performClick();
        ((EditText) screen.findViewById(R.id.searchField)).setText("ada");
        assertTrue(StartedApp.waitFor(() -> !shown(list).contains("Grace")));
        assertTrue(shown(list).contains("Adam"));
        screen.findViewById(R.id.searchCloseButton).performClick();

        screen.findViewById(R.id.addButton).performClick();
        StartedApp.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.addManually).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CTAddStandardContactActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aFinishedContactSyncRefreshesTheOpenContactsTab() throws Exception {
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        Activity screen = open(MainScreenTabHolderActivity.TabPosition.CT_CONTACTS);
        RecyclerView list = screen.findViewById(R.id.contactsList);
        StartedApp.waitFor(() -> list.getAdapter() != null);
        List<Object> refreshed = new ArrayList<>();
        EventBus.getInstance().addListener("EVENT_CONTACTS_REFRESHED", (event, payload) -> refreshed.add(payload));

        // the last page of a contact sync, as ContactEventPublisher hands it on
        ListContactsRequest request = new ListContactsRequest();
        request.setMemberId(me);
        ContactListResponse page = new ContactListResponse();
        page.setSummary(request);
        ContactInfo zoe = new ContactInfo();
        zoe.setMemberId(300);
        zoe.setFirstName("Zoe");
        page.getContacts().getItems().add(zoe);
        page.getContacts().setLastPage(true);
        ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_LIST_RECEIVED", null, null, page);

        assertEquals(List.of(me), refreshed);
        assertTrue(StartedApp.waitFor(() -> shown(list).contains("Zoe")));
    }

    @Test
    public void groupsAreListed() throws Exception {
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        GroupListResponse synced = new GroupListResponse();
        ListGroupsRequest request = new ListGroupsRequest();
        request.setMemberId(me);
        synced.setMetadata(request);
        synced.setGroups(new GroupPage());
        for (String title : new String[]{"Sales", "Support"}) {
            GroupInfo group = new GroupInfo();
            group.setId(synced.getGroups().getGroups().size() + 1);
            group.setTitle(title);
            group.setCreatedTimeString("2026-01-05T10:00:00Z");
            synced.getGroups().getGroups().add(group);
        }
        assertTrue(GroupRepository.getInstance().addOrUpdateGroups(synced));

        Activity screen = open(MainScreenTabHolderActivity.TabPosition.CT_GROUPS);
        TextView quantity = screen.findViewById(R.id.groupQuantity);
        assertTrue(StartedApp.waitFor(() -> quantity.getText().toString().contains("2")));
        String rows = shown(screen.findViewById(R.id.groupsListRecyclerView));
        assertTrue(rows, rows.contains("Sales") && rows.contains("Support"));
    }

    @Test
    public void aSettingsRowOpensItsSettingsScreen() throws Exception {
        StartedApp.signedIn();
        Activity screen = open(MainScreenTabHolderActivity.TabPosition.CT_OPTIONS);
        StartedApp.waitFor(() -> screen.findViewById(R.id.account_page) != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        screen.findViewById(R.id.account_page).performClick();
        assertEquals(SetAccountScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The texts of the rows the list shows. */
    private static String shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        StringBuilder texts = new StringBuilder();
        collect(list, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Object fragment(Activity screen, String tag) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
    }
}
