/*
 * Draws a letter avatar: a filled oval in the given color over the drawable's bounds, with white
 * text sized to the canvas and centered on it. The ColorDrawable base is built with color 0, so
 * its own fill adds nothing. padding, which scales baseSize by screen density, leaves a margin
 * around the text.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class LetterAvatarDrawable extends ColorDrawable
{
    String text;
    Rect textBounds = new Rect();
    Paint paint = new Paint();
    float textWidth;
    int textHeight;
    int baseSize;
    int color;

    private Resources resources;
    private float density = 0;
    private int padding;

    int textSize = 0;

    RectF circleBounds = new RectF();

    public LetterAvatarDrawable( Context context, int color, String text, int baseSize )
    {
        super( 0 );

        this.text = text;

        resources = context.getResources();

        density = 1 * resources.getDisplayMetrics().density;

        padding = Math.round( density * baseSize );
        this.color = color;
        this.circleBounds = new RectF();
    }

    @Override
    public void draw( Canvas canvas )
    {
        super.draw( canvas );
        paint.setAntiAlias( true );

        paint.setColor( color );

        canvas.drawOval( circleBounds, paint );

        // Grows the text size by 1 until the text height reaches canvas height minus padding or
        // its width reaches canvas width minus padding, and keeps the size that first fails.
        // Example: density 2 and baseSize 8 give padding 16, so on a 96 px canvas growth stops at
        // 80 px.
        textSize = 0;
        do
        {
            paint.setTextSize( ++textSize );

            paint.getTextBounds( text, 0, text.length(), textBounds );
        }
        while ( textBounds.height() < canvas.getHeight() - padding &&
                paint.measureText( text ) < canvas.getWidth() - padding );

        paint.setTextSize( textSize );

        textWidth = paint.measureText( text );
        textHeight = textBounds.height();

        float textLeft = (canvas.getWidth() - textWidth) / 2;

        // textTop is the baseline: the text height plus half the leftover height, which centers
        // the glyphs vertically.
        float textTop = textHeight + (canvas.getHeight() - textHeight) / 2;

        paint.setTypeface( Typeface.SANS_SERIF );

        paint.setColor( Color.WHITE );
        canvas.drawText( text, textLeft, textTop, paint );
    }

    @Override
    protected void onBoundsChange( Rect bounds )
    {
        super.onBoundsChange( bounds );
        circleBounds.set( bounds );
    }
}
