/*
 * Immutable integer width and height with a shared ZERO constant, a copy that adds deltas, and a
 * non-negativity check.
 */
package com.solmetro.launcher.geometry;

public class Size2 {
    public static final Size2 ZERO = new Size2(0,0);
    private final int width;
    private final int height;
    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public Size2 add(int w, int h)
    {
        // Deltas may be negative, so the result can fail isValid.
        return new Size2(width + w,h+ height);
    }

    public int getWidth() {
        return width;
    }

    public boolean isValid()
    {
        // Zero width or height still counts as valid.
        return height>=0&&width>=0;
    }

    @Override
    public String toString() {
        return "Width = " + width + ", Height = " + height;
    }
}
