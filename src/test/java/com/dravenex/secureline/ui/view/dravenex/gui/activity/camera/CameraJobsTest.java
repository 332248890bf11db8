package com.dravenex.secureline.ui.view.dravenex.gui.activity.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import androidx.navigation.Navigation;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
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
import java.nio.file.Files;

/** What the camera screen hands back to its caller once a capture is accepted. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    @Test
    public void anAcceptedPhotoIsWrittenToTheCallersFileAndReturnedOk() throws Exception {
        StartedApp.signedIn();
        File target = new File(app.getFilesDir(), "avatar.jpg");
        CTCamera2Activity camera = Robolectric.buildActivity(CTCamera2Activity.class,
                ScreenIntents.cameraIntent(app, CTCamera2Activity.MEDIA_TYPE_IMAGE, Uri.fromFile(target))).setup().get();
        // the capture the camera hardware would give
        File captured = new File(app.getCacheDir(), "capture.jpg");
        Files.write(captured.toPath(), new byte[] {1, 2, 3});
        camera.getFileHolder().capturedUri = Uri.fromFile(captured);
        Navigation.findNavController(camera, R.id.nav_host_fragment).navigate(R.id.cameraImageResult);
        shadowOf(Looper.getMainLooper()).idle();

        camera.findViewById(R.id.accept).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target.toPath()));
        assertFalse(captured.exists());
    }
}
