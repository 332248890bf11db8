/*
 * Tracks where the launcher sits inside a host container and keeps that placement in
 * LauncherConfigStore. setContainer shrinks the container by margin and padding, reloads the
 * stored position and places the launcher either at a bottom default or by scaling stored
 * fractions. Either point is clamped to the container, then saved, and the listener is notified.
 * Position is held as fractions of the reduced container, while bounds are pixel coordinates
 * shifted by padding. setContainer must run before updatePosition, because clamping reads
 * containerSize, which the constructor leaves unset.
 */
package com.solmetro.launcher;

import androidx.annotation.NonNull;

import com.solmetro.launcher.geometry.Point2;
import com.solmetro.launcher.geometry.PointF2;
import com.solmetro.launcher.geometry.Size2;

/**
 * Controller that keeps up-to-date information about launcher position and size. Calculates the
 * bounds for the new requests and persists the position and size of the launcher across the sessions
 */
public class LayoutController {

    /**
     * The (-1, -1) sentinel means no custom position; it equals the defaults LauncherConfigStore
     * uses when reading a missing position.
     */
    public static final PointF2 DEFAULT_POSITION = new PointF2(-1f, -1f);
    public static final SizeListener NO_OP_LISTENER = new SizeListener() {
        @Override
        public void onPositionChanged(Point2 bounds, boolean hasPosition) {

        }
    };
    private final SizeListener listener;
    private final int margin;
    private final int padding;
    private final int bottomInset;
    /**
     * The container after subtracting margin and twice the padding; clamping and fraction
     * conversion use it, while size keeps the unreduced container.
     */
    private Size2 containerSize;
    private Size2 offset;

    private PointF2 position;
    /**
     * Null until the first applyBounds; reset leaves it unchanged, so listeners can receive null
     * or stale bounds.
     */
    private Point2 bounds;
    private Size2 size;

    /**
     * Loads the saved size and offset so getTotalSize has values before setContainer is called.
     */
    private LayoutController(final PointF2 position, int margin, int padding, int bottomInset, @NonNull SizeListener listener) {
        this.position = position;
        this.size = LauncherConfigStore.getContainerSize();
        this.offset = LauncherConfigStore.getContainerOffset();
        this.padding = padding;
        this.listener = listener;
        this.bottomInset = bottomInset;
        this.margin = margin;
    }

    /**
     * Instantiates new {@link Builder}
     */
    public static Builder builder() {
        return new Builder();
    }

    private void restoreLayout(final Size2 container) {
        size = container;
        // The stored position replaces any position passed in through the builder.
        position = LauncherConfigStore.getLauncherPosition();

        layoutWithin(isDefaultPosition() ? computeBottomPosition() : computeScaledPosition());
    }

    private Size2 reduceContainer(final Size2 container) {
        // For example, margin 10 and padding 8 give delta -26, so a 1080x1920 container becomes
        // 1054x1894.
        final int delta = - (margin + 2 * padding);
        return container.add(delta, delta);
    }

    private void layoutWithin(final Point2 rect) {
        final Point2 bounded = clampToContainer(rect);
        applyBounds(bounded);
    }

    private Point2 clampToContainer(final Point2 rect) {
        final int left = offset.getWidth();
        final int top = offset.getHeight();
        final int right = containerSize.getWidth() + offset.getWidth();
        final int bottom = containerSize.getHeight() + offset.getHeight();
        return rect.clamp(left, top, right, bottom);
    }

    private void applyBounds(final Point2 rect) {
        position = toPosition(rect);
        // The position is computed from the unshifted point; only the reported bounds are moved by
        // padding.
        bounds = rect.offset(padding, padding);
        saveConfig();
        notifyListener();
    }

    private Point2 computeScaledPosition() {
        // For example, fractions (0.5, 0.25) in a 1054x1894 container give (527, 474), since 473.5
        // rounds up; the offset is then added.
        final int positionLeft = Math.round(position.getX() * containerSize.getWidth());
        final int positionTop = Math.round(position.getY() * containerSize.getHeight());
        int left = positionLeft + offset.getWidth();
        int top = positionTop + offset.getHeight();
        return new Point2(left, top);
    }

    private PointF2 toPosition(final Point2 point2) {
        // This is the inverse of computeScaledPosition: it removes the offset and divides by the
        // reduced container.
        final float left = (float) (point2.getX() - offset.getWidth()) / containerSize.getWidth();
        final float top = (float) (point2.getY() - offset.getHeight()) / containerSize.getHeight();
        return new PointF2(left, top);
    }

    private Point2 computeBottomPosition() {
        // Uses the unreduced size. A 1080x1920 container with the 120 inset gives (1080, 1800),
        // which clampToContainer then pulls inside the area.
        final int left = size.getWidth();
        final int top = size.getHeight() - bottomInset;
        return new Point2(left, top);
    }

    private void reset() {
        // Zeroes both sizes and restores the default position without saving, so the stored layout
        // survives an invalid container.
        this.size = this.containerSize = Size2.ZERO;
        this.position = DEFAULT_POSITION;
        notifyListener();
    }

    private void saveConfig() {
        LauncherConfigStore.saveLauncherPosition(position);
        LauncherConfigStore.saveContainerSize(size);
        LauncherConfigStore.saveContainerOffset(offset);
    }

    private void notifyListener() {
        listener.onPositionChanged(this.bounds, hasPosition());
    }

    public void updatePosition(final Point2 bounds) {
        // Requests are ignored while the launcher is at its default place.
        if (hasPosition()) {
            // the launcher is outside of bottom area, adjust size
            layoutWithin(bounds);
        }
    }

    public void setContainer(final Size2 container, final Size2 offset) {
        final Size2 size = reduceContainer(container);
        if (size.isValid()) {
            this.containerSize = size;
            this.offset = offset;
            restoreLayout(container);
        } else {
            reset();
        }
    }

    public Size2 getTotalSize(){
        // The unreduced size plus the offset; before setContainer runs, this uses the values saved
        // in LauncherConfigStore.
        final int totalWidth = size.getWidth() + offset.getWidth();
        final int totalHeight = size.getHeight() + offset.getHeight();
        return new Size2(totalWidth,totalHeight);
    }

    /*
     * checks if no custom launcher position is stored, i.e. the launcher stays at its default place
     */
    public boolean isDefaultPosition() {
        return position.equals(DEFAULT_POSITION);
    }

    public boolean hasPosition() {
        return !isDefaultPosition();
    }

    public interface SizeListener {
        void onPositionChanged(final Point2 bounds, final boolean hasPosition);
    }

    public final static class Builder {

        private int padding;
        private int margin;

        /**
         * No setter exists, so every controller uses an inset of 120.
         */
        private int bottomInset = 120;
        private SizeListener listener = NO_OP_LISTENER;

        /**
         * Always the default, and restoreLayout replaces it with the stored position anyway.
         */
        private PointF2 position = LayoutController.DEFAULT_POSITION;

        private Builder() {
        }

        public Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder setListener(@NonNull SizeListener listener) {
            this.listener = listener;
            return this;
        }

        public LayoutController build() {
            return new LayoutController(position, margin, padding, bottomInset, listener);
        }

        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }
    }
}
