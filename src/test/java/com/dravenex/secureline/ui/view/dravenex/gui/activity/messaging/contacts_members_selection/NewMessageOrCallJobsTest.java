package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.calllog.data.ContactsDao;
import app.calls.sip.CallSession;
import app.calls.sip.LinphoneCall;
import app.chat.member.model.Conversation;
import app.common.util.AppPreferences;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.MbnType;
import app.conversation2.ConversationDetailsModel;
import app.conversation2.ConversationPage;
import app.conversation2.ConversationParticipant;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageRepository;
import app.messaging.tasks.SyncManager;
import app.observer.ConversationEventNotifier;
import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTQuickMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.AddConferenceParticipantWarningDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.QuickResponseAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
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
import java.util.Collections;

/** Picking an addressee for a new message or a conference call, and rejecting a call with a quick message, from the signed-in start. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageOrCallJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FreshProcess.reset();
    }

    /** The signed-in start with a network, member Ada (42) as the contact sync stores her and her one-to-one conversation 9. */
    private void startWithAda() throws InterruptedException {
        StartedVoice.online();
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        ContactInfo ada = new ContactInfo();
        ada.setMemberId(42);
        ada.setFirstName("Ada");
        ada.setLastName("King");
        ada.setGlobalId("ada");
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, me, new ArrayList<>(Collections.singletonList(ada))));
        // the conversation as the conversation-list sync stores it, before any details sync
        ConversationParticipant participant = new ConversationParticipant();
        participant.setId(5);
        participant.setType(ContactInfo.Visibility.Secure.ordinal());
        participant.setRecipientId(42);
        app.conversation2.Conversation withAda = new app.conversation2.Conversation();
        withAda.setId(9L);
        withAda.setType(ConversationType.OneToOne.ordinal());
        withAda.setSecure(true);
        withAda.setParticipants(new ArrayList<>(Collections.singletonList(participant)));
        ConversationPage page = new ConversationPage();
        page.setId(me);
        page.setItems(new ArrayList<>(Collections.singletonList(withAda)));
        assertTrue(ConversationManager.getInstance().updateMembers(page, new ArrayList<>()));
    }

    /** Taps the list row showing this text where it takes the tap. */
    private static void tapRow(Activity screen, String text) throws InterruptedException {
        View lists = screen.findViewById(R.id.tabFragmentContainer);
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(lists, text) != null));
        View row = StartedApp.findWithText(lists, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        StartedApp.clickable(row).performClick();
    }

    @Test
    public void newMessageToAMemberIsSentInTheirConversation() throws Exception {
        startWithAda();
        Intent open = ScreenIntents.newMessageOrCallIntent(app, BaseContactsFragment.ContactTarget.MESSAGE, null);
        CTNewMessageOrCallActivity screen = Robolectric.buildActivity(CTNewMessageOrCallActivity.class, open).setup().get();

        tapRow(screen, "Ada");
        ((EditText) screen.findViewById(R.id.messageFromUser)).setText("hi Ada");
        screen.findViewById(R.id.buttonSendMessage).performClick();

        assertTrue(StartedApp.waitFor(() -> sentTo(9L, "hi Ada")));
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(CTConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(9L, chat.getLongExtra("conversation_id_extra", 0));
    }

    private static boolean sentTo(long conversationId, String body) {
        for (Conversation message : MessageRepository.getInstance().getMessagesWithDetails(conversationId, null, 50, false)) {
            if (body.equals(message.getBody())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pickedConferenceParticipantIsAddedAndHandedBack() throws Exception {
        startWithAda();
        long me = AppPreferences.getCachedTimestamp(app);
        Intent open = ScreenIntents.addConferenceParticipantIntent(app, 9L, me);
        CTAddConferenceParticipantActivity screen = Robolectric.buildActivity(CTAddConferenceParticipantActivity.class, open).setup().get();

        tapRow(screen, "Ada");
        // Ada is not in the call's conversation yet: the screen asks first, then requests the add
        assertTrue(StartedApp.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(AddConferenceParticipantWarningDialogFragment.TAG) != null));
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AddConferenceParticipantWarningDialogFragment.TAG))
                .getView().findViewById(R.id.buttonFirst).performClick();
        // the server's answer, as the conversation response handler hands it on
        ConversationDetailsModel added = new ConversationDetailsModel();
        added.setConversationId(9L);
        added.setParticipants(new ArrayList<>());
        ConversationEventNotifier.getInstance().onEvent(ConversationEventNotifier.CONTACT_ADDED_EVENT, null, null, added);

        assertTrue(StartedApp.waitFor(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Addressee picked = (Addressee) shadowOf(screen).getResultIntent().getSerializableExtra(CTAddConferenceParticipantActivity.ADDRESSEE_RESULT_EXTRA_KEY);
        assertEquals(42L, picked.memberId);
    }

    @Test
    public void incomingCallRejectedWithAQuickMessageSendsItToTheCaller() throws Exception {
        startWithAda();
        SyncManager.getInstance().syncQuickMessages(AppPreferences.getCachedTimestamp(app));
        // Ada calls: the SIP layer's session for the incoming call, resolved as the push handler does
        CallSession call = new LinphoneCall(null, AppPreferences.getCachedTimestamp(app), null, "ada", CallSession.CallState.INCOMING);
        VoiceCallUtils.processIncomingCall(call);

        CTQuickMessageActivity screen = Robolectric.buildActivity(CTQuickMessageActivity.class,
                ScreenIntents.quickMessageIntent(app, call.callId)).setup().get();
        String first = app.getResources().getStringArray(R.array.quickMessagesStandardArray)[0];
        assertTrue(StartedApp.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(QuickResponseAlertDialog.FRAGMENT_TAG) != null));
        View responses = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(QuickResponseAlertDialog.FRAGMENT_TAG))
                .getDialog().getWindow().getDecorView();
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(responses, first) != null));
        ((View) StartedApp.findWithText(responses, first).getParent()).performClick();

        assertTrue(StartedApp.waitFor(() -> sentTo(9L, first)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void incomingPhoneCallFromAMembersNumberIsTheirs() throws Exception {
        startWithAda();
        assertTrue(ContactsDao.getInstance().addOrUpdateMbnInfo(MbnInfo2.builder().setId(7).setMemberId(42).setCreatedTimeString("2024-01-02T03:04:05.000Z")
                .setMbn("+15550100101").setType(MbnType.VoiceAndMessaging.ordinal()).build()));
        CallSession call = new LinphoneCall(null, AppPreferences.getCachedTimestamp(app), null, "+15550100101", CallSession.CallState.INCOMING);
        VoiceCallUtils.processIncomingCall(call);

        assertEquals(42L, ((VoiceCallListener.CallUserData) call.getData()).memberId);
    }
}
