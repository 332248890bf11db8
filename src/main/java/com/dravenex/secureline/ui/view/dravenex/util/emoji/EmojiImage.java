/*
 * Holds a snapshot of one Emoji: its image is cropped from the sprite sheet at the given scale,
 * and its shortcode and character string are copied. The bitmap is null if the sheet was null or
 * recycled when the object was built, and the setters can replace any field afterwards.
 */
package com.dravenex.secureline.ui.view.dravenex.util.emoji;

import android.graphics.Bitmap;

public class EmojiImage {
    private String shortcode, unicode;
    private Bitmap bitmap;

    public EmojiImage(float scale, Emoji emoji, Bitmap spriteSheet) {
        this.shortcode = emoji.getShortcode();
        this.bitmap = emoji.crop(scale, spriteSheet);
        this.unicode = emoji.getCharacter();
    }

    public String getShortcode() {
        return shortcode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getUnicode() {
        return unicode;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }
}
