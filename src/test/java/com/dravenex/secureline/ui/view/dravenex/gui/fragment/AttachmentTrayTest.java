package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.bitmap.MediaFile;
import app.common.util.AppPreferences;
import app.conversation2.Conversation;
import app.conversation2.ConversationPage;
import app.data.manager.ConversationManager;
import app.events.EventBus;
import app.events.UiEventListener;
import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.camera.CTCamera2Activity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTConversationActivity;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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

    @Test
    public void eachTrayButtonLeadsToItsActionAndAPickedFileIsSent() throws Exception {
        StartedApp.signedIn();
        Conversation synced = new Conversation();
        synced.setId(7L);
        synced.setType(ConversationType.Group.ordinal());
        synced.setSubject("team");
        ConversationPage page = new ConversationPage();
        page.setId(AppPreferences.getCachedTimestamp(RuntimeEnvironment.getApplication()));
        page.getItems().add(synced);
        assertTrue(ConversationManager.getInstance().updateMembers(page, null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        chat = Robolectric.buildActivity(CTConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CTConversationActivity.class).putExtra(CTConversationActivity.EXTRA_CONVERSATION_ID, 7L)).setup().get();
        ShadowActivity screen = shadowOf(chat);
        chat.findViewById(R.id.buttonOpenMenu).performClick();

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
