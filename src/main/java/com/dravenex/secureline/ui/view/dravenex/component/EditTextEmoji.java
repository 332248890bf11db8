package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.util.emoji.EmojiManager;

/**
 * Text input that shows the :shortcode: emojis of text set on it as emoji images.
 */
public class EditTextEmoji extends SecureEditText {

    public EditTextEmoji(Context context) {
        super(context);
    }

    public EditTextEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextEmoji(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        EmojiManager.getInstance().applySpans(getContext(), spannable);
        super.setText(spannable, type);
    }
}
