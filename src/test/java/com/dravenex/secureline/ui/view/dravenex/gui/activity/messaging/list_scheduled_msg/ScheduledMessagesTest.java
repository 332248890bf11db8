package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.list_scheduled_msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.AuthenticateRequest;
import app.common.util.AppPreferences;
import app.messaging.tasks.TaskDispatcher;
import app.scheduledmessage.AddScheduledMessage;
import backend.Backend;

import com.dravenex.secureline.core.api.interfaces.SecureLineApi;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.ScheduledMessageDisclaimerBottomDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.ScheduledMessageListLongPressDialog;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.SecureLineFcmListenerService;
import com.dravenex.sl2_bb.StartedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduledMessagesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void signIn() throws Exception {
        // the device is online
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        backend = new Backend().start(8080);
        backend.addMember("ann@example.com", "Ann", "Lee");
        StartedApp.signedIn();
        Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onNewToken("host-ann");
        // the request TaskDispatcher.loginWithDetails hands on once the container token is in
        String prefix = context.getString(R.string.dev_url_pre) + "127.0.0.1" + context.getString(R.string.dev_url_suff);
        AuthenticateRequest request = new AuthenticateRequest();
        request.setEmail("ann@example.com");
        request.setGdAuthToken("container-token");
        request.setAction(prefix);
        request.setDomainUrl(prefix);
        request.setVerificationToken("policy-token");
        request.updateVerificationHash();
        SecureLineApi.getInstance().registerListener(context, request);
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

    /** The server round trips queue behind the start's own syncs: up to ten seconds. */
    private static boolean within(java.util.function.BooleanSupplier done) throws InterruptedException {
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
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapMenu(screen, R.string.disable);
        assertTrue(within(() -> ((TextView) row(list, 0).findViewById(R.id.statusText)).getText().toString()
                .equals(context.getString(R.string.scheduledMessageStatusInActive))));

        // filter Active: only the second is left
        screen.findViewById(R.id.buttonFilter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.active).performClick();
        assertTrue(within(() -> list.getAdapter().getItemCount() == 1));

        // delete it, confirm: the server deletes it and the row goes
        row(list, 0).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapMenu(screen, R.string.delete);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(RemoveAlertDialogFragment.TAG);
        confirm.getView().findViewById(R.id.buttonFirst).performClick();
        assertTrue(within(() -> list.getAdapter().getItemCount() == 0));

        // filter InActive, Enable the disabled one: the server enables it and it leaves this filter
        screen.findViewById(R.id.buttonFilter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.inActive).performClick();
        assertTrue(within(() -> list.getAdapter().getItemCount() == 1));
        row(list, 0).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapMenu(screen, R.string.enable);
        assertTrue(within(() -> list.getAdapter().getItemCount() == 0));
    }
}
