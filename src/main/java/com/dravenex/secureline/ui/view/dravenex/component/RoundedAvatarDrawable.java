/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds, optionally with a light-gray
 * ring on top. The BitmapShader paints the bitmap at its own pixel size from the canvas origin
 * with clamped edges, so the image is not scaled to the bounds. The intrinsic size equals the
 * bitmap's, so default bounds match it. The border paint is built only when the constructor asks
 * for a border. Two static helpers convert bitmaps to and from JPEG bytes.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.log.Logger;
import app.contacts.model2.LogSection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RoundedAvatarDrawable extends Drawable
{
    /**
     * The single-argument constructor keeps this true and always builds the border paint.
     */
    private boolean drawBorder = true;
    /**
     * The width of the border in pixels
     */
    private int borderWidth = 4;

    /**
     * Copy of the last bounds passed to onBoundsChange; both the oval and the ring are drawn from
     * it.
     */
    private final RectF bounds;
    private final Paint paint;
    private final int intrinsicWidth;
    private final int intrinsicHeight;
    private final Bitmap bitmap;
    /**
     * Stays null when a constructor is called with displayBorder false.
     */
    private Paint borderPaint;

    public RoundedAvatarDrawable( Bitmap bitmap )
    {
        this.bitmap = bitmap;
        bounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias( true );
        paint.setDither( true );

        paint.setShader( new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP ) );
        intrinsicWidth = this.bitmap.getWidth();
        intrinsicHeight = this.bitmap.getHeight();

        borderPaint = new Paint();
        borderPaint.setColor( Color.LTGRAY );
        borderPaint.setStyle( Paint.Style.STROKE );
        borderPaint.setAntiAlias( true );
        borderPaint.setStrokeWidth( borderWidth );
    }


    public RoundedAvatarDrawable( Bitmap bitmap, boolean displayBorder )
    {
        this.bitmap = bitmap;
        bounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias( true );
        paint.setDither( true );

        drawBorder = displayBorder;
        paint.setShader( new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP ) );
        intrinsicWidth = this.bitmap.getWidth();
        intrinsicHeight = this.bitmap.getHeight();

        if ( drawBorder )
        {
            borderPaint = new Paint();
            borderPaint.setColor( Color.LTGRAY );
            borderPaint.setStyle( Paint.Style.STROKE );
            borderPaint.setAntiAlias( true );
            borderPaint.setStrokeWidth( borderWidth );
        }
    }

    public RoundedAvatarDrawable( Bitmap bitmap, int radius, boolean displayBorder )
    {
        this.bitmap = bitmap;
        bounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias( true );
        paint.setDither( true );

        // The radius argument becomes the ring's stroke width, not a circle radius.
        borderWidth = radius;
        drawBorder = displayBorder;
        paint.setShader( new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP ) );
        intrinsicWidth = this.bitmap.getWidth();
        intrinsicHeight = this.bitmap.getHeight();

        if ( displayBorder )
        {
            borderPaint = new Paint();
            borderPaint.setColor( Color.LTGRAY );

            borderPaint.setStyle( Paint.Style.STROKE );
            borderPaint.setAntiAlias( true );
            borderPaint.setStrokeWidth( borderWidth );
        }
    }

    public static byte[] toJpegBytes( Bitmap bitmap )
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 80 of 100. A failed close of the in-memory stream is only logged, and the bytes
        // are still returned.
        bitmap.compress( Bitmap.CompressFormat.JPEG, 80, stream );
        byte bytes[] = stream.toByteArray();
        try
        {
            stream.close();
        }
        catch ( IOException e )
        {
            Logger.logError( RoundedAvatarDrawable.class.getSimpleName(), LogSection.Network, "RoundedAvatarDrawable stream.close() exception: " + e.getMessage() );
        }
        return bytes;
    }

    public static Bitmap decodeBitmap( byte[] bytes )
    {
        // Returns null when the bytes do not decode to an image; a null array throws
        // NullPointerException.
        return BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public void setAntiAlias( boolean aa )
    {
        paint.setAntiAlias( aa );
        invalidateSelf();
    }

    @Override
    public void draw( @NonNull Canvas canvas )
    {
        canvas.drawOval( bounds, paint );
        // The ring's center is (radius, radius), taken from the width alone, so it lines up with
        // the oval when the bounds start at 0,0 and are square. The stroke is centered on a circle
        // shrunk by borderWidth / 2, an integer division, which keeps it inside the bounds.
        // Example: width 96 and borderWidth 4 give radius 48, circle 46, and a stroke from 44 to
        // 48.
        if ( drawBorder )
        {
            // The radius of the circle is half the width of the bounds of the padded image
            float radius = bounds.width() / 2;
            // Draws the border
            canvas.drawCircle( radius, radius, radius - borderWidth / 2, borderPaint );
        }
    }

    /**
     * Sets the {@link Paint} color for the border drawn around the image
     *
     * @param color color representation
     */
    public void setBorderColor( int color )
    {
        // Needs the border paint, so it throws NullPointerException when no border was requested
        // at construction; it requests no redraw.
        borderPaint.setColor( color );
    }

    /**
     * Toggle whether or not the border (if it is set) should be drawn
     *
     * @param cond state
     */
    public void setDrawBorder( boolean cond )
    {

        // Requests no redraw. Turning it on when no border paint exists makes draw throw
        // NullPointerException.
        drawBorder = cond;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return intrinsicWidth;
    }

    @Override
    protected void onBoundsChange( Rect bounds )
    {
        super.onBoundsChange( bounds );
        (this.bounds).set( bounds );
    }

    @Override
    public void setAlpha( int alpha )
    {
        // Redraws only when the alpha actually changes.
        if ( paint.getAlpha() != alpha )
        {
            paint.setAlpha( alpha );
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter( ColorFilter cf )
    {
        // Unlike the other paint setters, this one requests no redraw.
        paint.setColorFilter( cf );
    }

    @Override
    public void setDither( boolean dither )
    {
        paint.setDither( dither );
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap( boolean filter )
    {
        paint.setFilterBitmap( filter );
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        // Always translucent because the corners outside the oval stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
