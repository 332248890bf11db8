package com.dravenex.secureline.ui.view.dravenex.gui.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dravenex.sl2_bb.StartedApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.ContactsContract;
import android.view.View;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.request.AddContactsRequest;
import app.chat.request.CreateConversationRequest;
import app.conversation.ConversationService;
import app.data.manager.ConversationManager;
import app.events.EventBus;
import app.net.http2.TrustStore;
import app.messaging.tasks.TaskDispatcher;
import b.a.a.a.a.f.enums.ConversationType;
import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.data.manager.ContactManager;
import app.data.manager.GroupRepository;
import backend.Backend;

import com.dravenex.secureline.executive.service.BulkDeviceContactsImportIntentService;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The contact screens, reached from a signed-in start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private long bob;
    private String prefix;

    @Before
    public void signedInAtTheBackend() throws Exception {
        backend = new Backend().start(0);
        bob = backend.addMember("bob@example.com", "Bob", "Ray");
        // the key pins an earlier sign-in stored
        TrustStore.getInstance().setWhitelist(app, List.of("pin-sha256"));
        prefix = StartedApp.signedInAt(backend);
        assertTrue(waitFor(() -> AppPreferences.getCachedTimestamp(app) > 0));
    }

    @After
    public void stop() {
        backend.stop();
        FreshProcess.reset();
    }

    @Test
    public void aNewChatWithOneContactIsCreatedAndOpened() throws Exception {
        Activity selector = select(ScreenIntents.contactsSelectorByPurposeIntent(app, ContactsSelectorActivity.NEW_MESSAGE), bob);
        selector.findViewById(R.id.buttonOk).performClick();
        Intent chat = awaitStarted(CTConversationActivity.class);
        assertTrue(ConversationManager.getInstance().getCurrentMember(chat.getLongExtra(CTConversationActivity.EXTRA_CONVERSATION_ID, -1)) != null);
    }

    @Test
    public void sharedTextGoesToTheChatWithThePickedContact() throws Exception {
        Activity selector = select(ScreenIntents.shareTextContactsSelectorIntent(app, "see you at 5"), bob);
        selector.findViewById(R.id.buttonOk).performClick();
        Intent chat = awaitStarted(CTConversationActivity.class);
        assertEquals("see you at 5", chat.getStringExtra(CTConversationActivity.EXTRA_TEXT_TO_SHARE));
    }

    @Test
    public void aPickedContactIsAddedAsParticipant() throws Exception {
        long carl = backend.addMember("carl@example.com", "Carl", "Diaz");
        CreateConversationRequest create = new CreateConversationRequest();
        create.setConversationType(ConversationType.Dispatch);
        create.addMemberId(carl);
        create.setSubject("news");
        create.setAuthenticationToken(AppPreferences.getToken(app));
        create.setAction(prefix);
        long news = ConversationService.getInstance().createConversation(create).getConversationId();
        List<Object> added = new ArrayList<>();
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CONTACT_ADDED", (event, payload) -> added.add(payload));
        Activity selector = select(ScreenIntents.contactsSelectorForEntityIntent(app, ContactsSelectorActivity.ADD_CONTACTS_TO_DISPATCH, news), bob);
        selector.findViewById(R.id.buttonOk).performClick();
        assertTrue(waitFor(() -> !added.isEmpty()));
        assertTrue(waitFor(selector::isFinishing));
    }

    @Test
    public void aNewGroupIsStoredAndShownInTheGroupsTab() throws Exception {
        long carl = backend.addMember("carl@example.com", "Carl", "Diaz");
        Activity selector = select(ScreenIntents.contactsSelectorByPurposeIntent(app, ContactsSelectorActivity.NEW_GROUP), bob, carl);
        ((EditText) selector.findViewById(R.id.groupName)).setText("friends");
        selector.findViewById(R.id.buttonOk).performClick();
        assertTrue(waitFor(() -> GroupRepository.getInstance().containsName(AppPreferences.getCachedTimestamp(app), "friends")));
        Intent groups = awaitStarted(MainScreenTabHolderActivity.class);
        Activity main = Robolectric.buildActivity(MainScreenTabHolderActivity.class, groups).setup().get();
        RecyclerView rows = main.findViewById(R.id.groupsListRecyclerView);
        assertTrue(waitFor(() -> shows(rows, "friends")));
        // once, as the backend holds it
        assertEquals(app.getString(R.string.textAllGroups, 1), ((TextView) main.findViewById(R.id.groupQuantity)).getText().toString());
    }

    @Test
    public void theGroupsTabsPullDownShowsAGroupMadeOnTheServerWithItsMembers() throws Exception {
        long carl = backend.addMember("carl@example.com", "Carl", "Diaz");
        Activity main = Robolectric.buildActivity(MainScreenTabHolderActivity.class,
                ScreenIntents.mainScreenIntent(app, MainScreenTabHolderActivity.TabPosition.CT_GROUPS, 0L)).setup().get();
        // the start's own group sync has asked the server before the group is made
        assertTrue(waitFor(() -> backend.received.contains("ListGroups")));
        String token = StartedApp.token(prefix, "ann@example.com");
        long group = StartedApp.post(prefix, "AddGroup", new JSONObject().put("AuthenticationToken", token).put("Title", "Night shift")).getLong("GroupId");
        StartedApp.post(prefix, "AddContactsToGroup", new JSONObject().put("AuthenticationToken", token).put("GroupId", group)
                .put("MemberIds", new JSONArray().put(bob).put(carl)));

        // Ann pulls the list down: the spinner shows, and its animation's end calls the layout's listener
        SwipeRefreshLayout pull = main.findViewById(R.id.swipeToRefreshGroupsList);
        pull.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        RecyclerView rows = main.findViewById(R.id.groupsListRecyclerView);
        assertTrue(waitFor(() -> shows(rows, "Night shift", "Bob", "Carl")));
        // the sync's end takes the spinner down
        assertTrue(waitFor(() -> !pull.isRefreshing()));
    }

    /** The groups tab's list, laid out on a full screen as the device shows it, shows each text. */
    private static boolean shows(RecyclerView rows, String... texts) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 4000);
        for (String text : texts) {
            if (StartedApp.findWithText(rows, text) == null) {
                return false;
            }
        }
        return true;
    }

    /** The members become contacts as the add-members screen makes them. */
    private void madeContacts(long... members) throws Exception {
        AddContactsRequest add = new AddContactsRequest();
        ArrayList<Long> ids = new ArrayList<>();
        for (long member : members) {
            ids.add(member);
        }
        add.setMemberIds(ids);
        TaskDispatcher.getInstance().getAllContactsFromServer(app, add);
        assertTrue(waitFor(() -> ids.stream().allMatch(ContactManager.getInstance()::hasMemberContact)));
    }

    /** The members become contacts; the selector opens with them picked. */
    private Activity select(Intent intent, long... members) throws Exception {
        madeContacts(members);
        Activity selector = Robolectric.buildActivity(ContactsSelectorActivity.class, intent).setup().get();
        RecyclerView contacts = selector.findViewById(R.id.contactList);
        assertTrue(waitFor(() -> contacts.getAdapter().getItemCount() == members.length));
        if (members.length == 1) {
            contacts.getChildAt(0).findViewById(R.id.contactContainer).performClick();
        } else {
            selector.findViewById(R.id.buttonCheckAll).performClick();
        }
        return selector;
    }

    private Intent awaitStarted(Class<?> screen) throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                started.add(next);
            }
            return !started.isEmpty();
        }));
        return started.get(0);
    }

    /** The contacts tab on a phone, the row showing this name tapped: the screen it opens. */
    private Intent tappedOnTheContactsTab(String name) throws Exception {
        Activity main = Robolectric.buildActivity(MainScreenTabHolderActivity.class,
                ScreenIntents.mainScreenIntent(app, MainScreenTabHolderActivity.TabPosition.CT_CONTACTS, 0L)).setup().get();
        StartedApp.shownRow(main.findViewById(R.id.contactsList), name, R.id.row).performClick();
        return awaitStarted(CTConversationActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aMemberTappedOnTheContactsTabOpensTheChatWithThemThatTheMessageReaches() throws Exception {
        madeContacts(bob);
        Intent opened = tappedOnTheContactsTab("Bob");
        long chat = opened.getLongExtra(CTConversationActivity.EXTRA_CONVERSATION_ID, -1);
        CTConversationActivity screen = Robolectric.buildActivity(CTConversationActivity.class, opened).setup().get();
        ((EditText) screen.findViewById(R.id.messageFromUser)).setText("hi Bob");
        screen.findViewById(R.id.buttonSendMessage).performClick();
        // what Bob's app lists in the chat
        JSONObject bobs = new JSONObject().put("AuthenticationToken", StartedApp.token(prefix, "bob@example.com"))
                .put("Filter", new JSONObject().put("conversationId", chat));
        assertTrue(waitFor(() -> {
            try {
                return StartedApp.post(prefix, "ListMessages", bobs).getJSONObject("Messages").toString().contains("hi Bob");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    private Activity bobPickedToAdd() throws Exception {
        Activity screen = Robolectric.buildActivity(CTAddMembersToContactListActivity.class,
                ScreenIntents.addMembersToContactListIntent(app)).setup().get();
        ((EditText) screen.findViewById(R.id.searchField)).setText("bob");
        RecyclerView found = screen.findViewById(R.id.contactList);
        assertTrue(waitFor(() -> found.getChildCount() == 1));
        found.getChildAt(0).findViewById(R.id.contactContainer).performClick();
        return screen;
    }

    @Test
    public void aDirectoryMemberIsAddedToTheContactList() throws Exception {
        Activity screen = bobPickedToAdd();
        screen.findViewById(R.id.buttonOk).performClick();
        assertTrue(waitFor(() -> ContactManager.getInstance().hasMemberContact(bob)));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void addingMembersWithoutANetworkClosesTheWaitDialog() throws Exception {
        Activity screen = bobPickedToAdd();
        // the network drops before OK is pressed
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        screen.findViewById(R.id.buttonOk).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aStandardContactTypedIntoTheFormIsStoredAndItsRowOpensItsChat() throws Exception {
        Activity form = Robolectric.buildActivity(CTAddStandardContactActivity.class,
                ScreenIntents.addStandardContactIntent(app)).setup().get();
        ((EditText) form.findViewById(R.id.first_name)).setText("Carl");
        ((EditText) form.findViewById(R.id.last_name)).setText("Doe");
        ((EditText) form.findViewById(R.id.phone)).setText("+15550001111");
        ((EditText) form.findViewById(R.id.email_id)).setText("carl@example.org");
        form.findViewById(R.id.done_btn).performClick();
        assertTrue(waitFor(form::isFinishing));
        assertTrue(waitFor(() -> names().contains("Carl Doe")));

        long chat = tappedOnTheContactsTab("Carl").getLongExtra(CTConversationActivity.EXTRA_CONVERSATION_ID, -1);
        JSONObject held = StartedApp.post(prefix, "GetConversationDetails", new JSONObject()
                .put("AuthenticationToken", StartedApp.token(prefix, "ann@example.com")).put("ConversationId", chat));
        assertTrue(held.getJSONArray("Participants").toString().contains("Carl Doe"));
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheNewStandardContactsAvatar() throws Exception {
        File picked = new File(app.getCacheDir(), "carl.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity form = Robolectric.buildActivity(CTAddStandardContactActivity.class,
                ScreenIntents.addStandardContactIntent(app)).setup().get();
        form.findViewById(R.id.get_picture_from_gallery_btn).performClick();
        // the system picker answers with the chosen picture
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertTheAvatarIsUploadedWithCarl(form);
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheNewStandardContactsAvatar() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity form = Robolectric.buildActivity(CTAddStandardContactActivity.class,
                ScreenIntents.addStandardContactIntent(app)).setup().get();
        // as on a phone, the public Pictures folder lies in external storage
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        form.findViewById(R.id.take_picture_btn).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        // the camera app is another process: a file:// Uri would throw FileUriExposedException
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertTheAvatarIsUploadedWithCarl(form);
    }

    private void assertTheAvatarIsUploadedWithCarl(Activity form) throws Exception {
        ((EditText) form.findViewById(R.id.first_name)).setText("Carl");
        form.findViewById(R.id.done_btn).performClick();

        JSONObject list = new JSONObject().put("AuthenticationToken", StartedApp.token(prefix, "ann@example.com"));
        // the name the backend gives an uploaded avatar
        assertTrue(waitFor(() -> {
            try {
                return StartedApp.post(prefix, "ListStandardContacts", list).getJSONObject("Contacts").getJSONArray("Items")
                        .getJSONObject(0).optString("Thumbnail").matches("\\d+-\\d+.*");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void deviceContactsAreImportedInBulkByTheImportService() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Activity screen = Robolectric.buildActivity(CTDeviceContactsActivity.class,
                ScreenIntents.deviceContactsIntent(app)).setup().get();
        RecyclerView list = screen.findViewById(R.id.contactList);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == AddressBook.SIZE));
        screen.findViewById(R.id.importContacts).performClick();
        screen.findViewById(R.id.buttonCheckAll).performClick();
        screen.findViewById(R.id.importNextButton).performClick();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BulkDeviceContactsImportIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BulkDeviceContactsImportIntentService.class, service).create().startCommand(0, 1);
        assertTrue(waitFor(() -> names().contains("Device 11")));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** The device's address book: SIZE people with one mobile number each. */
    public static class AddressBook extends ContentProvider {
        static final int SIZE = 11;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().startsWith("/data")) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.Data.MIMETYPE, Phone.NUMBER, Phone.TYPE,
                        ContactsContract.Data.CONTACT_PRESENCE, Phone.PHOTO_URI});
                phones.addRow(new Object[]{Phone.CONTENT_ITEM_TYPE, "+1555010" + (1000 + Integer.parseInt(args[0])), "2", 0, null});
                return phones;
            }
            MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE});
            for (int i = 1; i <= SIZE; i++) {
                people.addRow(new Object[]{i, 1, "Device " + i, i + ", Device"});
            }
            return people;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (ContactBean contact : ContactManager.getInstance().getContactList(AppPreferences.getCachedTimestamp(app), true, false)) {
            names.add(contact.getDisplayName());
        }
        return names;
    }
}
