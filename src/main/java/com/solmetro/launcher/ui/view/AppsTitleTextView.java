package com.solmetro.launcher.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** An app's title under its icon: at most two lines, ended with an ellipsis. */
public class AppsTitleTextView extends AppCompatTextView {
    public AppsTitleTextView(Context context) {
        this(context, null);
    }

    public AppsTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
