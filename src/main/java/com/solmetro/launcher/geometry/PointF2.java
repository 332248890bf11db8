/*
 * Immutable pair of float coordinates.
 */
package com.solmetro.launcher.geometry;

public class PointF2 {
    private final float x;
    private final float y;

    public PointF2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {

        // Uses float ==, so a NaN coordinate never matches and 0.0f equals -0.0f.
        return o instanceof PointF2 && ((PointF2) o).x == this.x && ((PointF2) o).y == this.y;
    }
}
