/*
 * Single-method callback that hands over a bitmap, which may be null.
 */
package com.dravenex.secureline.ui.view.dravenex.util.cache;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

@FunctionalInterface
public interface BitmapCallback {
    void onBitmap(@Nullable Bitmap bitmap);
}
