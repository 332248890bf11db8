package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that supports pinch and double-tap zoom and panning of
 * the zoomed image. At the minimum zoom level the image is fit into
 * the view.
 * <p/>
 * Drag is constrained so that the image is not moved past its edges.
 */
public class ZoomableImageView extends ImageView {
    private static final float MIN_OFFSET = -5.0f;
    /**
     * No active touch interaction.
     */
    static final int MODE_NONE = 0;
    /**
     * Single finger drag.
     */
    static final int MODE_DRAG = 1;
    /**
     * User zooms by spreading or pinching two fingers
     */
    static final int MODE_ZOOM = 2;
    static final int MODE_FLING = 3;

    /**
     * Max milliseconds between two taps for them to count as a double tap
     */
    private static final long DOUBLE_TAP_MS = 300L;

    /**
     * Zoom listener that receives various zoom events like, when the image is
     * completely zoomed out
     */
    ZoomListener motionListener;

    Matrix matrix = new Matrix();

    /**
     * Current touch interaction
     */
    int mode = MODE_NONE;
    /**
     * Current pointer position
     */
    PointF lastTouch = new PointF();
    /**
     * Last touch when touch event started
     */
    PointF startTouch = new PointF();

    /**
     * Current zoom(scale) of the image
     */
    float currentZoom = 1f;

    /**
     * Zoom 1 is the fitted image from fitImage. A double tap multiplies the zoom by
     * doubleTapScale, and pinch zoom is clamped to minZoom..maxZoom.
     */
    float minZoom = 1f;
    float maxZoom = 8f;
    float doubleTapScale = 2f;

    /**
     * Height of the image before it's aspect is adjusted to fill the screen
     */
    float bitmapHeight;
    /**
     * Width of the image before it's aspect is adjusted to fill the screen
     */
    float bitmapWidth;

    /**
     * Empty y space on each side of the fitted bitmap
     */
    float offsetY;
    /**
     * Empty x space on each side of the fitted bitmap
     */
    float offsetX;
    /**
     * Actual area the bitmap takes up on the screen
     */
    float contentHeight;
    /**
     * Actual area the bitmap takes up on the screen
     */
    float contentWidth;

    /**
     * View width
     */
    float viewWidth;
    /**
     * View height
     */
    float viewHeight;

    /**
     * Maximum x travel that the drag gesture can achieve without having to
     * scroll through empty parts of the drawing
     */
    float scrollLimitX;
    /**
     * Maximum y travel that the drag gesture can achieve without having to
     * scroll through empty parts of the drawing
     */
    float scrollLimitY;

    /**
     * Detector that handles pinch gestures and provides scaling factors
     */
    ScaleGestureDetector scaleDetector;

    /**
     * Last tap time in milliseconds - to detect double taps
     */
    long lastTapTime = 0;

