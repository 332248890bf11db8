package com.dravenex.secureline.ui.view.dravenex.component.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One key of the dialpad. Its value is the view's tag (for example "5"). A tap inserts the value
 * at the cursor; a long press reports the key, so "0" can enter "+".
 */
public class DialpadKeyLinearLayout extends LinearLayout {

    public interface OnKeyPressedListener {
        void onDialpadKeyPressed(String value);

        void insertDigitAtCursor(String value);
    }

    private OnKeyPressedListener listener;

    public DialpadKeyLinearLayout(Context context) {
        super(context);
        init();
    }

    public DialpadKeyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DialpadKeyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(v -> {
            if (listener != null && getTag() != null) {
                listener.insertDigitAtCursor(getTag().toString());
            }
        });
        setOnLongClickListener(v -> {
            if (listener != null && getTag() != null) {
                listener.onDialpadKeyPressed(getTag().toString());
                return true;
            }
            return false;
        });
    }

    public void setOnKeyPressedListener(OnKeyPressedListener listener) {
        this.listener = listener;
    }

    /** Drops a press still held, so no long press fires after the screen pauses. */
    public void stopRepeat() {
        cancelLongPress();
        setPressed(false);
    }
}
