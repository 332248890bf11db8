/*
 * Holds a bitmap and its orientation value; the bitmap may be null, and the orientation reads -1
 * until setOrientation is called.
 */
package app.file;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public class Thumbnail {

    private Bitmap bitmap;
    private int orientation = -1;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getOrientation() {
        return orientation;
    }



}
