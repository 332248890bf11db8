package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.sip.CallSession;
import app.chat.member.model.ComposeOption;
import app.chat.member.model.Conversation;
import app.chat.request.SendMessageRequest;
import app.common.util.AppPreferences;
import app.contacts.model3.ContactInfo;
import app.conversation2.ConversationCreateModel;
import app.conversation2.ConversationParticipant;
import app.data.manager.ContactManager;
import app.data.manager.MessageManager;
import app.data.manager.MessageRepository;
import app.messages.response.MessageSendResponseHandler;
import app.message.manager.MessageService;
import app.messaging.tasks.TaskDispatcher;
import app.observer.ConversationEventNotifier;
import app.observer.MessageEventNotifier;
import b.a.a.a.a.f.enums.ConversationType;
import backend.Backend;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.shim.android.system.linkify.CTSecureSl2ConversationChooser;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTOutgoingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Calling from a chat, a chat holding received files, resending and forwarding a failed message, and sharing text to a standard contact or a new group. */
@RunWith(RobolectricTestRunner.class)
public class ConversationMoreJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    /** The signed-in start with a network, and contacts as the contact sync stores them (a member id of 0 is a standard contact). */
    private long start(ContactInfo... contacts) throws InterruptedException {
        StartedVoice.online();
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, me, new ArrayList<>(Arrays.asList(contacts))));
        return me;
    }

    private static ContactInfo contact(long memberId, long standardId, String name) {
        ContactInfo info = new ContactInfo();
        info.setMemberId(memberId);
        info.setId(standardId);
        info.setFirstName(name);
        info.setPhoneNumber("1555000" + (1000 + memberId + standardId));
        info.setGlobalId(name.toLowerCase());
        return info;
    }

    /** The stored messages of a conversation with this body, one per row (the tests of this JVM share the database). */
    private static ArrayList<Conversation> stored(long conversationId, String body) {
        ArrayList<Conversation> found = new ArrayList<>();
        java.util.HashSet<Long> rows = new java.util.HashSet<>();
        for (Conversation message : MessageRepository.getInstance().getMessagesWithDetails(conversationId, null, 50, false)) {
            if (body.equals(message.getBody()) && rows.add(message.getId())) {
                found.add(message);
            }
        }
        return found;
    }

    /** The list row showing this text. */
    private static View row(RecyclerView list, String text) throws InterruptedException {
        assertTrue(StartedApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        for (int i = 0; i < list.getAdapter().getItemCount() && StartedApp.findWithText(list, text) == null; i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        View row = StartedApp.findWithText(list, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private Intent started(String screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !screen.equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void callButtonOfAOneToOneChatCallsTheMember() throws Exception {
        long me = start(contact(42, 0, "Ada"));
        StartedVoice.forMember(me);
        StartedApp.syncedConversation(me, 9L, ConversationType.OneToOne, true, 42);
        CTConversationActivity chat = Robolectric.buildActivity(CTConversationActivity.class,
                ScreenIntents.conversationIntent(app, 9L, true, 0L)).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened before the chat
        }

        assertTrue(StartedApp.waitFor(() -> chat.findViewById(R.id.callButton).getVisibility() == View.VISIBLE));
        chat.findViewById(R.id.callButton).performClick();

        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(CTOutgoingCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
        assertTrue(StartedApp.waitFor(() -> CallSession.getActiveCall() != null));
        VoiceFacade.getInstance().hangup(CallSession.getActiveCall());
        assertTrue(StartedApp.waitFor(() -> CallSession.getActiveCall() == null));
    }

    @Test
    public void messageInfoNamesTheRecipient() throws Exception {
        backend = new Backend().start(0);
        String prefix = StartedApp.signedInAt(backend);
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedTimestamp(app) > 0));
        long conversation = StartedApp.createdConversation(prefix, backend.addMember("bob@example.com", "Bob", "Ray"));
        SendMessageRequest send = new SendMessageRequest();
        send.setConversationId(conversation);
        send.setBody("see you at five");
        send.setAuthenticationToken(AppPreferences.getToken(app));
        send.setAction(prefix);
        MessageService.getInstance().sendMessage(send);
        // the messages as the pull timer fetches them
        TaskDispatcher.getInstance().syncMessageList(app, AppPreferences.getCachedTimestamp(app));
        assertTrue(StartedApp.waitFor(() -> stored(conversation, "see you at five").size() == 1));

        CTMessageInfoActivity info = Robolectric.buildActivity(CTMessageInfoActivity.class,
                ScreenIntents.messageInfoIntent(app, stored(conversation, "see you at five").get(0), false, true)).setup().get();
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(info.findViewById(R.id.participantsList), "Bob Ray") != null));
    }

    /** How many rows of the list show an image in their view of this id. */
    private static int shown(RecyclerView list, int id) {
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(id);
            count += image != null && image.isShown() && image.getDrawable() != null ? 1 : 0;
        }
        return count;
    }

    /** On a phone's screen, which holds the three messages. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aChatHoldingAReceivedContactCardDocumentAndPictureShowsEach() throws Exception {
        backend = new Backend().start(0);
        String prefix = StartedApp.signedInAt(backend);
        long conversation = StartedApp.servedConversation(prefix, backend.addMember("bob@example.com", "Bob", "Ray"));
        StartedApp.vcardMimeType();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String bob = StartedApp.token(prefix, "bob@example.com");
        for (String name : new String[]{"lena.vcf", "minutes.pdf", "photo.png"}) {
            // what Bob's app sends
            File file = new File(app.getCacheDir(), name);
            Files.write(file.toPath(), name.endsWith(".png") ? png.toByteArray() : name.getBytes(StandardCharsets.UTF_8));
            StartedApp.fileSent(prefix, bob, conversation, file);
        }
        // the messages as the pull timer fetches them
        TaskDispatcher.getInstance().syncMessageList(app, AppPreferences.getCachedTimestamp(app));
        assertTrue(StartedApp.waitFor(() -> MessageManager.getInstance().getMessagesByThread(conversation).size() == 3));

        CTConversationActivity chat = Robolectric.buildActivity(CTConversationActivity.class,
                ScreenIntents.conversationIntent(app, conversation, true, 0L)).setup().get();
        RecyclerView list = chat.findViewById(R.id.messagesList);
        // the contact card's and the document's icons, and the picture
        assertTrue(StartedApp.waitFor(() -> shown(list, R.id.fileIcon) == 2 && shown(list, R.id.photoAttachment) == 1));
    }

    /** Group chat 7 with a text typed and sent that the server refused, long-pressed and this option tapped. */
    private long failedMessageOption(String body, int option) throws InterruptedException {
        long me = start();
        StartedApp.syncedConversation(me, 7L, ConversationType.Group, true, me);
        CTConversationActivity chat = Robolectric.buildActivity(CTConversationActivity.class,
                ScreenIntents.conversationIntent(app, 7L, true, 0L)).setup().get();
        ((EditText) chat.findViewById(R.id.messageFromUser)).setText(body);
        chat.findViewById(R.id.buttonSendMessage).performClick();
        assertTrue(StartedApp.waitFor(() -> stored(7L, body).size() == 1));
        long id = stored(7L, body).get(0).getId();
        // the server's refusal, with the request's identifiers, as MessageManager hands it on
        SendMessageRequest request = new SendMessageRequest();
        request.setConversationId(7L);
        request.setBody(body);
        request.setTrackingId(String.valueOf(id));
        MessageSendResponseHandler refused = new MessageSendResponseHandler();
        refused.setSuccess(false);
        refused.setSendResult(request);
        refused.setSendId(7L);
        refused.setTrackingId(request.getTrackingId());
        MessageEventNotifier.getInstance().onEvent(MessageEventNotifier.MESSAGE_SENT_FAILURE, null, null, refused);
        assertTrue(StartedApp.waitFor(() -> stored(7L, body).get(0).isFailed()));

        RecyclerView list = chat.findViewById(R.id.messagesList);
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(list, body) != null && StartedApp.findWithText(list, app.getString(R.string.deliveryStatusFailed)) != null));
        View bubble = StartedApp.findWithText(list, body);
        while (bubble.getId() != R.id.messageContainer) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        String label = app.getString(option);
        assertTrue(StartedApp.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("CTMessageOptionsDialog") != null));
        View options = ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("CTMessageOptionsDialog")).getDialog().getWindow().getDecorView();
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(options, label) != null));
        ((View) StartedApp.findWithText(options, label).getParent()).performClick();
        return id;
    }

    @Test
    public void resendOfAFailedMessageSendsTheSameRowAgain() throws Exception {
        long id = failedMessageOption("try again", R.string.popupOptionsMenuResend);

        assertTrue(StartedApp.waitFor(() -> !stored(7L, "try again").get(0).isFailed()));
        assertEquals(1, stored(7L, "try again").size());
        assertEquals(id, (long) stored(7L, "try again").get(0).getId());
    }

    @Test
    public void sendAgainForwardsAFailedMessageAsANewOne() throws Exception {
        failedMessageOption("once more", R.string.popupOptionsMenuSendAgain);

        assertTrue(StartedApp.waitFor(() -> stored(7L, "once more").size() == 2));
    }

    @Test
    public void textSharedByLinkToAStandardContactOpensTheirChatWithIt() throws Exception {
        long me = start(contact(0, 77, "Sam"));
        StartedApp.syncedConversation(me, 12L, ConversationType.OneToOne, false, 77);
        // the dashboard the start opens
        assertTrue(StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened before the link
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sl2://send?text=call%20me"));
        CTSecureSl2ConversationChooser chooser = Robolectric.buildActivity(CTSecureSl2ConversationChooser.class, link).setup().get();
        Intent share = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CTShareTextToStandardContactActivity.class.getName(), share.getComponent().getClassName());

        CTShareTextToStandardContactActivity pick = Robolectric.buildActivity(CTShareTextToStandardContactActivity.class, share).setup().get();
        StartedApp.clickable(row(pick.findViewById(R.id.contactList), "Sam")).performClick();
        pick.findViewById(R.id.buttonDone).performClick();

        Intent chat = started(CTConversationActivity.class.getName());
        assertEquals(12L, chat.getLongExtra("conversation_id_extra", 0));
        assertEquals("call me", chat.getStringExtra("TEXT_TO_SHARE_EXTRA"));
    }

    @Test
    public void textSharedToANewGroupIsSentInTheCreatedConversation() throws Exception {
        long me = start(contact(42, 0, "Ada"), contact(43, 0, "Bob"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "plan B");
        CTShareDialogActivity dialog = Robolectric.buildActivity(CTShareDialogActivity.class, send).setup().get();
        dialog.findViewById(R.id.new_conversation_to_share_item).performClick();
        CTShareActivity share = Robolectric.buildActivity(CTShareActivity.class, shadowOf(dialog).getNextStartedActivity()).setup().get();
        ViewGroup options = share.findViewById(R.id.fab_submenu_container);
        assertTrue(StartedApp.waitFor(() -> options.findViewWithTag(ComposeOption.OptionType.GROUP_MESSAGE) != null));
        options.findViewWithTag(ComposeOption.OptionType.GROUP_MESSAGE).performClick();
        Intent selector = shadowOf(share).getNextStartedActivity();
        assertEquals(ContactsSelectorActivity.class.getName(), selector.getComponent().getClassName());

        ContactsSelectorActivity pick = Robolectric.buildActivity(ContactsSelectorActivity.class, selector).setup().get();
        StartedApp.clickable(row(pick.findViewById(R.id.contactList), "Ada")).performClick();
        StartedApp.clickable(row(pick.findViewById(R.id.contactList), "Bob")).performClick();
        ((EditText) pick.findViewById(R.id.subjectField)).setText("plans");
        pick.findViewById(R.id.buttonOk).performClick();
        // the server's answer to the create request
        ConversationParticipant mine = new ConversationParticipant();
        mine.setRecipientId(me);
        ConversationCreateModel created = new ConversationCreateModel();
        created.setSuccess(true);
        created.setId(11L);
        created.setSequence(me);
        created.setType(ConversationType.Group.ordinal());
        created.setSecure(true);
        created.setSubject("plans");
        created.setParticipants(new ArrayList<>(Collections.singletonList(mine)));
        ConversationEventNotifier.getInstance().onEvent(ConversationEventNotifier.CREATED_EVENT, null, null, created);

        assertTrue(StartedApp.waitFor(() -> !stored(11L, "plan B").isEmpty()));
    }
}
