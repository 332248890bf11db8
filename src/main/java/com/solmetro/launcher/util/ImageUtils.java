/*
 * Bitmap helpers that render through ProfileImage, decode Base64 text and make a half-transparent
 * copy, each producing a new bitmap.
 */
package com.solmetro.launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;

public class ImageUtils {

    // Draws the bitmap through a ProfileImage drawable into a new ARGB bitmap of the drawable's intrinsic size
    public static Bitmap drawableToBitmap(Bitmap bmp) {
        ProfileImage image = new ProfileImage(bmp);
        final int intrinsicWidth = image.getIntrinsicWidth();
        final int intrinsicHeight = image.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable has no area to render into.
        image.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        image.draw(canvas);
        return bitmap;

    }

    // transform icon from base64 to bitmap
    public static Bitmap decodeBase64Bitmap(String icon) {
        // Flag 0 is Base64.DEFAULT. Malformed Base64 throws IllegalArgumentException, and bytes
        // that are not an image make decodeByteArray return null.
        byte[] bytesIcon = Base64.decode(icon, 0);
        return BitmapFactory.decodeByteArray(bytesIcon, 0, bytesIcon.length);
    }

    public static Bitmap createSemiTransparent(Bitmap original) {
        Bitmap bitmapTransparent = Bitmap.createBitmap(original.getWidth(),
                original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapTransparent);
        Paint paint = new Paint();
        // Alpha runs from 0 to 255, so pixels are drawn at 128/255 of their opacity onto the fully
        // transparent new bitmap.
        paint.setAlpha(128); //half of 256
        canvas.drawBitmap(original, 0, 0, paint);
        return bitmapTransparent;
    }

}
