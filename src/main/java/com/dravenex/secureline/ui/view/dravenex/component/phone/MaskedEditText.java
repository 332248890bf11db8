package com.dravenex.secureline.ui.view.dravenex.component.phone;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.AttributeSet;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;

/**
 * Phone number input that formats the number as it is typed, in the device country's style.
 */
public class MaskedEditText extends SecureEditText {

    public MaskedEditText(Context context) {
        super(context);
        addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }
}
