package com.dravenex.secureline.ui.view.dravenex.component.ctwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView for the login screens; like GDEditText it takes no part in autofill.
 */
public class SecureAutoCompleteTextView extends AutoCompleteTextView {

    public SecureAutoCompleteTextView(Context context) {
        super(context);
    }

    public SecureAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecureAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }

    @Override
    public int getImportantForAutofill() {
        return View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS;
    }
}
