package com.dravenex.secureline.ui.view.dravenex.component.ctwidget;

import android.content.Context;
import android.util.AttributeSet;

import com.solmetro.gd.widget.GDEditText;

/**
 * Text input of the app: the container's GDEditText, which keeps autofill out and routes
 * copy/paste through the container.
 */
public class SecureEditText extends GDEditText {

    public SecureEditText(Context context) {
        super(context);
    }

    public SecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecureEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
