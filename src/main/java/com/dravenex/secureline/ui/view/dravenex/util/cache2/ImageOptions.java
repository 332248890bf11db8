/*
 * Holds display settings for one image: a bitmap or a drawable resource id, a timestamp, and
 * animated and cacheable flags. Defaults are not animated, cacheable, timestamp 0, and no bitmap
 * or drawable. The inner Builder writes straight into its outer instance, and build returns that
 * same object. So a setter called after build still changes the built options.
 */
package com.dravenex.secureline.ui.view.dravenex.util.cache2;

import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;

public class ImageOptions {
    public final static int MAX_WIDTH = 1680;
    public final static int MAX_HEIGHT = 300;

    private long timestamp;

    private boolean animated = false;

    private Bitmap bitmap;
    /**
     * Kept as Integer so that null can mean no drawable was set.
     */
    private Integer drawableResId;

    private boolean cacheable = true;

    private ImageOptions() {

    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Integer getDrawableResId() {
        return this.drawableResId;
    }

    public boolean isAnimated() {
        return this.animated;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    public static Builder newBuilder() {
        // The outer instance is created first, and the non-static Builder is bound to it; this is
        // the only way to get an instance.
        return (new ImageOptions()).new Builder();
    }

    public class Builder {

        private Builder() {

        }

        public Builder setAnimated(boolean isAnimable) {
            ImageOptions.this.animated = isAnimable;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            ImageOptions.this.timestamp = timestamp;
            return this;
        }

        public Builder setCacheable(boolean isCacheable) {
            ImageOptions.this.cacheable = isCacheable;
            return this;
        }

        /**
         * Set a drawable resource id
         */
        public Builder setDrawableResId(@DrawableRes int drawableResId) {
            ImageOptions.this.drawableResId = drawableResId;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            ImageOptions.this.bitmap = bitmap;
            return this;
        }

        public ImageOptions build() {
            // Returns the instance the setters changed, with no copy made.
            return ImageOptions.this;
        }
    }
}
