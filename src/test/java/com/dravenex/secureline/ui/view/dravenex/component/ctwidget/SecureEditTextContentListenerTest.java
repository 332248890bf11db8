package com.dravenex.secureline.ui.view.dravenex.component.ctwidget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureEditTextContentListenerTest {

    @Test
    public void keyboardImageReachesTheContentListener() {
        SecureEditTextContentListener input = new SecureEditTextContentListener(RuntimeEnvironment.getApplication());
        List<Uri> received = new ArrayList<>();
        input.setContentListener(received::add);
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = input.onCreateInputConnection(editorInfo);
        Uri image = Uri.parse("content://keyboard/image.png");

        InputConnectionCompat.commitContent(connection, editorInfo,
                new InputContentInfoCompat(image, new ClipDescription("image", new String[]{"image/png"}), null), 0, null);

        assertEquals(List.of(image), received);
    }
}
