/*
 * A media controller that reports its own show and hide calls to one optional listener. The
 * listener is called only after the framework has made the change, so it sees the new state.
 * Setting a listener replaces any earlier one, and null stops the callbacks.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class MediaPlayerController extends MediaController {

    private VisibilityListener displayListener;

    public MediaPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaPlayerController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public MediaPlayerController(Context context) {
        super(context);
    }

    @Override
    public void hide() {
        super.hide();
        if( displayListener != null ) {
            displayListener.onVisibilityChanged(false);
        }
    }

    public void setOnDisplayListener( VisibilityListener listener ) {
        displayListener = listener;
    }

    @Override
    public void show() {
        super.show();
        if( displayListener != null ) {
            displayListener.onVisibilityChanged(true);
        }
    }

    /**
     * Receives true after show and false after hide.
     */
    public interface VisibilityListener {

        void onVisibilityChanged(boolean visible);
    }
}
