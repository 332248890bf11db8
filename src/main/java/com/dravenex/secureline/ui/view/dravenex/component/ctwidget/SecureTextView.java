package com.dravenex.secureline.ui.view.dravenex.component.ctwidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView for the app's screens. Kept as its own type so that every text the user sees goes
 * through one widget class.
 */
public class SecureTextView extends AppCompatTextView {

    public SecureTextView(Context context) {
        super(context);
    }

    public SecureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecureTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
