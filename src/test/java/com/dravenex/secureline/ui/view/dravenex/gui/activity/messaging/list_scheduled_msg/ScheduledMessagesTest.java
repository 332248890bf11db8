package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.list_scheduled_msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppPreferences;
import app.data.manager.ContactManager;
import app.data.manager.ScheduledMessageRepository;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.messaging.tasks.TaskDispatcher;
import app.scheduledmessage.AddScheduledMessage;
import backend.Backend;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg.AddUpdateScheduledMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTDatePickerDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTTimePickerDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.ScheduledMessageDisclaimerBottomDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.ScheduledMessageListLongPressDialog;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScheduledMessagesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String api;

    @Before
    public void signIn() throws Exception {
        backend = new Backend().start(0);
        api = StartedApp.signedInAt(backend);
    }

    @After
    public void end() {
        backend.stop();
        FreshProcess.reset();
    }

    private void schedule(String body) {
        AddScheduledMessage add = new AddScheduledMessage(AppPreferences.getCachedTimestamp(context));
        add.setBody(body);
        add.setConversationIds(List.of(5L));
        add.setScheduledTime(System.currentTimeMillis() + 86_400_000L);
        TaskDispatcher.getInstance().addScheduledMessage(context, add);
    }

    /** The server round trips queue behind the start's own syncs: up to fifty seconds. */
    private static boolean within(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 4 && !done.getAsBoolean(); i++) {
            StartedApp.waitFor(done);
        }
        return StartedApp.waitFor(done);
    }

    private View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row);
    }

    private void tapMenu(ListScheduledMessagesActivity screen, int title) {
        DialogFragment menu = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ScheduledMessageListLongPressDialog.TAG);
        ViewGroup items = menu.getView().findViewById(R.id.itemsContainer);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView t = items.getChildAt(i).findViewById(R.id.itemTitle);
            if (t.getText().toString().equals(context.getString(title))) {
                items.getChildAt(i).findViewById(R.id.clickableArea).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + context.getString(title));
    }

    @Test
    public void messagesAreListedFilteredDisabledDeletedAndEnabled() throws Exception {
        schedule("first");
        schedule("second");
        ListScheduledMessagesActivity screen = Robolectric.buildActivity(ListScheduledMessagesActivity.class,
                ScreenIntents.scheduledMessagesListIntent(context)).setup().get();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(ScheduledMessageDisclaimerBottomDialog.TAG));
        RecyclerView list = screen.findViewById(R.id.scheduledMessagesList);
        assertTrue(within(() -> list.getAdapter().getItemCount() == 2));

        // long press the first row, Disable: the server disables it and the row shows the new status
        row(list, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapMenu(screen, R.string.disable);
        assertTrue(within(() -> ((TextView) row(list, 0).findViewById(R.id.statusText)).getText().toString()
                .equals(context.getString(R.string.scheduledMessageStatusInActive))));

        // filter Active: only the second is left
        screen.findViewById(R.id.buttonFilter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.active).performClick();
        assertTrue(within(() -> list.getAdapter().getItemCount() == 1));

        // delete it, confirm: the server deletes it and the row goes
        row(list, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapMenu(screen, R.string.delete);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(RemoveAlertDialogFragment.TAG);
        confirm.getView().findViewById(R.id.buttonFirst).performClick();
        assertTrue(within(() -> list.getAdapter().getItemCount() == 0));

        // filter InActive, Enable the disabled one: the server enables it and it leaves this filter
        screen.findViewById(R.id.buttonFilter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.inActive).performClick();
        assertTrue(within(() -> list.getAdapter().getItemCount() == 1));
        row(list, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapMenu(screen, R.string.enable);
        assertTrue(within(() -> list.getAdapter().getItemCount() == 0));
    }

    /** Long-presses the row showing this text and taps this menu item: the editor it opens, once it shows the body. */
    private AddUpdateScheduledMessageActivity editorFromTheMenu(ListScheduledMessagesActivity screen, RecyclerView list, String body, int item)
            throws InterruptedException {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View text = StartedApp.findWithText(list, body);
        while (text.getId() != R.id.row) {
            text = (View) text.getParent();
        }
        text.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapMenu(screen, item);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddUpdateScheduledMessageActivity.class.getName(), open.getComponent().getClassName());
        AddUpdateScheduledMessageActivity editor = Robolectric.buildActivity(AddUpdateScheduledMessageActivity.class, open).setup().get();
        assertTrue(within(() -> body.equals(((EditText) details(editor).findViewById(R.id.bodyInput)).getText().toString())));
        return editor;
    }

    private static View details(AddUpdateScheduledMessageActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0).getView();
    }

    /** The stored scheduled messages with this body. */
    private List<ScheduledMessage> stored(String body) {
        List<ScheduledMessage> found = new ArrayList<>();
        for (ScheduledMessage m : ScheduledMessageRepository.getInstance().getScheduledMessages(AppPreferences.getCachedTimestamp(context), null)) {
            if (body.equals(m.getBody())) {
                found.add(m);
            }
        }
        return found;
    }

    private ListScheduledMessagesActivity openList(int rows) throws InterruptedException {
        ListScheduledMessagesActivity screen = Robolectric.buildActivity(ListScheduledMessagesActivity.class,
                ScreenIntents.scheduledMessagesListIntent(context)).setup().get();
        RecyclerView list = screen.findViewById(R.id.scheduledMessagesList);
        assertTrue(within(() -> list.getAdapter().getItemCount() == rows));
        return screen;
    }

    /** The body of the scheduled message as the server holds it. */
    private String served(long id) {
        try {
            return StartedApp.post(api, "GetScheduledMessageDetails", new JSONObject().put("AuthenticationToken", StartedApp.token(api, "ann@example.com"))
                    .put("ScheduledMessageId", id)).getJSONObject("ScheduledMessage").getString("Body");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anEditedMessageIsUpdated() throws Exception {
        long conversation = StartedApp.servedConversation(api, backend.addMember("bob@example.com", "Bob", "Ray"));
        // scheduled on the member's other device; the list's sync fetches it
        AddScheduledMessage add = new AddScheduledMessage(AppPreferences.getCachedTimestamp(context));
        add.setBody("stand-up");
        add.setConversationIds(List.of(conversation));
        add.setScheduledTime(System.currentTimeMillis() + 86_400_000L);
        long id = StartedApp.post(api, "AddScheduledMessage", add.toJsonDefault().put("AuthenticationToken", StartedApp.token(api, "ann@example.com")))
                .getLong("ScheduledMessageId");
        ListScheduledMessagesActivity screen = openList(1);

        AddUpdateScheduledMessageActivity editor = editorFromTheMenu(screen, screen.findViewById(R.id.scheduledMessagesList), "stand-up", R.string.edit);
        ((EditText) details(editor).findViewById(R.id.bodyInput)).setText("stand-up at ten");
        details(editor).findViewById(R.id.addUpdateSchedMsgButton).performClick();

        // the server updated it: the editor closes, and the list shows the new text
        assertTrue(within(editor::isFinishing));
        assertEquals("stand-up at ten", served(id));
        RecyclerView list = screen.findViewById(R.id.scheduledMessagesList);
        assertTrue(within(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return StartedApp.findWithText(list, "stand-up at ten") != null;
        }));
    }

    @Test
    public void theConversationPickerNamesEachConversation() throws Exception {
        long bob = backend.addMember("bob@example.com", "Bob", "Ray");
        // Ann's group conversation with Bob and, from her other device, her one-to-one conversation with him
        StartedApp.post(api, "CreateConversation", new JSONObject().put("AuthenticationToken", StartedApp.token(api, "ann@example.com")).put("Type", "OneToOne")
                .put("Participants", new JSONArray().put(new JSONObject().put("ParticipantType", "RegisteredMember").put("MemberId", bob))));
        StartedApp.servedConversation(api, bob);
        // the conversation sync adds Bob, whom Ann has not added herself, as a hidden contact: his name
        assertTrue(within(() -> ContactManager.getInstance().hasMemberContact(bob)));
        AddUpdateScheduledMessageActivity editor = Robolectric.buildActivity(AddUpdateScheduledMessageActivity.class,
                ScreenIntents.addUpdateScheduledMessageIntent(context, null, null)).setup().get();

        details(editor).findViewById(R.id.addExistingConversations).performClick();
        assertTrue(within(() -> StartedApp.findWithText(editor.getWindow().getDecorView(), "crew") != null
                && StartedApp.findWithText(editor.getWindow().getDecorView(), "Bob Ray") != null));
    }

    @Test
    public void aSentMessageIsClonedForANewTime() throws Exception {
        // a message the server has sent, as the list sync stores it
        ScheduledMessage sent = new ScheduledMessage();
        sent.setId(900L);
        sent.setSenderMemberId(AppPreferences.getCachedTimestamp(context));
        sent.setBody("weekly report");
        sent.setStatus(ScheduledMessage.ScheduledMessageStatus.Processed.ordinal());
        sent.setScheduledTime(System.currentTimeMillis() - 86_400_000L);
        ScheduledMessageRecipient conversation = new ScheduledMessageRecipient();
        conversation.setScheduledMessageId(900L);
        conversation.setParticipantId(901L);
        conversation.setConversationId(5L);
        sent.setRecipients(new ArrayList<>(List.of(conversation)));
        assertTrue(ScheduledMessageRepository.getInstance().saveScheduledMessage(sent, false));
        ListScheduledMessagesActivity screen = openList(1);

        AddUpdateScheduledMessageActivity editor = editorFromTheMenu(screen, screen.findViewById(R.id.scheduledMessagesList), "weekly report", R.string.clone);
        // a new time: tomorrow at 10:30
        details(editor).findViewById(R.id.date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DialogFragment date = (DialogFragment) dialog(editor, CTDatePickerDialogFragment.TAG);
        ((DatePicker) date.getDialog().findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        shadowOf(Looper.getMainLooper()).idle();
        details(editor).findViewById(R.id.hours).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment time = (DialogFragment) dialog(editor, CTTimePickerDialogFragment.TAG);
        ((TimePicker) time.getDialog().findViewById(R.id.time_picker)).setHour(10);
        ((TimePicker) time.getDialog().findViewById(R.id.time_picker)).setMinute(30);
        time.getDialog().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        details(editor).findViewById(R.id.addUpdateSchedMsgButton).performClick();

        // the server took the copy: the list shows both
        assertTrue(within(editor::isFinishing));
        RecyclerView list = screen.findViewById(R.id.scheduledMessagesList);
        assertTrue(within(() -> list.getAdapter().getItemCount() == 2 && stored("weekly report").size() == 2));
    }

    private static androidx.fragment.app.Fragment dialog(AddUpdateScheduledMessageActivity editor, String tag) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().findFragmentByTag(tag);
    }
}
