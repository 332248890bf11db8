package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.chat.member.model.ComposeOption;
import app.chat.member.model.Conversation;
import app.common.util.AppPreferences;
import app.contacts.model3.ContactInfo;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageRepository;
import app.messaging.tasks.SyncManager;
import b.a.a.a.a.f.enums.ConversationType;
import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.SecureSmsApi;
import com.dravenex.sl2_bb.FreshProcess;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** Sharing into conversations and contacts, and the container's create-conversation page, from the signed-in start. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndStartJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    /** The signed-in start with a network, and group conversation 7 as the conversation-list sync stores it. */
    private long startWithConversation() throws InterruptedException {
        StartedVoice.online();
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        StartedApp.syncedConversation(me, 7L, ConversationType.Group, true, me);
        return me;
    }

    private static Conversation stored(String bodyStart) {
        for (Conversation message : MessageRepository.getInstance().getMessagesWithDetails(7L, null, 50, false)) {
            if (message.getBody() != null && message.getBody().startsWith(bodyStart)) {
                return message;
            }
        }
        return null;
    }

    /** Taps the part of the list row showing this text that takes the click. */
    private static void tapRow(View list, String text, int clickable) throws InterruptedException {
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(list, text) != null));
        View row = StartedApp.findWithText(list, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        assertTrue(row.findViewById(clickable).performClick());
    }

    @Test
    public void textSharedByAnotherAppIsSentToTheChosenConversation() throws Exception {
        startWithConversation();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at 5");
        CTShareDialogActivity dialog = Robolectric.buildActivity(CTShareDialogActivity.class, send).setup().get();
        dialog.findViewById(R.id.existing_conversation_to_share_item).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();

        CTShareActivity share = Robolectric.buildActivity(CTShareActivity.class, chooser).setup().get();
        tapRow(share.findViewById(R.id.conversationsList), "team", R.id.chatItemArea);

        assertTrue(StartedApp.waitFor(() -> stored("see you at 5") != null));
        Intent chat = shadowOf(share).getNextStartedActivity();
        assertEquals(CTConversationActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void fileSharedByAnotherAppIsSentToTheChosenConversation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backend = new Backend().start(0);
        long bob = backend.addMember("bob@example.com", "Bob", "Ray");
        long conversation = StartedApp.servedConversation(StartedApp.signedInAt(backend), bob);
        File report = new File(app.getExternalCacheDir(), "report.pdf");
        Files.write(report.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        // the platform hands the stream on as the intent's clip, as it does for every ACTION_SEND it starts
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report));
        send.setClipData(ClipData.newRawUri(null, Uri.fromFile(report)));
        CTShareDialogActivity dialog = Robolectric.buildActivity(CTShareDialogActivity.class, send).setup().get();
        dialog.findViewById(R.id.existing_conversation_to_share_item).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(CTShareActivity.class.getName(), chooser.getComponent().getClassName());

        CTShareActivity share = Robolectric.buildActivity(CTShareActivity.class, chooser).setup().get();
        shadowOf(app).clearNextStartedActivities();
        tapRow(share.findViewById(R.id.conversationsList), "crew", R.id.chatItemArea);

        assertEquals(CTConversationActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        // the server took it into the conversation: the row gets its message id
        String body = app.getString(R.string.conversationFileWasSent, "report.pdf");
        assertTrue(StartedApp.waitFor(() -> {
            for (Conversation message : MessageRepository.getInstance().getMessagesWithDetails(conversation, null, 50, false)) {
                if (body.equals(message.getBody()) && message.getMessageId() != null) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void aParcelKeepsTheContainersFileButNotAFileFromTheAppsData() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startWithConversation();
        File kept = new File(app.getFilesDir(), "kept.txt");
        Files.write(kept.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        CTShareDialogActivity.ShareParcel parcel = new CTShareDialogActivity.ShareParcel();
        for (String path : new String[]{"/notes.txt", kept.getPath()}) {
            CTShareDialogActivity.ShareItem item = new CTShareDialogActivity.ShareItem();
            item.setFile(true);
            // the container hands its files over in its secure storage, as a temporary item
            item.setTemporary(path.equals("/notes.txt"));
            item.setText(path);
            parcel.addItem(item);
        }
        Intent open = new Intent(app, CTShareDialogActivity.class).putExtra(CTShareDialogActivity.EXTRA_SHARE_PARCEL, parcel);
        CTShareDialogActivity dialog = Robolectric.buildActivity(CTShareDialogActivity.class, open).setup().get();
        dialog.findViewById(R.id.existing_conversation_to_share_item).performClick();

        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        CTShareDialogActivity.ShareParcel passedOn = (CTShareDialogActivity.ShareParcel) chooser.getSerializableExtra(CTShareDialogActivity.EXTRA_SHARE_PARCEL);
        assertEquals(1, passedOn.getItemCount());
        assertEquals("/notes.txt", passedOn.getItem(0).getText());
    }

    @Test
    public void textSharedToANewConversationWithAContactGoesToTheirChat() throws Exception {
        long me = startWithConversation();
        ContactInfo ada = new ContactInfo();
        ada.setMemberId(42);
        ada.setFirstName("Ada");
        ada.setLastName("King");
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, me, new ArrayList<>(Collections.singletonList(ada))));
        StartedApp.syncedConversation(me, 9L, ConversationType.OneToOne, true, 42);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "lunch?");
        CTShareDialogActivity dialog = Robolectric.buildActivity(CTShareDialogActivity.class, send).setup().get();
        dialog.findViewById(R.id.new_conversation_to_share_item).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(CTShareActivity.class.getName(), chooser.getComponent().getClassName());
        CTShareDialogActivity.ShareParcel parcel = (CTShareDialogActivity.ShareParcel) chooser.getSerializableExtra(CTShareDialogActivity.EXTRA_SHARE_PARCEL);
        assertEquals(1, parcel.getItemCount());
        assertEquals("lunch?", parcel.getItem(0).getText());
        CTShareActivity share = Robolectric.buildActivity(CTShareActivity.class, chooser).setup().get();

        ViewGroup options = share.findViewById(R.id.fab_submenu_container);
        assertTrue(StartedApp.waitFor(() -> options.findViewWithTag(ComposeOption.OptionType.WRITE_MESSAGE) != null));
        options.findViewWithTag(ComposeOption.OptionType.WRITE_MESSAGE).performClick();
        Intent toContact = shadowOf(share).getNextStartedActivity();
        assertEquals(CTShareToContactActivity.class.getName(), toContact.getComponent().getClassName());
        CTShareToContactActivity pick = Robolectric.buildActivity(CTShareToContactActivity.class, toContact).setup().get();
        View lists = pick.findViewById(R.id.tabFragmentContainer);
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(lists, "Ada") != null));
        View row = StartedApp.findWithText(lists, "Ada");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.rowContent).performClick();
        pick.findViewById(R.id.buttonShare).performClick();

        assertTrue(StartedApp.waitFor(() -> {
            for (Conversation message : MessageRepository.getInstance().getMessagesWithDetails(9L, null, 50, false)) {
                if ("lunch?".equals(message.getBody())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void contactsSharedFromTheChatArriveAsACard() throws Exception {
        startWithConversation();
        ContactInfo ada = new ContactInfo();
        ada.setMemberId(42);
        ada.setFirstName("Ada");
        ada.setLastName("King");
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, AppPreferences.getCachedTimestamp(app),
                new ArrayList<>(Collections.singletonList(ada))));
        CTConversationActivity chat = Robolectric.buildActivity(CTConversationActivity.class,
                ScreenIntents.conversationIntent(app, 7L, true, 0L)).setup().get();
        chat.findViewById(R.id.buttonOpenMenu).performClick();
        StartedApp.waitFor(() -> chat.findViewById(R.id.buttonShareContact) != null);
        chat.findViewById(R.id.buttonShareContact).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        while (!CTShareContactsActivity.class.getName().equals(picker.getComponent().getClassName())) {
            picker = shadowOf(app).getNextStartedActivity();
        }

        CTShareContactsActivity contacts = Robolectric.buildActivity(CTShareContactsActivity.class, picker).setup().get();
        tapRow(contacts.findViewById(R.id.tabFragmentContainer), "Ada", R.id.rowContent);
        contacts.findViewById(R.id.buttonOk).performClick();

        String title = app.getResources().getQuantityString(R.plurals.contactsSharedMessageTitle, 1);
        assertTrue(StartedApp.waitFor(() -> stored(title) != null));
        assertTrue(stored(title).getBody().contains("Ada"));
    }

    @Test
    public void containerRequestForAMembersNumberOpensTheirConversation() throws Exception {
        backend = new Backend().start(0);
        long bob = backend.addMember("bob@example.com", "Bob", "Ray");
        backend.addMbn(bob, "+15550200");
        String api = StartedApp.signedInAt(backend);
        long me = AppPreferences.getCachedTimestamp(app);
        long number = backend.addMbn(me, "+15550100");
        // on her other device Ann made it her primary number, added Bob to her contacts and wrote to him
        String token = StartedApp.token(api, "ann@example.com");
        StartedApp.post(api, "SetMbnAsPrimary", new JSONObject().put("AuthenticationToken", token).put("MbnId", number).put("PrimaryType", "VoiceAndMessaging"));
        StartedApp.post(api, "AddContacts", new JSONObject().put("AuthenticationToken", token).put("MemberIds", new JSONArray().put(bob)));
        long conversation = StartedApp.post(api, "CreateConversation", new JSONObject().put("AuthenticationToken", token).put("Type", "OneToOne")
                .put("Participants", new JSONArray().put(new JSONObject().put("ParticipantType", "RegisteredMember").put("MemberId", bob)))).getLong("Id");
        SyncManager.getInstance().syncProfile(me);
        SyncManager.getInstance().syncContacts(me);
        SyncManager.getInstance().startMessageSync(me, false);
        assertTrue(StartedApp.waitFor(() -> ContactManager.getInstance().hasMemberContact(bob) && ContactManager.getInstance().getMessagingNumber(me) != null
                && ConversationManager.getInstance().getCurrentMember(conversation) != null));
        shadowOf(app).clearNextStartedActivities();

        SecureSmsApi.openConversationWith(app, "+1 555 0200");

        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(CTConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(conversation, chat.getLongExtra("conversation_id_extra", 0));
    }

    @Test
    public void containerRequestForAnUnknownNumberShowsTheNoNumberError() throws Exception {
        StartedApp.signedIn();

        SecureSmsApi.openConversationWith(app, "+1 555 0100");

        Intent page = shadowOf(app).getNextStartedActivity();
        while (!CTCreateConversationPageForGood.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(app).getNextStartedActivity();
        }
        CTCreateConversationPageForGood screen = Robolectric.buildActivity(CTCreateConversationPageForGood.class, page).setup().get();
        assertEquals(app.getString(R.string.messagingMbnNotFound),
                ((TextView) screen.findViewById(R.id.loading_text)).getText().toString());
    }
}
