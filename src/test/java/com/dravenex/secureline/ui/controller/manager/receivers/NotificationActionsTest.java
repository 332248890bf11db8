package com.dravenex.secureline.ui.controller.manager.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.FrameLayout;

import app.common.util.AppPreferences;
import app.contacts.model2.CallState;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.data.manager.CallRepository;
import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.executive.service.BulkDeviceContactsImportIntentService;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.call.CTOutgoingCallActivity;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.ProgramHost;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The actions of the app's ongoing notifications: a call's and the bulk contacts import's. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void online() {
        StartedVoice.online();
    }

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    @Test
    public void aPlacedCallOpensTheCallScreenIsLoggedAndEndsFromItsNotification() throws Exception {
        StartedApp.signedIn();
        // the signed-in member, 7
        AppPreferences.setMemberId(7L, app);
        StartedVoice.forMember(7L);
        shadowOf(app).clearNextStartedActivities();
        VoiceCallListener.CallUserData data = new VoiceCallListener().new CallUserData();
        assertEquals(VoiceFacade.CallResult.VOICE_SUCCESS, VoiceCallUtils.placeCall(7L, "15550001111", null, data));
        ProgramHost.await(() -> shadowOf(app).peekNextStartedActivity() != null && data.callId != -1);
        assertEquals(CTOutgoingCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CallType.OUTGOING_CALL, CallRepository.getInstance().getCall(data.callId).getCallType());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ProgramHost.await(() -> callNotification(manager) != null);

        // the user taps End call on the call notification
        callNotification(manager).bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.callNotificationAction2Container).performClick();
        ProgramHost.await(() -> CallRepository.getInstance().getCall(data.callId).getCallStatus() == CallState.ENDED);
    }

    @Test
    public void theBulkImportShowsItsProgressAndStopsFromItsNotification() throws Exception {
        StartedApp.signedIn();
        ArrayList<ContactBean> deviceContacts = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            deviceContacts.add(new ContactBean("Contact " + i));
        }
        // what the device contacts screen does for a large selection
        BulkDeviceContactsImportIntentService.startImport(deviceContacts, AppPreferences.getCachedTimestamp(app), app);
        ServiceController<BulkDeviceContactsImportIntentService> service =
                Robolectric.buildService(BulkDeviceContactsImportIntentService.class, shadowOf(app).getNextStartedService()).create();
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        List<String> ended = new ArrayList<>();
        UiEventListener listener = (event, data) -> ended.add(event);
        EventBus.getInstance().addListener("EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED", listener);

        // the user taps Cancel on the progress notification before the first batch goes out
        progress.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        service.startCommand(0, 1);

        ProgramHost.await(() -> !ended.isEmpty());
        EventBus.getInstance().removeListener("EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED", listener);
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            assertEquals(0, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        }
    }

    /** The ongoing call notification (its actions are in its expanded view). */
    private static Notification callNotification(NotificationManager manager) {
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if (shown.bigContentView != null) {
                return shown;
            }
        }
        return null;
    }
}