    /**
     * Matrix translate values that are re-used between events
     */
    float[] matrixValues;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Clickable, because ACTION_UP below may call performClick.
        super.setClickable(true);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The scale detector sees every event first, so a pinch has already updated the
                // matrix before its translation is read below.
                scaleDetector.onTouchEvent(event);
                matrix.getValues(matrixValues);

                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        mode = MODE_DRAG;
                        long thisTime = System.currentTimeMillis();
                        // lastTapTime is also set on ACTION_UP of a tap. The gap tested here
                        // therefore runs from the previous tap's release to this press.
                        if (thisTime - lastTapTime < DOUBLE_TAP_MS) {
                            //Quick double tap occurred - either zoom in, or zoom out
                            //depending on current zoom level
                            toggleZoom();
                            lastTapTime = thisTime;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        mode = MODE_ZOOM;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        //if pinch zoom in progress or panning an already zoomed image
                        if (mode == MODE_ZOOM || (mode == MODE_DRAG && currentZoom > minZoom)) {
                            float deltaX = curr.x - lastTouch.x;// x difference
                            float deltaY = curr.y - lastTouch.y;// y difference
                            float scaleWidth = Math.round(contentWidth * currentZoom);// width after applying current scale
                            float scaleHeight = Math.round(contentHeight * currentZoom);// height after applying current scale

                            //if the image is smaller on the screen than the view
                            if (scaleWidth < viewWidth) {
                                deltaX = 0;
                                //Image is smaller than view height
                                if (y + deltaY > 0) {
                                    deltaY = -y;
                                } else if (y + deltaY < -scrollLimitY) {
                                    deltaY = -(y + scrollLimitY);
                                }
                            } else if (scaleHeight < viewHeight) {
                                deltaY = 0;
                                if (x + deltaX > 0)
                                    deltaX = -x;
                                else if (x + deltaX < -scrollLimitX)
                                    deltaX = -(x + scrollLimitX);
                            } else {
                                // image if larger than view vertically and horizontally - move
                                if (x + deltaX > 0)
                                    deltaX = -x;
                                else if (x + deltaX < -scrollLimitX)
                                    deltaX = -(x + scrollLimitX);

                                if (y + deltaY > 0)
                                    deltaY = -y;
                                else if (y + deltaY < -scrollLimitY)
                                    deltaY = -(y + scrollLimitY);
                            }
                            matrix.postTranslate(deltaX, deltaY);
                            // Updated only while panning, so each move applies the step since the
                            // previous move.
                            lastTouch.set(curr.x, curr.y);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        mode = MODE_NONE;
                        int xDiff = (int) Math.abs(curr.x - startTouch.x);
                        int yDiff = (int) Math.abs(curr.y - startTouch.y);
                        //if user moved very little, treat as 'click'
                        if (xDiff < 3 && yDiff < 3) {
                            long time = System.currentTimeMillis();
                            //this is so that when a user quickly double-taps, do not get counted as a click
                            if (time - lastTapTime > DOUBLE_TAP_MS) {
                                performClick();
                            }
                            // Stamping the release time lets a press within 300 ms of it count as
                            // a double tap.
                            lastTapTime = time;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                        // Mode NONE stops the remaining finger from panning until a fresh
                        // ACTION_DOWN.
                        mode = MODE_NONE;
                        if (motionListener != null) {
                            // Zoom above 1.1 is reported as zoomed in, leaving a small margin
                            // above the fitted zoom of 1.
                            if (currentZoom > 1.1f) {
                                motionListener.onZoomedIn();
                            } else {
                                motionListener.onZoomedOut();
                            }
                        }
                        break;
                }

                // Applied after every event, including changes made by ScaleListener.
                setImageMatrix(matrix);
                invalidate(); //redraw
                return true;
            }
        });
    }

    //This scales properly but doesn't take up entire space
    private void fitImage() {
        //find out how much to scale the image in order to fill the space
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        // setScale replaces the whole matrix, so fitting discards any previous pan and zoom.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        currentZoom = 1; // image not zoomed by user
        // Example: a 1000x2000 view and a 500x500 bitmap give scale 2. That makes offsetX 0,
        // offsetY 500 on each side, and content 1000x1000.
        offsetY = viewHeight - (bitmapHeight * scale); //empty space on the center
        offsetX = viewWidth - (bitmapWidth * scale); //empty space on the center
        offsetY = offsetY / 2;
        offsetX = offsetX / 2;
        matrix.postTranslate(offsetX, offsetY);
        contentWidth = viewWidth - offsetX * 2;
        contentHeight = viewHeight - offsetY * 2;

        // This reduces to contentWidth * zoom - viewWidth, the amount the scaled content overhangs
        // the view. In the example above at zoom 2, scrollLimitX is 1000 and scrollLimitY is 0.
        scrollLimitX = (viewWidth * currentZoom) - viewWidth - (2 * offsetX * currentZoom);
        scrollLimitY = (viewHeight * currentZoom) - viewHeight - (2 * offsetY * currentZoom);

        setImageMatrix(matrix);
    }

    public void toggleZoom() {
        // From zoom 1 this gives 2. From zoom 2 the delta is -1 and the product is -2. That value
        // is below 1.1, so a listener triggers a refit; without one it is clamped to minZoom with
        // deltaZoom 0.5.
        float deltaZoom = doubleTapScale;
        if (currentZoom > 1) {
            deltaZoom = minZoom - currentZoom;
        }
        float oldZoom = currentZoom;
        currentZoom = currentZoom * deltaZoom;

        // With a listener set, zooming out always ends in fitImage, which re-centres the fitted
        // image.
        if (motionListener != null) {
            if (currentZoom > 1.1f) {
                motionListener.onZoomedIn();
            } else {
                motionListener.onZoomedOut();
                fitImage();
                return;
            }
        }

        if (currentZoom > maxZoom) {
            currentZoom = maxZoom;
            deltaZoom = maxZoom / oldZoom;
        } else if (currentZoom < minZoom) {
            currentZoom = minZoom;
            deltaZoom = minZoom / oldZoom;
        }

        scrollLimitX = (viewWidth * currentZoom) - viewWidth - (2 * offsetX * currentZoom);
        scrollLimitY = (viewHeight * currentZoom) - viewHeight - (2 * offsetY * currentZoom);

        // If the scaled content fits the view on either axis, scaling pivots on the view centre;
        // otherwise on a point derived from the scroll limits.
        if ((contentWidth * currentZoom <= viewWidth) || (contentHeight * currentZoom <= viewHeight)) {
            matrix.postScale(deltaZoom, deltaZoom, viewWidth / 2, viewHeight / 2);
            // Translation is clamped back into range only after shrinking.
            if (deltaZoom < 1) {
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                // when y translate is too small or too large
                if (deltaZoom < 1) {
                    if (Math.round(contentWidth * currentZoom) < viewWidth) {
                        //is image smaller than the view
                        if (y < -scrollLimitY)
                            matrix.postTranslate(0, -(y + scrollLimitY));
                        else if (y > 0)
                            matrix.postTranslate(0, -y);
                    } else {
                        if (x < -scrollLimitX)
                            matrix.postTranslate(-(x + scrollLimitX), 0);
                        else if (x > 0)
                            matrix.postTranslate(-x, 0);
                    }
                }
            }
        } else {
            matrix.postScale(deltaZoom, deltaZoom, (scrollLimitX / 2) + (offsetX * 2), (scrollLimitY / 2) + (offsetY * 2));
            matrix.getValues(matrixValues);
            float x = matrixValues[Matrix.MTRANS_X];
            float y = matrixValues[Matrix.MTRANS_Y];

            // when we drag to edge of screen after zoom out
            if (deltaZoom < 1) {
                // when x translate is too small or too large
                if (x < -scrollLimitX)
                    matrix.postTranslate(-(x + scrollLimitX), 0);
                else if (x > 0)
                    matrix.postTranslate(-x, 0);
                // when y translate is too small or too large
                if (y < -scrollLimitY)
                    matrix.postTranslate(0, -(y + scrollLimitY));
                else if (y > 0)
                    matrix.postTranslate(0, -y);
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach, so it has to be set again after reattaching.
        motionListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size comes from the measure specs. fitImage runs on every measure pass, so any relayout
        // resets zoom and pan.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        //keep reference for later actions
        if (bm != null) {
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
        } else {
            // The new matrix reaches the view only at the next setImageMatrix call, such as the
            // one fitImage makes.
            matrix = new Matrix();
            bitmapWidth = bitmapHeight = 0;
        }
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Switching to MODE_ZOOM makes ACTION_MOVE use the clamped translate path during a
            // pinch.
            mode = MODE_ZOOM;
            return true;
        }

        /**
         * On Scale
         *
         * @param scaleDetector Scale detector has information about the scale factor
         */
        @Override
        public boolean onScale(ScaleGestureDetector scaleDetector) {
            float deltaScale = scaleDetector.getScaleFactor();// scale change
            float previousZoom = currentZoom;// save the old zoom
            // Example: at zoom 7 a factor of 1.5 would reach 10.5. It is capped at maxZoom 8, so
            // the matrix scales by 8/7 to stay in step.
            currentZoom *= deltaScale;// how much zoomed

            // don't let the image grow too large, zoom too small
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                deltaScale = maxZoom / previousZoom;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                deltaScale = minZoom / previousZoom;
            }

            scrollLimitX = (viewWidth * currentZoom) - viewWidth - (2 * offsetX * currentZoom);
            scrollLimitY = (viewHeight * currentZoom) - viewHeight - (2 * offsetY * currentZoom);

            if ((contentWidth * currentZoom <= viewWidth) || (contentHeight * currentZoom <= viewHeight)) {
                matrix.postScale(deltaScale, deltaScale, viewWidth / 2, viewHeight / 2);
                if (deltaScale < 1) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    // when y translate is too small or too large
                    if (deltaScale < 1) {
                        if (Math.round(contentWidth * currentZoom) < viewWidth) {
                            //is image smaller than the view
                            if (y < -scrollLimitY)
                                matrix.postTranslate(0, -(y + scrollLimitY));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -scrollLimitX)
                                matrix.postTranslate(-(x + scrollLimitX), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                // When the content overflows both axes, the pinch pivots on the fingers' focus
                // point.
                matrix.postScale(deltaScale, deltaScale, scaleDetector.getFocusX(), scaleDetector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];

                // when we drag to edge of screen after zoom out
                if (deltaScale < 1) {
                    // when x translate is too small or too large
                    if (x < -scrollLimitX)
                        matrix.postTranslate(-(x + scrollLimitX), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);
                    // when y translate is too small or too large
                    if (y < -scrollLimitY)
                        matrix.postTranslate(0, -(y + scrollLimitY));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);
                }
            }
            return true;
        }
    }

    public void setOnMotionListener(ZoomListener motionListener) {
        this.motionListener = motionListener;
    }

    public interface ZoomListener {
        void onZoomedIn();
        void onZoomedOut();
    }
}
