/*
 * Immutable integer point whose operations return new instances instead of changing this one;
 * equality compares both coordinates.
 */
package com.solmetro.launcher.geometry;

public class Point2 {
    private final int x;
    private final int y;

    public int getX() {
        return x;
    }
    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getY() {
        return y;
    }


    public Point2 offset(int x, int y)
    {
        return new Point2(this.x + x, this.y + y);
    }

    /**
     * Each coordinate is pinned into its range, e.g. (15, -3) clamped to 0..10 on both axes gives
     * (10, 0); if a minimum exceeds its maximum, the maximum wins.
     */
    public Point2 clamp(int minX, int minY, int maxX, int maxY)
    {
        int x = Math.min(Math.max( minX, this.x),maxX);
        int y = Math.min(Math.max(minY,this.y), maxY);

        return new Point2(x,y);
    }

    @Override
    public boolean equals(Object o) {

        return o instanceof Point2 && ((Point2) o).x == this.x && ((Point2) o).y == this.y;
    }

    @Override
    public String toString() {
        return "X = " + x + ", Y = " + y;
    }
}
