/*
 * A radio button that gives itself gray text and the app's radio button drawable, whichever
 * constructor is used.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.dravenex.sl2_bb.R;

public class CTRadioButton extends AppCompatRadioButton {

    public CTRadioButton(Context context) {
        super(context);
        setUpCTDefaultStyle(context);
    }

    /**
     * Called after super in each constructor, so these two values replace any text colour or
     * button drawable that came from XML attributes or a style.
     */
    private void setUpCTDefaultStyle(Context context){
        setTextColor(ContextCompat.getColor(context, R.color.text_color_gray));
        setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.radiobutton_drawable));
    }

    public CTRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpCTDefaultStyle(context);
    }

    public CTRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpCTDefaultStyle(context);
    }

}
