package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dravenex.sl2_bb.StartedApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.calllog.data.EventLogStore;
import app.calls.sip.Codec;
import app.common.util.AppPreferences;
import backend.Backend;

import app.file.stream.FileInputHandle;
import app.log.Logger;

import com.dravenex.enums.ContactsSortBy;
import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.log.CTHistoryActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.reportproblem.ReportProblemActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRadioButtonDialog;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipInputStream;

/** Each settings screen, opened as the options tab opens it, changes its setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    /** The container's settings with an e-mail app installed beside this one. */
    @BeforeClass
    public static void containerWithEmailApp() throws Exception {
        StartedApp.containerWithApps(new String[]{"Mail", "com.solmetro.gfeservice.send-email"});
    }

    @AfterClass
    public static void defaultContainer() {
        System.clearProperty("gd.settings");
    }

    @Before
    public void signedIn() throws Exception {
        backend = new Backend().start(0);
        StartedApp.signedInAt(backend);
        assertTrue(waitFor(() -> AppPreferences.getCachedTimestamp(app) > 0));
    }

    @After
    public void endProcess() {
        backend.stop();
        FreshProcess.reset();
    }

    @Test
    public void busyChosenOnMyStatusIsSentAndShown() throws Exception {
        Activity screen = Robolectric.buildActivity(SetMyStatusScreen.class, ScreenIntents.myStatusSettingsIntent(app)).setup().get();
        screen.findViewById(R.id.busy_messages_layout).performClick();
        // the check moves once the backend has taken the new status
        assertTrue(waitFor(() -> screen.findViewById(R.id.busy_messages_check).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.available_messages_check).getVisibility());
    }

    @Test
    public void aCodecSwitchedOnIsStoredForCalls() throws Exception {
        StartedVoice.forMember(AppPreferences.getCachedTimestamp(app));
        Activity voice = Robolectric.buildActivity(SetVoiceScreen.class, ScreenIntents.voiceSettingsIntent(app)).setup().get();
        Activity screen = opened(voice, R.id.audioCodec, SetAudioCodecActivity.class);
        boolean before = AppPreferences.getVoiceCodecInUseStringIndexesArr(app).contains(Codec.PCMA);
        RecyclerView codecs = screen.findViewById(R.id.audioCodecList);
        codecs.getChildAt(Codec.PCMA.ordinal()).findViewById(R.id.codecClickableArea).performClick();
        assertEquals(!before, AppPreferences.getVoiceCodecInUseStringIndexesArr(app).contains(Codec.PCMA));
    }

    @Test
    public void theServerAndAccountScreensShowTheirDetails() throws Exception {
        Activity server = Robolectric.buildActivity(SetServerScreen.class, ScreenIntents.serverSettingsIntent(app)).setup().get();
        assertTrue(waitFor(() -> "1.0".contentEquals(((TextView) server.findViewById(R.id.coreVersionText)).getText())));
        Activity account = Robolectric.buildActivity(SetAccountScreen.class, ScreenIntents.accountSettingsIntent(app)).setup().get();
        assertEquals("ann@example.com", ((TextView) account.findViewById(R.id.emailText)).getText().toString());
    }

    @Test
    public void theHelpLinksOpenTheInfoScreensWithTheirContent() throws Exception {
        Activity help = Robolectric.buildActivity(SetHelpScreen.class, ScreenIntents.helpSettingsIntent(app)).setup().get();
        Activity about = opened(help, R.id.about_page, SetAboutScreen.class);
        assertEquals("push-ann", ((TextView) about.findViewById(R.id.pushTokenText)).getText().toString());
        assertEquals(backend.getBaseUrl().replaceAll("/$", ""), ((TextView) about.findViewById(R.id.default_server)).getText().toString());
        Activity privacy = opened(help, R.id.privacy_policy_page, SetPrivacyPoliceScreen.class);
        assertTrue(((TextView) privacy.findViewById(R.id.privacyPolicyContent)).getText().length() > 0);
        Activity attributions = opened(help, R.id.attributions_page, SetAttributionsScreen.class);
        String page = shadowOf((WebView) attributions.findViewById(R.id.webView)).getLastLoadedUrl();
        try (InputStream in = app.getAssets().open(page.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Apache License 2.0"));
        }
        Activity eula = opened(help, R.id.terms_of_services_page, SetUlaScreen.class);
        WebView eulaView = eula.findViewById(R.id.eulaWebView);
        assertTrue(waitFor(() -> app.getString(R.string.textPostEnrollmentEulaUrl).equals(shadowOf(eulaView).getLastLoadedUrl())));
        opened(help, R.id.third_party_page, SetThirdPartyNoticeScreen.class);
        // the sign-in's push-token history
        RecyclerView history = opened(help, R.id.show_history_page, CTHistoryActivity.class).findViewById(R.id.historyList);
        assertTrue(waitFor(() -> {
            history.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            history.layout(0, 0, 1000, 8000);
            return StartedApp.findWithText(history, "LOGIN") != null;
        }));
        // the push-token entry names the member the sign-in stored
        assertNotNull(StartedApp.findWithText(history, "User: Ann Lee"));
    }

    @Test
    public void theHistoryShowsEachEntryOnceWhenTheScreenIsOpenedAgain() throws Exception {
        ActivityController<CTHistoryActivity> screen = Robolectric.buildActivity(CTHistoryActivity.class, ScreenIntents.historyIntent(app)).setup();
        RecyclerView history = screen.get().findViewById(R.id.historyList);
        assertTrue(waitFor(() -> history.getAdapter().getItemCount() > 0
                && history.getAdapter().getItemCount() == EventLogStore.getInstance().getAllEventLogs().size()));
        int shown = history.getAdapter().getItemCount();
        screen.pause().stop();
        Logger.logToStore("PUSH TOKEN UPDATE", "User: Ann Lee");
        screen.restart().start().resume();
        assertTrue(waitFor(() -> history.getAdapter().getItemCount() != shown));
        assertEquals(EventLogStore.getInstance().getAllEventLogs().size(), history.getAdapter().getItemCount());
    }

    @Test
    public void theCameraAppChosenForPicturesIsStored() {
        Activity help = Robolectric.buildActivity(SetHelpScreen.class, ScreenIntents.helpSettingsIntent(app)).setup().get();
        boolean before = AppPreferences.isUseCameraxImage(app);
        help.findViewById(R.id.cameraAppForImages).performClick();
        assertEquals(!before, AppPreferences.isUseCameraxImage(app));
        assertEquals(app.getString(before ? R.string.defaultAppCamera : R.string.sl2AppCamera),
                ((TextView) help.findViewById(R.id.appForImage)).getText().toString());
    }

    @Test
    public void contactUsWritesToSupportWithTheAccountDetails() throws Exception {
        Activity help = Robolectric.buildActivity(SetHelpScreen.class, ScreenIntents.helpSettingsIntent(app)).setup().get();
        Activity contactUs = opened(help, R.id.contact_us, SetContactUsScreen.class);
        contactUs.findViewById(R.id.send_btn).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(SecureLinkifyActionChooser.class.getName(), mail.getComponent().getClassName());
        assertEquals(app.getString(R.string.supportEmailAddress), mail.getStringExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User Email: ann@example.com"));
    }

    /** Taps the link on the screen from and opens the screen it starts, which must be screen. */
    private Activity opened(Activity from, int link, Class<? extends Activity> screen) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens opened before
        }
        from.findViewById(link).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void theSoundSwitchTurnsInAppSoundsOff() {
        Activity screen = Robolectric.buildActivity(SetNotificationScreen.class, ScreenIntents.notificationSettingsIntent(app)).setup().get();
        boolean before = UserSettings.getSoundNotificationEnabled(app);
        screen.findViewById(R.id.in_app_sound_switch).performClick();
        assertEquals(!before, UserSettings.getSoundNotificationEnabled(app));
    }

    @Test
    public void theChosenSortOrderIsStored() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(SetContactPreferencesScreen.class, ScreenIntents.contactPreferencesIntent(app)).setup().get();
        screen.findViewById(R.id.sortByBlock).performClick();
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(CTRadioButtonDialog.TAG) != null));
        DialogFragment choices = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CTRadioButtonDialog.TAG);
        choices.getDialog().findViewById(100 + ContactsSortBy.LAST_NAME.ordinal()).performClick();
        assertEquals(ContactsSortBy.LAST_NAME, ContactsSortBy.loadSaved(app));
    }

    @Test
    public void voiceOverWifiOnlyIsStored() {
        Activity screen = Robolectric.buildActivity(SetVoiceScreen.class, ScreenIntents.voiceSettingsIntent(app)).setup().get();
        boolean before = UserSettings.getVoiceWifiOnly(app, false);
        screen.findViewById(R.id.wifiOnlyToggle).performClick();
        assertEquals(!before, UserSettings.getVoiceWifiOnly(app, false));
    }

    @Test
    public void aProblemReportGoesToTheMailAppWithTheZippedLogs() throws Exception {
        Activity screen = Robolectric.buildActivity(ReportProblemActivity.class, ScreenIntents.reportOtherProblemIntent(app)).setup().get();
        ((EditText) screen.findViewById(R.id.describe_problem)).setText("calls drop after a minute");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the start opened before
        }
        screen.findViewById(R.id.done_btn).performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(SecureLinkifyActionChooser.class.getName(), mail.getComponent().getClassName());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("calls drop after a minute"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Application version: 2.2.46BB\n"));
        // the logs are zipped into the container's secure storage, which the mail app reads
        List<String> attached = mail.getStringArrayListExtra(Intent.EXTRA_STREAM);
        try (ZipInputStream zip = new ZipInputStream(new FileInputHandle(attached.get(0)).inputStream)) {
            assertEquals("logFile.txt", zip.getNextEntry().getName());
        }
    }

    @Test
    public void theAboutScreenShowsTheDeviceId() {
        Activity about = Robolectric.buildActivity(SetAboutScreen.class).setup().get();
        assertTrue(AppPreferences.getDeviceId(app) > 0);
        assertEquals(String.valueOf(AppPreferences.getDeviceId(app)), ((TextView) about.findViewById(R.id.deviceIdText)).getText().toString());
    }
}
