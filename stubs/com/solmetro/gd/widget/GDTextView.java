// Stands in for the container SDK's text view.
package com.solmetro.gd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GDTextView extends TextView {
    public GDTextView(Context context) {
        super(context);
    }

    public GDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
