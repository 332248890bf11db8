/*
 * Image view that keeps a ColorStateList and applies the colour for its current drawable state as
 * a colour filter, recomputing it whenever that state changes. The list comes from the first
 * styleable attribute when inflated from XML, or from setColorFilter(ColorStateList).
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravenex.sl2_bb.R;

public class TintableImageView extends ImageView {
    private ColorStateList tint;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyleAttr, 0);
        tint = attributes.getColorStateList(0);

        attributes.recycle();
    }

    /**
     * A state with no matching colour in the list gets 0.
     */
    private void applyTint() {
        setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // tint is null until set, as with the one-argument constructor; only stateful lists are
        // recomputed here.
        if (tint != null && tint.isStateful()) {
            applyTint();
        }
    }

    public void setColorFilter(ColorStateList tintList) {
        this.tint = tintList;
        super.setColorFilter(tintList.getColorForState(getDrawableState(), 0));
    }
}
