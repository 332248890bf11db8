/*
 * A dial-key button. It draws an extra bitmap under the label when its text starts with 'x'.
 * Whenever its text becomes non-empty, it installs a new listener that reports the first character
 * to the hosting Activity on click. The Activity receives it through DigitSelectionListener. Long
 * clicks on the '0' and '1' keys are consumed without any other action.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dravenex.sl2_bb.R;

public class CT_Digit extends Button {

    private static final String TAG = "Digit";
    protected final Paint paint = new Paint();
    /**
     * Used both for the orientation check in onDraw and, on click, cast to the hosting Activity.
     */
    private Context context;
    public CT_Digit(Context context) {
        super(context);
        setLongClickable(true);
        this.context = context;
    }

    public CT_Digit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
        this.context = context;
    }

    public CT_Digit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLongClickable(true);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Vertical offset of the image, as a fraction of the view height
        float imageDisplacemntY = 0;
        // Landscape uses 0.2 and portrait 0.3; for a height of 200 in portrait the image top is at
        // 60.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            imageDisplacemntY=0.2f;
        } else {
            imageDisplacemntY=0.3f;
        }

        // Empty text draws no image. The image is drawn before super.onDraw, so the
        // label is painted over it.
        if (getText().length() > 0 && getText().charAt(0) == 'x') {
            Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ct_icon_top_round_group);
            // x is 0.3 × (view width − bitmap width); for a 300-pixel view and a 100-pixel bitmap
            // that is 60.
            canvas.drawBitmap(imageBitmap, getWidth() * 0.3f - imageBitmap.getWidth() * 0.3f, getHeight() * imageDisplacemntY, paint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before,
                                 int after) {
        super.onTextChanged(text, start, before, after);

        // An empty or null text returns early, so any listeners set for an earlier text stay in
        // place.
        if (text == null || text.length() < 1)
            return;

        // A new listener is made per text change, so it captures the first character of the text
        // at that moment.
        DigitClickListener mCallback = new DigitClickListener();
        setOnClickListener(mCallback);
        setOnTouchListener(mCallback);

        if (text.charAt(0) == '0' || text.charAt(0) == '1') {
            setOnLongClickListener(mCallback);
        }
    }

    private class DigitClickListener implements View.OnClickListener,
            View.OnTouchListener, View.OnLongClickListener {

        final CharSequence digitText;

        public DigitClickListener() {
            // Safe to take one character because onTextChanged builds the listener only for
            // non-empty text.
            digitText = CT_Digit.this.getText().subSequence(0, 1);
        }


        @Override
        public void onClick(View v) {

            // The context must be an Activity or this cast throws; the digit is sent as both
            // arguments.
            Activity activity = (Activity) context;
            if (activity instanceof DigitSelectionListener) {
                ((DigitSelectionListener) activity).onDigitSelected(digitText.toString(), digitText.toString());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets normal touch handling go on, so click and long-click detection
            // still run.
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press on '0' and '1', so no click follows it.
            return true;
        }
    }

    /**
     * Implemented by the Activity that hosts the keys; here both parameters carry the same digit.
     */
    public interface DigitSelectionListener {
        void onDigitSelected(String tag, String characters);

    }


}
