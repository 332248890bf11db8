package com.dravenex.secureline.ui.view.dravenex.gui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.AddGroupRequest;
import app.chat.request.GetMyProfileRequest;
import app.common.util.AppPreferences;
import app.messaging.tasks.TaskDispatcher;
import app.net.http2.TrustStore;
import app.chat.request.ListGroupsRequest;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.PresenceStatus;
import app.events.EventBus;
import app.conversation2.ConversationPage;
import app.conversation2.ConversationParticipant;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.GroupRepository;
import app.core.base.feature.data.manager.SyncManager;
import app.group.GroupInfo;
import app.group.GroupListResponse;
import app.group.GroupPage;
import b.a.a.a.a.f.enums.ConversationType;
import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTOutgoingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.contacts_group.GroupProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation.ConversationProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTCallViaSimMbnScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTChangePrimaryMbnScreen;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTContactProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTSetAutomaticRepliesActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTSetPersonalSignatureActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.member_profile.MemberProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTChangeSubjectDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTSelectSimNumberDialog;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.ProgramHost;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

    /** Signed in at a started backend stand-in; its API prefix. */
    private String signInToBackend() throws Exception {
        backend = new Backend().start(0);
        // the key pins an earlier sign-in stored (else requests wait behind the pin fetch)
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        return StartedApp.signedInAt(backend);
    }

    /** Ada King (member 42, global id ada-king) as the contact sync stores her. */
    private long storeAda() {
        ContactInfo ada = new ContactInfo();
        ada.setMemberId(42);
        ada.setFirstName("Ada");
        ada.setLastName("King");
        ada.setGlobalId("ada-king");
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

    private static View laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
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
        assertNotNull(StartedApp.findWithText(laidOut(participants), "Ada King"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aParticipantTappedInTheChatProfileOpensTheChatWithThem() throws Exception {
        String prefix = signInToBackend();
        long bob = backend.addMember("bob@example.com", "Bob", "Ray");
        long conversation = StartedApp.servedConversation(prefix, bob);
        // as from a synced chat: its participants and Bob's contact, which the sync fetches after them, stored
        assertTrue(StartedApp.waitFor(() -> ContactManager.getInstance().getContactById(bob) != null));
        ConversationProfileActivity profile = Robolectric.buildActivity(ConversationProfileActivity.class,
                ScreenIntents.conversationProfileIntent(app, conversation)).setup().get();
        View row = StartedApp.shownRow(profile.findViewById(R.id.participantsList), "Bob", R.id.contactContainer);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened before
        }
        row.performClick();

        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(CTConversationActivity.class.getName(), chat.getComponent().getClassName());
        // Bob's app finds the one-to-one chat
        JSONObject held = StartedApp.post(prefix, "GetConversationDetails", new JSONObject().put("AuthenticationToken",
                StartedApp.token(prefix, "bob@example.com")).put("ConversationId", chat.getLongExtra(CTConversationActivity.EXTRA_CONVERSATION_ID, -1)));
        assertEquals(0, held.optInt("Type", -1));
    }

    @Test
    public void groupProfileShowsTheGroupAndItsMembers() throws Exception {
        StartedApp.signedIn();
        long me = storeAda();
        // group 3 as the group-list sync stores it, and its one member as the group-members sync stores it
        GroupListResponse synced = new GroupListResponse();
        ListGroupsRequest request = new ListGroupsRequest();
        request.setMemberId(me);
        synced.setMetadata(request);
        synced.setGroups(new GroupPage());
        GroupInfo sales = new GroupInfo();
        sales.setId(3);
        sales.setTitle("Sales");
        sales.setCreatedTimeString("2026-01-05T10:00:00Z");
        synced.getGroups().getGroups().add(sales);
        assertTrue(GroupRepository.getInstance().addOrUpdateGroups(synced));
        ContactInfo member = new ContactInfo();
        member.setGroupId(3);
        member.setMemberId(42);
        assertTrue(GroupRepository.getInstance().addOrUpdateGroupsContacts(new ArrayList<>(Collections.singletonList(member)), 3L).first);

        GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class,
                ScreenIntents.groupProfileIntent(app, 3L)).setup().get();

        TextView name = profile.findViewById(R.id.name);
        assertTrue(StartedApp.waitFor(() -> "Sales".equals(name.getText().toString())));
        RecyclerView members = profile.findViewById(R.id.participantsList);
        assertTrue(StartedApp.waitFor(() -> members.getAdapter().getItemCount() == 1));
        assertNotNull(StartedApp.findWithText(laidOut(members), "Ada King"));
    }

    @Test
    public void aGroupRenamedInItsProfileShowsItsNewName() throws Exception {
        signInToBackend();
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedTimestamp(app) > 1000));
        long me = AppPreferences.getCachedTimestamp(app);
        AddGroupRequest add = new AddGroupRequest();
        add.setTitle("Sales");
        add.setMemberIds(new ArrayList<>());
        TaskDispatcher.getInstance().addGroup(app, add);
        assertTrue(StartedApp.waitFor(() -> GroupRepository.getInstance().containsName(me, "Sales")));
        GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class,
                ScreenIntents.groupProfileIntent(app, GroupRepository.getInstance().loadGroups(me, null).get(0).getGroupId())).setup().get();
        TextView name = profile.findViewById(R.id.name);
        assertTrue(StartedApp.waitFor(() -> "Sales".equals(name.getText().toString())));

        assertTrue(profile.findViewById(R.id.optionsBtn).isShown());
        profile.findViewById(R.id.optionsBtn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.edit_group_name).performClick();
        assertTrue(StartedApp.waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag(CTChangeSubjectDialog.TAG) != null));
        View dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(CTChangeSubjectDialog.TAG)).getView();
        ((EditText) dialog.findViewById(R.id.editField)).setText("Sales EMEA");
        dialog.findViewById(R.id.okBtn).performClick();

        assertTrue(StartedApp.waitFor(() -> "Sales EMEA".equals(name.getText().toString())));
    }

    @Test
    public void memberProfileShowsTheMemberAndItsCallButtonCallsThem() throws Exception {
        StartedVoice.online();
        StartedApp.signedIn();
        StartedVoice.forMember(storeAda());

        MemberProfileActivity profile = Robolectric.buildActivity(MemberProfileActivity.class,
                ScreenIntents.memberProfileIntent(app, 42L, true)).setup().get();

        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(profile.getWindow().getDecorView(), "Ada King") != null));
        assertTrue(profile.findViewById(R.id.callActionBtn).isShown());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened before
        }
        profile.findViewById(R.id.callActionBtn).performClick();
        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(CTOutgoingCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callLogContactProfileShowsTheMemberAndMarksAFavorite() throws Exception {
        StartedApp.signedIn();
        storeAda();

        // as the call log's info button opens it
        CTContactProfileActivity profile = Robolectric.buildActivity(CTContactProfileActivity.class,
                ScreenIntents.profileIntent(app, 42L, 0L)).setup().get();
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(profile.getWindow().getDecorView(), "Ada King") != null));
        profile.findViewById(R.id.favorite).performClick();

        assertTrue(StartedApp.waitFor(() -> ContactManager.getInstance().getContactById(42L).isFavorite()));
    }

    @Test
    public void aLastSeenProfileOfAMemberNotInTheContactsShowsOnItsOpenProfile() throws Exception {
        StartedApp.signedIn();
        CTContactProfileActivity profile = Robolectric.buildActivity(CTContactProfileActivity.class,
                ScreenIntents.profileIntent(app, 77L, 0L)).setup().get();

        // as a contact-updated push's profile refresh reports it
        MbnInfo3 seen = new MbnInfo3();
        seen.setMemberId(77);
        seen.setPresenceStatus(PresenceStatus.LastSeenAt.ordinal());
        EventBus.getInstance().dispatchEvent("EVENT_CONTACT_PROFILE_RECEIVED", seen);

        String lastSeen = app.getString(R.string.textLastSeenShort);
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(profile.getWindow().getDecorView(), lastSeen) != null));
    }

    @Test
    public void standardContactProfileMessageButtonOpensAChatWithTheContact() throws Exception {
        String prefix = signInToBackend();
        long hanna = StartedApp.post(prefix, "AddStandardContact", new JSONObject().put("AuthenticationToken", StartedApp.token(prefix, "ann@example.com"))
                .put("StandardContacts", new JSONArray().put(new JSONObject().put("FirstName", "Hanna").put("LastName", "Berg").put("PhoneNumber", "+4790000001"))))
                .getJSONArray("StandardContacts").getJSONObject(0).getLong("Id");
        CTContactProfileActivity profile = Robolectric.buildActivity(CTContactProfileActivity.class,
                ScreenIntents.profileIntent(app, -1L, hanna)).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened before
        }
        profile.findViewById(R.id.profileMessageBtn).performClick();

        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(CTConversationActivity.class.getName(), chat.getComponent().getClassName());
        JSONObject held = StartedApp.post(prefix, "GetConversationDetails", new JSONObject().put("AuthenticationToken",
                StartedApp.token(prefix, "ann@example.com")).put("ConversationId", chat.getLongExtra(CTConversationActivity.EXTRA_CONVERSATION_ID, -1)));
        // Ann and Hanna
        assertEquals(2, held.getJSONArray("Participants").length());
        assertEquals(hanna, held.getJSONArray("Participants").getJSONObject(1).getLong("RecipientId"));
    }

    /** The settings tab's profile row, tapped: the screen it starts. */
    private Intent profileRowTapped() {
        Activity settings = Robolectric.buildActivity(MainScreenTabHolderActivity.class,
                ScreenIntents.mainScreenIntent(app, MainScreenTabHolderActivity.TabPosition.CT_OPTIONS, 0L)).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened before
        }
        settings.findViewById(R.id.profile_page).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsProfileRowShowsTheOwnProfile() throws Exception {
        signInToBackend();
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedTimestamp(app) > 1000));

        Intent open = profileRowTapped();
        assertEquals(MemberProfileActivity.class.getName(), open.getComponent().getClassName());
        MemberProfileActivity profile = Robolectric.buildActivity(MemberProfileActivity.class, open).setup().get();

        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(profile.getWindow().getDecorView(), "Ann Lee") != null));
    }

    /** The profile refresh a business-number push starts. */
    private void refreshedProfile(long me) {
        GetMyProfileRequest refresh = new GetMyProfileRequest();
        refresh.setMemberId(me);
        TaskDispatcher.getInstance().refreshMyProfile(app, refresh);
    }

    /** Signed in at the backend, then given a business number the profile refresh stores; the member's id. */
    private long signedInWithABusinessNumber() throws Exception {
        signInToBackend();
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedTimestamp(app) > 1000));
        long me = AppPreferences.getCachedTimestamp(app);
        // the sign-in's own member account (with no business number yet) stored
        assertTrue(StartedApp.waitFor(() -> SyncManager.getInstance().loadContactInfo(me) != null));
        backend.addMbn(me, "+14155550100");
        refreshedProfile(me);
        assertTrue(StartedApp.waitFor(() -> !ContactManager.getInstance().getRoutes(me).isEmpty()));
        return me;
    }

    @Test
    public void callViaSimOfABusinessNumberSendsTheEnteredSimNumber() throws Exception {
        shadowOf(app).grantPermissions(ProgramHost.CALL_PERMISSIONS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        long me = signedInWithABusinessNumber();

        CTCallViaSimMbnScreen screen = Robolectric.buildActivity(CTCallViaSimMbnScreen.class,
                ScreenIntents.callViaSimMbnIntent(app)).setup().get();
        assertTrue(StartedApp.waitFor(() -> screen.findViewById(R.id.callViaSimToggle) != null));
        screen.findViewById(R.id.callViaSimToggle).performClick();
        assertTrue(StartedApp.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(CTSelectSimNumberDialog.TAG) != null));
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CTSelectSimNumberDialog.TAG)).getView();
        ((EditText) dialog.findViewById(R.id.numberInput)).setText("+1 650 253 0000");
        dialog.findViewById(R.id.ok).performClick();

        // the number is taken and the request for the business number is on its way
        assertTrue(StartedApp.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(CTSelectSimNumberDialog.TAG) == null));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.itemInProgress).getVisibility());
    }

    @Test
    public void aBusinessNumberTappedBecomesThePrimaryOne() throws Exception {
        long me = signedInWithABusinessNumber();
        assertFalse(ContactManager.getInstance().getRoutes(me).get(0).isPrimary());

        CTChangePrimaryMbnScreen screen = Robolectric.buildActivity(CTChangePrimaryMbnScreen.class,
                ScreenIntents.changePrimaryMbnIntent(app)).setup().get();
        assertTrue(StartedApp.waitFor(() -> screen.findViewById(R.id.mbnItemClickableArea) != null));
        screen.findViewById(R.id.mbnItemClickableArea).performClick();

        // flagged primary at once, while the request is on its way, and stored once the server set it
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mbnPrimaryFlag).getVisibility());
        assertTrue(StartedApp.waitFor(() -> ContactManager.getInstance().getRoutes(me).get(0).isPrimary()));
    }

    @Test
    public void personalSignatureIsSentToTheServerAndShownOnReopen() throws Exception {
        signInToBackend();
        CTSetPersonalSignatureActivity screen = Robolectric.buildActivity(CTSetPersonalSignatureActivity.class,
                ScreenIntents.personalSignatureIntent(app)).setup().get();

        ((EditText) screen.findViewById(R.id.personalSignatureInput)).setText("Ann Lee, Ops");
        screen.findViewById(R.id.updateSignatureButton).performClick();

        String saved = app.getString(R.string.personalSignatureUpdated);
        assertTrue(StartedApp.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast())));

        CTSetPersonalSignatureActivity reopened = Robolectric.buildActivity(CTSetPersonalSignatureActivity.class,
                ScreenIntents.personalSignatureIntent(app)).setup().get();
        assertTrue(StartedApp.waitFor(() -> "Ann Lee, Ops".contentEquals(((EditText) reopened.findViewById(R.id.personalSignatureInput)).getText())));
    }

    /** The automatic-replies screen of a signed-in member, its settings loaded from the server. */
    private CTSetAutomaticRepliesActivity signedInOnAutomaticReplies() throws Exception {
        signInToBackend();
        CTSetAutomaticRepliesActivity screen = Robolectric.buildActivity(CTSetAutomaticRepliesActivity.class,
                ScreenIntents.automaticRepliesIntent(app)).setup().get();
        assertTrue(StartedApp.waitFor(() -> screen.findViewById(R.id.settingsContainer).getVisibility() == View.VISIBLE));
        return screen;
    }

    @Test
    public void automaticRepliesAreSentToTheServer() throws Exception {
        CTSetAutomaticRepliesActivity screen = signedInOnAutomaticReplies();

        screen.findViewById(R.id.sendRepliesRadio).performClick();
        ((EditText) screen.findViewById(R.id.insideOrganizationText)).setText("Away until Monday");
        screen.findViewById(R.id.outsideOrganizationTab).performClick();
        ((EditText) screen.findViewById(R.id.outsideOrganizationText)).setText("Out of office");
        screen.findViewById(R.id.saveChanges).performClick();

        String saved = app.getString(R.string.sendAutoRepliesChangesSaved);
        assertTrue(StartedApp.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void automaticRepliesCanBeTurnedOffAgain() throws Exception {
        CTSetAutomaticRepliesActivity screen = signedInOnAutomaticReplies();

        screen.findViewById(R.id.sendRepliesRadio).performClick();
        screen.findViewById(R.id.doNotSendRepliesRadio).performClick();

        // the save reads sendRepliesRadio: "do not send" must uncheck it
        assertFalse(((RadioButton) screen.findViewById(R.id.sendRepliesRadio)).isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.sendRepliesContainer).getVisibility());
    }
}
