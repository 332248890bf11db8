package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.bitmap.FileInfo;
import app.common.util.AppPreferences;
import app.contacts.model3.ContactInfo;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.conversation2.ConversationParticipant;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.message.manager.MessageManager.AttachmentType;
import b.a.a.a.a.f.enums.ConversationType;
import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTDeviceContactsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.ContactScreensTest;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation.ConversationProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.CTProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.download.DownloadRequest;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloadCallback;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloader;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;

import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceListener;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogJobs2Test {
    private final Context app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String prefix;

    @After
    public void endProcess() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    /** Ann signs in at the backend stand-in as the sign-in screen does once the container hands over its token. */
    private void signedInAtTheBackend() throws Exception {
        backend = new Backend().start(0);
        prefix = StartedApp.signedInAt(backend);
    }

    /** Ann sends a file to Bob in a new 1:1 conversation; returns {conversationId, fileId}. */
    private long[] fileSentToBob(String name, byte[] content) throws Exception {
        long bob = backend.addMember("bob@example.com", "Bob", "Ray");
        long conversationId = StartedApp.createdConversation(prefix, bob);
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        StartedApp.fileSent(prefix, AppPreferences.getToken(app), conversationId, file);
        JSONObject files = ask("ListFiles", new JSONObject());
        return new long[]{conversationId, files.getJSONObject("Files").getJSONArray("Items").getJSONObject(0).getLong("FileId")};
    }

    /** What the backend answers Ann for a verb: its state as the app would read it. */
    private JSONObject ask(String verb, JSONObject request) throws Exception {
        return new JSONObject(new String(http(prefix + verb,
                request.put("AuthenticationToken", AppPreferences.getToken(app)).toString()), StandardCharsets.UTF_8));
    }

    private static byte[] http(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static View dialogView(FragmentActivity host, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private CTDashboardActivity dashboard() {
        return Robolectric.buildActivity(CTDashboardActivity.class, ScreenIntents.dashboardIntent(app)).setup().get();
    }

    @Test
    public void aVCardAttachmentIsAddedAsAStandardContact() throws Exception {
        signedInAtTheBackend();
        StartedApp.vcardMimeType();
        long[] sent = fileSentToBob("lena.vcf", ("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ortiz;Lena;;;\r\nFN:Lena Ortiz\r\n"
                + "TEL;TYPE=CELL:+14155550123\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        CTDashboardActivity dash = dashboard();

        // as the shared-files list and the chat open a tapped vCard
        CommonUtils.showDialogSafely(dash, CTAddStandardContactFromVcfDialog.TAG,
                CTAddStandardContactFromVcfDialog.newInstance(sent[0], sent[1], "lena.vcf"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StartedApp.waitFor(() -> {
            try {
                return ask("ListStandardContacts", new JSONObject()).getJSONObject("Contacts").getJSONArray("Items").length() == 1;
            } catch (Exception e) {
                return false;
            }
        }));
        JSONObject lena = ask("ListStandardContacts", new JSONObject()).getJSONObject("Contacts").getJSONArray("Items").getJSONObject(0);
        assertTrue(lena.toString(), lena.toString().contains("4155550123"));
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheAvatar() throws Exception {
        signedInAtTheBackend();
        File picked = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long me = AppPreferences.getCachedTimestamp(app);
        CTProfileActivity profile = Robolectric.buildActivity(CTProfileActivity.class, ScreenIntents.profileIntent(app, me, 0)).setup().get();
        profile.findViewById(R.id.options_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.change_avatar).performClick();
        dialogView(profile, CTChangeAvatarDialog.TAG).findViewById(R.id.galleryIcon).performClick();

        // the system picker answers with the chosen picture
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String[] thumbnail = new String[1];
        assertTrue(StartedApp.waitFor(() -> {
            try {
                thumbnail[0] = ask("GetMyProfile", new JSONObject()).getJSONObject("Profile").optString("Thumbnail");
                return !thumbnail[0].isEmpty();
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue(http(backend.getBaseUrl() + thumbnail[0], null).length > 0);
    }

    @Test
    public void aBackgroundRestrictedAppIsWarnedAndSentToItsSettings() throws Exception {
        StartedApp.signedIn();
        shadowOf(app.getSystemService(ActivityManager.class)).setBackgroundRestricted(true);
        AppPreferences.setBackgroundRestrictionLastCheckTime(app, 0); // not checked in the last five minutes
        CTDashboardActivity dash = dashboard();

        View warning = dialogView(dash, BackgroundRestrictionsWarningDialog.TAG);
        warning.findViewById(R.id.buttonFirst).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(dash).getNextStartedActivity().getAction());
    }

    @Test
    public void anAttachmentIsDownloadedAndStoredOnTheDevice() throws Exception {
        signedInAtTheBackend();
        byte[] content = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        long[] sent = fileSentToBob("minutes.txt", content);
        CTDashboardActivity dash = dashboard();
        List<FileInfo> saved = new ArrayList<>();
        FileDownloadCallback callback = new FileDownloadCallback() {
            public void onScopedReplaced(FileInfo fileInfo, DownloadRequest request) { saved.add(fileInfo); }
            public void onSaved(File file, DownloadRequest req, String name) { }
            public void onScopedSaved(FileInfo fileInfo, DownloadRequest request) { saved.add(fileInfo); }
            public void onSavedPath(String name, DownloadRequest req) { }
            public void onDownloaded(File file, DownloadRequest req, String name) { }
            public void onError(String message) { }
            public void onProgress(Integer percent) { }
        };
        // the request the shared-files list builds for its Download option
        DownloadRequest request = DownloadRequest.newBuilder().setConversationId(sent[0]).setFileId(sent[1]).setFileName("minutes.txt")
                .setFileType(AttachmentType.Document).setFileUrl("text/plain").setCancelFlag(new java.util.concurrent.atomic.AtomicBoolean(false))
                .setAction(CTMessageOptionsDialog.MessageOption.DOWNLOAD).setUseCache(true).build();
        FileDownloader.getInstance().downloadFile(dash, request, callback);

        assertTrue(StartedApp.waitFor(() -> !saved.isEmpty()));
        try (InputStream in = app.getContentResolver().openInputStream(saved.get(0).getUri())) {
            assertArrayEquals(content, readAll(in));
        }
    }

    /** Bob in Ann's contacts; long-press on his row in the contacts tab opens the menu: returns its options. */
    private ViewGroup contactMenu(FragmentActivity[] screenOut) throws Exception {
        signedInAtTheBackend();
        long bob = backend.addMember("bob@example.com", "Bob", "Ray");
        ContactInfo info = new ContactInfo();
        info.setMemberId(bob);
        info.setFirstName("Bob");
        info.setLastName("Ray");
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, AppPreferences.getCachedTimestamp(app),
                new ArrayList<>(Collections.singletonList(info))));
        FragmentActivity screen = Robolectric.buildActivity(MainScreenTabHolderActivity.class,
                ScreenIntents.mainScreenIntent(app, MainScreenTabHolderActivity.TabPosition.CT_CONTACTS, 0L)).setup().get();
        screenOut[0] = screen;
        RecyclerView list = screen.findViewById(R.id.contactsList);
        View[] row = new View[1];
        assertTrue(StartedApp.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                View candidate = list.getChildAt(i).findViewById(R.id.row);
                if (candidate != null && candidate.getTag() != null) row[0] = candidate;
            }
            return row[0] != null;
        }));
        row[0].performLongClick();
        return dialogView(screen, CTContactPopupDialog.TAG).findViewById(R.id.itemsContainer);
    }

    @Test
    public void longPressOnAContactOffersItsRemoval() throws Exception {
        FragmentActivity[] screen = new FragmentActivity[1];
        ViewGroup options = contactMenu(screen);
        // removal from the popup opens edit mode with the contact picked, ready for the delete approval
        options.findViewWithTag(0 /* DELETE */).performClick();
        assertTrue(StartedApp.waitFor(() -> screen[0].findViewById(R.id.toolbarEdit).getVisibility() == View.VISIBLE));
    }

    @Test
    public void messageFromAContactsLongPressMenuOpensTheNewChat() throws Exception {
        ViewGroup options = contactMenu(new FragmentActivity[1]);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        options.findViewWithTag(2 /* MESSAGE */).performClick();

        // no chat with Bob yet: the server creates one and its screen opens
        assertTrue(StartedApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CTConversationActivity.class.getName(), chat.getComponent().getClassName());
        JSONObject listed = ask("ListConversations", new JSONObject()).getJSONObject("Conversations");
        assertEquals(listed.getJSONArray("Items").getJSONObject(0).getLong("Id"), chat.getLongExtra("conversation_id_extra", 0));
    }

    @Test
    public void messageFromAChatParticipantsLongPressMenuOpensTheChatWithThem() throws Exception {
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        ContactInfo ada = new ContactInfo();
        ada.setMemberId(42L);
        ada.setFirstName("Ada");
        ada.setLastName("King");
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, me, new ArrayList<>(Collections.singletonList(ada))));
        StartedApp.syncedConversation(me, 8L, ConversationType.OneToOne, true, 42L);
        // the group chat with Ada, as the sync stores it (with its creation time)
        Conversation group = new Conversation();
        group.setId(7L);
        group.setType(ConversationType.Group.ordinal());
        group.setSecure(true);
        group.setSubject("team");
        group.setCreatedTime(System.currentTimeMillis());
        ConversationPage page = new ConversationPage();
        page.setId(me);
        page.getItems().add(group);
        assertTrue(ConversationManager.getInstance().updateMembers(page, null));
        ConversationParticipant withAda = new ConversationParticipant();
        withAda.setId(70L);
        withAda.setType(ContactInfo.Visibility.Secure.ordinal());
        withAda.setRecipientId(42L);
        ConversationManager.getInstance().updateParticipants(7L, new ArrayList<>(Collections.singletonList(withAda)));
        CTConversationActivity chat = Robolectric.buildActivity(CTConversationActivity.class,
                ScreenIntents.conversationIntent(app, 7L, true, 0L)).setup().get();
        chat.findViewById(R.id.chatInfoButton).performClick();
        ConversationProfileActivity profile = Robolectric.buildActivity(ConversationProfileActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView participants = profile.findViewById(R.id.participantsList);
        assertTrue(StartedApp.waitFor(() -> participants.getAdapter().getItemCount() > 0));
        participants.measure(0, 0);
        participants.layout(0, 0, 1000, 2000);
        participants.getChildAt(0).findViewById(R.id.contactContainer).performLongClick();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }

        ViewGroup options = dialogView(profile, CTProfileParticipantLongPressDialogFragment.TAG).findViewById(R.id.itemsContainer);
        options.findViewWithTag(0 /* MESSAGE */).performClick();
        assertTrue(StartedApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CTConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(8L, opened.getLongExtra("conversation_id_extra", 0));
    }

    @Test
    public void aDeviceContactPickedFromTheAddressBookIsAddedAsAStandardContact() throws Exception {
        signedInAtTheBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactScreensTest.AddressBook.class, ContactsContract.AUTHORITY);
        CTDeviceContactsActivity screen = Robolectric.buildActivity(CTDeviceContactsActivity.class,
                ScreenIntents.deviceContactsIntent(app)).setup().get();
        RecyclerView list = screen.findViewById(R.id.contactList);
        assertTrue(StartedApp.waitFor(() -> list.getAdapter().getItemCount() > 0));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.rowContent).performClick();

        // the device contact's numbers: Add on the first; the form comes with the number, the user names it
        dialogView(screen, CTLocalContactsDialog.TAG).findViewById(R.id.localContactAddBtn).performClick();
        View form = dialogView(screen, CTAddStandardContactDialog.TAG);
        TextView phone = form.findViewById(R.id.phone);
        assertTrue(StartedApp.waitFor(() -> phone.getText().toString().contains("5550101001")));
        ((TextView) form.findViewById(R.id.first_name)).setText("Lena");
        form.findViewById(R.id.done_btn).performClick();
        assertTrue(StartedApp.waitFor(() -> {
            try {
                return ask("ListStandardContacts", new JSONObject()).toString().matches(".*Lena.*5550101001.*|.*5550101001.*Lena.*");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void aMailtoLinkGoesToTheMailAppPickedAmongTheContainersProviders() throws Exception {
        // a process whose container lists two mail apps (the stand-in reads its settings once per process)
        StartedApp.containerWithApps(new String[]{"Mail One", "com.solmetro.gfeservice.send-email"}, new String[]{"Mail Two", "com.solmetro.gfeservice.send-email"});
        java.lang.reflect.Field read = GDAndroid.class.getDeclaredField("settings");
        read.setAccessible(true);
        read.set(GDAndroid.getInstance(), null);
        try {
            signedInAtTheBackend();
            assertTrue(StartedApp.waitFor(MainAppManager::isMainAppReady));
            List<String> received = new ArrayList<>();
            GDService.setServiceListener(new GDServiceListener() {
                public void onReceiveMessage(String app, String service, String version, String method, Object params, String[] files, String id) {
                    received.add(method + " " + params);
                }
                public void onMessageSent(String app, String id, String[] files) { }
                public void onReceivingAttachmentFile(String app, String path, long size, String id) { }
                public void onReceivingAttachments(String app, int count, String id) { }
            });
            // a tapped e-mail link in a message
            SecureLinkifyActionChooser chooser = Robolectric.buildActivity(SecureLinkifyActionChooser.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:bob@example.com"))).setup().get();
            ViewGroup rows = dialogView(chooser, CTPickServiceProviderDialog.TAG).findViewById(R.id.itemsContainer);
            assertEquals(2, rows.getChildCount());
            assertNotNull(StartedApp.findWithText(rows.getChildAt(1), "Mail Two"));
            rows.getChildAt(1).findViewById(R.id.dialogClickableArea).performClick();
            assertTrue(StartedApp.waitFor(() -> received.toString().contains("mailto") && received.toString().contains("bob@example.com")));
            assertTrue(chooser.isFinishing());
        } finally {
            System.clearProperty("gd.settings");
            read.set(GDAndroid.getInstance(), null);
        }
    }
}
