package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.common.util.AppPreferences;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.data.manager.ConversationManager;
import app.events.EventBus;
import b.a.a.a.a.f.enums.ConversationType;
import app.events.UiEventListener;

import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationSendTextTest {

    @Test
    public void typedTextIsStoredAndSentFromTheConversationScreen() throws Exception {
        AppPreferences.setUserLoggedIn(RuntimeEnvironment.getApplication(), true);
        // the container authorizes on the main looper; the launcher then starts the main app
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(Launcher.class).setup();
        for (int i = 0; i < 200 && !MainAppManager.mainAppInitialized; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // conversation 7 as a conversation-list sync stores it
        Conversation synced = new Conversation();
        synced.setId(7L);
        synced.setType(ConversationType.Group.ordinal());
        synced.setSubject("team");
        ConversationPage page = new ConversationPage();
        page.setId(AppPreferences.getCachedTimestamp(RuntimeEnvironment.getApplication()));
        page.getItems().add(synced);
        assertTrue(ConversationManager.getInstance().updateMembers(page, null));
        List<Object> sending = new ArrayList<>();
        UiEventListener listener = (event, payload) -> sending.add(payload);
        EventBus.getInstance().addListener("EVENT_MESSAGE_SENDING", listener);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CTConversationActivity.class)
                .putExtra(CTConversationActivity.EXTRA_CONVERSATION_ID, 7L);
        CTConversationActivity chat = Robolectric.buildActivity(CTConversationActivity.class, open).setup().get();
        EditText input = chat.findViewById(R.id.messageFromUser);
        input.setText("  hello there ");
        chat.findViewById(R.id.buttonSendMessage).performClick();

        // the message row is written on the task executor, the request goes out on the main thread
        for (int i = 0; i < 200 && sending.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getInstance().removeListener("EVENT_MESSAGE_SENDING", listener);

        assertEquals(1, sending.size());
        assertTrue((Long) sending.get(0) > 0);
        assertEquals("", input.getText().toString());
    }
}
