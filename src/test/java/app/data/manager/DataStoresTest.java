package app.data.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import app.cache.store.UserDataStore;
import app.calllog.data.MessageStore;
import app.calllog.data.SecureLineDatabase;
import app.common.util.AppPreferences;
import app.contacts.model2.CallRecord;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactInfo;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.conversation2.ConversationParticipant;
import app.data.schema.DatabaseSchema;
import app.database.DatabaseHelper;
import app.database.access.CoreDatabaseAccess;
import app.database.migration.CoreSqliteOpenHelper;
import b.a.a.a.a.f.enums.ConversationType;
import com.dravenex.sl2_bb.FreshProcess;

@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {
    private static final long ME = 7, OTHER = 8, FRIEND = 42, CONVERSATION = 100;

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    @Test
    public void roundTripsContactConversationAndCallLog() {
        Context context = RuntimeEnvironment.getApplication();
        SecureLineDatabase.initialize(DatabaseHelper.getInstance(context));
        CoreDatabaseAccess.initialize(CoreSqliteOpenHelper.getInstance(context));
        AppPreferences.setUserLoggedIn(context, true);

        // DATABASE_CORE: the session key/value table
        assertTrue(UserDataStore.getInstance().addOrUpdateKey("token", "abc"));
        assertEquals("abc", UserDataStore.getInstance().readKeyValue("token"));

        // SECURE_LINE_DB: a secure contact
        ContactInfo info = new ContactInfo();
        info.setMemberId(FRIEND);
        info.setFirstName("Ada");
        info.setLastName("King");
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, ME, new ArrayList<>(Collections.singletonList(info))));
        assertEquals("Ada", ContactManager.getInstance().getContactById(FRIEND).getFirstName());

        // a one-to-one conversation with two messages
        ConversationParticipant participant = new ConversationParticipant();
        participant.setId(5);
        participant.setType(ContactInfo.Visibility.Secure.ordinal());
        participant.setRecipientId(FRIEND);
        storedOneToOne(ME, CONVERSATION, participant);
        for (String body : new String[]{"hello", "bye"}) {
            ChatMessage2 message = new ChatMessage2();
            message.setConversationId(CONVERSATION);
            message.setSenderParticipantId(ME);
            message.setBody(body);
            message.setUrgent(false);
            assertTrue(MessageRepository.getInstance().insertOutgoingMessage(message) > 0);
        }
        assertEquals(CONVERSATION, ConversationManager.getInstance().getMembersByLimit(ME, 10).get(0).getConversationId());
        ArrayList<ContentValues> messages = MessageStore.getInstance().getMessagesByMemberAndConversation(ME, CONVERSATION, null);
        assertEquals("bye", messages.get(0).getAsString(DatabaseSchema.Messages.BODY.name()));
        assertEquals(2, messages.size());

        // a call-log entry
        ContactBean caller = new ContactBean();
        caller.setMemberId(FRIEND);
        CallRecord call = new CallRecord();
        call.setLineId("line-1");
        call.setCallType(CallType.MISSED_CALL);
        call.setCallStatus(CallState.ENDED);
        call.setStartDate(1000);
        call.setParticipants(new ArrayList<>(Collections.singletonList(caller)));
        assertTrue(CallRepository.getInstance().addOrUpdateCallLogs(ME, Collections.singletonList(call)).first);
        CallRecord stored = CallRepository.getInstance().getCalls(ME, null, false).get(0);
        assertEquals(1000, stored.getStartDate());
        assertEquals(CallType.MISSED_CALL, stored.getCallType());
    }

    /** Stores the account's one-to-one conversation with the participant, as a conversation sync does. */
    private static Conversation storedOneToOne(long account, long id, ConversationParticipant participant) {
        Conversation conversation = new Conversation();
        conversation.setId(id);
        conversation.setType(ConversationType.OneToOne.ordinal());
        conversation.setParticipants(new ArrayList<>(Collections.singletonList(participant)));
        ConversationPage page = new ConversationPage();
        page.setId(account);
        page.setItems(new ArrayList<>(Collections.singletonList(conversation)));
        assertTrue(ConversationManager.getInstance().updateMembers(page, new ArrayList<>()));
        return conversation;
    }

    @Test
    public void anOutsiderOfAOneToOneConversationIsFoundByName() {
        Context context = RuntimeEnvironment.getApplication();
        SecureLineDatabase.initialize(DatabaseHelper.getInstance(context));
        AppPreferences.setUserLoggedIn(context, true);
        // another account's one-to-one conversation with someone outside the contacts, known by the name it carries
        ConversationParticipant outsider = new ConversationParticipant();
        outsider.setId(6);
        outsider.setType(ContactInfo.Visibility.Standard.ordinal());
        outsider.setRecipientId(900);
        outsider.setDisplayName("Bob Ray");
        Conversation conversation = storedOneToOne(OTHER, CONVERSATION + 1, outsider);
        assertTrue(ConversationManager.getInstance().updateParticipants(CONVERSATION + 1, conversation.getParticipants()));
        assertEquals(1, ConversationManager.getInstance().getMembers(OTHER, "Bob").size());

        // kept as a contact, the outsider is offered as a recipient of a scheduled message
        assertTrue(ContactManager.getInstance().addLink(OTHER, outsider));
        assertEquals(1, ContactManager.getInstance().getContactsByQuery("Bob", OTHER, false, new ArrayList<>()).size());
    }
}
