/*
 * A text view that, when more than one line is allowed and the text overflows, cuts out the middle
 * and inserts " ... ". The start and end of the text stay visible, and the cut size comes from the
 * characters that fit in the visible lines.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MiddleMultilineTextView extends TextView {
    private String ellipsis = " ... ";
    private final int ellipsisLength = ellipsis.length();

    public MiddleMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String ellipsize(String input, int maxLength) {
        String ellip = ellipsis;
        if (input == null) {
            return null;
        }
        if (maxLength < 1) {
            return input;
        }
        if (input.length() <= maxLength) {
            return input;
        }
        if (maxLength == 1) {
            return input.substring(0, 1) + "...";
        }
        // Halves use integer division before ceil. Example: "abcdefghij" with maxLength 6 removes
        // 4, two on each side of index 5, giving "abc ... hij"; the ellipsis adds to maxLength.
        int midpoint = (int)Math.ceil(input.length() / 2);
        int toremove = input.length() - maxLength;
        int lefttoremove = (int)Math.ceil(toremove / 2);
        int righttoremove = toremove - lefttoremove;
        return input.substring(0, midpoint - lefttoremove)
                + ellip + input.substring(midpoint + righttoremove);
    }

    private int getVisibleLength(){
        int start = getLayout().getLineStart(0);
        int end = getLayout().getLineEnd(Math.min(getMaxLines(), getLayout().getLineCount()) - 1);
        String text = getText().toString();
        String visible_text = text.substring(start, end);
        return visible_text.length();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after super.onMeasure so the layout read by getVisibleLength exists; maxLength
        // subtracts the ellipsis length so the result fits the visible count.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMaxLines() > 1){
            int text_length = getText().length();
            int ellipsized_length = getVisibleLength();
            if (text_length > ellipsized_length) {
                String text = ellipsize(getText().toString(),
                        ellipsized_length - ellipsisLength);
                setText(text);
            }
        }
    }
}
