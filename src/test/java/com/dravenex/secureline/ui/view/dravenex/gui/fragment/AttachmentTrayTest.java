package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.bitmap.MediaFile;
import app.common.util.AppPreferences;
import app.events.EventBus;
import app.events.UiEventListener;
import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.camera.CTCamera2Activity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareContactsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.CTNewMessageOrCallActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.EnableLocationSettingsDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.PermissionsWarningDialog;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTrayTest {
    private CTConversationActivity chat;

    /** Taps a button of the tray and returns the attachment screen it put in the tray's place. */
    private View tap(int trayButton, String screenTag) {
        shadowOf(Looper.getMainLooper()).idle();
        chat.getFragmentManager().findFragmentByTag(AttachedMenuFragment.TAG).getView().findViewById(trayButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return chat.getFragmentManager().findFragmentByTag(screenTag).getView();
    }

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    /** The chat of group 7 open, its attachment tray shown. */
    private void openTray() throws Exception {
        StartedApp.signedIn();
        StartedApp.syncedConversation(AppPreferences.getCachedTimestamp(RuntimeEnvironment.getApplication()), 7L, ConversationType.Group, true, 42L);
        chat = Robolectric.buildActivity(CTConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CTConversationActivity.class).putExtra(CTConversationActivity.EXTRA_CONVERSATION_ID, 7L)).setup().get();
        chat.findViewById(R.id.buttonOpenMenu).performClick();
    }

    @Test
    public void aDeniedCameraPermissionIsExplainedWithAWayToTheAppSettings() throws Exception {
        openTray();
        shadowOf(Looper.getMainLooper()).idle();
        chat.getFragmentManager().findFragmentByTag(AttachedMenuFragment.TAG).getView().findViewById(R.id.buttonTakePhoto).performClick();

        // the system asks for the camera; the user declines
        ShadowActivity.IntentForResult ask = shadowOf(chat).getNextStartedActivityForResult();
        String[] asked = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        shadowOf(chat).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied(asked.length)));
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment warning = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(PermissionsWarningDialog.TAG);
        warning.getView().findViewById(R.id.buttonFirst).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(chat).getNextStartedActivity().getAction());
    }

    @Test
    public void sharingTheLocationWhileItIsOffLeadsToTheLocationSettings() throws Exception {
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        openTray();
        shadowOf(Looper.getMainLooper()).idle();
        chat.getFragmentManager().findFragmentByTag(AttachedMenuFragment.TAG).getView().findViewById(R.id.buttonLocation).performClick();
        StartedApp.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag(EnableLocationSettingsDialogFragment.TAG) != null);

        DialogFragment enable = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(EnableLocationSettingsDialogFragment.TAG);
        enable.getView().findViewById(R.id.buttonFirst).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(chat).getNextStartedActivity().getAction());
    }

    @Test
    public void contactsSharedFromTheChatsTrayGoToTheChatAfterANewMessagesTrayWasOpened() throws Exception {
        openTray();
        // the user starts a new message meanwhile, opens its tray, then comes back to the chat
        Activity draft = Robolectric.buildActivity(CTNewMessageOrCallActivity.class, ScreenIntents.newMessageOrCallIntent(
                RuntimeEnvironment.getApplication(), BaseContactsFragment.ContactTarget.MESSAGE, null)).setup().get();
        draft.findViewById(R.id.buttonOpenMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }

        chat.getFragmentManager().findFragmentByTag(AttachedMenuFragment.TAG).getView().findViewById(R.id.buttonShareContact).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CTShareContactsActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(CTShareContactsActivity.SHARE_TO_CONVERSATION, share.getIntExtra(CTShareContactsActivity.EXTRA_SCREEN_CODE, 0));
    }

    private static int[] denied(int count) {
        int[] results = new int[count];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        return results;
    }

    @Test
    public void eachTrayButtonLeadsToItsActionAndAPickedFileIsSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        openTray();
        ShadowActivity screen = shadowOf(chat);

        tap(R.id.buttonTakePhoto, CameraAttachmentFragment.TAG).findViewById(R.id.buttonCancel).performClick();
        Intent camera = screen.getNextStartedActivityForResult().intent;
        assertEquals(CTCamera2Activity.class.getName(), camera.getComponent().getClassName());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        tap(R.id.buttonGallery, GalleryAttachmentFragment.TAG).findViewById(R.id.buttonCancel).performClick();
        Intent gallery = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());

        tap(R.id.buttonTakeVideo, TakeVideoFragment.TAG).findViewById(R.id.buttonCancel).performClick();
        assertNotNull(screen.getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        assertNotNull(tap(R.id.buttonPushToTalk, PushToTalkFragment.TAG).findViewById(R.id.voiceMemoWidget));
        chat.getFragmentManager().findFragmentByTag(PushToTalkFragment.TAG).getView().findViewById(R.id.pushToTalkCancel).performClick();

        // a file picked on the device is handed to the conversation to send
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("minutes".getBytes());
        }
        List<Object> files = new ArrayList<>();
        UiEventListener listener = (event, payload) -> files.add(payload);
        EventBus.getInstance().addListener("EVENT_ATTACHMENT_FILE", listener);
        tap(R.id.buttonSendFile, SendFileFragment.TAG).findViewById(R.id.buttonPhone).performClick();
        Intent pick = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getInstance().removeListener("EVENT_ATTACHMENT_FILE", listener);
        assertEquals(picked.getPath(), ((MediaFile) files.get(0)).getFile().getPath());
        chat.getFragmentManager().findFragmentByTag(SendFileFragment.TAG).getView().findViewById(R.id.buttonCancel).performClick();
        chat.findViewById(R.id.buttonOpenMenu).performClick();

        RecyclerView emoticons = tap(R.id.buttonEmoticons, EmoticonsFragment.TAG).findViewById(R.id.emoticonsGrid);
        emoticons.measure(0, 0);
        emoticons.layout(0, 0, 480, 800);
        emoticons.getChildAt(0).findViewById(R.id.emoticonItem).performClick();
        EditText input = chat.findViewById(R.id.messageFromUser);
        assertTrue(input.getText().toString(), input.getText().toString().trim().startsWith(":"));
    }
}
