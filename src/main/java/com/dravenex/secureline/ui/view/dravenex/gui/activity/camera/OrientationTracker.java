/*
 * Turns raw device-orientation degrees into one of four Surface rotation constants and tells a
 * listener when that rotation changes. onOrientationChanged snaps each reading to a band, saves
 * the old rotation and calls notifyListener. notifyListener converts both rotations to degrees and
 * adjusts them so that a turn goes the short way across 0/360.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.camera;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

import androidx.annotation.Nullable;

public class OrientationTracker extends OrientationEventListener {

    /**
     * Holds a Surface.ROTATION_* constant, not degrees, and starts at ROTATION_0.
     */
    private int orientation = 0;

    private int previousOrientation = 0;

    @SuppressWarnings("unused")
    public OrientationTracker(Context context) {
        super(context);
    }

    @Nullable
    private OrientationListener listener;

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        float current = toDegrees(previousOrientation);
        float target = toDegrees(orientation);
        float delta = current - target;
        // Take the short way across the 0/360 degree boundary
        if (delta > 0 && delta > 269) {
            target = 360;
        }
        if (delta < 0 && delta < -269) {
            target = 270;
            current = 360;
        }
        listener.onRotation(current, target, orientation);
    }

    public int getOrientation() {
        return orientation;
    }

    public void setListener(@Nullable OrientationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The bands are 70 degrees wide with 20-degree gaps between them, so a reading in a gap,
        // such as 40 or 130, keeps the current rotation. Each branch fires only when the rotation
        // actually changes, and 55 to 124 maps to ROTATION_270.
        if (orientation >= 55 && orientation < 125 && this.orientation != Surface.ROTATION_270) {
            previousOrientation = this.orientation;
            this.orientation = Surface.ROTATION_270;
            notifyListener();
        } else if (orientation >= 145 && orientation < 215 && this.orientation != Surface.ROTATION_180) {
            previousOrientation = this.orientation;
            this.orientation = Surface.ROTATION_180;
            notifyListener();
        } else if (orientation >= 235 && orientation < 305 && this.orientation != Surface.ROTATION_90) {
            previousOrientation = this.orientation;
            this.orientation = Surface.ROTATION_90;
            notifyListener();
        } else if ((orientation >= 325 || orientation < 35) && this.orientation != Surface.ROTATION_0) {
            previousOrientation = this.orientation;
            this.orientation = Surface.ROTATION_0;
            notifyListener();
        }
    }

    /**
     * Maps the rotation constants 0 to 3 to 0, 90, 180 and 270 degrees.
     */
    private float toDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0f;
            case Surface.ROTATION_90:
                return 90f;
            case Surface.ROTATION_180:
                return 180f;
            case Surface.ROTATION_270:
                return 270f;
            default:
                return 270f; // Rotation_270
        }
    }

    public interface OrientationListener {

        void onRotation(float current, float target, int orientation);
    }
}
