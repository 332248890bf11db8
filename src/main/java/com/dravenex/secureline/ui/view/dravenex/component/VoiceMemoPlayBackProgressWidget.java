/*
 * Draws a circular progress arc with a play or pause icon inside it. XML attributes set the stroke
 * width, start angle and arc color. onSizeChanged computes the center, radius and icon bounds that
 * onDraw later uses. Callers push progress as a percentage through setProgress and pick the icon
 * with showPlayIcon or showPauseIcon; each of these calls triggers a redraw.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dravenex.sl2_bb.R;

/**
 * Progress bar in a circle. Draws an arc from the starting angle. Arc grows until 100% progress.
 */
public class VoiceMemoPlayBackProgressWidget extends View {

    public enum PlaybackState {
        PLAY, PAUSE
    }

    private Paint paint;
    private PlaybackState state;
    /**
     * Progress as a percentage; drawProgressArc scales it to degrees.
     */
    private int progress;

    private float strokeWidth;
    private float startAngle;
    private int color;
    private int trackColor;
    private int padding;

    private float radius;
    private float centerX;
    private float centerY;

    private Drawable pauseIcon;
    private Drawable playIcon;

    public VoiceMemoPlayBackProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // STROKE style together with useCenter false in drawArc draws only the ring outline, not a
        // filled wedge.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        pauseIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_pause_button);
        playIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_play_button);
    }

    /**
     * Convert a size from DP to Pixels
     *
     * @param dp Size in DP
     * @return Float Pixels
     */
    private float dipToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void drawProgressArc(Canvas canvas) {
        RectF oval = new RectF();
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Each percent is 3.6 degrees: progress 25 sweeps 90 degrees and 100 sweeps the full
        // circle.
        float sweepAngle = progress * 360 * .01F;
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
    }

    private float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VoiceMemoPlayBackProgressWidget);
        // Attributes are read by index into the styleable array. The defaults are a 1dp stroke,
        // opaque white, and a 270 degree start, which is the top of the circle because canvas
        // angles run clockwise from 3 o'clock.
        strokeWidth = array.getDimension(2, dipToPx(1));
        startAngle = array.getFloat(1, 270F);
        color = array.getColor(0, 0xffffffff);
        array.recycle();
    }

    public void showPauseIcon() {
        state = PlaybackState.PAUSE;
        invalidate();
    }

    public void showPlayIcon() {
        state = PlaybackState.PLAY;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgressArc(canvas);
        drawIcon(canvas);
    }

    private void drawIcon(Canvas canvas) {
        switch (state) {
            case PLAY:
                playIcon.draw(canvas);
                break;
            case PAUSE:
                pauseIcon.draw(canvas);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division happens before the float conversion, so an odd width of 101 gives a
        // center of 50, not 50.5.
        centerX = (w / 2);
        centerY = (h / 2);
        // The radius is taken from the shorter side and inset by 1dp. For example, w=100 and h=80
        // give a radius of 40 minus 1dp, so the ring fits vertically.
        if (w > h) {
            radius = centerY - dipToPx(1);
        } else {
            radius = centerX - dipToPx(1);
        }

        // The icon bounds come from the width only and form a square over the middle half. For
        // example, w=100 gives bounds 25 to 75 on both axes, whatever the height is.
        int iconStartEndDelta = w / 4;
        int iconEnd = iconStartEndDelta * 3;
        pauseIcon.setBounds(iconStartEndDelta, iconStartEndDelta, iconEnd, iconEnd);
        playIcon.setBounds(iconStartEndDelta, iconStartEndDelta, iconEnd, iconEnd);
    }
}
