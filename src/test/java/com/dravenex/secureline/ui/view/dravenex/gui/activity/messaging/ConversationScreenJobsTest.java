package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import static org.junit.Assert.assertEquals;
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.member.model.Conversation;
import app.events.EventBus;
import app.events.UiEventListener;
import app.common.util.AppPreferences;
import app.chat.request.DeleteMessageRequest;
import app.chat.request.SendMessageRequest;
import app.contacts.model2.MessageType;
import app.data.manager.MessageRepository;
import app.messages.response.ConversationMessagesResponse;
import app.messages.response.MessageRecipient;
import app.messages.response.MessageSendResponseHandler;
import app.messages.response.ReceiptResponse;
import app.messages.response.ReceiverDetails;
import app.messaging.tasks.SyncManager;
import app.observer.MessageEventNotifier;
import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.conversation.ConversationProfileActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.emoji.EmojiImage;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The conversation screen's jobs, each from the signed-in start and the intent the messages list opens the chat with. */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FreshProcess.reset();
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

    /** The newest stored message of conversation 7 with this body, once stored. */
    private static Conversation stored(String body) throws InterruptedException {
        StartedApp.waitFor(() -> find(body) != null);
        return find(body);
    }

    private static Conversation find(String body) {
        Conversation found = null;
        for (Conversation message : MessageRepository.getInstance().getMessagesWithDetails(7L, null, 50, false)) {
            if (body.equals(message.getBody())) {
                found = message;
            }
        }
        return found;
    }

    private static View dialogView(CTConversationActivity chat, String tag) throws InterruptedException {
        StartedApp.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static void openMenu(CTConversationActivity chat) throws InterruptedException {
        chat.findViewById(R.id.buttonOpenMenu).performClick();
        StartedApp.waitFor(() -> chat.findViewById(R.id.buttonUrgent) != null);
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
        CTConversationActivity chat = openChat();
        SyncManager.getInstance().syncQuickMessages(AppPreferences.getCachedTimestamp(app));

        openMenu(chat);
        chat.findViewById(R.id.buttonUrgent).performClick();
        EditText input = chat.findViewById(R.id.messageFromUser);
        assertTrue(StartedApp.waitFor(() -> chat.getString(R.string.textTypeUrgent).equals(String.valueOf(input.getHint()))));
        chat.findViewById(R.id.buttonQuickResponse).performClick();
        View quickResponses = dialogView(chat, "QuickResponseAlertDialog");
        String first = app.getResources().getStringArray(R.array.quickMessagesStandardArray)[0];
        StartedApp.waitFor(() -> StartedApp.findWithText(quickResponses, first) != null);
        ((View) StartedApp.findWithText(quickResponses, first).getParent()).performClick();

        assertTrue(stored(first).isUrgent());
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
        CTConversationActivity chat = openChat();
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
        chat.findViewById(R.id.buttonSend).performClick();

        assertEquals(MessageType.FILE, stored("beach.png").getConversationType());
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

    /** Types and sends a text, then hands the app the server's acknowledgement with the request's identifiers, as MessageManager does. */
    private static void sendAcknowledged(CTConversationActivity chat, String body, long serverId) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.messageFromUser)).setText(body);
        chat.findViewById(R.id.buttonSendMessage).performClick();
        SendMessageRequest request = new SendMessageRequest();
        request.setConversationId(7L);
        request.setBody(body);
        request.setTrackingId(String.valueOf(stored(body).getId()));
        MessageSendResponseHandler sent = new MessageSendResponseHandler();
        sent.setSuccess(true);
        sent.setMessageId(serverId);
        sent.setSentTime(System.currentTimeMillis());
        sent.setReceiptTime(System.currentTimeMillis());
        sent.setSendResult(request);
        sent.setSendId(request.getConversationId());
        sent.setTrackingId(request.getTrackingId());
        MessageEventNotifier.getInstance().onEvent(MessageEventNotifier.MESSAGE_SENT, null, null, sent);
        assertTrue(StartedApp.waitFor(() -> find(body).getMessageId() != null));
    }

    @Test
    public void longPressDeletesAnAcknowledgedMessage() throws Exception {
        CTConversationActivity chat = openChat();
        sendAcknowledged(chat, "delete me", 5002L);

        longPressOption(chat, "delete me", R.string.popupOptionsMenuDelete);
        StartedApp.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag(RemoveAlertDialogFragment.TAG) != null);
        ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(RemoveAlertDialogFragment.TAG))
                .getView().findViewById(R.id.buttonFirst).performClick();
        // the server's answer to the delete request, with the request's identifiers
        DeleteMessageRequest request = new DeleteMessageRequest();
        request.setMessageId(5002L);
        request.setConversationId(7L);
        request.setMemberId(AppPreferences.getCachedTimestamp(app));
        ReceiptResponse deleted = new ReceiptResponse();
        deleted.setSuccess(true);
        deleted.setReceiptRecord(request);
        MessageEventNotifier.getInstance().onEvent(MessageEventNotifier.MESSAGE_DELETED, null, null, deleted);

        assertTrue(StartedApp.waitFor(() -> find("delete me") == null));
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(chat.findViewById(R.id.messagesList), "delete me") == null));
    }

    @Test
    public void statusOfAnAcknowledgedMessageOpensItsInfoWithEachRecipient() throws Exception {
        CTConversationActivity chat = openChat();
        sendAcknowledged(chat, "status me", 5001L);

        longPressOption(chat, "status me", R.string.popupOptionsMenuStatus);
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(CTMessageInfoActivity.class.getName(), details.getComponent().getClassName());
        CTMessageInfoActivity info = Robolectric.buildActivity(CTMessageInfoActivity.class, details).setup().get();
        assertNotNull(StartedApp.findWithText(info.findViewById(R.id.targetMessageContainer), "status me"));

        // the server's per-recipient statuses for the details request
        ReceiverDetails ada = new ReceiverDetails();
        ada.setId(42L);
        ada.setDisplayName("Ada King");
        MessageRecipient read = new MessageRecipient();
        read.setMessageId(5001L);
        read.setReceiverDetails(ada);
        read.setReadTime(System.currentTimeMillis());
        ConversationMessagesResponse statuses = new ConversationMessagesResponse();
        statuses.setConversationId(7L);
        statuses.setMessageId(5001L);
        statuses.setMessageRecipients(new ArrayList<>(Collections.singletonList(read)));
        MessageEventNotifier.getInstance().onEvent(MessageEventNotifier.MESSAGE_DETAILS_RECEIVED, null, null, statuses);
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(info.findViewById(R.id.participantsList), "Ada King") != null));
    }

    @Test
    public void headerOpensProfileAndBackLeaves() throws Exception {
        CTConversationActivity chat = openChat();

        chat.findViewById(R.id.chatInfoButton).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConversationProfileActivity.class.getName(), profile.getComponent().getClassName());

        chat.findViewById(R.id.backToChatButton).performClick();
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
}
