package com.dravenex.sl2_bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.chat.request.GetMyProfileRequest;
import app.common.util.AppPreferences;
import app.data.manager.MessageRepository;
import app.data.manager.PropertyManager;
import app.messages.response.MessageItem;
import app.messages.response.MessageList;
import backend.Backend;
import user.profile.config.ConfigKey;

import com.dravenex.secureline.executive.service.ClearingPeriodicJobService;
import com.dravenex.secureline.executive.service.RunAtMidnightJobService;
import com.dravenex.secureline.shim.container.good.service.BaseRequest;
import com.dravenex.secureline.shim.container.good.service.SecureStateManager;
import com.dravenex.secureline.ui.account.CTAuthService;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.login_default.LoginActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    @Test
    public void theAuthenticatorSendsTheSystemToTheSignInScreen() throws Exception {
        CTAuthService service = Robolectric.buildService(CTAuthService.class).create().get();
        assertNotNull(service.onBind(new Intent("android.accounts.AccountAuthenticator")));
        Bundle result = new com.dravenex.secureline.ui.account.ScheduledEventListener(app)
                .addAccount(null, "com.dravenex.secureline2_bb.account", null, null, null);
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void anUpgradeBroadcastRunsTheVersion78Steps() {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.isResetConversationLastUpdateValue(app));
        assertTrue(AppPreferences.isGetCallLogsByLastRecord(app));
    }

    @Test
    public void containerLockAndUnlockReachTheListenersTheLauncherRegisters() throws Exception {
        List<String> events = new ArrayList<>();
        AccountEventBus.getInstance().addListener(AccountEventBus.APPLICATION_LOCKED_EVENT, (e, d, err) -> events.add(e));
        AccountEventBus.getInstance().addListener(AccountEventBus.APPLICATION_AUTHORIZED_EVENT, (e, d, err) -> events.add(e));
        SecureStateManager.getInstance().onLocked();
        SecureStateManager.getInstance().onAuthorized();
        assertEquals(List.of(AccountEventBus.APPLICATION_LOCKED_EVENT, AccountEventBus.APPLICATION_AUTHORIZED_EVENT), events);
    }

    @Test
    public void theStartPublishesTheShortcutsOnALauncherThatCannotPinThem() throws Exception {
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false);
        StartedApp.signedIn();
        assertEquals(3, shortcuts.getDynamicShortcuts().size());
    }

    @Test
    public void aLockPushBeforeStartUpShowsTheMissedEventsNotification() {
        shadowOf(Looper.getMainLooper()).idle(); // the container's start-up authorization lands first
        SecureStateManager.getInstance().onWiped();
        SecureLineFcmListenerService service = Robolectric.buildService(SecureLineFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("ActionModuleType", "19").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void iccRequestsAreDescribedWithoutTheServicePrefix() {
        BaseRequest request = new BaseRequest("com.solmetro.gdservice.send-text-message", "1.0.0.0", "sendText", null, null);
        assertEquals("send-text-message @ 1.0.0.0 : sendText", request.describe());
    }

    @Test
    public void theFileProviderHandsAFileToAnotherApp() throws Exception {
        File file = new File(app.getFilesDir(), "shared.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes());
        }
        Uri uri = FileProvider.getUriForFile(app, app.getString(R.string.fileProviderAuthorities), file);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("hello", new String(in.readAllBytes()));
        }
    }

    @Test
    public void theMidnightJobSchedulesTheRetentionClearing() {
        com.dravenex.secureline.ui.controller.manager.WipeJobScheduler.rescheduleWipeJobs(app);
        Robolectric.buildService(RunAtMidnightJobService.class).create().get().onStartJob(null);
        List<String> services = new ArrayList<>();
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            services.add(job.getId() + " " + job.getService().getClassName());
        }
        services.sort(null);
        assertEquals(List.of("1001 " + RunAtMidnightJobService.class.getName(),
                "1002 " + ClearingPeriodicJobService.class.getName()), services);
    }

    @Test
    public void theClearingJobDeletesMessagesOlderThanTheConfiguredRetention() throws Exception {
        Backend backend = new Backend().start(0);
        try {
            backend.setConfiguration("Messaging", new JSONObject("{\"Service\":{\"Basic\":{\"Retention\":{\"Key\":\"Retention Policy\",\"Value\":\"30\"}}}}"));
            StartedApp.signedInAt(backend);
            assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedTimestamp(app) > 0));
            long user = AppPreferences.getCachedTimestamp(app);
            // the push telling of a changed messaging configuration
            Robolectric.buildService(SecureLineFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("fcm")
                    .addData("ActionModuleType", "13").addData("NotificationValue", "2").addData("OrganizationId", "1").build());
            assertTrue(StartedApp.waitFor(() -> PropertyManager.getInstance().getConfiguration(ConfigKey.RetentionPolicy, user) != null));
            // two messages as the message sync stores them: one sent 40 days ago, one 10 days ago
            ArrayList<MessageItem> items = new ArrayList<>();
            for (int days : new int[] {40, 10}) {
                MessageItem item = new MessageItem();
                item.setId(900 + days);
                item.setConversationId(77);
                item.setBody(days + " days old");
                item.setCreatedTime(System.currentTimeMillis() - days * 24 * 60 * 60 * 1000L);
                items.add(item);
            }
            MessageList synced = new MessageList();
            synced.setItemsById(new HashMap<>(Map.of(77L, items)));
            assertTrue(MessageRepository.getInstance().updateMessageStatus(synced, user, false, false));
            Robolectric.buildService(ClearingPeriodicJobService.class).create().get().onStartJob(null);
            assertNull(MessageRepository.getInstance().getMessageWithSender(940L));
            assertNotNull(MessageRepository.getInstance().getMessageWithSender(910L));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aRequestMadeWhileTheAppIsOnScreenTellsTheServerItIsActive() throws Exception {
        assertEquals(CommonUtils.STATE_ACTIVE, new GetMyProfileRequest().toJson(false).getInt("CurrentMobileAppState"));
    }
}
