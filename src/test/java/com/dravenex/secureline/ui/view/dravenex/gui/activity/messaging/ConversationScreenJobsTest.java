package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.member.model.Conversation;
import app.chat.request.LeaveConversationRequest;
import app.events.EventBus;
import app.events.UiEventListener;
import app.common.util.AppPreferences;
import app.contacts.model2.MessageType;
import app.data.manager.LastUpdateTracker;
import app.data.manager.MessageRepository;
import app.messages.response.ConversationMessagesResponse;
import app.messages.response.MessageRecipient;
import app.messages.response.ReceiverDetails;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;
import app.observer.MessageEventNotifier;
import b.a.a.a.a.f.enums.ConversationType;
import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation.ConversationProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.emoji.EmojiImage;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/** The conversation screen's jobs, each from the signed-in start and the intent the messages list opens the chat with. */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String api;
    private long conversationId = 7L;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    /** Ann signed in at the backend stand-in, her group conversation with Bob there fetched and opened as the messages list opens it. */
    private CTConversationActivity openServedChat() throws Exception {
        backend = new Backend().start(0);
        long bob = backend.addMember("bob@example.com", "Bob", "Ray");
        api = StartedApp.signedInAt(backend);
        conversationId = StartedApp.servedConversation(api, bob);
        return Robolectric.buildActivity(CTConversationActivity.class,
                ScreenIntents.conversationIntent(app, conversationId, true, 0L)).setup().get();
    }

    /** Group conversation 7 as the conversation-list sync stores it, opened as the messages list opens it. */
    private CTConversationActivity openChat() throws InterruptedException {
        StartedVoice.online();
        StartedApp.signedIn();
        long me = AppPreferences.getCachedTimestamp(app);
        // the member's own participation, as the conversation-details sync stores it
        StartedApp.syncedConversation(me, 7L, ConversationType.Group, true, me);
        return Robolectric.buildActivity(CTConversationActivity.class,
                ScreenIntents.conversationIntent(app, 7L, true, 0L)).setup().get();
    }

    /** The newest stored message of the open conversation with this body, once stored. */
    private Conversation stored(String body) throws InterruptedException {
        StartedApp.waitFor(() -> find(body) != null);
        return find(body);
    }

    private Conversation find(String body) {
        Conversation found = null;
        for (Conversation message : MessageRepository.getInstance().getMessagesWithDetails(conversationId, null, 50, false)) {
            if (body.equals(message.getBody())) {
                found = message;
            }
        }
        return found;
    }

    /** How many stored rows of the open conversation hold this body. */
    private int rows(String body) {
        HashSet<Long> rows = new HashSet<>();
        for (Conversation message : MessageRepository.getInstance().getMessagesWithDetails(conversationId, null, 50, false)) {
            if (body.equals(message.getBody())) {
                rows.add(message.getId());
            }
        }
        return rows.size();
    }

    /** Whether the files Bob's app lists in the open conversation hold one with this name. */
    private boolean bobSeesFile(String name) throws Exception {
        JSONArray files = StartedApp.post(api, "ListFiles", new JSONObject().put("AuthenticationToken", StartedApp.token(api, "bob@example.com"))
                .put("Filter", new JSONObject().put("conversationId", conversationId))).getJSONObject("Files").getJSONArray("Items");
        for (int i = 0; i < files.length(); i++) {
            if (name.equals(files.getJSONObject(i).getString("FileName"))) {
                return true;
            }
        }
        return false;
    }

    private static View dialogView(CTConversationActivity chat, String tag) throws InterruptedException {
        StartedApp.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static void openMenu(CTConversationActivity chat) throws InterruptedException {
        chat.findViewById(R.id.buttonOpenMenu).performClick();
        StartedApp.waitFor(() -> chat.findViewById(R.id.buttonUrgent) != null);
    }

    /** The chat with the quick responses synced, its menu open and the urgent type chosen. */
    private CTConversationActivity openUrgentChat() throws InterruptedException {
        CTConversationActivity chat = openChat();
        SyncManager.getInstance().syncQuickMessages(AppPreferences.getCachedTimestamp(app));

        openMenu(chat);
        chat.findViewById(R.id.buttonUrgent).performClick();
        EditText input = chat.findViewById(R.id.messageFromUser);
        assertTrue(StartedApp.waitFor(() -> chat.getString(R.string.textTypeUrgent).equals(String.valueOf(input.getHint()))));
        return chat;
    }

    /** Picks the first quick response from the open menu; returns its text. */
    private String sendFirstQuickResponse(CTConversationActivity chat) throws InterruptedException {
        chat.findViewById(R.id.buttonQuickResponse).performClick();
        View quickResponses = dialogView(chat, "QuickResponseAlertDialog");
        String first = app.getResources().getStringArray(R.array.quickMessagesStandardArray)[0];
        StartedApp.waitFor(() -> StartedApp.findWithText(quickResponses, first) != null);
        ((View) StartedApp.findWithText(quickResponses, first).getParent()).performClick();
        return first;
    }

    /** The row showing this text, scrolled into view. */
    private static View stored(RecyclerView list, String body) {
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            if (StartedApp.findWithText(list, body) != null) {
                return StartedApp.findWithText(list, body);
            }
        }
        return null;
    }

    /** Types and sends a text, then long-presses its bubble and taps the option with this label. */
    private static void longPressOption(CTConversationActivity chat, String body, int option) throws InterruptedException {
        RecyclerView list = chat.findViewById(R.id.messagesList);
        StartedApp.waitFor(() -> list.getAdapter().getItemCount() > 0 && stored(list, body) != null);
        View bubble = stored(list, body);
        while (bubble.getId() != R.id.messageContainer) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        String label = chat.getString(option);
        assertTrue(StartedApp.waitFor(() -> optionRow(chat, label) != null));
        optionRow(chat, label).performClick();
    }

    private static View optionRow(CTConversationActivity chat, String label) {
        DialogFragment options = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("CTMessageOptionsDialog");
        if (options == null || options.getDialog() == null) {
            return null;
        }
        View text = StartedApp.findWithText(options.getDialog().getWindow().getDecorView(), label);
        return text == null ? null : (View) text.getParent();
    }

    @Test
    public void urgentQuickResponseIsStoredAsUrgent() throws Exception {
        CTConversationActivity chat = openUrgentChat();
        String first = sendFirstQuickResponse(chat);

        assertTrue(stored(first).isUrgent());
    }

    @Test
    public void quickResponseAfterAnUrgentVoiceMemoIsNotUrgent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CTConversationActivity chat = openUrgentChat();
        chat.findViewById(R.id.buttonPushToTalk).performClick();
        StartedApp.waitFor(() -> chat.findViewById(R.id.recordButton) != null);
        View record = chat.findViewById(R.id.recordButton);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        chat.findViewById(R.id.pushToTalkSend).performClick();
        assertNotNull(stored("SecureRecord.mp3"));
        // the screen is back in normal mode
        EditText input = chat.findViewById(R.id.messageFromUser);
        assertTrue(StartedApp.waitFor(() -> chat.getString(R.string.textTypeSecure).equals(String.valueOf(input.getHint()))));

        openMenu(chat);
        String first = sendFirstQuickResponse(chat);

        assertFalse(stored(first).isUrgent());
    }

    @Test
    public void pickedEmoticonIsTypedIntoTheMessage() throws Exception {
        CTConversationActivity chat = openChat();

        openMenu(chat);
        chat.findViewById(R.id.buttonEmoticons).performClick();
        assertTrue(StartedApp.waitFor(() -> chat.findViewById(R.id.emoticonsGrid) != null
                && ((RecyclerView) chat.findViewById(R.id.emoticonsGrid)).getChildCount() > 0));
        View first = ((RecyclerView) chat.findViewById(R.id.emoticonsGrid)).getChildAt(0).findViewById(R.id.emoticonItem);
        String shortcode = ((EmojiImage) first.getTag()).getShortcode();
        first.performClick();

        assertTrue(((EditText) chat.findViewById(R.id.messageFromUser)).getText().toString().contains(shortcode));
    }

    @Test
    public void photoPickedFromTheGalleryIsSentAsFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        CTConversationActivity chat = openServedChat();
        File photo = new File(app.getExternalCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        openMenu(chat);
        while (shadowOf(chat).getNextStartedActivityForResult() != null) {
            // screens the start opened before the chat
        }
        chat.findViewById(R.id.buttonGallery).performClick();
        StartedApp.waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        StartedApp.waitFor(() -> chat.findViewById(R.id.buttonSend) != null && chat.findViewById(R.id.buttonSend).getTag() != null);
        RecyclerView list = chat.findViewById(R.id.messagesList);
        // the server answers the upload only once the open chat lists the photo as sending
        synchronized (backend) {
            chat.findViewById(R.id.buttonSend).performClick();
            assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(list, chat.getString(R.string.deliveryStatusSending)) != null));
        }

        assertEquals(MessageType.FILE, stored("beach.png").getConversationType());
        // the server took it into the conversation: the row gets its message id and the open chat shows it sent, Bob's app lists the file
        assertTrue(StartedApp.waitFor(() -> find("beach.png").getMessageId() != null));
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(list, chat.getString(R.string.deliveryStatusSent)) != null));
        assertTrue(bobSeesFile("beach.png"));
    }

    @Test
    public void recordedVoiceMemoIsSentAsFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CTConversationActivity chat = openChat();

        openMenu(chat);
        chat.findViewById(R.id.buttonPushToTalk).performClick();
        StartedApp.waitFor(() -> chat.findViewById(R.id.recordButton) != null);
        View record = chat.findViewById(R.id.recordButton);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // held for two seconds; the looper stays still while the recording waves animate
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        chat.findViewById(R.id.pushToTalkSend).performClick();

        assertNotNull(stored("SecureRecord.mp3"));
    }

    @Test
    public void locationIsSentAsText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        CTConversationActivity chat = openChat();

        openMenu(chat);
        chat.findViewById(R.id.buttonLocation).performClick();

        assertNotNull(stored("My Location: \nlat=52.5\nlng=13.4"));
    }

    @Test
    public void longPressCopiesAMessage() throws Exception {
        CTConversationActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.messageFromUser)).setText("copy me");
        chat.findViewById(R.id.buttonSendMessage).performClick();

        longPressOption(chat, "copy me", R.string.popupOptionsMenuCopy);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    }

    /** Types and sends a text in the served chat; the server's reply acknowledges it: the row gets the server's message id and shows it sent. */
    private long sendAcknowledged(CTConversationActivity chat, String body) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.messageFromUser)).setText(body);
        chat.findViewById(R.id.buttonSendMessage).performClick();
        assertTrue(StartedApp.waitFor(() -> find(body) != null && find(body).getMessageId() != null));
        RecyclerView list = chat.findViewById(R.id.messagesList);
        assertTrue(StartedApp.waitFor(() -> {
            View row = stored(list, body);
            while (row != null && row.getParent() != list) {
                row = (View) row.getParent();
            }
            return row != null && StartedApp.findWithText(row, chat.getString(R.string.deliveryStatusSent)) != null;
        }));
        return find(body).getMessageId();
    }

    @Test
    public void aSentTextTurnsSentShowsOnceAndIsDeleted() throws Exception {
        CTConversationActivity chat = openServedChat();
        sendAcknowledged(chat, "delete me");
        assertFalse(find("delete me").isFailed());

        // the next message sync brings the server's copy: it is the same row
        long me = AppPreferences.getCachedTimestamp(app);
        String synced = LastUpdateTracker.getInstance().getLastUpdateTime(me, LastUpdateTracker.ModuleName.ListMessages);
        SyncManager.getInstance().startMessageSync(me, false);
        assertTrue(StartedApp.waitFor(() -> !Objects.equals(synced, LastUpdateTracker.getInstance().getLastUpdateTime(me, LastUpdateTracker.ModuleName.ListMessages))));
        assertEquals(1, rows("delete me"));

        longPressOption(chat, "delete me", R.string.popupOptionsMenuDelete);
        StartedApp.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag(RemoveAlertDialogFragment.TAG) != null);
        ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(RemoveAlertDialogFragment.TAG))
                .getView().findViewById(R.id.buttonFirst).performClick();

        assertTrue(StartedApp.waitFor(() -> find("delete me") == null));
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(chat.findViewById(R.id.messagesList), "delete me") == null));
    }

    @Test
    public void statusOfAnAcknowledgedMessageOpensItsInfoWithEachRecipient() throws Exception {
        CTConversationActivity chat = openServedChat();
        long id = sendAcknowledged(chat, "status me");

        longPressOption(chat, "status me", R.string.popupOptionsMenuStatus);
        Intent details = shadowOf(chat).getNextStartedActivity();
        while (details != null && !CTMessageInfoActivity.class.getName().equals(details.getComponent().getClassName())) {
            // screens the start opened before the chat
            details = shadowOf(chat).getNextStartedActivity();
        }
        assertEquals(CTMessageInfoActivity.class.getName(), details.getComponent().getClassName());
        CTMessageInfoActivity info = Robolectric.buildActivity(CTMessageInfoActivity.class, details).setup().get();
        assertNotNull(StartedApp.findWithText(info.findViewById(R.id.targetMessageContainer), "status me"));

        // the server's per-recipient statuses for the details request
        ReceiverDetails ada = new ReceiverDetails();
        ada.setId(42L);
        ada.setDisplayName("Ada King");
        MessageRecipient read = new MessageRecipient();
        read.setMessageId(id);
        read.setReceiverDetails(ada);
        read.setReadTime(System.currentTimeMillis());
        ConversationMessagesResponse statuses = new ConversationMessagesResponse();
        statuses.setConversationId(conversationId);
        statuses.setMessageId(id);
        statuses.setMessageRecipients(new ArrayList<>(Collections.singletonList(read)));
        MessageEventNotifier.getInstance().onEvent(MessageEventNotifier.MESSAGE_DETAILS_RECEIVED, null, null, statuses);
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(info.findViewById(R.id.participantsList), "Ada King") != null));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void headerOpensProfileAndBackLeaves() throws Exception {
        CTConversationActivity chat = openChat();
        TextView name = chat.findViewById(R.id.chatName);
        View back = chat.findViewById(R.id.backToChatButton);
        View profileButton = chat.findViewById(R.id.groupConversationProfileButton);
        // the group's subject between Back and the profile button at the header's end
        assertTrue(StartedApp.waitFor(() -> "team".equals(name.getText().toString()) && name.getWidth() > 0));
        assertTrue(profileButton.isShown() && profileButton.getLeft() >= back.getRight());
        assertEquals(((View) profileButton.getParent()).getWidth(), profileButton.getRight());
        // under the subject the group's count: the participant row and her own, as openChat stores them
        TextView count = chat.findViewById(R.id.chatParticipantCount);
        assertTrue(StartedApp.waitFor(() -> "Chat participants: 2".equals(count.getText().toString())
                && count.isShown() && count.getWidth() > 0 && count.getHeight() > 0 && count.getTop() >= name.getBottom()));

        profileButton.performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConversationProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(7L, profile.getLongExtra("conversation_id_extra", 0L));

        back.performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void typedTextIsStoredAndSent() throws Exception {
        CTConversationActivity chat = openChat();
        List<Object> sending = new ArrayList<>();
        UiEventListener listener = (event, payload) -> sending.add(payload);
        EventBus.getInstance().addListener("EVENT_MESSAGE_SENDING", listener);

        EditText input = chat.findViewById(R.id.messageFromUser);
        input.setText("  hello there ");
        chat.findViewById(R.id.buttonSendMessage).performClick();

        // the message row is written on the task executor, the request goes out on the main thread
        StartedApp.waitFor(() -> !sending.isEmpty());
        EventBus.getInstance().removeListener("EVENT_MESSAGE_SENDING", listener);
        assertEquals(1, sending.size());
        assertTrue((Long) sending.get(0) > 0);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aGroupChatTheMemberLeftShowsSheLeft() throws Exception {
        backend = new Backend().start(0);
        long bob = backend.addMember("bob@example.com", "Bob", "Ray");
        api = StartedApp.signedInAt(backend);
        // the server's conversation id, not the local row id
        conversationId = StartedApp.servedConversation(api, bob);
        List<Object> left = new ArrayList<>();
        UiEventListener listener = (event, payload) -> left.add(payload);
        EventBus.getInstance().addListener("EVENT_CONVERSATION_LEAVE", listener);
        // Ann leaves the group; the server's answer takes her out of its participants here
        LeaveConversationRequest leave = new LeaveConversationRequest();
        leave.setMemberId(AppPreferences.getCachedTimestamp(app));
        leave.setConversationId(conversationId);
        TaskDispatcher.getInstance().deleteConversation(app, leave);
        assertTrue(StartedApp.waitFor(() -> !left.isEmpty()));
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_LEAVE", listener);

        CTConversationActivity chat = Robolectric.buildActivity(CTConversationActivity.class,
                ScreenIntents.conversationIntent(app, conversationId, true, 0L)).setup().get();
        assertTrue(StartedApp.waitFor(() -> chat.findViewById(R.id.sendMessageBlockedLayout).getVisibility() == View.VISIBLE));
        assertEquals(chat.getString(R.string.youLeftConversation),
                ((TextView) chat.findViewById(R.id.reasonForBlocking)).getText().toString());
    }
}
