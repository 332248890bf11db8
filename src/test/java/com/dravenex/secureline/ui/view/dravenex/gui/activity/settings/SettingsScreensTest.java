package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.file.stream.FileInputHandle;

import com.dravenex.enums.ContactsSortBy;
import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.settings.reportproblem.ReportProblemActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRadioButtonDialog;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipInputStream;

/** Each settings screen, opened as the options tab opens it, changes its setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The container's settings with an e-mail app installed beside this one. */
    @BeforeClass
    public static void containerWithEmailApp() throws Exception {
        JSONObject settings;
        try (InputStream in = com.solmetro.gd.GDAndroid.class.getResourceAsStream("gd-settings.json")) {
            settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String email = "com.solmetro.gfeservice.send-email";
        settings.getJSONArray("serviceProviders").put(new JSONObject().put("identifier", "com.example.mail")
                .put("address", "com.example.mail").put("name", "Mail")
                .put("services", new JSONArray().put(new JSONObject().put("identifier", email).put("version", "1.0.0.0").put("type", "application"))));
        File file = File.createTempFile("gd-settings", ".json");
        Files.write(file.toPath(), settings.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("gd.settings", file.getPath());
    }

    @AfterClass
    public static void defaultContainer() {
        System.clearProperty("gd.settings");
    }

    @Before
    public void signedIn() throws Exception {
        StartedApp.signedIn();
    }

    @After
    public void endProcess() {
        FreshProcess.reset();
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
        StartedApp.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(CTRadioButtonDialog.TAG) != null);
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
        StartedApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(SecureLinkifyActionChooser.class.getName(), mail.getComponent().getClassName());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("calls drop after a minute"));
        // the logs are zipped into the container's secure storage, which the mail app reads
        List<String> attached = mail.getStringArrayListExtra(Intent.EXTRA_STREAM);
        try (ZipInputStream zip = new ZipInputStream(new FileInputHandle(attached.get(0)).inputStream)) {
            assertEquals("logFile.txt", zip.getNextEntry().getName());
        }
    }
}
