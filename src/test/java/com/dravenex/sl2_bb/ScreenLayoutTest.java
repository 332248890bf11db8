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

    /** The layout laid out on a phone-sized screen (360x640dp). */
    private static View onAPhone(int layout) {
        return onAPhone(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null));
    }

    private static View onAPhone(View screen) {
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        screen.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (640 * dp), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, (int) (360 * dp), (int) (640 * dp));
        return screen;
    }

    /** Whether the view has a size and lies wholly on the screen. */
    private static boolean shows(View screen, View view) {
        int top = 0;
        for (View v = view; v != screen; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return view.getWidth() > 0 && view.getHeight() > 0 && top + view.getHeight() <= screen.getHeight();
    }

    @Test
    public void theCallScreensButtonsAndKeypadShowOnAPhone() {
        View inCall = onAPhone(R.layout.ct_outgoing_call);
        for (int id : new int[]{R.id.buttonMute, R.id.buttonKeypad, R.id.buttonAudio, R.id.buttonHold, R.id.buttonHangUp}) {
            assertTrue(shows(inCall, inCall.findViewById(id)));
        }
        // the keypad in place of the call controls, as the keypad button shows it
        View keypad = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.ct_outgoing_call, null);
        keypad.findViewById(R.id.call_controlls_container).setVisibility(View.GONE);
        keypad.findViewById(R.id.keypad_container).setVisibility(View.VISIBLE);
        onAPhone(keypad);
        assertTrue(shows(keypad, keypad.findViewById(R.id.include_dial_pad).findViewWithTag("#")));
        assertTrue(shows(keypad, keypad.findViewById(R.id.buttonHangUp)));

        View incoming = onAPhone(R.layout.ct_incoming_call);
        for (int id : new int[]{R.id.buttonAnswer, R.id.buttonDecline, R.id.buttonRejectMessage, R.id.buttonMute, R.id.buttonHangUp}) {
            assertTrue(shows(incoming, incoming.findViewById(id)));
        }
    }
}
