package com.dravenex.sl2_bb;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenLayoutTest {

    @Test
    public void primaryNumberScreenInflatesWithTheViewsItBinds() {
        View screen = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.ct_change_mbn_activity, null);
        assertTrue(screen.findViewById(R.id.voiceMbnsContainer) instanceof ViewGroup);
        assertTrue(screen.findViewById(R.id.initializeProgressBar) instanceof ProgressBar);
    }
}
