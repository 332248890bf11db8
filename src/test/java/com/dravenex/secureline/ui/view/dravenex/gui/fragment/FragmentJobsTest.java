package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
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

import app.chat.request.AuthenticateRequest;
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

import com.dravenex.secureline.core.api.interfaces.SecureLineApi;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.file.CTOriginalPictureActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.add_update_scheduled_msg.AddUpdateScheduledMessageActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTDatePickerDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTTimePickerDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.CTNewMessageOrCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.ContactsTab;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.SecureLineFcmListenerService;
import com.dravenex.sl2_bb.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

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
        backend.addMember("ann@example.com", "Ann", "Lee");
        StartedApp.signedIn();
        // as FCM does on a device, the push token reaches the app's listener service
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("host-ann");
        // the address the sign-in screen builds from the typed domain, on the port this backend listens on
        String prefix = backend.getBaseUrl() + "api/Mobile/";
        AuthenticateRequest request = new AuthenticateRequest();
        request.setEmail("ann@example.com");
        request.setGdAuthToken("container-token");
        request.setAction(prefix);
        request.setDomainUrl(prefix);
        request.setVerificationToken("policy-token");
        request.updateVerificationHash();
        SecureLineApi.getInstance().registerListener(app, request);
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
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
        StartedApp.waitFor(() -> false);
        RecyclerView list = screen.getFragmentManager().findFragmentByTag(ContactsTab.SL2_CONTACTS.name()).getView().findViewById(R.id.contactList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.rowContent).performClick();

        assertEquals("Ada Lovelace", ((TextView) screen.findViewById(R.id.enterUserIdentificationField)).getText().toString());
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
        StartedApp.waitFor(() -> false);
        View icon = dash.findViewById(R.id.messageBtnRight).isShown() ? dash.findViewById(R.id.messageBtnRight) : dash.findViewById(R.id.messageBtnLeft);
        TextView badge = icon.findViewById(R.id.badgeText);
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
        Conversation synced = new Conversation();
        synced.setId(7L);
        synced.setType(ConversationType.Group.ordinal());
        synced.setSubject("team");
        ConversationPage page = new ConversationPage();
        page.setId(AppPreferences.getCachedTimestamp(app));
        page.getItems().add(synced);
        assertTrue(ConversationManager.getInstance().updateMembers(page, null));

        AddUpdateScheduledMessageActivity screen = Robolectric.buildActivity(AddUpdateScheduledMessageActivity.class,
                ScreenIntents.addUpdateScheduledMessageIntent(app, null, null)).setup().get();
        StartedApp.waitFor(() -> false);
        androidx.fragment.app.Fragment details = screen.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0);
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
        StartedApp.waitFor(() -> false);
        androidx.fragment.app.Fragment pick = screen.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0);
        RecyclerView list = pick.getView().findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.conversationItemArea).performClick();
        screen.findViewById(R.id.submitButton).performClick();
        StartedApp.waitFor(() -> false);
        details = screen.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0);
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
