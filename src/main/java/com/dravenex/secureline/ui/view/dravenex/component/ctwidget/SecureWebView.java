package com.dravenex.secureline.ui.view.dravenex.component.ctwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView for the licence and attribution pages; it takes no part in autofill.
 */
public class SecureWebView extends WebView {

    public SecureWebView(Context context) {
        super(context);
    }

    public SecureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecureWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getImportantForAutofill() {
        return View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS;
    }
}
