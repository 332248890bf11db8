package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppPreferences;
import app.contacts.model3.ContactInfo;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.events.EventBus;
import app.events.UiEventListener;
import b.a.a.a.a.f.enums.ConversationType;
import backend.Backend;


import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.file.CTOriginalPictureActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg.AddUpdateScheduledMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTDatePickerDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTTimePickerDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.LeaveScheduledMessageAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.CTNewMessageOrCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.ContactsTab;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.details.ScheduledMessageDetailsFragment;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Backend backend;

    @After
    public void endProcess() {
        if (backend != null) {
            backend.stop();
        }
        FreshProcess.reset();
    }

    /** The member signs in at the backend stand-in as the sign-in screen does once the container hands over its token. */
    private void signedInAtTheBackend() throws Exception {
        backend = new Backend().start(0);
        StartedApp.signedInAt(backend);
    }

    @Test
    public void memberPickedForANewMessageBecomesTheRecipient() throws Exception {
        StartedApp.signedIn();
        ContactInfo ada = new ContactInfo();
        ada.setMemberId(42L);
        ada.setFirstName("Ada");
        ada.setLastName("Lovelace");
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, AppPreferences.getCachedTimestamp(app),
                new ArrayList<>(Collections.singletonList(ada))));

        CTNewMessageOrCallActivity screen = Robolectric.buildActivity(CTNewMessageOrCallActivity.class,
                ScreenIntents.newMessageOrCallIntent(app, BaseContactsFragment.ContactTarget.MESSAGE, null)).setup().get();
        RecyclerView list = screen.getFragmentManager().findFragmentByTag(ContactsTab.SL2_CONTACTS.name()).getView().findViewById(R.id.contactList);
        assertTrue(StartedApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.rowContent).performClick();

        assertEquals("Ada Lovelace", ((TextView) screen.findViewById(R.id.enterUserIdentificationField)).getText().toString());
    }

    /** The new-message screen on its directory tab, with Cleo Park a member at the backend. */
    private CTNewMessageOrCallActivity directoryWithCleo() throws Exception {
        signedInAtTheBackend();
        backend.addMember("cleo@example.com", "Cleo", "Park");
        CTNewMessageOrCallActivity screen = Robolectric.buildActivity(CTNewMessageOrCallActivity.class,
                ScreenIntents.newMessageOrCallIntent(app, BaseContactsFragment.ContactTarget.MESSAGE, null)).setup().get();
        screen.findViewById(R.id.globalDirectoryContacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aDirectoryMemberFoundByNameBecomesTheRecipient() throws Exception {
        CTNewMessageOrCallActivity screen = directoryWithCleo();
        ((EditText) screen.findViewById(R.id.enterUserIdentificationField)).setText("Cleo");

        RecyclerView list = screen.getFragmentManager().findFragmentByTag(ContactsTab.DIRECTORY.name()).getView().findViewById(R.id.contactList);
        assertTrue(StartedApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.rowContent).performClick();
        assertEquals("Cleo Park", ((TextView) screen.findViewById(R.id.enterUserIdentificationField)).getText().toString());
    }

    @Test
    public void aDirectoryNameSearchedAgainAfterClearingIsFoundAgain() throws Exception {
        CTNewMessageOrCallActivity screen = directoryWithCleo();
        EditText field = screen.findViewById(R.id.enterUserIdentificationField);
        RecyclerView list = screen.getFragmentManager().findFragmentByTag(ContactsTab.DIRECTORY.name()).getView().findViewById(R.id.contactList);
        field.setText("Cleo");
        assertTrue(StartedApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        field.setText("");
        assertTrue(StartedApp.waitFor(() -> list.getAdapter().getItemCount() == 0));

        field.setText("Cleo");
        assertTrue(StartedApp.waitFor(() -> list.getAdapter().getItemCount() > 0));
    }

    @Test
    public void leavingAnEditedScheduledMessageAsksFirst() throws Exception {
        StartedApp.signedIn();
        AddUpdateScheduledMessageActivity screen = Robolectric.buildActivity(AddUpdateScheduledMessageActivity.class,
                ScreenIntents.addUpdateScheduledMessageIntent(app, null, null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) shown(screen).getView().findViewById(R.id.bodyInput)).setText("draft");
        shown(screen).getView().findViewById(R.id.cancelAddUpdateSchedMsgButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(LeaveScheduledMessageAlertDialogFragment.TAG))
                .getView().findViewById(R.id.buttonSecond).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A new scheduled message whose new-conversation sheet's option was chosen: Ada is picked in the picker it opens. */
    private AddUpdateScheduledMessageActivity newConversationPickedAda(int option, String subject) throws Exception {
        StartedApp.signedIn();
        ContactInfo ada = new ContactInfo();
        ada.setMemberId(42L);
        ada.setFirstName("Ada");
        ada.setLastName("Lovelace");
        assertTrue(ContactManager.getInstance().saveContactsBatch(false, AppPreferences.getCachedTimestamp(app),
                new ArrayList<>(Collections.singletonList(ada))));
        AddUpdateScheduledMessageActivity screen = Robolectric.buildActivity(AddUpdateScheduledMessageActivity.class,
                ScreenIntents.addUpdateScheduledMessageIntent(app, null, null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment details = shown(screen);
        details.getView().findViewById(R.id.createNewConv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.fragment.app.DialogFragment) details.getParentFragmentManager().findFragmentByTag(CTDatePickerDialogFragment.TAG))
                .getDialog().findViewById(option).performClick();

        assertTrue(StartedApp.waitFor(() -> shown(screen) != details && shown(screen).getView() != null
                && ((RecyclerView) shown(screen).getView().findViewById(R.id.list)).getAdapter().getItemCount() > 0));
        View picker = shown(screen).getView();
        if (subject != null) {
            ((EditText) picker.findViewById(R.id.subject)).setText(subject);
        }
        RecyclerView list = picker.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.itemContainer).performClick();
        screen.findViewById(R.id.submitButton).performClick();
        return screen;
    }

    /** Back on the details, which show the text. */
    private static boolean detailsShow(AddUpdateScheduledMessageActivity screen, String text) throws InterruptedException {
        return StartedApp.waitFor(() -> shown(screen) instanceof ScheduledMessageDetailsFragment && shown(screen).getView() != null
                && StartedApp.findWithText(shown(screen).getView(), text) != null);
    }

    @Test
    public void aContactPickedForANewOneToOneScheduledMessageIsItsRecipient() throws Exception {
        assertTrue(detailsShow(newConversationPickedAda(R.id.secureOneToOne, null), "Ada"));
    }

    @Test
    public void aNewGroupForAScheduledMessageTakesItsSubjectAndMembers() throws Exception {
        assertTrue(detailsShow(newConversationPickedAda(R.id.group, "crew"), "crew"));
    }

    /** The fragment the scheduled-message screen's navigation host shows. */
    private static androidx.fragment.app.Fragment shown(AddUpdateScheduledMessageActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void unreadMessagesShowAsTheBadgeOfTheMessagesIcon() throws Exception {
        StartedApp.signedIn();
        Conversation synced = new Conversation();
        synced.setId(7L);
        synced.setType(ConversationType.Group.ordinal());
        synced.setUnreadMessagesCount(3);
        ConversationPage page = new ConversationPage();
        page.setId(AppPreferences.getCachedTimestamp(app));
        page.getItems().add(synced);
        assertTrue(ConversationManager.getInstance().updateMembers(page, null));

        CTDashboardActivity dash = Robolectric.buildActivity(CTDashboardActivity.class, ScreenIntents.dashboardIntent(app)).setup().get();
        View icon = dash.findViewById(R.id.messageBtnRight).isShown() ? dash.findViewById(R.id.messageBtnRight) : dash.findViewById(R.id.messageBtnLeft);
        TextView badge = icon.findViewById(R.id.badgeText);
        StartedApp.waitFor(() -> "3".contentEquals(badge.getText()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void aPictureOnTheDeviceIsLoadedIntoTheViewer() throws Exception {
        StartedApp.signedIn();
        File png = new File(app.getCacheDir(), "view.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CTOriginalPictureActivity viewer = Robolectric.buildActivity(CTOriginalPictureActivity.class,
                ScreenIntents.originalPictureUriIntent(app, Uri.fromFile(png), "view.png", "image/png")).setup().get();
        ImageView image = viewer.findViewById(R.id.imageContainer);
        assertTrue(StartedApp.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void scheduledMessageComposedWithRecipientTextAndTimeIsSaved() throws Exception {
        signedInAtTheBackend();
        StartedApp.syncedConversation(AppPreferences.getCachedTimestamp(app), 7L, ConversationType.Group, true, 42L);

        AddUpdateScheduledMessageActivity screen = Robolectric.buildActivity(AddUpdateScheduledMessageActivity.class,
                ScreenIntents.addUpdateScheduledMessageIntent(app, null, null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment details = shown(screen);
        ((EditText) details.getView().findViewById(R.id.bodyInput)).setText("stand-up at ten");

        details.getView().findViewById(R.id.date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        androidx.fragment.app.DialogFragment dateDialog = (androidx.fragment.app.DialogFragment) details.getParentFragmentManager().findFragmentByTag(CTDatePickerDialogFragment.TAG);
        ((DatePicker) dateDialog.getDialog().findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        shadowOf(Looper.getMainLooper()).idle();

        details.getView().findViewById(R.id.hours).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment timeDialog = (androidx.fragment.app.DialogFragment) details.getParentFragmentManager().findFragmentByTag(CTTimePickerDialogFragment.TAG);
        TimePicker time = timeDialog.getDialog().findViewById(R.id.time_picker);
        time.setHour(10);
        time.setMinute(30);
        timeDialog.getDialog().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        details.getView().findViewById(R.id.addExistingConversations).performClick();
        androidx.fragment.app.Fragment first = details;
        assertTrue(StartedApp.waitFor(() -> shown(screen) != first && shown(screen).getView() != null
                && ((RecyclerView) shown(screen).getView().findViewById(R.id.list)).getAdapter().getItemCount() > 0));
        RecyclerView list = shown(screen).getView().findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.conversationItemArea).performClick();
        screen.findViewById(R.id.submitButton).performClick();
        assertTrue(StartedApp.waitFor(() -> shown(screen) instanceof ScheduledMessageDetailsFragment && shown(screen).getView() != null));
        details = shown(screen);
        List<Object> added = new ArrayList<>();
        UiEventListener listener = (event, payload) -> added.add(payload);
        EventBus.getInstance().addListener("EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS", listener);
        details.getView().findViewById(R.id.addUpdateSchedMsgButton).performClick();
        for (int i = 0; i < 5 && added.isEmpty(); i++) StartedApp.waitFor(() -> !added.isEmpty());
        EventBus.getInstance().removeListener("EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS", listener);

        // the server took the message and the editor closed
        assertEquals(1, added.size());
        assertTrue(screen.isFinishing());
    }
}
