package com.dravenex.secureline.ui.view.dravenex.component.dialpad;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialpadKeyLinearLayoutTest {

    @Test
    public void tapInsertsTheDigitAndLongPressReportsTheKey() {
        DialpadKeyLinearLayout key = new DialpadKeyLinearLayout(RuntimeEnvironment.getApplication());
        key.setTag("0");
        List<String> calls = new ArrayList<>();
        key.setOnKeyPressedListener(new DialpadKeyLinearLayout.OnKeyPressedListener() {
            @Override
            public void onDialpadKeyPressed(String value) {
                calls.add("long:" + value);
            }

            @Override
            public void insertDigitAtCursor(String value) {
                calls.add("tap:" + value);
            }
        });

        key.performClick();
        key.performLongClick();

        assertEquals(List.of("tap:0", "long:0"), calls);
    }
}
